/*
 * Lets the user pick a city or district and returns the choice to the caller. onCreate builds the
 * views first. showCurrentLocation then fills the header with the cached location and that city's
 * districts. loadCities then fills the list with level "2" regions grouped by pinyin initial. Each
 * successful pick (list row, district cell, search result or located-city button) stores
 * regionType "2" or "3" with matching names and codes in UserInfoCache, puts a display name under
 * "cityList", sets RESULT_OK and finishes. The A–Z side bar is built only once the window has
 * focus and its height is known.
 */
package com.cyrevik.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.HanziToPinyin;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.AreaMenuAdapter;
import com.cyrevik.app.adapter.CityAdapter;
import com.cyrevik.app.db.AreaInfoDao;
import com.cyrevik.app.db.DbManager;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.ScreenUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndexableListViewActivity extends BaseActivity {
	ProgressDialog progressDialog;
	private Context context;
	private LinearLayout indexLayout;
	private TextView overlayText;
	private ListView listView;
	private CityAdapter cityAdapter;
	private PopupWindow popupMenu;
	private ListView menuList;
	private RelativeLayout menuShadow;
	private AreaMenuAdapter menuAdapter;
	private RelativeLayout searchLayout;
	private EditText searchInput;
	private ImageView searchButton;
	/**
	 * The 26 index letters. The side bar draws one row per letter and CityAdapter receives the
	 * same array, so a touched row index maps straight to a section key.
	 */
	private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z"};
	/**
	 * Pixel height of one letter row, the bar height divided by 26. It stays zero until
	 * onWindowFocusChanged runs.
	 */
	private int itemHeight;
	private List<RegionEntry> allCities = new ArrayList<>();
	private View headerView;
	private MyGridView gridView;
	/**
	 * Same list instance that DistrictAdapter holds, so loadDistricts can append to it and only
	 * notify the adapter.
	 */
	private List<RegionEntry> districts = new ArrayList<>();
	private TextView locationText;
	private DistrictAdapter districtAdapter;
	private RegionEntry selectedRegion;
	private boolean loaded = false;
	/**
	 * Replaced by each search query. The popup's click handler indexes into it, and that matches
	 * the rows because showPopupMenu builds its adapter from this same list.
	 */
	private List<RegionEntry> searchResults = new ArrayList<>();
	/**
	 * Rebinds the popup list to the latest search results and shows it below the search bar. The
	 * list gets a fixed height of 40% of the screen minus the status bar, e.g. (1920 − 60) × 0.4 =
	 * 744 px, so long result sets scroll inside the popup. Callers invoke it only when
	 * searchResults is non-empty.
	 */
	private void showPopupMenu() {
		menuAdapter = new AreaMenuAdapter(context,searchResults);
		menuList.setAdapter(menuAdapter);
		View listItem = menuAdapter.getView(0, null, menuList);
		listItem.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,(int)((ScreenUtils.getScreenHeight(context)-ScreenUtils.getStatusHeight(context))*0.4));
		menuList.setLayoutParams(params);
		popupMenu.showAsDropDown(searchLayout);
	}
	private void initViews() {
		searchLayout =  (RelativeLayout) findViewById(R.id.layout_search);
		searchInput= (EditText) findViewById(R.id.et_search);
		searchButton= (ImageView) findViewById(R.id.ivSearch);
		// Enter runs the same query as the search icon but skips the empty-input check. An empty
		// box therefore becomes LIKE "%%" and matches every name outside level "1".
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN)//修改回车键功能
				{
					// 先隐藏键盘
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Substring match on name, ordered by id, leaving out regions whose level is
					// "1".
					searchResults = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder()
							.where(AreaInfoDao.Properties.name.like("%"+searchInput.getText().toString()+"%"), AreaInfoDao.Properties.deep.notEq("1"))
							.orderAsc(AreaInfoDao.Properties.id).build().list();
					// With no matches the popup stays hidden. Returning false lets the key event
					// continue to default handling.
					if(searchResults.size() == 0) return false;
					showPopupMenu();
				}
				return false;
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input shows a prompt toast instead of querying.
				if(TextUtils.isEmpty(searchInput.getText()))
				{
					ToastUtils.showShort(context,"请输入搜索城市关键字");
					return;
				}
				else {
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					searchResults = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder()
							.where(AreaInfoDao.Properties.name.like("%"+searchInput.getText().toString()+"%"),AreaInfoDao.Properties.deep.notEq("1"))
							.orderAsc(AreaInfoDao.Properties.id).build().list();
					if(searchResults.size() == 0) return;
					showPopupMenu();
				}
			}
		});
		View menuView = LayoutInflater.from(context).inflate(R.layout.popupwindow_menu,null);
		// The last argument makes the popup focusable, so it takes input focus while shown.
		popupMenu = new PopupWindow(menuView, WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT,true);
		menuList = (ListView) menuView.findViewById(R.id.lv_menu);
		menuShadow = (RelativeLayout) menuView.findViewById(R.id.rl_menu_shadow);
		popupMenu.setTouchable(true);
		popupMenu.setOutsideTouchable(true);
		// A non-null background together with outside-touchable lets a tap outside the popup
		// dismiss it.
		popupMenu.setBackgroundDrawable(new BitmapDrawable());
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RegionEntry region = searchResults.get(position);
				// A level "2" result is stored as the city, and any district is cleared.
				if(region.getDeep().equals("2"))
				{
					UserInfoCache.getInstance(context).setUserInfo("city",region.getName());
					UserInfoCache.getInstance(context).setUserInfo("cityCode",region.getCode());
					UserInfoCache.getInstance(context).setUserInfo("province",region.getSuperior());
					UserInfoCache.getInstance(context).setUserInfo("district","");
					UserInfoCache.getInstance(context).setUserInfo("districtCode","");
					UserInfoCache.getInstance(context).setUserInfo("regionType","2");
					Intent intent = new Intent();
					intent.putExtra("cityList",UserInfoCache.getInstance(context).getUserInfo("city"));
					setResult(RESULT_OK,intent);
					finish();
				}
				else if(region.getDeep().equals("3"))
				{
					// A level "3" result is a district whose superior holds its city's code. That
					// city row supplies city, cityCode and province.
					RegionEntry city = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder()
							.where(AreaInfoDao.Properties.code.eq(region.getSuperior())).build().unique();
					if(city==null)
					{
						Toast.makeText(context,"未查询到此地区数据信息...",Toast.LENGTH_SHORT).show();
					}
					else {
						UserInfoCache.getInstance(context).setUserInfo("cityCode",city.getCode());
						UserInfoCache.getInstance(context).setUserInfo("province",city.getSuperior());
						UserInfoCache.getInstance(context).setUserInfo("city",city.getName());
						UserInfoCache.getInstance(context).setUserInfo("district",region.getName());
						UserInfoCache.getInstance(context).setUserInfo("districtCode",region.getCode());
						UserInfoCache.getInstance(context).setUserInfo("regionType","3");
						Intent intent = new Intent();
						intent.putExtra("cityList",region.getName());
						setResult(RESULT_OK,intent);
						finish();
					}
				}
				// Runs after every tapped result: one that finished the activity, one that showed
				// the not-found toast, or one that matched neither level.
				popupMenu.dismiss();
			}
		});
		// Tapping the shadow layer closes the menu and clears the query.
		menuShadow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.dismiss();
				searchInput.setText("");
			}
		});
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Taps on the header (location button, district grid) are ignored. With its single
				// header, row position minus one is the adapter index, e.g. position 1 is city 0.
				if (position < listView.getHeaderViewsCount()) return;
				selectedRegion = (RegionEntry) cityAdapter.getItem(position - 1);
				UserInfoCache.getInstance(context).setUserInfo("city",selectedRegion.getName());
				UserInfoCache.getInstance(context).setUserInfo("cityCode",selectedRegion.getCode());
				UserInfoCache.getInstance(context).setUserInfo("province",selectedRegion.getSuperior());
				UserInfoCache.getInstance(context).setUserInfo("district","");
				UserInfoCache.getInstance(context).setUserInfo("districtCode","");
				UserInfoCache.getInstance(context).setUserInfo("regionType","2");
				Intent intent = new Intent();
				intent.putExtra("cityList",selectedRegion.getName());
				setResult(RESULT_OK,intent);
				finish();
			}

		});

		headerView = LayoutInflater.from(context).inflate(R.layout.citylist_header, null);

		Button button = (Button) headerView.findViewById(R.id.btn_location);
		// Shows the city the app located. Tapping it looks that name up exactly.
		button.setText(MYApplication.getInstance().getCity());
		button.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onMultiClick(View v) {
				// unique() yields null when no row has this exact name, which leads to the toast.
				RegionEntry regionEntry =
						DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder()
								.where(AreaInfoDao.Properties.name.eq(MYApplication.getInstance().getCity())).build().unique();
				if(regionEntry!=null)
				{
					UserInfoCache.getInstance(context).setUserInfo("cityCode",regionEntry.getCode());
					UserInfoCache.getInstance(context).setUserInfo("province",regionEntry.getSuperior());
					UserInfoCache.getInstance(context).setUserInfo("city",regionEntry.getName());
					UserInfoCache.getInstance(context).setUserInfo("district","");
					UserInfoCache.getInstance(context).setUserInfo("districtCode","");
					UserInfoCache.getInstance(context).setUserInfo("regionType","2");
					Intent intent = new Intent();
					intent.putExtra("cityList",UserInfoCache.getInstance(context).getUserInfo("city"));
					setResult(RESULT_OK,intent);
					finish();
				}
				else
				{
					Toast.makeText(context,"未查询到此地区数据信息...",Toast.LENGTH_SHORT).show();
				}
			}
		});
		gridView = (MyGridView) headerView.findViewById(R.id.gridView);
		districtAdapter = new DistrictAdapter(districts,context);
		gridView.setAdapter(districtAdapter);
		// On older Android versions addHeaderView must come before setAdapter, and loadCities sets
		// the adapter later in onCreate.
		listView.addHeaderView(headerView);
		locationText = (TextView) headerView.findViewById(R.id.txt_city);
	}
