/*
 * Lists the current user's own General posts, each with a title, text, first picture, visitor and
 * collector counts, and two buttons whose meaning depends on the post's state. State 1 offers
 * share, plus a menu with edit or close; state 2 offers republish and delete. Edit and republish
 * both fetch the full post from the server and open the publish screen with it; close posts a
 * status change, and delete calls the delete endpoint. Close and delete report success through a
 * local broadcast carrying the row index, and the adapter never changes its own list. Each request
 * sends the id of the item at the clicked position plus the user key from UserInfoCache.
 */
package com.cyrevik.app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.General;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.general.GeneralNewPublishActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyGeneralAdapter extends BaseAdapter {
    private Context context;
    private List<General> dataList = new ArrayList<>();
    private android.support.v4.app.FragmentManager fragmentManager;
    /**
     * classId and tag play no part in the rows; they are only passed on as extras when the publish
     * screen is opened.
     */
    private String classId, tag;

    public MyGeneralAdapter(Context context, List<General> data, String classId, String tag, android.support.v4.app.FragmentManager fragmentManager) {
        this.context = context;
        this.dataList = data;
        this.classId = classId;
        this.tag = tag;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Shows a custom-styled dialog that explains the automatic closing of posts, with two phrases
     * colored green and a close icon that dismisses it.
     */
    private void showLocalServiceTip() {
        final Dialog dialog = new Dialog(context, R.style.dialogPublish);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_history_problem, null);
        dialog.setContentView(dialogView);
        dialog.show();

        TextView titleText = (TextView) dialogView.findViewById(R.id.tv_title);
        titleText.setText("本地服务");

        TextView contentText = (TextView) dialogView.findViewById(R.id.tv_content);
        String content = "为保证信息新鲜度，您所发布的信息将会在固定天数后被系统自动关闭(个人也可选择自主关闭下架);重新发布可在已关闭手机点击重新发布。";
        // Span bounds come from searching the text itself, so both phrases must stay in content.
        // If one is removed, indexOf returns -1 and setSpan rejects the negative start.
        // lastIndexOf is used for the second phrase because it appears twice in the text, and only
        // its last occurrence is highlighted.
        int start1 = content.indexOf("固定天数");
        int end1 = start1 + "固定天数".length();
        int start2 = content.lastIndexOf("重新发布");
        int end2 = start2 + "重新发布".length();

        // Highlight the key phrases in green
        SpannableStringBuilder spanString = new SpannableStringBuilder(content);
        spanString.setSpan(new ForegroundColorSpan(Color.GREEN), start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.GREEN), start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        contentText.setText(spanString);
        View closeIcon = dialogView.findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showEditMenu(final int position) {
        // The dialog is shown first and its window content replaced afterwards. AlertDialog
        // installs its own layout when it is created during show(), which would overwrite any
        // content set earlier.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_social_main);
        TextView editText = (TextView) window.findViewById(R.id.tv_content1);
        editText.setText("编辑");
        // Edit uses the same detail request and flag 2 as republish, so the publish screen
        // receives identical extras in both cases.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SdCardPath")
            public void onClick(View v) {
                requestGeneralDetail(position, 2);
                alertDialog.dismiss();
            }
        });
        TextView closeText = (TextView) window.findViewById(R.id.tv_content2);
        closeText.setText("关闭");
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close asks for a second confirmation. Only the positive button starts the status
                // request and dismisses the outer menu; cancel closes just the confirmation and
                // leaves the menu open.
                new AlertDialog.Builder(context).setMessage("确认关闭").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        takeOffGeneral(position);
                        alertDialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
    }

    /**
     * Fetches the full record of the post at position. On a code 200 response without an error
     * entry, it copies the fields into a new General and opens GeneralNewPublishActivity with it,
     * forwarding requestType as the flag extra. A network failure shows a not-connected toast.
     */
    private void requestGeneralDetail(final int position, final int requestType) {
        RequestParams params = new RequestParams();
        params.put("id", dataList.get(position).getId());
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        HttpHelper.get("https://www.shop.example/xfapi/index.php?act=local_general&op=general_detail", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                JSONObject jsonObject = JSON.parseObject(response);
                // Responses whose code is not 200 are dropped without feedback. An "error" key
                // in datas sends the response to the error branch, which shows
                // datas.error.
                if (jsonObject.getIntValue("code") == 200) {
                    if (!jsonObject.getJSONObject("datas").containsKey("error")) {
                        JSONObject generalJson = jsonObject.getJSONObject("datas");
                        General general = new General();
                        general.setId(generalJson.getString("id"));
                        general.setTitle(generalJson.getString("title"));
                        general.setContent(generalJson.getString("content"));
                        // Images are set only when the array has entries, so an empty array leaves
                        // the new General's image list at its default.
                        JSONArray imgs = generalJson.getJSONArray("img");
                        if (imgs.size() != 0) {
                            List<String> imgList = new ArrayList<>();
                            for (int i = 0; i < imgs.size(); i++) {
                                imgList.add(imgs.getString(i));
                            }
                            general.setImgs(imgList);
                        }
                        general.setUsrName(generalJson.getString("member_name"));
                        general.setLinkName(generalJson.getString("relation_name"));
                        general.setPhone(generalJson.getString("relation_phone"));
                        general.setProvinceId(generalJson.getString("areapid"));
                        general.setProvince(generalJson.getString("areap"));
                        general.setCityId(generalJson.getString("areacid"));
                        general.setCity(generalJson.getString("areac"));
                        general.setDistrictId(generalJson.getString("areaxid"));
                        general.setDistrict(generalJson.getString("areax"));
                        general.setAddress(generalJson.getString("detail_address"));
                        general.setTypeId(generalJson.getString("class_id"));
                        general.setType(generalJson.getString("class_name"));
                        general.setCategoryId(generalJson.getString("category_id"));
                        // The record travels as a Serializable extra under "data", together with
                        // flag, class_id and tag taken from this adapter's constructor.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", general);
                        context.startActivity(new Intent(context, GeneralNewPublishActivity.class).putExtras(bundle).putExtra("flag", requestType).putExtra("class_id", classId).putExtra("tag", tag));
                    } else {
                        JSONObject datasJson = jsonObject.getJSONObject("datas");
                        Toast.makeText(context, datasJson.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the share payload from the post: the first image, or a fixed logo URL when there are
     * none; a title of category name and type joined by a dash; and the post text and URL. It then
     * shows ShareDialog through the adapter's fragment manager.
     */
    private void shareGeneral(General general) {
        ShareContent content = new ShareContent();
        String imgPath;
        if (general.getImgs().size() != 0) {
            imgPath = general.getImgs().get(0);
        } else {
            imgPath = "https://www.shop.example/data/upload/delivery/logo.png";
        }
        content.setId(general.getId());
        content.setTitle(general.getCategoryname() + "-" + general.getType());
        content.setText(general.getContent());
        content.setImageUrl(imgPath);
        content.setUrl(general.getUrl());
        content.setType("local");
        content.setForumType(1);
        content.setShare_status(general.getShare_status());
        android.support.v4.app.FragmentManager fManager = fragmentManager;
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.show(fManager, null);
        shareDialog.setData(content);
    }

    /**
     * Asks for confirmation before deleting; only the positive button sends the request.
     */
    private void confirmDelete(final int position) {
        new AlertDialog.Builder(context).setMessage("确认删除？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGeneral(position);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Unlike the detail and close requests, this one does not check the code field.
     */
    private void deleteGeneral(final int position) {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", dataList.get(position).getId());
        HttpHelper.get("https://www.shop.example/xfapi/index.php?act=local_general&op=general_del", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                JSONObject jsonObject = JSON.parseObject(response);
                // The error check searches the whole raw response for the text "error", not for a
                // key. Any occurrence therefore routes to the error branch, which reads datas as
                // an object.
                if (!response.contains("error")) {
                    boolean isSuccess = jsonObject.getBooleanValue("datas");
                    if (isSuccess) {
                        // Success is reported by a local broadcast. isHistory and index identify
                        // the row, and type 4 marks a deletion, where the close request sends type
                        // 3.
                        Intent intent = new Intent("com.cyrevik.action.Receiver.General");
                        intent.putExtra("isHistory", true);
                        intent.putExtra("index", position);
                        intent.putExtra("type", 4);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    JSONObject datasJson = jsonObject.getJSONObject("datas");
                    Toast.makeText(context, datasJson.getString("error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void takeOffGeneral(final int position) {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", dataList.get(position).getId());
        // Closing is an edit that sets status to "2", the same value getView treats as closed.
        params.put("status", "2");
        HttpHelper.post("https://www.shop.example/xfapi/index.php?act=local_general&op=general_edit", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                JSONObject jsonObject = JSON.parseObject(response);
                // Only code 200 is handled; other codes end with no feedback. Within it, the raw
                // text is searched for "error", as in deleteGeneral, before datas is read as a
                // boolean.
                if (jsonObject.getIntValue("code") == 200) {
                    if (!response.contains("error")) {
                        boolean isSuccess = jsonObject.getBoolean("datas");
                        if (isSuccess) {
                            // Same broadcast as deletion, but with type 3 to mark a close.
                            Intent intent = new Intent("com.cyrevik.action.Receiver.General");
                            intent.putExtra("isHistory", true);
                            intent.putExtra("index", position);
                            intent.putExtra("type", 3);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            Toast.makeText(context, "下架成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "操作失败，请稍候再试。。。", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        JSONObject datasJson = jsonObject.getJSONObject("datas");
                        Toast.makeText(context, datasJson.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyGeneralViewHolder holder;
        if (convertView != null) {
            holder = (MyGeneralViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_general_fragment, null);
            holder = new MyGeneralViewHolder(convertView);
            convertView.setTag(holder);
        }
        final General general = dataList.get(position);
        // state selects the row's mode. 2 shows the closed label, hides the help icon and labels
        // the buttons republish and delete. 1 shows the remaining days from getTime(), shows the
        // help icon, and labels the buttons share and more.
        final int state = general.getState();
        if (state == 2) {
            holder.timeText.setText("已关闭");
            holder.problemIcon.setVisibility(View.GONE);
            holder.shareButton.setText("重新发布");
            holder.moreButton.setText("删除");
        } else if (state == 1) {
            holder.timeText.setText(general.getTime() + "天后下架");
            holder.problemIcon.setVisibility(View.VISIBLE);
            holder.shareButton.setText("分享");
            holder.moreButton.setText("更多");
        }
        // Only the first image is shown; a post without images hides the picture view.
        if (general.getImgs().size() != 0) {
            holder.pictureView.setVisibility(View.VISIBLE);
            holder.pictureView.setImageURI(general.getImgs().get(0));
        } else {
            holder.pictureView.setVisibility(View.GONE);
        }
        holder.titleText.setText(general.getTitle());
        holder.contentText.setText(general.getContent());
        holder.visitorsText.setText(String.valueOf(general.getVisitors()) + "人");
        holder.collectorsText.setText(String.valueOf(general.getCollectors()) + "人");
        // Listeners are set again on every bind, replacing those left from the row's previous
        // item. Each closure therefore uses the position, state and General of the item now shown.
        holder.problemIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                showLocalServiceTip();
            }
        });
        // The branch uses the state captured at bind time: 1 shares the post, and any other value
        // requests the detail with flag 2 to republish.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 1) {
                    //分享
                    shareGeneral(general);
                } else {
                    //重新发布
                    requestGeneralDetail(position, 2);
                }
            }
        });
        // For state 1 this opens the edit/close menu; for any other state it asks to confirm
        // deletion.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 1) {
                    //更多编辑
                    showEditMenu(position);
                } else {
                    confirmDelete(position);
                }
            }
        });
        // The listener does nothing, but setting it makes centerLayout clickable. Taps on that
        // area are consumed here instead of reaching the list's item click handling.
        holder.centerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return convertView;
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated and reused through the
     * row's tag.
     */
    static class MyGeneralViewHolder {
        SimpleDraweeView pictureView;
        TextView timeText;
        TextView titleText;
        TextView contentText;
        TextView visitorsText;
        TextView collectorsText;
        ImageView problemIcon;
        Button shareButton;
        Button moreButton;
        RelativeLayout centerLayout;

        MyGeneralViewHolder(View view) {
            centerLayout = (RelativeLayout) view.findViewById(R.id.centerLayout);
            pictureView = (SimpleDraweeView) view.findViewById(R.id.iv_picture);
            problemIcon = (ImageView) view.findViewById(R.id.iv_problem);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            visitorsText = (TextView) view.findViewById(R.id.tv_visitors);
            collectorsText = (TextView) view.findViewById(R.id.tv_collectors);
            shareButton = (Button) view.findViewById(R.id.btn_share);
            moreButton = (Button) view.findViewById(R.id.btn_more);

        }
    }
}
