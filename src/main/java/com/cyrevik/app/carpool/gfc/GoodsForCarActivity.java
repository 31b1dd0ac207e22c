/*
 * Lets a user publish a goods-for-car listing. Route, departure time and contact details are
 * prefilled from the launching intent and a user cache; the user can pick endpoints on a map
 * screen, a departure time from a wheel popup, and an optional top-placement duration from a
 * server list, and the listing is then posted to the publish endpoint. onCreate wires the views
 * through initViews and fetches the price for cates 7. onClick sends each control to its picker or
 * to submitOrder, and onActivityResult writes the map result into whichever endpoint pickTarget
 * names. Coordinates, names and the chosen Lesson sit in fields shared by these steps, so the
 * submitted values are whatever the last picker or swap left there.
 */
package com.cyrevik.app.carpool.gfc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.map.AddressBean;
import com.cyrevik.app.map.BMapActivity;
import com.cyrevik.app.ui.AgreeOnActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.PhoneUtils;
import com.cyrevik.app.wheelview.DateTimePopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

/**
 * Listens for clicks on its own views, so one switch in onClick handles every control registered
 * in initViews.
 */
public class GoodsForCarActivity extends BaseActivity implements View.OnClickListener {
    // views
    private EditText linkmanEdit;
    private EditText phoneEdit;
    private EditText contentEdit;
    private TextView timeText;
    private TextView topTimeText;
    private TextView amountText;
    private TextView startText;
    private TextView endText;
    private TextView agreementText;

    private String startPlace; //起点
    private String endPlace; //终点
    /**
     * Hold the picked address text (AddressBean.getAddress), while the start and end TextViews
     * show the shorter title; they are kept here and swapped but not sent with the order.
     */
    private String startName, endName;
    /**
     * Default to 0 when the launching intent has no coordinates, and are sent as-is as olng/olat
     * and dlng/dlat on publish.
     */
    private double startLng, startLat, endLng, endLat;
    private String dateTime;
    private String price;

    /**
     * Set to "1" or "2" just before the map screen opens, so the shared request code 0 result can
     * be routed to the start or the end endpoint.
     */
    private String pickTarget;

    /**
     * Rebuilt on each top-time request in the same loop that builds the dialog items, so a dialog
     * index maps directly to an entry here.
     */
    private List<Lesson> pricingList = new ArrayList<>();
    /**
     * Stays null until the user picks a top-placement option; while null, no longtime parameter is
     * posted.
     */
    private Lesson selectedTopTime;

    /**
     * Assigned in onCreate before initViews runs, because initViews passes it to UserInfoCache.
     */
    private Context context;

    /**
     * Captured once when the activity is created and read only for its month, so the year rollover
     * check uses the month at creation time.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Parameters come in end-then-start order, so the swap in onClick calls this with (startLng,
     * endLng) and the two values trade places; for example start 113.2 and end 114.1 become start
     * 114.1 and end 113.2.
     */
    private void setLongitudes(double endLng, double startLng) {
        this.startLng = startLng;
        this.endLng = endLng;
    }

    /**
     * Same end-then-start parameter order as setLongitudes, which lets the swap exchange the two
     * names.
     */
    private void setNames(String endName, String startName) {
        this.startName = startName;
        this.endName = endName;
    }

