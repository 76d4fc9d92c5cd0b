/*
 * Mutable holder for a uid, a token, a long expires value, a name and a headImage string, each
 * read and written through a plain getter and setter with no checks; numbers start at 0 and
 * strings at null.
 */
package com.meldelin.bean;

public class AccountResult {

	private int uid;
	private String token;
	private long expires;
	private String name;
	private String headImage;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
}
