/*
 * Stores and reads single user values, booleans and strings, under caller-chosen keys in one
 * private preferences file behind a lazily built singleton. getInstance hands out a fresh shared
 * editor on each call. Each setter commits at once, and the getters fall back to false or an empty
 * string when the key is absent.
 */
package com.cyrevik.app.ui.user;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoCache {
    private static UserInfoCache instance;

    private UserInfoCache(Context context) {
        prefs = context.getSharedPreferences(
                "local_userinfo", Context.MODE_PRIVATE);
    }

    public static UserInfoCache getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoCache(context);
        }
        // prefs comes from the first context ever passed in; only the editor is replaced on later
        // calls.
        editor = prefs.edit();
        return instance;
    }

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public boolean getBooleanValue(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * Same lookup as getBooleanValue on the same keys, so values written by either boolean setter
     * can be read by either boolean getter.
     */
    public boolean getHasCompany(String key) {
        return prefs.getBoolean(key, false);
    }

    public String getUserInfo(String key) {
        return prefs.getString(key, "");
    }

    public void setBooleanValue(String key, boolean vlue) {
        editor.putBoolean(key, vlue);
        editor.commit();
    }


    public void setHasCompany(String key, boolean vlue) {
        editor.putBoolean(key, vlue);
        editor.commit();
    }


    public void setUserInfo(String key, String userInfo) {
        editor.putString(key, userInfo);
        editor.commit();
    }

}
