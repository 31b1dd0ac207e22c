/*
 * Shows a list of trains handed over in the launching Intent, titled with the start and end
 * station names. The list comes only from the Intent, so pull-to-refresh is turned off.
 */
package com.cyrevik.app.ui.life;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.TrainAdapter;

import java.util.ArrayList;

public class TrainActivity extends BaseActivity {
    private Context context;

    private PullToRefreshListView listView;
    private TrainAdapter adapter;
    private TextView titleText;

    private void setupViews() {
        titleText = (TextView) findViewById(R.id.title);
        // E.g. start "A" and end "B" give the title "A-B"; a missing extra becomes the text "null"
        // through string concatenation.
        titleText.setText(getIntent().getStringExtra("start") + "-" + getIntent().getStringExtra("end"));
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The raw list goes straight to TrainAdapter without being checked or copied here.
        ArrayList data = (ArrayList) getIntent().getSerializableExtra("data");
        adapter = new TrainAdapter(data, context);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_list);

        // Set before setupViews because the adapter is built with it.
        context = this;
        setupViews();
    }
}
