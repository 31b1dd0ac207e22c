/*
 * Runs one of several lookup screens over a single text field, chosen by the integer type stored
 * in the fragment arguments. onActivityCreated reads that type, binds the views and sets the hint
 * and helper text. For types 5 and 6 it also fills a tag grid, and tapping a tag copies it into
 * the field. A tap on the search button reaches onClick, which uses the same type in one of two
 * ways: it checks the input and sends an asynchronous MobAPI query whose callback writes formatted
 * fields into resultText, or it opens another activity with the keyword. For each query the
 * progress dialog is shown before the request and dismissed at the start of both callbacks.
 */
package com.cyrevik.app.ui.life;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;
import com.mob.mobapi.MobAPI;
import com.mob.mobapi.apis.Dictionary;
import com.mob.mobapi.apis.Dream;
import com.mob.mobapi.apis.IDCard;
import com.mob.mobapi.apis.Idiom;
import com.mob.mobapi.apis.Mobile;
import com.mob.mobapi.apis.MobileLucky;
import com.mob.mobapi.apis.Postcode;
import com.cyrevik.app.R;
import com.cyrevik.app.ui.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifeFragmentPhone2 extends Fragment implements View.OnClickListener {


	private Context context;
	private EditText phoneEdit;
	private Button searchButton;
	private TextView resultText;
	private MyGridView gridView;
	/**
	 * Only created for types 5 and 6; the other types leave the grid without an adapter.
	 */
	private TagGridAdapter adapter;
	/**
	 * Read from the arguments in onActivityCreated. It stays 0 when there are no arguments, and 0
	 * matches no case in either switch, so nothing is configured and clicks do nothing.
	 */
	private int type;
	private TextView describeText;
	private TextView tagText;
	/**
	 * Starts empty. Types 5 and 6 replace it with a fixed-size list from a string-array resource.
	 * The adapter and the grid click listener are both given this same list, so grid positions
	 * match list indexes.
	 */
	private List<String> tags = new ArrayList<>();
	private RelativeLayout resultLayout;

	/**
	 * Keeps the type in the argument bundle rather than a field, so Android restores it when it
	 * recreates the fragment; onActivityCreated reads it back.
	 */
	public static LifeFragmentPhone2 initInfo(int type) {
		LifeFragmentPhone2 myFragment = new LifeFragmentPhone2();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		myFragment.setArguments(bundle);
		return myFragment;
	}

	/**
	 * Runs after onCreateView, so getView() returns the inflated layout here. The button listener
	 * is attached only after context, progressDialog and type are set, so onClick can rely on all
	 * three.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		progressDialog = new ProgressDialog(getActivity());
		if (getArguments() != null) {
			type = getArguments().getInt("type");
		}

		gridView = (MyGridView) getView().findViewById(R.id.gridView);
		tagText = (TextView) getView().findViewById(R.id.tv_tag);
		describeText = (TextView) getView().findViewById(R.id.tv_describe);
		resultLayout = (RelativeLayout) getView().findViewById(R.id.re_result);
		phoneEdit = (EditText) getView().findViewById(R.id.et_phone);
		searchButton = (Button) getView().findViewById(R.id.btnSearch);
		resultText = (TextView) getView().findViewById(R.id.tv_result);
		searchButton.setOnClickListener(this);

		// A type with no case here, such as 4, keeps the layout's own hint and helper text.
		switch (type) {
			case 1:
				phoneEdit.setHint("请输入电话号码");
				describeText.setVisibility(View.GONE);
				break;

			case 2:
				phoneEdit.setHint("请输入邮编");
				describeText.setVisibility(View.GONE);
				break;

			case 3:
				phoneEdit.setHint("请输入身份码");
				describeText.setVisibility(View.GONE);
				break;

			// Types 5 and 6 differ only in the string-array resource that feeds the tag grid.
			case 5:
				phoneEdit.setHint("请输入关键字");
				describeText.setVisibility(View.GONE);
				tagText.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.VISIBLE);

				tags = Arrays.asList(getActivity().getResources().getStringArray(R.array.lifeTag1));
				adapter = new TagGridAdapter(context, tags);
				gridView.setAdapter(adapter);
				break;

			case 6:
				phoneEdit.setHint("请输入关键字");
				describeText.setVisibility(View.GONE);
				tagText.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.VISIBLE);

				tags = Arrays.asList(getActivity().getResources().getStringArray(R.array.lifeTag2));
				adapter = new TagGridAdapter(context, tags);
				gridView.setAdapter(adapter);
				break;

			// Types 7, 8, 11 and 12 leave describeText's visibility alone and put a usage hint
			// into it instead.
			case 7:
				phoneEdit.setHint("请输入关键字");
				describeText.setText("输入完整成语，即可查询成语拼音、示意、出处、示例");
				break;

			case 8:
				phoneEdit.setHint("请输入汉字");
				describeText.setText("输入完整汉字，即可查询汉字拼音、五笔、简介、明细");
				break;

			case 11:
				phoneEdit.setHint("请输入关键字");
				describeText.setText("输入所梦关键事物名称，即可解梦释惑。如“蛇“");
				break;

			case 12:
				phoneEdit.setHint("请输入电话号码");
				describeText.setText("输入11位手机号码，查询号码吉凶");
				break;
		}

		// setSelection places the cursor after the copied tag; for example, a four-character tag
		// puts it at index 4.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				phoneEdit.setText(tags.get(position));
				phoneEdit.setSelection(tags.get(position).length());
			}
		});
	}

	/**
	 * Shared by every query branch in onClick, and each of them dismisses it in both onSuccess and
	 * onError.
	 */
	ProgressDialog progressDialog;

	/**
	 * Branches on the type fixed at creation, not on the clicked view, because only searchButton
	 * registers this listener. A type with no case ignores the click.
	 */
	@Override
	public void onClick(View v) {
		switch (type) {
			case 1:
				phoneEdit.setHint("请输入电话号码");
				// The length check and the query both use the trimmed text, so surrounding spaces
				// are ignored.
				if (phoneEdit.getText().toString().trim().length() == 11) {
					progressDialog.show();
					Mobile api = (Mobile) MobAPI.getAPI("Mobile");
					api.phoneNumberToAddress(phoneEdit.getText().toString().trim(), new APICallback() {
						@Override
						public void onSuccess(API api, int method, Map<String, Object> result) {
							progressDialog.dismiss();
							// The payload sits under the "result" key, and the cast assumes a
							// HashMap there.
							HashMap<String, Object> rst = (HashMap<String, Object>) result.get("result");
							resultLayout.setVisibility(View.VISIBLE);
							resultText.setText("省份：" + com.mob.tools.utils.R.toString(rst.get("province")) + "\n城市：" + com.mob.tools.utils.R.toString(rst.get("city")) + "\n邮编：" + com.mob.tools.utils.R.toString(rst.get("zipCode")) + "\n运营商信息：" + com.mob.tools.utils.R.toString(rst.get("operator")));
						}

						@Override
						public void onError(API api, int method, Throwable throwable) {
							progressDialog.dismiss();
							throwable.printStackTrace();
							Toast.makeText(context, R.string.error_raise, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(context, "号码格式不争取", Toast.LENGTH_SHORT).show();
				}
				break;

			case 2:
				// The emptiness check reads the untrimmed text, while the request sends the
				// trimmed text.
				if (!TextUtils.isEmpty(phoneEdit.getText())) {
					progressDialog.show();
					Postcode postcodeApi = (Postcode) MobAPI.getAPI("Postcode");
					postcodeApi.postcodeToAddress(phoneEdit.getText().toString().trim(), new APICallback() {
						@Override
						public void onSuccess(API api, int method, Map<String, Object> res) {
							progressDialog.dismiss();
							resultLayout.setVisibility(View.VISIBLE);
							Map<String, Object> result = (Map<String, Object>) res.get("result");
							String province = com.mob.tools.utils.R.toString(result.get("province"));
							String city = com.mob.tools.utils.R.toString(result.get("city"));
							String district = com.mob.tools.utils.R.toString(result.get("district"));
							// The address entry is expected to be a list of strings; it is joined
							// one per line below.
							ArrayList<String> address = (ArrayList<String>) result.get("address");
							StringBuilder sb = new StringBuilder();
							// Each address gets a leading newline, and the first character is then
							// removed. For ["A", "B"] this builds "\nA\nB" and then "A\nB". With
							// an empty list there is nothing to remove, so the builder stays
							// empty.
							for (String addr : address) {
								sb.append('\n').append(addr);
							}
							if (sb.length() > 0) {
								sb.deleteCharAt(0);
							}
							resultText.setText("省份：" + province + "\n城市：" + city + "\n区县：" + district + "\n地区：" + sb);
						}

						@Override
						public void onError(API api, int method, Throwable throwable) {
							progressDialog.dismiss();
							throwable.printStackTrace();
							Toast.makeText(context, R.string.error_raise, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(context, "邮编不可为空", Toast.LENGTH_SHORT).show();
				}
				break;

			case 3:
				// Same pattern as the postcode branch: non-empty input, dialog shown, trimmed text
				// sent, and three result fields written on success.
				if (!TextUtils.isEmpty(phoneEdit.getText())) {
					progressDialog.show();
					IDCard idCardApi = com.mob.tools.utils.R.forceCast(MobAPI.getAPI("IDCard"));
					idCardApi.queryIDCard(phoneEdit.getText().toString().trim(), new APICallback() {
						@Override
						public void onSuccess(API api, int method, Map<String, Object> res) {
							progressDialog.dismiss();
							resultLayout.setVisibility(View.VISIBLE);
							HashMap<String, Object> result = com.mob.tools.utils.R.forceCast(res.get("result"));

							resultText.setText("归属地：" + com.mob.tools.utils.R.toString(result.get("area")) + "\n生日：" + com.mob.tools.utils.R.toString(result.get("birthday")) + "\n性别：" + com.mob.tools.utils.R.toString(result.get("sex")));
						}

						@Override
						public void onError(API api, int method, Throwable throwable) {
							progressDialog.dismiss();
							throwable.printStackTrace();
							Toast.makeText(context, R.string.error_raise, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(context, "身份证号码不可为空", Toast.LENGTH_SHORT).show();
				}
				break;


			// No request is made here. The trimmed keyword goes to HealthActivity under the
			// "title" extra, and type 6 does the same with CookListActivity.
			case 5:
				if (!TextUtils.isEmpty(phoneEdit.getText())) {
					startActivity(new Intent(context, HealthActivity.class).putExtra("title", phoneEdit.getText().toString().trim()));
				} else {
					Toast.makeText(context, "关键字不可为空", Toast.LENGTH_SHORT).show();
				}
				break;

			case 6:
				if (!TextUtils.isEmpty(phoneEdit.getText())) {
					startActivity(new Intent(context, CookListActivity.class).putExtra("title", phoneEdit.getText().toString().trim()));
				} else {
					Toast.makeText(context, "菜名不可为空", Toast.LENGTH_SHORT).show();
				}
				break;

			case 7:
				// Shows six fields of the idiom result, one per line, in a fixed order.
				if (!TextUtils.isEmpty(phoneEdit.getText())) {
					progressDialog.show();
					Idiom idiomApi = (Idiom) MobAPI.getAPI("Idiom");
					idiomApi.queryIdiom(phoneEdit.getText().toString().trim(), new APICallback() {
						@Override
						public void onSuccess(API api, int method, Map<String, Object> res) {
							progressDialog.dismiss();
							HashMap<String, Object> result = com.mob.tools.utils.R.forceCast(res.get("result"));

							resultLayout.setVisibility(View.VISIBLE);
							resultText.setText("成语：" + com.mob.tools.utils.R.toString(result.get("name")) + "\n拼音：" + com.mob.tools.utils.R.toString(result.get("pinyin")) + "\n释义：" + com.mob.tools.utils.R.toString(result.get("pretation")) + "\n出自：" + com.mob.tools.utils.R.toString(result.get("source")) + "\n示例：" + com.mob.tools.utils.R.toString(result.get("sample")) + "\n示例出自：" + com.mob.tools.utils.R.toString(result.get("sampleFrom")));
						}

						@Override
						public void onError(API api, int method, Throwable throwable) {
							progressDialog.dismiss();
							throwable.printStackTrace();
							Toast.makeText(context, R.string.error_raise, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(context, "内容不可为空", Toast.LENGTH_SHORT).show();
				}
				break;

			case 8:
				// Shows six fields of the dictionary result, one per line, in a fixed order.
				if (!TextUtils.isEmpty(phoneEdit.getText())) {
					progressDialog.show();
					Dictionary dictionaryApi = (Dictionary) MobAPI.getAPI("Dictionary");
					dictionaryApi.queryDictionary(phoneEdit.getText().toString().trim(), new APICallback() {
						@Override
						public void onSuccess(API api, int method, Map<String, Object> res) {
							progressDialog.dismiss();
							resultLayout.setVisibility(View.VISIBLE);
							HashMap<String, Object> result = com.mob.tools.utils.R.forceCast(res.get("result"));

							resultText.setText("汉字：" + com.mob.tools.utils.R.toString(result.get("name")) + "\n五笔：" + com.mob.tools.utils.R.toString(result.get("wubi")) + "\n首部：" + com.mob.tools.utils.R.toString(result.get("bushou")) + "\n拼音：" + com.mob.tools.utils.R.toString(result.get("pinyin")) + "\n简介：" + com.mob.tools.utils.R.toString(result.get("brief")) + "\n明细：" + com.mob.tools.utils.R.toString(result.get("detail")));
						}

						@Override
						public void onError(API api, int method, Throwable throwable) {
							progressDialog.dismiss();
							throwable.printStackTrace();
							Toast.makeText(context, R.string.error_raise, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(context, "内容不可为空", Toast.LENGTH_SHORT).show();
				}
				break;

			case 11:
				if (!TextUtils.isEmpty(phoneEdit.getText())) {
					progressDialog.show();
					Dream myAPI = com.mob.tools.utils.R.forceCast(MobAPI.getAPI("Dream"));
					myAPI.queryDream(phoneEdit.getText().toString().trim(), 1, 10, new APICallback() {
						@Override
						public void onSuccess(API api, int method, Map<String, Object> res) {
							progressDialog.dismiss();
							resultLayout.setVisibility(View.VISIBLE);

							HashMap<String, Object> result = com.mob.tools.utils.R.forceCast(res.get("result"));
							// Only the detail value of each list entry is used, appended in list
							// order into one string.
							ArrayList<HashMap<String, Object>> data = com.mob.tools.utils.R.forceCast(result.get("list"));
							StringBuilder details = new StringBuilder();
							for (int i = 0; i < data.size(); i++) {
								HashMap<String, Object> d = data.get(i);
								details.append(d.get("detail"));
							}
							resultText.setText(details.toString());
						}

						@Override
						public void onError(API api, int method, Throwable throwable) {
							progressDialog.dismiss();
							throwable.printStackTrace();
							Toast.makeText(context, R.string.error_raise, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(context, "关键字不可为空", Toast.LENGTH_SHORT).show();
				}
				break;


			case 12:
				// Like type 1, this needs exactly 11 characters after trimming. For example, "
				// 12345678901 " passes, while a 10-digit entry shows the format toast and sends no
				// request.
				if (phoneEdit.getText().toString().trim().length() == 11) {
					progressDialog.show();
					MobileLucky luckyApi = (MobileLucky) MobAPI.getAPI("MobileLucky");
					luckyApi.queryMobileLucky(phoneEdit.getText().toString().trim(), new APICallback() {
						@Override
						public void onSuccess(API api, int method, Map<String, Object> map) {
							progressDialog.dismiss();
							resultLayout.setVisibility(View.VISIBLE);
							HashMap<String, Object> result = com.mob.tools.utils.R.forceCast(map.get("result"));

							// Only the conclusion field of the result is displayed.
							resultText.setText(com.mob.tools.utils.R.toString(result.get("conclusion")));
						}

						@Override
						public void onError(API api, int method, Throwable throwable) {
							progressDialog.dismiss();
							throwable.printStackTrace();
							Toast.makeText(context, R.string.error_raise, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(context, "号码格式不争取", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Backs the tag grid. Because it holds the fragment's tags list, a grid position is also a
	 * valid index for the click listener.
	 */
	private class TagGridAdapter extends BaseAdapter {
		private Context context;
		private List<String> tags;

		public TagGridAdapter(Context context, List<String> tags) {
			this.context = context;
			this.tags = tags;
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, since the tags carry no ids of their own.
			return position;
		}

		/**
		 * A new cell is inflated and given a ViewHolder, stored as its tag, only when convertView
		 * is null. A recycled cell takes the holder back from its tag, which avoids calling
		 * findViewById again.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_job_grid, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.contentText.setText(tags.get(position));

			return convertView;
		}

		class ViewHolder {
			TextView contentText;

			public ViewHolder(View view) {
				contentText = (TextView) view.findViewById(R.id.tv_content);
			}
		}
	}

	/**
	 * Inflates with a null parent, so the root's layout parameters from XML are not applied
	 * against the container. The rest of the setup waits until onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.life_fragment_phone2, null);

		return view;
	}
}
