/*
 * Shows a withdrawal screen that sends a typed amount to a bank card the user picks on another
 * screen. Tapping the card row opens ChooseCardActivity for a result, and onActivityResult stores
 * the returned card in bankCard and shows its label. A text watcher on the amount field enables
 * the submit button only for a positive number and cuts input back to two decimals. The submit
 * button opens a dialog, and only its confirm button calls submit(), which checks the inputs and
 * posts them to the predeposit cash endpoint; a success reply closes the screen. The page is
 * reported to umeng analytics under title.
 */
package com.cyrevik.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.BankCard;
import com.cyrevik.app.ui.user.UserInfoCache;

import org.apache.http.Header;

/**
 * 我的钱包-提现银行卡
 */
public class WithdrawActivity extends BaseActivity {
    /*银行卡布局*/
    private RelativeLayout cardLayout;
    /**
     * Amount typed by the user, sent to the server exactly as typed; its watcher decides whether
     * submitButton is enabled.
     */
    private EditText amountEdit;
    /*提交按钮*/
    private Button submitButton;
    /*银行卡名称*/
    private TextView cardText;
    /**
     * Set to this activity in onCreate so that toasts and dialogs inside anonymous callbacks can
     * reach it.
     */
    private Context context;
    /**
     * Null until onActivityResult receives a card, and submit() refuses to send while it is still
     * null.
     */
    private BankCard bankCard;

    /**
     * Sends a withdrawal to the selected bank card. An empty amount or a card not yet picked is
     * rejected here, because every card field is read from bankCard.
     */
    private void submit() {
        /*提交参数*/
        if (TextUtils.isEmpty(amountEdit.getText())) {
            Toast.makeText(context, "未填写提现金额", Toast.LENGTH_SHORT).show();
            return;
        }
        if (bankCard == null) {
            Toast.makeText(context, "未选择银行卡", Toast.LENGTH_SHORT).show();
            return;
        }
        // The user key comes from UserInfoCache and every bank field comes from the chosen card,
        // so picking a different card changes all five bank fields together.
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("bank_code", bankCard.getBankCode());
        params.put("bank_name", bankCard.getName());
        params.put("bank_type", bankCard.getType());
        params.put("bank_card", bankCard.getNumber());
        params.put("member_truename", bankCard.getBankUser());
        params.put("pdc_amount", amountEdit.getText().toString());

        HttpHelper.post("https://shop.example/xfapi/index.php?act=predeposit&op=pd_cash_add", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int code, Header[] head, byte[] body, Throwable throwable) {
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int code, Header[] header, byte[] body) {
                try {
                    JSONObject json = JSON.parseObject(new String(body));
                    // Only code 200 is handled further, and any other code leaves the screen open
                    // with no message.
                    int status = json.getInteger("code");
                    if (status == 200) {
                        // A member_id in the reply marks success, and datas is then a plain
                        // message string; without member_id, datas is an object whose error field
                        // holds the text shown.
                        if (json.getString("member_id") != null) {
                            String message = json.getString("datas");
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            // Closing the screen after success returns the user to the previous
                            // screen.
                            finish();
                        } else {
                            String err = json.getJSONObject("datas").getString("error");
                            Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is logged and reported as a failed request.
                    // The user stays on this screen.
                    e.printStackTrace();
                    Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carries a card, so a cancelled picker keeps any card chosen earlier;
        // requestCode is not checked.
        if (resultCode == RESULT_OK) {
            bankCard = (BankCard) data.getExtras().getSerializable("bank");
            String number = bankCard.getNumber();
            String name = bankCard.getName();
            // The card number must have at least four characters; for example, number
            // "6222020200112233" becomes the label "name (2233)".
            cardText.setText(name + " (" + number.substring(number.length() - 4, number.length()) + ")");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // title is inherited from BaseActivity and names this page in the umeng calls in onResume
        // and onPause.
        title = "MyWalletWithdrawalsCard";
        setContentView(R.layout.activity_tixian);

        context = this;
        amountEdit = (EditText) findViewById(R.id.et_money);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!TextUtils.isEmpty(text)) {
                    double number;
                    try {
                        // Text that is not a number, such as ".", is treated as 0, so the button
                        // stays disabled; "0.00" disables it too, while "5" enables it.
                        number = Double.valueOf(text);
                    } catch (NumberFormatException e) {
                        number = 0;
                    }
                    if (number <= 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                } else {
                    submitButton.setEnabled(false);
                }
                // 判断小数点后的位数不超过两位
                if (text.indexOf(".") > 0) {
                    // Counts the digits after the dot; for example, "12.345" has length 6 and its
                    // dot at index 2, so 6 - 2 - 1 = 3, which is more than 2.
                    if (text.length() - text.indexOf(".") - 1 > 2) {
                        // 截断
                        Toast.makeText(context, "只能输入两位小数", Toast.LENGTH_SHORT).show();
                        // Removes the single character at dot + 3 (the third decimal), so "12.345"
                        // becomes "12.34"; the edit notifies this watcher again, so a longer
                        // pasted tail shrinks by one digit per pass until two decimals remain.
                        s.delete(text.indexOf(".") + 3, text.indexOf(".") + 4);
                    }
                }
            }
        });

        cardLayout = (RelativeLayout) findViewById(R.id.re_card);
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ChooseCardActivity.class);
                // 201 is the request code for the card picker, and the chosen card comes back in
                // the result extras under "bank".
                startActivityForResult(intent, 201);
            }
        });

        cardText = (TextView) findViewById(R.id.tv_card);
        /*提现*/
        submitButton = (Button) findViewById(R.id.btn_ok);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setMessage("您的提现申请已提交，请注意查看您的账户")
                        .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request is sent only when the dialog's confirm button is
                                // pressed, so closing the dialog sends nothing.
                                submit();
                            }
                        }).show();
            }
        });
    }

    /**
     * umeng统计页面埋点
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd and onPause in onPause, so each visit to this page is recorded once
        // under title.
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }

    /**
     * umeng统计页面埋点
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);

    }

}
