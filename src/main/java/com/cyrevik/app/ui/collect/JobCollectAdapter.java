/*
 * Binds collected Job records to job rows and supports a check-box edit mode for choosing rows to
 * remove. The adapter keeps the RecyclerView it serves so that startEditMode and getCheckList can
 * act on the row views currently attached to it. Rows bound later take the mode from editMode in
 * bindJob.
 */
package com.cyrevik.app.ui.collect;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Job;
import com.cyrevik.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class JobCollectAdapter extends BaseQuickAdapter {

	private boolean editMode = false;

	private RecyclerView recyclerView;

	public JobCollectAdapter( RecyclerView recyclerView, List<Job> data) {
		super(R.layout.item_job, data);
		this.recyclerView = recyclerView;
	}

	/**
	 * Every bind resets the check box to unchecked and tags it with its Job, which getCheckList
	 * reads back. The region shows the district, falling back to the city when the district is
	 * empty.
	 */
	protected void bindJob( BaseViewHolder holder, Job job) {

		holder.setVisible(R.id.checkBox,editMode);
		CheckBox rowCheckBox = (CheckBox) holder.getView( R.id.checkBox );
		rowCheckBox.setChecked( false );
		rowCheckBox.setTag( R.id.checkBox, job );
		TextView nameTextView = (TextView) holder.getView( R.id.tv_title );//名称
		TextView moneyTextView = (TextView) holder.getView( R.id.tv_money );//金额
		TextView contentTextView = (TextView) holder.getView( R.id.tv_content );//内容
		TextView cityTextView = (TextView) holder.getView( R.id.tv_region );//地区
		TextView boonTextView1 = (TextView) holder.getView( R.id.tv_boon1 );//福利
		TextView boonTextView2 = (TextView) holder.getView( R.id.tv_boon2 );
		TextView boonTextView3 = (TextView) holder.getView( R.id.tv_boon3 );
		TextView updateTimeTextView = (TextView) holder.getView( R.id.tv_time );//更新日期

		nameTextView.setText( job.getName() );
		moneyTextView.setText( job.getMoneyStemp() );
		contentTextView.setText( job.getCompanyName() );
		cityTextView.setText( TextUtils.isEmpty(job.getDistrict()) ? job.getCity() : job.getDistrict() );

		// Up to three comma-separated benefits are shown and the rest dropped: "a,b,c,d" fills all
		// three views with a, b and c, while "a,b" shows two and leaves the third hidden.
		String[] boons = job.getBoonName().split( "," );
		boonTextView1.setVisibility( View.GONE );
		boonTextView2.setVisibility( View.GONE );
		boonTextView3.setVisibility( View.GONE );
		if ( boons.length != 0 ) {
			if ( boons.length == 1 ) {
				boonTextView1.setText( boons[0] );
				boonTextView1.setVisibility( View.VISIBLE );
			} else if ( boons.length == 2 ) {
				boonTextView1.setText( boons[0] );
				boonTextView2.setText( boons[1] );
				boonTextView1.setVisibility( View.VISIBLE );
				boonTextView2.setVisibility( View.VISIBLE );
			} else {
				boonTextView1.setText( boons[0] );
				boonTextView2.setText( boons[1] );
				boonTextView3.setText( boons[2] );
				boonTextView1.setVisibility( View.VISIBLE );
				boonTextView2.setVisibility( View.VISIBLE );
				boonTextView3.setVisibility( View.VISIBLE );
			}
		}
		updateTimeTextView.setText( DateUtils2.getMonth( job.getUpdateTime() ) );
	}

	@Override
	protected void convert( BaseViewHolder baseViewHolder, Object o ) {
		Job job=(Job)o;
		bindJob(baseViewHolder, job);
	}

	/**
	 * Only attached child views are scanned, so rows scrolled out of view are not collected. For
	 * each ticked row the Job's isCollect value is returned as the id string.
	 */
	public List<String> getCheckList() {
		List<String> list = new ArrayList<>();
		int count = recyclerView.getChildCount();
		for ( int i = 0; i < count; i++ ) {
			View itemView = recyclerView.getChildAt( i );
			CheckBox checkBox = (CheckBox) itemView.findViewById( R.id.checkBox );
			if ( checkBox != null && checkBox.isChecked() ) {
				String id=String.valueOf(((Job)checkBox.getTag( R.id.checkBox )).getIsCollect());
				list.add(id);
			}
		}
		return list;
	}

	/**
	 * Leaving edit mode also unticks the visible boxes.
	 */
	public void startEditMode( boolean mode ) {
		editMode = mode;
		int count = recyclerView.getChildCount();
		for ( int i = 0; i < count; i++ ) {
			View itemView = recyclerView.getChildAt( i );
			CheckBox checkBox = (CheckBox) itemView.findViewById( R.id.checkBox );
			if ( checkBox != null ) {
				if ( mode ) {
					checkBox.setVisibility( View.VISIBLE );
				} else {
					checkBox.setVisibility( View.GONE );
					checkBox.setChecked( false );
				}
			}
		}
	}
}
