/*
 * Builds the screen for posting a new second-hand listing or editing an existing one. onCreate
 * reads the listing, a mode flag and a type id from the intent. initViews then fills the form,
 * either from the listing or from the cached user profile plus a saved draft, and loadPrice
 * fetches the base fee. The district, pin-duration and share-package dialogs set fields that
 * updateTotalPrice sums into totalPrice. Photos, a video and a link all go through one permission
 * request, whose granted callback branches on mediaType. The publish button sends a multipart add
 * request, which may lead to payment, or an edit request, while new posts autosave a draft every
 * three seconds.
 */
package com.cyrevik.app.ui.secondsell;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.bean.AddUrlBean;
import com.cyrevik.app.db.AreaInfoDao;
import com.cyrevik.app.db.DbManager;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.Lesson;
import com.cyrevik.app.domain.Product;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.domain.SecondSell;
import com.cyrevik.app.player.AcodePlayerPublishView;
import com.cyrevik.app.player.bean.PlayerBean;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.WebViewActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.advertisting.PushAddUrlActivity;
import com.cyrevik.app.ui.advertisting.PushAddVidioActivity;
import com.cyrevik.app.ui.pay.AllPayActivity;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.FileUtils2;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.widget.ExpandGridView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 发布二手交易
 */
public class SecondNewSellPublishActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private RelativeLayout shareLayout; // 使用分享
    private TextView shareNumView; // 分享信息数量
    private TextView topTimeView; // 信息置顶时长
    private TextView typeView; // 信息分类
    private TextView regionView; // 发布信息区域
    private Button publishButton; // 发布按钮
    private TextView moneyView;
    private TextView msgMoneyView;
    private EditText headlineEdit; // 标题
    private EditText contentEdit; // 内容
    private EditText moneyEdit; // 价格
    private EditText nameEdit; // 联系人
    private EditText phoneEdit; // 联系电话
    private ProgressDialog progressDialog;
    private ExpandGridView gridView;
    private GridImageAdapter adapter;
    /**
     * areaCodes and areaNames are parallel lists rebuilt by showAreaDialog. Index 0 is the
     * all-districts entry with code "-1", so the dialog row chosen at index i maps directly to
     * areaCodes.get(i).
     */
    private List<String> areaCodes = new ArrayList<>();// 区域编码
    private List<String> areaNames = new ArrayList<>();
    /**
     * Null until it is set from the listing or from the district dialog. publishNew sends the
     * cached district code when it is empty, the city code when it is "-1", and the value itself
     * otherwise.
     */
    private String districtId;
    private String typeId;
    private SecondSell secondSell;
    /**
     * Read from the intent with a default of 0. Once the mobile-bind check passes, the publish
     * button calls publishNew for 1 and publishEdit for 2 and does nothing for any other value.
     */
    private int flag; // 1=发布, 2=编辑
    private ScrollView scrollView;
    // 上传视频、发布链接
    private ImageView imageView, urlImageView, deleteUrlView, deleteVideoView;
    private SimpleDraweeView videoImageView;
    private AcodePlayerPublishView playerView;
    /**
     * Holds the video chosen in the video screen. It starts as an empty Forum, is replaced by the
     * request-2 result in onActivityResult and is set to null by the video delete icon. publishNew
     * sends no video fields while it is null.
     */
    private Forum forum;
    /**
     * Holds the link chosen in the link screen. It starts empty, is replaced by the request-3
     * result and becomes null when the link delete icon is tapped, which makes publishNew skip all
     * link fields.
     */
    private AddUrlBean addUrl;
    /**
     * Request codes handed to GalleryFinal for the camera and the album. mediaCallback treats both
     * results the same way and does not check which code came back.
     */
    private final int cameraRequestCode = 1000;
    private final int galleryRequestCode = 1001;
    private FunctionConfig photoConfig;
    /**
     * Set only by prepareVideoThumb when the resized copy was written. publishNew rebuilds the
     * uploaded thumbnail path from this URI's file name.
     */
    private Uri videoThumbUri;
    /**
     * The single list of chosen image URIs. The grid adapter shows it by reference, mediaCallback
     * appends to it, the delete icon removes from it and the draft task serialises it. The add
     * checks and buildPhotoConfig keep it at nine entries or fewer.
     */
    private ArrayList<Uri> selectedImages = new ArrayList<Uri>();
    private List<Lesson> topPriceList = new ArrayList<Lesson>();
    /**
     * Null means no pin was chosen. publishNew sends the tier id only when this is set and has an
     * id.
     */
    private Lesson selectedTopPrice;
    private List<Product> shareCostList = new ArrayList<Product>();
    /**
     * Starts as a fresh Product rather than null, so publishNew checks both the object and its id
     * before sending yibi_spec_id. Choosing the no-share button sets it to null.
     */
    private Product selectedShareCost = new Product();
    private float price=0;
    /**
     * The fee parts are kept as decimal strings for BigDecimalUtils.add. Each starts at "0", so a
     * total can be computed before any response arrives or any choice is made.
     */
    private String basePrice = "0";
    private String topPrice = "0";
    private String sharePrice = "0";
    /**
     * Read by the add request's success handler. A value above zero opens the payment screen; zero
     * goes straight to the new post's detail screen.
     */
    private String totalPrice = "0";
    // 权限通过后的操作: "1"=选图片, "2"=上传视频, "3"=添加链接
    private String mediaType = "";
    /**
     * Lets playerHandler show the loading view only the first time a video is shown during this
     * activity's life.
     */
    private boolean firstLoad = true;
    /**
     * Assigned in onCreate before initViews and loadPrice run. Every dialog, request and cache
     * lookup in this class uses it.
     */
    private Context context;

    /**
     * This saves a resized "big_" copy of the video cover under /sdcard/cyrevik and keeps the
     * URI only if that copy was written. A null URI is reported and ignored.
     */
    private void prepareVideoThumb(Uri uri) {
        if (uri == null) {
            showToast2("添加图片失败,请重试...");
            return;
        }
        String path=uri.getPath();
        // The file name is the part after the last "/". For example, "/a/b/v1.jpg" gives "v1.jpg",
        // which is saved as "big_v1.jpg" in /sdcard/cyrevik.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        // The source path, the number 200 and the target name are passed to FileUtils2.save.
        // Success is not taken from its return value; it is checked below by looking for the
        // written file.
        FileUtils2.save(path, 200, "big_"+fileName);
        File mFile = new File("/sdcard/cyrevik/big_" + fileName);
        // The URI is kept only on success. A failed save shows a toast and leaves any earlier
        // videoThumbUri in place.
        if (mFile.exists()) {
            videoThumbUri = uri;
        } else {
            showToast2("添加图片失败,请重试");
        }
    }

    /**
     * 获取发布二手交易的固定费用
     */
    private void loadPrice() {
        // Requests the fixed posting fee with the user's key and a fixed category id. On success
        // basePrice is set and the totals are refreshed.
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("category_id", "126");
        params.toString();
        HttpHelper.get("https://api.app.example/xfapi/index.php?act=agent&op=get_price",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        showToast2("金额获取失败...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The body is decoded with the platform default charset before it is
                        // parsed.
                        String result = new String(responseBody);
                        try {
                            JSONObject jsonObject = JSON.parseObject(result);
                            JSONObject jsonObjects = jsonObject
                                    .getJSONObject("datas");
                            // Success is judged on the raw text: a body that contains "error"
                            // anywhere goes to the error branch, which shows datas.error as a
                            // toast.
                            if (!result.contains("error")) {
                                basePrice = jsonObjects.getString("price");
                                price=jsonObjects.getFloatValue("price");
                                // Refreshing here shows the base fee and a first total before the
                                // user picks any pin or share option.
                                updateTotalPrice();
                            } else {
                                JSONObject datas = jsonObject
                                        .getJSONObject("datas");
                                showToast2(datas.getString("error"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Binds every view and listener, then fills the form. When editing it copies from secondSell;
     * when creating it uses the cached profile and the saved draft and starts the autosave loop.
     * It needs context, secondSell and typeId already set by onCreate.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(context);
        playerView=(AcodePlayerPublishView)findViewById(R.id.acodePlayerView);
        // A fresh Forum and AddUrlBean let publishNew call their getters before the user has added
        // any video or link.
        forum = new Forum();
        addUrl = new AddUrlBean();
        imageView = (ImageView) findViewById(R.id.iv_img);
        videoImageView = (SimpleDraweeView) findViewById(R.id.iv_vedio_img);
        urlImageView = (ImageView) findViewById(R.id.iv_imgurl);
        deleteUrlView = (ImageView) findViewById(R.id.iv_detelurl);
        deleteVideoView = (ImageView) findViewById(R.id.iv_detelvedio);
        shareLayout = (RelativeLayout) findViewById(R.id.re_share);
        shareNumView = (TextView) findViewById(R.id.tv_sharenum);
        moneyView = (TextView) findViewById(R.id.tv_money);
        msgMoneyView = (TextView) findViewById(R.id.tv_msgmoney);
        imageView.setOnClickListener(this);
        videoImageView.setOnClickListener(this);
        urlImageView.setOnClickListener(this);
        deleteUrlView.setOnClickListener(this);
        deleteVideoView.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        topTimeView = (TextView) findViewById(R.id.tv_toptime);
        findViewById(R.id.re_topTime).setOnClickListener(this);
        // Opens a fixed help page in WebViewActivity when the question icon is tapped.
        findViewById(R.id.iv_problem).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("url", "https://api.app.example/wap/about/me_second_hand_c.html");
                startActivity(intent);
            }
        });
        gridView = (ExpandGridView) findViewById(R.id.gridview);
        // The adapter holds the same list object, so changing selectedImages and calling
        // notifyDataSetChanged is enough to redraw the grid.
        adapter = new GridImageAdapter(this, selectedImages);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only the trailing add cell reacts. With 3 images, position 3 is that cell; with
                // 9 images there is no add cell and taps do nothing.
                if (selectedImages.size() < 9 && position == selectedImages.size()) {
                    mediaType = "1";
                    requestMediaPermission();
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.re_type).setOnClickListener(this);
        findViewById(R.id.re_region).setOnClickListener(this);
        regionView = (TextView) findViewById(R.id.tv_region);
        typeView = (TextView) findViewById(R.id.tv_type);
        // A type name passed by the caller is shown at once, so the category check in publishNew
        // passes without opening the type screen.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("typeName"))) {
            typeView.setText(getIntent().getStringExtra("typeName"));
        }
        headlineEdit = (EditText) findViewById(R.id.et_headline);
        scrollView= (ScrollView) findViewById(R.id.scrollView);
        // The scroll view takes focus before its children and requests focus on every touch. This
        // pulls focus out of the edit fields when the user touches elsewhere, and returning false
        // still lets the touch scroll.
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
        contentEdit = (EditText) findViewById(R.id.et_content);
        // The content field uses the activity's onTouch, so it can scroll its own text inside the
        // scroll view.
        contentEdit.setOnTouchListener(this);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        publishButton = (Button) findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(this);
        // Edit mode: the form mirrors the listing, including its type id and district id, so
        // publishEdit can send them back unchanged.
        if (secondSell != null) {
            headlineEdit.setText(secondSell.getTitle());
            contentEdit.setText(secondSell.getContent());
            moneyEdit.setText(secondSell.getMoney() != null ? secondSell.getMoney().toString() : "面议");
            typeView.setText(secondSell.getType());
            typeId = secondSell.getTypeId();
            nameEdit.setText(secondSell.getLinkPerson());
            phoneEdit.setText(secondSell.getPhone());
            districtId = secondSell.getDistrictId();
            regionView.setText(secondSell.getCity() + " " + secondSell.getDistrict());
            // 设置图片
            for (int i = 0; i < secondSell.getImgs().size(); i++) {
                // Existing images are stored as their remote URI strings. publishEdit tells them
                // apart from new picks by comparing toString() with getImgs(), so they must be
                // parsed here without any change.
                Uri uri = Uri.parse(secondSell.getImgs().get(i));
                selectedImages.add(uri);
            }
            adapter.notifyDataSetChanged();
        } else {
            // 设置区域为默认区域
            regionView.setText(UserInfoCache.getInstance(context).getUserInfo("city") + " "
                    + UserInfoCache.getInstance(context).getUserInfo("district"));
            // 设置联系方式
            if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("tel"))) {
                phoneEdit.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
            }
            if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("username"))) {
                nameEdit.setText(UserInfoCache.getInstance(context).getUserInfo("username"));
            }
            // Restores the description saved by the draft task on an earlier visit.
            if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("secondContent"))) {
                contentEdit.setText(UserInfoCache.getInstance(context).getUserInfo("secondContent"));
            }
            if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("secondImage"))) {
                // The draft stores image paths joined by commas. Each path whose file still exists
                // becomes a file URI, so deleted files are dropped without a message. For example,
                // "/a.jpg,/b.jpg" with only /b.jpg on disk restores one image.
                String[] img = UserInfoCache.getInstance(context).getUserInfo("secondImage").split(",");
                for (int i = 0; i < img.length; i++) {
                    File mFile = new File(img[i]);
                    if (mFile.exists()) {
                        Uri uri = Uri.fromFile(mFile);
                        selectedImages.add(uri);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // The autosave loop starts only for new posts and only after the draft has been
            // restored, so its first save, three seconds later, writes back the restored values.
            handler.postDelayed(saveDraftTask,3000);
        }
    }

    /**
     * Lists the districts stored in the local area table under the cached city code, after an
     * all-districts entry, and records the choice in regionView and districtId.
     */
    private void showAreaDialog() {
        // Both lists are cleared on every open so repeated taps don't add duplicate entries and
        // the two lists stay aligned by index.
        areaNames.clear();
        areaCodes.clear();
        areaNames.add("全部区县");
        areaCodes.add("-1");
        List<RegionEntry> list = DbManager.getInstance().getDaoSession().getAreaInfoDao()
                .queryBuilder().where(AreaInfoDao.Properties.superior
                        .eq(UserInfoCache.getInstance(context).getUserInfo("cityCode"))).build().list();
        // If the query returns null, no dialog is shown at all. An empty result still shows the
        // single all-districts row.
        if (list != null) {
            for (RegionEntry item : list) {
                areaNames.add(item.getName());
                areaCodes.add(item.getCode());
            }
            int length = areaNames.size();
            final String[] names = areaNames.toArray(new String[length]);
            new AlertDialog.Builder(context)
                    .setTitle("选择区域")
                    .setItems(names, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int index) {
                            // index is the dialog row. Because names was copied from areaNames in
                            // order, it matches areaCodes, and picking row 0 stores "-1".
                            regionView.setText(UserInfoCache.getInstance(context).getUserInfo("city") + " " + names[index]);
                            districtId = areaCodes.get(index);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /**
     * Fetches the pin-duration price tiers on every tap and shows them in a dialog. A choice
     * stores the tier and its price and refreshes the total; the negative button clears both.
     */
    private void loadTopTimePrices() {
        // Cleared before the request so dialog rows and list positions line up, since both are
        // filled in the same loop.
        topPriceList.clear();
        RequestParams params = new RequestParams();
        params.put("goods_id", 3);
        HttpHelper.get("https://api.app.example/xfapi/index.php?act=test&op=get_top_pricing", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("服务器访问失败...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                JSONObject jsonObject;
                // A parse failure becomes null, so a malformed body is dropped without any toast.
                try {
                    jsonObject = JSON.parseObject(result);
                } catch (JSONException e) {
                    jsonObject = null;
                }
                if (jsonObject == null) {
                    return;
                }
                // Only code 200 is handled; any other code returns without feedback.
                if (jsonObject.getIntValue("code") == 200) {
                    if (!result.contains("error")) {
                        JSONArray jsonObjects = jsonObject.getJSONArray("datas");
                        final String[] topTime = new String[jsonObjects.size()];
                        for (int i = 0; i < jsonObjects.size(); i++) {
                            JSONObject json = jsonObjects.getJSONObject(i);
                            Lesson item = new Lesson();
                            item.setId(json.getString("id"));
                            item.setDuration(json.getString("duration"));
                            item.setName(json.getString("name"));
                            item.setPrice(json.getString("price"));
                            item.setAddtime(json.getString("addtime"));
                            // Each row reads name, slash, price and the yuan unit; for example,
                            // name "A" and price "10" give "A/10元".
                            topTime[i] = item.getName() + "/" + item.getPrice() + "元";
                            topPriceList.add(item);
                        }
                        new AlertDialog.Builder(context)
                                .setTitle("置顶信息时长")
                                .setItems(topTime, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        topTimeView.setText(topTime[which]);
                                        // which is the tapped row. Rows were built in list order,
                                        // so it selects the matching tier.
                                        selectedTopPrice = topPriceList.get(which);
                                        topPrice = topPriceList.get(which).getPrice();
                                        updateTotalPrice();
                                    }
                                })
                                .setNegativeButton("不置顶", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        topTimeView.setText("不置顶");
                                        selectedTopPrice = null;
                                        topPrice = "0";
                                        updateTotalPrice();
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        showToast2("获取信息时长错误");
                    }
                }
            }
        });
    }

    /**
     * 发布新二手
     */
    private void publishNew() {
        // The checks run in order and stop at the first failure with an error dialog. The title is
        // not checked, and the price is optional.
        if (StringUtils.isEmpty(contentEdit.getText())) {
            DialogUtils.showErrorDialog(this, "宝贝描述不能为空");
            return;
        } else if (contentEdit.getText().length() < 5) {
            DialogUtils.showErrorDialog(this, "宝贝描述不能小于5个字符");
            return;
        } else if (selectedImages.size() == 0) {
            DialogUtils.showErrorDialog(this, "无图无真相");
            return;
        } else if (StringUtils.isEmpty(typeView.getText())) {
            DialogUtils.showErrorDialog(this, "请先选择分类");
            return;
        } else if (StringUtils.isEmpty(nameEdit.getText())) {
            DialogUtils.showErrorDialog(this, "联系人不能为空");
            return;
        } else if (StringUtils.isEmpty(phoneEdit.getText())) {
            DialogUtils.showErrorDialog(this, "联系方式不能为空");
            return;
        } else if (phoneEdit.getText().length() != 11) {
            DialogUtils.showErrorDialog(this, "请填写正确的联系方式");
            return;
        } else if (selectedImages.size() == 0) {
            DialogUtils.showErrorDialog(this, "无图无真相");
            return;
        }
        // The button is disabled while the request is in flight and re-enabled in both callbacks.
        // Because the progress dialog is cancelable, backing out of it hides the spinner but
        // leaves the button disabled until a response arrives.
        publishButton.setClickable(false);
        progressDialog.setMessage("上传数据中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("title", headlineEdit.getText().toString());
        params.put("content", contentEdit.getText());
        // The price is sent only when one is typed; an empty box leaves the field out of the
        // request.
        if (!StringUtils.isEmpty(moneyEdit.getText().toString())) {
            params.put("price", moneyEdit.getText().toString());
        }
        params.put("cate_id", typeId);
        // Province and city come from the listing when one was passed in, and otherwise from the
        // user's cached location.
        if (secondSell != null) {
            params.put("areap_id", secondSell.getProvinceId()); // 省
            params.put("areac_id", secondSell.getCityId()); // 市
        } else {
            params.put("areap_id", UserInfoCache.getInstance(context).getUserInfo("province")); // 省
            params.put("areac_id", UserInfoCache.getInstance(context).getUserInfo("cityCode")); // 市
        }
        // For the district, null or empty uses the cached district code, "-1" (the all-districts
        // row) uses the city code, and any other value is sent as it is.
        if (StringUtils.isEmpty(districtId)) {
            params.put("areax_id", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
        } else {
            if (!districtId.equals("-1")) {
                params.put("areax_id", districtId);
            } else {
                params.put("areax_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
            }
        }
        params.put("relation_name", nameEdit.getText().toString());
        params.put("relation_phone", phoneEdit.getText().toString());
        // 上传图片
        for (int i = 0; i < selectedImages.size(); i++) {
            String path = selectedImages.get(i).getPath();
            File file = new File(path);
            if (file.exists() && file.length() > 0) {
                byte[] bytes = FileUtils2.file2byte(path, 60);
                if (bytes != null) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    params.put("file[" + i + "]", bais, FileUtils2.getNowTime() + ".jpg");
                }
            }
        }
        // 置顶
        if (selectedTopPrice != null) {
            if (selectedTopPrice.getId() != null) {
                params.put("top_price_id", selectedTopPrice.getId());
            }
        }
        // 分享
        if (selectedShareCost != null) {
            if (selectedShareCost.getId() != null) {
                params.put("yibi_spec_id", selectedShareCost.getId());
            }
        }
        // 视频
        if (forum != null) {
            if (!StringUtils.isEmpty(forum.getVideoUrl())) {
                params.put("video_content", forum.getVideoUrl());
            }
            // The cover is sent as a file part only when the video has a cover image URL.
            if (!StringUtils.isEmpty(forum.getImageUrl())) {
                try {
                    String path=videoThumbUri.getPath();
                    String fileName = path.substring(path.lastIndexOf("/") + 1);
                    // This rebuilds the same "/sdcard/cyrevik/big_" + name path that
                    // prepareVideoThumb wrote, so both places must keep the same prefix and
                    // folder. If no thumbnail was prepared, videoThumbUri is null and the
                    // exception is caught, so the thumbnail is not sent.
                    params.put("video_thumb", new File("/sdcard/cyrevik/big_" + fileName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!StringUtils.isEmpty("" + forum.getVideoUrl())) {
                params.put("video_content", forum.getVideoUrl());
            }
        }
        // 链接
        if (addUrl != null) {
            if (!StringUtils.isEmpty(addUrl.getImageUrl())) {
                params.put("link_img", ("http://img.app.example/" + addUrl.getImageUrl()).trim());
            }
            if (!StringUtils.isEmpty(addUrl.getUrl())) {
                params.put("link_content", addUrl.getUrl());
            }
            if (!StringUtils.isEmpty(addUrl.getContent())) {
                params.put("link_text", addUrl.getContent());
            }
        }
        params.toString();
        // The reply decides what follows. Success with a positive total opens payment with the
        // order details; success with a zero total opens the detail screen and clears the draft;
        // an error reply shows its message.
        HttpHelper.post("https://api.app.example/xfapi/index.php?act=second_hand&op=add", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                publishButton.setClickable(true);
                showToast2("服务器访问失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();
                publishButton.setClickable(true);
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject.getIntValue("code") == 200) {
                        if (!result.contains("error")) {
                            JSONObject jsonObjects = jsonObject.getJSONObject("datas");
                            String id = jsonObjects.getString("id");
                            String info = jsonObjects.getString("info");
                            String order = jsonObjects.getString("order_sn");
                            // totalPrice is the string built by updateTotalPrice. For example, "0"
                            // goes to the detail screen, while "15" goes to payment with that
                            // amount.
                            if (Float.parseFloat(totalPrice) > 0) {
                                Intent intent = new Intent();
                                intent.setClass(context, AllPayActivity.class);
                                intent.putExtra("money", totalPrice);
                                intent.putExtra("info", info);
                                intent.putExtra("type", "222");
                                intent.putExtra("id", id);
                                intent.putExtra("order", order);
                                intent.putExtra("ordername", "二手交易");
                                startActivity(intent);
                                finish();
                            } else {
                                // Only this free path clears the saved draft content and images
                                // before the screen closes.
                                context.startActivity(new Intent(context, SecondInfoActivity2.class).putExtra("id", id).putExtra("info_type", "3"));
                                UserInfoCache.getInstance(context).setUserInfo("secondContent", "");
                                UserInfoCache.getInstance(context).setUserInfo("secondImage", "");
                                finish();
                            }
                        } else {
                            JSONObject datas = jsonObject.getJSONObject("datas");
                            showToast2(datas.getString("error"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发布编辑二手
     */
    private void publishEdit() {
        // Uses the same validation as publishNew. After it, the method reads secondSell, which is
        // set only when the screen was opened with a listing.
        if (StringUtils.isEmpty(contentEdit.getText())) {
            DialogUtils.showErrorDialog(this, "宝贝描述不能为空");
            return;
        } else if (contentEdit.getText().length() < 5) {
            DialogUtils.showErrorDialog(this, "宝贝描述不能小于5个字符");
            return;
        } else if (selectedImages.size() == 0) {
            DialogUtils.showErrorDialog(this, "无图无真相");
            return;
        } else if (StringUtils.isEmpty(typeView.getText())) {
            DialogUtils.showErrorDialog(this, "请先选择分类");
            return;
        } else if (StringUtils.isEmpty(nameEdit.getText())) {
            DialogUtils.showErrorDialog(this, "联系人不能为空");
            return;
        } else if (StringUtils.isEmpty(phoneEdit.getText())) {
            DialogUtils.showErrorDialog(this, "联系方式不能为空");
            return;
        } else if (phoneEdit.getText().length() != 11) {
            DialogUtils.showErrorDialog(this, "请填写正确的联系方式");
            return;
        } else if (selectedImages.size() == 0) {
            DialogUtils.showErrorDialog(this, "无图无真相");
            return;
        }
        publishButton.setClickable(false);
        progressDialog.setMessage("上传数据中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        // id selects the listing to update. Province and city always come from the listing, not
        // from the user cache.
        params.put("id", secondSell.getId());
        params.put("title", headlineEdit.getText().toString());
        params.put("content", contentEdit.getText());
        if (!StringUtils.isEmpty(moneyEdit.getText())) {
            params.put("price", moneyEdit.getText().toString());
        }
        params.put("cate_id", typeId);
        params.put("areap_id", secondSell.getProvinceId()); // 省
        params.put("areac_id", secondSell.getCityId()); // 市
        // districtId is sent as it stands here, including an empty value; "-1" sends the city code.
        params.put("areax_id", "-1".equals(districtId) ? secondSell.getCityId() : districtId); // 区
        params.put("relation_name", nameEdit.getText().toString());
        params.put("relation_phone", phoneEdit.getText().toString());
        params.put("status", "1");
        // 上传图片：已有图片从Fresco磁盘缓存读取，新图片从本地文件读取
        for (int i = 0; i < selectedImages.size(); i++) {
            // An entry is an existing image when its URI string is one of secondSell.getImgs(),
            // as initViews added them; new picks are local files. Each existing one is read back
            // from Fresco's main disk cache rather than from the network.
            String uriString = selectedImages.get(i).toString();
            if (secondSell.getImgs().contains(uriString)) {
                // The cache key is built the same way Fresco builds it when showing this URI, so
                // it finds the file the grid loaded. If that file isn't cached, the whole upload
                // stops and the user is asked to retry.
                ImageRequest imageRequest = ImageRequest.fromUri(uriString);
                CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
                FileBinaryResource resource = (FileBinaryResource) ImagePipelineFactory.getInstance()
                        .getMainFileCache().getResource(cacheKey);
                if (resource == null) {
                    progressDialog.dismiss();
                    publishButton.setClickable(true);
                    showToast2("图片加载失败,请重试");
                    return;
                }
                String path = resource.getFile().getAbsolutePath();
                String fileName = path.substring(path.lastIndexOf("/") + 1,
                        path.lastIndexOf(".") - 1) + ".jpg";
                // Cached bytes are sent as they are, unlike new picks, which are re-encoded
                // through file2byte.
                if (FileUtils2.inputStream2Byte(path) != null) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(
                            FileUtils2.inputStream2Byte(path));
                    params.put("file[" + i + "]", bais, fileName);
                }
            } else {
                String path = selectedImages.get(i).getPath();
                File file = new File(path);
                if (file.exists() && file.length() > 0) {
                    byte[] bytes = FileUtils2.file2byte(path, 60);
                    if (bytes != null) {
                        ByteArrayInputStream bais = new ByteArrayInputStream(
                                bytes);
                        params.put("file[" + i + "]", bais,
                                FileUtils2.getNowTime() + ".jpg");
                    }
                }
            }
        }
        // On success, a local broadcast with type 2 lets listeners refresh before the screen
        // closes. An edit never goes to payment.
        HttpHelper.post("https://api.app.example/xfapi/index.php?act=second_hand&op=edit",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        progressDialog.dismiss();
                        publishButton.setClickable(true);
                        showToast2(context.getResources().getString(R.string.not_connect_to_server));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        progressDialog.dismiss();
                        publishButton.setClickable(true);
                        String result = new String(responseBody);
                        JSONObject jsonObject = JSON.parseObject(result);
                        if (jsonObject.getIntValue("code") == 200) {
                            if (!result.contains("error")) {
                                Intent intent = new Intent("com.cyrevik.action.Receiver.Second");
                                intent.putExtra("type", 2);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(
                                        intent);
                                showToast2("编辑成功");
                                finish();
                            } else {
                                JSONObject datas = jsonObject.getJSONObject("datas");
                                showToast2(datas.getString("error"));
                            }
                        }
                    }
                });
    }

    /**
     * AndPermission calls this for request code 100 when permissions are denied. Only a permanent
     * denial offers the settings screen; otherwise nothing happens, and the next tap asks again.
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> deniedPermissions) {
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 100).setTitle("权限申请失败")
                    .setMessage("您拒绝了我们调取相机及相册的权限，请去设置中授权")
                    .setPositiveButton("好，去设置")
                    .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Called for request code 100 once camera, storage and audio are granted. mediaType, set just
     * before requestMediaPermission, picks the action, and codes 2 and 3 are the ones
     * onActivityResult matches for the video and link screens.
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> grantPermissions) {
        if ("1".equals(mediaType)) {
            showPickDialog();
        } else if ("2".equals(mediaType)) {
            Intent intent = new Intent();
            intent.setClass(SecondNewSellPublishActivity.this, PushAddVidioActivity.class);
            startActivityForResult(intent, 2);
        } else if ("3".equals(mediaType)) {
            Intent intent = new Intent();
            intent.setClass(SecondNewSellPublishActivity.this, PushAddUrlActivity.class);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Shows a two-item chooser. show() comes before getWindow().setContentView so the custom
     * layout replaces the content of the window that is already showing.
     */
    private void showPickDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_social_main);
        TextView camera = (TextView) window.findViewById(R.id.tv_content1);
        camera.setText("拍照");
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera uses the app-wide config, while the album builds a new config each
                // time so its limit reflects the current image count.
                GalleryFinal.openCamera(cameraRequestCode, MYApplication.functionConfig, mediaCallback);
                dialog.cancel();
            }
        });
        TextView formpic = (TextView) window.findViewById(R.id.tv_content2);
        formpic.setText("相册");
        formpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //相册
                buildPhotoConfig();
                GalleryFinal.openGalleryMuti(galleryRequestCode, photoConfig,
                        mediaCallback);
                dialog.cancel();
            }
        });
    }

    /**
     * The limit is nine minus the images already chosen; for example, 6 picked leaves 3. Callers
     * open the album only when fewer than nine images exist, so the limit is at least 1.
     */
    private void buildPhotoConfig() {
        photoConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(9 - selectedImages.size())
                .build();
    }

    /**
     * Shared by the camera and the album. Every returned photo path becomes a file URI appended to
     * selectedImages, which the grid and the draft task then pick up.
     */
    @SuppressLint("SdCardPath")
    private GalleryFinal.OnHanlderResultCallback mediaCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // A failure only shows GalleryFinal's message; the list is left unchanged.
            showToast2(errorMsg);
        }

        @Override
        public void onHanlderSuccess(int reqeustCode,
                                     List<PhotoInfo> resultList) {
            if (resultList != null) {
                for (int i = 0; i < resultList.size(); i++) {
                    Uri uri = Uri.fromFile(new File(resultList.get(i)
                            .getPhotoPath()));
                    selectedImages.add(uri);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Every media action goes through this one request, with code 100, for camera, storage and
     * audio. Passing the activity as the callback routes the result to getTokenYes or getTokenNo,
     * and a custom rationale dialog resumes or cancels the request.
     */
    private void requestMediaPermission() {
        AndPermission.with(this)
                .requestCode(100)
                .permission(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO).callback(this)
                // 自定义rationale窗口:
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(
                            int requestCode, final Rationale executor) {
                        // 友好提醒:
                        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(SecondNewSellPublishActivity.this)
                                .setTitle("友好提醒")
                                .setMessage(
                                        "允许”示例商城“在你使用该应用时调取你的相机吗？如果再次拒绝你将无法使用拍照及相册功能。")
                                .setPositiveButton("好",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                executor.resume();
                                            }
                                        })
                                .setNegativeButton("不允许",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                executor.cancel();
                                            }
                                        }).show();
                    }
                }).start();
    }

    /**
     * Shows selectedImages plus a trailing add cell while there are fewer than nine images. Its
     * click checks read the activity's list directly.
     */
    class GridImageAdapter extends BaseAdapter {
        Context context;
        List<Uri> images;
        LayoutInflater inflater;

        public GridImageAdapter(Context context, List<Uri> images) {
            super();
            this.context = context;
            this.images = images;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // With 4 images it reports 5 cells, the last being the add cell; with 9 it reports 9
            // and no add cell.
            int length = images.size();
            if (length < 9) {
                return length + 1;
            }
            return length;
        }

        @Override
        public Uri getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A new cell is inflated for every position instead of reusing convertView, so each
            // cell's listeners capture the position they were built for.
            convertView = inflater.inflate(R.layout.item_car_gridview, null);
            SimpleDraweeView imageView = (SimpleDraweeView) convertView
                    .findViewById(R.id.sdv_image);
            ImageView deleteImg = (ImageView) convertView
                    .findViewById(R.id.iv_delete);
            // The add cell shows the add icon as a placeholder and hides its delete icon, and
            // getItem is not called for it, since that index is past the end of the list.
            if (position == images.size() && images.size() < 9) {
                deleteImg.setVisibility(View.INVISIBLE);
                imageView.getHierarchy().setPlaceholderImage(
                        R.drawable.icon_add);
            } else {
                imageView.setImageURI(getItem(position));
            }
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (selectedImages.size() < 9
                            && position == selectedImages.size()) {
                        mediaType = "1";
                        requestMediaPermission();
                    }
                }
            });
            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing by position and then notifying redraws every cell, so later images
                    // shift down one place and get new positions.
                    selectedImages.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Fetches the share packages on every tap and shows them the way the pin dialog does. A choice
     * stores the package and its price for updateTotalPrice and publishNew.
     */
    private void loadSharePrices() {
        shareCostList.clear();
        RequestParams params = new RequestParams();
        params.put("share_yibi_id", 3);
        HttpHelper.get("https://api.app.example/xfapi/index.php?act=setting_new&op=getSharePrice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("获取信息分类失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getIntValue("code") == 200) {
                    JSONArray jsonObjects = jsonObject.getJSONArray("datas");
                    final String[] shareTime = new String[jsonObjects.size()];
                    for (int i = 0; i < jsonObjects.size(); i++) {
                        JSONObject json = jsonObjects.getJSONObject(i);
                        Product item = new Product();
                        item.setId(json.getString("id"));
                        // The label combines count and price; for example, number "10" and price
                        // "2" give "10次/2元".
                        item.setName(json.getString("number") + "次/" + json.getString("price") + "元");
                        item.setPrice(json.getString("price"));
                        item.setShare_yibi_id(json.getString("share_yibi_id"));
                        item.setYibi_num(json.getString("yibi_num"));
                        shareTime[i] = item.getName();
                        shareCostList.add(item);
                    }
                    new AlertDialog.Builder(context)
                            .setTitle("分享费用")
                            .setItems(shareTime, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    shareNumView.setText(shareTime[which]);
                                    selectedShareCost = shareCostList.get(which);
                                    sharePrice=shareCostList.get(which).getPrice();
                                    updateTotalPrice();
                                }
                            })
                            .setNegativeButton("不使用分享费用", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    shareNumView.setText("不使用分享费用");
                                    // The no-share choice sets selectedShareCost to null, which
                                    // publishNew checks before it reads an id.
                                    selectedShareCost = null;
                                    sharePrice="0";
                                    updateTotalPrice();
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            }
        });
    }

    /**
     * Recomputes from the three fee strings each time, so any choice can be changed repeatedly
     * without the total drifting. The base fee is shown alone, and base plus pin plus share is
     * stored in totalPrice and shown; for example, "5", "10" and "2" sum to 17.
     */
    private void updateTotalPrice() {
        msgMoneyView.setText(basePrice);
        String total=BigDecimalUtils.add(basePrice,topPrice);
        totalPrice=BigDecimalUtils.add(total,sharePrice);
        moneyView.setText(BigDecimalUtils.add(total,sharePrice));
    }

    /**
     * Branches on the request code alone. Code 11 comes from the type row, and codes 2 and 3 come
     * from getTokenYes. Those three branches sit in try blocks, so a missing intent or extra is
     * logged instead of thrown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 10) {
            regionView.setText(intent.getStringExtra("region"));
        } else if (requestCode == 11) {
            try {
                typeView.setText(intent.getStringExtra("type"));
                typeId = intent.getStringExtra("typeId");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 2) {
            try {
                // The returned Forum replaces the current one. Its local media becomes the
                // preview, and its cover image is resized for upload by prepareVideoThumb.
                forum = (Forum) intent.getSerializableExtra("article");
                videoImageView.setImageURI(Uri.fromFile(new File(forum
                        .getLocalMedia().getPath())));
                deleteVideoView.setVisibility(View.VISIBLE);
                prepareVideoThumb(Uri.fromFile(new File(forum.getImageUrl())));
                // Message 2 readies the view with the video's URL before message 1 hands it
                // playerBean. Both run later on the main looper, in the order they were sent, so
                // playerBean is built by the time message 1 is handled.
                playerHandler.sendEmptyMessage(2);
                playerBean = new PlayerBean();
                playerBean.setUrl("");
                playerBean.setCurrentTime("00:00");
                playerBean.setEndTime("00:00");
                playerBean.setUploadProgress(0);
                playerBean.setImgUrl(forum.getImageUrl());
                ArrayList<String> playerUrls = new ArrayList<>();
                playerUrls.add(forum.getWeixin_url());
                playerBean.setPlayerUrls(playerUrls);
                ArrayList<String> lineNames = new ArrayList<>();
                lineNames.add("标清");
                playerBean.setLineNames(lineNames);
                playerHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            try {
                addUrl = (AddUrlBean) intent
                        .getSerializableExtra("addurl");
                // The preview and the delete icon appear only when the link has a local image
                // path; the link itself is kept either way.
                if (addUrl.getImgpath() != null) {
                    urlImageView.setBackground(null);
                    urlImageView.setImageURI(Uri.fromFile(new File(addUrl
                            .getImgpath())));
                    deleteUrlView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.re_region: // 发布信息区域
                showAreaDialog();
                break;
            case R.id.re_topTime: // 置顶信息时长
                loadTopTimePrices();
                break;
            case R.id.btn_publish: // 发布按钮
                // Publishing needs a bound mobile number: "0" opens the binding screen, "1"
                // publishes according to flag, and any other value does nothing.
                if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind")
                        .equals("0")) {
                    startActivity(new Intent(context, LoginBindActivity.class));
                } else if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind")
                        .equals("1")) {
                    if (flag == 1) {
                        publishNew();
                    } else if (flag == 2) {
                        publishEdit();
                    }
                }
                break;
            case R.id.re_type:
                Intent intent = new Intent(context, SecondSellTypeActivity.class);
                startActivityForResult(intent, 11);
                break;
            case R.id.iv_img:
                if (selectedImages.size() < 9) {
                    mediaType = "1";
                    requestMediaPermission();
                } else {
                    showToast2("图片最多可上传9张");
                }
                break;
            case R.id.iv_vedio_img:
                mediaType = "2";
                requestMediaPermission();
                break;
            case R.id.iv_detelvedio:
                // Setting forum to null hides the video and also makes publishNew skip every video
                // field.
                forum = null;
                videoImageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.addvedio));
                deleteVideoView.setVisibility(View.GONE);
                playerView.setVisibility(View.GONE);
                if(playerView!=null){
                    playerView.cancel();
                }
                break;
            case R.id.iv_imgurl:
                mediaType = "3";
                requestMediaPermission();
                break;
            case R.id.iv_detelurl:
                // Setting addUrl to null makes publishNew skip all link fields.
                addUrl = null;
                urlImageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.addurl));
                deleteUrlView.setVisibility(View.GONE);
                break;
            case R.id.re_share: // 分享
                loadSharePrices();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsecondsell_publish);
        // title is the page name given to the analytics calls in onResume and onPause; a "tag"
        // extra overrides it.
        title="HomeSecondhandPublish";
        if(!StringUtils.isEmpty(getIntent().getStringExtra("tag"))){
            title=getIntent().getStringExtra("tag");
        }
        // context must be set before initViews and loadPrice, which both use it. secondSell, flag
        // and typeId are read first because initViews fills the form from them, and when editing,
        // the listing's type id replaces the one from the intent.
        context = this;
        secondSell = (SecondSell) getIntent().getSerializableExtra("data");
        flag = getIntent().getIntExtra("flag", 0);
        typeId = getIntent().getStringExtra("typeId");
        initViews();
        loadPrice();
    }

    Handler handler = new Handler();
    // 每3秒保存一次草稿（内容和图片路径）
    Runnable saveDraftTask = new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps the loop running every three seconds until onDestroy removes
            // it.
            handler.postDelayed(this, 3000);
            String secondContent = contentEdit.getText().toString();
            UserInfoCache.getInstance(context).setUserInfo("secondContent", secondContent);
            if (selectedImages.size() != 0) {
                // Paths are joined with commas and no trailing comma; for example, two images give
                // "/a.jpg,/b.jpg", the format initViews splits when it restores a draft.
                String secondImage = "";
                for (int i = 0; i < selectedImages.size(); i++) {
                    if (i == selectedImages.size() - 1) {
                        secondImage = secondImage + selectedImages.get(i).getPath();
                    } else {
                        secondImage = secondImage + selectedImages.get(i).getPath() + ",";
                    }
                }
                UserInfoCache.getInstance(context).setUserInfo("secondImage", secondImage);
            } else {
                // An empty list writes an empty string, so a later restore doesn't bring back
                // images the user removed.
                UserInfoCache.getInstance(context).setUserInfo("secondImage", "");
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks stops the autosave loop, so it no longer reads views or writes
        // the cache after the activity is gone.
        handler.removeCallbacks(saveDraftTask);
        handler = null;
        saveDraftTask = null;
        if(playerView!=null){
            playerView.cancel();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // onPageEnd pairs with onPageStart in onResume and uses the same title, so the page time
        // is counted per visit.
        MobclickAgent.onPageEnd(title); // 统计页面
        MobclickAgent.onPause(this);
        if(playerView!=null){
            playerView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        if(playerView!=null){
            playerView.onResume();
        }
    }

    /**
     * Runs player steps on the main thread. Message 2 readies the view with the video's URL;
     * message 1 shows the view, shows the loading view once, pauses anything playing and then
     * loads playerBean.
     */
    private Handler playerHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    playerView.setVisibility(View.VISIBLE);
                    if(firstLoad){
                        // 首次加载时显示loading
                        playerView.showLoading();
                        firstLoad=false;
                    }
                    playerView.pausePlayer();
                    playerView.readyPlayer(playerBean,context);
                    break;
                case 2:
                    playerView.readyView(forum.getWeixin_url(),context);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built in onActivityResult before message 1 is sent; message 1 reads it.
     */
    PlayerBean playerBean;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the content field is registered with this listener. The parent is released again on
        // ACTION_UP, and returning false lets the edit text still handle the touch itself.
        if (v.getId()==R.id.et_content && CommonUtils.canVerticalScroll(contentEdit)){
            // 内容可滚动时禁止父布局拦截触摸事件，抬起时恢复
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction()==MotionEvent.ACTION_UP){
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

}
