/*
 * Pairs an int err code with a list of strings in data; both are set and read unchecked.
 */
package com.meldelin.bean;

import java.util.List;

public class DreamType {

	private int err;
	private List<String> data;

	public int getErr() {
		return err;
	}

	public void setErr(int err) {
		this.err = err;
	}

	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
	}
}
