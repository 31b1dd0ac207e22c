/*
 * A form in a fragment where a passenger posts a ride-share request (人找车), either as a new post or
 * by editing an existing Car. onActivityCreated reads the optional Car that initInfo stored in the
 * arguments, then initViews fills the form from that car or from cached user data. onClick sends
 * each row tap to a picker dialog, the description screen, the top-pricing list or publish. The
 * region ids come from the edited car, the location dialog or the address picker, with the cached
 * location used as a fallback at publish time. publish checks the fields, posts them as multipart,
 * then opens payment when a paid top placement was chosen, or broadcasts and finishes.
 */
package com.cyrevik.app.ui.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.domain.Lesson;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.FileDownloader;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.pay.AllPayActivity;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.FileUtils2;
import com.cyrevik.app.view.LoadingDialog;
import com.cyrevik.app.activity.BottomDialog;
import com.cyrevik.app.widget.OnAddressSelectedListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 拼车-找车人
 * A simple {@link Fragment} subclass.
 */
public class CarPassengerFragment extends Fragment implements View.OnClickListener, OnAddressSelectedListener {

    private Context context;
    private EditText startEdit;
    private EditText endEdit;
    private TextView typeView;
    private TextView timeView;
    private TextView describeView;
    private EditText linkmanEdit;
    private EditText phoneEdit;
    /**
     * Region code for the post, set from the edited car, the location dialog or onAddressSelected,
     * and filled from the cache in publish when still empty.
     */
    private String provinceId;
    private String cityId;
    private String districtId;
    private BottomDialog addressDialog;
    private LoadingDialog loadingDialog;
    private Car car;
    /**
     * Local file Uris that publish sends as file[i] parts; loadImages adds to this list, and
     * onActivityResult replaces it with the list the description screen returns.
     */
    private ArrayList<Uri> photoUris = new ArrayList<>();
    /**
     * Sent as carp_type: 1 for 城际拼车 and 2 for 市内拼车, set from the car's type or from the type
     * dialog's item index plus one.
     */
    private int carpType = 1;
    private Button publishButton;
    private TextView topTimeView;
    /**
     * The pricing row chosen in the top-time dialog; publish reads it only when topTimeView has
     * text, and only that dialog writes topTimeView.
     */
    private Lesson selectedTopPricing;
    /**
     * 置顶定价列表
     */
    private List<Lesson> topPricingList = new ArrayList<>();
    /**
     * Stays "0" unless a top pricing was chosen; after a successful post, a parsed value above
     * zero sends the user to payment.
     */
    private String price = "0";


