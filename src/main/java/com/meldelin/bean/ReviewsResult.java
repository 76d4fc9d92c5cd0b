/*
 * Pairs an int err code with a list of Reviews; setData keeps the given list itself, null until
 * set.
 */
package com.meldelin.bean;

import java.util.List;

public class ReviewsResult {

	private int err;
	private List<Reviews> data;

	public int getErr() {
		return err;
	}

	public void setErr(int err) {
		this.err = err;
	}

	public List<Reviews> getData() {
		return data;
	}

	public void setData(List<Reviews> data) {
		this.data = data;
	}
}
