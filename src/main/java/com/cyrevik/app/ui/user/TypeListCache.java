/*
 * Persists banner, category and string lists in one private preferences file and reads them back
 * as lists. Each save method builds a JSON string and commits it at once through the shared editor
 * that getInstance refreshes. Each get method reads the same key, returns an empty list when it is
 * missing or empty, and otherwise rebuilds the items. Banner and child-type data are stored as
 * given and mapped field by field on read, while saveList and savehotList round-trip beans. The
 * two remove methods read, filter and rewrite a key in one call.
 */
package com.cyrevik.app.ui.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.domain.BannerItem;
import com.cyrevik.app.domain.SectionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton over the "local_typelist" preferences file. SectionItem lists are stored as JSON
 * arrays, and so are string lists; currenList is read back as JSON, the others by plain splitting,
 * so writers and readers of each key must keep the same format.
 */
public class TypeListCache {
    private static TypeListCache instance;
    private TypeListCache(Context context){
        prefs = context.getSharedPreferences(
                "local_typelist", Context.MODE_PRIVATE);
    }

    public static TypeListCache getInstance(Context context){
        // Only the first call builds the instance, so the file is opened with the first context
        // passed in and later contexts are ignored.
        if(instance == null){
            instance = new TypeListCache(context);
        }
        // Runs on every call, so each caller gets a fresh editor; prefs is already set here
        // because the first call goes through the constructor above.
        editor= prefs.edit();
        return instance;
    }

    /**
     * Static, so every instance method reads the file opened by the first getInstance call.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public void saveBanner(JSONArray list) {
        // Stored exactly as given; getBannerData expects objects with the keys id, img, url, type,
        // icon_cate_id, icon_type and is_click.
        editor.putString("localBanner", list.toJSONString());
        editor.commit();
    }

    public void saveChildType(String key, JSONArray list) {
        // One preferences key per category, e.g. key "7" writes typeChild7, which
        // getChildType("7") reads back.
        editor.putString("typeChild" + key, list.toJSONString());
        editor.commit();
    }

    public void saveList(List<SectionItem> list) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            SectionItem item =list.get(i);
            // Serializing and then parsing turns the bean into a JSONObject of its properties, so
            // getList can map it back to SectionItem by the same names.
            String itemStr = JSON.toJSONString(item);
            JSONObject obj = JSON.parseObject(itemStr);
            jsonArray.add(obj);
        }
        editor.putString("typeList", jsonArray.toJSONString());
        editor.commit();
    }
    public void savehotList(List<SectionItem> list) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            SectionItem item =list.get(i);
            String itemStr = JSON.toJSONString(item);
            JSONObject obj = JSON.parseObject(itemStr);
            jsonArray.add(obj);
        }
        // Same format as typeList, read back by gethotList.
        editor.putString("typehotList", jsonArray.toJSONString());
        editor.commit();
    }

    public void savecurrenList(List<String> list) {
        JSONArray jsonArray = new JSONArray();
        // Null or empty stores "" rather than "[]", and getcurrenList returns an empty list for
        // it.
        if (list==null||list.size()==0){
            editor.putString("currenList", "");

        }else {
            for (int i = 0; i < list.size(); i++) {
                String itemStr = list.get(i);
                jsonArray.add(itemStr);
            }
            editor.putString("currenList", jsonArray.toJSONString());

        }
        editor.commit();
    }

    public void saveenterList(List<String> list) {
        JSONArray jsonArray = new JSONArray();
        if (list==null||list.size()==0){
            editor.putString("enterList", "");
        }else {
            for (int i = 0; i < list.size(); i++) {
                String itemStr = list.get(i);
                jsonArray.add(itemStr);
            }
            // Stored as a JSON array such as ["a","b"]; getenterList and getremoveenterList read
            // it by removing the brackets and splitting on commas.
            editor.putString("enterList", jsonArray.toJSONString());
        }
        editor.commit();
    }

    /**
     * Like the other two string savers, null or empty writes "", which getentershList turns into
     * an empty list.
     */
    public void saveentershList(List<String> list) {
        JSONArray jsonArray = new JSONArray();
        if (list!=null&&list.size()>0){
            for (int i = 0; i < list.size(); i++) {
                String itemStr = list.get(i);
                jsonArray.add(itemStr);
            }
            editor.putString("entershList", jsonArray.toJSONString());
        }else{
            editor.putString("entershList", "");
        }
        editor.commit();
    }


    public List<BannerItem> getBannerData() {
        List<BannerItem> list = new ArrayList<>();
        String lis = prefs.getString("localBanner", "");
        // A missing key and an empty list both read as "", so both give an empty result.
        if (!TextUtils.isEmpty(lis)) {
            JSONArray result = JSON.parseArray(lis);
            for (int i = 0; i < result.size(); i++) {
                JSONObject jsonObject = result.getJSONObject(i);
                BannerItem item = new BannerItem();
                item.setId(jsonObject.getString("id"));
                item.setImageUrl(jsonObject.getString("img"));
                item.setUrl(jsonObject.getString("url"));
                item.setType(jsonObject.getInteger("type"));
                item.setGeneralId(jsonObject.getString("icon_cate_id"));
                item.setModelType(jsonObject.getString("icon_type"));
                item.setIsClick(jsonObject.getInteger("is_click"));
                // Tips are not stored; each item gets a fixed label with its position appended, so
                // the first banner's label ends in 0.
                item.setTips("这是页面" + i);
                list.add(item);
            }
        }
        return list;
    }

