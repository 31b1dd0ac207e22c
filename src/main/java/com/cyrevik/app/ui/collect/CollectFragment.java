/*
 * Shows the signed-in user's saved items in one of five tabs (Advertising, SecondSell, Job, Car,
 * General), each paged from the server into a pull-to-refresh list. The tab buttons, the pull
 * gestures and onResume all set page and tabIndex and then call loadCollects, which parses the
 * JSON reply into domain objects via addItemsFromJson and feeds the current LouAdapter. The shared
 * fields page, tabIndex and adapter must agree: tabIndex picks both the entity type being parsed
 * and the cast used when an item is read back. Outside send mode, a long press enters a
 * multi-select mode whose delete button removes the chosen items on the server. In send mode,
 * tapping an item returns its share data to the hosting activity.
 */
package com.cyrevik.app.ui.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.adapter.LouHolder;
import com.cyrevik.app.adapter.LouAdapter;
import com.cyrevik.app.domain.Advertising;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.domain.General;
import com.cyrevik.app.domain.Job;
import com.cyrevik.app.domain.SecondSell;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.advertisting.AdverDetailActivity2;
import com.cyrevik.app.ui.car.CarDetailActivity;
import com.cyrevik.app.ui.general.GeneralDetailActivity2;
import com.cyrevik.app.ui.job.JobInfoActivity;
import com.cyrevik.app.ui.secondsell.SecondInfoActivity2;
import com.cyrevik.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Fragment whose behaviour splits on the isSend argument: browse and delete saved items, or pick
 * one item to share and hand it back to the caller.
 */
public class CollectFragment extends Fragment {

	private Context context;
	private ListView listView;
	private PullToRefreshListView pullRefreshList;
	/**
	 * Holds the adapter for the tab now shown; it is replaced on every tab switch, so code that
	 * reads it later sees the newest tab's list.
	 */
	private LouAdapter adapter;
	/**
	 * 1-based page number sent to the server; reset to 1 on tab change, pull-down and resume, and
	 * raised by one on pull-up.
	 */
	private int page = 1;
	/**
	 * Index 0 to 4 matching rb1 to rb5; loadCollects, addItemsFromJson, the click handler and
	 * unfavoriteSelected all branch on it and must map each index to the same entity type.
	 */
	private int tabIndex = 0;
	private RadioGroup radioGroup;
	private Button deleteButton;
	private FrameLayout deleteLayout;
	/**
	 * Copied from the arguments in onActivityCreated; when true, long press is disabled and a tap
	 * returns the item instead of opening its detail page.
	 */
	private boolean isSend;

