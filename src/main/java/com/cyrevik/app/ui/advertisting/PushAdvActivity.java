/*
 * Screen where a user writes and publishes an advert. The advert has text, up to nine photos, an
 * optional video and link, a contact name and phone, a publishing scope from nationwide down to
 * county, and priced choices for duration, pinning and sharing. Each option list is fetched from
 * the server when its row is tapped and shown as a choice dialog; the pick fills fields that
 * updatePriceText sums and publishAdvert uploads. The scope buttons and the region picker result
 * share the province, city and county code and name fields, and a scope switch resets the type,
 * duration and share choices. A self-rescheduling task saves the text and photo paths every three
 * seconds so initViews can restore them. Photo, video and link actions first pass a permission
 * request whose grant handler dispatches on mediaRequestType; the region, video and link screens
 * report back through onActivityResult by request code.
 */
package com.cyrevik.app.ui.advertisting;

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
import android.text.TextUtils;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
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
import com.cyrevik.app.domain.DescribedItem;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.Lesson;
import com.cyrevik.app.domain.Product;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.player.AcodePlayerPublishView;
import com.cyrevik.app.player.bean.PlayerBean;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.pay.AllPayActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.FileUtils2;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.ExpandGridView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PushAdvActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Request codes handed to GalleryFinal for the camera and the gallery; the shared
     * galleryCallback receives them but treats both alike and appends every returned photo.
     */
    private final int requestCamera = 1000;
    private final int requestGallery = 1001;

    private List<Uri> pickedImages = new ArrayList<Uri>();
    /**
     * Photo list of the draft. The same instance backs ImageGridAdapter, the autosave task and the
     * upload loop, so changing it and then calling notifyDataSetChanged keeps the grid in step.
     * The add buttons open the pickers only while it holds fewer than nine items.
     */
    private List<Uri> imageUris = new ArrayList<Uri>();
    /**
     * Refilled by both loadAdvTypes and loadAdvDurations, and each clears it first. Their dialogs
     * read picks from per-response option lists instead, so selections do not depend on this
     * list's contents.
     */
    private List<DescribedItem> advTypeList = new ArrayList<DescribedItem>();
    private List<Product> sharePackageList = new ArrayList<Product>();

    private TextView regionText;
    private TextView totalPriceText;

    private TextView typeText;
    private TextView shareText;
    private TextView timeText;
    private LinearLayout moneyLayout;
    private DescribedItem advType = new DescribedItem();
    /**
     * Chosen share package. It is non-null at start and after a pick, and the dialog's decline
     * button sets it to null, which is why publishAdvert tests it before reading its id.
     */
    private Product sharePackage = new Product();

    private TextView topTimeText;
    private TextView nationwideText;
    private TextView provinceText;
    private TextView cityText;
    private TextView countyText;

    /**
     * Selected duration, sent as rates_id. initViews replaces it with a blank item and
     * loadAdvDurations with the chosen option.
     */
    private DescribedItem rate;


    /**
     * Region codes and names. loadRegionNames fills them from the located place and the region
     * picker result overwrites them. While a name is still empty, its scope button only shows a
     * toast and will not switch.
     */
    private String provinceCode = "";
    private String cityCode = "";
    private String countyCode = "";
    private String provinceName = "";
    private String cityName = "";
    private String countyName = "";
    /**
     * Display forms of the city and county names: a name over five characters becomes its first
     * three characters plus "...", so a six-character name shows as three characters and an
     * ellipsis, while a five-character name stays whole.
     */
    private String shortCityName = "";
    private String shortCountyName = "";

    /**
     * Scope level: 1 nationwide, 2 province, 3 city, 4 county. It decides which area ids
     * publishAdvert fills, is sent as area_type for pin prices, and is sent minus one as the type
     * when listing durations.
     */
    private int areaType = 1;

    private Button regionButton;
    private Button publishButton;
    private ScrollView scrollView;

    private Context context;
    private TextView advPriceText;

    private int spareCount = 0;
    /**
     * Duration price as a float. Publishing goes to payment only when this is above zero;
     * otherwise it goes straight to the advert detail screen.
     */
    private float extraPrice = 0.0F;

    /**
     * Price parts kept as strings and combined by updatePriceText. Each becomes "0" when its own
     * choice is declined, and the advert and share prices also return to "0" on every scope
     * switch.
     */
    private String advPrice = "0";
    private String topPrice = "0";
    private String sharePrice = "0";

    /**
     * Scope label passed to the payment screen as ordername; each scope button sets its own value.
     */
    private String orderName;
    /**
     * Sent as type when listing advert types: "0" for nationwide and "1" for the province, city
     * and county scopes.
     */
    private String typeCode = "0";

    /**
     * Pin options from the last loadTopPrices reply. topPricing holds the chosen one, or null
     * after "不置顶", and only a non-null choice with an id adds top_price_id to the upload.
     */
    private List<Lesson> topPricingList = new ArrayList<Lesson>();

    private Lesson topPricing;

    /**
     * Spinner shown during the upload; created once in initViews and dismissed by both response
     * callbacks.
     */
    private ProgressDialog progressDialog;


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Lets the content field scroll its own text inside the page ScrollView. Returning false
        // leaves the field's normal touch handling in place.
        if (v.getId() == R.id.et_content) {
            if (CommonUtils.canVerticalScroll(contentEdit)) {
                // While the field still has text to scroll, the parent must not take over the
                // drag, or the page would scroll instead of the text.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Lifting the finger ends the gesture, so the parent may intercept again and
                    // later drags scroll the page.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }


    /**
     * Grid adapter over the photo list with a trailing add tile. The tile exists only while there
     * are fewer than nine photos and has no list item behind it.
     */
    class ImageGridAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        List<Uri> images;

        public ImageGridAdapter(Context ctx, List<Uri> paths) {
            context = ctx;
            images = paths;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Cell count: 3 photos give 4 cells, the last being the add tile, while 9 photos give
            // exactly 9 cells and no tile.
            int count = images.size();
            if (count < 9) {
                return count + 1;
            }
            return count;
        }

        @Override
        public Uri getItem(int position) {
            // Valid only for photo positions; getView calls it only outside the add-tile branch,
            // where the position is below the list size.
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new cell rather than reusing convertView, so the image and
            // listener are rebound on every redraw.
            View view = inflater.inflate(R.layout.item_gridview_image, null);
            SimpleDraweeView photo = (SimpleDraweeView) view.findViewById(R.id.sdv_image);
            ImageView delete = (ImageView) view.findViewById(R.id.iv_detel);
            // The add tile is the cell one past the last photo, shown only under nine photos. It
            // gets the add placeholder and a hidden delete badge.
            if (position == images.size() && images.size() < 9) {
                photo.getHierarchy().setPlaceholderImage(R.drawable.icon_add);
                delete.setVisibility(View.INVISIBLE);
            } else {
                photo.setImageURI(getItem(position));
                delete.setVisibility(View.VISIBLE);
            }
            // The badge removes by the position captured at bind time. On the add tile the badge
            // is invisible and so takes no clicks. The notify call rebinds every cell to its
            // shifted position.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageUris.remove(position);
                    imageAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    /**
     * Autosave task. The content text goes under advContent, and the photo paths go under advImage
     * joined by commas, so /p/a.jpg and /p/b.jpg become "/p/a.jpg,/p/b.jpg". An empty list stores
     * "". initViews splits this string to restore the draft, and onDestroy removes the pending
     * run.
     */
    Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            // Posting the next run first keeps the three-second cycle alive even if the saving
            // below throws.
            handler.postDelayed(this, 3000);
            String content = contentEdit.getText().toString();
            UserInfoCache.getInstance(context).setUserInfo("advContent", content);
            if (!(imageUris.size() == 0)) {
                String imagestring = "";
                for (int i = 0; i < imageUris.size(); i++) {
                    // Only the last path is written without a trailing comma, so the string splits
                    // back into exactly the saved paths.
                    if (i == imageUris.size() - 1) {
                        imagestring += imageUris.get(i).getPath();
                    } else {
                        imagestring += imageUris.get(i).getPath() + ",";
                    }
                }
                UserInfoCache.getInstance(context).setUserInfo("advImage", imagestring);
            } else {
                UserInfoCache.getInstance(context).setUserInfo("advImage", "");
            }
        }
    };

    /**
     * Two-item menu for an existing photo. position comes from the grid click and indexes
     * imageUris directly.
     */
    private void showImageMenu(final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_social_main);
        TextView bigPhotoView = (TextView) window.findViewById(R.id.tv_content1);
        bigPhotoView.setText("看大图");
        bigPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file URI is offered to any external viewer that handles images.
                intent.setDataAndType(imageUris.get(position), "image/*");
                startActivity(intent);
                dialog.cancel();
            }
        });
        TextView deleteImageView = (TextView) window.findViewById(R.id.tv_content2);
        deleteImageView.setText("删除");
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal shifts later photos down one index; the notify rebinds positions so the
                // grid and the list agree again.
                imageUris.remove(position);
                imageAdapter.notifyDataSetChanged();
                dialog.cancel();
            }
        });
    }

    /**
     * Makes the large thumbnail for a video frame. FileUtils2.save is called with the name big_
     * plus the source file name, and videoThumbUri is set only if /sdcard/cyrevik/big_<name>
     * exists afterwards. publishAdvert rebuilds that same path from videoThumbUri, so both places
     * must use the same naming.
     */
    private void setVideoThumb(Uri uri) {
        if (uri == null) {
            Toast.makeText(getApplicationContext(), "添加图片失败,请重试...", Toast.LENGTH_SHORT).show();
        } else {
            String path = uri.getPath();
            // Name after the last slash: /x/y/frame.jpg gives frame.jpg, and so big_frame.jpg.
            String substring = path.substring(path.lastIndexOf("/") + 1);
            FileUtils2.save(path, 200, "big_" + substring);
            if (new File("/sdcard/cyrevik/big_" + substring).exists()) {
                videoThumbUri = uri;
            } else {
                Toast.makeText(getApplicationContext(), "添加图片失败,请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private ImageGridAdapter imageAdapter;
    private ExpandGridView imageGrid;

    private LinearLayout addImageLayout;
    private SimpleDraweeView videoImageView;
    private SimpleDraweeView urlImageView;
    private LinearLayout addUrlLayout;
    private LinearLayout addVideoLayout;
    private ImageView deleteUrlView;
    private ImageView deleteVideoView;
    /**
     * Video draft. It is an empty Forum after initViews, the returned article after the video
     * screen, and null after deletion; publishAdvert sends video fields only while it is non-null
     * and those fields are set.
     */
    private Forum article;
    /**
     * Link draft with the same lifecycle as article: empty bean, then the link screen's result,
     * then null after deletion.
     */
    private AddUrlBean addUrl;
    /**
     * Set only when setVideoThumb finds the generated file; publishAdvert derives the video_thumb
     * file from it.
     */
    private Uri videoThumbUri;
    private AcodePlayerPublishView playerView;
    /**
     * Built when a video comes back and read by mediaHandler's message 1 to prepare the player.
     */
    PlayerBean playerBean;

    /**
     * Binds views and listeners, sets the nationwide defaults, prefills contact fields, restores a
     * saved draft and starts the autosave cycle. It needs context already set and handler already
     * built, which onCreate and the field initializer provide.
     */
    private void initViews() {
        playerView = (AcodePlayerPublishView) findViewById(R.id.acodePlayerView);
        // One dialog instance is reused for every upload attempt.
        progressDialog = new ProgressDialog(context);
        article = new Forum();
        addUrl = new AddUrlBean();
        rate = new DescribedItem();
        topTimeText = (TextView) findViewById(R.id.tv_toptime);


        findViewById(R.id.re_topTime).setOnClickListener(this);
        findViewById(R.id.re_region).setOnClickListener(this);
        imageGrid = (ExpandGridView) findViewById(R.id.gridview);
        // The adapter holds the same list object as imageUris, so the draft photos restored below
        // appear after notifyDataSetChanged.
        imageAdapter = new ImageGridAdapter(context, imageUris);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap on the add tile, meaning the position equals the photo count while under
                // nine, goes through the permission request to the camera or gallery choice. Any
                // other cell opens the view or delete menu for that photo.
                if (imageUris.size() < 9 && position == imageUris.size()) {
                    mediaRequestType = "1";
                    requestMediaPermissions();
                } else {
                    showImageMenu(position);
                }
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // The scroll view may take focus ahead of its children and requests focus on each touch,
        // so touching the page can pull focus out of the edit fields.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.requestFocusFromTouch();
                return false;
            }
        });

        contentEdit = (EditText) findViewById(R.id.et_content);
        // Routed to the activity's onTouch, which handles scrolling this field inside the page.
        contentEdit.setOnTouchListener(this);

        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        typeText = (TextView) findViewById(R.id.tv_type);
        shareText = (TextView) findViewById(R.id.tv_sharenum);

        // A type name passed in by the caller replaces the layout's type label.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("typeName"))) {
            typeText.setText(getIntent().getStringExtra("typeName"));
        }
        timeText = (TextView) findViewById(R.id.tv_time);
        regionText = (TextView) findViewById(R.id.tv_sheng);
        regionButton = (Button) findViewById(R.id.btn_region);
        publishButton = (Button) findViewById(R.id.btn_publish);
        addImageLayout = (LinearLayout) findViewById(R.id.ll_addimg);
        videoImageView = (SimpleDraweeView) findViewById(R.id.iv_vedio_img);
        urlImageView = (SimpleDraweeView) findViewById(R.id.iv_imgurl);
        deleteUrlView = (ImageView) findViewById(R.id.iv_detelurl);
        deleteVideoView = (ImageView) findViewById(R.id.iv_detelvedio);
        addUrlLayout = (LinearLayout) findViewById(R.id.ll_addurl);
        addVideoLayout = (LinearLayout) findViewById(R.id.ll_addvedio);
        nationwideText = (TextView) findViewById(R.id.tv_quanguo);
        provinceText = (TextView) findViewById(R.id.tv_quanshe);
        cityText = (TextView) findViewById(R.id.tv_quanshi);
        countyText = (TextView) findViewById(R.id.tv_quanxianqu);


        nationwideText.setOnClickListener(this);
        provinceText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        countyText.setOnClickListener(this);
        regionButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        addImageLayout.setOnClickListener(this);
        addUrlLayout.setOnClickListener(this);
        addVideoLayout.setOnClickListener(this);
        deleteVideoView.setOnClickListener(this);
        deleteUrlView.setOnClickListener(this);
        findViewById(R.id.re_advType).setOnClickListener(this);
        findViewById(R.id.re_advTime).setOnClickListener(this);
        findViewById(R.id.re_share).setOnClickListener(this);

        moneyLayout = (LinearLayout) findViewById(R.id.layout_money);
        totalPriceText = (TextView) findViewById(R.id.tv_money);
        advPriceText = (TextView) findViewById(R.id.tv_msgmoney);
        // These defaults match the initial scopeCode "5", areaTypeCode "1" and areaType 1, so the
        // screen opens in nationwide scope.
        orderName = "全国推广";
        regionText.setText("全国");
        shareText.setText("使用分享");
        timeText.setText("选择信息时长");

        // Contact fields default to the cached tel and username when present.
        if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("tel"))) {
            phoneEdit.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
        }

        if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("username"))) {
            nameEdit.setText(UserInfoCache.getInstance(context).getUserInfo("username"));
        }

        if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("advContent"))) {
            contentEdit.setText(UserInfoCache.getInstance(context).getUserInfo("advContent"));
        }
        // Draft photos come back from the comma-joined path string. A path whose file no longer
        // exists is dropped, so the restored list can be shorter than the saved one.
        if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("advImage"))) {
            String[] split = UserInfoCache.getInstance(context).getUserInfo("advImage").split(",");
            for (int i = 0; i < split.length; i++) {
                File file = new File(split[i]);
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    imageUris.add(uri);
                }

            }
            imageAdapter.notifyDataSetChanged();
        }

        // Starts the three-second autosave; saveTask keeps posting itself again until onDestroy
        // removes it.
        handler.postDelayed(saveTask, 3000);
    }

    private void openRegionPicker() {
        // Opens the region picker with request code 0; its result is read in onActivityResult.
        Intent intent = new Intent();
        intent.setClass(PushAdvActivity.this, PushDialogActivity.class);
        startActivityForResult(intent, 0);
    }

    private void publishAdvert() {
        // Checks run in order and only the first failure is shown: content, type label, duration
        // label, contact name, phone present and exactly 11 characters, then region label. Once
        // all pass, the advert is posted with its files and the reply decides the next screen.
        if (TextUtils.isEmpty(contentEdit.getText())) {
            DialogUtils.showErrorDialog(this, "信息内容不能为空");
        } else if (TextUtils.isEmpty(typeText.getText()) || "选择信息类型".equals(typeText.getText().toString())) {
            DialogUtils.showErrorDialog(this, "请选择信息类型");

        } else if (timeText.getText().equals("选择信息时长")) {
            DialogUtils.showErrorDialog(this, "请选择信息时长");

        } else if (TextUtils.isEmpty(nameEdit.getText())) {

            DialogUtils.showErrorDialog(this, "联系人不能为空");
        } else if (TextUtils.isEmpty(phoneEdit.getText())) {

            DialogUtils.showErrorDialog(this, "联系方式不能空");
        } else if (phoneEdit.getText().length() != 11) {

            DialogUtils.showErrorDialog(this, "请输入正确的联系方式");
        } else if (TextUtils.isEmpty(regionText.getText())) {

            DialogUtils.showErrorDialog(this, "请选择发布区域");
        } else {


            // Blocks a second submission until a callback makes the button clickable again. The
            // spinner can be cancelled while the request keeps running.
            publishButton.setClickable(false);

            progressDialog.setMessage("上传数据中...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            RequestParams params = new RequestParams();
            // areaTypeCode is "1" for nationwide and "2" for any narrower scope; the exact level
            // is carried by the three area ids below.
            params.put("area_type", areaTypeCode);
            params.put("relation_men", nameEdit.getText().toString());
            params.put("relation_tel", phoneEdit.getText().toString());
            params.put("content", contentEdit.getText());
            params.put("type_id", advType.getId());
            params.put("type", advType.getTitle());
            // Area ids by scope: nationwide sends 0 for all three, province sends its code and two
            // zeros, city adds the city code, and county sends all three codes. Any other areaType
            // value adds none of them.
            if (areaType == 1) {//(全国)
                params.put("areap_id", 0);
                params.put("areac_id", 0);
                params.put("areax_id", 0);

            } else if (areaType == 2) {//全省
                params.put("areap_id", provinceCode);
                params.put("areac_id", 0);
                params.put("areax_id", 0);

            } else if (areaType == 3) {//(全市)
                params.put("areap_id", provinceCode);
                params.put("areac_id", cityCode);
                params.put("areax_id", 0);

            } else if (areaType == 4) {//(县区)
                params.put("areap_id", provinceCode);
                params.put("areac_id", cityCode);
                params.put("areax_id", countyCode);

            }

            // The chosen duration; before any pick this is the blank item made in initViews.
            params.put("rates_id", rate.getId());
            // "不使用分享费用" leaves sharePackage null, so it is read only when a package is set.
            if (sharePackage != null) params.put("yibi_spec_id", sharePackage.getId());

            // Each photo whose file exists and is non-empty goes through
            // FileUtils2.file2byte(path, 60) and is sent as file[i] under a time-based .jpg name.
            // A null result skips that photo. i is the list index, so a skipped photo leaves a
            // gap: with photo 1 missing, the keys are file[0] and file[2].
            for (int i = 0; i < imageUris.size(); i++) {

                String path = imageUris.get(i).getPath();
                File file = new File(path);
                if (file.exists() && file.length() > 0) {
                    // file2byte runs twice, once to test for null and once for the bytes actually
                    // sent.
                    if (FileUtils2.file2byte(path, 60) != null) {
                        params.put("file[" + i + "]", new ByteArrayInputStream(FileUtils2.file2byte(path, 60)), FileUtils2.getNowTime() + ".jpg");
                    }
                }
            }
            // The cached login key goes with every upload.
            params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
            // A pin option is sent only after one was chosen and has an id.
            if (topPricing != null && topPricing.getId() != null) {
                params.put("top_price_id", topPricing.getId());
            }
            if (sharePackage != null && sharePackage.getId() != null) {
                params.put("yibi_spec_id", sharePackage.getId());
            }

            if (article != null) {
                if (article.getVideoUrl() != null) {
                    params.put("video_content", article.getVideoUrl());
                }
                // video_thumb is the big_ file that setVideoThumb produced, rebuilt from
                // videoThumbUri. If that URI was never set, getPath throws inside the try and the
                // upload goes ahead without a thumb.
                if (article.getImageUrl() != null) {
                    try {
                        String path = videoThumbUri.getPath();
                        String substring = path.substring(path.lastIndexOf("/") + 1);
                        params.put("video_thumb", new File("/sdcard/cyrevik/big_" + substring));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (article.getVideoUrl() != null) {
                    params.put("video_content", article.getVideoUrl());
                }

            }
            // Link fields: the image name is prefixed with the fixed image host and trimmed, and
            // the target and text go as they are. After the link is deleted addUrl is null and
            // none of them is sent.
            if (addUrl != null) {
                if (addUrl.getImageUrl() != null) {
                    params.put("link_img", ("http://img.example/" + addUrl.getImageUrl()).trim());
                }
                if (addUrl.getUrl() != null) {
                    params.put("link_content", addUrl.getUrl());
                }
                if (addUrl.getContent() != null) {
                    params.put("link_text", addUrl.getContent());
                }

            }
            params.toString();
            // Both callbacks dismiss the spinner and make the publish button clickable again
            // before anything else.
            HttpHelper.post("https://api.example/xfapi/index.php?act=unitary_advert&op=adverAdd", params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(int code, Header[] headers, byte[] content, Throwable error) {
                            progressDialog.dismiss();
                            publishButton.setClickable(true);
                            showToast2("服务器访问失败");
                        }

                        @Override
                        public void onSuccess(int code, Header[] headers, byte[] content) {
                            progressDialog.dismiss();
                            publishButton.setClickable(true);
                            final String result = new String(content);
                            JSONObject jsonObject = JSON.parseObject(result);
                            // The reply is accepted only with code 200 and no "error" substring
                            // anywhere in the body. A body containing it shows datas.error
                            // instead, and any other code just closes the spinner.
                            if (jsonObject.getIntValue("code") == 200) {
                                JSONObject json = jsonObject.getJSONObject("datas");
                                if (!result.contains("error")) {
                                    Intent intent = new Intent();

                                    String id = json.getString("id");
                                    // A paid duration opens the payment screen with the shown
                                    // total, the reply's info and order_sn, type "333" and the
                                    // scope label, and finishes without clearing the saved draft.
                                    // A free one opens the advert detail, clears advContent and
                                    // advImage, then finishes.
                                    if (extraPrice > 0) {
                                        String info = json.getString("info");
                                        String order = json.getString("order_sn");
                                        intent.setClass(context, AllPayActivity.class);
                                        intent.putExtra("money", totalPriceText.getText());
                                        intent.putExtra("info", info);
                                        intent.putExtra("type", "333");
                                        intent.putExtra("id", id);
                                        intent.putExtra("order", order);
                                        intent.putExtra("ordername", orderName);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        context.startActivity(new Intent(context, AdverDetailActivity2.class).putExtra("id", id).putExtra("info_type", "1"));
                                        UserInfoCache.getInstance(context).setUserInfo("advContent", "");
                                        UserInfoCache.getInstance(context).setUserInfo("advImage", "");
                                        finish();
                                    }

                                } else {
                                    showToast2(json.getString("error"));
                                }

                            }
                        }

                    });
        }
    }

    //分享价格
    private void loadSharePrices() {
        // Fetches share packages for the current scope, sent as share_yibi_id from scopeCode, and
        // shows them as a choice dialog. Each label is number + "次/" + price + "元", so number 10
        // and price 5 give "10次/5元".
        sharePackageList.clear();
        RequestParams params = new RequestParams();
        params.put("share_yibi_id", scopeCode);

        HttpHelper.get("https://api.example/xfapi/index.php?act=setting_new&op=getSharePrice", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] content) {
                        JSONObject jsonObject = JSON.parseObject(new String(content));
                        if (jsonObject.getIntValue("code") == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("datas");
                            final String[] names = new String[jsonArray.size()];
                            for (int index = 0; index < jsonArray.size(); index++) {
                                JSONObject object = jsonArray.getJSONObject(index);
                                Product item = new Product();
                                item.setId(object.getString("id"));
                                item.setName(object.getString("number") + "次/" + object.getString("price") + "元");
                                item.setPrice(object.getString("price"));
                                item.setShare_yibi_id(object.getString("share_yibi_id"));
                                item.setYibi_num(object.getString("yibi_num"));
                                names[index] = item.getName();
                                // sharePackageList is filled in the same order as names, so the
                                // dialog's index which points at the matching package.
                                sharePackageList.add(item);
                            }
                            new AlertDialog.Builder(context).setTitle("分享费用")
                                    .setItems(names, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            shareText.setText(names[which]);
                                            // Picking stores the package and its price, then
                                            // recomputes the shown totals.
                                            sharePackage = sharePackageList.get(which);
                                            sharePrice = sharePackageList.get(which).getPrice();
                                            updatePriceText();
                                        }
                                    }).setNegativeButton("不使用分享费用", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    // Declining sets the label, nulls the package and zeroes the
                                    // share price, so publishAdvert sends no package id for it.
                                    shareText.setText("不使用分享费用");
                                    sharePackage = null;
                                    sharePrice = "0";
                                    updatePriceText();
                                    di.dismiss();
                                }
                            }).create().show();
                        }
                    }

                    @Override
                    public void onFailure(int code, Header[] headers, byte[] content, Throwable error) {
                        showToast2("获取信息分类失败");
                    }
                });
    }

    //广告类型

    private void loadAdvTypes() {
        // Fetches advert types for typeCode, "0" nationwide and "1" otherwise, and lets the user
        // pick one; the pick sets the label and advType, whose id and title are uploaded. A parse
        // or field error is caught and printed, so a bad reply shows nothing.
        advTypeList.clear();
        RequestParams params = new RequestParams();
        params.put("type", typeCode);
        HttpHelper.get("https://api.example/xfapi/index.php?act=unitary_advert&op=get_adver_class", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] content) {
                        final String result = new String(content);
                        try {
                            JSONObject jsonObject = JSON.parseObject(result);
                            if (jsonObject.getIntValue("code") == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("datas");
                                final String[] names = new String[jsonArray.size()];
                                final List<DescribedItem> options = new ArrayList<>();
                                for (int index = 0; index < jsonArray.size(); index++) {
                                    JSONObject object = jsonArray.getJSONObject(index);
                                    DescribedItem item = new DescribedItem();
                                    item.setId(object.getString("id"));
                                    item.setTitle(object.getString("adc_type"));
                                    names[index] = item.getTitle();
                                    advTypeList.add(item);
                                    options.add(item);
                                }
                                new AlertDialog.Builder(context).setTitle("信息类型")
                                        .setItems(names, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {
                                                typeText.setText(names[which]);
                                                // options belongs to this response only, so other
                                                // loads do not change it. Cancel leaves the earlier
                                                // choice.
                                                advType = options.get(which);

                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {

                                        di.dismiss();
                                    }
                                }).create().show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, Header[] headers, byte[] content, Throwable error) {
                        showToast2("获取信息分类失败");
                    }
                });
    }

    /**
     * Prefills region fields from the app's located province, city and address through the local
     * area table. It looks up the province row by name at deep "1", the city row by name at deep
     * "2", and the county row by name under the city's code. Nothing is set unless the city row
     * exists with a code, so the names stay empty.
     */
    private void loadRegionNames() {
        RegionEntry provice=DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder().where(AreaInfoDao.Properties.name.eq(MYApplication.getInstance().getProvnice()),
                AreaInfoDao.Properties.deep.eq("1")).build().unique();
        RegionEntry header=DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder().where(AreaInfoDao.Properties.name.eq(MYApplication.getInstance().getCity()),
                AreaInfoDao.Properties.deep.eq("2")).build().unique();
        if (header != null && !StringUtils.isEmpty(header.getCode())) {
            RegionEntry headers=DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder().where(AreaInfoDao.Properties.name.eq(MYApplication.getInstance().getAddress()),
                    AreaInfoDao.Properties.superior.eq(header.getCode())).build().unique();
            // The province code is taken from the city row's superior, not from the province row.
            // Only the province name uses that row, and it falls back to the raw located name when
            // no row is found.
            provinceCode = header.getSuperior();
            cityCode = header.getCode();
            // Without a county row, the county code and name stay empty and the county scope
            // button keeps refusing to switch.
            countyCode = headers != null ? headers.getCode() : "";

            if (provice != null) {
                provinceName = provice.getName();
            } else {
                provinceName = MYApplication.getInstance().getProvnice();
            }
            cityName = header.getName();
            countyName = headers != null ? headers.getName() : "";


            // Same shortening as onActivityResult: a seven-character name becomes its first three
            // characters plus "...", and a five-character name is kept whole.
            if (cityName.length() > 5) {
                shortCityName = cityName.substring(0, 3) + "...";
            } else {
                shortCityName = cityName;
            }
            if (countyName.length() > 5) {
                shortCountyName = countyName.substring(0, 3) + "...";
            } else {
                shortCountyName = countyName;
            }
        }
    }


    /**
     * 获取权限成功
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> permissions) {
        // Runs when request 100 is granted. mediaRequestType, set by the button that started the
        // request, picks the next step: "1" the camera or gallery dialog, "2" the video screen
        // with code 2, "3" the link screen with code 3. The last two report back through
        // onActivityResult.
        if ("1".equals(mediaRequestType)) {
            showMediaPickDialog();
        } else if ("2".equals(mediaRequestType)) {
            Intent intent = new Intent();
            intent.setClass(PushAdvActivity.this, PushAddVidioActivity.class);
            startActivityForResult(intent, 2);
        } else if ("3".equals(mediaRequestType)) {
            Intent intent = new Intent();
            intent.setClass(PushAdvActivity.this, PushAddUrlActivity.class);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * 获取权限失败
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> permissions) {
        // Only a permanent denial gets a dialog leading to the app settings, again under code 100;
        // an ordinary denial shows nothing.
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            AndPermission.defaultSettingDialog(this, 100).setTitle("权限申请失败")
                    .setMessage("您拒绝了我们调取相机及相册的权限，请去设置中授权")
                    .setPositiveButton("好，去设置")
                    .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();
                        }
                    })
                    .show();
        }
    }

    //置顶时长

    private void loadTopPrices() {
        // Fetches pin durations for goods_id 1 and the current areaType, then offers them as a
        // choice dialog.
        topPricingList.clear();
        RequestParams params = new RequestParams();
        params.put("goods_id", 1);
        params.put("area_type", areaType);
        HttpHelper.get("https://api.example/xfapi/index.php?act=test&op=get_top_pricing", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] content) {
                        final String result = new String(content);
                        JSONObject jsonObject;
                        try {
                            jsonObject = JSON.parseObject(result);
                        } catch (JSONException e) {
                            jsonObject = null;
                        }
                        // A body that is not valid JSON returns quietly, with no toast.
                        if (jsonObject == null) {
                            return;
                        }
                        if (jsonObject.getIntValue("code") == 200) {

                            if (!result.contains("error")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("datas");
                                final String[] names = new String[jsonArray.size()];
                                for (int index = 0; index < jsonArray.size(); index++) {
                                    JSONObject object = jsonArray.getJSONObject(index);
                                    Lesson item = new Lesson();
                                    item.setId(object.getString("id"));
                                    item.setDuration(object.getString("duration"));
                                    item.setName(object.getString("name"));
                                    item.setPrice(object.getString("price"));
                                    item.setAddtime(object.getString("addtime"));
                                    // Label is name + "/" + price + "元", so a name A with price 20
                                    // shows as "A/20元".
                                    names[index] = item.getName() + "/" + item.getPrice() + "元";
                                    topPricingList.add(item);
                                }
                                new AlertDialog.Builder(context).setTitle("置顶信息时长")
                                        .setItems(names, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {
                                                topTimeText.setText(names[which]);
                                                // Picking stores the option and its price and
                                                // recomputes totals; "不置顶" below clears them to null
                                                // and "0".
                                                topPricing = topPricingList.get(which);
                                                topPrice = topPricingList.get(which).getPrice();
                                                updatePriceText();
                                            }
                                        }).setNegativeButton("不置顶", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        topTimeText.setText("不置顶");
                                        topPricing = null;
                                        topPrice = "0";
                                        updatePriceText();
                                        di.dismiss();
                                    }
                                }).create().show();
                            } else {
                                showToast2("获取信息时长错误");
                            }
                        }



                    }

                    @Override
                    public void onFailure(int code, Header[] headers, byte[] content, Throwable error) {
                        showToast2("服务器访问失败...");
                    }
                });
    }

    //广告时长
    private void loadAdvDurations() {
        // Fetches durations for the scope; type is areaType minus one, so nationwide sends 0 and
        // county sends 3.
        advTypeList.clear();
        RequestParams params = new RequestParams();
        params.put("type", areaType - 1);
        HttpHelper.get("https://api.example/xfapi/index.php?act=unitary_advert&op=get_adver_price", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] content) {
                        final String result = new String(content);
                        JSONObject jsonObject = JSON.parseObject(result);
                        if (jsonObject.getIntValue("code") == 200) {
                            if (!result.contains("error")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("datas");
                                // An empty list for this scope gets a toast instead of an empty
                                // dialog.
                                if (jsonArray.size() != 0) {
                                    final String[] names = new String[jsonArray.size()];
                                    final List<DescribedItem> options = new ArrayList<>();
                                    for (int index = 0; index < jsonArray.size(); index++) {
                                        JSONObject object = jsonArray.getJSONObject(index);
                                        DescribedItem item = new DescribedItem();
                                        item.setId(object.getString("id"));
                                        item.setTitle(object.getString("adver_longtime"));
                                        item.setDescribe(object.getString("adver_price"));
                                        item.setNumber(object.getString("privilege_num"));
                                        names[index] = item.getTitle();
                                        advTypeList.add(item);
                                        options.add(item);
                                    }
                                    new AlertDialog.Builder(context).setTitle("信息时长")
                                            .setItems(names, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface di, int which) {
                                                    timeText.setText(names[which]);
                                                    // The pick is always stored as rate, and its id is
                                                    // uploaded as rates_id.
                                                    rate = options.get(which);

                                                    // A positive price sets both extraPrice and advPrice
                                                    // and refreshes totals: "30" gives extraPrice 30.0
                                                    // and advPrice "30". A price of zero sets extraPrice
                                                    // to 0, which later sends publishing straight to the
                                                    // detail screen.
                                                    if (Float.valueOf(options.get(which).getDescribe()) > 0) {
                                                        extraPrice = Float.valueOf(options.get(which).getDescribe());

                                                        advPrice = options.get(which).getDescribe();

                                                        updatePriceText();
                                                    } else {
                                                        extraPrice = 0.0f;
                                                    }

                                                }
                                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int i) {

                                            di.dismiss();
                                        }
                                    }).create().show();

                                } else {
                                    showToast2("此区域暂无信息时长分类");
                                }
                            } else {
                                showToast2("获取信息时长错误");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, Header[] headers, byte[] content, Throwable error) {
                        showToast2("获取信息时长失败");
                    }
                });
    }

    /**
     * Form fields read by validation, upload and autosave; initViews binds them.
     */
    private EditText contentEdit;
    private EditText nameEdit;
    private EditText phoneEdit;


    /**
     * Camera or gallery choice for new photos. The camera uses the app-wide config, while the
     * gallery first rebuilds photoConfig so multi-select is capped at the free slots. Both report
     * to galleryCallback.
     */
    private void showMediaPickDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_social_main);
        TextView cameraView = (TextView) window.findViewById(R.id.tv_content1);
        cameraView.setText("拍照");
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFinal.openCamera(requestCamera, MYApplication.functionConfig, galleryCallback);
                dialog.cancel();
            }
        });
        TextView galleryView = (TextView) window.findViewById(R.id.tv_content2);
        galleryView.setText("相册");
        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildPhotoConfig();
                GalleryFinal.openGalleryMuti(requestGallery, photoConfig, galleryCallback);
                dialog.cancel();
            }
        });
    }

    /**
     * Which media action the pending permission request belongs to: "1" photos, "2" video, "3"
     * link; getTokenYes reads it.
     */
    private String mediaRequestType = "";

    private FunctionConfig photoConfig;
    /**
     * Shared camera and gallery callback. It appends each returned photo path as a file URI and
     * refreshes the grid; a null list adds nothing, and a failure only shows its message.
     */
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showToast2(errorMsg);
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                for (int i = 0; i < resultList.size(); i++) {
                    Uri fromFile = Uri.fromFile(new File(resultList.get(i).getPhotoPath()));
                    imageUris.add(fromFile);
                }

                imageAdapter.notifyDataSetChanged();
            }
        }
    };

    private void buildPhotoConfig() {
        // The multi-select cap is the number of free slots, so 6 photos leave 3. It is built right
        // before the gallery opens so it reflects the current count.
        photoConfig = new FunctionConfig.Builder().setMutiSelectMaxSize(9 - imageUris.size()).build();
    }

    /**
     * 申请权限
     */
    private void requestMediaPermissions() {
        // Asks for camera, storage read and audio permissions under request code 100.
        // callback(this) routes the outcome to the methods annotated with that code. When a
        // rationale is due, a dialog lets the user resume or cancel the request.
        AndPermission.with(this).requestCode(100).permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO).callback(this)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(PushAdvActivity.this).setTitle("友好提醒").setMessage("允许”示例应用“在你使用该应用时调取你的相机吗？如果再次拒绝你将无法使用拍照及相册功能。").setPositiveButton("好", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rationale.resume();
                            }
                        }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rationale.cancel();
                            }
                        }).show();
                    }
                })
                .start();
    }

    /**
     * scopeCode is "5" nationwide, "6" province, "7" city and "8" county; it is sent as
     * share_yibi_id and decides the region label after picking. areaTypeCode is "1" nationwide and
     * "2" for the other scopes.
     */
    private String scopeCode = "5";
    private String areaTypeCode = "1";

    /**
     * Shows the advert price and the total, built with BigDecimalUtils.add from the advert and pin
     * prices and then the share price. Called after every price choice and every scope switch.
     */
    private void updatePriceText() {

        advPriceText.setText(advPrice);

        String sub = BigDecimalUtils.add(advPrice, topPrice);
        String all = BigDecimalUtils.add(sub, sharePrice);
        totalPriceText.setText(all);

    }

    @Override
    public void back(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null result leaves all state unchanged. Inside each branch, errors are caught and
        // printed.
        if (data != null) {

            if (requestCode == 0) {
                try {
                    data.getStringExtra("cityname");
                    // A null name makes length() throw below after these codes are already
                    // assigned; the new codes stay while the label is left as it was.
                    provinceCode = data.getStringExtra("id1");
                    cityCode = data.getStringExtra("id2");

                    countyCode = data.getStringExtra("id3");
                    provinceName = data.getStringExtra("Provincename");
                    cityName = data.getStringExtra("CityName");
                    countyName = data.getStringExtra("DistrictName");

                    if (cityName.length() > 5) {
                        shortCityName = cityName.substring(0, 3) + "...";
                    } else {
                        shortCityName = cityName;
                    }
                    if (countyName.length() > 5) {
                        shortCountyName = countyName.substring(0, 3) + "...";
                    } else {
                        shortCountyName = countyName;

                    }
                    // The label follows the current scope, which picking a region does not change:
                    // province only, province with full city, county only, or "全国" for nationwide.
                    if (scopeCode.equals("6")) {
                        regionText.setText(provinceName);
                    } else if (scopeCode.equals("7")) {
                        regionText.setText(provinceName + " " + cityName);

                    } else if (scopeCode.equals("8")) {
                        regionText.setText(countyName);
                    } else if (scopeCode.equals("5")) {
                        regionText.setText("全国");
                    } else {
                        regionText.setText(provinceName + " " + shortCityName + " " + shortCountyName);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 2) {
                try {
                    // The returned article replaces the video draft, and its local media becomes
                    // the preview image.
                    article = (Forum) data.getSerializableExtra("article");
                    videoImageView.setImageURI(Uri.fromFile(new File(article.getLocalMedia().getPath())));
                    deleteVideoView.setVisibility(View.VISIBLE);
                    // The article's image path is the frame used for the big thumbnail that
                    // publishAdvert uploads.
                    setVideoThumb(Uri.fromFile(new File(article.getImageUrl())));
                    // Message 2 readies the player view with the article's URL and message 1 shows
                    // it. Both are handled after this method returns and in send order, so
                    // playerBean is already built when message 1 runs.
                    mediaHandler.sendEmptyMessage(2);
                    playerBean = new PlayerBean();
                    playerBean.setUrl("");
                    playerBean.setCurrentTime("00:00");
                    playerBean.setEndTime("00:00");
                    playerBean.setUploadProgress(0);
                    playerBean.setImgUrl(article.getImageUrl());

                    ArrayList<String> playerUrls = new ArrayList<String>();
                    playerUrls.add(article.getWeixin_url());
                    playerBean.setPlayerUrls(playerUrls);
                    ArrayList<String> lineNames = new ArrayList<String>();
                    lineNames.add("标清");
                    playerBean.setLineNames(lineNames);
                    mediaHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 3) {
                try {
                    // The returned bean replaces the link draft.
                    addUrl = (AddUrlBean) data.getSerializableExtra("addurl");
                    if (addUrl.getImgpath() != null) {
                        // A local image path clears the placeholder background, shows the image
                        // and reveals the delete badge.
                        urlImageView.setBackground(null);
                        urlImageView.setImageURI(Uri.fromFile(new File(addUrl.getImgpath())));
                        deleteUrlView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Base handling runs for every result, including a null one.
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onClick(View v) {
        // Click dispatch for every view bound in initViews.
        switch (v.getId()) {
            case R.id.re_advTime:
                if ("0".equals(scopeCode)) {
                    showToast2("请选择发布区域");
                } else {
                    loadAdvDurations();
                }
                break;
            case R.id.re_topTime:
                loadTopPrices();
                break;
            case R.id.re_share:
                if ("0".equals(scopeCode)) {
                    showToast2("请选择发布区域");
                } else {
                    loadSharePrices();
                }
                break;
            case R.id.btn_region:
                openRegionPicker();
                break;
            case R.id.re_region:
                openRegionPicker();
                break;
            case R.id.btn_publish:
                // Publishing needs a bound phone: "0" opens the bind screen, "1" validates and
                // uploads, and any other value does nothing.
                if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("0")) {

                    startActivity(new Intent(context, LoginBindActivity.class));
                } else if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                    publishAdvert();
                }
                break;
            case R.id.ll_addimg:
                // Same nine-photo cap as the grid's add tile.
                if (imageUris.size() < 9) {
                    mediaRequestType = "1";
                    requestMediaPermissions();
                } else {
                    showToast2("图片最多可上传9张");
                }
                break;
            case R.id.ll_addvedio:
                mediaRequestType = "2";
                requestMediaPermissions();

                break;
            case R.id.iv_detelvedio:
                // Deleting the video nulls article so no video fields are uploaded, restores the
                // add image, and hides and stops the player.
                article = null;
                videoImageView.setImageDrawable(getResources().getDrawable(R.drawable.addvedio));
                deleteVideoView.setVisibility(View.GONE);
                playerView.setVisibility(View.GONE);
                if (playerView != null) {
                    playerView.cancel();
                }
                break;

            case R.id.ll_addurl:
                mediaRequestType = "3";
                requestMediaPermissions();
                break;
            case R.id.iv_detelurl:
                // Deleting the link nulls addUrl so no link fields are uploaded.
                addUrl = null;
                urlImageView.setImageDrawable(getResources().getDrawable(R.drawable.addurl));
                deleteUrlView.setVisibility(View.GONE);
                break;
            case R.id.re_advType:
                loadAdvTypes();
                break;
            case R.id.tv_quanguo:
                // Nationwide scope needs no region name. It resets codes, the advert and share
                // prices and the type, duration and share labels, so those must be chosen again;
                // topPrice and topPricing keep their values.
                areaTypeCode = "1";
                scopeCode = "5";
                areaType = 1;
                advPrice = "0";
                sharePrice = "0";
                typeCode = "0";
                regionText.setText("全国");
                shareText.setText("使用分享");
                timeText.setText("选择信息时长");
                typeText.setText("选择信息类型");
                orderName = "全国推广";
                updatePriceText();

                // The selected background and red text move to the chosen scope button, and the
                // other three get the unselected look.
                nationwideText.setBackgroundResource(R.drawable.adse_background);
                provinceText.setBackgroundResource(R.drawable.adunse_background);
                cityText.setBackgroundResource(R.drawable.adunse_background);
                countyText.setBackgroundResource(R.drawable.adunse_background);
                nationwideText.setTextColor(getResources().getColor(R.color.red_color));
                provinceText.setTextColor(getResources().getColor(R.color.defcolor1));
                cityText.setTextColor(getResources().getColor(R.color.defcolor1));
                countyText.setTextColor(getResources().getColor(R.color.defcolor1));
                break;
            case R.id.tv_quanshe:

                // Province scope needs a known province name from location or the picker;
                // otherwise it shows only a toast and nothing changes.
                if ("".equals(provinceName)) {
                    showToast2("请先选择发布区域");
                } else {
                    typeCode = "1";
                    areaTypeCode = "2";
                    scopeCode = "6";
                    areaType = 2;
                    advPrice = "0";
                    sharePrice = "0";
                    orderName = "全省推广";
                    regionText.setText(provinceName);
                    shareText.setText("使用分享");
                    timeText.setText("选择信息时长");
                    typeText.setText("选择信息类型");
                    updatePriceText();

                    nationwideText.setBackgroundResource(R.drawable.adunse_background);
                    provinceText.setBackgroundResource(R.drawable.adse_background);
                    cityText.setBackgroundResource(R.drawable.adunse_background);
                    countyText.setBackgroundResource(R.drawable.adunse_background);
                    nationwideText.setTextColor(getResources().getColor(R.color.defcolor1));
                    provinceText.setTextColor(getResources().getColor(R.color.red_color));
                    cityText.setTextColor(getResources().getColor(R.color.defcolor1));
                    countyText.setTextColor(getResources().getColor(R.color.defcolor1));
                }
                break;
            case R.id.tv_quanshi:

                // City scope likewise needs a city name; its label uses the shortened city name.
                if ("".equals(cityName)) {
                    showToast2("请先选择发布区域");
                } else {
                    areaTypeCode = "2";
                    scopeCode = "7";
                    areaType = 3;
                    advPrice = "0";
                    sharePrice = "0";
                    typeCode = "1";
                    regionText.setText(provinceName + " " + shortCityName);
                    shareText.setText("使用分享");
                    timeText.setText("选择信息时长");
                    typeText.setText("选择信息类型");
                    orderName = "全市推广";
                    updatePriceText();

                    nationwideText.setBackgroundResource(R.drawable.adunse_background);
                    provinceText.setBackgroundResource(R.drawable.adunse_background);
                    cityText.setBackgroundResource(R.drawable.adse_background);
                    countyText.setBackgroundResource(R.drawable.adunse_background);
                    nationwideText.setTextColor(getResources().getColor(R.color.defcolor1));
                    provinceText.setTextColor(getResources().getColor(R.color.defcolor1));
                    cityText.setTextColor(getResources().getColor(R.color.red_color));
                    countyText.setTextColor(getResources().getColor(R.color.defcolor1));
                }

                break;
            case R.id.tv_quanxianqu:
                // County scope needs a county name; its label joins province with the shortened
                // city and county names.
                if (StringUtils.isEmpty(countyName)) {
                    showToast2("请先选择发布区域");
                } else {
                    areaTypeCode = "2";
                    scopeCode = "8";
                    areaType = 4;
                    advPrice = "0";
                    sharePrice = "0";
                    typeCode = "1";
                    regionText.setText(provinceName + " " + shortCityName + " " + shortCountyName);
                    shareText.setText("使用分享");
                    timeText.setText("选择信息时长");
                    orderName = "县区推广";
                    typeText.setText("选择信息类型");
                    updatePriceText();

                    nationwideText.setBackgroundResource(R.drawable.adunse_background);
                    provinceText.setBackgroundResource(R.drawable.adunse_background);
                    cityText.setBackgroundResource(R.drawable.adunse_background);
                    countyText.setBackgroundResource(R.drawable.adse_background);
                    nationwideText.setTextColor(getResources().getColor(R.color.defcolor1));
                    provinceText.setTextColor(getResources().getColor(R.color.defcolor1));
                    cityText.setTextColor(getResources().getColor(R.color.defcolor1));
                    countyText.setTextColor(getResources().getColor(R.color.red_color));
                }

                break;
            default:
                break;
        }
    }

    /**
     * Main-thread handler for the autosave task; it is built with the activity, so initViews can
     * post to it.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // context must be set before initViews, which builds dialogs and the adapter from it.
        context = this;
        initViews();
        // Runs after the views exist and only fills region fields; the label keeps "全国" until the
        // user picks a region or scope.
        loadRegionNames();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the pending autosave run so the task stops posting itself after destruction,
        // then stops the player.
        handler.removeCallbacks(saveTask);
        handler = null;
        saveTask = null;
        if (playerView != null) {
            playerView.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page analytics are paired: end and pause here, start and resume in onResume, keyed by
        // title. The player pauses and resumes with the screen.
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
        if (playerView != null) {
            playerView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
        if (playerView != null) {
            playerView.onResume();
        }
    }

    /**
     * Player updates posted from onActivityResult.
     */
    private Handler mediaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 makes the player visible, pauses any current playback and prepares
                    // it with playerBean.
                    playerView.setVisibility(View.VISIBLE);
                    if (firstPlay) { //仅第一次时显示加载状态
                        playerView.showLoading();
                        firstPlay = false;
                    }
                    playerView.pausePlayer();
                    playerView.readyPlayer(playerBean, context);


                    break;
                case 2:
                    // Message 2 readies the view with the article's URL.
                    playerView.readyView(article.getWeixin_url(), context);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Cleared after the first message 1, so later videos skip the loading state.
     */
    private boolean firstPlay = true;//第一次加载

}
