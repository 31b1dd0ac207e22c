/*
 * Collects a trip posting (start and end places with coordinates, departure and optional return
 * time, contact name and phone, a category and a price/duration option), publishes it to the
 * server, then opens a payment or detail screen. onCreate builds the category list from a cached
 * JSON string, wires the views, then asks the server for the user's publish fee; a successful
 * reply starts the price-list fetch. The raw price JSON is kept in priceJson and filtered again by
 * carType when the category changes or the money row is tapped. The click handlers and network
 * callbacks share their selections through fields, and publishOrder reads them all after checking
 * the form. When publishFee is not "0", a coupon amount from BigDecimalUtils.sub(unitPrice, "1")
 * is shown, and after a publish the server marks as uncharged, a second advance request decides
 * the next screen.
 */
package com.cyrevik.app.carpool.edc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CategoryAdapter2;
import com.cyrevik.app.bean.CatesBean;
import com.cyrevik.app.domain.Lesson;
import com.cyrevik.app.domain.PriceItem;
import com.cyrevik.app.map.AddressBean;
import com.cyrevik.app.map.BMapActivity;
import com.cyrevik.app.ui.AgreeOnActivity;
import com.cyrevik.app.ui.pay.PayCarMesgActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.PhoneUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.wheelview.DateTimePopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

