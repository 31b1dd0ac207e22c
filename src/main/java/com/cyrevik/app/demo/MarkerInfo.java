/*
 * Holds a marker id, tip text and category as a mutable value object; the constructor takes them
 * in the order id, tips, cate.
 */
package com.cyrevik.app.demo;

public class MarkerInfo {
	private String cate;
	private String tips;
	private String markerId;

	public MarkerInfo(String markerId, String tips, String cate) {
		this.markerId = markerId;
		this.tips = tips;
		this.cate = cate;
	}

	public String getCate() {
		return cate;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public String getMarkerId() {
		return markerId;
	}

	public String getTips() {
		return tips;
	}

	public void setMarkerId(String markerId) {
		this.markerId = markerId;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

}
