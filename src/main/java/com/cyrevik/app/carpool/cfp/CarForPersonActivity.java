/*
 * Lets a user post a ride offer: the route, departure time, contact details, optional seats and
 * fare, and an optional paid pin duration. The data is sent to the server, which then routes the
 * user to a payment screen or to the new post's detail screen. Start and end places come from
 * intent extras or from a map picker opened with startActivityForResult; clickTarget records which
 * end is being picked, and it is saved with the instance state. The per-post price loads once in
 * onCreate, and pin-duration options load each time that row is tapped. Every server handler
 * stores a returned ACCESS-TOKEN header in AppConfig.accessToken, and on code 1001 it requests a
 * fresh token through DeviceTokenUtils.
 */
package com.cyrevik.app.carpool.cfp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Lesson;
import com.cyrevik.app.map.AddressBean;
import com.cyrevik.app.map.BMapActivity;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.wheelview.DateTimePopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

/**
 * Handles its own clicks; onClick dispatches on the view id to the pickers, the swap button, the
 * time popup, the pin options and publishing.
 */
public class CarForPersonActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText linkmanEdit;
    private EditText seatsEdit;
    private EditText moneyEdit;
    private EditText contentEdit;
    private TextView timeText;
    private TextView startText;
    private TextView endText;
    /**
     * "1" while the start place is being picked and "2" for the end; onActivityResult reads it to
     * decide which fields get the returned address.
     */
    private String clickTarget;
    private String startPlace;
    private String endPlace;
    private String dateTime;
    /**
     * Coordinates default to 0 when the launching intent carries no extras; they are sent as
     * olng/olat and dlng/dlat.
     */
    private double startLongitude;
    private double startLatitude;
    private double endLongitude;
    private double endLatitude;
    /**
     * Detailed address text sent as oname/dname, while the text views hold the short title that is
     * sent as origin/destination.
     */
    private String endName;
    private String startName;

    /**
     * Taken once when the activity is created, so the month used for the year rollover in the time
     * picker is the month at creation.
     */
    private Calendar calendar = Calendar.getInstance();

    private TextView moneyText;
    private TextView topTimeText;
    /**
     * Kept in step with the dialog labels, so a tapped index in the pin dialog picks the matching
     * Lesson.
     */
    private List<Lesson> topTimeList = new ArrayList<Lesson>();

    private Context context;
    /**
     * Raw string from the price endpoint; it is shown with a 元 suffix in moneyText.
     */
    private String price;
    /**
     * Null until the user picks a pin option; publish sends its id as longtime only when it is
     * set.
     */
    private Lesson topTimeInfo;

    /**
     * 设置起点与终点的经度
     */
    private void setLongitudes(double longitude, double latitude) {
        // The swap button calls this with (startLongitude, endLongitude), so the start takes the
        // old end value and the end takes the old start value. For example, with start 120 and end
        // 121 this gives start 121 and end 120.
        startLongitude = latitude;
        endLongitude = longitude;
    }

    /**
     * 设置起点与终点的纬度
     */
    private void setLatitudes(double longitude, double latitude) {
        // Called as setLatitudes(startLatitude, endLatitude), so the two latitudes trade places in
        // the same way as the longitudes.
        startLatitude = latitude;
        endLatitude = longitude;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        //获取intent传过来的值
        startLongitude = getIntent().getDoubleExtra("startlongitude", 0);
        // The time extra is read under the key "datatime".
        startLatitude = getIntent().getDoubleExtra("startlatitude", 0);
        endLongitude = getIntent().getDoubleExtra("endlongitude", 0);
        endLatitude = getIntent().getDoubleExtra("endlatitude", 0);
        startPlace = getIntent().getStringExtra("startplace");
        endPlace = getIntent().getStringExtra("endplace");
        dateTime = getIntent().getStringExtra("datatime");
        startName = getIntent().getStringExtra("startname");
        endName = getIntent().getStringExtra("endname");
        //注册控件
        startText = (TextView) findViewById(R.id.et_start);
        endText = (TextView) findViewById(R.id.et_end);
        seatsEdit = (EditText) findViewById(R.id.et_place);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        linkmanEdit = (EditText) findViewById(R.id.et_linkman);
        contentEdit = (EditText) findViewById(R.id.et_content);
        timeText = (TextView) findViewById(R.id.tv_time);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        topTimeText = (TextView) findViewById(R.id.tv_toptime);
        moneyText = (TextView) findViewById(R.id.tv_amoney);
        //注册控件点击事件
        startText.setOnClickListener(this);
        endText.setOnClickListener(this);
        findViewById(R.id.iv_replace).setOnClickListener(this);
        findViewById(R.id.re_time).setOnClickListener(this);
        findViewById(R.id.re_topTime).setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);
        // Prefills phone and contact name from the cached user info only when a value exists, so
        // fields stay blank for users with no cached data.
        if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("tel"))) {
            phoneEdit.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
        }
        if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("username"))) {
            linkmanEdit.setText(UserInfoCache.getInstance(context).getUserInfo("username"));
        }
        startText.setText(startPlace);
        endText.setText(endPlace);
        if (!StringUtils.isEmpty(endPlace)) {
            endText.setText(endPlace);
        }
        if (!StringUtils.isEmpty(dateTime)) {
            timeText.setText(dateTime);
        }
    }

    /**
     * 发布人顺代开
     */
    private void publish() {
        RequestParams params = new RequestParams();
        // Checks run in order and only the first failing one shows a dialog; nothing is sent
        // unless every check passes.
        if (StringUtils.isEmpty(startText.getText())) {
            DialogUtils.showErrorDialog(this, "出发地不能为空");
        } else if (StringUtils.isEmpty(endText.getText())) {
            DialogUtils.showErrorDialog(this, "目的地不能为空");
        } else if (StringUtils.isEmpty(timeText.getText())) {
            DialogUtils.showErrorDialog(this, "请选择出发时间");
        } else if (StringUtils.isEmpty(linkmanEdit.getText())) {
            DialogUtils.showErrorDialog(this, "联系方式不能空");
        } else if (phoneEdit.getText().length() != 11) {
            DialogUtils.showErrorDialog(this, "请输入正确的联系方式");
        } else if (StringUtils.isEmpty(phoneEdit.getText())) {
            DialogUtils.showErrorDialog(this, "联系人不能为空");
        } else {
            params.put("origin", startText.getText());
            params.put("olng", startLongitude);
            params.put("olat", startLatitude);
            params.put("destination", endText.getText());
            params.put("dlng", endLongitude);
            params.put("dlat", endLatitude);
            // Seats and fare are optional and are sent only when filled in; the description is
            // always sent, even when empty.
            if (!StringUtils.isEmpty(seatsEdit.getText())) {
                params.put("seats", seatsEdit.getText());
            }
            if (!StringUtils.isEmpty(moneyEdit.getText())) {
                params.put("costs", moneyEdit.getText());
            }
            params.put("description", contentEdit.getText());
            params.put("departure", timeText.getText());
            params.put("contacts", linkmanEdit.getText());
            params.put("telephone", phoneEdit.getText());
            params.put("oname", startName);
            params.put("dname", endName);
            if (topTimeInfo != null && topTimeInfo.getId() != null) {
                params.put("longtime", topTimeInfo.getId());
            }
            params.toString();
            HttpHelper.post("https://api.carpool.example/mobile/info/cfp/publish",
                    params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Any non-empty ACCESS-TOKEN header replaces the shared token, so
                            // later requests use the newest one.
                            for (Header header : headers) {
                                if (header.getName().equals("ACCESS-TOKEN")) {
                                    if (!StringUtils.isEmpty(header.getValue())) {
                                        AppConfig.accessToken = header.getValue();
                                    }
                                }
                            }
                            JSONObject dataObj = JSON.parseObject(new String(responseBody));
                            int code = dataObj.getIntValue("code");
                            // Code 0 means the post was created; the response data gives the post
                            // id, category, amount, order name and order number.
                            if (code == 0) {
                                JSONObject data = dataObj.getJSONObject("data");
                                String infoid = data.getString("infoid");
                                String cates = data.getString("cates");
                                String amount = data.getString("amount");
                                String name = data.getString("name");
                                String order = data.getString("ordersn");
                                int charged = data.getIntValue("charged");
                                // 未付费则跳转支付页面
                                if (charged == 0) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, PayCarMesgActivity.class);
                                    intent.putExtra("money", amount);
                                    intent.putExtra("order", order);
                                    intent.putExtra("ordername", name);
                                    intent.putExtra("infoid", infoid);
                                    intent.putExtra("type", cates);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(context, CarForPersonDetailActivity.class);
                                    intent.putExtra("id", infoid);
                                    startActivity(intent);
                                    finish();
                                }
                            } else if (code == 1001) {
                                DeviceTokenUtils.gettoken(context);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Any transport or HTTP error shows one generic dialog, and the form
                            // keeps its contents.
                            DialogUtils.showErrorDialog(CarForPersonActivity.this, "发布失败，请检查网络后重试");
                        }
                    });
        }
    }

    /**
     * 获取每次发布信息的价格
     */
    private void loadPrice() {
        RequestParams params = new RequestParams();
        // Category "2" asks the server for the price of this kind of post.
        params.put("cates", "2");
        HttpHelper.get("https://api.carpool.example/mobile/info/price", params, new
                AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        for (Header header : headers) {
                            if (header.getName().equals("ACCESS-TOKEN")) {
                                if (!StringUtils.isEmpty(header.getValue())) {
                                    AppConfig.accessToken = header.getValue();
                                }
                            }
                        }
                        // Parsing is wrapped so that a malformed body is only logged and the price
                        // label keeps its previous text.
                        try {
                            JSONObject dataObj = JSON.parseObject(new String(responseBody));
                            int code = dataObj.getIntValue("code");
                            if (code == 0) {
                                price = dataObj.getString("data");
                                moneyText.setText(price + "元");
                            } else if (code == 1001) {
                                DeviceTokenUtils.gettoken(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // On failure, any response body is shown to the user as a toast.
                        if (responseBody != null) {
                            String message = new String(responseBody);
                            showToast2(message);
                        }
                    }
                });
    }

    /**
     * 获取置顶时间选项
     */
    private void loadTopTimeOptions() {
        // Cleared before each request so that indexes from a new response start at 0 and line up
        // with the new labels.
        topTimeList.clear();
        RequestParams params = new RequestParams();
        HttpHelper.get("https://api.carpool.example/mobile/info/stickies", params, new
                AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        for (Header header : headers) {
                            if (header.getName().equals("ACCESS-TOKEN")) {
                                if (!StringUtils.isEmpty(header.getValue())) {
                                    AppConfig.accessToken = header.getValue();
                                }
                            }
                        }
                        JSONObject dataObj = JSON.parseObject(new String(responseBody));
                        int code = dataObj.getIntValue("code");
                        if (code == 0) {
                            JSONArray array = dataObj.getJSONArray("data");
                            // Each label reads price/name, and the label and Lesson at the same
                            // index describe the same option.
                            final String[] labels = new String[array.size()];
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject dataObject = array.getJSONObject(i);
                                Lesson info = new Lesson();
                                info.setId(dataObject.getString("id"));
                                info.setDuration(dataObject.getString("duration"));
                                info.setName(dataObject.getString("name"));
                                info.setPrice(dataObject.getString("price"));
                                info.setAddtime(dataObject.getString("addtime"));
                                labels[i] = info.getPrice() + "/" + info.getName();
                                topTimeList.add(info);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                    .setTitle("置顶信息时长")
                                    .setItems(labels, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The chosen label is shown and the matching Lesson is
                                            // kept for publish; picking again replaces the earlier
                                            // choice.
                                            topTimeText.setText(labels[which]);
                                            topTimeInfo = topTimeList.get(which);
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        } else if (code == 1001) {
                            DeviceTokenUtils.gettoken(context);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        DialogUtils.showErrorDialog(CarForPersonActivity.this, "获取置顶时长失败，请稍后重试");
                    }
                });
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        try {
            // peekDecorView returns null when the window has no decor view yet, and then there is
            // no keyboard to hide.
            View decorView = this.getWindow().peekDecorView();
            if (decorView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            // Any failure while hiding the keyboard is logged and ignored, so the click still goes
            // on to open its popup or dialog.
            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * 监听activity页面回传
     *
     * @param requestCode 要监听的activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both map pickers use request code 0, so clickTarget is what separates a start result
        // from an end result. A null intent leaves every field unchanged.
        if (data != null) {
            if (requestCode == 0) {
                AddressBean address = (AddressBean) data.getSerializableExtra("data");
                if (clickTarget.equals("1")) {
                    // The short title is shown in the field, and the full address and coordinates
                    // are kept for publishing.
                    startText.setText(address.getTitle());
                    startName = address.getAddress();
                    startLongitude = address.getLongitude();
                    startLatitude = address.getLatitude();
                } else if (clickTarget.equals("2")) {
                    endText.setText(address.getTitle());
                    endName = address.getAddress();
                    endLongitude = address.getLongitude();
                    endLatitude = address.getLatitude();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_start:
                // Set before launching the picker so that onActivityResult knows the result
                // belongs to the start place.
                clickTarget = "1";
                Intent startIntent = new Intent();
                startIntent.setClass(this, BMapActivity.class);
                startIntent.putExtra("typename", "在哪儿");
                startActivityForResult(startIntent, 0);
                break;
            case R.id.iv_replace:
                // Swaps the visible place texts and then both coordinate pairs, so each point
                // keeps its own coordinates after the swap.
                startPlace = startText.getText().toString();
                endPlace = endText.getText().toString();
                startText.setText(endPlace);
                endText.setText(startPlace);
                setLongitudes(startLongitude, endLongitude);
                setLatitudes(startLatitude, endLatitude);
                break;
            case R.id.et_end:
                clickTarget = "2";
                Intent endIntent = new Intent();
                endIntent.setClass(this, BMapActivity.class);
                endIntent.putExtra("typename", "你要去哪儿");
                startActivityForResult(endIntent, 0);
                break;
            case R.id.re_time:
                hideKeyboard();
                DateTimePopupWindow datePop = new DateTimePopupWindow(context, true);
                datePop.showAtLocation(timeText, Gravity.BOTTOM, 0, 0);
                datePop.setDateClickListener(new DateTimePopupWindow.DateTimeClickListener() {
                    @Override
                    public void onClick(String year, String week, String month, String hour,
                                        String point) {
                        // Month arrives as text marked with 月 and 日; replacing 月 with a dash gives
                        // a month-day form whose first two characters must be the numeric month.
                        // Integer.valueOf fails if they are not digits.
                        String s = month.replace("月", "-");
                        int currentMonth = calendar.get(Calendar.MONTH) + 1;
                        // 所选月份早于当前月份时视为明年
                        String selectedYear = Integer.valueOf(s.substring(0, 2)) < currentMonth ? Integer.valueOf(year) + 1 + "" : year;
                        // Builds text as year-month-day hour:minute after removing the 日, 时 and 分
                        // markers; publish sends this text as departure.
                        timeText.setText(selectedYear + "-" + s.replaceAll("日", "") + " " + hour.replace
                                ("时", "") +
                                ":" + point.replace("分", ""));
                    }
                });
                break;
            case R.id.re_topTime:
                hideKeyboard();
                // Options are fetched again on every tap, and the dialog opens only after the
                // response arrives.
                loadTopTimeOptions();
                break;
            case R.id.btn_publish:
                publish();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is the page name for the Umeng page tracking in onResume and onPause.
        title = "CarForPersonActivity";
        setContentView(R.layout.activity_car_forperson);
        // The context is assigned before initViews because initViews reads the user cache through
        // it.
        context = this;
        initViews();
        loadPrice();
        if (savedInstanceState != null) {
            // Restores which picker was open, so a result that arrives after the activity is
            // recreated still reaches the right place.
            clickTarget = savedInstanceState.getString("clickTarget");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the picker target so onCreate can restore it when the activity is rebuilt.
        outState.putString("clickTarget", clickTarget);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume, using the same title so the two calls pair
        // up.
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the page timing paired with onPause, then resumes session tracking.
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);

    }
}
