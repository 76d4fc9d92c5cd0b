/*
 * Holds an id, a target string, the int counters cBid and cRead and a list of BidInfo; setaBidInfo
 * keeps the given list itself, and the list is null until set.
 */
package com.meldelin.bean;

import java.util.List;

public class DreamInfo {

	private int id;
	private String target;
	private int cBid;
	private int cRead;
	private List<BidInfo> aBidInfo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getcBid() {
		return cBid;
	}

	public void setcBid(int cBid) {
		this.cBid = cBid;
	}

	public int getcRead() {
		return cRead;
	}

	public void setcRead(int cRead) {
		this.cRead = cRead;
	}

	public List<BidInfo> getaBidInfo() {
		return aBidInfo;
	}

	public void setaBidInfo(List<BidInfo> aBidInfo) {
		this.aBidInfo = aBidInfo;
	}
}
