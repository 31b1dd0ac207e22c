/*
 * Carries a loading result in public fields: a msg string, a payload of type T and several account
 * text fields, alongside string constants that can be stored in msg.
 */
package com.cyrevik.app.bean;

    public class LoadMessage<T> {
    public  static final String LOAD_ERROR="load_error";
    public  static final String LOAD_SUCCESS="load_success";
    public  static final String LOAD_WX_SUCCESS="load_wx_success";
    public  static final String LOAD_QQ_SUCCESS="load_qq_success";
    public  static final String LOAD_WX_ERROR="load_wx_error";
    public  static final String WEIXIN_USERINFO_SUCCESS="weixin_userinfo_success";
    public  static final String LOAD_TOKEN_SUCCESS="load_token_success";
    public static final String TIAOZUANG_ZERO="tiaozuang_zero";
    /**
     * Public and unchecked; compare it to the constants with equals, since == tests identity.
     */
    public String msg;
    /**
     * Typed by T only at compile time, so at runtime it holds any object or null.
     */
    public T data;
    public String openid;
    public String access_token;
    public String unionid;
    public String nickname;
    public String headimgurl;
}
