/*
 * Form for creating or editing a company profile: name, scale, nature, address and introduction.
 * onCreate reads an optional company JSON and an isPublish flag from the intent, fills the form
 * from that JSON, and then loadCompanyOptions fetches the scale and nature titles shown in the two
 * pick-lists. Saving checks the fields in order. It calls addCompany when no company was passed
 * and updateCompany otherwise, and both post the form with the cached user key. scaleIndex and
 * natureIndex are shared by the form setup, the pick-lists and both posts, and they are sent as
 * numeric codes.
 */
package com.cyrevik.app.ui.job;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DialogUtils;

import org.apache.http.Header;

public class JobCompanyActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * One dialog is reused by the loader and both posts. Each call sets its message and shows it,
     * and both of that call's callbacks dismiss it.
     */
    ProgressDialog progressDialog;

    //控件
    private EditText nameEdit,addressEdit,introEdit;
    private TextView scaleText, natureText;
    private Button saveButton;

    //规模和性质
    private String[] scaleOptions, natureOptions;
    /**
     * Codes sent to the server. A pick-list choice stores its position plus one, so the first
     * title gives 1. An existing company starts with its stored company_scale and company_nature
     * values.
     */
    private int scaleIndex, natureIndex;

    /**
     * True opens the screen to publish: the save button reads "保存", the name stays editable, and a
     * successful add continues to JobPublishActivity. False means editing: the button reads "修改"
     * and the name is locked.
     */
    private boolean isPublish = false;
    /**
     * The company being edited, or null for a new one. Whether it is null decides between add and
     * update on save.
     */
    private JSONObject companyData;

    private void loadCompanyOptions() {
        progressDialog.setMessage("正在配置信息...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        HttpHelper.get("https://jobs.example/xfapi/index.php?act=zhaopin&op=getresource", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progressDialog.dismiss();
                String result = new String(bytes);
                try {
                    JSONObject json = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        JSONObject datas = json.getJSONObject("datas");
                        JSONArray scaleArray = datas.getJSONArray("company_scale");
                        JSONArray natureArray = datas.getJSONArray("company_nature");

                        // The arrays are sized from the reply, so each load replaces the previous
                        // option lists instead of adding to them.
                        scaleOptions = new String[scaleArray.size()];
                        natureOptions = new String[natureArray.size()];

                        for (int j = 0; j < scaleArray.size(); j++) {
                            JSONObject item = scaleArray.getJSONObject(j);
                            scaleOptions[j] = item.getString("title");
                        }

                        for (int j = 0; j < natureArray.size(); j++) {
                            JSONObject item = natureArray.getJSONObject(j);
                            natureOptions[j] = item.getString("title");
                        }

                    } else {
                        String err = json.getJSONObject("datas").getString("error");
                        Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        addressEdit = (EditText) findViewById(R.id.et_address);
        introEdit = (EditText) findViewById(R.id.et_profile);
        scaleText = (TextView) findViewById(R.id.tv_scale);
        natureText = (TextView) findViewById(R.id.tv_nature);
        saveButton = (Button) findViewById(R.id.btn_save);

        findViewById(R.id.re_scale).setOnClickListener(this);
        findViewById(R.id.re_nature).setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Depends on isPublish already being read from the intent, which onCreate does before
        // calling this method.
        saveButton.setText(isPublish ? "保存" : "修改");

        if (companyData != null) {
            nameEdit.setText(companyData.getString("company_name"));
            addressEdit.setText(companyData.getString("company_address"));
            introEdit.setText(companyData.getString("company_intro"));
            scaleText.setText(companyData.getString("company_scale_name"));
            natureText.setText(companyData.getString("company_nature_name"));

            // getIntValue gives 0 when the key is absent. An existing company without these codes
            // therefore posts 0 until the user makes a new choice.
            scaleIndex = companyData.getIntValue("company_scale");

            natureIndex = companyData.getIntValue("company_nature");
        }

        if (!isPublish) {
            nameEdit.setEnabled(false);
        }
    }

    private void showNatureDialog() {
        new AlertDialog.Builder(context)
                .setTitle("企业性质")
                .setItems(natureOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        natureText.setText(natureOptions[which]);
                        // which is zero-based, so the stored code is one higher. Picking the third
                        // title (which = 2) stores 3.
                        natureIndex = which + 1;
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


    private void showScaleDialog() {
        new AlertDialog.Builder(context)
                .setTitle("企业规模")
                .setItems(scaleOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scaleText.setText(scaleOptions[which]);
                        // Uses the same one-based rule as the nature list: the first scale title
                        // stores 1.
                        scaleIndex = which + 1;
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
     * Posts every form field, the company "id" and the user "key" to editcompany. A reply without
     * "error" shows a success toast and closes the screen; otherwise the message from datas.error
     * is shown. companyData must be non-null here, and onClick calls this method only in that
     * case.
     */
    private void updateCompany() {
        progressDialog.setMessage("正在更新...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("key",UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", companyData.getString("id"));
        params.put("company_name",nameEdit.getText().toString());
        params.put("company_scale",scaleIndex);
        params.put("company_nature",natureIndex);
        params.put("company_address",addressEdit.getText().toString());
        params.put("company_intro",introEdit.getText().toString());
        HttpHelper.post("https://jobs.example/xfapi/index.php?act=zhaopin&op=editcompany", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progressDialog.dismiss();
                String result = new String(bytes);
                try {
                    JSONObject json = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        String err = json.getJSONObject("datas").getString("error");
                        Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that fails to parse is only logged, and the screen stays open.
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Sends the same fields as updateCompany, minus the id, to addcompany. On success in publish
     * mode, it starts JobPublishActivity with the new company's id and name from "datas" before
     * finishing. In edit mode it just finishes.
     */
    private void addCompany() {
        progressDialog.setMessage("正在发布...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("company_name",nameEdit.getText().toString());
        params.put("company_scale",scaleIndex);
        params.put("company_nature",natureIndex);
        params.put("company_address",addressEdit.getText().toString());
        params.put("company_intro",introEdit.getText().toString());
        HttpHelper.post("https://jobs.example/xfapi/index.php?act=zhaopin&op=addcompany", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progressDialog.dismiss();
                String result = new String(bytes);
                try {
                    JSONObject json = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        JSONObject data = json.getJSONObject("datas");
                        if (isPublish) {
                            String id = data.getString("id");
                            String company_name = data.getString("company_name");
                            startActivity(new Intent(context, JobPublishActivity.class)
                                    .putExtra("companyId",id)
                                    .putExtra("companyName",company_name));
                        }
                        finish();
                    } else {
                        String err = json.getJSONObject("datas").getString("error");
                        Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void back(View view) {
        // Closes at once only when all five fields are empty. Any text, including a prefilled
        // scale or nature, hands off to DialogUtils.showBackDialog instead.
        if (TextUtils.isEmpty(nameEdit.getText())
                && TextUtils.isEmpty(scaleText.getText())
                && TextUtils.isEmpty(natureText.getText())
                && TextUtils.isEmpty(addressEdit.getText())
                && TextUtils.isEmpty(introEdit.getText())) {
            finish();
        } else {
            DialogUtils.showBackDialog(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_scale:
                showScaleDialog();
                break;
            case R.id.re_nature:
                showNatureDialog();
                break;
            case R.id.btn_save:
                // Checks run in form order, and only the first empty field is reported. Scale and
                // nature are judged by their displayed text, not by their codes.
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    DialogUtils.showErrorDialog(this,"公司名称不能为空");
                } else if (TextUtils.isEmpty(scaleText.getText())) {
                    DialogUtils.showErrorDialog(this,"请选择企业规模");
                } else if (TextUtils.isEmpty(natureText.getText())) {
                    DialogUtils.showErrorDialog(this,"请选择企业性质");
                } else if (TextUtils.isEmpty(addressEdit.getText())) {
                    DialogUtils.showErrorDialog(this,"公司地址不能为空");
                } else if (TextUtils.isEmpty(introEdit.getText())) {
                    DialogUtils.showErrorDialog(this,"公司简介不能为空");
                } else {
                    // companyData alone decides between add and update; isPublish plays no part in
                    // this choice.
                    if (companyData == null) {
                        addCompany();
                    } else {
                        updateCompany();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_company);
        context = this;
        progressDialog = new ProgressDialog(context);
        // Both extras must be read before initViews, which uses them to label the button, lock the
        // name and prefill the form.
        companyData = JSON.parseObject(getIntent().getStringExtra("companyData"));
        isPublish = getIntent().getBooleanExtra("isPublish", false);
        initViews();
        // Runs after the views exist. Until its reply is parsed, scaleOptions and natureOptions
        // are still null.
        loadCompanyOptions();
    }
}
