/*
 * Shows a driver's profile page: after the views are bound, two independent GET requests fill it,
 * one with the name, avatar, vehicle line and up to three photos, the other with the route, times,
 * price and stops. Tapping the call control starts a runtime request for CALL_PHONE under request
 * code 100. The library reports the outcome to the methods annotated with that code. Only the
 * granted path fetches the phone number for userId and opens the dialer with it. Every success
 * handler copies a non-empty ACCESS-TOKEN response header into the shared AppConfig.accessToken
 * before reading the body.
 */
package com.cyrevik.app.carpool.bus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.apache.http.Header;

/**
* 类描述：车主主页的类
*/
public class BusUserHomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The activity itself, kept so callPhone's callback can pass it to DeviceTokenUtils when the
     * server answers 1001.
     */
    private Context context;
    /**
     * Read from the "id" intent extra in initViews and sent as the id parameter when the phone
     * number is requested.
     */
    private String userId;
    private CircleImageView avatarView;
    /**
     * nameView and plateView are filled by loadProfile; the start, end, time, money and waystation
     * views are filled by loadRoute.
     */
    private TextView nameView,plateView, startView, endView, startNameView,endNameView, startTimeView, backTimeView, moneyView, waystationView;
    /**
     * Three fixed photo slots inside photoLayout; loadProfile fills them left to right from the
     * "photos" array.
     */
    private SimpleDraweeView photoView1, photoView2, photoView3;
    private LinearLayout photoLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_userhome_activity);
        context = this;
        // initViews must run before the loaders, because their callbacks write into the view
        // fields it assigns.
        initViews();
        // The two requests run independently and may finish in either order; each callback touches
        // only its own set of views.
        loadProfile();
        loadRoute();
    }

    @Override
    protected void onResume() {
        super.onResume();
     }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    private void initViews() {
        userId = getIntent().getStringExtra("id");
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        plateView= (TextView) findViewById(R.id.type_plate);
        photoLayout= (LinearLayout) findViewById(R.id.llCenterImg);
        photoView1 = (SimpleDraweeView) findViewById(R.id.ivCenterImg1);
        photoView2= (SimpleDraweeView) findViewById(R.id.ivCenterImg2);
        photoView3= (SimpleDraweeView) findViewById(R.id.ivCenterImg3);
        // The call control does not dial directly; it only starts the permission request, and
        // dialing happens later in getTokenYes.
        findViewById(R.id.tv_tell).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                // requestCode 100 must match @PermissionNo(100) and @PermissionYes(100) below,
                // because callback(this) makes the library report the result to the methods on
                // this activity that carry that code.
                AndPermission.with(BusUserHomeActivity.this)
                        .requestCode(100)
                        .permission("android.permission.CALL_PHONE")
                        .callback(BusUserHomeActivity.this)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(BusUserHomeActivity.this)
                                        .setTitle("友好提醒")
                                        .setMessage("允许”示例出行“在你使用该应用时拨打电话吗？")
                                        .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.resume(); // 用户同意授权。
                                            }
                                        }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rationale.cancel(); // 用户拒绝授权。
                                    }
                                }).show();
                            }
                        })
                        .start();
            }
        });
        startView = (TextView) findViewById(R.id.tv_start);
        startNameView= (TextView) findViewById(R.id.tv_start1);
        endView = (TextView) findViewById(R.id.tv_end);
        endNameView = (TextView) findViewById(R.id.tv_end1);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        backTimeView = (TextView) findViewById(R.id.tv_back_time);
        moneyView = (TextView) findViewById(R.id.tv_money);
        waystationView = (TextView) findViewById(R.id.tv_waystation);
    }

    private void loadProfile() {
        RequestParams params = new RequestParams();
        // The failure handler is empty, so on a network error the profile views keep their layout
        // defaults.
        HttpHelper.get("https://carpool.example/mobile/coach/index", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The header name is compared exactly and case-sensitively; if several headers
                // match, the last non-empty one wins.
                for (int i = 0; i < headers.length; i++) {
                    if (headers[i].getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(headers[i].getValue())) {
                        AppConfig.accessToken = headers[i].getValue();
                    }
                }
                com.alibaba.fastjson.JSONObject object = JSON.parseObject(new String(responseBody));
                int code = object.getIntValue("code");
                // Code 0 fills the views and 1004 shows the server's message; any other code
                // leaves the screen unchanged.
                if (code == 0) {
                    com.alibaba.fastjson.JSONObject data = object.getJSONObject("data");
                    nameView.setText(data.getString("member_nickname"));
                    AppConfig.imageLoader.displayImage(data.getString("member_avatar"), avatarView);
                    // Joins vehicle type and plate number with a label; a missing field is
                    // concatenated as the text "null".
                    plateView.setText(data.getString("coachtype")+"   车牌号："+data.getString("plates"));
                    JSONArray imgs=data.getJSONArray("photos");
                    // With no photos the whole row is hidden (GONE), so it takes no space.
                    if (imgs == null || imgs.size() == 0) {
                        photoLayout.setVisibility(View.GONE);
                    }else{
                        // Unused slots are set INVISIBLE rather than GONE, so they keep their
                        // space and the filled slots stay in place; for example 2 photos show
                        // slots 1 and 2 and leave slot 3 as an empty gap.
                        switch(imgs.size()){
                            case 1:
                                photoView1.setImageURI(Uri.parse(imgs.getString(0)));
                                photoView1.setVisibility(View.VISIBLE);
                                photoView2.setVisibility(View.INVISIBLE);
                                photoView3.setVisibility(View.INVISIBLE);
                                break;
                            case 2:
                                photoView1.setImageURI(Uri.parse(imgs.getString(0)));
                                photoView2.setImageURI(Uri.parse(imgs.getString(1)));
                                photoView2.setVisibility(View.VISIBLE);
                                photoView1.setVisibility(View.VISIBLE);
                                photoView3.setVisibility(View.INVISIBLE);
                                break;
                            case 3:
                                photoView1.setImageURI(Uri.parse(imgs.getString(0)));
                                photoView2.setImageURI(Uri.parse(imgs.getString(1)));
                                photoView3.setImageURI(Uri.parse(imgs.getString(2)));
                                photoView3.setVisibility(View.VISIBLE);
                                photoView1.setVisibility(View.VISIBLE);
                                photoView2.setVisibility(View.VISIBLE);
                                break;
                            // More than three photos: only indexes 0 to 2 are shown, so a list of
                            // 5 drops the last two.
                            default:
                                photoView1.setImageURI(Uri.parse(imgs.getString(0)));
                                photoView2.setImageURI(Uri.parse(imgs.getString(1)));
                                photoView3.setImageURI(Uri.parse(imgs.getString(2)));
                                photoView3.setVisibility(View.VISIBLE);
                                photoView1.setVisibility(View.VISIBLE);
                                photoView2.setVisibility(View.VISIBLE);
                                break;
                        }
                    }

                } else if (code == 1004) {
                    showToast2(object.getString("message"));
                }
            }
        });
    }

    //打电话
    private void dial(String tell) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call,
        // which is why the permission request is separate.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The number from the server is appended to the tel: scheme as received, with no
        // formatting.
        Uri data = Uri.parse("tel:" + tell);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(data);
        startActivity(intent);
    }


    private void loadRoute() {
        RequestParams params = new RequestParams();
        HttpHelper.get("https://carpool.example/mobile/coach/myline", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (int i = 0; i < headers.length; i++) {
                    if (headers[i].getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(headers[i].getValue())) {
                        AppConfig.accessToken = headers[i].getValue();
                    }
                }
                String str = new String(responseBody);
                // Parsing is wrapped here, so a malformed body or a missing data object only
                // prints a stack trace and leaves the route views unchanged.
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(str);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        com.alibaba.fastjson.JSONObject object = jsonObject.getJSONObject("data");
                        startView.setText(object.getString("origin"));
                        startNameView.setText(object.getString("oname"));
                        endView.setText(object.getString("destination"));
                        endNameView.setText(object.getString("dname"));
                        waystationView.setText(object.getString("waystation"));
                        // Appends the currency unit to the price, for example "35" is shown as
                        // "35元".
                        moneyView.setText(object.getString("wayprice")+"元");
                        startTimeView.setText(object.getString("dptime"));
                        backTimeView.setText(object.getString("artime"));
                    } else if (code == 1004) {
                        showToast2(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called only from getTokenYes, after CALL_PHONE is granted; the server returns the number for
     * userId in the data field.
     */
    private void callPhone() {
        RequestParams params = new RequestParams();
        params.put("id", userId);
        params.toString();
        HttpHelper.get("https://carpool.example/mobile/info/rbs/telephone", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int requestCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int requestCode, Header[] headers, byte[] responseBody) {
                for (int i = 0; i < headers.length; i++) {
                    if (headers[i].getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(headers[i].getValue())) {
                        AppConfig.accessToken = headers[i].getValue();
                    }
                }
                JSONObject object = JSON.parseObject(new String(responseBody));
                int code = object.getIntValue("code");
                if (code == 0) {
                    String tell = object.getString("data");
                    dial(tell);
                } else if (code == 1001) {
                    // Code 1001 starts a device token refresh; the phone number is not requested
                    // again afterwards, so the user has to tap again.
                    DeviceTokenUtils.gettoken(context);
                }
            }
        });
    }


    /**
     * Only a permanent denial opens the settings dialog under request code 100; a plain one-time
     * denial does nothing, so the next tap asks again.
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> deniedList) {
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedList)) {
            AndPermission.defaultSettingDialog(this, 100)
                    .setTitle("权限申请失败")
                    .setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
                    .setPositiveButton("好，去设置")
                    .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Granted: the phone number is requested from the server and the dialer opens when the
     * response arrives.
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> data) {
        callPhone();
    }
}
