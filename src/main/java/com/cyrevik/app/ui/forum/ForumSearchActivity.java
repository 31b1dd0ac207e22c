/*
 * Runs the forum search screen, which shows a hot-keyword grid and a search history list stored
 * under the "forum" type. On creation the views are bound, the hot keywords are fetched
 * asynchronously into keywordList, and the history is loaded with an empty filter. Each text
 * change filters the history again by the current input. Pressing Enter saves the trimmed keyword
 * if it is not already stored, then hands it to ForumResultActivity and closes this screen.
 * Tapping a grid cell or a history row only fills the input, and the text listener then filters
 * the history.
 */
package com.cyrevik.app.ui.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.activity.ScrollViewWithListView;
import com.cyrevik.app.adapter.SearchHistoryAdapter;
import com.cyrevik.app.db.SearchHistoryStore;
import com.cyrevik.app.domain.TypedRecord;
import com.cyrevik.app.ui.MyGridView;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
* 论坛搜索页
*/
public class ForumSearchActivity extends BaseActivity{

	private SearchView searchView;
	private EditText searchInput;
	private TextView clearView;/**清空*/
	private TextView tipView;/**顶部第一条提示*/
	private MyGridView gridView;/**热门搜索视图*/
	private ScrollViewWithListView searchListView; /** 历史记录 */

	private Context context;
	/**
	 * This list is replaced, not mutated, each time refreshSuggestions runs.
	 */
	private List<TypedRecord> historyList = new ArrayList<>();/**历史记录数据*/
	/**
	 * The same list instance is handed to KeywordAdapter, so appending here and then calling
	 * notifyDataSetChanged updates the grid; reassigning the field would detach it from the
	 * adapter.
	 */
	private List<String> keywordList = new ArrayList<>();/**热门搜索数据*/
	private SearchHistoryAdapter historyAdapter; /** 历史记录适配器 */
	private KeywordAdapter keywordAdapter;

