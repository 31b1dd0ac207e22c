/*
 * Shows a bottom-anchored dialog offering two WeChat share targets, friends and moments, and
 * shares the ShareContent given through setData to the tapped one through ShareSDK. It follows the
 * same lifecycle as ShareDialog: the grid is built once in onAttach, returned from onCreateView,
 * detached from its parent in onDestroy and sized to the full screen width in onStart. Both
 * branches link only to the content's WeChat URL and report back through the shared
 * platformListener.
 */
package com.cyrevik.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpreadShareDialog extends DialogFragment {

    /**
     * Icons in grid order: index 0 is WeChat friends and 1 is moments, matching labels and the
     * switch cases in itemClickListener.
     */
    private int[] iconIds={
            R.drawable.ssdk_oks_classic_wechat,
            R.drawable.ssdk_oks_classic_wechatmoments,
    };

    private String[] labels= {"微信好友", "微信朋友圈"};
    private GridView gridView;
    private SimpleAdapter adapter;
    private View contentView;
    private ShareContent shareInfo;
    private Context context;
    private String unionId;
    private String shareStatus;
    /**
     * Read by onComplete with shareStatus and unionId to decide whether the dialog stays open
     * after a share.
     */
    private String platformType;


    /**
     * The tapped grid position selects the branch; both trim the title to 128 and the text to 256
     * characters, so a 300-character text is cut to its first 256.
     */
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position){
                case 0://微信好友
                    Wechat.ShareParams wx=new Wechat.ShareParams();
                    wx.setShareType(Platform.SHARE_WEBPAGE);
                    wx.setTitle(shareInfo.getTitle().length()>128?shareInfo.getTitle().substring(0, 128):shareInfo.getTitle());
                    wx.setText(shareInfo.getText().length()>256?shareInfo.getText().substring(0, 256):shareInfo.getText());
                    // Links to the WeChat-specific URL alone, with no fallback to the general URL.
                    wx.setUrl(shareInfo.getWeixin_url());
                    // An empty image URL falls back to the fixed logo so the card still shows an
                    // image.
                    if(!StringUtils.isEmpty(shareInfo.getImageUrl())){
                        wx.setImageUrl(shareInfo.getImageUrl());
                    }else {
                        wx.setImageUrl("https://static.example/data/upload/delivery/logo.png");
                    }
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    wechat.setPlatformActionListener(platformListener);
                    wechat.share(wx);

                    break;
                case 1://微信朋友圈
                    WechatMoments.ShareParams pengyouquan=new WechatMoments.ShareParams();
                    pengyouquan.setShareType(Platform.SHARE_WEBPAGE);
                    pengyouquan.setTitle(shareInfo.getTitle().length()>128?shareInfo.getTitle().substring(0, 128):shareInfo.getTitle());
                    pengyouquan.setText(shareInfo.getText().length()>256?shareInfo.getText().substring(0, 256):shareInfo.getText());

                    pengyouquan.setUrl(shareInfo.getWeixin_url());
                    if(!StringUtils.isEmpty(shareInfo.getImageUrl())){
                        pengyouquan.setImageUrl(shareInfo.getImageUrl());
                    }else {
                        pengyouquan.setImageUrl("https://static.example/data/upload/delivery/logo.png");
                    }
                    Platform wechatPyq = ShareSDK.getPlatform(WechatMoments.NAME);
                    wechatPyq.setPlatformActionListener(platformListener);
                    wechatPyq.share(pengyouquan);
                    break;
            }
        }
    };


    /**
     * Builds only when contentView is null, so a re-attached instance keeps its grid and
     * listeners; ShareSDK is initialised at the end, before any tap can fetch a platform.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(contentView==null){
            contentView= LayoutInflater.from(activity).inflate(R.layout.spread_sharedialog, null, false);
            gridView= (GridView) contentView.findViewById(R.id.share_gridView);
            RelativeLayout relativeLayout= (RelativeLayout) contentView.findViewById(R.id.share_cancel);

            List<Map<String, Object>> imageList=new ArrayList<Map<String, Object>>();
            for(int i=0;i<iconIds.length;i++){
                Map<String, Object> dataMap=new HashMap<String, Object>();
                dataMap.put("ItemImage",iconIds[i]);
                dataMap.put("ItemText",labels[i]);
                imageList.add(dataMap);
            }
            adapter=new SimpleAdapter(activity, imageList, R.layout.item_share,new String[]{"ItemImage","ItemText"},new int[]{R.id.shareLogo,R.id.shareTxt});
            gridView.setAdapter(adapter);

            // Read once at attach time, so a login that happens later is not seen until a new
            // instance attaches.
            unionId= UserInfoCache.getInstance(activity).getUserInfo("unionid");

            gridView.setOnItemClickListener(itemClickListener);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            ShareSDK.initSDK(activity);
        }
    }

    /**
     * Reuses the view from onAttach and requests a titleless window before the fragment installs
     * it as the dialog's content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        context=getActivity();
        return contentView;
    }

    /**
     * The kept contentView is detached so a later onCreateView can hand it to a new dialog; a view
     * that still has a parent cannot be added elsewhere.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ViewGroup)contentView.getParent()).removeView(contentView);
    }

    /**
     * Stretches the window to the screen's pixel width, wraps its height, pins it to the bottom
     * and clears the background once the dialog window exists.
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
     * onComplete dismisses on the UI thread unless the keep-open condition holds; errors are
     * logged and cancels are ignored, leaving the dialog open.
     */
    PlatformActionListener platformListener =new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, final HashMap<String, Object> stringObjectHashMap) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("3".equals(platformType) && shareStatus.equals("1") && !StringUtils.isEmpty(unionId)) {
                        // the dialog stays open after this WeChat share
                    } else if ("2".equals(platformType) && shareStatus.equals("1") && !StringUtils.isEmpty(unionId)) {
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
     * Stores the content to share; call it before the user taps a target.
     */
    public void setData(ShareContent shareContent){
        this.shareInfo=shareContent;
    }
}
