/*
 * Collects a post's form fields and photos from the launching Intent and uploads them to one of
 * three endpoints chosen by category_id. After the upload it either opens AllPayActivity to pay,
 * or, when the amount is zero, sends a local broadcast and closes. onCreate reads category_id and
 * money. Only for "155" does loadPrice fetch a server price, and computeTotal turns price and
 * money into totalPrice shown in moneyView. The car pool upload decides payment by totalPrice; the
 * other two decide by price, which stays "0" unless loadPrice has run.
 */
package com.cyrevik.app.ui.car;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.pay.AllPayActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.FileUtils2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 发布帖子（车找人、二手、同城常规）并跳转支付
 */
public class CarPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate before initViews, because the ProgressDialog and every
     * Toast and broadcast below use it.
     */
    private Context context;
    private LinearLayout moneyLayout;
    private Button publishButton;
    private TextView moneyView;// 合计支付金额；

    private ProgressDialog progressDialog;
    /**
     * Replaced by the "photos" extra in each submit method; the uploads never read this initial
     * empty list.
     */
    private ArrayList<Uri> photos = new ArrayList<>();
    private int index = 0;
    /**
     * Overwritten in onCreate by the "money" extra and added to price in computeTotal.
     */
    private String money = "0";// 用户信息缴费金额
    /**
     * Stays "0" unless a loadPrice reply succeeds, and loadPrice only runs for category "155"; the
     * second-hand and local uploads compare this value with zero to decide whether to pay.
     */
    private String price = "0";// 保存服务器的金额
    /**
     * Only computeTotal changes it; the car pool upload sends it as the amount to pay and treats a
     * value that parses to 0 as free.
     */
    private String totalPrice = "0";// 保存合计的金额
    /**
     * From the "category_id" extra; null or any unknown value falls through to the local general
     * upload in onClick.
     */
    private String categoryId;

    /**
     * Asks the server for this category's fee using the cached user key, stores it in price and
     * refreshes the total; it runs asynchronously, so totalPrice stays "0" until the reply
     * arrives.
     */
    private void loadPrice() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("category_id", categoryId);
        params.toString();
        HttpHelper.get("https://api.example/xfapi/index.php?act=agent&op=get_price", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(final int i, final Header[] headers, final byte[] bytes, final Throwable throwable) {
                // No progress dialog is open during this request, so only a message is shown and
                // price keeps its value.
                Toast.makeText(context, "服务器连接失败,金额获取失败...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final int i, final Header[] headers, final byte[] bytes) {
                String json = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(json);
                    JSONObject datas = object.getJSONObject("datas");
                    // The test is a substring search over the raw reply, so "error" anywhere in
                    // the text, not only as a key in datas, takes the error branch.
                    if (!json.contains("error")) {
                        price = datas.getString("price");
                        computeTotal();
                    } else {
                        Toast.makeText(context, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; price and the shown total keep their
                    // previous values.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化 控件
     */
    private void initViews() {
        // Created once and reused for every publish attempt; onClick configures and shows it, and
        // the upload callbacks dismiss it.
        progressDialog = new ProgressDialog(context);
        moneyLayout = (LinearLayout) findViewById(R.id.layout_money);
        moneyView = (TextView) findViewById(R.id.tv_money);
        publishButton = (Button) findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(this);

    }

    /**
     * 提交 车找人  信息
     */
    private void submitCarPool() {
        // The "data" extra must be a HashMap of form fields and becomes the base of the multipart
        // request; the "photos" extra must be present as an ArrayList of Uris, since size() is
        // called on it directly.
        HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra("data");
        RequestParams param = new RequestParams(data);
        photos = (ArrayList<Uri>) getIntent().getSerializableExtra("photos");
        if (photos.size() != 0) {
            // The loop variable shadows the field index; keys use the list position, so with
            // photos 0 and 2 readable and 1 missing, the parts are file[0] and file[2].
            for (int index = 0; index < photos.size(); index++) {
                String path = photos.get(index).getPath();
                File image = new File(path);
                if (image.exists() && image.length() > 0) {
                    // The file is converted twice, once for the null test and once for the part;
                    // files that yield null are left out of the request.
                    if (FileUtils2.file2byte(path, 60) != null) {
                        param.put("file[" + index + "]", new ByteArrayInputStream(FileUtils2.file2byte(path, 60)), FileUtils2.getNowTime() + ".jpg");
                    }
                }
            }
        }
        HttpHelper.post("https://api.example/xfapi/index.php?act=car_pool&op=add", param, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(final int i, final Header[] headers, final byte[] bytes, final Throwable throwable) {
                // A network failure leaves the screen open, so publishing can be tried again.
                progressDialog.dismiss();
                Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final int i, final Header[] headers, final byte[] bytes) {
                progressDialog.dismiss();
                String json = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(json);
                    // A code other than 200 only closes the dialog: no message, no navigation, and
                    // the screen stays open.
                    if (object.getIntValue("code") == 200) {
                        // Unlike the other two uploads, this checks for an "error" key inside
                        // datas rather than searching the whole reply text.
                        if (!object.getJSONObject("datas").containsKey("error")) {
                            JSONObject datas = object.getJSONObject("datas");
                            String orderSn = datas.getString("order_sn");
                            String id = datas.getString("id");
                            String info = datas.getString("info");
                            // The paid path runs when the total parses above zero; for example
                            // "0.00" parses to 0.0 and takes the broadcast path instead.
                            if (Double.parseDouble(totalPrice) > 0) {
                                Intent intent = new Intent();
                                intent.setClass(context, AllPayActivity.class);
                                intent.putExtra("money", totalPrice);
                                intent.putExtra("info", info);
                                // Only this upload also hands AllPayActivity an order number and
                                // an order name.
                                intent.putExtra("type", "444");
                                intent.putExtra("id", id);
                                intent.putExtra("order", orderSn);
                                intent.putExtra("ordername", "车找人");
                                startActivity(intent);
                            } else {
                                // With nothing to pay, receivers registered for this action get
                                // type 1; LocalBroadcastManager keeps the broadcast inside the app
                                // process.
                                Intent intentc = new Intent("com.cyrevik.action.Receiver.Car");
                                intentc.putExtra("type", 1);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intentc);
                            }
                            // The screen closes on both the paid and the free path, but only after
                            // a reply with code 200 and no "error" in datas.
                            CarPayActivity.this.finish();
                        } else {
                            Toast.makeText(context, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the other two uploads, a parse failure here is also reported to the
                    // user.
                    Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 二手买卖提交
     */
    private void submitSecondHand() {
        // Builds the request like submitCarPool, but reads each photo's bytes only once.
        HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra("data");
        RequestParams params = new RequestParams(data);
        photos = (ArrayList<Uri>) getIntent().getSerializableExtra("photos");
        if (photos.size() != 0) {
            for (int index = 0; index < photos.size(); index++) {
                String path = photos.get(index).getPath();
                File file = new File(path);
                if (file.exists() && file.length() > 0) {
                    byte[] bytes = FileUtils2.file2byte(path, 60);
                    if (bytes != null) {
                        params.put("file[" + index + "]", new ByteArrayInputStream(bytes), FileUtils2.getNowTime() + ".jpg");
                    }
                }
            }
        }
        HttpHelper.post("https://api.example/xfapi/index.php?act=second_hand&op=add", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(final int i, final Header[] headers, final byte[] bytes, final Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final int i, final Header[] headers, final byte[] bytes) {
                progressDialog.dismiss();
                String json = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(json);
                    if (object.getIntValue("code") == 200) {
                        // Substring search over the whole reply, as in loadPrice.
                        if (!json.contains("error")) {
                            JSONObject datas = object.getJSONObject("datas");
                            String info = datas.getString("info");
                            String id = datas.getString("id");
                            // Decides on price, not totalPrice, so the money extra does not affect
                            // this path; with price still "0", the broadcast path is taken.
                            if (Double.parseDouble(price) > 0) {
                                Intent intent = new Intent();
                                intent.setClass(context, AllPayActivity.class);
                                intent.putExtra("money", price + "");
                                intent.putExtra("info", info);
                                intent.putExtra("type", "222");
                                intent.putExtra("id", id);
                                startActivity(intent);
                            } else {
                                Intent intentc = new Intent("com.cyrevik.action.Receiver.Car");
                                intentc.putExtra("type", 1);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intentc);
                            }
                            CarPayActivity.this.finish();
                        } else {
                            Toast.makeText(context, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the dialog is already dismissed and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 同城常规 发布
     */
    private void submitLocalGeneral() {
        HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra("data");
        RequestParams params = new RequestParams(data);
        photos = (ArrayList<Uri>) getIntent().getSerializableExtra("photos");
        if (photos.size() != 0) {
            for (int index = 0; index < photos.size(); index++) {
                String path = photos.get(index).getPath();
                File file = new File(path);
                if (file.exists() && file.length() > 0) {
                    byte[] bytes = FileUtils2.file2byte(path, 60);
                    if (bytes != null) {
                        params.put("file[" + index + "]", new ByteArrayInputStream(bytes), FileUtils2.getNowTime() + ".jpg");
                    }
                }
            }
        }
        HttpHelper.post("https://api.example/xfapi/index.php?act=local_general&op=generalAdd", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(final int i, final Header[] headers, final byte[] bytes, final Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final int i, final Header[] headers, final byte[] bytes) {
                progressDialog.dismiss();
                // Re-enables the publish button as soon as any reply arrives, before it is parsed.
                publishButton.setClickable(true);
                String json = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(json);
                    if (object.getIntValue("code") == 200) {
                        if (!json.contains("error")) {
                            JSONObject datas = object.getJSONObject("datas");
                            String info = datas.getString("info");
                            String id = datas.getString("id");
                            // Same price test as the second-hand upload.
                            if (Double.parseDouble(price) > 0) {
                                Intent intent = new Intent();
                                intent.setClass(context, AllPayActivity.class);
                                intent.putExtra("money", price + "");
                                intent.putExtra("info", info);
                                intent.putExtra("id", id);
                                intent.putExtra("type", "111");
                                startActivity(intent);
                            } else {
                                // Uses a different action from the car pool and second-hand paths,
                                // so different receivers hear about free local posts.
                                Intent intentg = new Intent("com.cyrevik.action.Receiver.General");
                                intentg.putExtra("type", 1);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intentg);
                            }
                            CarPayActivity.this.finish();
                        } else {
                            Toast.makeText(context, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 计算总价格
     */
    private void computeTotal() {
        // Combines the server price with the user's money through BigDecimalUtils.add, which takes
        // and returns strings, and shows the result as the amount to pay.
        totalPrice = BigDecimalUtils.add(price, money);
        moneyView.setText(totalPrice);
    }

    @Override
    public void onClick(final View v) {
        // Only the publish button is registered with this listener, in initViews.
        switch (v.getId()) {
            case R.id.btn_publish:
                // The back key cannot dismiss the dialog; it stays up until the request
                // callback dismisses it.
                progressDialog.setMessage("上传数据中...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // The dialog is shown before the branch, so it covers whichever upload starts;
                // "155" and "126" are the only ids with their own uploads.
                if("155".equals(categoryId))
                    submitCarPool();
                else if("126".equals(categoryId)){
                    submitSecondHand();
                }else{
                    submitLocalGeneral();
                }
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_pay);
        context = this;
        categoryId = getIntent().getStringExtra("category_id");
        money = getIntent().getStringExtra("money");
        // Runs after context and the extras are set, so the dialog has a context, and before
        // loadPrice, so moneyView exists when computeTotal writes to it.
        initViews();
        if ("155".equals(categoryId)) { // 车找人 需要获取服务费
            loadPrice();
        }

    }
}
