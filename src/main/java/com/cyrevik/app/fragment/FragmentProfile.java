/*
 * Runs the user profile tab. It shows the cached name and avatar with a bounce animation on each
 * resume. It routes taps on menu rows to other screens, sending logged-out users to LoginActivity
 * instead. It also rotates server-supplied notice titles in a text strip. A Timer thread posts
 * message 1 every 3 seconds to a main-thread Handler, which walks `index` through `messages`, and
 * `loadNotices` refills that list on each resume. The agent row first queries a member endpoint,
 * caches agent fields in UserInfoCache, and then opens one of three agent screens.
 */
package com.cyrevik.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.dialog.SureDialog;
import com.cyrevik.app.domain.DescribedItem;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.FeedBackActivity;
import com.cyrevik.app.ui.FxWebViewActivity;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.MoneyBagActivity;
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
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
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

/**
 * Suppresses the lint warning for the hardcoded external storage path passed to FileStorage in
 * onActivityCreated.
 */
@SuppressLint("SdCardPath")
public class FragmentProfile extends Fragment implements OnClickListener {

    private CircleImageView avatarView;

    private TextView nameView;

    private Context context;

    /**
     * Notice items filled by loadNotices: the id holds the notice "type" and the title holds its
     * "content"; the Handler reads them on each timer tick.
     */
    List<DescribedItem> messages = new ArrayList<DescribedItem>();
    /**
     * Position of the next notice to display; the Handler advances it and sets it back to 0 once
     * it passes the end of the list.
     */
    int index = 0;
    private FileStorage fileStorage;

    /**
     * Drops the name and avatar from half the parent's height above into their resting place over
     * 3000 ms, with a bounce at the end. Both views share one animation object, so they move in
     * step.
     */
    private void startBounceAnimation() {

        TranslateAnimation trans = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_SELF,
                0f);
        trans.setDuration(3000);
        trans.setInterpolator(new BounceInterpolator());
        nameView.startAnimation(trans);
        avatarView.startAnimation(trans);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached so click handlers and network callbacks can build intents and toasts without
        // calling getActivity() again.
        context = getActivity();
        fileStorage = new FileStorage(getActivity(),
                "/sdcard/cyrevik/" + "");
        iv_notice = (ImageView) getView().findViewById(R.id.iv_notice);
        iv_notice.setOnClickListener(this);

