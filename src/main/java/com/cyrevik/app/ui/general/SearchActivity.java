/*
 * Lets the user type a search term and shows stored past searches for the current generalId,
 * filtered by the typed text. On Enter it stores a new term once, passes the keyword, generalId
 * and tag to the results screen chosen by searchType, and closes itself. Tapping a history row
 * fills the input. The clear button deletes this generalId's history and reloads the list.
 * searchType, generalId and the analytics title all come from the starting intent.
 */
package com.cyrevik.app.ui.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.activity.ScrollViewWithListView;
import com.cyrevik.app.adapter.SearchHistoryAdapter;
import com.cyrevik.app.db.SearchHistoryStore;
import com.cyrevik.app.domain.TypedRecord;
import com.cyrevik.app.ui.car.CarSearchActivity;
import com.cyrevik.app.ui.job.JobHotActivity;
import com.cyrevik.app.ui.job.JobSearchActivity;
import com.cyrevik.app.ui.secondsell.SecondSearchActivity;
import com.cyrevik.app.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
	private SearchView searchView;
	private EditText searchEdit;
	private Context context;
	private SearchHistoryAdapter historyAdapter;
	private ScrollViewWithListView historyListView;
	private TextView clearButton;
	private TextView tipView;
	private String generalId;
	/**
	 * Replaced on every loadHistory call rather than updated in place.
	 */
	private List<TypedRecord> historyList = new ArrayList<TypedRecord>();
	/**
	 * 搜索类型 car:汽车 second:二手 job_all/job_hot:招聘 general:本地
	 */
	private String searchType = "";

	/**
	 * findViews must run first, because every listener and loadHistory use the views it assigns.
	 * The first load passes an empty filter, so all history for this generalId is shown.
	 */
	private void initListeners() {
		findViews();
		loadHistory("");
		searchView.setOnTextChangeListener(new SearchView.OnTextChangeListener() {
			@Override
			public void onTextChange(Editable s) {
				// Only the label uses the trimmed text; the filter below uses the raw input.
				if (s.toString().trim().length() == 0) {
					tipView.setText("搜索历史");
				} else {
					tipView.setText("搜索结果");
				}
				String content = searchEdit.getText().toString();

				loadHistory(content);
			}
		});

		searchEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Acts on key-down only, so one Enter press starts one search.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Checks before inserting, so each term is stored once per generalId.
					if (!hasHistory(searchEdit.getText().toString().trim())) {
						saveHistory(searchEdit.getText().toString().trim());
					}

					// Each known type opens its results screen and closes this one. An unmatched
					// type still stores the term but stays on this screen.
					if (searchType.equals("car")) {
						startActivity(new Intent(context,
								CarSearchActivity.class)
								.putExtra(
										"keyword",
										searchEdit.getText().toString().trim())
								.putExtra("generalId", generalId)
								.putExtra("tag",title));
						finish();
					} else if (searchType.equals("second")) {
						startActivity(new Intent(context,
								SecondSearchActivity.class)
								.putExtra(
										"keyword",
										searchEdit.getText().toString().trim())
								.putExtra("generalId", generalId)
								.putExtra("tag",title));
						finish();
					} else if (searchType.equals("job_all")) {
						startActivity(new Intent(context,
								JobSearchActivity.class)
								.putExtra(
										"keyword",
										searchEdit.getText().toString().trim())
								.putExtra("generalId", generalId)
								.putExtra("tag",title));

						finish();
					} else if (searchType.equals("job_hot")) {
						startActivity(new Intent(context, JobHotActivity.class)
								.putExtra(
										"keyword",
										searchEdit.getText().toString().trim())
								.putExtra("generalId", generalId)
								.putExtra("tag",title));

						finish();
					} else if (searchType.equals("general")) {
						startActivity(new Intent(context,
								GeneralSearchActivity.class)
								.putExtra(
										"keyword",
										searchEdit.getText().toString().trim())
								.putExtra("generalId", generalId)
								.putExtra("tag",title));

						finish();
					}

				}
				// Returning false leaves the key event to the default handling.
				return false;

			}
		});
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the displayed text from the tapped row and puts it into the input.
				String name = ((TextView) view.findViewById(R.id.tv_content))
						.getText().toString();
				searchEdit.setText(name);
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads with an empty filter so the cleared history is shown.
				clearHistory();
				loadHistory("");
			}
		});

	}

	/**
	 * Deletes the stored searches of this generalId only.
	 */
	private void clearHistory() {
		SearchHistoryStore.delete(generalId);
	}

	private void saveHistory(String name) {
		SearchHistoryStore.insert(name, generalId);
	}

	private void findViews() {
		searchView = (SearchView) findViewById(R.id.searchView);
		clearButton = (TextView) findViewById(R.id.tv_clear);
		tipView = (TextView) findViewById(R.id.tv_tip);
		searchEdit = searchView.getEtSearch();
		historyListView = (ScrollViewWithListView) findViewById(R.id.search_listview);

	}

	private boolean hasHistory(String name) {

		return SearchHistoryStore.hasData(name, generalId);
	}

	/**
	 * Queries the store for this generalId's entries that match filter and binds them through a
	 * new adapter.
	 */
	private void loadHistory(String filter) {
		historyList = SearchHistoryStore.query(filter, generalId);

		historyAdapter = new SearchHistoryAdapter(historyList, context);
		historyListView.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchall);
		context = this;
		// title becomes the searchTag extra plus Search. It is passed on as tag and names the
		// analytics page.
		title=getIntent().getStringExtra("searchTag");
		title=title+"Search";
		generalId = getIntent().getStringExtra("generalId");
		searchType = getIntent().getStringExtra("searchType");
		initListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page named by title; onResume starts it again.
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);

	}
}
