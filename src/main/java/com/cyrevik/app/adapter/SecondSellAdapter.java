/*
 * Binds SecondSell listings into list rows and runs each row's actions against the second-hand
 * endpoints through HttpHelper. What a row offers depends on the state read at bind time: state 1
 * gets share plus a menu for edit or take-off, while other states get re-list and permanent
 * delete. Edit and re-list fetch the full detail and open SecondNewSellPublishActivity. Delete and
 * take-off report success through a local broadcast carrying the row position and a type code,
 * rather than changing the list here. Each request failure only shows a not-connected toast, and
 * server-side errors show the message in datas.error.
 */
package com.cyrevik.app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.SecondSell;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.secondsell.SecondNewSellPublishActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SecondSellAdapter extends SimpleListAdapter<SecondSell, SimpleListAdapter.ItemViewHolder>{
    /**
     * Kept alongside the base class's context for the dialogs, toasts, broadcasts and activity
     * starts below.
     */
    private Context context2;
    /**
     * Used only to show the ShareDialog fragment from shareSell.
     */
    private android.support.v4.app.FragmentManager fragmentManager;

    public SecondSellAdapter(Context context,android.support.v4.app.FragmentManager fragmentManager) {
        super(context);
        this.context2 = context;
        this.fragmentManager=fragmentManager;
    }

    /**
     * 二手交易帮助
     */
    private void showTipDialog(){
        // Shows a help dialog for second-hand trading whose body highlights two phrases in green;
        // the close icon dismisses it.
        final Dialog dialog = new Dialog(context2, R.style.dialogPublish);
        View view = LayoutInflater.from(context2).inflate(R.layout.dialog_history_problem,null);
        dialog.setContentView(view);
        dialog.show();
        ((TextView) view.findViewById(R.id.tv_title)).setText("二手交易");
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        String string = "为保证信息新鲜度，您所发布的信息将会在固定天数后被系统自动下架（个人也可选择自主下架）;再次出售可在已下架手动点击重新上架。";
        String fixedDays = "固定天数";
        // Both phrases must stay inside the text. A missing one gives index -1, and setSpan then
        // rejects the range with an exception. The second phrase is found with lastIndexOf, which
        // here matches its single occurrence.
        int start1 = string.indexOf(fixedDays);
        int end1 = start1 + fixedDays.length();
        String relist = "重新上架";
        int start2 = string.lastIndexOf(relist);
        int end2 = start2 + relist.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at a span's end would also turn green,
        // while text inserted at its start would not.
        builder.setSpan(new ForegroundColorSpan(Color.GREEN),start1,end1,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.GREEN),start2,end2,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvContent.setText(builder);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 请求数据，跳转到编辑界面
     * @param flag  跳转到编辑界面
     * @param id    id
     */
    private void loadDetailAndEdit(final int position,final int flag,String id){
        // Fetches the listing's full detail by id, rebuilds a SecondSell from it and opens
        // SecondNewSellPublishActivity with that object under "data" and the given flag as an
        // extra.
        RequestParams params = new RequestParams();
        params.put("id",id);
        HttpHelper.get("https://mall.example/xfapi/index.php?act=second_hand&op=detail",params,new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                // A failed request only shows the not-connected message; nothing else changes.
                Toast.makeText(context2, context2.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                String json = new String(responseBytes);
                JSONObject ourJsonObject = JSON.parseObject(json);
                // Only code 200 is handled, and other codes show nothing. A datas object with
                // an "error" key takes the error branch, which shows datas.error.
                if(ourJsonObject.getIntValue("code")==200) {
                    if(!ourJsonObject.getJSONObject("datas").containsKey("error")) {
                        JSONObject jsonObject = ourJsonObject.getJSONObject("datas");
                        // Maps the server fields onto SecondSell. cate_id fills both the category
                        // and type ids, status becomes the state that bindViewHolder tests,
                        // "detail" becomes the URL, and the three area ids and names fill
                        // province, city and district.
                        SecondSell secondSell =new SecondSell();
                        secondSell.setId(jsonObject.getString("id"));
                        secondSell.setCategoryId(jsonObject.getString("cate_id"));
                        secondSell.setTypeId(jsonObject.getString("cate_id"));
                        secondSell.setType(jsonObject.getString("cate_name"));
                        secondSell.setMoney(jsonObject.getFloat("price"));
                        secondSell.setTitle(jsonObject.getString("title"));
                        secondSell.setContent(jsonObject.getString("content"));
                        secondSell.setUserID(jsonObject.getString("member_id"));
                        secondSell.setUserName(jsonObject.getString("member_name"));
                        secondSell.setUserAvatar(jsonObject.getString("member_img"));
                        secondSell.setState(jsonObject.getIntValue("status"));
                        secondSell.setUrl(jsonObject.getString("detail"));
                        secondSell.setTime(jsonObject.getString("addtime"));
                        secondSell.setProvinceId(jsonObject.getString("areapid"));
                        secondSell.setCityId(jsonObject.getString("areacid"));
                        secondSell.setDistrictId(jsonObject.getString("areaxid"));
                        secondSell.setProvince(jsonObject.getString("areap"));
                        secondSell.setCity(jsonObject.getString("areac"));
                        secondSell.setDistrict(jsonObject.getString("areax"));
                        secondSell.setLinkPerson(jsonObject.getString("relation_name"));
                        secondSell.setPhone(jsonObject.getString("relation_phone"));

                        // Copies the "img" array of URL strings into a list, keeping the server's
                        // order.
                        List<String> imgs = new ArrayList<String>();
                        for (int i = 0; i < jsonObject.getJSONArray("img").size(); i++) {
                            imgs.add(jsonObject.getJSONArray("img").getString(i));
                        }
                        secondSell.setImgs(imgs);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", secondSell);
                        // The publish screen receives the flag as an extra. Both callers in this
                        // adapter pass 2, for editing a live listing and for re-listing an
                        // off-shelf one.
                        context2.startActivity(new Intent(context2, SecondNewSellPublishActivity.class).putExtras(bundle).putExtra("flag",flag));
                    }else {
                        Toast.makeText(context2, ourJsonObject.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 删除二手信息 确认对话框
     * @param position  位置
     * @param id    id
     */
    private void confirmDelete(final int position,final String id){
        // Asks for confirmation before calling deleteSell; cancelling only closes the dialog.
        new AlertDialog.Builder(context2).setMessage("确认删除？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request starts before the dialog closes, and its result arrives
                        // later through deleteSell's response handler.
                        deleteSell(position,id);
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
     * 分享
     * @param secondSell    二手信息
     */
    private void shareSell(SecondSell secondSell){
        ShareContent content = new ShareContent();
        String img;
        // Falls back to a fixed logo image when the listing has no pictures, so the shared content
        // is never without an image URL.
        if(secondSell.getImgs().size()!=0){
            img = secondSell.getImgs().get(0);
        }else{
            img="https://mall.example/data/upload/delivery/logo.png";
        }
        content.setId(secondSell.getId());
        // The title puts the listing type after a fixed second-hand label; the type "secondsell"
        // and forum type 4 are constants for this kind of share.
        content.setTitle("二手交易-" + secondSell.getType());
        content.setText(secondSell.getContent());
        content.setImageUrl(img);
        content.setUrl(secondSell.getUrl());
        content.setType("secondsell");
        content.setForumType(4);
        content.setShare_status(secondSell.getShare_status());
        ShareDialog dialog = new ShareDialog();
        dialog.show(fragmentManager, null);
        dialog.setData(content);
    }

    /**
     * 删除信息
     * @param position  位置
     * @param id    id
     */
    private void deleteSell(final int position,String id){
        // Sends the delete request with the stored user key and the listing id. On success, the
        // adapter's data is not touched here; a local broadcast carries the row index instead.
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context2).getUserInfo("key"));
        params.put("id",id);
        HttpHelper.get("https://mall.example/xfapi/index.php?act=second_hand&op=del", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                Toast.makeText(context2, context2.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                String json = new String(responseBytes);
                JSONObject ourJsonObject = JSON.parseObject(json);
                if(ourJsonObject.getIntValue("code")==200) {
                    // The error test looks for the word anywhere in the raw response text rather
                    // than for a key; a match shows datas.error.
                    if(!json.contains("error")) {
                        // On this path datas is read as a boolean: true means the delete
                        // succeeded, and false shows a generic try-again message.
                        if(ourJsonObject.getBoolean("datas")){
                            // Uses the same action string as takeOffShelf, with isHistory set and
                            // the row index; this path sends type 4, while takeOffShelf sends 3.
                            Intent intent = new Intent("com.cyrevik.action.Receiver.Second");
                            intent.putExtra("isHistory", true);
                            intent.putExtra("index", position);
                            intent.putExtra("type", 4);
                            LocalBroadcastManager.getInstance(context2).sendBroadcast(intent);
                            Toast.makeText(context2,"删除成功",Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(context2,"操作失败，请稍候再试。。。",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(context2, ourJsonObject.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 弹出编辑和下架
     * @param position 位置
     * @param id    id
     */
    private void showItemMenu(final int position,final String id){
        // Shows a two-entry menu for a live listing: edit, or take it off the shelf.
        final AlertDialog menuDialog = new AlertDialog.Builder(context2).create();
        // The dialog is shown before the layout is set on its window, after it has built its own
        // content, so the custom layout replaces that content.
        menuDialog.show();
        Window window = menuDialog.getWindow();
        window.setContentView(R.layout.dialog_social_main);

        TextView tvEdit = (TextView) window.findViewById(R.id.tv_content1);
        tvEdit.setText("编辑");
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {
                // Edit uses flag 2, the same flag that re-listing from bindViewHolder passes.
                loadDetailAndEdit(position,2,id);
                menuDialog.dismiss();
            }
        });

        TextView tvTakeOff = (TextView) window.findViewById(R.id.tv_content2);
        tvTakeOff.setText("下架");
        tvTakeOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The take-off confirmation is a separate dialog, and the menu closes right after
                // opening it, so only the confirmation remains on screen.
                new AlertDialog.Builder(context2).setMessage("确认下架")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                takeOffShelf(position, id);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                menuDialog.dismiss();
            }
        });
    }

    /**
     * 发送请求，下架代售信息
     */
    private void takeOffShelf(final int position,final String id){
        // Asks the server to set the listing's status to 2, the state that bindViewHolder shows as
        // off shelf, sending the user key and the listing id.
        RequestParams params = new RequestParams();
        params.put("key",UserInfoCache.getInstance(context2).getUserInfo("key"));
        params.put("id",id);
        params.put("status",2);
        HttpHelper.post("https://mall.example/xfapi/index.php?act=second_hand&op=edit",params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                Toast.makeText(context2, context2.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                String json = new String(responseBytes);
                JSONObject ourJsonObject = JSON.parseObject(json);
                if(ourJsonObject.getIntValue("code")==200) {
                    // Uses the same raw-text error test as deleteSell, but no datas flag is
                    // checked: any code 200 body without that word counts as success.
                    if(!json.contains("error")) {
                        Intent intent = new Intent("com.cyrevik.action.Receiver.Second");
                        intent.putExtra("isHistory", true);
                        intent.putExtra("index", position);
                        intent.putExtra("type", 3);
                        LocalBroadcastManager.getInstance(context2).sendBroadcast(intent);
                        Toast.makeText(context2,"下架成功",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context2, ourJsonObject.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }



    @Override
    protected ItemViewHolder createViewHolder(int viewType, ViewGroup parent) {
        // Every row uses the same layout, whatever viewType is.
        return new ItemViewHolder(View.inflate(getContext(), R.layout.item_second_goods, null));
    }

    @Override
    protected void bindViewHolder(ItemViewHolder holder, final int position, final SecondSell item) {
        // Fills a row from the SecondSell and wires its buttons by state. The item and state
        // captured here decide what each click does until the row is bound again.
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        final ImageView ivProblem = (ImageView) holder.getView(R.id.iv_problem);
        SimpleDraweeView ivGoodsImg = (SimpleDraweeView) holder.getView(R.id.iv_Goods);
        TextView tvGoodsName = (TextView) holder.getView(R.id.tv_goodsName);
        TextView tvColectors = (TextView) holder.getView(R.id.tv_colectors);
        TextView tVisitors = (TextView) holder.getView(R.id.tv_visitors);
        TextView tvMoney = (TextView) holder.getView(R.id.tv_money);
        Button btnShare = (Button) holder.getView(R.id.btn_share);
        final RelativeLayout centerLayout = (RelativeLayout) holder.getView(R.id.centerLayout);
        Button btnMore = (Button) holder.getView(R.id.btn_more);
        // The image is cleared when the listing has none.
        if(item.getImgs().size()!=0) {
            ivGoodsImg.setImageURI(Uri.parse(item.getImgs().get(0)));
        } else {
            ivGoodsImg.setImageURI((Uri) null);
        }
        tvGoodsName.setText(item.getTitle());
        tvColectors.setText(String.valueOf(item.getCollectors()));
        tVisitors.setText(String.valueOf(item.getVisitors()));
        // A null price shows the negotiable label; otherwise the value follows the currency sign
        // in its default string form, so a Float of 12.5 gives "¥ 12.5".
        if(item.getMoney()==null){
            tvMoney.setText("面议");
        }else {
            tvMoney.setText("¥ " + item.getMoney());
        }
        final int state = item.getState();
        // State 2 means off shelf: the help icon is hidden and the buttons become re-list and
        // permanent delete. State 1 means live: the time text shows days left, help is visible,
        // and the buttons are share and more. Any other state sets none of these four views.
        if (state==2) {
            tvTime.setText("已下架");
            ivProblem.setVisibility(View.GONE);
            btnShare.setText("重新上架");
            btnMore.setText("彻底删除");
        } else if(state==1){
            tvTime.setText(item.getTime() + "天后下架");
            ivProblem.setVisibility(View.VISIBLE);
            btnShare.setText("分享");
            btnMore.setText("更多");
        }
        ivProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipDialog();
            }
        });

        // Live rows share the listing; every other state re-lists it by loading the detail and
        // opening the editor with flag 2.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(state==1){
                    shareSell(item);
                }else {
                    loadDetailAndEdit(position, 2, item.getId());
                }
            }
        });

        // Live rows open the edit and take-off menu; every other state asks to delete the listing
        // for good.
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(state==1){
                    showItemMenu(position,item.getId());
                }else {
                    confirmDelete(position,item.getId());
                }
            }
        });

        // Setting a listener makes the centre area clickable, so taps there are consumed with no
        // action.
        centerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
