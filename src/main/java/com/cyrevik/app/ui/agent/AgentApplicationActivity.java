/*
 * Shows an agent application form, fills it from cached user data and intent extras, and posts it
 * to the server. onCreate binds the layout, then initViews sets up the views, creates gradeAdapter
 * and prefills the form when an application id is passed in. After that, loadGradeList fills the
 * grade rows asynchronously and initItemClickListener wires grade selection. The area picker
 * returns through onActivityResult into areaValue, and grade taps set grade. On publish,
 * submitApplication validates name, phone and area, posts them with the grade, then opens
 * AgentActivity or AgentOrderActivity according to the reply's is_free flag. Users already marked
 * as agents get a dialog offering shareAgent instead.
 */
package com.cyrevik.app.ui.agent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.dialog.SureCarDialog;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.advertisting.PushDialogActivity;
import com.cyrevik.app.ui.agent.adapter.GradeAdapter;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.ImageSaver;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.PhoneUtils;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

//代理商注册申请界面
public class AgentApplicationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "intype" extra. "1" shows the share layout and the sharer's details; any other
     * value, including null, shows the upline agent's details or hides the info block.
     */
    private String inType; //区分用户身份类型
    private Context context;
    private EditText nameEdit, numberEdit; //姓名、手机号输入框
    private TextView areaText; //地区文本控件
    private RelativeLayout locationLayout; //地区布局
    private Button publishButton; //发布按钮
    private SimpleDraweeView bannerView; //背景图片控件
    private String provinceName = ""; //记录省
    private String cityName = ""; //记录市
    private String districtName = ""; //记录区
    private String shortCityName = "";
    private String shortDistrictName = "";
    /**
     * Sent as is unless it is changed. A grade row tap sets it to position plus one, and the
     * "grade" extra overwrites it when an existing application is being edited.
     */
    private String grade = "1"; //记录申请的等级
    /**
     * Full "province city district" text joined by single spaces; submitApplication refuses to
     * send while it is empty or null.
     */
    private String areaValue; //记录区域
    private String unionId; //unionId
    private String isAgent; //是否是代理商
    /**
     * Shared by submitApplication and loadGradeList; each assigns it just before its own request,
     * and only when unionId is not empty.
     */
    private String applyUrl; //请求地址
    private String agentId; //代理人id
    /**
     * From the "id" extra. When it is not empty, the form is prefilled from extras and the value
     * is sent as the "id" request parameter.
     */
    private String applyId; //申请id
    private String cityId, districtId; //选择地址的id
    private LinearLayout shareLayout; //分享成为代理的布局
    private LinearLayout infoLayout; //上级用户信息布局
    private Button shareButton; //点击分享成为代理
    private SimpleDraweeView serviceImage;

    private TextView gradeText; //等级文本控件
    private TextView nameText, phoneText; //姓名，电话文本框
    private TextView licenseText; //协议文本
    private SimpleDraweeView avatarView; //头像控件

    /*
     *获取等级数据列表参数
     */
    public RecyclerView recyclerView;
    /**
     * Backed by gradeList. A row's selection number is its position plus one, so row 0 stands for
     * grade "1".
     */
    protected GradeAdapter gradeAdapter;
    protected List<JSONObject> gradeList = new ArrayList<>();

    /*
    *   显示类型适配器
    */
    private GradeAdapter createAdapter() {
        // The adapter is built over gradeList itself, so rows appended later by addGradeItems
        // appear once notifyDataSetChanged is called.
        gradeAdapter = new GradeAdapter(gradeList);
        return gradeAdapter;
    }

     /*
     *  页面布局的初始化
     */

    private void initViews() {
        inType = getIntent().getStringExtra("intype");
        // unionid, is_agent and agent_id are read once here. Later changes to the cache are not
        // seen until the activity is recreated.
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
        applyId = getIntent().getStringExtra("id");
        isAgent = UserInfoCache.getInstance(context).getUserInfo("is_agent");
        agentId = UserInfoCache.getInstance(context).getUserInfo("agent_id");
        shareLayout = (LinearLayout)findViewById(R.id.ll_share);
        infoLayout = (LinearLayout)findViewById(R.id.ll_info);

        //上级代理的用户信息
        String phone = UserInfoCache.getInstance(context).getUserInfo("pa_apply_phone");
        String avaName = UserInfoCache.getInstance(context).getUserInfo("pa_member_avatar");
        String pName = UserInfoCache.getInstance(context).getUserInfo("pa_member_nickname");
        String pgrade = UserInfoCache.getInstance(context).getUserInfo("pa_grade");
        //分享者的用户信息
        String agrade = UserInfoCache.getInstance(context).getUserInfo("pgrade");
        String sharename = UserInfoCache.getInstance(context).getUserInfo("pmember_nickname");
        String shareIcom = UserInfoCache.getInstance(context).getUserInfo("p_member_avatar");
        String sharephone = UserInfoCache.getInstance(context).getUserInfo("p_apply_phone");


        nameEdit = (EditText) findViewById(R.id.et_name);
        numberEdit = (EditText) findViewById(R.id.et_number);
        locationLayout = (RelativeLayout) findViewById(R.id.re_location);
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        bannerView = (SimpleDraweeView) findViewById(R.id.iv_lunbo);
        nameText = (TextView) findViewById(R.id.tv_name);
        areaText = (TextView) findViewById(R.id.tv_area);
        gradeText = (TextView) findViewById(R.id.tv_dengji);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        licenseText = (TextView) findViewById(R.id.tv_license);

        licenseText.setOnClickListener(this);
        // Colours characters 4 through 11 of the layout's licence text red. The text must be at
        // least 12 characters long, or setSpan throws.
        SpannableStringBuilder builder = new SpannableStringBuilder(licenseText.getText().toString());
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        builder.setSpan(foregroundColorSpan, 4, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        licenseText.setText(builder);

        publishButton = (Button)findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(this);
        locationLayout.setOnClickListener(this);

        bannerView.setImageURI("https://wechat.service.example/img/join_us.png");
        // In share mode both layouts are shown, and each sharer field is applied only when
        // non-empty, so layout defaults remain for missing values.
        if("1".equals(inType)) {
            shareLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            if(!StringUtils.isEmpty(shareIcom)) {
                avatarView.setImageURI(shareIcom);
            }
            if(!StringUtils.isEmpty(sharename)) {
                nameText.setText(sharename);
            }
            if(!StringUtils.isEmpty(sharephone)) {
                phoneText.setText("联系方式: " + sharephone);
            }
            if(!StringUtils.isEmpty(agrade)) {
                gradeText.setText("等级："+ agrade +"级");
            }

        } else {
            shareLayout.setVisibility(View.GONE);
            // An agent id of "0" or empty means there is no upline agent, so its info block is
            // hidden.
            if("0".equals(agentId) || StringUtils.isEmpty(agentId)) {
                infoLayout.setVisibility(View.GONE);
            } else {
                infoLayout.setVisibility(View.VISIBLE);
                if(!StringUtils.isEmpty(avaName)) {
                    avatarView.setImageURI(avaName);
                }
                if(!StringUtils.isEmpty(pName)) {
                    nameText.setText(pName);
                }
                if(!StringUtils.isEmpty(phone)) {
                    phoneText.setText("联系方式: " + phone);
                }
                if(!StringUtils.isEmpty(pgrade)) {
                    gradeText.setText("等级："+ pgrade +"级");
                }
            }
        }

        // 等级数据显示
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Adds a 15-unit vertical divider in divider_color between grade rows.
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 15, R.color.divider_color));
        // Must run before loadGradeList and initItemClickListener, which both use gradeAdapter.
        gradeAdapter = createAdapter();
        recyclerView .setAdapter(gradeAdapter);

        if(!StringUtils.isEmpty(applyId)) { //已经申请成为代理过的
            //获取用户信息
            areaValue = getIntent().getStringExtra("area");
            areaText.setText(areaValue);
            // Integer.valueOf parses the grade extra to mark that row. For example, "3" selects
            // the third row, matching the position-plus-one rule in initItemClickListener.
            grade = getIntent().getStringExtra("grade");
            String apply_name = getIntent().getStringExtra("apply_name");
            String apply_phone = getIntent().getStringExtra("apply_phone");
            nameEdit.setText(apply_name);
            numberEdit.setText(apply_phone);
            gradeAdapter.setSeclection(Integer.valueOf(grade));
            gradeAdapter.notifyDataSetChanged();
        }

        serviceImage = (SimpleDraweeView)findViewById(R.id.iv_eq);
        serviceImage.setImageURI("https://cabs.service.example/icon/kefu.jpg");
        serviceImage.setOnClickListener(this);

        shareButton = (Button) findViewById(R.id.btn_share2);
        shareButton.setOnClickListener(this);

    }

    /*
     *  选择地址界面
     */
    private void openLocationPicker() {
        // Request code 0 is the only code onActivityResult handles.
        Intent pickLocation = new Intent();
        pickLocation.setClass(this, PushDialogActivity.class);
        startActivityForResult(pickLocation, 0);
    }

    /*
    *   用户信息申请提交接口
   */
    private void submitApplication() {
        // Checks run in order: name, phone present, phone format, area. The first failure shows an
        // error dialog and returns before any request is built.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            DialogUtils.showErrorDialog(this, "姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(numberEdit.getText())) {
            DialogUtils.showErrorDialog(this, "手机号不能为空");
            return;
        } else {
            if (!PhoneUtils.isChinaPhone(numberEdit.getText().toString())) {
                DialogUtils.showErrorDialog(this, "手机号不正确");
                return;
            }
        }
        if (TextUtils.isEmpty(areaValue)) {
            DialogUtils.showErrorDialog(this, "请选择代理区域");
            return;
        }

        RequestParams params = new RequestParams();
        // The target URL comes from EncryptUtils.encrypt with the cached unionid.
        if(!StringUtils.isEmpty(unionId)) {
            applyUrl = EncryptUtils.encrypt("https://wxapi.service.example/v1/agent", unionId);
        }
        // The id is sent only when editing an existing application, so a first application carries
        // just username, phone, area and grade.
        if(!TextUtils.isEmpty(applyId)) {
            params.put("id", applyId);
        }

        params.put("username", nameEdit.getText());
        params.put("phone", numberEdit.getText());
        params.put("area", areaValue);
        params.put("grade", grade);
        params.toString();
        HttpHelper.post(applyUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("服务器访问失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] datas) {
                String result = new String(datas);
                try {
                    JSONObject oj = JSON.parseObject(result); //解析JSON的第一层
                    // Only code 200 leads on. Any other code ends the handler without a message.
                    if (oj.getIntValue("code") == 200) {
                        JSONObject jo = oj.getJSONObject("datas"); //获取datas对象
                        // The whole raw response is searched for the substring "error". Any match
                        // shows datas.error as a toast instead of navigating.
                        if (!result.contains("error")) {
                            //is_free为1跳转代理页面，否则跳转订单页面
                            String is_free = jo.getString("is_free");
                            // is_free "1" goes to AgentActivity; any other value, including
                            // missing, opens AgentOrderActivity for payment.
                            if("1".equals(is_free)) {
                                startActivity(new Intent(context, AgentActivity.class));
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(context, AgentOrderActivity.class);
                                startActivity(intent);
                            }
                            // Closes the form so Back from the next screen does not return to it.
                            finish();
                        } else {
                            showToast2(jo.getString("error"));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

      /*
   *  地址选择结果接收
   *  Provincename:省
   *  CityName:市
   *  DistrictName:区
   */
    @Override
    protected void onActivityResult(int requstCode, int resultCode, Intent intent) {
        // A null intent, as when the picker returns without data, leaves the earlier area
        // untouched.
        if (intent != null) {
            switch (requstCode) {
                case 0: {
                    try {
                        String cityName2 = intent.getStringExtra("cityname");
                        provinceName = intent.getStringExtra("Provincename");
                        cityName = intent.getStringExtra("CityName");
                        districtName = intent.getStringExtra("DistrictName");
                        // Names over 5 characters are cut to their first 3 plus "...". A
                        // 6-character name becomes 3 characters and "...", while a 5-character one
                        // is kept whole. Only the displayed text is shortened; areaValue, and so
                        // the submitted area, holds the full names.
                        if(cityName.length() > 5) {
                            shortCityName = cityName.substring(0,3) + "...";
                        } else {
                            shortCityName = cityName;
                        }

                        // Uses the same rule as the city: "ABCDEF" shows as "ABC...", while
                        // "ABCDE" stays whole.
                        if(districtName.length() > 5) {
                            shortDistrictName = districtName.substring(0,3) + "...";
                        } else {
                            shortDistrictName = districtName;
                        }

                        // For example, "P", "C" and "D" give "P C D". Only this full form is
                        // submitted.
                        areaValue = provinceName + " " + cityName + " " + districtName;
                        areaText.setText(provinceName + " " + shortCityName + " " + shortDistrictName);
                        // "id2" and "id3" from the picker are kept as the city and district ids.
                        cityId = intent.getStringExtra("id2");
                        districtId = intent.getStringExtra("id3");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        // Called for every request code and also when the intent is null.
        super.onActivityResult(requstCode, resultCode, intent);
    }

     /*
     *   获取等级代理数据列表
   */
    private void loadGradeList() {
            RequestParams params = new RequestParams();
        // With an empty unionId no request is made and the grade list stays empty. The URL is
        // built with EncryptUtils.encrypts, not encrypt.
        if(!StringUtils.isEmpty(unionId)) {
            applyUrl = EncryptUtils.encrypts("https://wxapi.service.example/v1/agent-gain-sharing", unionId);
                HttpHelper.get(applyUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        showToast2("获取等级代理列表失败");
                    }

                    @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] datas) {
                       String result = new String(datas);
                    try {
                        // Any "error" text in the reply, or a missing or empty datas array, leaves
                        // gradeList unchanged.
                        if (!result.contains("error")) {
                            JSONArray items = JSON.parseObject(result).getJSONArray("datas");
                            if (items != null && items.size() != 0) {
                                addGradeItems(items);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        }
                    }
                });
            }
    }

     /*
    *   添加等级代理数据对象到列表
   */
    private void addGradeItems(JSONArray items) {
        // Appends without clearing. onCreate is the only caller of loadGradeList, so the rows load
        // once per activity instance.
        for (int i = 0; i < items.size(); i++) {
            JSONObject jo = items.getJSONObject(i);
            gradeList.add(jo);
        }
        gradeAdapter.notifyDataSetChanged();
    }

    /*
     *  等级选择监听事件
    */
    private void initItemClickListener() {
        // Only clicks on the rb1 child change the selection; other child views fall through the
        // switch.
        gradeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.rb1:
                        // Position 0 becomes selection 1 and grade "1", so the value shown as
                        // selected and the value sent stay in step.
                        gradeAdapter.setSeclection(position+1);
                        gradeAdapter.notifyDataSetChanged();
                        grade = position + 1 + "";
                        break;
                }
            }
        });
    }

    // UI控件的点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_publish:
                // mobile_bind "0" opens the bind screen, and "1" continues. Any other value makes
                // the publish button do nothing.
                String userMobileBind = UserInfoCache.getInstance(context).getUserInfo("mobile_bind");
                if (userMobileBind.equals("0")) { //手机用户没有绑定
                    startActivity(new Intent(context, LoginBindActivity.class));
                } else if (userMobileBind.equals("1")) { //用户绑定了手机
                    // Only users whose is_agent is "0" or empty can submit; users already marked
                    // as agents get the share dialog instead.
                    if("0".equals(isAgent) || StringUtils.isEmpty(isAgent)) {
                        submitApplication();
                    } else {
                        showAgentDialog(); //判断是不是已经是代理的用户，是的话提示他代理的快捷分享
                    }
                }
                break;
            case R.id.re_location:
                openLocationPicker();
                break;
            case R.id.tv_license :
                startActivity(new Intent(context, AgentagreementActivity.class));
                break;
            case R.id.iv_eq:
                saveServiceImage();
                break;
            case R.id.btn_share2:
                shareAgent();
                break;
        }
    }

    /*
     *  已是代理商时弹出提示框
     */
    private void showAgentDialog() {
        // The left button only closes the dialog; the right one closes it and starts shareAgent.
        final SureCarDialog sureCarDialog = new SureCarDialog(context,"您已经是代理商","转发邀请入驻代理商\n永久享受5%收益提成","确定","转发");
        sureCarDialog.show();
        sureCarDialog.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureCarDialog.dismiss();
            }
        });

        sureCarDialog.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureCarDialog.dismiss();
                shareAgent(); //分享代理商
            }
        });
    }

    /*
     *  保存客服图片
     */
    private void saveServiceImage() {
        // Glide fetches the same image the service view shows, as a Bitmap, then ImageSaver writes
        // it to the gallery. A toast reports whether saving worked.
        Glide.with(this).load("https://cabs.service.example/icon/kefu.jpg").asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                boolean isSaveOk = ImageSaver.saveagentImageToGallery(AgentApplicationActivity.this,resource);
                if(isSaveOk) {
                    Toast.makeText(AgentApplicationActivity.this, "保存图片成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AgentApplicationActivity.this, "保存图片失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    /*
     *   分享代理商
     */
    private void shareAgent() {
        // The share link carries the cached fxid and agent_id as the smid and agent_id query
        // parameters. The same link is set as both the plain and the weixin URL.
        ShareContent shareinfo = new ShareContent();
        shareinfo.setTitle("免费加入代理，享受最高70%收益，每月收入最高3000以上");
        shareinfo.setText("代理每天发布便民信息转发朋友圈群里，每个微友阅读就有收益，转发越多，收益越多");
        shareinfo.setImageUrl("https://cabs.service.example/icon/dailifenxiang.png");
        //分享链接
        String focusUrl = "https://wechat.service.example/index.php?r=agentcenter/agent&smid=" + UserInfoCache.getInstance(context).getUserInfo("fxid")
                + "&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id");
        shareinfo.setUrl(focusUrl);
        shareinfo.setWeixin_url(focusUrl);
        FragmentManager ft = getSupportFragmentManager();
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.show(ft, null);
        shareDialog.setData(shareinfo);
    }

    //生命周期函数
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_application);
        // context is set before initViews, which reads UserInfoCache with it.
        context = this;
        initViews();
        loadGradeList();
        initItemClickListener();
    }
}