    /**
     * Reads route and time extras first (note the key "datatime"), then binds views, so the later
     * setText calls have both values and views ready.
     */
    private void initViews() {
        startLng = getIntent().getDoubleExtra("startlongitude", 0);
        startLat = getIntent().getDoubleExtra("startlatitude", 0);
        endLng = getIntent().getDoubleExtra("endlongitude", 0);
        endLat = getIntent().getDoubleExtra("endlatitude", 0);
        startPlace = getIntent().getStringExtra("startplace");
        endPlace = getIntent().getStringExtra("endplace");
        dateTime = getIntent().getStringExtra("datatime");
        startName = getIntent().getStringExtra("startname");
        endName = getIntent().getStringExtra("endname");

        startText = (TextView) findViewById(R.id.et_start);
        endText = (TextView) findViewById(R.id.et_end);
        contentEdit = (EditText) findViewById(R.id.et_content);
        linkmanEdit = (EditText) findViewById(R.id.et_linkman);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        timeText = (TextView) findViewById(R.id.tv_time);
        topTimeText = (TextView) findViewById(R.id.tv_toptime);
        amountText = (TextView) findViewById(R.id.tv_amoney);

        startText.setOnClickListener(this);
        endText.setOnClickListener(this);

        agreementText = (TextView) findViewById(R.id.tv_xieyi);
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementText.setOnClickListener(this);

        findViewById(R.id.iv_replace).setOnClickListener(this);
        findViewById(R.id.re_time).setOnClickListener(this);
        findViewById(R.id.re_topTime).setOnClickListener(this);
        findViewById(R.id.rl_money).setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);

        startText.setText(startPlace);
        endText.setText(endPlace);

        if (!StringUtils.isEmpty(endPlace)) {
            endText.setText(endPlace);
        }

        if (!StringUtils.isEmpty(dateTime)) {
            timeText.setText(dateTime);
        }

