/*
 * Groups a status int, a DreamInfoCount, a dreamInfo string, a DreamInfo object in dreamInfoData
 * and a list of AdsData in ads. The dreamInfo string and the dreamInfoData object are independent
 * fields, so setting one leaves the other untouched and neither is built from the other.
 */
package com.meldelin.bean;

import java.util.List;

public class FirstPageDreamInfo {

	private int status;
	private DreamInfoCount count;
	private String dreamInfo;
	private DreamInfo dreamInfoData;
	private List<AdsData> ads;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public DreamInfoCount getCount() {
		return count;
	}

	public void setCount(DreamInfoCount count) {
		this.count = count;
	}

	public String getDreamInfo() {
		return dreamInfo;
	}

	public void setDreamInfo(String dreamInfo) {
		this.dreamInfo = dreamInfo;
	}

	public DreamInfo getDreamInfoData() {
		return dreamInfoData;
	}

	public void setDreamInfoData(DreamInfo dreamInfoData) {
		this.dreamInfoData = dreamInfoData;
	}

	public List<AdsData> getAds() {
		return ads;
	}

	public void setAds(List<AdsData> ads) {
		this.ads = ads;
	}
}