	/**
	 * Factory that stores the mode in the arguments Bundle, so the value is still there when the
	 * fragment is recreated.
	 */
	public static CollectFragment newInstance(boolean isSend) {
		CollectFragment fragment = new CollectFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSend", isSend);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collect, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getArguments() is only non-null when the fragment was built through newInstance, so
		// creating it any other way fails here.
		isSend = getArguments().getBoolean("isSend");

		context = getActivity();

		radioGroup = (RadioGroup) getView().findViewById(R.id.radiogroup);
		// Checking rb1 before the listener is attached means this call triggers no tab switch, so
		// no load starts before pullRefreshList and the adapter exist below.
		radioGroup.check(R.id.rb1);
		deleteLayout = (FrameLayout) getView().findViewById(R.id.layout_delete);
		deleteButton = (Button) getView().findViewById(R.id.btn_delete);
		// Each branch records the new tab index, installs a fresh adapter typed for that tab's
		// entity and its row layout, and then reloads from page 1.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// A new tab always starts at its first page so that loadCollects clears
						// the old rows instead of appending to them.
						page = 1;

						switch (checkedId) {
						case R.id.rb1:
							tabIndex = 0;
							// Same row binding as the initial adapter installed further down; a
							// change to one should be made to the other.
							pullRefreshList
									.setAdapter(adapter = new LouAdapter<Advertising>(
											context, listView,
											R.layout.item_advertisting) {

										@Override
										protected void convert(LouHolder holder,
												Advertising t) {
											holder.loadImg(R.id.iv_header,
													t.getUserAvatar());
											holder.putText(R.id.tv_nick,
													t.getName());
											// At most three thumbnails are shown; the switch hides
											// the unused slots so a recycled row keeps no stale
											// images. With five pictures the default branch shows
											// only the first three.
											List<String> imgs = t.getPics();
											switch (imgs.size()) {
											case 0:
												holder.getView(R.id.img1)
														.setVisibility(View.GONE);
												holder.getView(R.id.img2)
														.setVisibility(View.GONE);
												holder.getView(R.id.img3)
														.setVisibility(View.GONE);
												break;
											case 1:
												holder.getView(R.id.img2)
														.setVisibility(View.GONE);
												holder.getView(R.id.img3)
														.setVisibility(View.GONE);
												holder.getView(R.id.img1)
														.setVisibility(View.VISIBLE);
												holder.loadImg(R.id.img1,
														imgs.get(0));
												break;
											case 2:
												holder.getView(R.id.img3)
														.setVisibility(View.GONE);
												holder.getView(R.id.img1)
														.setVisibility(View.VISIBLE);
												holder.getView(R.id.img2)
														.setVisibility(View.VISIBLE);
												holder.loadImg(R.id.img1,
														imgs.get(0));
												holder.loadImg(R.id.img2,
														imgs.get(1));
												break;
											default:
												holder.getView(R.id.img1)
														.setVisibility(
																View.VISIBLE);
												holder.getView(R.id.img2)
														.setVisibility(
																View.VISIBLE);
												holder.getView(R.id.img3)
														.setVisibility(
																View.VISIBLE);
												holder.loadImg(R.id.img1,
														imgs.get(0));
												holder.loadImg(R.id.img2,
														imgs.get(1));
												holder.loadImg(R.id.img3,
														imgs.get(2));
												break;
											}
											holder.putText(R.id.tv_conent,
													t.getContent());
											holder.putText(R.id.tv_time,
													DateUtils2.getMonth(t
															.getTime()));
										}
									});
							loadCollects();
							break;
						case R.id.rb2:
							tabIndex = 1;
							// Second-hand listings show price, up to three images, and a region
							// string.
							pullRefreshList
									.setAdapter(adapter = new LouAdapter<SecondSell>(
											context, listView,
											R.layout.item_secondsell) {

										@Override
										protected void convert(LouHolder holder,
												SecondSell t) {

											holder.loadImg(R.id.iv_header,
													t.getUserAvatar());
											holder.putText(R.id.tv_nick,
													t.getUserName());

											// A missing price shows a fixed text in place of an
											// amount; otherwise the amount gets a currency prefix,
											// so 25.0 shows as ¥25.0.
											if (t.getMoney() == null) {
												holder.putText(R.id.tv_money,
														"面议");
											} else {
												holder.putText(R.id.tv_money,
														"¥" + t.getMoney());
											}
											List<String> imgs = t.getImgs();
											switch (imgs.size()) {
											case 0:
												holder.getView(R.id.img1)
														.setVisibility(View.GONE);
												holder.getView(R.id.img2)
														.setVisibility(View.GONE);
												holder.getView(R.id.img3)
														.setVisibility(View.GONE);
												break;
											case 1:
												holder.getView(R.id.img2)
														.setVisibility(View.GONE);
												holder.getView(R.id.img3)
														.setVisibility(View.GONE);
												holder.getView(R.id.img1)
														.setVisibility(View.VISIBLE);
												holder.loadImg(R.id.img1,
														imgs.get(0));
												break;
											case 2:
												holder.getView(R.id.img3)
														.setVisibility(View.GONE);
												holder.getView(R.id.img1)
														.setVisibility(View.VISIBLE);
												holder.getView(R.id.img2)
														.setVisibility(View.VISIBLE);
												holder.loadImg(R.id.img1,
														imgs.get(0));
												holder.loadImg(R.id.img2,
														imgs.get(1));
												break;
											default:
												holder.getView(R.id.img1)
														.setVisibility(
																View.VISIBLE);
												holder.getView(R.id.img2)
														.setVisibility(
																View.VISIBLE);
												holder.getView(R.id.img3)
														.setVisibility(
																View.VISIBLE);
												holder.loadImg(R.id.img1,
														imgs.get(0));
												holder.loadImg(R.id.img2,
														imgs.get(1));
												holder.loadImg(R.id.img3,
														imgs.get(2));
												break;
											}

											holder.putText(R.id.tv_content,
													t.getContent());

											holder.putText(R.id.tv_time,
													DateUtils2.getMonth(t
															.getTime()));
											// Region is the city alone when district is empty,
											// else city and district joined by a space.
											if (TextUtils.isEmpty(t
													.getDistrict())) {
												holder.putText(R.id.tv_region,
														t.getCity());
											} else {
												holder.putText(
														R.id.tv_region,
														t.getCity()
																+ " "
																+ t.getDistrict());
											}

										}
									});
							loadCollects();
							break;
						case R.id.rb3:
							tabIndex = 2;
							// Job rows show title, pay text, company and up to three welfare tags.
							pullRefreshList.setAdapter(adapter = new LouAdapter<Job>(
									context, listView, R.layout.item_job) {

								@Override
								protected void convert(LouHolder holder, Job t) {
									TextView tv_name1 = (TextView) holder
											.getView(R.id.tv_boon1);
									TextView tv_name2 = (TextView) holder
											.getView(R.id.tv_boon2);
									TextView tv_name3 = (TextView) holder
											.getView(R.id.tv_boon3);
									TextView tv_time = (TextView) holder
											.getView(R.id.tv_time);

									holder.putText(R.id.tv_title, t.getName());

									holder.putText(R.id.tv_money,
											t.getMoneyStemp());

									holder.putText(R.id.tv_content,
											t.getCompanyName());
									// Job rows prefer the district and fall back to the city when
									// district is empty, unlike the second-hand rows, which join
									// both.
									holder.putText(
											R.id.tv_region,
											TextUtils.isEmpty(t.getDistrict()) ? t
													.getCity() : t.getDistrict());

									// Welfare names arrive as one comma-separated string;
									// "a,b,c,d" splits into four parts and the last branch shows
									// only the first three.
									String bonName[] = t.getBoonName().split(
											",");

									if (bonName.length != 0) {
										if (bonName.length == 1) {
											tv_name1.setText(bonName[0]);
											tv_name1.setVisibility(View.VISIBLE);
											tv_name2.setVisibility(View.GONE);
											tv_name3.setVisibility(View.GONE);
										} else if (bonName.length == 2) {
											tv_name1.setText(bonName[0]);
											tv_name2.setText(bonName[1]);
											tv_name1.setVisibility(View.VISIBLE);
											tv_name2.setVisibility(View.VISIBLE);
											tv_name3.setVisibility(View.GONE);
										} else {
											tv_name1.setText(bonName[0]);
											tv_name2.setText(bonName[1]);
											tv_name3.setText(bonName[2]);
											tv_name1.setVisibility(View.VISIBLE);
											tv_name2.setVisibility(View.VISIBLE);
											tv_name3.setVisibility(View.VISIBLE);
										}
									}
									tv_time.setText(DateUtils2.getMonth(t
											.getUpdateTime()));
								}

							});
							loadCollects();
							break;
						case R.id.rb4:
							tabIndex = 3;
							// Car rows show the route, an optional via text, departure time,
							// price, seats and the publish type.
							pullRefreshList.setAdapter(adapter = new LouAdapter<Car>(
									context, listView, R.layout.item_car) {

								@Override
								protected void convert(LouHolder holder, Car t) {
									holder.loadImg(R.id.iv_avatar,
											t.getUserAvatar());
									holder.putText(R.id.tv_username,
											t.getUserName());
									holder.putText(R.id.tv_start, t.getStart());
									holder.putText(R.id.tv_end, t.getEnd());

									if (!TextUtils.isEmpty(t.getPass())) {
										holder.getView(R.id.tv_pass)
												.setVisibility(View.VISIBLE);
										holder.putText(R.id.tv_pass,
												"途径" + t.getPass());
									} else {
										holder.getView(R.id.tv_pass)
												.setVisibility(View.GONE);
									}

									// startTime is parsed as a long and compared with
									// DateUtils2.getTime(); ivBreak appears once the current value
									// passes the departure value. A non-numeric startTime throws
									// NumberFormatException here.
									if (DateUtils2.getTime() > Long.valueOf(t
											.getStartTime())) {
										holder.getView(R.id.ivBreak)
												.setVisibility(View.VISIBLE);
									} else {
										holder.getView(R.id.ivBreak)
												.setVisibility(View.GONE);
									}

									holder.putText(R.id.tv_start_time, DateUtils2.getTime(t.getStartTime()));

									// A price of exactly "0" shows a fixed text; any other value
									// becomes ¥ price per person, e.g. "30" shows as ¥30/人.
									holder.putText(R.id.tv_price,
											t.getPrice().equals("0") ? "面议"
													: "¥" + t.getPrice() + "/人");

									// Seat count is hidden when empty or "0", otherwise shown with
									// a suffix, e.g. "3" as 3座.
									if (!TextUtils.isEmpty(t.getPlaces())&&!t.getPlaces().equals("0")) {
										holder.getView(R.id.tv_num)
												.setVisibility(View.VISIBLE);
										holder.putText(R.id.tv_num,t.getPlaces()+"座");
									} else {
										holder.getView(R.id.tv_num)
												.setVisibility(View.GONE);
									}
									// Publish type "2" selects one label and hides the price; any
									// other value selects the other label and shows it.
									if (t.getPublishType().equals("2")) {
										holder.putText(R.id.tv_type, "人找车");
										holder.getView(R.id.tv_price)
												.setVisibility(View.GONE);
									} else {
										holder.putText(R.id.tv_type, "车找人");
										holder.getView(R.id.tv_price)
												.setVisibility(View.VISIBLE);
									}

								}
							});
							loadCollects();
							break;
						case R.id.rb5:
							tabIndex = 4;
							// General rows use the same three-image rule plus city, province and a
							// month-formatted time.
							pullRefreshList
									.setAdapter(adapter = new LouAdapter<General>(
											context, listView,
											R.layout.item_general) {

										@Override
										protected void convert(LouHolder holder,
												General t) {

											holder.loadImg(R.id.iv_header,
													t.getUserAvatar());
											holder.putText(R.id.tv_nick,
													t.getUsrName());

											List<String> imgs = t.getImgs();
											switch (imgs.size()) {
											case 0:
												holder.getView(R.id.img1)
														.setVisibility(View.GONE);
												holder.getView(R.id.img2)
														.setVisibility(View.GONE);
												holder.getView(R.id.img3)
														.setVisibility(View.GONE);
												break;
											case 1:
												holder.getView(R.id.img2)
														.setVisibility(View.GONE);
												holder.getView(R.id.img3)
														.setVisibility(View.GONE);
												holder.getView(R.id.img1)
														.setVisibility(View.VISIBLE);
												holder.loadImg(R.id.img1,
														imgs.get(0));
												break;
											case 2:
												holder.getView(R.id.img3)
														.setVisibility(View.GONE);
												holder.getView(R.id.img1)
														.setVisibility(View.VISIBLE);
												holder.getView(R.id.img2)
														.setVisibility(View.VISIBLE);
												holder.loadImg(R.id.img1,
														imgs.get(0));
												holder.loadImg(R.id.img2,
														imgs.get(1));
												break;
											default:
												holder.getView(R.id.img1)
														.setVisibility(
																View.VISIBLE);
												holder.getView(R.id.img2)
														.setVisibility(
																View.VISIBLE);
												holder.getView(R.id.img3)
														.setVisibility(
																View.VISIBLE);
												holder.loadImg(R.id.img1,
														imgs.get(0));
												holder.loadImg(R.id.img2,
														imgs.get(1));
												holder.loadImg(R.id.img3,
														imgs.get(2));
												break;
											}

											holder.putText(R.id.tv_content,
													t.getContent());
											holder.putText(R.id.tv_city,
													t.getCity());
											holder.putText(R.id.tv_province,
													t.getProvince());
											holder.putText(R.id.tv_time,
													DateUtils2.getMonth(t
															.getTime()));
										}
									});
							loadCollects();
							break;

						}

					}
				});

		// The list and its inner ListView are looked up only here, after the tab listener was
		// registered; that is safe because the listener's body runs only on a later tab change.
		pullRefreshList = (PullToRefreshListView) getView().findViewById(
				R.id.pull_refresh_list);
		listView = pullRefreshList.getRefreshableView();
		// BOTH enables pull-down (reload page 1) and pull-up (load the next page).
		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1, which makes loadCollects replace the list
				// contents rather than append.
				page = 1;
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadCollects();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page; if that request fails, onFailure rolls page back
				// so the same page is retried next time.
				page++;
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadCollects();
			}
		});

		// Initial adapter for tab 0, matching the checked rb1 and tabIndex 0; onResume triggers
		// its first load.
		pullRefreshList
				.setAdapter(adapter = new LouAdapter<Advertising>(context, listView,
						R.layout.item_advertisting) {

					@Override
					protected void convert(LouHolder holder, Advertising t) {
						holder.loadImg(R.id.iv_header, t.getUserAvatar());
						holder.putText(R.id.tv_nick, t.getName());
						List<String> imgs = t.getPics();
						switch (imgs.size()) {
						case 0:
							holder.getView(R.id.img1).setVisibility(View.GONE);
							holder.getView(R.id.img2).setVisibility(View.GONE);
							holder.getView(R.id.img3).setVisibility(View.GONE);
							break;
						case 1:
							holder.getView(R.id.img2).setVisibility(View.GONE);
							holder.getView(R.id.img3).setVisibility(View.GONE);
							holder.getView(R.id.img1)
									.setVisibility(View.VISIBLE);
							holder.loadImg(R.id.img1, imgs.get(0));
							break;
						case 2:
							holder.getView(R.id.img3).setVisibility(View.GONE);
							holder.getView(R.id.img1)
									.setVisibility(View.VISIBLE);
							holder.getView(R.id.img2)
									.setVisibility(View.VISIBLE);
							holder.loadImg(R.id.img1, imgs.get(0));
							holder.loadImg(R.id.img2, imgs.get(1));
							break;
						default:
							holder.getView(R.id.img1)
									.setVisibility(View.VISIBLE);
							holder.getView(R.id.img2)
									.setVisibility(View.VISIBLE);
							holder.getView(R.id.img3)
									.setVisibility(View.VISIBLE);
							holder.loadImg(R.id.img1, imgs.get(0));
							holder.loadImg(R.id.img2, imgs.get(1));
							holder.loadImg(R.id.img3, imgs.get(2));
							break;
						}
						holder.putText(R.id.tv_conent, t.getContent());
						holder.putText(R.id.tv_time,
								DateUtils2.getMonth(t.getTime()));
					}
				});
		// Long press enters multi-select edit mode, but only in browse mode and only when no
		// choice mode is active yet.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				boolean flag = false;
				// The choice-mode check stops a second long press from re-entering edit mode while
				// items are already being selected.
				if (!isSend && ((AbsListView) parent).getChoiceMode() == ListView.CHOICE_MODE_NONE) {
					Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(100);
					setEditMode(true);
					// The pressed row becomes the first selected item, so the user does not have
					// to tap it again.
					adapter.getBindListView().setItemChecked(position, true);
					flag = true;
				}
				// Returning true consumes the gesture so the normal item click does not also fire
				// and open the detail page.
				return flag;
			}
		});
		// Taps do one of three things: toggle selection in edit mode, open a detail screen in
		// browse mode, or return share data in send mode.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				if (!isSend) {
					if (((AbsListView) parent).getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
						// ListView has already toggled the tapped row at this point; once no row
						// is left checked, edit mode ends and the delete bar is hidden.
						if(adapter.getBindListView().getCheckedItemCount()==0){
							setEditMode(false);
						}
					} else {
						// List positions are offset by one from adapter indexes, hence position -
						// 1; the tapped row at position 3 is adapter item 2.
						switch (tabIndex) {
						case 0:
							// Tabs 0 and 4 also pass an info_type value alongside the id; the job
							// screen reads its id under a different key.
							startActivity(new Intent(context,
									AdverDetailActivity2.class).putExtra("id",
									((Advertising) adapter.getItem(position - 1))
											.getId()).putExtra("info_type",
									"1"));
							break;
						case 1:
							startActivity(new Intent(context,
									SecondInfoActivity2.class).putExtra("id",
									((SecondSell) adapter.getItem(position - 1))
											.getId()));
							break;
						case 2:
							startActivity(new Intent(context,
									JobInfoActivity.class).putExtra("jobId",
									((Job) adapter.getItem(position - 1)).getId()));
							break;
						case 3:
							startActivity(new Intent(context,
									CarDetailActivity.class).putExtra("id",
									((Car) adapter.getItem(position - 1)).getId()));
							break;
						case 4:
							startActivity(new Intent(context,
									GeneralDetailActivity2.class).putExtra(
									"id", ((General) adapter.getItem(position - 1))
											.getId()).putExtra("info_type", "4"));
							break;

						default:
							break;
						}
					}
				} else {
					// Send mode builds the share data for the tapped item: its id, a share type,
					// an image, a link and a title, read back by whatever activity started this
					// screen.
					Intent intent = new Intent();
					switch (tabIndex) {
					case 0:
						Advertising advertising = (Advertising) adapter
								.getItem(position - 1);
						intent.putExtra("generalId", advertising.getId());
						intent.putExtra("sharetype", "ad");
						// The first picture is used as the share image; without pictures a fixed
						// default image URL is sent.
						if (advertising.getPics().size() != 0) {
							intent.putExtra("image",
									advertising.getPics().get(0));
						} else {
							intent.putExtra("image",
									"https://api.example/data/upload/delivery/logo.png");
						}
						intent.putExtra("url", advertising.getUrl());
						intent.putExtra("name", advertising.getContent());
						break;
					case 1:
						SecondSell secondSell = (SecondSell) adapter
								.getItem(position - 1);
						intent.putExtra("generalId", secondSell.getId());
						intent.putExtra("sharetype", "secondsell");
						if (secondSell.getImgs().size() != 0) {
							intent.putExtra("image", secondSell.getImgs()
									.get(0));
						} else {
							intent.putExtra("image",
									"https://api.example/data/upload/delivery/logo.png");
						}
						intent.putExtra("url", secondSell.getUrl());
						intent.putExtra("name", secondSell.getContent());

						break;
					case 2:
						Job job = (Job) adapter.getItem(position - 1);
						intent.putExtra("generalId", job.getId());
						intent.putExtra("sharetype", "job");
						intent.putExtra("url", job.getUrl());
						intent.putExtra("name", job.getName());
						intent.putExtra("image",
								"https://api.example/data/upload/delivery/logo.png");
						break;
					case 3:
						Car car = (Car) adapter.getItem(position - 1);
						intent.putExtra("generalId", car.getId());
						intent.putExtra("sharetype", "car");
						if (car.getImgs().size() != 0) {
							intent.putExtra("image", car.getImgs().get(0));
						} else {
							intent.putExtra("image",
									"https://api.example/data/upload/delivery/logo.png");
						}
						intent.putExtra("url", car.getUrl());
						// Car shares use a fixed promotional title instead of any text taken from
						// the item.
						intent.putExtra("name", "人找车、车找人，拼车成功自动提醒；示例拼车，快，快，快！");
						break;
					case 4:
						General general = (General) adapter.getItem(position - 1);
						intent.putExtra("generalId", general.getId());
						intent.putExtra("sharetype", "local");
						if (general.getImgs().size() != 0) {
							intent.putExtra("image", general.getImgs().get(0));
						} else {
							intent.putExtra("image",
									"https://api.example/data/upload/delivery/logo.png");
						}
						intent.putExtra("url", general.getUrl());
						intent.putExtra("name", general.getContent());
						break;
					}
					// -1 is Activity.RESULT_OK; the host activity is closed right away so its
					// caller receives the intent.
					getActivity().setResult(-1, intent);
					getActivity().finish();
				}
			}
		});
		// The delete button lives in deleteLayout, which is only visible while edit mode is on.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				unfavoriteSelected();
			}
		});
	}

	/**
	 * Reloads page 1 each time the fragment resumes, so changes made on a detail screen show when
	 * the user comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		page = 1;
		loadCollects();
	}

	/**
	 * Fetches one page of saved items for the current tab; the reply either replaces the list
	 * (page 1) or is appended to it (later pages).
	 */
	private void loadCollects() {
		RequestParams params = new RequestParams();
		// The user key from UserInfoCache identifies whose saved items are returned.
		params.put("key",
				UserInfoCache.getInstance(context).getUserInfo("key"));

		// Each tab maps to a fixed category_id value; the server uses it to return only that kind
		// of item.
		switch (tabIndex) {
		case 0:
			params.put("category_id", "103");
			break;
		case 1:
			params.put("category_id", "126");
			break;
		case 2:
			params.put("category_id", "162");
			break;
		case 3:
			params.put("category_id", "155");
			break;
		case 4:
			params.put("category_id", "-1");
			break;
		}

		params.put("page", page);
		// Page and adapter are captured at send time so the callbacks can tell whether the user
		// has moved on before the reply arrived.
		final int requestPage = page;
		final LouAdapter requestAdapter = adapter;
		HttpHelper.get("https://api.example/xfapi/index.php?act=collect&op=list", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						pullRefreshList.onRefreshComplete();
						// Only a failed later page is rolled back, and only if no newer request
						// changed page meanwhile: a failed page 3 request returns page to 2, while
						// a failed page 1 request leaves it at 1.
						if (requestPage > 1 && page == requestPage) {
							page--;
						}
						Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The refresh spinner is stopped before the stale-tab check so it never
						// keeps spinning when the reply is dropped.
						pullRefreshList.onRefreshComplete();
						// A reply for a tab the user already left is dropped; otherwise rows of
						// one type would be parsed into another tab's adapter.
						if (requestAdapter != adapter) {
							return;
						}
						String jsonStr = new String(responseBody);
						JSONObject json = null;
						try {
							json = JSON.parseObject(jsonStr);
							// A body containing the text error is taken as a failure unless datas
							// is an array. In that case datas is read as an object holding an error
							// message; otherwise it is read as an array of items.
							if (!jsonStr.contains("error") || json.get("datas") instanceof JSONArray) {
								JSONArray datas = json.getJSONArray("datas");
								if (datas.size() != 0) {
									// On page 1 the old rows are cleared first so a reload
									// replaces the list; later pages append.
									if (page == 1) {
										adapter.clear();
										addItemsFromJson(datas);
									} else {
										addItemsFromJson(datas);
									}
								} else {
									// An empty page 1 means nothing is saved, so the list is
									// emptied; an empty later page only shows a notice.
									if (page == 1) {
										adapter.clear();
									} else {
										Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT)
												.show();
									}
								}
								// One refresh after all rows are added, rather than one per item.
								adapter.updateChange();
							} else {
								Toast.makeText(
										context,
										json.getJSONObject("datas").getString(
												"error"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Turns each JSON element into the entity type of the current tab and appends it to the
	 * adapter, mapping server field names onto the setters.
	 */
	private void addItemsFromJson(JSONArray array) {
		for (int i = 0; i < array.size(); i++) {
			JSONObject jo = array.getJSONObject(i);
			switch (tabIndex) {
			case 0:
				Advertising advertising = new Advertising();
				advertising.setId(jo.getString("id"));
				advertising.setContent(jo.getString("adver_content"));
				advertising.setTime(jo.getString("adver_time"));
				advertising.setUrl(jo.getString("detail"));
				advertising.setName(jo.getString("adver_membername"));
				advertising.setUserAvatar(jo.getString("adver_memberimg"));
				advertising.setUserId(jo.getString("adver_memberid"));
				// A missing adver_img array makes the size call throw, since getJSONArray returns
				// null for absent keys.
				JSONArray albumnArray2 = jo.getJSONArray("adver_img");
				List<String> pics = new ArrayList<String>();
				for (int i2 = 0; i2 < albumnArray2.size(); i2++) {
					pics.add(albumnArray2.getString(i2));
				}
				advertising.setPics(pics);
				// collect_id is the id of the saved-item record, distinct from the item id;
				// unfavoriteSelected sends these ids to the server.
				advertising.setIsCollect(jo.getInteger("collect_id"));
				adapter.addItem(advertising);
				break;
			case 1:
				SecondSell secondSell = new SecondSell();
				secondSell.setId(jo.getString("id"));
				// getFloat yields null when price is absent, which the row binding shows as the
				// fixed no-price text.
				secondSell.setMoney(jo.getFloat("price"));
				secondSell.setContent(jo.getString("content"));
				secondSell.setUserID(jo.getString("member_id"));
				secondSell.setUserName(jo.getString("member_name"));
				secondSell.setUserAvatar(jo.getString("member_img"));
				secondSell.setUrl(jo.getString("detail"));
				secondSell.setTime(jo.getString("updatetime"));
				secondSell.setProvinceId(jo.getString("areapid"));
				secondSell.setCityId(jo.getString("areacid"));
				secondSell.setDistrictId(jo.getString("areaxid"));
				secondSell.setProvince(jo.getString("areap"));
				secondSell.setCity(jo.getString("areac"));
				secondSell.setDistrict(jo.getString("areax"));

				List<String> img = new ArrayList<String>();
				// The img array is fetched again on every loop step; the result is the same list
				// of image URLs.
				for (int i2 = 0; i2 < jo.getJSONArray("img").size(); i2++) {
					img.add(jo.getJSONArray("img").getString(i2));
				}
				secondSell.setImgs(img);
				secondSell.setIsCollect(jo.getInteger("collect_id"));
				adapter.addItem(secondSell);

				break;
			case 2:
				Job job = new Job();
				job.setId(jo.getString("id"));
				job.setUserID(jo.getString("member_id"));
				job.setName(jo.getString("name"));
				job.setUserName(jo.getString("member_name"));

				job.setUserAvatar(jo.getString("member_img"));
				job.setCompanyId(jo.getString("company_id"));
				job.setCompanyName(jo.getString("company_name"));
				job.setMoney(jo.getString("compensation"));
				job.setMoneyStemp(jo.getString("compensation_name"));

				job.setProvinceId(jo.getString("areapid"));
				job.setProvince(jo.getString("areap"));
				job.setCityId(jo.getString("areacid"));
				job.setCity(jo.getString("areac"));

				job.setDistrictId(jo.getString("areaxid"));
				job.setDistrict(jo.getString("areax"));
				job.setBoon(jo.getString("welfare"));
				job.setBoonName(jo.getString("welfare_name"));
				job.setUrl(jo.getString("detail"));
				job.setStatus(jo.getString("status"));
				job.setUpdateTime(jo.getString("updatetime"));
				job.setIsCollect(jo.getInteger("collect_id"));
				adapter.addItem(job);
				break;
			case 3:
				Car car = new Car();
				car.setId(jo.getString("id"));
				car.setStart(jo.getString("origin"));
				car.setEnd(jo.getString("destination"));
				car.setStartTime(jo.getString("departure_time"));
				car.setPlaces(jo.getString("seat_num"));
				car.setPrice(jo.getString("price"));
				car.setPublishType(jo.getString("carp_type"));
				car.setTime(jo.getString("updatetime"));
				car.setPass(jo.getString("vias"));
				car.setUserId(jo.getString("member_id"));
				car.setUserName(jo.getString("member_name"));
				car.setUrl(jo.getString("detail"));
				car.setUserAvatar(jo.getString("member_img"));
				// Images are copied only when the array is non-empty.
				JSONArray albumnArray = jo.getJSONArray("img");
				if (albumnArray.size() != 0) {
					List<String> photos = new ArrayList<String>();
					for (int j = 0; j < albumnArray.size(); j++) {
						photos.add(albumnArray.getString(j));
					}
					car.setImgs(photos);
				}
				car.setIsCollect(jo.getInteger("collect_id"));
				adapter.addItem(car);

				break;
			case 4:
				General general = new General();

				general.setId(jo.getString("id"));
				general.setContent(jo.getString("content"));
				general.setUsrName(jo.getString("member_name"));
				general.setUserAvatar(jo.getString("member_img"));
				general.setTime(jo.getString("addtime"));
				general.setCity(jo.getString("areac"));
				general.setProvince(jo.getString("areax"));
				general.setUrl(jo.getString("detail"));

				List<String> Image = new ArrayList<String>();
				for (int i2 = 0; i2 < jo.getJSONArray("img").size(); i2++) {
					Image.add(jo.getJSONArray("img").getString(i2));
				}
				general.setImgs(Image);
				general.setIsCollect(jo.getInteger("collect_id"));
				adapter.addItem(general);

				break;
			}
		}
	}

	/**
	 * Turning edit mode on switches the adapter to multiple choice and shows the delete bar;
	 * turning it off clears the choice and hides the bar.
	 */
	private void setEditMode(boolean isEdit) {
		if (isEdit) {
			adapter.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			deleteLayout.setVisibility(View.VISIBLE);
		}else{
			adapter.clearChoice();
			deleteLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a comma-separated list of collect ids for the checked rows and asks the server to
	 * remove them; nothing is sent when no row is checked.
	 */
	private void unfavoriteSelected() {
		String allId = "";
		// The SparseBooleanArray can also hold positions that were checked and then unchecked with
		// value false, so each loop keeps only true entries.
		SparseBooleanArray checkedItemPositions = adapter.getBindListView().getCheckedItemPositions();
		switch (tabIndex) {
		case 0:
			ArrayList<Advertising> advertisements = (ArrayList<Advertising>) adapter.getList();
			StringBuilder sb0 = new StringBuilder();
			for (int i = 0; i < checkedItemPositions.size(); i++) {
				if(checkedItemPositions.valueAt(i)){
					// keyAt gives the ListView position; minus one turns it into the adapter
					// index, just as in the click handler.
					sb0.append(advertisements.get(checkedItemPositions.keyAt(i)-1).getIsCollect());
					sb0.append(",");
				}
			}
			allId = sb0.toString();
			break;
		case 1:
			ArrayList<SecondSell> sells = (ArrayList<SecondSell>) adapter.getList();
			StringBuilder sb1 = new StringBuilder();
			for (int i = 0; i < checkedItemPositions.size(); i++) {
				if(checkedItemPositions.valueAt(i)){
					sb1.append(sells.get(checkedItemPositions.keyAt(i)-1).getIsCollect());
					sb1.append(",");
				}
				
			}
			allId = sb1.toString();
			break;
		case 2:
			ArrayList<Job> jobs = (ArrayList<Job>) adapter.getList();
			 StringBuilder sb2 = new StringBuilder();
			for (int i = 0; i < checkedItemPositions.size(); i++) {
				if(checkedItemPositions.valueAt(i)){
					sb2.append(jobs.get(checkedItemPositions.keyAt(i)-1).getIsCollect());
					sb2.append(",");
				}
			}
			allId = sb2.toString();
			break;
		case 3:
			ArrayList<Car> cars = (ArrayList<Car>) adapter.getList();
			StringBuilder sb3 = new StringBuilder();
			for (int i = 0; i < checkedItemPositions.size(); i++) {
				if(checkedItemPositions.valueAt(i)){
					sb3.append(cars.get(checkedItemPositions.keyAt(i)-1).getIsCollect());
					sb3.append(",");
				}
			}
			allId = sb3.toString();
			break;
		case 4:
			ArrayList<General> generals = (ArrayList<General>) adapter.getList();
			StringBuilder sb4 = new StringBuilder();
			for (int i = 0; i < checkedItemPositions.size(); i++) {
				if(checkedItemPositions.valueAt(i)){
					sb4.append(generals.get(checkedItemPositions.keyAt(i)-1).getIsCollect());
					sb4.append(",");
				}
			}
			allId = sb4.toString();
			break;

		}
		// An empty string means no row was checked, so no request is made.
		if (allId.length() == 0) {
			return;
		}
		// Drops the trailing comma, e.g. "12,15," becomes "12,15".
		allId = allId.substring(0, allId.length()-1);
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("id", allId);
		HttpHelper.get("https://api.example/xfapi/index.php?act=collect&op=unfavorite", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonStr = new String(responseBody);
				JSONObject json = null;
				try {
					json = JSON.parseObject(jsonStr);
					// Replies containing the text error carry a message object in datas; otherwise
					// datas is a boolean that reports whether the removal succeeded.
					if (!jsonStr.contains("error")) {
						if (json.getBoolean("datas")) {
							// The checked rows are removed locally only after the server confirms,
							// so the list and server stay in step.
							adapter.deleteChoicedItem();
							deleteLayout.setVisibility(View.GONE);
							Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, "取消失败，请稍候再试...", Toast.LENGTH_SHORT).show();
						}
					}else{
						// Shows the server's own error message from the datas object.
						Toast.makeText(context, json.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
