/*
 * Lists the user's favorited shops, and a tap returns that shop's url, avatar and name to the
 * calling activity as a result, then finishes it. Rows are kept as raw JSON objects in items,
 * which the list adapter shares by reference, so loadFavorites only refills that list and
 * notifies. The list is refetched on every onResume, which runs after onCreateView has set up the
 * context, list and adapter.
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

public class ShopCollectItemFragment extends Fragment{
    private Context context;
    private ListView listView;
    /**
     * Shared by reference with FavoritesAdapter; loadFavorites mutates this same list.
     */
    private List<JSONObject> items = new ArrayList<>();
    private FavoritesAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listview, null);
        // Assigned here because loadFavorites, called from onResume after this method, uses it for
        // the user key and toasts.
        context = getActivity();
        listView = (ListView) rootView.findViewById(R.id.listview);
        adapter = new FavoritesAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The ListView has no header, so position indexes items directly.
                intent.putExtra("url", items.get(position).getString("url"));
                intent.putExtra("image", items.get(position).getString("store_avatar_url"));
                intent.putExtra("name", items.get(position).getString("store_name"));
                getActivity().setResult(Activity.RESULT_OK,intent);
                //关闭页面
                getActivity().finish();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFavorites();
    }

    /**
     * 加载数据
     */
    private void loadFavorites(){
        // Posts the stored user key and replaces items with the returned favorites_list entries.
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        // 添加回调方法
        HttpHelper.post("https://shop.example/xfapi/index.php?act=member_favorites_store&op=favorites_list", params, new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context,"商铺收藏列表获取失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                    // Emptied as each response arrives so repeated resumes do not pile up duplicate shops.
                    items.clear();
                    // Only code 200 fills the list; any other code leaves it empty after the clear
                    // above and still notifies, so an empty list shows.
                    if (jsonObject.getInteger("code") == 200){
                        JSONArray array = jsonObject.getJSONObject("datas").getJSONArray("favorites_list");
                        if (array.size() != 0){
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                items.add(item);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,"商铺收藏列表获取失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Binds each shop JSON object to an avatar image and a name.
     */
    private class FavoritesAdapter extends BaseAdapter {

        private List<JSONObject> items;
        private Context context;

        public FavoritesAdapter(Context context, List<JSONObject> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and tags a new row only when none is recycled; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_collect2, null);
                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject item = items.get(position);
            String avatarUrl = item.getString("store_avatar_url");
            String storeName = item.getString("store_name");

            // Avatar and name are rebound on every call, so recycled rows never show a previous
            // shop.
            holder.image.setImageURI(Uri.parse(avatarUrl));
            holder.name.setText(storeName);
            return convertView;
        }

        class ViewHolder {
            SimpleDraweeView image;
            TextView name;
        }
    }
}
