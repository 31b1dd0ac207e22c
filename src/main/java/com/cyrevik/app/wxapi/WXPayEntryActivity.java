/*
 * Receives the WeChat Pay result and shows it on a result screen. onCreate builds the views and
 * passes the launching intent to the WeChat API, and onNewIntent does the same for a reused
 * instance. Either way the result reaches onResp, which stores the error code in payErrCode and,
 * for responses of type 5, updates the icon and text. When the OK button is pressed after a code
 * of 0, navigateByPayType reads the pay type and info id held on MYApplication and opens the
 * matching detail or list screen, broadcasts refresh actions and clears cached form entries before
 * the activity finishes.
 */
package com.cyrevik.app.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.carpool.cfg.CarForGoodsDetail;
import com.cyrevik.app.carpool.cvu.TravelCvuDetailActivity;
import com.cyrevik.app.carpool.edc.EveryDayDetailActivity;
import com.cyrevik.app.carpool.freecar.TravelDetailActivity;
import com.cyrevik.app.carpool.gfc.GoodsForCarDetail;
import com.cyrevik.app.carpool.pfc.PersonForCarDetailActivity;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.advertisting.AdverDetailActivity2;
import com.cyrevik.app.ui.advertisting.AdvertHistoryActivity;
import com.cyrevik.app.ui.car.CarDetailActivity;
import com.cyrevik.app.ui.general.GeneralDetailActivity2;
import com.cyrevik.app.ui.secondsell.SecondInfoActivity2;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DialogUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private Button okButton;
    private Context context;
    private TextView resultText;
    private TextView contentText;
    private ImageView iconImage;
    /**
     * Last WeChat error code from onResp: 0 is success, -1 failure and -2 cancelled by the user.
     * It stays at its default of 0 until a response arrives.
     */
    private int payErrCode;
    // 微信支付
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // Kept so that the Runnables posted in navigateByPayType can start activities from this
        // activity.
        this.context = WXPayEntryActivity.this;
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        resultText = (TextView) findViewById(R.id.tv_result);
        contentText = (TextView) findViewById(R.id.tv_content);
        iconImage = (ImageView) findViewById(R.id.iv_title);
        okButton = (Button) findViewById(R.id.btn_ok);
        // Must run before the OK listener and the switch below, because those read payErrCode,
        // which only onResp sets.
        wxApi.handleIntent(this.getIntent(), this);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a successful payment navigates onward; failure or cancel just closes the
                // screen.
                switch (payErrCode) {
                    case 0:
                        navigateByPayType();
                        break;
                }
                finish();
            }
        });
        // This switch reads whatever payErrCode holds at this point. If onResp has not stored a
        // code, the default 0 shows "支付成功"; any value other than 0, -1 and -2 leaves the layout's
        // default text and icon.
        switch (payErrCode) {
            case 0:
                resultText.setText("支付成功");
                break;
            case -1:
                iconImage.setImageResource(R.drawable.msg_state_fail_resend_pressed);
                resultText.setText("支付失败");
                break;
            case -2:
                iconImage.setImageResource(R.drawable.msg_state_fail_resend_pressed);
                resultText.setText("您取消了订单");
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent rather than the one that
        // first created the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    // 支付回调结果
    @Override
    public void onResp(BaseResp resp) {
        // 微信支付结果
        payErrCode = resp.errCode;
        // payErrCode is stored above for every response, but only type 5 responses change the
        // views. For -1 and -2 the text comes from resp.errStr rather than the fixed strings used
        // in onCreate.
        if (resp.getType() == 5) {
            // 拉起微信支付的Req为PayReq,相应的Resp为PayResp
            switch (resp.errCode) {
                case 0:
                    resultText.setText("支付成功");
                    // The application context is used for the toast so that it does not depend on
                    // this activity.
                    Toast.makeText(MYApplication.getInstance(), "支付成功", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    iconImage.setImageResource(R.drawable.msg_state_fail_resend_pressed);
                    resultText.setText(resp.errStr);
                    break;
                case -2:
                    iconImage.setImageResource(R.drawable.msg_state_fail_resend_pressed);
                    resultText.setText(resp.errStr);
                    break;
            }
        }
    }

    /**
     * 支付成功跳转页面
     */
    private void navigateByPayType() {
        Intent intent = new Intent();
        // getPayType() must be non-null here, because the first comparison calls equals on it.
        // This chain and the numeric chain below are independent, so one pay type could act in
        // both; the values tested here and there do not overlap.
        if (MYApplication.getInstance().getPayType().equals("edc")) {
            intent.setClass(context, EveryDayDetailActivity.class);
            intent.putExtra("id", MYApplication.getInstance().getInfoId());
            startActivity(intent);
        } else if (MYApplication.getInstance().getPayType().equals("travel")) {//私家车
            DialogUtils.showProgressDialog(this, "加载中...", false);
            // The Runnable runs 2000 ms later, after this method has already called finish(). It
            // captures the intent built above, sets the target class inside run and adds typeback
            // "1" next to the id; the progress dialog shown just before is not dismissed in this
            // method.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent.setClass(context, TravelDetailActivity.class);
                    intent.putExtra("id", MYApplication.getInstance().getInfoId());
                    intent.putExtra("typeback","1");
                    startActivity(intent);
                }
            }, 2000);
        }  else if (MYApplication.getInstance().getPayType().equals("cvutravel")) {//包车
            DialogUtils.showProgressDialog(this, "加载中...", false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent.setClass(context, TravelCvuDetailActivity.class);
                    intent.putExtra("id", MYApplication.getInstance().getInfoId());
                    intent.putExtra("typeback","1");
                    startActivity(intent);
                }
            }, 2000);
        }else if (MYApplication.getInstance().getPayType().equals("pfc")) {
            intent.setClass(context, PersonForCarDetailActivity.class);
            intent.putExtra("id", MYApplication.getInstance().getInfoId());
            startActivity(intent);
        } else if (MYApplication.getInstance().getPayType().equals("gfc")) {
            intent.setClass(context, GoodsForCarDetail.class);
            intent.putExtra("id", MYApplication.getInstance().getInfoId());
            startActivity(intent);
        } else if (MYApplication.getInstance().getPayType().equals("cfg")) {
            intent.setClass(context, CarForGoodsDetail.class);
            intent.putExtra("id", MYApplication.getInstance().getInfoId());
            startActivity(intent);
        } else if ("cvu".equals(MYApplication.getInstance().getPayType())) {//包车
        } else if ("cdd".equals(MYApplication.getInstance().getPayType())) {//代驾
        } else if ("unpay".equals(MYApplication.getInstance().getPayType())) {
            intent.setClass(context, MainActivity.class);
            startActivity(intent);
            // Stores "backdate" in the user cache with the value DateUtils2.getfreeDate(0), after
            // MainActivity has been started.
            UserInfoCache.getInstance(context).setUserInfo("backdate", DateUtils2.getfreeDate(0));
        }


        // Both advert types send the same local broadcast with comeWith true and open the advert
        // history screen. They differ only in which cached content and image keys they clear by
        // writing empty strings.
        if (MYApplication.getInstance().getPayType().equals("5")) {  //普通广告跳转 更新
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("com.cyrevik.action.Receiver.Adver").putExtra("comeWith", true));
            Intent hintent = new Intent(context, AdvertHistoryActivity.class);
            startActivity(hintent);
            UserInfoCache.getInstance(context).setUserInfo("advContent", "");
            UserInfoCache.getInstance(context).setUserInfo("advImage", "");
        } else if (MYApplication.getInstance().getPayType().equals("8")) { //腾图广告跳转 更新
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("com.cyrevik.action.Receiver.Adver").putExtra("comeWith", true));
            Intent hintent = new Intent(context, AdvertHistoryActivity.class);
            startActivity(hintent);
            UserInfoCache.getInstance(context).setUserInfo("advhotContent", "");
            UserInfoCache.getInstance(context).setUserInfo("advhotImage", "");

        } else if (MYApplication.getInstance().getPayType().equals("7")) { //添加车辆信息 更新
            // Type "7" only sends a local broadcast with type 1 and opens no screen.
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("com.cyrevik.action.Receiver.Car").putExtra("type", 1));
        }  else if (MYApplication.getInstance().getPayType().equals("111")) { //通用资讯跳转/免费 更新
            // The "111", "222", "333" and "444" types each open one detail screen with the info id
            // and a fixed info_type: "4", "3", "1" and "2".
            context.startActivity(new Intent(context, GeneralDetailActivity2.class).putExtra("id", MYApplication.getInstance().getInfoId()).putExtra("info_type","4"));
            // The cache key takes the intent type as a suffix. For example, an intent type of "2"
            // clears "generalContent2" and "generalImage2".
            UserInfoCache.getInstance(context).setUserInfo("generalContent" + MYApplication.getInstance().getIntentType(), "");
            UserInfoCache.getInstance(context).setUserInfo("generalImage" + MYApplication.getInstance().getIntentType(), "");

        } else if (MYApplication.getInstance().getPayType().equals("222")) { //二手资讯跳转/免费 更新
            context.startActivity(new Intent(context, SecondInfoActivity2.class).putExtra("id", MYApplication.getInstance().getInfoId()).putExtra("info_type","3"));
            UserInfoCache.getInstance(context).setUserInfo("secondContent", "");
            UserInfoCache.getInstance(context).setUserInfo("secondImage", "");
        } else if (MYApplication.getInstance().getPayType().equals("333")) { //免费广告跳转/免费 更新
            context.startActivity(new Intent(context, AdverDetailActivity2.class).putExtra("id", MYApplication.getInstance().getInfoId()).putExtra("info_type","1"));
            UserInfoCache.getInstance(context).setUserInfo("advContent", "");
            UserInfoCache.getInstance(context).setUserInfo("advImage", "");
        } else if (MYApplication.getInstance().getPayType().equals("444")) { //普通车辆跳转/免费 更新
            // Type "444" clears no cached entries, unlike the other three.
            context.startActivity(new Intent(context, CarDetailActivity.class).putExtra("id", MYApplication.getInstance().getInfoId()).putExtra("info_type","2"));
        }

        // The activity finishes right after navigating; the OK listener then calls finish() again,
        // and any delayed Runnable still starts its screen later.
        finish();
    }

}
