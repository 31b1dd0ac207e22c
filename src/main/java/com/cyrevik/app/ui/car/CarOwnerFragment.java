/*
 * Lets a car owner fill in and publish a carpool offer. The form starts from a Car passed in the
 * fragment's arguments when editing, or from cached user info for a new post. The publish button
 * checks the fields in order, then either sends the user to phone binding or packs the form into a
 * parameter map for CarPayActivity. The dialogs for trip type, car model, departure time,
 * top-placement option and region write into shared fields (carpType, carModelType,
 * selectedTopPrice, provinceId, cityId, districtId) that goToPay reads later. Photos arrive either
 * from a background download of the car's image URLs or back from CarDescribeActivity through
 * onActivityResult.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BottomDialog;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.domain.Lesson;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.FileDownloader;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.view.LoadingDialog;
import com.cyrevik.app.widget.OnAddressSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 车主拼车界面
 */
public class CarOwnerFragment extends Fragment implements View.OnClickListener, OnAddressSelectedListener {

    /**
     * Created once in initViews and reused. downloadImages shows it, and it is dismissed on the UI
     * thread when that method finishes.
     */
    private LoadingDialog loadingDialog;  // 进度弹出框
    private Context context;   // 上下文
    /**
     * typeText and timeText also hold state: the publish checks and checkBack read their text, and
     * goToPay sends timeText's text as departure_time.
     */
    private TextView topTimeText,   // 置顶时间
            typeText,   // 拼车类型
            describeText,   // 描述
            timeText,   // 出发时间
            carModelText;   // 车型
    /**
     * pass1Edit and pass2Edit hold at most two via places, which goToPay joins with a comma into
     * vias.
     */
    private EditText startPlaceEdit,    // 出发地
            endPlaceEdit,   // 目的地
            seatNumEdit,   // 座位数
            priceEdit,  // 金额
            linkmanEdit,    // 联系人
            phoneEdit,  // 电话号码
            pass1Edit,  // 途径地
            pass2Edit;  // 途径地
    /**
     * The visibility of these rows records how many via places are shown. The add and delete cases
     * in onClick keep pass2Layout visible only while pass1Layout is visible.
     */
    private RelativeLayout pass1Layout, pass2Layout;    // 途径地布局
    private ImageView pass1DeleteIcon, pass2DeleteIcon;     // 删除图标
    private TextView addPassText;   // 添加途径地
    /**
     * Car model code as text, "1" to "5", matching the five items of showCarModelDialog. When it
     * is empty, motorcycle_type is not sent.
     */
    private String carModelType = ""; // 车型
    /**
     * Built on first use by showAddressPicker and kept for reuse, with this fragment as its
     * listener.
     */
    private BottomDialog addressPicker; // 地址选择器
    private Car car;   // 车辆信息

    /**
     * Local photo Uris. downloadImages appends to this list and onActivityResult replaces it. It
     * is passed to CarDescribeActivity and to CarPayActivity.
     */
    private ArrayList<Uri> photos = new ArrayList<>();  // 照片集合
    /**
     * 1 means intercity and 2 means in-city, the same values showCarTypeDialog stores as index
     * plus one. Only 2 adds the region ids to the request.
     */
    private int carpType = 1;   // 拼车类型
    // 置顶信息
    private Lesson selectedTopPrice;
    /**
     * Filled by loadTopPricing in server order, so the index picked in its dialog maps straight to
     * an entry here.
     */
    private List<Lesson> topPriceOptions = new ArrayList<Lesson>();
    /**
     * Amount passed to CarPayActivity. It stays "0" unless a top-placement option was chosen, in
     * which case goToPay sets it to that option's price.
     */
    private String money = "0";
    /**
     * Region codes, sent only for in-city trips. They come from the edited car, the address picker
     * or the cached location.
     */
    private String provinceId, cityId, districtId;
    /**
     * Rebuilt on each goToPay call and sent whole as the data extra. HashMap is Serializable, so
     * it can be put into the Intent.
     */
    HashMap<String, String> requestParams;