        // Prefills the phone and contact name from the cached user info only when the cache holds
        // a non-empty value, leaving the field as laid out otherwise.
        if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("tel"))) {
            phoneEdit.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
        }
        if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("username"))) {
            linkmanEdit.setText(UserInfoCache.getInstance(context).getUserInfo("username"));
        }
    }

    /**
     * 设置纬度
     */
    private void setLatitudes(double endLat, double startLat) {
        this.startLat = startLat;
        this.endLat = endLat;
    }

    /**
     * Runs the checks in order and shows only the first failing message; the request is built and
     * sent only when every check passes.
     */
    private void submitOrder() {
        RequestParams params = new RequestParams();
        if (StringUtils.isEmpty(startText.getText())) {
            DialogUtils.showErrorDialog(this, "出发地不能为空");
        } else if (StringUtils.isEmpty(endText.getText())) {
            DialogUtils.showErrorDialog(this, "目的地不能为空");
        } else if (StringUtils.isEmpty(timeText.getText())) {
            DialogUtils.showErrorDialog(this, "请选择出发时间");
        } else if (StringUtils.isEmpty(linkmanEdit.getText())) {
            DialogUtils.showErrorDialog(this, "联系方式不能空");
        } else if (StringUtils.isEmpty(phoneEdit.getText())) {
            DialogUtils.showErrorDialog(this, "请填写电话号码");
        } else if (!PhoneUtils.isChinaPhone(phoneEdit.getText().toString().trim())) {
            DialogUtils.showErrorDialog(this, "请填写正确的电话号码");
        } else {
            params.put("origin", startText.getText());
            params.put("olng", startLng);
            params.put("olat", startLat);
            params.put("destination", endText.getText());
            params.put("dlng", endLng);
            params.put("dlat", endLat);
            // An empty description is left out of the request rather than sent as a blank value.
            if (!StringUtils.isEmpty(contentEdit.getText())) {
                params.put("description", contentEdit.getText());
            }
            params.put("departure", timeText.getText());
            params.put("contacts", linkmanEdit.getText());
            params.put("telephone", phoneEdit.getText());
            // Sends the id of the chosen top-placement option only when one was picked and it has
            // an id.
            if (selectedTopTime != null && selectedTopTime.getId() != null) {
                params.put("longtime", selectedTopTime.getId());
            }
            params.toString();

            HttpHelper.post("https://cabs.app.example/mobile/info/gfc/publish", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Any non-empty ACCESS-TOKEN response header replaces the app-wide token in
                    // AppConfig before the body is read.
                    for (Header header : headers) {
                        if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                    String content = new String(responseBody);
                    JSONObject jsonObject = JSON.parseObject(content);
                    int code = jsonObject.getIntValue("code");
                    // Code 0 is success, 1001 hands off to DeviceTokenUtils.gettoken, and any
                    // other code shows the failure toast.
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String id = data.getString("infoid");
                        String cates = data.getString("cates");
                        String amount = data.getString("amount");
                        String name = data.getString("name");
                        String order = data.getString("ordersn");
                        // When charged is 0 the user is sent to the payment screen with amount,
                        // order number, name, info id and category, and this screen stays open.
                        // Otherwise the detail screen opens for the new info id and this screen
                        // finishes.
                        if (data.getIntValue("charged") == 0) {
                            Intent intent = new Intent();
                            intent.setClass(context, PayCarMesgActivity.class);

                            intent.putExtra("money", amount);
                            intent.putExtra("order", order);
                            intent.putExtra("ordername", name);
                            intent.putExtra("infoid", id);
                            intent.putExtra("type", cates);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, GoodsForCarDetail.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                            finish();
                        }
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    } else {
                        showToast2("发布失败");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showToast2("发布失败");
                }
            });
        }
    }

    //获取价格
    private void loadPrice() {
        // Asks for the price of category "7", the value this screen uses for goods-for-car.
        RequestParams params = new RequestParams();
        params.put("cates", "7");

        HttpHelper.get("https://cabs.app.example/mobile/info/price", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                try {
                    String datastring = new String(responseBody);
                    JSONObject data = JSON.parseObject(datastring);
                    int code = data.getIntValue("code");
                    if (code == 0) {
                        // Keeps the raw price string in the field and shows it with a 元 suffix; a
                        // parse problem is caught and only printed, which leaves the amount text
                        // unchanged.
                        price = data.getString("data");
                        amountText.setText(price + "元");

                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On network failure the server's response text is shown if there is one, and a
                // fixed message otherwise.
                String content = responseBody == null ? "获取价格失败" : new String(responseBody);
                showToast2(content);
            }
        });
    }

    /**
     * 获取置顶时间
     */
    private void loadTopTimeOptions() {
        // Cleared before the request so that repeated taps do not append duplicates and indexes
        // stay aligned with the dialog items.
        pricingList.clear();
        RequestParams params = new RequestParams();
        ApiClient client = new ApiClient();
        String url = "https://ncweb.app.example/xfapi/index.php?act=test&op=get_top_pricing";

        client.get(url, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String content) {
                JSONObject data = JSON.parseObject(content);
                int code = data.getIntValue("code");
                // Even with code 200, any occurrence of "error" anywhere in the response text
                // shows a toast instead of the dialog.
                if (code == 200) {
                    if (content.contains("error")) {
                        showToast2("获取信息时长错误");
                    } else {
                        JSONArray array = data.getJSONArray("datas");
                        final String[] items = new String[array.size()];
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Lesson bean = new Lesson();
                            bean.setId(obj.getString("id"));
                            bean.setDuration(obj.getString("duration"));
                            bean.setName(obj.getString("name"));
                            bean.setPrice(obj.getString("price"));
                            bean.setAddtime(obj.getString("addtime"));

                            // Each item reads as price/name, for example "10/一天", and its position
                            // matches the Lesson added to pricingList in the same iteration.
                            items[i] = bean.getPrice() + "/" + bean.getName();
                            pricingList.add(bean);
                        }
                        new AlertDialog.Builder(context)
                                .setTitle("置顶信息时长")
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        topTimeText.setText(items[which]);
                                        // Picking an item shows its label and stores the matching
                                        // Lesson for submitOrder to send as longtime.
                                        selectedTopTime = pricingList.get(which);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both map pickers use request code 0; the result's AddressBean gives the title for
        // display, plus the address and coordinates for the fields of the endpoint named by
        // pickTarget.
        if (data != null) {
            if (requestCode == 0) {
                AddressBean ab = (AddressBean) data.getSerializableExtra("data");
                if (pickTarget.equals("1")) {
                    startText.setText(ab.getTitle());
                    startName = ab.getAddress();
                    startLng = ab.getLongitude();
                    startLat = ab.getLatitude();
                } else if (pickTarget.equals("2")) {
                    endText.setText(ab.getTitle());
                    endName = ab.getAddress();
                    endLng = ab.getLongitude();
                    endLat = ab.getLatitude();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.re_topTime: //选择置顶时间
                loadTopTimeOptions();
                break;
            case R.id.btn_publish: //发布信息
                submitOrder();
                break;
            case R.id.tv_xieyi: //协议
                // Opens the agreement screen with the fixed id "201".
                startActivity(new Intent(context, AgreeOnActivity.class)
                        .putExtra("id", "201")
                );
                break;
            case R.id.et_start: //出发地
                // Records which endpoint is being picked before starting the map screen, because
                // onActivityResult cannot tell the two pickers apart by request code.
                pickTarget = "1";
                Intent intent = new Intent();
                intent.setClass(this, BMapActivity.class);
                intent.putExtra("typename", "在哪儿");
                startActivityForResult(intent, 0);
                break;
            case R.id.et_end: //目的地
                pickTarget = "2";
                Intent inent = new Intent();
                inent.setClass(this, BMapActivity.class);
                inent.putExtra("typename", "你要去哪儿");
                startActivityForResult(inent, 0);
                break;
            case R.id.re_time: //出发时间
                // The listener is set after the popup is shown; it fires when a time is confirmed.
                DateTimePopupWindow popup =  new DateTimePopupWindow(context, true);
                popup.showAtLocation(timeText, Gravity.BOTTOM, 0, 0);
                popup.setDateClickListener(new DateTimePopupWindow.DateTimeClickListener() {
                    @Override
                    public void onClick(String year, String week, String month_day, String hour, String mintue) {
                        // The wheel gives month_day as e.g. "03月15日"; replacing 月 gives "03-15日",
                        // and the first two characters give month 3.
                        String MM_DD = month_day.replace("月", "-");
                        int currentMonth = calendar.get(Calendar.MONTH) + 1;
                        int selectedMonth = Integer.valueOf(MM_DD.substring(0, 2));
                        // A month earlier than the current one is taken to be next year: if the
                        // current month is 11 and 03 is picked, the year is incremented.
                        if (selectedMonth < currentMonth) {
                            year = String.valueOf(Integer.valueOf(year) + 1);
                        }
                        // Builds "year-MM-DD HH:mm" by stripping 日, 时 and 分; for example hour
                        // "08时" and minute "30分" give "08:30".
                        String date = year + "-" + MM_DD.replaceAll("日", "") + " " + hour.replace("时", "") + ":" + mintue
                                .replace("分", "");

                        int compare = DateUtils2.compare_date2(date, DateUtils2.getNowtime());
                        // Any comparison result other than 1 against the current time is rejected
                        // as a past time, and the time text keeps its previous value.
                        if (compare != 1) {
                            showToast2("不可选择已过期时间");
                        } else {
                            timeText.setText(year + "-" + MM_DD.replaceAll("日", "") + " " + hour.replace("时", "") + ":" + mintue.replace("分", ""));
                        }
                    }
                });

                break;
            case R.id.iv_replace: //互换兑换
                // Swaps the displayed places, then the coordinates and names, so that the posted
                // coordinates stay paired with the text shown for each endpoint.
                startPlace = startText.getText().toString();
                endPlace = endText.getText().toString();
                startText.setText(endPlace);
                endText.setText(startPlace);
                setLongitudes(startLng, endLng);
                setLatitudes(startLat, endLat);
                setNames(startName, endName);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_forcar);
        // title (the page name) must be set here because onResume and onPause report it to analytics.
        title = "goodForCarActivity";
        // Must be set before initViews, which reads the user cache through it.
        context = this;
        initViews();
        loadPrice();
    }


    /**
     * Ends the analytics page and session on pause, pairing with the start calls in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }
}
