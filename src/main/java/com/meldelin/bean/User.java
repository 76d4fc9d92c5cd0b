/*
 * Carries one user's data as plain fields: uid and a token with a long expires value, openid,
 * nickname, sex and headimgurl strings, the ints uType and aType, and six float measurements.
 * Accessors only read or write their field, with no checks or derived values, and unset numbers
 * read as 0.
 */
package com.meldelin.bean;

public class User {

	private int uid;
	private String token;
	private long expires;
	private String openid;
	private String nickname;
	private String sex;
	private String headimgurl;
	/**
	 * uType and aType are exposed as getUType/setUType and getAType/setAType, with the type letter
	 * capitalised unlike the field.
	 */
	private int uType;
	private int aType;
	/**
	 * weight, height, bfp, waistline, bust and hip are independent floats; none is computed from
	 * the others here, and no unit is fixed by this class.
	 */
	private float weight;
	private float height;
	private float bfp;
	private float waistline;
	private float bust;
	private float hip;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public int getUType() {
		return uType;
	}

	public void setUType(int uType) {
		this.uType = uType;
	}

	public int getAType() {
		return aType;
	}

	public void setAType(int aType) {
		this.aType = aType;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getBfp() {
		return bfp;
	}

	public void setBfp(float bfp) {
		this.bfp = bfp;
	}

	public float getWaistline() {
		return waistline;
	}

	public void setWaistline(float waistline) {
		this.waistline = waistline;
	}

	public float getBust() {
		return bust;
	}

	public void setBust(float bust) {
		this.bust = bust;
	}

	public float getHip() {
		return hip;
	}

	public void setHip(float hip) {
		this.hip = hip;
	}
}