//	显示当前所属城市的所有地区
	private void loadDistricts(String parentCode)
	{
		// First adds a placeholder entry with only a name, standing for the whole city, then every
		// region whose superior equals parentCode. DistrictAdapter treats position 0 as that
		// placeholder. Entries are appended to the list, not replaced.
		List<RegionEntry> resultList = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder()
				.where(AreaInfoDao.Properties.superior.eq(parentCode))
				.build().list();
		if(resultList!=null)
		{
			RegionEntry allCity = new RegionEntry();
			allCity.setName("全市");
			districts.add(allCity);
			for (RegionEntry region:resultList) {
				districts.add(region);
			}
			districtAdapter.notifyDataSetChanged();

		}
	}
	/**
	 * Returns the uppercased first letter of the pinyin for the name's first character. For
	 * example, a first character that converts to "guang" gives "G". Requires a non-empty name and
	 * at least one token back from HanziToPinyin.
	 */
	private String getPinyinInitial(String inputString)
	{
		HanziToPinyin pinyin = HanziToPinyin.getInstance();
		ArrayList<HanziToPinyin.Token> tokens = pinyin.get(inputString.substring(0,1));
		String output = tokens.get(0).target.substring(0,1).toUpperCase();
		return output;
	}
	/**
	 * When regionType is "3" the header label shows "city-district", and when it is "2" just the
	 * city. Any other value leaves the label unchanged. Districts of the cached cityCode load
	 * either way.
	 */
	private void showCurrentLocation()
	{
		if(UserInfoCache.getInstance(context).getUserInfo("regionType").equals("3"))
			locationText.setText(UserInfoCache.getInstance(context).getUserInfo("city")+"-"+
					UserInfoCache.getInstance(context).getUserInfo("district"));
		else if(UserInfoCache.getInstance(context).getUserInfo("regionType").equals("2"))
			locationText.setText(UserInfoCache.getInstance(context).getUserInfo("city"));
		loadDistricts(UserInfoCache.getInstance(context).getUserInfo("cityCode"));
	}
	/**
	 * The first sort uses RegionEntry's own ordering. After each entry gets its pinyin initial,
	 * the second sort by that initial is stable, so entries sharing an initial keep their order
	 * from the first sort.
	 */
	private void loadCities()
	{
		List<RegionEntry> resultList = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder()
				.where(AreaInfoDao.Properties.deep.eq("2"))
				.build().list();
		if(resultList!=null)
		{
			for (RegionEntry region:resultList) {
				allCities.add(region);
			}
			Collections.sort(allCities);
			for (RegionEntry region:allCities) {
				region.setIndex(getPinyinInitial(region.getName()));
			}
			PinyinComparator pinyinComparator = new PinyinComparator();
			Collections.sort(allCities,pinyinComparator);
			cityAdapter = new CityAdapter(context,allCities,letters);
			listView.setAdapter(cityAdapter);
		}
	}
	/**
	 * Builds one TextView per letter, each itemHeight tall, so row i spans y from i × itemHeight
	 * to (i + 1) × itemHeight within the bar.
	 */
	private void initLetterBar()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,itemHeight);
		for(int i=0; i<letters.length; i++)
		{
			TextView letterText = new TextView(this);
			letterText.setLayoutParams(params);
			letterText.setText(letters[i]);
			letterText.setTextSize(12);
			letterText.setTextColor(getResources().getColor(R.color.text_green));
			letterText.setPadding(10,0,10, 0);
			indexLayout.addView(letterText);
			indexLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Maps the touch y to a letter row, e.g. y = 130 with itemHeight 20 gives
					// index 6, "G". Touches above or below the bar fall outside 0–25 and are
					// ignored. Letters with no entry in the adapter's selector do not move the
					// list.
					int index = (int)(event.getY()/itemHeight);
					if(index>-1&&index<letters.length)
					{
						String key = letters[index];
						if (cityAdapter.getSelector().containsKey(key)) {
							int pos = cityAdapter.getSelector().get(key);
							if (listView.getHeaderViewsCount() > 0) {
								// Adapter positions are shifted by the header count to get
								// ListView positions.
								listView.setSelectionFromTop(pos+listView.getHeaderViewsCount(), 0);
							} else {
								listView.setSelectionFromTop(pos, 0);
							}
							overlayText.setVisibility(View.VISIBLE);
							overlayText.setText(letters[index]);
						}
					}
					// The bar is highlighted while pressed. On release it turns transparent and
					// the letter overlay hides. Returning true keeps MOVE and UP events coming.
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							indexLayout.setBackgroundColor(Color.parseColor("#aaffffff"));
							break;
						case MotionEvent.ACTION_UP:
							indexLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
							overlayText.setVisibility(View.INVISIBLE);
							break;
						default:
							break;
					}
					return true;
				}
			});
		}
	}
	/**
	 * Order matters here. initViews creates the header views and adapters that showCurrentLocation
	 * and loadCities fill. overlayText is looked up last, which still comes before any touch can
	 * reach the letter bar, since that bar is built only on window focus.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indexable_listview);
		setTitleBgColor(R.color.colour_grey2);
		title = getIntent().getStringExtra("tag");
		context =  this;
		progressDialog = new ProgressDialog(context);
		indexLayout = (LinearLayout) findViewById(R.id.layout);
		indexLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
		initViews();
		showCurrentLocation();
		loadCities();
		overlayText = (TextView) findViewById(R.id.tv_show);
		overlayText.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}
	private class PinyinComparator implements Comparator<RegionEntry> {
		@Override
		public int compare(RegionEntry o1, RegionEntry o2) {
			// Compares by pinyin initial with a Collator for the default locale, created anew on
			// each call.
			Collator comparator = Collator.getInstance();
			return comparator.compare(o1.getIndex(), o2.getIndex());
		}
	}
	/**
	 * The bar height is known only after layout, so itemHeight is computed here, e.g. 520 px / 26
	 * = 20 px. Views are removed first because this runs on every focus change and would otherwise
	 * stack duplicate letters.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		itemHeight = indexLayout.getHeight()/ letters.length;
		indexLayout.removeAllViews();
		initLetterBar();
	}
	/**
	 * Grid adapter over the shared districts list, where position 0 is the whole-city placeholder.
	 */
	private class DistrictAdapter extends BaseAdapter
	{
		private List<RegionEntry> cities;
		private Context context;

		public DistrictAdapter(List<RegionEntry> cities,Context context)
		{
			this.cities = cities;
			this.context = context;
		}
		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.item_radio_district,null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.rb_district);
			textView.setText(cities.get(position).getName());
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final RegionEntry region = cities.get(position);
					Intent intent = new Intent();
					// Position 0 keeps the cached city and clears the district. Other cells set
					// the district, while city, cityCode and province stay as cached, since the
					// grid lists that city's districts.
					if(position==0) {
						UserInfoCache.getInstance(context).setUserInfo("district","");
						UserInfoCache.getInstance(context).setUserInfo("districtCode","");
						UserInfoCache.getInstance(context).setUserInfo("regionType","2");
						intent.putExtra("cityList",UserInfoCache.getInstance(context).getUserInfo("city"));
					}
					else {
						intent.putExtra("cityList",region.getName());
						UserInfoCache.getInstance(context).setUserInfo("district",region.getName());
						UserInfoCache.getInstance(context).setUserInfo("districtCode",region.getCode());
						UserInfoCache.getInstance(context).setUserInfo("regionType","3");
					}
					setResult(RESULT_OK,intent);
					finish();
				}
			});
			return convertView;
		}

	}
}
