/*
 * Lists the user's favourite goods and lets one be picked: tapping a row returns its URL, image
 * and name to the calling activity as an OK result and closes it. Each onResume fetches the list
 * again, clearing it first. FavoritesAdapter holds the same list object as the fragment, so
 * filling favorites and calling notifyDataSetChanged is all a reload needs.
 */
package com.cyrevik.app.ui.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GoodsCollectFragment extends Fragment {

	/**
	 * Shared with FavoritesAdapter; each entry is the raw server object, read by key when drawn or
	 * tapped.
	 */
	private List<JSONObject> favorites = new ArrayList<JSONObject>();
	private FavoritesAdapter adapter;
	private ListView listView;
	private Context context;

	/**
	 * Clears the visible rows before the request so old data is not shown while loading, and after
	 * a failure the list stays empty. A reply counts only when its code is 200, and the rows come
	 * from datas.favorites_list.
	 */
	private void loadFavorites() {

		favorites.clear();
		adapter.notifyDataSetChanged();
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		HttpHelper.post("https://shop.example/xfapi/index.php?act=member_favorites&op=favorites_list",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

						Toast.makeText(context, "收藏列表获取失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						try {
							JSONObject json = JSON.parseObject(new String(responseBody));
							int code = json.getInteger("code");
							if (code == 200) {
								JSONArray arr = json.getJSONObject("datas").getJSONArray("favorites_list");
								favorites.clear();
								if (arr.size() != 0) {
									for (int i = 0; i < arr.size(); i++) {
										JSONObject favoriteJSON = arr.getJSONObject(i);
										favorites.add(favoriteJSON);
									}
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		);
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate( R.layout.listview, null);
		((RelativeLayout) rootView.findViewById(R.id.title)).setVisibility(View.GONE);
		// context is set here, before the adapter is built and before onResume calls
		// loadFavorites.
		this.context=this.getActivity();
		listView = (ListView) rootView.findViewById(R.id.list);
		adapter = new FavoritesAdapter(context, favorites);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				intent.putExtra("url", favorites.get(position).getString("url"));
				intent.putExtra("image", favorites.get(position).getString("goods_image_url"));
				intent.putExtra("name", favorites.get(position).getString("goods_name"));
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();

			}
		} );
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here refreshes the list each time the screen comes back to the front.
		loadFavorites();
	}

	/**
	 * Adapter over the shared favorites list; each row shows the goods image and name.
	 */
	private class FavoritesAdapter extends BaseAdapter {
		private Context context;
		private List<JSONObject> favorites;

		public FavoritesAdapter(Context context, List<JSONObject> favorites) {
			this.favorites = favorites;
			this.context = context;
		}

		@Override
		public int getCount() {
			if(favorites.size()==0){
				return 0;
			}

			return this.favorites.size();
		}

		@Override
		public Object getItem(int position) {
			return this.favorites.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view keeps its image and name views in a ViewHolder tag,
			// and a reused view reads them back instead of searching again.
			final ViewHolder holder;
			View view = convertView;
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(this.context).inflate(R.layout.item_collect1, null);
				holder.image = (SimpleDraweeView) view.findViewById(R.id.image);
				holder.name = (TextView) view.findViewById(R.id.tv_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject json=this.favorites.get( position );


			String url=json.getString("goods_image_url");
			String name=json.getString("goods_name");
			holder.image.setImageURI(Uri.parse(url));
			holder.name.setText(name);
			return view;
		}

		class ViewHolder {

			SimpleDraweeView image;

			TextView name;
		}

	}

}
