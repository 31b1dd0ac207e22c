/*
 * Shows the amount passed in as the "yibi_usable" extra with its money value, and on a tap of
 * re_tixian forwards the user and closes itself. Whether an openid is cached picks the next
 * screen, and the converted money string travels with it.
 */
package com.cyrevik.app.ui.billion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.AuthorizeActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;

import java.math.BigDecimal;

public class BillionMoneyActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView moneyTextView;
    private TextView yibiTextView;
    private String yibiUsable;
    private String money;
    private String openid;

    /**
     * 初始化控件
     */
    private void initViews() {
        openid = UserInfoCache.getInstance(context).getUserInfo("openid");
        yibiUsable = getIntent().getStringExtra("yibi_usable");
        yibiTextView = (TextView) findViewById(R.id.tv_yibiyu);
        moneyTextView = (TextView) findViewById(R.id.tv_money);
        findViewById(R.id.re_tixian).setOnClickListener(this);
        if (!StringUtils.isEmpty(yibiUsable)) {
            yibiTextView.setText(yibiUsable);
            // The money value is the count divided by 1000, rounded half-up to two places: "12345"
            // becomes 12.35. money stays null when the extra is empty.
            BigDecimal bigDecimal = new BigDecimal(yibiUsable);
            BigDecimal kcy = bigDecimal.divide(new BigDecimal("1000"), 2, BigDecimal.ROUND_HALF_UP);
            money = kcy.toString();
            moneyTextView.setText(kcy.toString());

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_tixian:
                // Without a cached openid the user goes to AuthorizeActivity with type "2";
                // otherwise straight to WeChatTixianActivity with the amount as "kmoney".
                if (StringUtils.isEmpty(openid)) {
                    startActivity(new Intent(context, AuthorizeActivity.class).putExtra("type", "2").putExtra("money", money));
                } else {
                    startActivity(new Intent(context, WeChatTixianActivity.class).putExtra("kmoney", money));
                }
                // Finishing here means backing out of the next screen skips this one.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billimoney);
        context = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
