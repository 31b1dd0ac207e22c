/*
 * Fills the region table from the bundled asset area.txt, which holds a JSON object area_list with
 * province, city and county arrays. readFromAssets queues the work in a greenDAO async session
 * transaction and returns before it runs. The three arrays are merged in that order and each entry
 * becomes one RegionEntry row. Once every row is written, the isLoadArea flag is set in
 * UserInfoCache. readText turns the asset stream into one string.
 */
package com.cyrevik.app.ui.user;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.db.DbManager;
import com.cyrevik.app.domain.RegionEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AreaLoader {

	/**
	 * Any exception during the work is only printed, and the isLoadArea flag then stays unset.
	 */
	public static void readFromAssets(final Context context) {
		DbManager.getInstance().getDaoSession().startAsyncSession()
				.runInTx(new Runnable() {
					@Override
					public void run() {
						try {
							InputStream is = context.getAssets().open(
									"area.txt");
							String json;
							try {
								json = readText(is);
							} finally {
								is.close();
							}
							/*解析json*/
							JSONObject jsonObject = JSON.parseObject(json);
							jsonObject = jsonObject
									.getJSONObject("area_list");
							JSONArray jsonArray1 = jsonObject
									.getJSONArray("province");
							JSONArray jsonArray2 = jsonObject
									.getJSONArray("city");
							JSONArray jsonArray3 = jsonObject
									.getJSONArray("county");
							/*添加数据源*/
							jsonArray1.addAll(jsonArray2);
							jsonArray1.addAll(jsonArray3);
							/*循环插入数据库*/
							for (int i = 0; i < jsonArray1.size(); i++) {
								JSONObject json1 = jsonArray1.getJSONObject(i);
								RegionEntry regionEntry = new RegionEntry();
								// The id is the entry's position, so a repeat load replaces the
								// same rows through insertOrReplace instead of adding new ones.
								regionEntry.setId((long) i);
								regionEntry.setCode(json1
										.getString("area_id"));
								regionEntry.setName(json1
										.getString("area_name"));
								regionEntry.setSuperior(json1
										.getString("area_parent_id"));
								regionEntry.setDeep(json1
										.getString("area_deep"));
								DbManager
										.getInstance()
										.getDaoSession()
										.getAreaInfoDao()
										.insertOrReplace(regionEntry);
							}
							// Clears the DAO's cached entity instances once the bulk insert is
							// done.
							DbManager.getInstance().getDaoSession()
									.getAreaInfoDao().detachAll();
							UserInfoCache.getInstance(context).setBooleanValue(
									"isLoadArea", true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Line breaks are dropped rather than kept, which still leaves JSON valid; the reader uses the
	 * platform default charset.
	 */
	public static String readText(InputStream input) throws IOException {
		InputStreamReader isr = new InputStreamReader(input);
		BufferedReader reader = new BufferedReader(isr);
		StringBuffer sb = new StringBuffer("");
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString().trim();
	}
}