public class CarDayPinActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Price options for the current carType, refilled by loadPricesForType and showPriceDialog;
     * the dialog and auto-selection index into it, so its first entries must be the filtered items
     * in label order.
     */
    private List<Lesson> tripItems = new ArrayList<>();
    /**
     * Category entries fed to CategoryAdapter2; built by loadCateList before initViews hands the
     * list to the adapter.
     */
    private List<CatesBean> cates;
    private TextView startPlaceText, endPlaceText, timeText, backTimeText, amountText;
    private Context context;
    private EditText contentEdit, phoneEdit, linkmanEdit;
    private RelativeLayout backTimeLayout, moneyLayout;
    private double startLongitude, startLatitude, endLongitude, endLatitude;
    private String startPlace, endPlace, startName, endName, departureTime, arrivalTime;
    private List<PriceItem> priceItems = new ArrayList<>();
    /**
     * Current category value as a string; starts at "1", so the first price load filters on "1".
     * Types "1" and "3" use a full date-time departure with no return row, while other types pick
     * a time of day plus a return time.
     */
    private String carType = "1";
    private RecyclerView recyclerView;
    private CategoryAdapter2 cateAdapter;
    /**
     * Raw body of the last price response whose code was 0; null until fetchPriceList succeeds,
     * and the money-row click uses that emptiness to decide whether to fetch.
     */
    private String priceJson;
    private TextView agreementText;
    private PriceItem selectedPrice;
    private String selectedPriceLabel;
    /**
     * Starts at "0" so the coupon UI stays hidden until loadUserPublishFee reports a different
     * value; every coupon and advance-payment branch compares against the exact string "0".
     */
    private String publishFee = "0";
    /**
     * Amount computed by updateCouponAmount; submitAdvancePublish sends it as the "money" extra
     * and compares it with "0.00".
     */
    private String payAmount;
    private RelativeLayout couponContainer;
    private TextView couponText;
    private LinearLayout couponLayout;
    /**
     * Set to "1" or "2" just before the map picker is launched, so onActivityResult knows whether
     * the picked address fills the start or the end.
     */
    private String pickTarget;
    private String unitPrice;
    /**
     * Full date-time text from the types "1"/"3" picker, restored into the time label when the
     * user switches back to one of those types.
     */
    private String pickedDateTime;
    /**
     * Hour:minute text from the other types' picker, restored into the time label when switching
     * back to those types.
     */
    private String pickedTimeOfDay;
    private String hmTime;
    /**
     * Captured once when the activity is created; the pickers read only its month to decide
     * whether the chosen month belongs to the next year.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Order matters: loadCateList must fill cates before initViews gives them to the adapter, and
     * loadUserPublishFee runs last because its callback writes to couponLayout and starts the
     * price fetch that writes to amountText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carday);
        this.context = this;
        loadCateList();
        initViews();
        loadUserPublishFee();
    }

    /**
     * Seeds the form from the launching intent's extras and the cached user profile, binds every
     * clickable row to this activity's onClick, and sets up the horizontal category strip whose
     * selection drives the time and price rows.
     */
    private void initViews() {
        startLongitude = this.getIntent().getDoubleExtra("startlongitude", 0);
        startLatitude = this.getIntent().getDoubleExtra("startlatitude", 0);
        endLongitude = this.getIntent().getDoubleExtra("endlongitude", 0);
        endLatitude = this.getIntent().getDoubleExtra("endlatitude", 0);
        startPlace = this.getIntent().getStringExtra("startplace");
        endPlace = this.getIntent().getStringExtra("endplace");
        departureTime = this.getIntent().getStringExtra("datatime");
        startName = this.getIntent().getStringExtra("startname");
        endName = this.getIntent().getStringExtra("endname");
        agreementText = (TextView) findViewById(R.id.tv_xieyi);
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementText.setOnClickListener(this);
        // The departure extra is only shortened to hour:minute for the label when a start name
        // came with the intent; otherwise the label keeps its layout text.
        if (!StringUtils.isEmpty(startName)) {
            this.hmTime = DateUtils2.getHmTime(departureTime);
        }
        startPlaceText = (TextView) findViewById(R.id.et_start);
        endPlaceText = (TextView) findViewById(R.id.et_end);
        contentEdit = (EditText) findViewById(R.id.et_content);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        linkmanEdit = (EditText) findViewById(R.id.et_linkman);
        timeText = (TextView) findViewById(R.id.tv_time);
        backTimeText = (TextView) findViewById(R.id.tv_backtime);
        amountText = (TextView) findViewById(R.id.tv_amoney);
        startPlaceText.setOnClickListener(this);
        endPlaceText.setOnClickListener(this);
        couponLayout = (LinearLayout) findViewById(R.id.ll_coupon);
        couponContainer = (RelativeLayout) findViewById(R.id.rl_coupon);
        couponText = (TextView) findViewById(R.id.tv_coupon);
        findViewById(R.id.iv_replace).setOnClickListener(this);
        findViewById(R.id.re_time).setOnClickListener(this);
        backTimeLayout = (RelativeLayout) findViewById(R.id.re_backtime);
        backTimeLayout.setOnClickListener(this);
        moneyLayout = (RelativeLayout) findViewById(R.id.rl_money);
        moneyLayout.setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);
        startPlaceText.setText(startPlace);
        endPlaceText.setText(endPlace);
        if (!StringUtils.isEmpty(endPlace)) {
            endPlaceText.setText(endPlace);
        }
        if (!StringUtils.isEmpty(hmTime)) {
            timeText.setText(hmTime);
        }
        // The phone and contact fields are pre-filled from UserInfoCache only when those cached
        // values are non-empty, so user-typed text is never overwritten with blanks.
        if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("tel"))) {
            phoneEdit.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
        }
        if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("username"))) {
            linkmanEdit.setText(UserInfoCache.getInstance(context).getUserInfo("username"));
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_tophorizontal);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        cateAdapter = new CategoryAdapter2(this, cates);
        recyclerView.setAdapter(cateAdapter);
        // The listener receives the category value as a String, not an index, and compares it with
        // carType.
        cateAdapter.setOnItemClickListener(new CategoryAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String position) {
                // Tapping the category that is already selected does nothing. Otherwise the price
                // choice is cleared, the coupon row is hidden, the return-time row is shown only
                // for types other than "1" and "3", and the time label gets back the value last
                // picked in that mode.
                if (!position.equals(carType)) {
                    selectedPriceLabel = "";
                    carType = position;
                    if (StringUtils.isEmpty(selectedPriceLabel)) {
                        amountText.setText("请选择时长与费用");
                        couponContainer.setVisibility(View.GONE);
                    } else {
                        amountText.setText(selectedPriceLabel);
                    }
                    if ("1".equals(carType) || "3".equals(carType)) {
                        backTimeLayout.setVisibility(View.GONE);
                        if (StringUtils.isEmpty(pickedDateTime)) {
                            timeText.setText("请选择出发时间");
                        } else {
                            timeText.setText(pickedDateTime);
                        }
                    } else {
                        backTimeLayout.setVisibility(View.VISIBLE);
                        if (StringUtils.isEmpty(pickedTimeOfDay)) {
                            timeText.setText("请选择出发时间");
                        } else {
                            timeText.setText(pickedTimeOfDay);
                        }
                    }
                    // Reloading prices auto-selects the first option of the new type, so the label
                    // set to the prompt above is usually replaced at once when priceJson is
                    // present.
                    loadPricesForType(carType);
                }
            }
        });
    }

    // 设置经度
    private void setLongitudes(double longitude, double longitude2) {
        // Assigns the arguments crosswise: called as setLongitudes(start, end) it makes start the
        // old end and end the old start, e.g. start 10 and end 20 become start 20 and end 10.
        startLongitude = longitude2;
        endLongitude = longitude;
    }

    // 设置纬度
    private void setLatitudes(double latitude, double latitude2) {
        // Same crosswise assignment as setLongitudes, used by the swap button to exchange the two
        // latitudes.
        startLatitude = latitude2;
        endLatitude = latitude;
    }

    /**
     * Builds cates from the JSON cached under "edctype", reading its "data" array and dropping any
     * entry whose name is "5". A parse error leaves whatever entries were added before it. With no
     * cache, fetchCateTypes only stores the response, so cates stays empty for this screen and the
     * cache is read on a later onCreate.
     */
    private void loadCateList() {
        cates = new ArrayList<>();
        String cateJson = UserInfoCache.getInstance(this).getUserInfo("edctype");
        if (!StringUtils.isEmpty(cateJson)) {
            try {
                JSONArray dataArray = JSON.parseObject(cateJson).getJSONArray("data");
                if (dataArray != null && dataArray.size() != 0) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        CatesBean cate = new CatesBean();
                        JSONObject item = dataArray.getJSONObject(i);
                        if ("5".equals(item.getString("name"))) {
                            continue;
                        }
                        cate.setName(item.getString("name"));
                        cate.setValue(item.getString("value"));
                        cates.add(cate);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            fetchCateTypes();
        }
    }

    /**
     * Filters the cached price JSON by the given type and shows the options as a list dialog. Each
     * label is price + "元/" + duration + "天", so price "30" with duration "2" reads "30元/2天". Any
     * parse failure, including a null priceJson, is caught and no dialog appears.
     */
    private void showPriceDialog(String type) {
        priceItems.clear();
        try {
            JSONObject priceResponse = JSON.parseObject(priceJson);
            if (priceResponse.getIntValue("code") == 0) {
                JSONArray dataArray = priceResponse.getJSONArray("data");
                List<PriceItem> filteredPrices = new ArrayList<>();
                for (int i = 0; i < dataArray.size(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    if (type.equals(item.getString("types"))) {
                        PriceItem priceItem = new PriceItem();
                        priceItem.setId(item.getString("id"));
                        priceItem.setDuration(item.getString("duration"));
                        priceItem.setPrice(item.getString("price"));
                        filteredPrices.add(priceItem);
                        priceItems.add(priceItem);
                    }
                }
                final String[] labels = new String[filteredPrices.size()];
                for (int i = 0; i < filteredPrices.size(); i++) {
                    PriceItem priceItem = filteredPrices.get(i);
                    labels[i] = priceItem.getPrice() + "元/" + priceItem.getDuration() + "天";
                    priceItems.add(priceItem);
                }
                new AlertDialog.Builder(context)
                        .setTitle("费用时长")
                        .setItems(labels, new DialogInterface.OnClickListener() {
                            // The index of the tapped label also picks the PriceItem, which works
                            // because priceItems begins with the filtered items in the same order
                            // as labels.
                            public void onClick(DialogInterface dialog, int which) {
                                selectedPriceLabel = labels[which];
                                amountText.setText(labels[which]);
                                selectedPrice = priceItems.get(which);
                                unitPrice = selectedPrice.getPrice();
                                // The coupon row and amount are only refreshed when the user owes
                                // a publish fee; with publishFee "0" the selection changes just
                                // the amount label.
                                if (!"0".equals(publishFee)) {
                                    couponContainer.setVisibility(View.VISIBLE);
                                    updateCouponAmount();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取拼车类型并缓存
     */
    private void fetchCateTypes() {
        // Fetches the category list and caches the whole response under "edctype" only when its
        // code is 0; nothing is updated on this screen and failures are ignored.
        RequestParams params = new RequestParams();
        HttpHelper.get("https://api.carpool.example/mobile/info/edc/types", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Each successful response may carry a fresh ACCESS-TOKEN header; any non-empty
                // value replaces the shared AppConfig.accessToken.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                try {
                    String responseString = new String(responseBody);
                    JSONObject jsonResponse = JSON.parseObject(responseString);
                    if (jsonResponse.getIntValue("code") == 0) {
                        UserInfoCache.getInstance(context).setUserInfo("edctype", responseString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Runs the same filtering as showPriceDialog but, instead of asking, auto-selects the first
     * matching option. It does nothing when no option matches, and a null priceJson ends in the
     * caught exception.
     */
    private void loadPricesForType(String type) {
        this.priceItems.clear();
        try {
            JSONObject priceResponse = JSON.parseObject(this.priceJson);
            if (priceResponse.getIntValue("code") == 0) {
                JSONArray dataArray = priceResponse.getJSONArray("data");
                List<PriceItem> filteredPrices = new ArrayList<>();
                for (int i = 0; i < dataArray.size(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    if (type.equals(item.getString("types"))) {
                        PriceItem priceItem = new PriceItem();
                        priceItem.setId(item.getString("id"));
                        priceItem.setDuration(item.getString("duration"));
                        priceItem.setPrice(item.getString("price"));
                        filteredPrices.add(priceItem);
                        this.priceItems.add(priceItem);
                    }
                }
                String[] labels = new String[filteredPrices.size()];
                for (int i = 0; i < filteredPrices.size(); i++) {
                    PriceItem priceItem = filteredPrices.get(i);
                    labels[i] = priceItem.getPrice() + "元/" + priceItem.getDuration() + "天";
                    this.priceItems.add(priceItem);
                }
                if (filteredPrices != null && filteredPrices.size() != 0) {
                    this.selectedPriceLabel = labels[0];
                    this.selectedPrice = this.priceItems.get(0);
                    this.unitPrice = this.selectedPrice.getPrice();
                    // Types "1" and "3" show only the unit price, e.g. "30元", while other types
                    // show the full price/duration label.
                    if (type.equals("1") || type.equals("3")) {
                        this.amountText.setText(this.unitPrice + "元");
                    } else {
                        this.amountText.setText(this.selectedPriceLabel);
                    }
                    if (!"0".equals(this.publishFee)) {
                        this.couponContainer.setVisibility(View.VISIBLE);
                        updateCouponAmount();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发布行程
    private void publishOrder() {
        // Validates the form in a fixed order and shows only the first failing message; the
        // request is built and posted only when every check passes.
        RequestParams params = new RequestParams();
        if (StringUtils.isEmpty(this.startPlaceText.getText())) {
            DialogUtils.showErrorDialog(this, "出发地不能为空");
        } else if (StringUtils.isEmpty(this.endPlaceText.getText())) {
            DialogUtils.showErrorDialog(this, "目的地不能为空");
        } else if (StringUtils.isEmpty(this.timeText.getText()) || this.timeText.getText().equals("请选择出发时间")) {
            DialogUtils.showErrorDialog(this, "请选择出发时间");
        } else if (StringUtils.isEmpty(this.linkmanEdit.getText())) {
            DialogUtils.showErrorDialog(this, "联系方式不能空");
        } else if (StringUtils.isEmpty(this.phoneEdit.getText())) {
            DialogUtils.showErrorDialog(this, "请填写电话号码");
        } else if (!PhoneUtils.isChinaPhone(this.phoneEdit.getText().toString().trim())) {
            DialogUtils.showErrorDialog(this, "请填写正确的电话号码");
        } else if (StringUtils.isEmpty(this.amountText.getText()) || this.selectedPrice == null || this.selectedPrice.getId() == null || this.amountText.getText().equals("请选择时长与费用")) {
            DialogUtils.showErrorDialog(this, "请选择时长与费用");
        } else {
            params.put("origin", this.startPlaceText.getText());
            params.put("olng", Double.valueOf(this.startLongitude));
            params.put("olat", Double.valueOf(this.startLatitude));
            params.put("destination", this.endPlaceText.getText());
            params.put("dlng", Double.valueOf(this.endLongitude));
            params.put("dlat", Double.valueOf(this.endLatitude));
            params.put("types", this.carType);
            params.put("description", this.contentEdit.getText());
            // departure comes from the intent extra until a picker replaces it; arrival stays null
            // unless the return-time row was used, which only appears for types other than "1" and
            // "3".
            params.put("departure", departureTime);
            params.put("arrival", this.arrivalTime);
            params.put("duration", this.selectedPrice.getDuration());
            params.put("contacts", this.linkmanEdit.getText());
            params.put("telephone", this.phoneEdit.getText());
            params.put("oname", startName);
            params.put("dname", endName);
            params.toString();
            HttpHelper.post("https://api.carpool.example/mobile/info/edc/publish", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    for (Header header : headers) {
                        if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                    try {
                        JSONObject jsonResponse = JSON.parseObject(new String(responseBody));
                        int code = jsonResponse.getIntValue("code");
                        // On code 0, charged 0 means payment is still due: with a publish fee the
                        // advance request runs first, otherwise the server's amount goes straight
                        // to the payment screen. Any other charged value opens the detail page for
                        // the new info id.
                        if (code == 0) {
                            JSONObject data = jsonResponse.getJSONObject("data");
                            String infoId = data.getString("infoid");
                            String cates = data.getString("cates");
                            String amount = data.getString("amount");
                            String name = data.getString("name");
                            String ordersn = data.getString("ordersn");
                            if (data.getIntValue("charged") == 0) {
                                if (!"0".equals(publishFee)) {
                                    submitAdvancePublish(infoId, cates, name, ordersn, amount);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(context, PayCarMesgActivity.class);
                                    intent.putExtra("money", amount);
                                    intent.putExtra("order", ordersn);
                                    intent.putExtra("ordername", name);
                                    intent.putExtra("infoid", infoId);
                                    intent.putExtra("type", cates);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Intent intent2 = new Intent();
                                intent2.setClass(context, EveryDayDetailActivity.class);
                                intent2.putExtra("id", infoId);
                                startActivity(intent2);
                                finish();
                            }
                        } else if (code == 1001) {
                            DeviceTokenUtils.gettoken(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShort(context, "服务器访问失败");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    ToastUtils.showShort(context, "服务器访问失败");
                }
            });
        }
    }

    // 优惠券金额变化
    private void updateCouponAmount() {
        // Recomputes the discounted amount from the currently selected unitPrice, so it must run
        // after unitPrice is set, as both price-selection paths do.
        this.payAmount = BigDecimalUtils.sub(this.unitPrice, "1");
        this.couponText.setText(payAmount + "元");
    }

    /**
     * 获取价格表
     * */
    private void fetchPriceList() {
        // Requests the full price table; on code 0 it keeps the body in priceJson and immediately
        // auto-selects the first option for the current carType.
        this.priceItems.clear();
        RequestParams params = new RequestParams();
        HttpHelper.get("https://api.carpool.example/mobile/info/edc/prices", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String responseString = new String(responseBody);
                // The parse is not wrapped in a try, unlike the other callbacks, so a body that
                // fastjson cannot parse throws out of onSuccess.
                int code = JSON.parseObject(responseString).getIntValue("code");
                if (code == 0) {
                    priceJson = responseString;
                    loadPricesForType(carType);
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /***
     * 获取用户发布费用，判断是否需要定金
     * */
    private void loadUserPublishFee() {
        // Asks whether the user owes a publish fee, keyed by the cached "fxid". A code of 0 starts
        // the price fetch and, when "data" is present, stores publish_fee and shows the coupon
        // section only if that value is not "0".
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        params.toString();
        HttpHelper.get("https://api.carpool.example/mobile/mark/newuser", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String responseString = new String(responseBody);
                try {
                    JSONObject jsonResponse = com.alibaba.fastjson.JSON.parseObject(responseString);
                    if (jsonResponse.getIntValue("code") == 0) {
                        JSONObject data = jsonResponse.getJSONObject("data");
                        fetchPriceList();
                        // Without a data object publishFee keeps its previous value, "0" on first
                        // load, so the coupon section stays as it was.
                        if (data != null) {
                            publishFee = data.getString("publish_fee");
                            if (!"0".equals(publishFee)) {
                                couponLayout.setVisibility(View.VISIBLE);
                            } else {
                                couponLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败");
            }
        });
    }

    // 定金
    private void submitAdvancePublish(final String infoId, final String type, final String orderName, final String orderSn, final String amount) {
        // Posts the advance-payment request for the just-published info id with a fixed price and
        // cates value. The server's payed flag and the local payAmount choose the next screen:
        // paid with payAmount "0.00" opens the detail page, and every other case opens the payment
        // screen.
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        params.put("price", "100");
        params.put("info_id", infoId);
        params.put("cates", 3);
        params.toString();
        HttpHelper.post("https://api.carpool.example/mobile/mark/publish/advance", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String responseString = new String(responseBody);
                try {
                    JSONObject jsonResponse = com.alibaba.fastjson.JSON.parseObject(responseString);
                    if (jsonResponse.getIntValue("code") == 0) {
                        JSONObject data = jsonResponse.getJSONObject("data");
                        String payedStatus = data.getString("payed");
                        String deductedPrice = data.getString("deducted_price");
                        Intent intent;
                        if ("1".equals(payedStatus)) {
                            if ("0.00".equals(payAmount)) {
                                intent = new Intent();
                                intent.setClass(context, EveryDayDetailActivity.class);
                                intent.putExtra("id", infoId);
                                startActivity(intent);
                                finish();
                            } else {
                                intent = new Intent();
                                intent.setClass(context, PayCarMesgActivity.class);
                                intent.putExtra("money", payAmount);
                                intent.putExtra("order", orderSn);
                                intent.putExtra("ordername", orderName);
                                intent.putExtra("infoid", infoId);
                                intent.putExtra("type", type);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            intent = new Intent();
                            intent.setClass(context, PayCarMesgActivity.class);
                            intent.putExtra("money", payAmount);
                            intent.putExtra("order", orderSn);
                            intent.putExtra("ordername", orderName);
                            intent.putExtra("infoid", infoId);
                            intent.putExtra("type", type);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败");
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    private void hideInputMethod() {
        // peekDecorView returns null before the window's decor exists, in which case there is no
        // window token and nothing is hidden; any exception is logged and ignored.
        try {
            final View v = getWindow().peekDecorView();
            if (v != null) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (final Exception e) {
            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * Only request code 0, the map picker, is handled. The returned AddressBean's title fills the
     * visible label, and its address becomes the start or end name sent as oname or dname.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (requestCode == 0) {
                AddressBean addressBean = (AddressBean) data.getSerializableExtra("data");
                // pickTarget was set by the et_start or et_end click that launched this picker.
                if (pickTarget.equals("1")) {
                    startPlaceText.setText(addressBean.getTitle());
                    startName = addressBean.getAddress();
                    startLongitude = addressBean.getLongitude();
                    startLatitude = addressBean.getLatitude();
                } else if (pickTarget.equals("2")) {
                    endPlaceText.setText(addressBean.getTitle());
                    endName = addressBean.getAddress();
                    endLongitude = addressBean.getLongitude();
                    endLatitude = addressBean.getLatitude();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches every row and button registered in initViews; the time, return-time and money
     * rows hide the keyboard first so their popups are not covered.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_publish:
                publishOrder();
                break;
            case R.id.tv_xieyi:
                startActivity(new Intent(context, AgreeOnActivity.class).putExtra("id", "201"));
                break;
            case R.id.iv_replace: // 位置互换
                // Reads the current label text before overwriting it, so both places are swapped
                // rather than one being copied onto the other.
                startPlace = startPlaceText.getText().toString();
                endPlace = endPlaceText.getText().toString();
                startPlaceText.setText(endPlace);
                endPlaceText.setText(startPlace);
                setLongitudes(startLongitude, endLongitude);
                setLatitudes(startLatitude, endLatitude);
                break;
            case R.id.et_start:
                this.pickTarget = "1";
                intent = new Intent();
                intent.setClass(this, BMapActivity.class);
                intent.putExtra("typename", "在哪儿");
                startActivityForResult(intent, 0);
                break;
            case R.id.et_end:
                this.pickTarget = "2";
                intent = new Intent();
                intent.setClass(this, BMapActivity.class);
                intent.putExtra("typename", "你要去哪儿");
                startActivityForResult(intent, 0);
                break;
            case R.id.re_time:
                hideInputMethod();
                if ("1".equals(carType) || "3".equals(carType)) {
                    DateTimePopupWindow pw = new DateTimePopupWindow(context, true);
                    pw.showAtLocation(timeText, Gravity.BOTTOM, 0, 0);
                    pw.setDateClickListener(new DateTimePopupWindow.DateTimeClickListener() {
                        @Override
                        public void onClick(String year, String month, String day, String hour, String minute) {
                            // day arrives as "MM月DD日"; after the replace its first two characters
                            // are the month, e.g. "02月..." gives 2. If the current month is 11,
                            // then 2 < 11 and the year is raised by one.
                            String monthStr = day.replace("月", "-");
                            int currentMonth = calendar.get(Calendar.MONTH) + 1;
                            int selectedMonth = Integer.valueOf(monthStr.substring(0, 2));
                            // 所选月份早于当前月份时视为下一年
                            if (selectedMonth < currentMonth) {
                                year = Integer.valueOf(year).intValue() + 1 + "";
                            }
                            // The result has the form year-MM-DD hh:mm once the 日, 时 and 分 markers
                            // are stripped; only a result of 1 from DateUtils2.compare_date2
                            // against the current time is accepted.
                            String pickedTime = year + "-" + monthStr.replaceAll("日", "") + " " + hour.replace("时", "") + ":" + minute.replace("分", "");
                            // A rejected past time leaves departureTime, pickedDateTime and the
                            // label with their old values.
                            if (1 != DateUtils2.compare_date2(pickedTime, DateUtils2.getNowtime())) {
                                CarDayPinActivity.this.showToast2("不可选择已过期时间");
                                return;
                            }
                            departureTime = pickedTime;
                            pickedDateTime = year + "-" + monthStr.replaceAll("日", "") + " " + hour.replace("时", "") + ":" + minute.replace("分", "");
                            timeText.setText(year + "-" + monthStr.replaceAll("日", "") + " " + hour.replace("时", "") + ":" + minute.replace("分", ""));
                        }
                    });
                } else {
                    DateTimePopupWindow pw = new DateTimePopupWindow(context, false);
                    pw.showAtLocation(timeText, Gravity.BOTTOM, 0, 0);
                    pw.setDateClickListener(new DateTimePopupWindow.DateTimeClickListener() {
                        @Override
                        public void onClick(String year, String month, String day, String hour, String minute) {
                            // Same year rollover as the full date-time picker, but no past-time
                            // check is made, and the label shows only hour:minute while
                            // departureTime gets the full string.
                            String monthStr = day.replace("月", "-");
                            int currentMonth = calendar.get(Calendar.MONTH) + 1;
                            int selectedMonth = Integer.valueOf(monthStr.substring(0, 2));
                            if (selectedMonth < currentMonth) {
                                year = (Integer.valueOf(year) + 1) + "";
                            }
                            String datetime = year + "-" + monthStr.replaceAll("日", "") + " " + hour.replace("时", "") + ":" + minute.replace("分", "");
                            departureTime=datetime;
                            pickedTimeOfDay = hour.replace("时", "") + ":" + minute.replace("分", "");
                            timeText.setText(pickedTimeOfDay);
                        }
                    });
                }
                break;
            case R.id.re_backtime:
                hideInputMethod();
                // The return-time picker applies no year rollover and no past-time check;
                // arrivalTime keeps the full string and the label shows only hour:minute.
                DateTimePopupWindow pw = new DateTimePopupWindow(context, false);
                pw.showAtLocation(backTimeText, Gravity.BOTTOM, 0, 0);
                pw.setDateClickListener(new DateTimePopupWindow.DateTimeClickListener() {
                    @Override
                    public void onClick(String year, String month, String day, String hour, String minute) {
                        String monthStr = day.replace("月", "-");
                        arrivalTime = year + "-" + monthStr.replaceAll("日", "") + " " + hour.replace("时", "") + ":" + minute.replace("分", "");
                        backTimeText.setText(hour.replace("时", "") + ":" + minute.replace("分", ""));
                    }
                });
                break;
            case R.id.rl_money:
                hideInputMethod();
                // With prices cached, types "1" and "3" auto-select the first option and the
                // others open the choice dialog; without them a fetch is started and the selection
                // happens in its callback.
                if (!StringUtils.isEmpty(priceJson)) {
                    if ("1".equals(carType) || "3".equals(carType)) {
                        loadPricesForType(carType);
                    } else {
                        showPriceDialog(carType);
                    }
                } else {
                    fetchPriceList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ends page tracking and the session pause in MobclickAgent, paired with the start calls in
     * onResume under the same title.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    /**
     * Starts MobclickAgent page tracking and session resume each time the screen returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }
}