    /**
     * 下载网络图片
     */
    private void downloadImages() {
        loadingDialog.setMessage("正在配置信息...");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // Keeps the list instance from the start of the download. If onActivityResult has replaced
        // photos in the meantime, the downloaded Uris are dropped instead of being mixed into the
        // user's new selection.
        final ArrayList<Uri> target = photos;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Results are collected in a local list on the worker thread and merged into
                // photos only on the UI thread, so photos is only changed from the UI thread.
                final ArrayList<Uri> downloaded = new ArrayList<>();
                for (int i = 0; i < car.getImgs().size(); i++) {
                    String fileUrl = car.getImgs().get(i);
                    // The local file name is the part after the last slash, e.g. a URL ending in
                    // /img/a.jpg is saved to /sdcard/appfiles/a.jpg.
                    String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                    String filePath = "/sdcard/appfiles/" + fileName;
                    FileDownloader loader = new FileDownloader(fileUrl, filePath, "",
                            "/sdcard/appfiles/");
                    // Each file is downloaded in turn on this background thread, and its local
                    // path is then added as a Uri.
                    loader.downFile();
                    downloaded.add(Uri.parse(filePath));
                }
                // The dialog is a view object, so it is dismissed on the UI thread once every image
                // has been handled.
                Activity activity = getActivity();
                // If the fragment is no longer attached to an activity, there is nothing to post
                // to, so the downloaded list is discarded.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (photos == target) {
                            photos.addAll(downloaded);
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 初始化控件
     */
    private void initViews(View v) {
        // Reused if it already exists, so calling this again does not create a second dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }

        topTimeText = (TextView) v.findViewById(R.id.tv_toptime);
        v.findViewById(R.id.re_topTime).setOnClickListener(this);
        typeText = (TextView) v.findViewById(R.id.tv_type);
        startPlaceEdit = (EditText) v.findViewById(R.id.et_start);
        endPlaceEdit = (EditText) v.findViewById(R.id.et_end);
        // The in-city hint is the default. showCarTypeDialog swaps in the intercity wording when
        // intercity is chosen.
        startPlaceEdit.setHint("至少两个字");
        endPlaceEdit.setHint("至少两个字");
        timeText = (TextView) v.findViewById(R.id.tv_time);
        carModelText = (TextView) v.findViewById(R.id.tv_model);
        seatNumEdit = (EditText) v.findViewById(R.id.et_place);
        priceEdit = (EditText) v.findViewById(R.id.et_price);
        describeText = (TextView) v.findViewById(R.id.tv_describe);
        linkmanEdit = (EditText) v.findViewById(R.id.et_linkman);
        phoneEdit = (EditText) v.findViewById(R.id.et_phone);
        pass1Edit = (EditText) v.findViewById(R.id.et_pass1);
        pass2Edit = (EditText) v.findViewById(R.id.et_pass2);
        pass1Layout = (RelativeLayout) v.findViewById(R.id.re_pass1);
        pass2Layout = (RelativeLayout) v.findViewById(R.id.re_pass2);
        pass1DeleteIcon = (ImageView) v.findViewById(R.id.iv_delete1);
        pass2DeleteIcon = (ImageView) v.findViewById(R.id.iv_delete2);
        addPassText = (TextView) v.findViewById(R.id.tv_add); 
        v.findViewById(R.id.re_type).setOnClickListener(this);
        v.findViewById(R.id.re_time).setOnClickListener(this);
        v.findViewById(R.id.re_car_model).setOnClickListener(this);
        v.findViewById(R.id.re_describe).setOnClickListener(this);
        addPassText.setOnClickListener(this);
        pass1DeleteIcon.setOnClickListener(this);
        pass2DeleteIcon.setOnClickListener(this);

        // Editing an existing post. Every field is prefilled, and carpType and carModelType are
        // also set, so goToPay sends the same codes without the user reopening the dialogs.
        if (car != null) {
            // Type "1" is shown as intercity and "2" as in-city. A type that is not a number makes
            // parseInt throw NumberFormatException.
            carpType = Integer.parseInt(car.getType());
            if (car.getType().equals("1")) {
                typeText.setText("城际拼车");
            } else if (car.getType().equals("2")) {
                typeText.setText("市内拼车");
            }
            startPlaceEdit.setText(car.getStart());
            endPlaceEdit.setText(car.getEnd());
            timeText.setText(DateUtils2.getTime(car.getStartTime()));
            if (!StringUtils.isEmpty(car.getCarModel())) {
                carModelType = car.getCarModel();
                // Codes map to labels in the same order as the items of showCarModelDialog, so
                // code n is item n-1. An unknown code leaves the label empty, but carModelType
                // stays set.
                switch (car.getCarModel()) {
                    case "1":
                        carModelText.setText("轿车");
                        break;
                    case "2":
                        carModelText.setText("SUV");
                        break;
                    case "3":
                        carModelText.setText("MPV");
                        break;
                    case "4":
                        carModelText.setText("客车");
                        break;
                    case "5":
                        carModelText.setText("其他");
                        break;
                    default:
                        break;
                }
            }
            seatNumEdit.setText(car.getPlaces());
            // A stored price of "0" is shown as the negotiable label. That label text is what
            // goToPay later sends as price unless the user edits the field.
            priceEdit.setText(car.getPrice().equals("0") ? "面议" : car.getPrice());
            linkmanEdit.setText(car.getLinkMan());
            phoneEdit.setText(car.getPhone());
            // The city id is copied whenever a province id exists. The district id is copied only
            // when it is present.
            if (!StringUtils.isEmpty(car.getProvinceId())) {
                provinceId = car.getProvinceId();
                cityId = car.getCityId();
                if (!StringUtils.isEmpty(car.getDistrictId())) {
                    districtId = car.getDistrictId();
                }
            }
            if (!StringUtils.isEmpty(car.getDescribe())) {
                describeText.setText(car.getDescribe());
            }
            if (!StringUtils.isEmpty(car.getPass())) {
                // Spaces are stripped before splitting on commas, so "A, B" gives [A, B] and fills
                // both via rows. Three or more parts fill neither row.
                List<String> via = Arrays.asList(car.getPass().replace(" ", "").split(","));
                if (via.size() == 1) {
                    pass1Layout.setVisibility(View.VISIBLE);
                    pass1Edit.setText(via.get(0));
                } else if (via.size() == 2) {
                    pass1Layout.setVisibility(View.VISIBLE);
                    pass1Edit.setText(via.get(0));
                    pass2Layout.setVisibility(View.VISIBLE);
                    pass2Edit.setText(via.get(1));
                }
            }
            // Existing images are downloaded to local files so that photos holds local Uris, like
            // newly picked photos.
            if (car.getImgs().size() != 0) {
                downloadImages();
            }
        } else {
            // For a new post, the phone and contact name default to the cached user values when
            // those are present.
            if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("tel"))) {
                phoneEdit.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
            }
            if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("username"))) {
                linkmanEdit.setText(UserInfoCache.getInstance(context).getUserInfo("username"));
            }
        }
        // 支付按钮
        v.findViewById(R.id.btn_publish).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Checks run in form order and stop at the first failure, so each tap shows at
                // most one error dialog.
                if (StringUtils.isEmpty(typeText.getText())) {
                    DialogUtils.showErrorDialog(getActivity(), "请选择拼车类型");
                } else if (StringUtils.isEmpty(startPlaceEdit.getText())) {
                    DialogUtils.showErrorDialog(getActivity(), "请填写出发地");
                } else if (startPlaceEdit.getText().toString().length() > 0 && startPlaceEdit.getText().toString().length() < 2) {
                    DialogUtils.showErrorDialog(getActivity(), "出发地不能少于两个字");
                } else if (StringUtils.isEmpty(endPlaceEdit.getText())) {
                    DialogUtils.showErrorDialog(getActivity(), "请填写目的地");
                } else if (endPlaceEdit.getText().toString().length() > 0 && endPlaceEdit.getText().toString().length() < 2) {
                    DialogUtils.showErrorDialog(getActivity(), "目的地不能少于两个字");
                } else if (StringUtils.isEmpty(timeText.getText())) {
                    DialogUtils.showErrorDialog(getActivity(), "请选择出发时间");
                } else if (StringUtils.isEmpty(linkmanEdit.getText())) {
                    DialogUtils.showErrorDialog(getActivity(), "请填写联系人");
                } else if (StringUtils.isEmpty(phoneEdit.getText())) {
                    DialogUtils.showErrorDialog(getActivity(), "请填写联系方式");
                } else if (phoneEdit.getText().length() != 11) {
                    DialogUtils.showErrorDialog(getActivity(), "请填写正确的联系方式");
                } else {
                    // A mobile_bind of "0" opens phone binding instead of publishing, and "1" goes
                    // on to payment. Any other value does nothing.
                    if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("0")) {
                        startActivity(new Intent(context, LoginBindActivity.class));
                    } else if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                        goToPay();
                    }
                }
            }
        });
    }

    /**
     * 显示出发日期和时间
     */
    private void showDateTimePicker() {
        // Both pickers open at the current date and time.
        Calendar calendar = Calendar.getInstance();
        Date nowDate = new Date();
        calendar.setTime(nowDate);
        // Created before the date picker so the date callback can open it. The date is chosen
        // first, and the time is then appended.
        TimePickerDialog timePicker = new TimePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Toast.makeText(context, hourOfDay + "hour " + minute + "minute",
                                Toast.LENGTH_SHORT).show();
                        // Appends to the date text already set, giving year-month-day hour:minute.
                        // The numbers are not zero-padded, so hour 9 and minute 5 give 9:5.
                        timeText.setText(timeText.getText() + " " + hourOfDay + ":" + minute);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                true);

        DatePickerDialog datePicker = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Toast.makeText(context, year + "year " + (monthOfYear + 1) + "month "
                                + dayOfMonth + "day", Toast.LENGTH_SHORT).show();
                        // monthOfYear is zero-based, hence the +1, e.g. 0 becomes 1. setText
                        // replaces any earlier text, so picking again starts over instead of
                        // adding a second time.
                        timeText.setText(year + "-" + String.valueOf((monthOfYear + 1)
                                + "-" + dayOfMonth));
                        // The time picker opens only after a date is set. If it is cancelled, the
                        // text holds the date alone.
                        timePicker.show();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    /**
     * 加载置顶时间长和费用
     */
    private void loadTopPricing() {
        // Cleared before the request so the indices of the new dialog match this list. Each tap on
        // the top-time row loads the options again.
        topPriceOptions.clear();
        RequestParams params = new RequestParams();
        // A parse failure or a non-200 code returns without any message. The options dialog
        // appears only after a successful load.
        new ApiClient().get("https://api.example/xfapi/index.php?act=test&op=get_top_pricing", new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String results) {
                JSONObject json;
                try {
                    // Malformed JSON becomes null and is ignored in the same way as an empty body.
                    json = JSON.parseObject(results);
                } catch (JSONException e) {
                    json = null;
                }
                if (json == null) {
                    return;
                }
                if (json.getIntValue("code") == 200) {
                    // A body whose code is 200 but whose raw text contains the word error is still
                    // treated as a failure.
                    if (results.contains("error")) {
                        Toast.makeText(context, "获取信息时长错误", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray obj = json.getJSONArray("datas");
                        final String itemss[] = new String[obj.size()];
                        for (int i = 0; i < obj.size(); i++) {
                            JSONObject item = obj.getJSONObject(i);
                            Lesson lesson = new Lesson();
                            lesson.setId(item.getString("id"));
                            lesson.setDuration(item.getString("duration"));
                            lesson.setName(item.getString("name"));
                            lesson.setPrice(item.getString("price"));
                            lesson.setAddtime(item.getString("addtime"));
                            // Each label is price/name, e.g. price 10 and name one day give 10/one
                            // day.
                            itemss[i] = lesson.getPrice() + "/" + lesson.getName();
                            topPriceOptions.add(lesson);
                        }
                        new AlertDialog.Builder(context).setTitle("置顶信息时长")
                                .setItems(itemss, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The label and the option are set together, so a
                                        // non-empty topTimeText means selectedTopPrice has been
                                        // set for goToPay.
                                        topTimeText.setText(itemss[which]);
                                        selectedTopPrice = topPriceOptions.get(which);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                // Defers to the callback's own onError. This fragment shows nothing on error.
                super.onError(msg);
            }
        });

    }

    /**
     * 提交订单
     */
    private void goToPay() {
        // Required fields are always put in the map. Optional ones are added only when filled, so
        // empty fields are absent from the map rather than sent as empty strings.
        requestParams = new HashMap<String, String>();
        requestParams.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        requestParams.put("carp_type", String.valueOf(carpType));
        requestParams.put("origin", startPlaceEdit.getText().toString());
        requestParams.put("destination", endPlaceEdit.getText().toString());
        requestParams.put("departure_time", timeText.getText().toString());
        requestParams.put("relation_name", linkmanEdit.getText().toString());
        requestParams.put("relation_phone", phoneEdit.getText().toString());
        requestParams.put("info_type", "1");
        // Whether a top placement was chosen is judged from the label text. money and top_price_id
        // come from the option picked in the dialog of loadTopPricing.
        if (!StringUtils.isEmpty(topTimeText.getText())) {
            money = selectedTopPrice.getPrice();
            requestParams.put("top_price_id", selectedTopPrice.getId());
        }

        if (carpType == 2) {
            // If no region has been chosen, the cached location is used, which is the same set of
            // values the use button in showLocationDialog stores.
            if (StringUtils.isEmpty(provinceId)) {
                provinceId = UserInfoCache.getInstance(context).getUserInfo("province");
                cityId = UserInfoCache.getInstance(context).getUserInfo("cityCode");
                districtId = UserInfoCache.getInstance(context).getUserInfo("districtCode");
            }
            requestParams.put("areap_id", provinceId);
            requestParams.put("areac_id", cityId);
            // The district is optional, because the picker can return none. In that case areax_id
            // is left out.
            if (!StringUtils.isEmpty(districtId)) {
                requestParams.put("areax_id", districtId);
            }
        }
        if (!StringUtils.isEmpty(carModelType)) {
            requestParams.put("motorcycle_type", String.valueOf(carModelType));
        }
        if (!StringUtils.isEmpty(seatNumEdit.getText())) {
            requestParams.put("seat_num", seatNumEdit.getText().toString());
        }
        if (!StringUtils.isEmpty(priceEdit.getText())) {
            requestParams.put("price", priceEdit.getText().toString());
        }
        // With both via rows filled, vias is "A,B". With only the first filled, it is "A". With
        // only the second filled, vias is not sent.
        if (!StringUtils.isEmpty(pass2Edit.getText()) && !StringUtils.isEmpty(pass1Edit.getText())) {
            String vias = pass1Edit.getText().toString() + "," + pass2Edit.getText().toString();
            requestParams.put("vias", vias);
        } else if (!StringUtils.isEmpty(pass1Edit.getText())) {
            requestParams.put("vias", pass1Edit.getText().toString());
        }
        if (!StringUtils.isEmpty(describeText.getText())) {
            requestParams.put("description", describeText.getText().toString());
        }
        startActivity(new Intent(context, CarPayActivity.class).putExtra("money", money)
                .putExtra("data", requestParams).putExtra("category_id", "155")
                .putExtra("photos", photos));
        // Closes the host activity, so going back from the pay screen does not return to this
        // form.
        getActivity().finish();
    }

    /**
     * 选择车型
     */
    private void showCarModelDialog() {
        // The item order defines the codes. Index plus one is stored, so the first item is "1" and
        // the last is "5", matching the mapping in initViews.
        final String itemss[] = new String[]{
                "轿车",
                "SUV",
                "MPV",
                "客车",
                "其他"
        };
        new AlertDialog.Builder(getActivity()).setTitle("车型")
                .setItems(itemss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        carModelText.setText(itemss[which]);
                        carModelType = String.valueOf(which + 1);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 选择出行类型
     */
    private void showCarTypeDialog() {
        final String itemss[] = new String[]{
                "城际拼车",
                "市内拼车"
        };
        new AlertDialog.Builder(getActivity()).setTitle("拼车类型")
                .setItems(itemss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        typeText.setText(itemss[which]);
                        // The first item gives 1 (intercity) and the second gives 2 (in-city).
                        carpType = which + 1;
                        // In-city needs a region, so the location prompt follows. Intercity
                        // instead asks for city and district inside the place text and shows a
                        // reminder.
                        if (carpType == 2) {
                            startPlaceEdit.setHint("至少两个字");
                            endPlaceEdit.setHint("至少两个字");
                            showLocationDialog();
                        } else {
                            startPlaceEdit.setHint("请填写出发地市、区/县");
                            endPlaceEdit.setHint("请填写目的地市、区/县");
                            showCrossCityDialog();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 显示跨城拼车提示
     */
    private void showCrossCityDialog() {

        // Not cancelable, so the reminder must be closed with its button.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setCancelable(false)
                .setMessage("为确保匹配信息精准度，温馨提示您仔细填写出发地和目的地的城市、县/区信息，确保准确无误")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * 显示定位提示框
     */
    private void showLocationDialog() {
        // Modify opens the address picker, and use stores the cached location codes. The dialog
        // cannot be cancelled, so one of the two must be chosen.
        new AlertDialog.Builder(context)
                .setTitle("定位提示").setCancelable(false)
                .setMessage("当前定位地区为" + UserInfoCache.getInstance(context).getUserInfo("city")
                        + UserInfoCache.getInstance(context).getUserInfo("district") + "是否使用当前位置?")
                .setPositiveButton("修改", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showAddressPicker();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("使用", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        provinceId = UserInfoCache.getInstance(context).getUserInfo("province");
                        cityId = UserInfoCache.getInstance(context).getUserInfo("cityCode");
                        districtId = UserInfoCache.getInstance(context).getUserInfo("districtCode");
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * 显示地址选择
     */
    private void showAddressPicker() {
        // Created and given its listener only once, then shown again on later calls.
        if (addressPicker == null) {
            addressPicker = new BottomDialog(getActivity());
            addressPicker.setOnAddressSelectedListener(this);
        }
        addressPicker.show();
    }

    /**
     * 初始化车主拼车
     */
    public static CarOwnerFragment initInfo(Car car) {
        // The car travels in the arguments Bundle, and onActivityCreated reads it back. A null car
        // makes the form start empty.
        CarOwnerFragment instance = new CarOwnerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", car);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * 返回时判断是否未填写任何数据
     */
    public boolean checkBack() {
        // True only when every listed field is empty. The via places, the description and the
        // top-time label are not checked.
        return StringUtils.isEmpty(typeText.getText()) && StringUtils.isEmpty(startPlaceEdit.getText())
                && StringUtils.isEmpty(endPlaceEdit.getText()) && StringUtils.isEmpty(timeText.getText())
                && StringUtils.isEmpty(carModelText.getText()) && StringUtils.isEmpty(seatNumEdit.getText())
                && StringUtils.isEmpty(priceEdit.getText()) && StringUtils.isEmpty(linkmanEdit.getText())
                && StringUtils.isEmpty(phoneEdit.getText());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context and car must be set before initViews runs, because initViews reads both.
        context = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            car = (Car) bundle.getSerializable("data");
        }
        initViews(getView());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries data replaces both the description and the whole photo list,
        // whatever its request code.
        if (data != null) {
            describeText.setText(data.getStringExtra("describe"));
            // Because this is a new list instance, a download still running in downloadImages
            // finds a different list and drops its results.
            photos = data.getParcelableArrayListExtra("photo");
        }
    }

    @Override
    public void onAddressSelected(RegionEntry province, RegionEntry city, RegionEntry district) {
        // The picker is closed first. The ids change only when a province is given; otherwise the
        // earlier selection stays.
        if (addressPicker != null) {
            addressPicker.dismiss();
        }
        // When a province is given, city is read without a null check. The district is optional
        // and is cleared when null.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_topTime:
                loadTopPricing();
                break;
            case R.id.re_type:
                //选择类型对话框
                showCarTypeDialog();
                break;
            case R.id.re_time:
                //日期和时间选择
                showDateTimePicker();
                break;
            case R.id.re_car_model:
                //选择车型对话框
                showCarModelDialog();
                break;
            case R.id.iv_delete1:
                // Deleting the first row while the second is shown moves the second row's text up
                // and hides the second row, so a single remaining via place always sits in the
                // first row.
                if (pass2Layout.getVisibility() == View.VISIBLE) {
                    pass1Edit.setText(pass2Edit.getText());
                    pass2Edit.setText("");
                    pass2Layout.setVisibility(View.GONE);
                } else {
                    pass1Edit.setText("");
                    pass1Layout.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_delete2:
                pass2Edit.setText("");
                pass2Layout.setVisibility(View.GONE);
                break;
            case R.id.tv_add:
                // Shows the first row if it is hidden, otherwise the second. There are only two
                // rows, so later taps change nothing.
                if (pass1Layout.getVisibility() != View.VISIBLE) {
                    pass1Layout.setVisibility(View.VISIBLE);
                } else {
                    pass2Layout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.re_describe:
                //跳转到描述界面
                if (car != null) {
                    // When editing, the car's description and the current photos are passed to
                    // CarDescribeActivity where they exist. Request code 11 brings the result back
                    // through onActivityResult.
                    if (!StringUtils.isEmpty(car.getDescribe()) && car.getImgs().size() != 0) {
                        startActivityForResult(new Intent(context, CarDescribeActivity.class)
                                .putParcelableArrayListExtra("data", photos)
                                .putExtra("content", car.getDescribe()), 11);
                    } else if (!StringUtils.isEmpty(car.getDescribe())) {
                        startActivityForResult(new Intent(context, CarDescribeActivity.class)
                                .putExtra("content", car.getDescribe()), 11);
                    } else if (car.getImgs().size() != 0) {
                        startActivityForResult(new Intent(context, CarDescribeActivity.class)
                                .putParcelableArrayListExtra("data", photos), 11);
                    } else {
                        startActivityForResult(new Intent(context, CarDescribeActivity.class), 11);
                    }
                } else {
                    startActivityForResult(new Intent(context, CarDescribeActivity.class), 11);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The views are looked up and wired later, in
        // onActivityCreated.
        View v = inflater.inflate(R.layout.fragment_car_owner, null);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page name, so time spent on this
        // screen is tracked as one page.
        MobclickAgent.onPageEnd("HomeChatCarOwnerPublish");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeChatCarOwnerPublish");

    }


}
