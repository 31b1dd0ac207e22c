/*
 * Shows a bottom-anchored dialog with a grid of seven share targets. When one is tapped, it builds
 * that platform's ShareSDK parameters from the ShareContent given through setData and starts the
 * share. The grid view is inflated once in onAttach and handed back from onCreateView, and onStart
 * sizes the window to the full screen width at the bottom. Each tap records a platform code in
 * platformType, which the shared platformListener reads on completion to decide whether to
 * dismiss. setData has to be called before any tap, since every branch reads shareInfo.
 */
package com.cyrevik.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.forum.ForumShareActivity;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDialog extends DialogFragment {

    /**
     * Grid icons. Index i here, labels[i] and case i in itemClickListener all name the same
     * target, so reordering or adding an entry means changing all three together.
     */
    private int[] iconIds={
            R.drawable.ssdk_oks_classic_sinaweibo,
            R.drawable.ssdk_oks_classic_qzone,
            R.drawable.ssdk_oks_classic_wechat,
            R.drawable.ssdk_oks_classic_wechatmoments,
            R.drawable.ssdk_oks_classic_wechatfavorite,
            R.drawable.ssdk_oks_classic_qq,
            R.drawable.icon_share_forum
    };

    /**
     * Labels shown under each icon, read by the same index as iconIds; the onAttach loop runs over
     * iconIds.length, so this array must be at least as long.
     */
    private String[] labels= {"新浪微博", "QQ空间", "微信好友", "微信朋友圈", "微信收藏", "QQ", "互动天下"};
    private GridView gridView;
    private SimpleAdapter adapter;
    private View contentView;
    private ShareContent shareInfo;
    /**
     * Set in onCreateView, so it only holds a value once the view exists; case 6 uses it for the
     * login check and to open the login screen.
     */
    private Context context;
    private String shareUrl;
    /**
     * Read from UserInfoCache once in onAttach; when non-empty it drives the shareUrl derivation
     * in cases 2 and 3 and keeps the dialog open after those shares complete.
     */
    private String unionId;
    private String shareId;
    /**
     * Copied from shareInfo only in cases 2 and 3, and read by onComplete together with
     * platformType and unionId.
     */
    private String shareStatus;
    /**
     * Position code of the last tapped target, a string from "0" to "6"; onComplete compares it
     * against "2" and "3".
     */
    private String platformType;


    /**
     * The switch position is the tapped grid index; each branch sets platformType, trims title and
     * text to that platform's limits and shares with platformListener attached.
     */
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position){
                case 0://新浪微博
                    platformType="0";
                    SinaWeibo.ShareParams sina=new SinaWeibo.ShareParams();
                    sina.setShareType(Platform.SHARE_WEBPAGE);
                    sina.setTitle(shareInfo.getTitle());
                    // Text over 100 characters is cut to its first 100, so a 150-character text
                    // keeps characters 0 to 99, while a 90-character one passes unchanged.
                    sina.setText(shareInfo.getText().length() > 100 ? shareInfo.getText().substring(0, 100) : shareInfo.getText());
                    sina.setImageUrl(shareInfo.getImageUrl());

                    Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                    sinaWeibo.setPlatformActionListener(platformListener);
                    sinaWeibo.SSOSetting(false);
                    sinaWeibo.share(sina);
                    break;
                case 1://QQ空间
                    platformType="1";
                    QZone.ShareParams qZone=new QZone.ShareParams();
                    qZone.setShareType(Platform.SHARE_WEBPAGE);
                    // QZone limits are 100 characters of title and 200 of text, and the page link
                    // is passed as titleUrl rather than url.
                    qZone.setTitle(shareInfo.getTitle().length() > 100 ? shareInfo.getTitle().substring(0, 100) : shareInfo.getTitle());
                    qZone.setText(shareInfo.getText().length() > 200 ? shareInfo.getText().substring(0, 200) : shareInfo.getText());
                    qZone.setImageUrl(shareInfo.getImageUrl());
                    qZone.setTitleUrl(shareInfo.getUrl());
                    Platform sinaZone = ShareSDK.getPlatform(QZone.NAME);
                    sinaZone.setPlatformActionListener(platformListener);
                    sinaZone.share(qZone);
                    break;
                case 2://微信好友
                    // shareUrl is only refreshed when a unionId is cached; otherwise it keeps
                    // whatever value an earlier tap left.
                    if(!StringUtils.isEmpty(unionId)){
                        shareUrl= EncryptUtils.encrypt("https://api.example/v1/share-get-yibi", unionId);
                    }
                    // Share id and status are captured here so onComplete can tell whether this
                    // share should leave the dialog open.
                    shareId=shareInfo.getShare_id();
                    shareStatus =shareInfo.getShare_status();
                    platformType="2";
                    Wechat.ShareParams wx=new Wechat.ShareParams();
                    wx.setShareType(Platform.SHARE_WEBPAGE);
                    wx.setTitle(shareInfo.getTitle().length()>128?shareInfo.getTitle().substring(0, 128):shareInfo.getTitle());
                    wx.setText(shareInfo.getText().length()>256?shareInfo.getText().substring(0, 256):shareInfo.getText());
                    // Prefers the WeChat-specific link and falls back to the general URL when it
                    // is empty.
                    wx.setUrl(StringUtils.isEmpty(shareInfo.getWeixin_url())?shareInfo.getUrl():shareInfo.getWeixin_url());
                    // An empty image URL is replaced by a fixed logo, so the webpage card always
                    // carries an image.
                    if(!StringUtils.isEmpty(shareInfo.getImageUrl())){
                        wx.setImageUrl(shareInfo.getImageUrl());
                    }else {
                        wx.setImageUrl("https://static.example/data/upload/delivery/logo.png");
                    }
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    wechat.setPlatformActionListener(platformListener);
                    wechat.share(wx);

                    break;
                case 3://微信朋友圈
                    if(!StringUtils.isEmpty(unionId)){
                        shareUrl= EncryptUtils.encrypt("https://api.example/v1/share-get-yibi", unionId);
                    }
                    platformType="3";
                    shareId=shareInfo.getShare_id();
                    shareStatus =shareInfo.getShare_status();
                    WechatMoments.ShareParams pengyouquan=new WechatMoments.ShareParams();
                    pengyouquan.setShareType(Platform.SHARE_WEBPAGE);
                    // Forum type 6 uses the title as the body text as well, trimmed to 256,
                    // instead of the content text.
                    if (shareInfo.getForumType()==6){
                        pengyouquan.setTitle(shareInfo.getTitle().length()>128?shareInfo.getTitle().substring(0, 128):shareInfo.getTitle());
                        pengyouquan.setText(shareInfo.getTitle().length()>256?shareInfo.getTitle().substring(0, 256):shareInfo.getTitle());
                    }else {
                        pengyouquan.setTitle(shareInfo.getTitle().length()>128?shareInfo.getTitle().substring(0, 128):shareInfo.getTitle());
                        pengyouquan.setText(shareInfo.getText().length()>256?shareInfo.getText().substring(0, 256):shareInfo.getText());
                    }
                    pengyouquan.setUrl(StringUtils.isEmpty(shareInfo.getWeixin_url())?shareInfo.getUrl():shareInfo.getWeixin_url());
                    if(!StringUtils.isEmpty(shareInfo.getImageUrl())){
                        pengyouquan.setImageUrl(shareInfo.getImageUrl());
                    }else {
                        pengyouquan.setImageUrl("https://static.example/data/upload/delivery/logo.png");
                    }
                    Platform wechatPyq = ShareSDK.getPlatform(WechatMoments.NAME);
                    wechatPyq.setPlatformActionListener(platformListener);
                    wechatPyq.share(pengyouquan);
                    break;
                case 4://微信收藏
                    platformType="4";
                    WechatFavorite.ShareParams wechatFavorite=new WechatFavorite.ShareParams();
                    wechatFavorite.setShareType(Platform.SHARE_WEBPAGE);
                    wechatFavorite.setTitle(shareInfo.getTitle().length()>128?shareInfo.getTitle().substring(0, 128):shareInfo.getTitle());
                    wechatFavorite.setText(shareInfo.getText().length()>256?shareInfo.getText().substring(0, 256):shareInfo.getText());
                    // Unlike cases 2 and 3, favorites use the general URL and pass the image URL
                    // as is, with no logo fallback.
                    wechatFavorite.setImageUrl(shareInfo.getImageUrl());
                    wechatFavorite.setUrl(shareInfo.getUrl());
                    Platform wechatShouCang = ShareSDK.getPlatform(WechatFavorite.NAME);
                    wechatShouCang.setPlatformActionListener(platformListener);
                    wechatShouCang.share(wechatFavorite);
                    break;
                case 5://QQ
                    platformType="5";
                    QQ.ShareParams qq=new QQ.ShareParams();
                    qq.setShareType(Platform.SHARE_WEBPAGE);
                    // QQ has the tightest limits here: a 40-character title keeps only its first
                    // 28 characters, and text is cut to 35.
                    qq.setTitle(shareInfo.getTitle().length() > 28 ? shareInfo.getTitle().substring(0, 28) : shareInfo.getTitle());
                    qq.setText(shareInfo.getText().length() > 35 ? shareInfo.getText().substring(0, 35) : shareInfo.getText());
                    qq.setImageUrl(shareInfo.getImageUrl());
                    qq.setTitleUrl(shareInfo.getUrl());
                    Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
                    qqPlatform.setPlatformActionListener(platformListener);
                    qqPlatform.share(qq);
                    break;
                case 6://互动天下
                    platformType="6";
                    // Only a logged-in user reaches the forum share screen; otherwise the login
                    // screen opens and the dialog stays up for another try.
                    if(CommonUtils.checkLogin(context)){
                        Intent intent=new Intent();
                        intent.setClass(getActivity(), ForumShareActivity.class);
                        intent.putExtra("shareId",shareInfo.getId());
                        intent.putExtra("shareImg",shareInfo.getImageUrl());
                        intent.putExtra("shareTxt",shareInfo.getText());
                        intent.putExtra("shareType", shareInfo.getForumType());
                        getActivity().startActivity(intent);
                        // Dismissed right away because this target goes through an activity, not
                        // through platformListener.
                        getDialog().dismiss();
                    }else{
                        startActivity(new Intent(context, LoginActivity.class));

                    }

                    break;
            }
        }
    };


    /**
     * The contentView null check builds the view once per fragment instance, so a re-attach reuses
     * the existing grid, adapter, listeners and cached unionId rather than inflating again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(contentView==null){
            contentView=LayoutInflater.from(activity).inflate(R.layout.share_dialog, null, false);
            gridView= (GridView) contentView.findViewById(R.id.share_gridView);
            RelativeLayout relativeLayout= (RelativeLayout) contentView.findViewById(R.id.share_cancel);

            List<Map<String, Object>> imageList=new ArrayList<Map<String, Object>>();
            for(int i=0;i<iconIds.length;i++){
                Map<String, Object> dataMap=new HashMap<String, Object>();
                dataMap.put("ItemImage",iconIds[i]);
                dataMap.put("ItemText",labels[i]);
                imageList.add(dataMap);
            }
            // Binds each map's ItemImage to shareLogo and ItemText to shareTxt in item_share.
            adapter=new SimpleAdapter(activity, imageList, R.layout.item_share,new String[]{"ItemImage","ItemText"},new int[]{R.id.shareLogo,R.id.shareTxt});
            gridView.setAdapter(adapter);

            unionId=UserInfoCache.getInstance(activity).getUserInfo("unionid");

            gridView.setOnItemClickListener(itemClickListener);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // ShareSDK is initialised here, before any tap can reach ShareSDK.getPlatform in the
            // click listener.
            ShareSDK.initSDK(activity);
        }
    }

    /**
     * Returns the view built in onAttach instead of inflating, and asks for a titleless window
     * before the fragment installs that view as the dialog's content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        context=getActivity();
        return contentView;
    }

    /**
     * contentView outlives the dialog because onAttach keeps it, so it is detached from its old
     * parent here; Android will not add a view that still has a parent to a new container.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ViewGroup)contentView.getParent()).removeView(contentView);
    }

    /**
     * Runs once the dialog window exists. The width becomes the screen's pixel width, e.g. 1080 on
     * a 1080-pixel-wide display; the height wraps the grid, and the window sits at the bottom over
     * a transparent background.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog=getDialog();
        Window dialogWindow=dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialogWindow.setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.bottom_dialog); // 添加动画
        dialogWindow.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.color.transparent));

    }

    /**
     * Shared by every platform branch. Only onComplete acts; onError logs the message and onCancel
     * does nothing, so the dialog stays open after a failed or cancelled share.
     */
    PlatformActionListener platformListener =new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, final HashMap<String, Object> stringObjectHashMap) {
            // Dismissal is posted to the UI thread so it runs there whichever thread the callback
            // arrives on.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog stays open only for a friends ("2") or moments ("3") share whose
                    // shareStatus is "1" with a non-empty unionId. For example, platformType "5"
                    // or status "0" falls to the else branch and dismisses.
                    if ("3".equals(platformType) && "1".equals(shareStatus) && !StringUtils.isEmpty(unionId)) {
                        // the dialog stays open after this WeChat share
                    } else if ("2".equals(platformType) && "1".equals(shareStatus) && !StringUtils.isEmpty(unionId)) {
                        // the dialog stays open after this WeChat share
                    } else {
                        getDialog().dismiss();
                    }
                }
            });
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Log.e("TAG",String.valueOf(t.getMessage()));
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };


    /**
     * Stores the content to share; call it before the dialog is tapped, since every share branch
     * dereferences shareInfo.
     */
    public void setData(ShareContent shareContent){
        this.shareInfo=shareContent;
    }
}
