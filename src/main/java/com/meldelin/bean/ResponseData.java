/*
 * Pairs an int err code with one data string; both are plain fields with unchecked accessors.
 */
package com.meldelin.bean;

public class ResponseData {

	private int err;
	private String data;

	public int getErr() {
		return err;
	}

	public void setErr(int err) {
		this.err = err;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
