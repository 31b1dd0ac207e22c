/*
 * Lets the user pick company benefits from tags fetched from the server and returns the picks to
 * the caller. onCreate builds the views and the selection listener, then loadWelfare downloads the
 * benefit list into welfareList and hands that list to the adapter. Each selection change rebuilds
 * two strings from welfareList by tag position. The confirm button returns them as the "result"
 * and "id" extras with RESULT_OK.
 */
package com.cyrevik.app.ui.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.GenericTagAdapter;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.widget.FlowTagLayout;
import com.cyrevik.app.widget.OnTagSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 公司福利
 */
public class JobBoonActivity extends BaseActivity {


    private FlowTagLayout flowLayout;
    private Button confirmButton;
    private GenericTagAdapter<SectionItem> adapter;
    /**
     * Holds the benefits in server order. The adapter is given this same list, so a position
     * reported by the layout indexes straight into it.
     */
    private List<SectionItem> welfareList = new ArrayList<>();

    /**
     * Hold the checked tags as titles joined by spaces and ids joined by commas, each piece
     * followed by its separator. For example, ids "3" and "7" give "3,7," with a trailing comma.
     */
    private StringBuilder selectedNames = new StringBuilder(), selectedIds = new StringBuilder();

    private Context context;

    /**
     * Fetches the shared resource list and keeps only its "datas.welfare" array. Each entry's "id"
     * and "title" become one SectionItem appended to welfareList, and the filled list is then
     * passed to the adapter.
     */
    private void loadWelfare() {
        HttpHelper.get("https://jobs.example/xfapi/index.php?act=zhaopin&op=getresource", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                try {
                    JSONObject json = JSON.parseObject(result);
                    // The reply takes the error branch when the text "error" appears anywhere in
                    // the raw body. That branch reads the message from "datas.error".
                    if (!result.contains("error")) {
                        JSONObject datas = json.getJSONObject("datas");
                        JSONArray welfare = datas.getJSONArray("welfare");
                        for (int j = 0; j < welfare.size(); j++) {
                            JSONObject item = welfare.getJSONObject(j);
                            SectionItem sectionItem = new SectionItem();
                            sectionItem.setId(item.getString("id"));
                            sectionItem.setItemName(item.getString("title"));
                            welfareList.add(sectionItem);
                        }
                        adapter.onlyAddAll(welfareList);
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
        confirmButton = (Button) findViewById(R.id.btn_ok);
        flowLayout = (FlowTagLayout) findViewById(R.id.boon_flow_layout);
        adapter = new GenericTagAdapter<>(this);
        flowLayout.setTagCheckedMode(2);
        flowLayout.setAdapter(adapter);
        flowLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // Both builders are rebuilt from the whole selection on every change, so they
                // reflect all checked tags, not only the last one clicked, and none once all
                // are unchecked.
                selectedNames = new StringBuilder();
                selectedIds = new StringBuilder();
                // A null or empty selection leaves both builders empty, so confirming then returns
                // two empty strings.
                if (selectedList != null && selectedList.size() > 0) {
                    for (int i : selectedList) {
                        selectedNames.append(welfareList.get(i).getItemName()).append(" ");
                        // Each selected position is looked up in welfareList. Positions 0 and 2
                        // therefore append the first and third benefits in server order.
                        selectedIds.append(welfareList.get(i).getId()).append(",");
                    }
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               setResult(RESULT_OK, new Intent().putExtra("result", selectedNames.toString())
               .putExtra("id", selectedIds.toString()));
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_boon);
        // Must be set before loadWelfare runs, because its callbacks use it for their toasts.
        context = this;
        initViews();
        loadWelfare();
    }
}
