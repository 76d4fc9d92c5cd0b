/*
 * Holds prepayid, noncestr, timestamp and sign through plain accessors. timestamp is an int, so it
 * holds at most 2147483647; a larger count cannot be stored in it.
 */
package com.meldelin.bean;

public class PrePaymentInfo {

	private String prepayid;
	private String noncestr;
	private int timestamp;
	private String sign;

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
