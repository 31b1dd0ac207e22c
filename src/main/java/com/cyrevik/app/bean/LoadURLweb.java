/*
 * Holds two strings, weixin_yjsb_unionid and key, each read and replaced through a plain getter
 * and setter with no checks.
 */
package com.cyrevik.app.bean;

public class LoadURLweb {

	private String weixin_yjsb_unionid;
	private String key;

	public void setWeixin_yjsb_unionid(String weixin_yjsb_unionid) {
		this.weixin_yjsb_unionid = weixin_yjsb_unionid;
	}

	public String getWeixin_yjsb_unionid() {
		return weixin_yjsb_unionid;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

}
