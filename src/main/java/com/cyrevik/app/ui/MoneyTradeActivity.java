/*
 * Validates an amount typed into et_money when btn_ok is tapped, showing a toast for an empty
 * entry or one that is not a plain non-negative decimal; valid input triggers no further action.
 */
package com.cyrevik.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

public class MoneyTradeActivity extends BaseActivity{
	

	private void bindViews() {
		
		TextView tv = (TextView) findViewById(R.id.tv_title);
		final EditText et_money = (EditText) findViewById(R.id.et_money);
		
		Button ok = (Button) findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String money = et_money.getText().toString().trim();
				// The input is trimmed first, so an entry of only spaces counts as empty.
				if(money.isEmpty()){
					Toast.makeText(getApplicationContext(), "请输入金额", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(isFloathString(money) || isDigitsOnly(money)){
					
				}else {
					Toast.makeText(getApplicationContext(), "请输入正确的金额", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
	}
	
	/** 
     * 是否是整数 
     *  
     * @param str 传入的字符串 
     * @return 是整数返回true,否则返回false 
     */  
    private boolean isDigitsOnly(String str) {  
        // Example: "120" passes every digit and returns true; "12a" stops at 'a' and returns
        // false; "" skips the loop and returns false.
        boolean flag = false;  
        if (str.length() > 0) {  
            for (int i = 0; i < str.length(); i++) {  
                if ("0123456789".contains(str.substring(i, i + 1))) {  
                    flag = true;  
                    continue;  
                } else {  
                    flag = false;  
                    break;  
                }  
            }  
        }  
        return flag;  
    }  
    
	// 判断字符串是否为正小数(小数点位数不受限制)
    public boolean isFloathString(String str) {
        boolean isFloat = false;
        // Without a dot the string must be all digits; with a dot it must split into exactly two
        // all-digit parts.
        if (!str.contains(".")) {
            isFloat = isDigitsOnly(str);
        } else {
            String[] str_array = str.split("\\.");
            // Examples: "12.50" gives ["12","50"] and passes; ".5" fails on the empty first part;
            // "5." splits to ["5"] because split drops trailing empty strings, and "1.2.3" gives
            // three parts, so both return false.
            if (str_array.length == 2) {
                isFloat = isDigitsOnly(str_array[0]);
                if (isFloat) {
                    isFloat = isDigitsOnly(str_array[1]);
                    if (isFloat) {
                        isFloat = true;
                    } else {
                        isFloat = false;
                    }
                } else {
                    isFloat = false;
                }
            }
        }
        return isFloat;
    }



	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_trade);
		bindViews();
	}
}