    /**
     * 下载图片
     */
    private void loadImages() {
        // Cancelable so the user can back out of the wait; the downloads carry on in the
        // background either way.
        loadingDialog.setMessage("正在配置信息...");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // Downloads run off the UI thread, one after another, before anything is handed back to
        // the fragment.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Uri> downloaded = new ArrayList<>();
                for (int i = 0; i < car.getImgs().size(); i++) {
                    String url = car.getImgs().get(i);
                    // The local name is the URL text after its last slash, so a URL ending in
                    // /a/photo1.jpg is stored as photo1.jpg inside the test folder.
                    String path = "/sdcard/test/" + url.substring(url.lastIndexOf("/") + 1);
                    new FileDownloader(url, path, "", "/sdcard/test/").downFile();
                    // The path is added whether or not the download wrote a file; publish later
                    // skips paths whose file is missing or empty.
                    downloaded.add(Uri.parse(path));
                }
                // Dismissing the dialog touches a view, so it is posted back to the UI thread once
                // every image has been handled. The local copies join photoUris there too.
                Activity activity = getActivity();
                // Once the fragment has detached there is no activity to post to, so the results
                // are dropped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoUris.addAll(downloaded);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Called once from onActivityCreated, after context and car are set, so the car branch and the
     * cache lookups can use them.
     */
    private void initViews(View view) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        typeView = (TextView) view.findViewById(R.id.tv_type);
        startEdit = (EditText) view.findViewById(R.id.et_start);
        endEdit = (EditText) view.findViewById(R.id.et_end);
        startEdit.setHint("至少两个字");
        endEdit.setHint("至少两个字");
        topTimeView = (TextView) view.findViewById(R.id.tv_toptime);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        describeView = (TextView) view.findViewById(R.id.tv_describe);
        linkmanEdit = (EditText) view.findViewById(R.id.et_linkman);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone);
        view.findViewById(R.id.re_type).setOnClickListener(this);
        view.findViewById(R.id.re_time).setOnClickListener(this);
        view.findViewById(R.id.re_describe).setOnClickListener(this);
        view.findViewById(R.id.re_topTime).setOnClickListener(this);
        // Edit mode: every field is restored from the car being edited.
        if (car != null) {
            // The type must be numeric; a non-numeric value makes parseInt throw. Only "1" and "2"
            // get a label below.
            carpType = Integer.parseInt(car.getType());
            if (car.getType().equals("1")) {
                typeView.setText("城际拼车");
            } else if (car.getType().equals("2")) {
                typeView.setText("市内拼车");
            }
            startEdit.setText(car.getStart());
            endEdit.setText(car.getEnd());
            timeView.setText(DateUtils2.getTime(car.getStartTime()));
            linkmanEdit.setText(car.getLinkMan());
            phoneEdit.setText(car.getPhone());
            // Region ids are taken only when the car has a province; the district is optional and
            // keeps its earlier value when missing.
            if (!StringUtils.isEmpty(car.getProvinceId())) {
                provinceId = car.getProvinceId();
                cityId = car.getCityId();
                if (!StringUtils.isEmpty(car.getDistrictId())) {
                    districtId = car.getDistrictId();
                }
            }
            if (!StringUtils.isEmpty(car.getDescribe())) {
                describeView.setText(car.getDescribe());
            }
            if (car.getImgs().size() != 0) {
                loadImages();
            }
        } else {
            // New post: the phone and contact name default to the logged-in user's cached tel and
            // username when those are non-empty.
            if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("tel"))) {
                phoneEdit.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
            }
            if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("username"))) {
                linkmanEdit.setText(UserInfoCache.getInstance(context).getUserInfo("username"));
            }
        }
        publishButton = (Button) view.findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(this);
    }

    /**
     * 加载置顶信息时长
     */
    private void loadTopPricing() {
        // Cleared before each fetch so that the dialog's item indexes match the list positions;
        // each tap on the row fetches again.
        topPricingList.clear();
        RequestParams params = new RequestParams();
        ApiClient client = new ApiClient();
        client.get("https://api.carpool.example/xfapi/index.php?act=test&op=get_top_pricing", new ApiClient.ApiCallback() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
            }

            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(json);
                } catch (JSONException e) {
                    jsonObject = null;
                }
                // A body that is not valid JSON is ignored and no dialog appears.
                if (jsonObject == null) {
                    return;
                }
                int code = jsonObject.getIntValue("code");
                if (code == 200) {
                    // A code of 200 is treated as a failure if the word error appears anywhere in
                    // the raw body; other codes are ignored with no message.
                    if (!json.contains("error")) {//成功获取数据
                        JSONArray array = jsonObject.getJSONArray("datas");
                        final String[] s = new String[array.size()];
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Lesson lesson = new Lesson();
                            lesson.setId(object.getString("id"));
                            lesson.setDuration(object.getString("duration"));
                            lesson.setName(object.getString("name"));
                            lesson.setPrice(object.getString("price"));
                            lesson.setAddtime(object.getString("addtime"));
                            // The item label is price, a slash, then name, so price "5" with name
                            // "X" shows as "5/X".
                            s[i] = lesson.getPrice() + "/" + lesson.getName();
                            topPricingList.add(lesson);
                        }

                        new AlertDialog.Builder(context).setTitle("置顶信息时长").setItems(s, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                topTimeView.setText(s[which]);
                                // which indexes both s and topPricingList, because both were
                                // filled in the same loop.
                                selectedTopPricing = topPricingList.get(which);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    } else {
                        Toast.makeText(context, "获取信息时长错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * The date picker opens first; choosing a date then opens the time picker, which was built
     * ahead so the date callback can show it.
     */
    private void showDateTimePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        final TimePickerDialog timePicker = new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Appends to the date text without zero padding, so hour 8 and minute 5 add "
                // 8:5". If the time picker is dismissed, only the date stays.
                timeView.setText(timeView.getText() + " " + hourOfDay + ":" + minute);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear starts at zero, hence the +1. Setting the whole text means a second
                // pick replaces the first rather than adding to it.
                timeView.setText(year + "-" + String.valueOf(monthOfYear + 1) + "-" + dayOfMonth);
                timePicker.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }


    /**
     * Checks run in order and only the first failing one shows its error; the request is built
     * only when all of them pass.
     */
    private void publish() {
        if (StringUtils.isEmpty(typeView.getText())) {
            DialogUtils.showErrorDialog(getActivity(), "请选择拼车类型");
        } else if (StringUtils.isEmpty(startEdit.getText())) {
            DialogUtils.showErrorDialog(getActivity(), "请填写出发地");
        } else if (startEdit.getText().toString().length() > 0 && startEdit.getText().toString().length() < 2) {
            DialogUtils.showErrorDialog(getActivity(), "出发地不能少于两个字");
        } else if (StringUtils.isEmpty(endEdit.getText())) {
            DialogUtils.showErrorDialog(getActivity(), "请填写目的地");
        } else if (endEdit.getText().toString().length() > 0 && endEdit.getText().toString().length() < 2) {
            DialogUtils.showErrorDialog(getActivity(), "目的地不能少于两个字");
        } else if (StringUtils.isEmpty(timeView.getText())) {
            DialogUtils.showErrorDialog(getActivity(), "请选择出发时间");
        } else if (StringUtils.isEmpty(linkmanEdit.getText())) {
            DialogUtils.showErrorDialog(getActivity(), "请填写联系人");
        } else if (StringUtils.isEmpty(phoneEdit.getText())) {
            DialogUtils.showErrorDialog(getActivity(), "请填写联系方式");
        } else if (phoneEdit.getText().length() != 11) {
            DialogUtils.showErrorDialog(getActivity(), "请填写正确的联系方式");
        } else {
            // Disabled to block a second submit while the request is running; both response
            // callbacks enable it again.
            publishButton.setClickable(false);
            loadingDialog.setMessage("上传数据中...");
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            RequestParams params = new RequestParams();
            params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
            params.put("carp_type", carpType);//拼车类型
            params.put("origin", startEdit.getText().toString());//出发地
            params.put("destination", endEdit.getText().toString());//目的地
            params.put("departure_time", timeView.getText().toString());//出发时间
            params.put("relation_name", linkmanEdit.getText().toString());//联系人
            params.put("relation_phone", phoneEdit.getText().toString());//联系方式
            params.put("info_type", 2);//信息类型
            // Sent only when the user picked a pricing row, since only that dialog sets
            // topTimeView's text.
            if (!StringUtils.isEmpty(topTimeView.getText())) {
                params.put("top_price_id", selectedTopPricing.getId());//置顶时长id
            }
            // With no region chosen, the cached location codes are used, the same ones the
            // location dialog's 使用 button applies.
            if (StringUtils.isEmpty(provinceId)) {
                provinceId = UserInfoCache.getInstance(context).getUserInfo("province");
                cityId = UserInfoCache.getInstance(context).getUserInfo("cityCode");
                districtId = UserInfoCache.getInstance(context).getUserInfo("districtCode");
            }
            params.put("areap_id", provinceId);//省级区域id
            params.put("areac_id", cityId);//市级区域id
            if (!StringUtils.isEmpty(districtId)) {
                params.put("areax_id", districtId);
            }
            if (!StringUtils.isEmpty(describeView.getText())) {
                params.put("description", describeView.getText().toString());//信息描述
            }
            // Each photo that still exists with a non-zero size is passed through
            // FileUtils2.file2byte and attached. The index i is kept, so with three photos where
            // the second is missing the parts are file[0] and file[2].
            if (photoUris.size() != 0) {//图片存在
                for (int i = 0; i < photoUris.size(); i++) {
                    String uri = photoUris.get(i).getPath();
                    File file = new File(uri);
                    if (file.exists() && file.length() > 0) {
                        if (FileUtils2.file2byte(uri, 60) != null) {
                            params.put("file[" + i + "]", new ByteArrayInputStream(FileUtils2.file2byte(uri, 60)), FileUtils2.getNowTime() + ".jpg");//信息图片
                        }
                    }
                }
            }
            HttpHelper.post("https://api.carpool.example/xfapi/index.php?act=car_pool&op=add", params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    publishButton.setClickable(true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    publishButton.setClickable(true);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The body is decoded with the platform default charset before it is parsed.
                    String json = new String(body);
                    try {
                        JSONObject obj = JSON.parseObject(json);//解析数据
                        int code = obj.getIntValue("code");
                        if (code == 200) {
                            // The post counts as accepted when datas has no error key; otherwise
                            // that error text is shown as a toast.
                            if (!obj.getJSONObject("datas").containsKey("error")) {//发布成功
                                JSONObject datas = obj.getJSONObject("datas");
                                String info = datas.getString("info");
                                if (!StringUtils.isEmpty(topTimeView.getText())) {
                                    price = selectedTopPricing.getPrice();
                                }
                                // With no top pricing, price stays "0" and the free branch runs; a
                                // value that is not a number makes parseDouble throw, and the
                                // JSONException catch does not handle that.
                                if (Double.parseDouble(price) > 0) {//若存在计费
                                    String sn = datas.getString("order_sn");
                                    String id = datas.getString("id");
                                    Intent intent = new Intent();
                                    intent.setClass(context, AllPayActivity.class);
                                    intent.putExtra("money", price);
                                    intent.putExtra("info", info);
                                    intent.putExtra("type", "444");
                                    intent.putExtra("id", id);
                                    intent.putExtra("order", sn);
                                    intent.putExtra("ordername", "人找车");
                                    startActivity(intent);
                                } else {//无需计费
                                    // Local listeners for this action are told about the new post,
                                    // with type 1.
                                    Intent intent = new Intent("com.cyrevik.action.Receiver.Car");
                                    intent.putExtra("type", 1);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);//广播消息
                                }
                                // The host activity is closed in both branches, whether or not
                                // payment was opened.
                                getActivity().finish();
                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                Toast.makeText(context, obj.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }


    private void showTypeDialog() {
        final String[] items = new String[]{"城际拼车", "市内拼车"};
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("拼车类型")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        typeView.setText(items[which]);
                        // Item 0 (城际拼车) gives type 1 and item 1 (市内拼车) gives type 2, matching the
                        // values initViews reads from a car.
                        carpType = which + 1;
                        if (carpType == 2) {//市内拼车
                            startEdit.setHint("至少两个字");
                            endEdit.setHint("至少两个字");
                            // An in-city ride asks whether to use the current location for the
                            // region ids; an intercity ride only gets a tip asking for the city
                            // and district in the address fields.
                            showLocationDialog();//是否使用当前定位
                        } else {
                            startEdit.setHint("请填写出发地市、区/县");
                            endEdit.setHint("请填写目的地市、区/县");
                            showTipDialog();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 提示信息
     */
    private void showTipDialog() {
        new AlertDialog.Builder(context).setTitle("提示").setCancelable(false)
                .setMessage("为确保匹配信息精准度，温馨提示您仔细填写出发地和目的地的城市、县/区信息，确保准确无误")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * 是否使用当前定位信息
     */
    private void showLocationDialog() {
        // The message joins the cached city and district names; the dialog cannot be cancelled, so
        // one of its two buttons must be pressed.
        new AlertDialog.Builder(context).setTitle("定位提示").setCancelable(false)
                .setMessage("当前定位地区为" + UserInfoCache.getInstance(context).getUserInfo("city") + UserInfoCache.getInstance(context).getUserInfo("district") + "是否使用当前位置?")
                .setPositiveButton("修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAddressDialog();//显示省市县选择
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 使用 copies the cached location codes into the region fields, replacing
                        // any earlier choice.
                        provinceId = UserInfoCache.getInstance(context).getUserInfo("province");
                        cityId = UserInfoCache.getInstance(context).getUserInfo("cityCode");
                        districtId = UserInfoCache.getInstance(context).getUserInfo("districtCode");
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * 显示省市县地址选择
     */
    private void showAddressDialog() {
        // The picker is built on first use and then reused, and this fragment receives its
        // selection.
        if (addressDialog == null) {
            addressDialog = new BottomDialog(getActivity());
            addressDialog.setOnAddressSelectedListener(this);
        }
        addressDialog.show();
    }


    /**
     * Factory for edit mode: the Car goes into the arguments under "data", and onActivityCreated
     * reads it back; a fragment created without it starts empty.
     */
    public static CarPassengerFragment initInfo(Car info) {
        CarPassengerFragment fragment = new CarPassengerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * True only when all six main fields are empty; the description and top-time rows are not
     * checked.
     */
    public boolean checkBack() {
        if (StringUtils.isEmpty(typeView.getText()) && StringUtils.isEmpty(startEdit.getText()) && StringUtils.isEmpty(endEdit.getText())
                && StringUtils.isEmpty(timeView.getText()) && StringUtils.isEmpty(linkmanEdit.getText()) && StringUtils.isEmpty(phoneEdit.getText())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The context is set here, so the methods that use context work only after this call.
        context = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            car = (Car) bundle.getSerializable("data");
        }
        // getView returns the layout inflated in onCreateView, which runs before this callback.
        initViews(getView());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that has data replaces both the description and the photo list, whatever the
        // request code; only request 11 is started here.
        if (data != null) {
            describeView.setText(data.getStringExtra("describe"));
            photoUris = data.getParcelableArrayListExtra("photo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_car_passenger, null);
    }

    @Override
    public void onAddressSelected(RegionEntry province, RegionEntry city, RegionEntry district) {
        // The picker is closed first, even when no province was chosen and the ids stay as they
        // were.
        if (addressDialog != null) {
            addressDialog.dismiss();
        }
        // A province replaces provinceId and cityId. districtId is taken from the district, or
        // cleared when none is given.
        if (province != null) {
            provinceId = province.getCode();
            cityId = city.getCode();
            if (district != null) {
                districtId = district.getCode();
            } else {
                districtId = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timing that onResume started, under the same page name so the
        // two calls pair up.
        MobclickAgent.onPageEnd("HomeChatCarPassengerPublish");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeChatCarPassengerPublish");
    }

    @Override
    public void onClick(View v) {
        // Each tappable row of the form is routed to its handler by view id.
        switch (v.getId()) {
            case R.id.re_type://拼车类型
                showTypeDialog();
                break;
            case R.id.re_time://时间
                showDateTimePicker();
                break;
            case R.id.re_describe://描述
                // When editing, the existing description and photos are passed on if present. A
                // car with neither opens an empty description screen.
                if (car != null) {
                    if (!StringUtils.isEmpty(car.getDescribe()) && car.getImgs().size() != 0) {
                        // The photos passed on are the local copies in photoUris, not the car's
                        // image URLs; the screen's answer arrives in onActivityResult.
                        startActivityForResult(new Intent(context, CarDescribeActivity.class).putParcelableArrayListExtra("data", photoUris).putExtra("content", car.getDescribe()), 11);
                    } else if (!StringUtils.isEmpty(car.getDescribe())) {
                        startActivityForResult(new Intent(context, CarDescribeActivity.class).putExtra("content", car.getDescribe()), 11);
                    } else if (car.getImgs().size() != 0) {
                        startActivityForResult(new Intent(context, CarDescribeActivity.class).putParcelableArrayListExtra("data", photoUris), 11);
                    } else {
                        startActivityForResult(new Intent(context, CarDescribeActivity.class), 11);
                    }
                } else {
                    startActivityForResult(new Intent(context, CarDescribeActivity.class), 11);
                }
                break;
            case R.id.btn_publish://上传数据
                // A mobile_bind of "0" sends the user to the binding screen first and "1" goes on
                // to publish; any other value does nothing.
                if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("0")) {
                    startActivity(new Intent(context, LoginBindActivity.class));
                } else if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                    publish();
                }
                break;
            case R.id.re_topTime:
                // The pricing list is fetched from the server on every tap, and the choice dialog
                // opens only after a valid answer arrives.
                loadTopPricing();
                break;
        }
    }
}
