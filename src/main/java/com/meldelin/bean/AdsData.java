/*
 * Holds two strings, imgUrl and targetUrl, through unchecked getters and setters; both stay null
 * until set.
 */
package com.meldelin.bean;

public class AdsData {

	private String imgUrl;
	private String targetUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
