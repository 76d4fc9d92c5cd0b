package com.meldelin.bean;

/**
 * Holds two int counters, coachNum and bidNum. Counters that are never set read as 0 rather than
 * null.
 */
public class DreamInfoCount {
	
	private int coachNum;
	private int bidNum;
	
	public int getCoachNum() {
		return coachNum;
	}
	public void setCoachNum(int coachNum) {
		this.coachNum = coachNum;
	}
	public int getBidNum() {
		return bidNum;
	}
	public void setBidNum(int bidNum) {
		this.bidNum = bidNum;
	}
	
	

}