        avatarView = (CircleImageView) getView().findViewById(R.id.iv_avatar);
        nameView = (TextView) getView().findViewById(R.id.tv_name);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        lin_message = (LinearLayout) getView().findViewById(R.id.lin_message);
        tv_message = (TextView) getView().findViewById(R.id.tv_message);
        tv_message_type = (TextView) getView().findViewById(
                R.id.tv_message_type);
        // Opens the notice page only after a successful loadNotices has set noticeUrl; until then,
        // taps on the strip do nothing.
        lin_message.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onMultiClick(View view) {
                if (!TextUtils.isEmpty(noticeUrl)) {
                    startActivity(new Intent(getActivity(), WebViewActivity.class)
                            .putExtra("url", noticeUrl).putExtra("title", "系统通知")
                            .putExtra("tagName", "FindNotice"));
                }
            }
        });

        // The first tick comes 1 s after setup and then every 3 s; each tick only posts a message,
        // and the Handler does the view work on the UI thread.
        timer.schedule(task, 1000, 3000);

        // These rows share onClick(View), which checks login first; feedback and settings below
        // use their own listeners, so they open without that check.
        getView().findViewById(R.id.lin_red_bag).setOnClickListener(this);
        getView().findViewById(R.id.lin_prize).setOnClickListener(this);
        getView().findViewById(R.id.re_info).setOnClickListener(this);
        getView().findViewById(R.id.re_yibi).setOnClickListener(this);
        getView().findViewById(R.id.re_msg).setOnClickListener(this);
        getView().findViewById(R.id.re_collect).setOnClickListener(this);
        getView().findViewById(R.id.re_publish).setOnClickListener(this);
        getView().findViewById(R.id.re_forum).setOnClickListener(this);
        getView().findViewById(R.id.re_agent).setOnClickListener(this);
        getView().findViewById(R.id.re_feedback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, FeedBackActivity.class));
            }
        });
        getView().findViewById(R.id.re_share_prize).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        getView().findViewById(R.id.re_setting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SettingActivity.class));
            }
        });

    }

    /**
     * Shows a two-button prompt: the left button only dismisses it, and the right button opens
     * LoginActivity and then dismisses it.
     */
    private void showLoginDialog(){
        final SureDialog surDialog = new SureDialog(
                getActivity(), "请微信登录授权", true, true);
        surDialog.show();

        surDialog.setOnLeftBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                surDialog.dismiss();
            }
        });
        surDialog.setOnRightBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                surDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every id in the switch is reached only when CommonUtils.checkLogin passes; otherwise any
        // tap goes straight to LoginActivity.
        if (CommonUtils.checkLogin(context)) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.tv_name:
                case R.id.iv_avatar:
                case R.id.re_info:
                    intent.setClass(context, ProfileActivity.class);
                    startActivity(intent);
                    break;
                case R.id.lin_red_bag:
                    //我的钱包
                    intent.setClass(context, MoneyBagActivity.class);
                    startActivity(intent);
                    break;
                case R.id.re_collect:
                    //我的收藏
                    intent.setClass(context, CollectActivity.class);
                    startActivity(intent);
                    break;
                case R.id.re_publish:
                    //我的发布
                    intent.setClass(context, MyHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.iv_notice:
                    intent.setClass(getActivity(), NoticeActivity.class);
                    startActivity(intent);
                    break;

                case R.id.re_msg:
                    // The message page needs the cached unionid and fxid, which are passed in its
                    // query string as unionid and mid.
                    String unionid = UserInfoCache.getInstance(getActivity())
                            .getUserInfo("unionid");
                    String userId = UserInfoCache.getInstance(getActivity())
                            .getUserInfo("fxid");

                    // An empty or null unionid means the account lacks that binding, so the user
                    // is prompted through showLoginDialog instead of opening the page.
                    if (unionid != null && !unionid.equals("")) {
                        intent.setClass(context, FxWebViewActivity.class);
                        intent.putExtra("url",
                                "https://wechat.app.example/index.php?r=sharemsg/app-details&unionid=" + unionid
                                        + "&mid=" + userId);
                        startActivity(intent);
                        break;
                    } else {
                        showLoginDialog();
                    }
                    break;
                case R.id.re_yibi:
                    //我的亿币
                    startActivity(new Intent(getActivity(), MybillionDollarsActivity.class));
                    break;
                case R.id.re_forum:
                    intent.setClass(context, ForumProfileActivity.class);
                    // Integer.parseInt throws NumberFormatException when the cached fxid is null
                    // or not numeric, so this row needs a numeric id in the cache.
                    intent.putExtra("userId", Integer.parseInt(UserInfoCache.getInstance(context).getUserInfo("fxid")));
                    startActivity(intent);
                    break;
                case R.id.re_agent:
                    // A mobile_bind of "0" sends the user to bind a phone first, and "1" starts
                    // the agent status request. Any other value makes the tap do nothing.
                    if(UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("0")) {
                        startActivity(new Intent(context, LoginBindActivity.class));
                    }else if(UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                        checkAgentStatus();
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
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    //轮流显示通知消息
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Exceptions are caught, so a notice without a "type" (null id) or a notice
                    // the list no longer holds only logs a stack trace and cannot stop the
                    // rotation.
                    try {
                        // With two notices, the ticks show item 0, then item 1, then one tick only
                        // resets index to 0 and leaves item 1 on screen, and then item 0 shows
                        // again. With an empty list, every tick just keeps index at 0.
                        if (index < messages.size()) {
                            // The type label is written only for id "1"; other types keep whatever
                            // label text is already there.
                            if (messages.get(index).getId().equals("1")) {
                                tv_message_type.setText("系统通知");

                            }
                            tv_message.setText(messages.get(index).getTitle());
                            index++;
                        } else {
                            index = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * java.util.Timer runs its tasks on its own background thread; a cancelled Timer cannot accept
     * new schedules.
     */
    private final Timer timer = new Timer();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops future ticks so the Handler no longer updates views after the fragment is
        // destroyed.
        timer.cancel();
        task.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the "My" analytics page opened in onResume, so each visible period is counted
        // between the two calls.
        MobclickAgent.onPageEnd("My");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("My");
        // The bounce replays on every resume, not only on the first display.
        startBounceAnimation();

        String avatar = UserInfoCache.getInstance(getActivity()).getUserInfo(
                "avatar");
        String name = UserInfoCache.getInstance(getActivity()).getUserInfo(
                "username");
        // Name and avatar are refreshed only while the cached login flag is true; when logged out,
        // the views keep their layout defaults or earlier values.
        if (UserInfoCache.getInstance(context).getBooleanValue("login")) {
            nameView.setText(name);
            AppConfig.imageHolder.displayImage(avatar, avatarView);
        }

        // Notices are fetched again on each resume, so the rotating strip shows the server's
        // current list.
        loadNotices();
    }

    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // The what value 1 is the only case the Handler acts on.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    /**
     * These views are resolved in onActivityCreated; noticeUrl stays null until a successful
     * loadNotices response.
     */
    private LinearLayout lin_message;
    private ImageView iv_notice;
    private String noticeUrl;
    private TextView tv_message_type;
    private TextView tv_message;

    /**
     * Shows a progress dialog and looks up the account's agent state. With an empty unionid, it
     * hides the dialog at once and sends no request.
     */
    private void checkAgentStatus() {
        DialogUtils.showProgressDialog(getActivity(), "请求中...", false);
        RequestParams params = new RequestParams();

        String unionId = UserInfoCache.getInstance(context)
                .getUserInfo("unionid");

        if (!StringUtils.isEmpty(unionId)) {

            // The request URL comes from EncryptUtils.encrypt applied to the base endpoint and the
            // unionid.
            String url = EncryptUtils.encrypt("https://wxapi.app.example/v1/member", unionId);
            HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    // On failure, the dialog is hidden before the toast so the user is not left
                    // with a spinner.
                    DialogUtils.hintProgressDialog();
                    ToastUtils.showShort(context, "服务器访问失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
                    // The dialog is hidden first on success as well, so it closes whether parsing
                    // below works or not.
                    DialogUtils.hintProgressDialog();
                    String json = new String(responseBody);

                    JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(json);
                        // Success is judged by the substring "error" appearing anywhere in the raw
                        // body, not by a status field. An error body is read as datas.error for
                        // the toast.
                        if (!json.contains("error")) {
                            String is_agent = jsonObject.getString("is_agent");
                            String agent_id = jsonObject.getString("agent_id");

                            String is_attestation = jsonObject.getString("is_attestation");
                            // These attestation and application fields are cached even when they
                            // are null, replacing whatever the cache held before.
                            UserInfoCache.getInstance(context).setUserInfo("is_attestation", is_attestation);
                            String apply_name = jsonObject.getString("apply_name");
                            UserInfoCache.getInstance(context).setUserInfo("apply_name", apply_name);
                            String apply_idnum = jsonObject.getString("apply_idnum");
                            UserInfoCache.getInstance(context).setUserInfo("apply_idnum", apply_idnum);
                            String area = jsonObject.getString("area");
                            UserInfoCache.getInstance(context).setUserInfo("area", area);
                            String apply_credential = jsonObject.getString("apply_credential");
                            UserInfoCache.getInstance(context).setUserInfo("apply_credential", apply_credential);

                            UserInfoCache.getInstance(context).setUserInfo("agent_id", agent_id);

                            //判断用户有没有申请代理公司
                            String is_agent_order = jsonObject.getString("is_agent_order");

                            //代理人信息
                            String pa_grade = jsonObject.getString("pa_grade");
                            String pa_member_nickname = jsonObject.getString("pa_member_nickname");
                            String pa_member_avatar = jsonObject.getString("pa_member_avatar");
                            String pa_apply_phone = jsonObject.getString("pa_apply_phone");

                            // The referrer (pa_*) fields are written only when non-empty, so an
                            // earlier cached value survives a response that omits them.
                            if (!StringUtils.isEmpty(pa_grade)) {
                                UserInfoCache.getInstance(context).setUserInfo("pa_grade", pa_grade);
                            }

                            if (!StringUtils.isEmpty(pa_member_nickname)) {
                                UserInfoCache.getInstance(context).setUserInfo("pa_member_nickname", pa_member_nickname);
                            }

                            if (!StringUtils.isEmpty(pa_member_avatar)) {
                                UserInfoCache.getInstance(context).setUserInfo("pa_member_avatar", pa_member_avatar);
                            }

                            if (!StringUtils.isEmpty(pa_apply_phone)) {
                                UserInfoCache.getInstance(context).setUserInfo("pa_apply_phone", pa_apply_phone);
                            }

                            if (!StringUtils.isEmpty(agent_id)) {
                                UserInfoCache.getInstance(context).setUserInfo("agent_id", agent_id);
                            }
                            // An is_agent of "0" with an is_agent_order of "0" opens the
                            // application form. An is_agent of "0" with any other order value
                            // opens the order screen. Any other is_agent value, including a
                            // missing one, opens AgentActivity; the constant-first equals makes a
                            // null value take the else path.
                            if ("0".equals(is_agent)) {

                                if ("0".equals(is_agent_order)) {
                                    startActivity(new Intent(getActivity(), AgentApplicationActivity.class));
                                } else {
                                    startActivity(new Intent(getActivity(), AgentOrderActivity.class));
                                }
                            } else {
                                startActivity(new Intent(getActivity(), AgentActivity.class));
                            }
                        } else {
                            ToastUtils.showShort(context, jsonObject.getJSONObject("datas").getString("error"));
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            });
        } else {
            DialogUtils.hintProgressDialog();
        }
    }

    /**
     * Fetches the operation notices. On a body without "error", it stores the page URL and
     * replaces the contents of `messages`; otherwise it toasts datas.error.
     */
    private void loadNotices() {
        new ApiClient().get("https://ncweb.app.example/xfapi/index.php?act=member&op=operationNotice",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onError(String errorInfo) {
                        // Failure only defers to the base callback, so the previous notices and
                        // noticeUrl stay in place.
                        super.onError(errorInfo);
                    }

                    @Override
                    public void onSuccess(String data) {

                        try {
                            JSONObject object = JSON.parseObject(data);
                            if (!data.contains("error")) {
                                JSONObject datas = object.getJSONObject("datas");
                                noticeUrl = datas.getString("url");
                                JSONArray array = datas.getJSONArray("list");
                                // The list is cleared only after datas and list were read, and
                                // index is left unchanged. If the new list is shorter than index,
                                // the next tick resets index to 0 instead of showing an item.
                                messages.clear();
                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject json = array.getJSONObject(i);

                                    DescribedItem item = new DescribedItem();
                                    item.setId(json.getString("type"));
                                    item.setTitle(json.getString("content"));
                                    // Notices are appended after the list is cleared above.
                                    messages.add(item);
                                }
                            } else {
                                JSONObject error = object.getJSONObject("datas");
                                Toast.makeText(context,
                                        error.getString("error"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }



    /**
     * Repeats onResume's refresh outside the lifecycle: it opens the "My" analytics page, replays
     * the bounce, reloads the name and avatar when logged in, and refetches notices. The views
     * must already exist, so it is only usable after onActivityCreated.
     */
    public void setMessageCount() {
        MobclickAgent.onPageStart("My");
        startBounceAnimation();

        String avatar = UserInfoCache.getInstance(getActivity()).getUserInfo(
                "avatar");
        String name = UserInfoCache.getInstance(getActivity()).getUserInfo(
                "username");
        if (UserInfoCache.getInstance(context).getBooleanValue("login")) {
            nameView.setText(name);
            AppConfig.imageHolder.displayImage(avatar, avatarView);
        }

        loadNotices();
    }
}