    public List<SectionItem> getChildType(String key) {
        List<SectionItem> list = new ArrayList<>();
        String lis = prefs.getString("typeChild" + key, "");
        if (!TextUtils.isEmpty(lis)) {
            JSONArray result = JSON.parseArray(lis);
            for (int i = 0; i < result.size(); i++) {
                JSONObject jsonObject = result.getJSONObject(i);
                SectionItem item = new SectionItem();
                item.setId(jsonObject.getString("id"));
                // The server's title field fills itemName and parent_id fills section, unlike
                // getList, which maps by bean property names.
                item.setItemName(jsonObject.getString("title"));
                item.setImg(jsonObject.getString("img"));
                // getIntValue yields 0 when type or parent_id is missing, so these setters always
                // get a number.
                item.setType(jsonObject.getIntValue("type"));
                item.setUrl(jsonObject.getString("url"));
                item.setSection(jsonObject.getIntValue("parent_id"));
                list.add(item);
            }
        }
        return list;
    }

    public List<SectionItem> getList() {
        List<SectionItem> list = new ArrayList<>();
        String lis = prefs.getString("typeList", "");
        if (!TextUtils.isEmpty(lis)) {
            JSONArray result = JSON.parseArray(lis);
            for (int i = 0; i < result.size(); i++) {
                JSONObject item = result.getJSONObject(i);
                String itemJson = item.toJSONString();
                // Maps by bean property names, matching what saveList wrote.
                SectionItem model = JSON.parseObject(itemJson, SectionItem.class);
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Parses the JSON array savecurrenList writes, so ["a","b"] yields "a" and "b".
     */
    public List<String> getcurrenList() {
        List<String> list = new ArrayList<>();
        String lis = prefs.getString("currenList", "");
        if (!TextUtils.isEmpty(lis)) {
            List<String> allString= JSON.parseArray(lis, String.class);

            for (int i = 0; i < allString.size(); i++) {
                String item = allString.get(i);
                list.add(item);
            }
        }
        return list;
    }

    public List<String> getenterList() {
        List<String> list = new ArrayList<>();
        String lis = prefs.getString("enterList", "");
        if (!TextUtils.isEmpty(lis)) {
            // Drops the first and last characters, which are the brackets of the stored JSON
            // array, then splits the rest on commas.
            lis=lis.substring(1,lis.length()-1);
            List<String> allString= Arrays.asList(lis.split(","));

            for (int i = 0; i < allString.size(); i++) {
                String item = allString.get(i);
                list.add(item);
            }
        }
        return list;
    }

    public List<String> getentershList() {
        List<String> list = new ArrayList<>();
        String lis = prefs.getString("entershList", "");
        if (!TextUtils.isEmpty(lis)) {
            // Same parsing as getenterList, applied to the entershList key.
            lis=lis.substring(1,lis.length()-1);
            List<String> allString= Arrays.asList(lis.split(","));

            for (int i = 0; i < allString.size(); i++) {
                String item = allString.get(i);
                list.add(item);
            }
        }
        return list;
    }

    public List<SectionItem> gethotList() {
        List<SectionItem> list = new ArrayList<>();
        String lis = prefs.getString("typehotList", "");
        if (!TextUtils.isEmpty(lis)) {
            JSONArray result = JSON.parseArray(lis);
            for (int i = 0; i < result.size(); i++) {
                JSONObject item = result.getJSONObject(i);
                String itemJson = item.toJSONString();
                SectionItem model = JSON.parseObject(itemJson, SectionItem.class);
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Drops every entry equal to notice after trimming and removing quotes, then writes the rest
     * back; notice must not be null. The rest is stored in the same JSON format as saveenterList,
     * or "" once nothing is left.
     */
    public List<String> getremoveenterList(String notice) {
        List<String> list = new ArrayList<>();
        String lis = prefs.getString("enterList", "");
        if (!TextUtils.isEmpty(lis)) {
            lis=lis.substring(1,lis.length()-1);
            List<String> allString= Arrays.asList(lis.split(","));
            for (int i = 0; i < allString.size(); i++) {
                String item = allString.get(i);
                // Trimming and removing quotes turns a piece such as "b" back into b before it is
                // compared. For a stored ["a","b"] and notice a, only b is kept and ["b"] is
                // written.
                item=item.trim();
                item=item.replace("\"","");
                if (!notice.equals(item)){
                    list.add(item);
                }
            }
            // Written only inside the if, so a missing or empty key is left untouched and an empty
            // list is returned.
            editor.putString("enterList", list.isEmpty() ? "" : JSON.toJSONString(list));
            editor.commit();

        }
        return list;
    }

    /**
     * Same rewrite as getremoveenterList but for entershList. Removing the last entry stores "",
     * which reads back as no entries.
     */
    public List<String> getremoveentershList(String notice) {
        List<String> list = new ArrayList<>();
        String lis = prefs.getString("entershList", "");
        if (!TextUtils.isEmpty(lis)) {
            lis=lis.substring(1,lis.length()-1);
            List<String> allString= Arrays.asList(lis.split(","));
            for (int i = 0; i < allString.size(); i++) {
                String item = allString.get(i);
                item=item.trim();
                item=item.replace("\"","");
                // Every match is dropped, so duplicate entries equal to notice are all removed.
                if (!notice.equals(item)){
                    list.add(item);
                }
            }
            editor.putString("entershList", list.isEmpty() ? "" : JSON.toJSONString(list));
            editor.commit();

        }
        return list;
    }

}
