/*
 * Binds Job objects into job rows through SimpleListAdapter's holder and its view cache. Each row
 * shows the title, salary text, company, region, up to three benefit tags and a time label.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.Job;
import com.cyrevik.app.utils.DateUtils2;

public class JobAdapter extends SimpleListAdapter<Job,SimpleListAdapter.ItemViewHolder> {


    public JobAdapter(Context context) {
        super(context);
    }

    @Override
    protected SimpleListAdapter.ItemViewHolder createViewHolder(int position, ViewGroup parent) {

        // Position and parent are not used; every row comes from the same item_job layout.
        return new SimpleListAdapter.ItemViewHolder(View.inflate(getContext(), R.layout.item_job, null));
    }

    @Override
    protected void bindViewHolder(SimpleListAdapter.ItemViewHolder holder, int position, Job job) {

        // holder.getView caches each lookup, so repeated binds of a recycled row skip
        // findViewById.
        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_money = holder.getView(R.id.tv_money);
        TextView tv_content = holder.getView(R.id.tv_content);
        TextView tv_region = holder.getView(R.id.tv_region);
        TextView tv_boon1 = holder.getView(R.id.tv_boon1);
        TextView tv_boon2 = holder.getView(R.id.tv_boon2);
        TextView tv_boon3 = holder.getView(R.id.tv_boon3);
        TextView tv_time = holder.getView(R.id.tv_time);

        tv_title.setText(job.getName());
        tv_money.setText(job.getMoneyStemp());
        tv_content.setText(job.getCompanyName());
        // The region falls back to the city when the district is null or empty.
        if (TextUtils.isEmpty(job.getDistrict())){
           tv_region.setText(job.getCity());
        }else {
            tv_region.setText(job.getDistrict());
        }

        // Benefits arrive as one comma-separated string; only the first three are shown. For
        // example, "A,B,C,D" fills three tags and drops "D". An empty string splits into one empty
        // element, so tv_boon1 is shown with no text.
        String[] boon = job.getBoonName().split(",");
        // All three tags are hidden first because a recycled row may still show tags from an
        // earlier job.
        tv_boon1.setVisibility(View.GONE);
        tv_boon2.setVisibility(View.GONE);
        tv_boon3.setVisibility(View.GONE);
        if (boon.length == 0){

        } else if(boon.length == 1){
            tv_boon1.setText(boon[0]);
            tv_boon1.setVisibility(View.VISIBLE);

        }  else if (boon.length==2){
            tv_boon1.setText(boon[0]);
            tv_boon2.setText(boon[1]);
            tv_boon1.setVisibility(View.VISIBLE);
            tv_boon2.setVisibility(View.VISIBLE);
        }else{
            tv_boon1.setText(boon[0]);
            tv_boon2.setText(boon[1]);
            tv_boon3.setText(boon[2]);
            tv_boon1.setVisibility(View.VISIBLE);
            tv_boon2.setVisibility(View.VISIBLE);
            tv_boon3.setVisibility(View.VISIBLE);
        }

        // The job time is rendered through DateUtils2.getMonth.
        tv_time.setText(DateUtils2.getMonth(job.getTime()));
       
       


    }
}