	/**
	 * Passed to every SearchHistoryStore call, so insert, query, delete and the duplicate check
	 * all act only on rows of this type.
	 */
	private String searchType ="forum";/**-- 类型  forum--->保存论坛搜索*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_search);
		// Set before initView because bindViews passes it to the adapter and the callbacks use it
		// for toasts and intents.
		this.context = this;
		initView();
	}

	private void initView(){
		// Must run first: the hot-keyword callback uses keywordAdapter, and refreshSuggestions
		// uses searchListView.
		bindViews();
		loadHotKeywords();//获取热门搜索数据
		//加载搜索历史
		refreshSuggestions("");
		//监听文字变化
		searchView.setOnTextChangeListener(new SearchView.OnTextChangeListener() {

			@Override
			public void onTextChange(Editable s) {
				// Whitespace-only input counts as empty for the label, but the history query below
				// still uses the untrimmed text.
				if (s.toString().trim().length() == 0){
					tipView.setText("搜索历史");
				}else {
					tipView.setText("搜索结果");
				}
				String keyword = searchInput.getText()
						.toString();
				refreshSuggestions(keyword);

			}
		});
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Checking ACTION_DOWN makes one Enter press act once rather than also on
				// ACTION_UP.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					// Uses the same trimmed text that is saved, so repeated searches keep one row
					// per keyword and type.
					if (!hasKeyword(searchInput.getText()
							.toString().trim())){
						// 保存搜索记录
						saveKeyword(searchInput.getText().toString().trim());
					}
					startActivity(new Intent(context, ForumResultActivity.class)
							.putExtra("keyword", searchInput.getText()
									.toString().trim()));
					finish();
				}

				// Returning false lets the key event continue to the field's default handling.
				return false;
			}
		});

		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				TextView textView = (TextView) view.findViewById(R.id.tv_content);
				String text = textView.getText()
						.toString();
				// setText fires the text-change listener, so the history list is filtered by the
				// chosen entry.
				searchInput.setText(text);
				// 将光标移至文字末尾
				searchInput.setSelection(searchInput
						.length());
			}
		});

		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearHistory();
				// Reloads with an empty filter, whatever the input holds, so the list reflects the
				// deletion.
				refreshSuggestions("");
			}
		});
	}

	/**
	 * Called once from initView; the results are appended, so a second call would duplicate the
	 * grid entries.
	 */
	private void loadHotKeywords(){
		RequestParams params = new RequestParams();
		params.put("channel", "search");
		HttpHelper
				.get("https://api.forum.example/xfapi/index.php?act=dynamic_info&op=index",params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
						ToastUtils.showShort(context, "服务器访问失败...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Decodes the body with the platform default charset.
						String result = new String(responseBody);
						try {
							JSONObject json = JSON.parseObject(result);
							// A body whose datas object holds an error field takes the failure
							// branch. The message is then read from datas.error.
							if(!json.getJSONObject("datas").containsKey("error")){
								JSONArray jsonArray = json.getJSONObject("datas").getJSONArray("data");
								for (int i = 0; i <jsonArray.size() ; i++) {
									keywordList.add(jsonArray.getString(i));
								}
								keywordAdapter.notifyDataSetChanged();
							}else {
								ToastUtils.showShort(context,json.getJSONObject("datas").getString("error"));
							}
						} catch (JSONException e) {
							// A body that fails to parse is only logged, and the grid stays empty.
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 保存搜索记录
	 * @param keyword
	 */
	private void saveKeyword(String keyword) {
		SearchHistoryStore.insert(keyword,searchType);
	}

	/**
	 * 清空论坛(searchType)的搜索记录
	 */
	private void clearHistory(){
		SearchHistoryStore.delete(searchType);

	}

	/**
	 * 检测记录表中是否有相同记录
	 * @param keyword
	 * @return
	 */
	private boolean hasKeyword(String keyword) {
		return SearchHistoryStore.hasData(keyword,searchType);
	}


	/**
	 * 关联界面组件
	 */
	private void bindViews() {
		searchView = (SearchView) findViewById(R.id.searchView);
		clearView = (TextView) findViewById(R.id.tv_clear);
		tipView = (TextView) findViewById(R.id.tv_tip);
		// The input belongs to the SearchView, so its text listener and the key listener above
		// watch the same field.
		searchInput = searchView.getEtSearch();
		gridView = (MyGridView) findViewById(R.id.gridView);//热门搜索GridView
		keywordAdapter = new KeywordAdapter(keywordList,context);
		gridView.setAdapter(keywordAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The position indexes keywordList directly, which is the list the grid's adapter
				// reads.
				searchInput.setText(keywordList.get(position));
				// 将光标移至文字末尾
				searchInput.setSelection(searchInput
						.length());
			}
		});
		searchListView = (ScrollViewWithListView) findViewById(R.id.search_listview);
	}

	/**
	 * 刷新搜索历史建议
	 *
	 * @param keyword --要搜索的关键字
	 */
	private void refreshSuggestions(String keyword) {
		// For example, typing "a" queries the rows of type "forum" that match "a", and then a new
		// adapter replaces the old one.
		historyList = SearchHistoryStore.query(keyword,searchType);

		historyAdapter = new SearchHistoryAdapter(historyList,context);
		searchListView.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();
	}

	/**
	 * Backs the hot-keyword grid with the list reference it receives, showing one string per cell.
	 */
	private class KeywordAdapter extends BaseAdapter{

		private List<String> keywords = new ArrayList<>();
		private Context context;
		public KeywordAdapter(List<String> keywords,Context context){
			this.keywords = keywords;
			this.context = context;
		}

		@Override
		public int getCount() {
			return keywords.size();
		}

		@Override
		public Object getItem(int position) {
			return keywords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call, without reusing convertView; with a null root,
			// the item root's layout attributes are not applied against the grid.
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_forum_search, null,false);
			String title = keywords.get(position);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			tvContent.setText(title);
			return convertView;
		}
	}
}
