/*
 * Binds the user's posted jobs to list rows and turns each row's two buttons into status-dependent
 * actions. getView fills a cached ViewHolder and rewires the listeners on every bind. For status 1
 * the buttons share the job or open an edit/close menu; for other statuses they reload the job for
 * editing or ask to delete it. Delete and take-offline calls go to the server and, on success,
 * send a local broadcast with the row index and an action type instead of editing jobs here.
 * Editing fetches the full record and hands it to JobPublishActivity.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Job;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.job.JobPublishActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class JobListAdapter2 extends BaseAdapter {

    /**
     * The constructor replaces this list with the caller's list itself, so both share one list.
     * Every index passed to the dialogs and network calls points into it and is read when the
     * action runs.
     */
    private List<Job> jobs = new ArrayList<Job>();
    private Context context;
    /**
     * Used only to host the ShareDialog fragment in shareJob.
     */
    private FragmentManager fragmentManager;

    public JobListAdapter2(Context context, List<Job> jobs, FragmentManager fragmentManager) {
        this.context = context;
        this.jobs = jobs;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id does not follow a job if the list is reordered or
        // shrinks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its views are looked up once. The holder stored as the row's
		// tag lets recycled rows skip findViewById.
		if (convertView == null) {

			holder = new ViewHolder();
			// Inflated without a parent, so the row is not attached here; the returned view is
			// what the list attaches.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_jobinfos, null);

            holder.centerLayout = (RelativeLayout)convertView.findViewById(R.id.centerLayout);

			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.problemIcon = (ImageView)convertView.findViewById(R.id.iv_problem);

            holder.titleText = (TextView)convertView.findViewById(R.id.tv_title);
            holder.moneyText = (TextView)convertView.findViewById(R.id.tv_money);
            holder.contentText = (TextView)convertView.findViewById(R.id.tv_content);

            holder.updateText = (TextView)convertView.findViewById(R.id.tv_update);
            holder.visitorText = (TextView)convertView.findViewById(R.id.tv_visitor);
            holder.collectorText = (TextView)convertView.findViewById(R.id.tv_collector);

            holder.shareButton = (Button)convertView.findViewById(R.id.btn_share);
            holder.moreButton = (Button)convertView.findViewById(R.id.btn_more);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // The listeners below capture this job, its status and its position, so they are reset on
        // every bind. A recycled row would otherwise act on the job it showed before.
        final Job job = jobs.get(position);

        // 1 = online, 2 = taken offline
        final int status = Integer.parseInt(job.getStatus());

        // A null or non-numeric status string makes parseInt above throw NumberFormatException.
        // Offline rows show a fixed label, hide the problem icon and relabel the buttons for
        // republishing and deleting.
        if(status == 2){

            holder.timeText.setText("已下架");
            holder.problemIcon.setVisibility(View.GONE);

            holder.shareButton.setText("重新发布");
            holder.moreButton.setText("删除");
        }else if(status == 1){

            // Online rows put getTime() in front of a days-remaining suffix and show the problem
            // icon, whose tap opens the expiry tip.
            holder.timeText.setText(job.getTime() + "天后下架");
            holder.problemIcon.setVisibility(View.VISIBLE);

            holder.shareButton.setText("分享");
            holder.moreButton.setText("更多");
        }

        // The tip is opened from ThrottledClickListener's onMultiClick callback rather than from
        // onClick.
        holder.problemIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {

                showExpireTipDialog();
            }
        });

        // Share for online jobs; any status other than 1 fetches the full record by id and opens
        // it in the publish screen.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(status == 1){

                    shareJob(job);
                }else{

                    loadJobForEdit(job.getId());
                }
            }
        });

        // More opens the edit/close menu for online jobs; any other status goes straight to the
        // delete confirmation. Both receive the position, not the Job.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(status == 1){

                    showActionDialog(position);
                }else{

                    confirmDelete(position);
                }
            }
        });

        // The empty listener still makes the centre area clickable, so taps there are consumed by
        // it and do not reach the list's item click.
        holder.centerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.titleText.setText(job.getName());
        holder.moneyText.setText(job.getMoneyStemp());

        String content = "";

        // When the district id is empty the city name stands in. For example, districtId "" and
        // city "X" give "X"; otherwise the district name is used.
        String district = TextUtils.isEmpty(job.getDistrictId()) ? job.getCity() : job.getDistrict();

        // Builds "place experience/education", e.g. "X 1-3y/BA" from the example above.
        content = district + " " + job.getExperienceTemp() + "/" + job.getEducationTemp();

        holder.contentText.setText(content);

        holder.updateText.setText(DateUtils2.getMonth(job.getUpdateTime()));
        holder.visitorText.setText(job.getVisitors() + "人");
        holder.collectorText.setText(job.getCollectors() + "人");


		return convertView;
	}

    /**
     * Holds a row's view references; one instance lives in each inflated row's tag.
     */
    class ViewHolder {

        RelativeLayout centerLayout;

        TextView timeText;
        ImageView problemIcon;
        
        TextView titleText;
        TextView moneyText;
        TextView contentText;

        TextView updateText;
        TextView visitorText;
        TextView collectorText;

        Button shareButton;
        Button moreButton;
    }

    /**
     * 显示招聘存在的问题
     */
    private void showExpireTipDialog(){

        final Dialog dialog = new Dialog(context, R.style.dialogPublish);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_history_problem, null);
        dialog.setContentView(dialogView);
        // The dialog is shown before its text is filled. The views belong to dialogView, so they
        // can still be changed while it is visible.
        dialog.show();

        TextView titleText = (TextView)dialogView.findViewById(R.id.tv_title);
        titleText.setText("求职招聘");

        TextView contentText = (TextView)dialogView.findViewById(R.id.tv_content);

        String text = "为保证信息新鲜度，您所发布的信息将会在固定天数后被系统自动下架（个人也可选择自主关闭下架）;" +
                "重新发布可在已关闭手动点击重新上架。";

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        String word = "固定天数";
        // Both highlighted words occur in the fixed text, so neither search returns -1. If the
        // text is edited to drop one, setSpan would get a negative start and throw.
        int start = text.indexOf(word);
        int end = start + word.length();

        ForegroundColorSpan color = new ForegroundColorSpan(Color.GREEN);
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at a span's end would also be coloured but
        // text at its start would not. The builder is not edited afterwards, so only the range
        // matters.
        builder.setSpan(color, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        word = "重新上架";
        start = text.lastIndexOf(word);
        end = start + word.length();

        color = new ForegroundColorSpan(Color.GREEN);
        builder.setSpan(color, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        contentText.setText(builder);

        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }

    /**
     * 确定删除招聘信息
     */
    private void confirmDelete(final int index){

        // Only the positive button calls deleteJob with the captured index; cancel just dismisses.
        new AlertDialog.Builder(context)
                .setMessage("确认删除？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        deleteJob(index);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 分享信息
     */
    private void shareJob(Job job){

        ShareContent content = new ShareContent();

        content.setTitle(job.getName());

        // Company name and type are always included. Each optional field is appended with a
        // leading space only when non-empty. For example, company C, type T, city X, an empty
        // district, money M and an empty description give "C T X M".
        String text = job.getCompanyName() + " " + job.getType();
        if(!TextUtils.isEmpty(job.getCity())) text += " " +  job.getCity();
        if(!TextUtils.isEmpty(job.getDistrict())) text += " " + job.getDistrict();
        if(!TextUtils.isEmpty(job.getMoneyStemp())) text += " " + job.getMoneyStemp();
        if(!TextUtils.isEmpty(job.getDescribe())) text += " " + job.getDescribe();

        content.setId(job.getId());
        content.setText(text);
        // A fixed logo URL is used as the image for every job.
        content.setImageUrl("https://api.example/data/upload/delivery/logo.png");

        content.setUrl(job.getUrl());
        content.setType("job");
        content.setForumType(5);

        // The dialog is shown through the adapter's fragmentManager, and its content is set after
        // the show call.
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.show(fragmentManager, null);
        shareDialog.setData(content);
    }

    /**
     * 编辑信息
     */
    private void loadJobForEdit(String id){

        RequestParams params = new RequestParams();
        params.put("id", id);

        // A GET to the detail operation. The response arrives later in the callbacks below, so
        // this method returns before any result.
        HttpHelper.get("https://api.example/xfapi/index.php?act=zhaopin&op=detail", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Network failures show the Throwable's own message.
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String text = new String(responseBody);
                try {

                    JSONObject object = JSON.parseObject(text);

                    // The error branch is taken only when "datas" carries an "error" key.
                    if (!object.getJSONObject("datas").containsKey("error")) {

                        // Each value is copied from datas onto a fresh Job by key; fastjson's
                        // getString gives null for a missing key.
                        Job job = new Job();

                        JSONObject data = object.getJSONObject("datas");

                        job.setId(data.getString("id"));
                        job.setName(data.getString("name"));
                        job.setCompanyId(data.getString("company_id"));
                        job.setCompanyName(data.getString("company_name"));
                        job.setMoney(data.getString("compensation"));
                        job.setMoneyStemp(data.getString("compensation_name"));
                        job.setNumber(data.getString("num_peop"));
                        job.setTypeId(data.getString("job_cate"));
                        job.setType(data.getString("job_cate_name"));
                        job.setProvinceId(data.getString("areapid"));
                        job.setProvince(data.getString("areap"));
                        job.setCityId(data.getString("areacid"));
                        job.setCity(data.getString("areac"));
                        job.setDistrictId(data.getString("areaxid"));
                        job.setDistrict(data.getString("areax"));
                        job.setRegion(data.getString("address"));
                        job.setPhone(data.getString("contact"));
                        job.setExperience(data.getString("work_experience"));
                        job.setExperienceTemp(data.getString("work_experience_name"));
                        job.setEducation(data.getString("education"));
                        job.setEducationTemp(data.getString("education_name"));
                        job.setBoon(data.getString("welfare"));
                        job.setBoonName(data.getString("welfare_name"));
                        job.setDescribe(data.getString("description"));
                        job.setUserID(data.getString("member_id"));
                        job.setUserName(data.getString("member_name"));
                        job.setUserAvatar(data.getString("member_img"));
                        job.setUrl(data.getString("detail"));
                        job.setStatus(data.getString("status"));
                        job.setTime(data.getString("addtime"));
                        job.setUpdateTime(data.getString("updatetime"));

                        Bundle bundle = new Bundle();
                        // The Job travels to the publish screen as a Serializable extra under
                        // "data".
                        bundle.putSerializable("data", job);

                        context.startActivity(new Intent(context, JobPublishActivity.class).putExtras(bundle));

                    } else {
                        Toast.makeText(context, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON ends here with the generic cannot-connect message rather than
                    // the parser's message.
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 删除招聘信息
     */
    private void deleteJob(final int index){

        RequestParams params = new RequestParams();
        // The stored user key and the id of the job at index are sent. The index is read when the
        // confirm button is pressed, not when the row was bound.
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", jobs.get(index).getId());

        HttpHelper.get("https://api.example/xfapi/index.php?act=zhaopin&op=del", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String text = new String(responseBody);

                JSONObject object = JSON.parseObject(text);

                // Responses whose code is not 200 produce no message at all.
                if(object.getIntValue("code") == 200){

                    // Any "error" substring anywhere in the raw body counts as a failure, and the
                    // message is then read from datas.error. Otherwise datas is read as a boolean
                    // success flag.
                    if(!text.contains("error")){

                        if(object.getBoolean("datas")){

                            // The row is not removed here. A local broadcast carries isHistory,
                            // the index and type 4 for whatever owns the list.
                            Intent intent = new Intent("com.cyrevik.action.Receiver.Job");
                            intent.putExtra("isHistory", true);
                            intent.putExtra("index", index);
                            intent.putExtra("type", 4);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(context, "操作失败，请稍候再试。。。", Toast.LENGTH_SHORT).show();
                        }
                    }else{

                        Toast.makeText(context, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void showActionDialog(final int index){

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() comes before setContentView because an AlertDialog builds its own layout when
        // first shown. Setting the window content earlier would be replaced.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_social_main);

        TextView editText = (TextView) window.findViewById(R.id.tv_content1);
        editText.setText("编辑");

        editText.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {

                // The job id is looked up by index at tap time, then the menu closes.
                loadJobForEdit(jobs.get(index).getId());
                dialog.dismiss();
            }
        });

        TextView closeText = (TextView) window.findViewById(R.id.tv_content2);
        closeText.setText("关闭");

        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirmation is a separate dialog built on the same context. The action menu
                // is dismissed right after it opens, so only the confirmation stays on screen.
                new AlertDialog.Builder(context)
                    .setMessage("确认下架")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            takeOffline(index);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();

                dialog.dismiss();
            }
        });
    }

    /**
     * 关闭某条信息
     */
    private void takeOffline(final int index){

        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", jobs.get(index).getId());
        // Status 2 is the offline value that getView checks to switch a row to its
        // republish/delete form.
        params.put("status", 2);

        // Unlike the detail and delete calls, this goes as a POST to the edit operation.
        HttpHelper.post("https://api.example/xfapi/index.php?act=zhaopin&op=edit", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String text = new String(responseBody);

                JSONObject object = JSON.parseObject(text);

                if(object.getIntValue("code") == 200){

                    // Success unless datas is an object holding an error key; a datas of any other
                    // type counts as success. The instanceof test also keeps getJSONObject from
                    // running on a non-object datas when reading the key.
                    if(!(object.get("datas") instanceof JSONObject && object.getJSONObject("datas").containsKey("error"))){

                        // Type 3 marks a take-offline, just as type 4 marks a delete in deleteJob;
                        // the index and isHistory flag are the same.
                        Intent intent = new Intent("com.cyrevik.action.Receiver.Job");
                        intent.putExtra("isHistory", true);
                        intent.putExtra("index", index);
                        intent.putExtra("type", 3);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        Toast.makeText(context, "关闭成功", Toast.LENGTH_SHORT).show();
                    }else{

                        Toast.makeText(context, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
