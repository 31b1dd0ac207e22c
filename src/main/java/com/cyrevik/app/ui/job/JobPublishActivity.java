/*
 * Collects a job posting in a form and sends it to the server, either as a new post or as an edit
 * of a Job passed in the launching intent. Picker rows open other screens for a result.
 * onActivityResult copies each chosen label into its view and the chosen id into a matching string
 * field, while the address dialog callback sets the region codes. The publish button checks phone
 * binding and required fields, shows a progress dialog, then submitAdd or submitEdit posts those
 * ids. A reply without an error broadcasts a local job-change intent and finishes the screen.
 */
package com.cyrevik.app.ui.job;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.activity.BottomDialog;
import com.cyrevik.app.domain.Job;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.WebViewActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.widget.OnAddressSelectedListener;

import org.apache.http.Header;

public class JobPublishActivity extends BaseActivity implements View.OnClickListener,OnAddressSelectedListener{

	private Context context;
	private EditText jobNameEdit;
	private TextView moneyView;
	private EditText peopleEdit;
	private TextView jobTypeView;
	private EditText addressEdit;
	private EditText phoneEdit;
	private TextView experienceView;
	private TextView historyView;
	private TextView boonView;
	private TextView describeView;
	private Button publishButton;
	/**
	 * The label views hold display text only; these strings hold what is posted: b is the salary
	 * id, t the experience id, h the education id, boonId the welfare id, pid/cid/did the
	 * province, city and district codes, and describe the full description text. They start null
	 * for a new post and are seeded from the Job in edit mode.
	 */
	private String jobTypeId,companyId,companyName,t,h,b,boonId,pid,cid,did,describe;
	private TextView companyNameView;
	/**
	 * Request codes passed to startActivityForResult in onClick and matched in onActivityResult;
	 * they must stay distinct or one picker's result would fill another field.
	 */
	private final int REQUEST_MONEY = 0,REQUEST_TYPE = 1,REQUEST_TIME = 2,REQUEST_HISTORY = 3,REQUEST_REGION = 4,REQUEST_BOON = 5,REQUEST_DESCRIBE = 6;
	private TextView regionView;
	/**
	 * Non-null only when a Job arrived in the "data" extra; it switches fillForm to prefill and
	 * the publish button to submitEdit instead of submitAdd.
	 */
	private Job job;
	/**
	 * Created on first use in showAddressPicker and reused, so the listener is attached once.
	 */
	private BottomDialog dialog;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_publish);
		// Page name reported to analytics in onResume and onPause; a non-empty "tag" extra
		// replaces the default.
		title = "HomeJobPublish";
		if (!TextUtils.isEmpty(getIntent().getStringExtra("tag"))) {
			title = getIntent().getStringExtra("tag");
		}
		context = this;
		companyId = getIntent().getStringExtra("companyId");
		companyName = getIntent().getStringExtra("companyName");
		job = (Job) getIntent().getSerializableExtra("data");
		// initViews must run first because fillForm writes into the views it looks up.
		initViews();
		fillForm();
	}
	
	private void fillForm(){
		if (job != null) {
			companyNameView.setText(job.getCompanyName());
			companyId = job.getCompanyId();
			jobNameEdit.setText(job.getName());
			moneyView.setText(job.getMoneyStemp());
			b = job.getMoney();
			// An empty headcount shows a fixed placeholder word, so the required people check
			// still passes in edit mode.
			peopleEdit.setText(TextUtils.isEmpty(job.getNumber())?"若干":job.getNumber());
			jobTypeView.setText(job.getType());
			jobTypeId = job.getTypeId();
			pid = job.getProvinceId();
			cid = job.getCityId();
			did = job.getDistrictId();
			// District name wins over city name, the same rule onAddressSelected uses for the
			// label.
			regionView.setText(TextUtils.isEmpty(job.getDistrict())?job.getCity():job.getDistrict());
			addressEdit.setText(job.getRegion());
			phoneEdit.setText(job.getPhone());
			experienceView.setText(job.getExperienceTemp());
			t = job.getExperience();
			historyView.setText(job.getEducationTemp());
			h = job.getEducation();
			boonView.setText(job.getBoonName());
			boonId = job.getBoon();
			describeView.setText(job.getDescribe());
			describe = job.getDescribe();
		} else {
			companyNameView.setText(companyName);
			// Only the label is set here; pid, cid and did stay null, so a new post without a
			// picked region sends the cached codes.
			regionView.setText(CommonUtils.checkAreaCountry(context)?UserInfoCache.getInstance(context).getUserInfo("district"):UserInfoCache.getInstance(context).getUserInfo("city"));
			if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("tel"))) {
				phoneEdit.setText(UserInfoCache.getInstance(context).getUserInfo("tel"));
			}
		}
	}
	
	private void initViews(){
		pd = new ProgressDialog(context);
		findViewById(R.id.iv_problem).setOnClickListener(new ThrottledClickListener() {
			
			@Override
			public void onMultiClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,WebViewActivity.class);
				intent.putExtra("url", "https://app.example/wap/about/me_zhaopin_c.html");
				startActivity(intent);
			}
		});
		companyNameView = (TextView) findViewById(R.id.tv_content);
		jobNameEdit = (EditText) findViewById(R.id.et_jobName);
		moneyView = (TextView) findViewById(R.id.tv_money);
		peopleEdit = (EditText) findViewById(R.id.et_people);
		jobTypeView = (TextView) findViewById(R.id.tv_jobType);
		regionView = (TextView) findViewById(R.id.tv_jobRegion);
		addressEdit = (EditText) findViewById(R.id.et_jobAddress);
		phoneEdit = (EditText) findViewById(R.id.et_jobPhone);
		experienceView = (TextView) findViewById(R.id.tv_jobTime);
		historyView = (TextView) findViewById(R.id.tv_jobHistory);
		boonView = (TextView) findViewById(R.id.tv_jobBoon);
		describeView = (TextView) findViewById(R.id.tv_jobDescribe);
		publishButton = (Button) findViewById(R.id.btn_publish);
		findViewById(R.id.re_money).setOnClickListener(this);
		findViewById(R.id.re_type).setOnClickListener(this);
		findViewById(R.id.re_region).setOnClickListener(this);
		findViewById(R.id.re_time).setOnClickListener(this);
		findViewById(R.id.re_history).setOnClickListener(this);
		findViewById(R.id.re_boon).setOnClickListener(this);
		findViewById(R.id.re_describe).setOnClickListener(this);
		publishButton.setOnClickListener(new ThrottledClickListener() {
			
			@Override
			public void onMultiClick(View v) {
				// A value of "0" sends the user to bind a phone, "1" goes on to validation, and
				// any other value makes the click do nothing.
				if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("0")) {
					startActivity(new Intent(context, LoginBindActivity.class));
				} else if (UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
					// Checks run in order and stop at the first failure, so only one error dialog
					// shows per click. They test the visible labels, not the id fields, and
					// welfare is not required.
					if(TextUtils.isEmpty(jobNameEdit.getText())){
						DialogUtils.showErrorDialog(JobPublishActivity.this, "请填写职位名称");
					} else if(TextUtils.isEmpty(moneyView.getText())){
						DialogUtils.showErrorDialog(JobPublishActivity.this, "请选择薪资水平");
					} else if(TextUtils.isEmpty(peopleEdit.getText())){
						DialogUtils.showErrorDialog(JobPublishActivity.this, "请填写招聘人数");
					} else if(TextUtils.isEmpty(jobTypeView.getText())){
						DialogUtils.showErrorDialog(JobPublishActivity.this, "请选择工作类别");
					} else if(TextUtils.isEmpty(addressEdit.getText())){
						DialogUtils.showErrorDialog(JobPublishActivity.this, "请填写详细地址");
					} else if(TextUtils.isEmpty(phoneEdit.getText())){
						DialogUtils.showErrorDialog(JobPublishActivity.this, "请填写联系方式");
					} else if(phoneEdit.getText().length() != 11){
						DialogUtils.showErrorDialog(JobPublishActivity.this, "请填写正确的联系方式");
					} else if(TextUtils.isEmpty(experienceView.getText())){
						DialogUtils.showErrorDialog(JobPublishActivity.this, "请选择工作年限");
					} else if(TextUtils.isEmpty(historyView.getText())){
						DialogUtils.showErrorDialog(JobPublishActivity.this, "请选择学历要求");
					} else if(TextUtils.isEmpty(describeView.getText())){
						DialogUtils.showErrorDialog(JobPublishActivity.this, "岗位描述不能为空");
					} else 
					{
						pd.setMessage("上传数据中...");
						pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为圆形进度条  
						// Back can close the spinner, but that does not stop the request; its
						// handler still runs and may finish the screen.
						pd.setCancelable(true);
						pd.setCanceledOnTouchOutside(false);
						pd.show();
						if (job == null) {
							submitAdd();
						} else {
							submitEdit();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Posts every field plus the job's id and a status of 1. Unlike submitAdd, welfare is sent
	 * even when none is picked.
	 */
	private void submitEdit(){
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("id", job.getId());
		params.put("company_id", companyId);
		params.put("name", jobNameEdit.getText().toString());
		// The salary is sent as the picker's id in b, not the label shown in moneyView.
		params.put("compensation", b);
		params.put("num_peop", peopleEdit.getText().toString());
		params.put("job_cate", jobTypeId);
		// without a picked region, fall back to the user's own region
		if (!TextUtils.isEmpty(cid)) {
			params.put("areapid", pid);
			params.put("areacid", cid);
			params.put("areaxid", did);
		} else {
			params.put("areapid", UserInfoCache.getInstance(context).getUserInfo("province"));
			params.put("areacid", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
			params.put("areaxid", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
		}
		params.put("address", addressEdit.getText().toString());
		params.put("contact", phoneEdit.getText().toString());
		params.put("work_experience", t);
		params.put("education", h);
		params.put("welfare", boonId);
		// The description comes from the describe field, which onActivityResult or fillForm keeps
		// in step with describeView.
		params.put("description", describe);
		params.put("status", 1);
		HttpHelper.post("https://app.example/xfapi/index.php?act=zhaopin&op=edit", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				pd.dismiss();
				// The body is decoded with the platform default charset before JSON parsing.
				String result = new String(responseBody);
				try {
					JSONObject json = JSON.parseObject(result);
					// Failure is decided by an "error" key in a "datas" object, as an error reply
					// carries it. The body is parsed first, so a non-JSON reply throws, is
					// reported with a toast, and leaves the form open with the dialog dismissed.
					if (!(json.get("datas") instanceof JSONObject && json.getJSONObject("datas").containsKey("error"))) {
						Intent intent = new Intent("com.cyrevik.action.Receiver.Job");
						// Type 2 marks an edit in this broadcast; submitAdd sends type 1 on the
						// same action.
						intent.putExtra("type",2);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						Toast.makeText(context, "编辑成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(context, json.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "服务器返回数据异常，请稍后查看是否已保存", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				pd.dismiss();
				// A transport failure or non-2xx reply leaves the form filled so the user can
				// retry.
				Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Builds the same parameters as submitEdit without id and status.
	 */
	private void submitAdd(){
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("company_id", companyId);
		params.put("name", jobNameEdit.getText().toString());
		params.put("compensation", b);
		params.put("num_peop", peopleEdit.getText().toString());
		params.put("job_cate", jobTypeId);
		if (!TextUtils.isEmpty(cid)) {
			params.put("areapid", pid);
			params.put("areacid", cid);
			params.put("areaxid", did);
		} else {
			params.put("areapid", UserInfoCache.getInstance(context).getUserInfo("province"));
			params.put("areacid", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
			params.put("areaxid", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
		}
		params.put("address", addressEdit.getText().toString());
		params.put("contact", phoneEdit.getText().toString());
		params.put("work_experience", t);
		params.put("education", h);
		// Welfare is posted only when a welfare label is showing, since the field is optional.
		if (!TextUtils.isEmpty(boonView.getText())) {
			params.put("welfare", boonId);
		}
		params.put("description", describe);
		HttpHelper.post("https://app.example/xfapi/index.php?act=zhaopin&op=add", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				pd.dismiss();
				String result = new String(responseBody);
				try {
					JSONObject json = JSON.parseObject(result);
					// Uses the same error test as submitEdit: any reply without a "datas" object
					// holding "error" counts as success.
					if (!(json.get("datas") instanceof JSONObject && json.getJSONObject("datas").containsKey("error"))) {
						Intent intent = new Intent("com.cyrevik.action.Receiver.Job");
						intent.putExtra("type",1);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(context, json.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "服务器返回数据异常，请稍后查看是否已发布", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				pd.dismiss();
				Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Salary, experience and education share JobListActiity, told apart by the type extra (0,
		// 2, 3). Job type uses JobTypeListActivity with type 1, and region opens the in-page
		// dialog instead of a screen.
		switch (v.getId()) {
		case R.id.re_money:
			intent.setClass(context, JobListActiity.class);
			intent.putExtra("type", 0);
			startActivityForResult(intent, REQUEST_MONEY);
			break;
		case R.id.re_type:
			intent.setClass(context, JobTypeListActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, REQUEST_TYPE);
			break;
		case R.id.re_region:
			showAddressPicker();
			break;
		case R.id.re_time:
			intent.setClass(context, JobListActiity.class);
			intent.putExtra("type", 2);
			startActivityForResult(intent, REQUEST_TIME);
			break;
		case R.id.re_history:
			intent.setClass(context, JobListActiity.class);
			intent.putExtra("type", 3);
			startActivityForResult(intent, REQUEST_HISTORY);
			break;
		case R.id.re_boon:
			intent.setClass(context, JobBoonActivity.class);
			startActivityForResult(intent, REQUEST_BOON);
			break;
		case R.id.re_describe:
			intent.setClass(context, JobDescribeActivity.class);
			startActivityForResult(intent, REQUEST_DESCRIBE);
			break;
		}
	}
	
	private void showAddressPicker(){
		if (dialog == null) {
			dialog = new BottomDialog(context);
			dialog.setOnAddressSelectedListener(this);
		}
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any returned intent updates its field; a null intent, as a
		// plain cancel gives, leaves the form unchanged.
		if (data != null) {
			// Each picker returns the display text as "result" and, except the description, the
			// posted id as "id".
			String result = data.getStringExtra("result");
			switch (requestCode) {
			case REQUEST_MONEY:
				moneyView.setText(result);
				b = data.getStringExtra("id");
				break;
			case REQUEST_TYPE:
				jobTypeView.setText(result);
				jobTypeId = data.getStringExtra("id");
				break;
			case REQUEST_TIME:
				experienceView.setText(result);
				t = data.getStringExtra("id");
				break;
			case REQUEST_HISTORY:
				historyView.setText(result);
				h = data.getStringExtra("id");
				break;
			case REQUEST_BOON:
				boonView.setText(result);
				boonId = data.getStringExtra("id");
				break;
			case REQUEST_DESCRIBE:
				// The description has no separate id; its text is both stored for posting and
				// shown.
				describe = result;
				describeView.setText(result);
				break;
			}
		}
	}
	
	

	@Override
	public void back(View v) {
		// The headcount field is not part of this test, so a form with only a headcount typed in
		// still closes without asking. In edit mode the prefilled fields make the confirm dialog
		// show.
		if (TextUtils.isEmpty(jobNameEdit.getText()) && TextUtils.isEmpty(moneyView.getText()) && TextUtils.isEmpty(jobTypeView.getText()) && TextUtils.isEmpty(addressEdit.getText()) && TextUtils.isEmpty(phoneEdit.getText()) && TextUtils.isEmpty(experienceView.getText()) && TextUtils.isEmpty(historyView.getText()) && TextUtils.isEmpty(boonView.getText()) && TextUtils.isEmpty(describeView.getText())) {
			finish();
		} else {
			DialogUtils.showBackDialog(this);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Same test as back(View), so the toolbar back and the system back behave alike.
		if (TextUtils.isEmpty(jobNameEdit.getText()) && TextUtils.isEmpty(moneyView.getText()) && TextUtils.isEmpty(jobTypeView.getText()) && TextUtils.isEmpty(addressEdit.getText()) && TextUtils.isEmpty(phoneEdit.getText()) && TextUtils.isEmpty(experienceView.getText()) && TextUtils.isEmpty(historyView.getText()) && TextUtils.isEmpty(boonView.getText()) && TextUtils.isEmpty(describeView.getText())) {
			finish();
		} else {
			DialogUtils.showBackDialog(this);
		}
	}

	@Override
	public void onAddressSelected(RegionEntry province, RegionEntry city,
			RegionEntry district) {
		// The dialog is closed before the codes are stored.
		if (dialog != null) {
			dialog.dismiss();
		}
		// The province and city must be non-null here; only the district is optional.
		pid = province.getCode();
		cid = city.getCode();
		if (district != null) {
			did = district.getCode();
			regionView.setText(district.getName());
		} else {
			// Cleared so a district from an earlier pick is not posted with a new city that has
			// none.
			did = null;
			regionView.setText(city.getName());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart and onPageEnd must pair on the same title, which is fixed in onCreate before
		// either runs.
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}
}
