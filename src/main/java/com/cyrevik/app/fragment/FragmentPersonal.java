/*
 * Shows the personal-center screen: it inflates the layout, wires every menu row to one click
 * handler, and on each resume fills the header from the user cache and refreshes remote data.
 * Network calls go through HttpHelper with async handlers whose callbacks parse JSON with
 * fastjson, copy fields into UserInfoCache, and then update views or open the matching screen.
 * Several callbacks also copy a non-empty ACCESS-TOKEN response header into AppConfig.accessToken.
 * A Timer posts a message every three seconds to a Handler that cycles menuIndex over menuItems.
 * The timer is scheduled once in onActivityCreated and cancelled in onDestroy.
 */
package com.cyrevik.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.carpool.comeon.ApplyCar;
import com.cyrevik.app.carpool.user.MyOrderListActivity;
import com.cyrevik.app.carpool.user.RouteHistoryActivity;
import com.cyrevik.app.carpool.user.TicketHistoryActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.DescribedItem;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.MoneyBagActivity;
import com.cyrevik.app.ui.MyAdvertHistoryActivity;
import com.cyrevik.app.ui.MyHistoryActivity;
import com.cyrevik.app.ui.NoticeActivity;
import com.cyrevik.app.ui.ProfileActivity;
import com.cyrevik.app.ui.SettingActivity;
import com.cyrevik.app.ui.WebViewActivity;
import com.cyrevik.app.ui.user.FileStorage;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.agent.AgentActivity;
import com.cyrevik.app.ui.agent.AgentApplicationActivity;
import com.cyrevik.app.ui.agent.AgentOrderActivity;
import com.cyrevik.app.ui.billion.MybillionDollarsActivity;
import com.cyrevik.app.ui.collect.CollectActivity;
import com.cyrevik.app.ui.forum.ForumProfileActivity;
import com.cyrevik.app.ui.spread.NewUserBagActivity;
import com.cyrevik.app.ui.spread.SpreadHomeActivity;
import com.cyrevik.app.ui.spread.SpreadManager;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.ThrottledClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class FragmentPersonal extends Fragment implements View.OnClickListener {
    private CircleImageView avatarView;
    private ImageView noticeIcon;

    private FileStorage fileStorage;
    /**
     * Set from getActivity() in onActivityCreated. The lifecycle runs that before onResume and
     * before any click, so the cache reads and toasts that use it see the activity.
     */
    private Context context;
    private TextView nameText;
    private TextView rankText;
    private TextView numberText;

    private TextView messageText, messageTypeText;
    private LinearLayout messageLayout;
    List<DescribedItem> menuItems = new ArrayList<>();
    /**
     * Read only by the message-row listener, which opens the web view only when this holds text.
     */
    private String noticeUrl;
    /**
     * Position in menuItems for the rotation tick. It ranges from 0 to menuItems.size() and wraps
     * back to 0 on the tick after it reaches the size.
     */
    int menuIndex = 0;

    /**
     * Created without an explicit Looper, so it binds to the thread that builds the fragment. The
     * Timer thread therefore never runs this code directly; it only posts messages here.
     */
    Handler rotationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // On each tick the index moves up by one while it is below the list size,
                        // and the tick that finds it equal to the size resets it. With three items
                        // the index after each tick is 1, 2, 3, 0, 1 and so on. With an empty list
                        // every tick sets it to 0.
                        if (menuIndex < menuItems.size()) {
                            if (menuItems.get(menuIndex).getId().equals("1")) {
                            }
                            menuIndex++;
                        } else {
                            menuIndex = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * A Timer stops for good after cancel() in onDestroy. A TimerTask can be scheduled only once,
     * so onActivityCreated schedules it only on its first run for this instance.
     */
    private final Timer timer = new Timer();
    private boolean rotationScheduled = false;
    /**
     * Runs on the Timer's own background thread and only posts what=1 to rotationHandler, so the
     * index update runs on the handler's thread.
     */
    private TimerTask rotationTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            rotationHandler.sendMessage(message);
        }
    };

    /**
     * The Y offsets are fractions of different bases. The views start half the parent's height
     * above their place and fall back to their own position with a bounce. For a parent 800 px
     * tall, they start 400 px higher and settle over 3000 ms. The same animation object drives
     * both the name and the avatar.
     */
    private void animateViews() {
        TranslateAnimation ttextviewTranslate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        ttextviewTranslate.setDuration(3000);
        ttextviewTranslate.setInterpolator(new BounceInterpolator());
        nameText.startAnimation(ttextviewTranslate);
        avatarView.startAnimation(ttextviewTranslate);
    }

    /**
     * 加载个人中心的功能
     */
    private void loadItMenus() {
        RequestParams params = new RequestParams();
        HttpHelper.get("https://cabs.service.example/mobile/info/itmenus", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Copies the ACCESS-TOKEN header into the shared AppConfig.accessToken only when
                // it is non-empty, so an empty header never clears a token that is already stored.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                try {
                    // new String(byte[]) decodes with the platform default charset. If the body
                    // cannot be parsed, the exception is caught and nothing is cached.
                    String responJson = new String(responseBody);
                    JSONObject json = JSON.parseObject(responJson);
                    if (json.getIntValue("code") == 0) {
                        UserInfoCache.getInstance(context).setUserInfo("menus", responJson);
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
     * Same flow as loadItMenus, but the reply is cached under "iomenus". onResume calls both
     * methods, one after the other, on every resume.
     */
    private void loadIoMenus() {
        RequestParams params = new RequestParams();
        HttpHelper.get("https://cabs.service.example/mobile/info/iomenus", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                try {
                    String responJson = new String(responseBody);
                    JSONObject json = JSON.parseObject(responJson);
                    if (json.getIntValue("code") == 0) {
                        UserInfoCache.getInstance(context).setUserInfo("iomenus", responJson);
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
     * 检测是否是推广
     */
    private void checkPromoter() {
        DialogUtils.showProgressDialog(getActivity(), "请求中...", false);
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        HttpHelper.get("https://cabs.service.example/mobile/mark/promoter", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                // The dialog is hidden before parsing, so a parse exception caught below cannot
                // leave it on screen. onFailure hides it too.
                DialogUtils.hintProgressDialog();
                String responJson = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(responJson);
                    int state = json.getIntValue("code");
                    if (state == 0) {
                        JSONObject datas = json.getJSONObject("data");
                        String promoter = datas.getString("promoter");
                        // "0" opens SpreadManager and "1" opens SpreadHomeActivity. Any other
                        // promoter value, or a missing one, opens nothing.
                        if ("0".equals(promoter)) {
                            Intent intent = new Intent(context, SpreadManager.class);
                            startActivity(intent);
                        } else if ("1".equals(promoter)) {
                            Intent intent = new Intent(context, SpreadHomeActivity.class);
                            startActivity(intent);
                        }
                    } else if (state == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtils.hintProgressDialog();
                ToastUtils.showShort(context, "服务器访问失败");

            }
        });
    }

    /**
     * 检测代理状态
     */
    private void checkAgentStatus() {
        RequestParams params = new RequestParams();
        String uinionid = UserInfoCache.getInstance(context).getUserInfo("unionid");
        if (!StringUtils.isEmpty(uinionid)) {
            // The request URL is whatever EncryptUtils.encrypt returns for the base address and
            // the unionid. The dialog is shown only after that, so the early-return path never
            // shows it.
            String url = EncryptUtils.encrypt("https://wxapi.service.example/v1/member",
                    uinionid);
            DialogUtils.showProgressDialog(getActivity(), "请求中...", false);
            HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    DialogUtils.hintProgressDialog();
                    String responJson = new String(responseBody);
                    try {
                        JSONObject json = JSON.parseObject(responJson);
                        // A reply counts as an error when it carries a datas object with an
                        // "error" field. Any other body is treated as member data.
                        Object datasValue = json.get("datas");
                        // The opposite test at the top of loadMemberInfo is the same check written
                        // through De Morgan's law. Both methods read an error reply the same way.
                        if (!(datasValue instanceof JSONObject && ((JSONObject) datasValue).containsKey("error"))) {
                            String is_agent = json.getString("is_agent");
                            json.getString("agent_id");
                            String noid = json.getString("noid");
                            // 是否是认证通过的代理
                            String is_attestation = json.getString("is_attestation");
                            // These fields are written even when they are null, so each call
                            // replaces the cached attestation, name, ID number, area and
                            // credential values.
                            UserInfoCache.getInstance(context).setUserInfo("is_attestation", is_attestation);

                            // 代理认证姓名和证件号
                            String apply_name = json.getString("apply_name");
                            UserInfoCache.getInstance(context).setUserInfo("apply_name", apply_name);

                            String apply_idnum = json.getString("apply_idnum");
                            UserInfoCache.getInstance(context).setUserInfo("apply_idnum", apply_idnum);

                            // 代理区域
                            String area = json.getString("area");
                            UserInfoCache.getInstance(context).setUserInfo("area", area);

                            // 证件图片
                            String apply_credential = json.getString("apply_credential");
                            UserInfoCache.getInstance(context).setUserInfo("apply_credential", apply_credential);
                            String is_agent_order = json.getString("is_agent_order");
                            //如果上级不为空则将所获得的数据保存
                            String grade = json.getString("pa_grade");
                            String member_nickname = json.getString("pa_member_nickname");
                            String member_avatar = json.getString("pa_member_avatar");
                            String p_apply_phone = json.getString("pa_apply_phone");
                            // The pa_ fields are stored only when non-empty, so a reply without
                            // them keeps the values cached earlier. They go in under the same key
                            // names as the response fields.
                            if (!StringUtils.isEmpty(grade)) {
                                UserInfoCache.getInstance(context).setUserInfo("pa_grade", grade);
                            }
                            if (!StringUtils.isEmpty(member_nickname)) {
                                UserInfoCache.getInstance(context).setUserInfo("pa_member_nickname", member_nickname);
                            }
                            if (!StringUtils.isEmpty(member_avatar)) {
                                UserInfoCache.getInstance(context).setUserInfo("pa_member_avatar", member_avatar);
                            }
                            if (!StringUtils.isEmpty(p_apply_phone)) {
                                UserInfoCache.getInstance(context).setUserInfo("pa_apply_phone", p_apply_phone);
                            }
                            // The response field "noid" is cached under the key "agent_id", not
                            // the response's own "agent_id" field.
                            if (!StringUtils.isEmpty(noid)) {
                                UserInfoCache.getInstance(context).setUserInfo("agent_id", noid);
                            }
                            UserInfoCache.getInstance(context).setUserInfo("is_agent", is_agent);

                            //如果不为空则将所获得的数据保存
                            String p_grade = json.getString("grade");
                            String p_member_nickname = json.getString("member_nickname");
                            String P_member_avatar = json.getString("member_avatar");
                            String P_apply_phone = json.getString("apply_phone");
                            if (!StringUtils.isEmpty(p_grade)) {
                                UserInfoCache.getInstance(context).setUserInfo("pgrade", p_grade);
                            }
                            if (!StringUtils.isEmpty(p_member_nickname)) {
                                UserInfoCache.getInstance(context).setUserInfo("pmember_nickname", p_member_nickname);
                            }
                            if (!StringUtils.isEmpty(P_member_avatar)) {
                                UserInfoCache.getInstance(context).setUserInfo("p_member_avatar", P_member_avatar);
                            }
                            if (!StringUtils.isEmpty(P_apply_phone)) {
                                UserInfoCache.getInstance(context).setUserInfo("p_apply_phone", P_apply_phone);
                            }

                            // Routing example: is_agent "0" with is_agent_order "0" opens the
                            // application form, and is_agent "0" with any other order value opens
                            // the order screen. Any is_agent other than "0", including a missing
                            // one, opens AgentActivity.
                            if ("0".equals(is_agent)) {
                                if ("0".equals(is_agent_order)) {
                                    Intent intent = new Intent(getActivity(), AgentApplicationActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), AgentOrderActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), AgentActivity.class);
                                startActivity(intent);
                            }

                        } else {
                            // Only reached when datas is an object with an error field, so the
                            // toast shows the server's error text.
                            JSONObject jsonObject = json.getJSONObject("datas");
                            String msg = jsonObject.getString("error");
                            ToastUtils.showShort(context, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    DialogUtils.hintProgressDialog();
                    ToastUtils.showShort(context, "服务器访问失败");
                }
            });
        }

    }

    /**
     * 获取亿币数量 及排行
     */
    private void loadMemberInfo() {
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        params.toString();
        HttpHelper.get("https://wxapi.service.example/v1/memberunauth", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responJson = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(responJson);
                    // If the body has no datas object carrying an error, the reply counts as data.
                    // The two text views are made visible before their values are checked.
                    if (!(json.get("datas") instanceof JSONObject) || !json.getJSONObject("datas").containsKey("error")) {
                        numberText.setVisibility(View.VISIBLE);
                        rankText.setVisibility(View.VISIBLE);
                        String yibi_earnings = json.getString("yibi_earnings");
                        String nationwide_sort = json.getString("nationwide_sort");
                        // An empty value leaves the view's current text unchanged, although the
                        // view is already visible.
                        if (!StringUtils.isEmpty(yibi_earnings)) {
                            numberText.setText("亿币数量:" + yibi_earnings);
                        }
                        if (!StringUtils.isEmpty(nationwide_sort)) {
                            rankText.setText("亿币排名:" + nationwide_sort);
                        }
                    } else {
                        JSONObject jsonObject = json.getJSONObject("datas");
                        String msg = jsonObject.getString("error");
                        ToastUtils.showShort(context, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Failures are silent, so the header keeps whatever it showed before.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        fileStorage = new FileStorage(getActivity(), "/sdcard/appdata/");
        noticeIcon = (ImageView) getView().findViewById(R.id.iv_notice);
        noticeIcon.setOnClickListener(this);
        avatarView = (CircleImageView) getView().findViewById(R.id.iv_avatar);
        nameText = (TextView) getView().findViewById(R.id.tv_name);
        avatarView.setOnClickListener(this);
        nameText.setOnClickListener(this);
        rankText = (TextView) getView().findViewById(R.id.tv_paiming);
        numberText = (TextView) getView().findViewById(R.id.tv_number);

        messageLayout = (LinearLayout) getView().findViewById(R.id.lin_message);
        messageText = (TextView) getView().findViewById(R.id.tv_message);
        messageTypeText = (TextView) getView().findViewById(R.id.tv_message_type);

        // ThrottledClickListener delivers taps through onMultiClick, not onClick. This row is not
        // routed through the shared login check.
        messageLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (!TextUtils.isEmpty(noticeUrl)) {
                    // 系统通知
                    startActivity(new Intent(getActivity(),
                            WebViewActivity.class).putExtra("url", noticeUrl).putExtra("title", "系统通知").putExtra("tagName", "FindNotice"));
                }
            }
        });
        // The flag keeps a second call on the same instance from scheduling the same TimerTask
        // again. The first tick comes after 1000 ms and the rest follow every 3000 ms.
        if (!rotationScheduled) {
            timer.schedule(rotationTask, 1000, 3000);
            rotationScheduled = true;
        }
        // Every id registered with this fragment as listener needs a case in onClick, or a tap
        // falls through to the empty default.
        getView().findViewById(R.id.lin_red_bag).setOnClickListener(this);
        getView().findViewById(R.id.re_info).setOnClickListener(this);
        getView().findViewById(R.id.re_yibi).setOnClickListener(this);
        getView().findViewById(R.id.re_publish).setOnClickListener(this);
        getView().findViewById(R.id.re_secondpublish).setOnClickListener(this);
        getView().findViewById(R.id.re_jppublish).setOnClickListener(this);
        getView().findViewById(R.id.re_collect).setOnClickListener(this);
        getView().findViewById(R.id.re_forum).setOnClickListener(this);
        getView().findViewById(R.id.re_agent).setOnClickListener(this);
        getView().findViewById(R.id.re_zhuanfa).setOnClickListener(this);
        getView().findViewById(R.id.lin_xinchen).setOnClickListener(this);
        getView().findViewById(R.id.ll_ticket).setOnClickListener(this);
        getView().findViewById(R.id.driver_home).setOnClickListener(this);
        getView().findViewById(R.id.ll_zf).setOnClickListener(this);
        getView().findViewById(R.id.ll_tg).setOnClickListener(this);
        getView().findViewById(R.id.ll_lb).setOnClickListener(this);
        getView().findViewById(R.id.lin_routeorder).setOnClickListener(this);
        // The settings row has its own listener, so it opens even when the user is not logged in.
        getView().findViewById(R.id.re_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, SettingActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        boolean isLogin = CommonUtils.checkLogin(context);
        if (isLogin) {
            Intent intent = new Intent();
            switch (v.getId()) {
                //个人信息
                case R.id.iv_avatar:
                    intent.setClass(context, ProfileActivity.class);
                    startActivity(intent);
                    break;
                // The avatar, the name and the info row all open the same profile screen.
                case R.id.tv_name:
                    intent.setClass(context, ProfileActivity.class);
                    startActivity(intent);
                    break;
                case R.id.re_info:
                    intent.setClass(context, ProfileActivity.class);
                    startActivity(intent);
                    break;
                case R.id.re_collect://我的收藏
                    intent.setClass(context, CollectActivity.class);
                    startActivity(intent);
                    break;
                case R.id.re_publish://我发布的
                    intent.setClass(context, MyHistoryActivity.class);
                    // MyHistoryActivity is shared by two rows and told apart by the "type" extra:
                    // "4" here and "3" for the second-hand row.
                    intent.putExtra("type", "4");
                    startActivity(intent);
                    break;
                case R.id.iv_notice://系统通知
                    intent.setClass(getActivity(), NoticeActivity.class);
                    startActivity(intent);
                    break;

                // Screens that need a bound phone compare the cached "mobile_bind" with "1". Any
                // other value sends the user to LoginBindActivity first.
                case R.id.ll_zf:
                    //转发返利
                    // 判断绑定手机号
                    if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind")
                            .equals("1")) {
                        startActivity(new Intent(context,
                                SpreadHomeActivity.class));
                    } else {
                        startActivity(new Intent(context,
                                LoginBindActivity.class));
                    }
                    break;
                case R.id.ll_tg:
                    //推广大户
                    // 判断绑定手机号
                    if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind")
                            .equals("1")) {
                        // Bound users do not navigate directly here. checkPromoter picks the
                        // destination from the server reply.
                        checkPromoter();
                    } else {
                        startActivity(new Intent(context,
                                LoginBindActivity.class));
                    }
                    break;
                case R.id.ll_lb://新人礼包
                    startActivity(new Intent(getActivity(), NewUserBagActivity.class));
                    break;
                case R.id.re_yibi://亿币信息
                    startActivity(new Intent(getActivity(), MybillionDollarsActivity.class));
                    break;
                case R.id.lin_red_bag://我的钱包
                    intent.setClass(context, MoneyBagActivity.class);
                    startActivity(intent);
                    break;
                case R.id.re_secondpublish://我的二手
                    intent.setClass(context, MyHistoryActivity.class);
                    intent.putExtra("type", "3");
                    startActivity(intent);
                    break;
                case R.id.re_jppublish:
                    intent.setClass(context, MyAdvertHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.re_forum:
                    intent.setClass(context, ForumProfileActivity.class);
                    // The forum screen takes the user id as an int, so the cached "fxid" must be a
                    // decimal integer string; Integer.parseInt throws on anything else.
                    intent.putExtra("userId", Integer.parseInt(UserInfoCache.getInstance(context).getUserInfo("fxid")));
                    startActivity(intent);
                    break;
                case R.id.lin_xinchen://我的订单
                    intent.setClass(context, MyOrderListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.lin_routeorder: //我的线路订单
                    startActivity(new Intent(getActivity(), RouteHistoryActivity.class));
                    break;
                case R.id.ll_ticket: //我的票
                    startActivity(new Intent(getActivity(), TicketHistoryActivity.class));
                    break;

                case R.id.driver_home:
                    // 判断绑定手机号
                    if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind")
                            .equals("1")) {
                        intent.setClass(context, ApplyCar.class);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(context,
                                LoginBindActivity.class));
                    }
                    break;
                // Unlike the other phone checks, this one tests both values. "0" opens binding and
                // "1" starts checkAgentStatus, while any other cached value does nothing.
                case R.id.re_agent://代理
                    // 判断绑定手机号
                    if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind")
                            .equals("0")) {
                        //绑定手机号
                        startActivity(new Intent(context,
                                LoginBindActivity.class));
                    } else if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind")
                            .equals("1")){
                        //判断是否为代理
                        checkAgentStatus();
                    }
                    break;
                case R.id.re_zhuanfa://转发
                    if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind")
                            .equals("1")) {
                        intent.setClass(context, SpreadHomeActivity.class);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(context,
                                LoginBindActivity.class));
                    }
                    break;
                default:
                    break;
            }
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View container2 = inflater
                .inflate(R.layout.fragment_personal, container, false);
        return container2;
    }

    @Override
    public void onDestroy() {
        // Cancelling the Timer ends its thread for good. That is why onActivityCreated never
        // reschedules on this instance.
        super.onDestroy();
        timer.cancel();
        rotationTask.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("My");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("My");
        animateViews();
        // These two reads use getActivity() while the login check uses the context field. Both
        // point to the same activity once onActivityCreated has run.
        String avatarUri = UserInfoCache.getInstance(getActivity()).getUserInfo(
                "avatar");
        String nickname = UserInfoCache.getInstance(getActivity()).getUserInfo(
                "username");
        // When logged out, the count and rank views are hidden. The name and avatar keep whatever
        // they last showed.
        if (UserInfoCache.getInstance(context).getBooleanValue("login")) {
            nameText.setText(nickname);
            AppConfig.imageLoader.displayImage(avatarUri, avatarView);
            loadMemberInfo();
        } else {
            numberText.setVisibility(View.GONE);
            rankText.setVisibility(View.GONE);
        }

        // 获取菜单消息
        loadIoMenus();
        loadItMenus();
    }
}
