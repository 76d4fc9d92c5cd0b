package com.meldelin.bean;

/**
 * Groups a BidDetailBid and a BidDetailCoach with an accept flag and a cash amount.
 */
public class BidDetailData {
	
	private BidDetailBid bid;
	private BidDetailCoach coach;
	private int acceptFlag;
	/**
	 * Stored as a float, so fractional amounts carry binary rounding.
	 */
	private float cash;


	public float getCash() {
		return cash;
	}

	public void setCash(float cash) {
		this.cash = cash;
	}

	public int getAcceptFlag() {
		return acceptFlag;
	}

	public void setAcceptFlag(int acceptFlag) {
		this.acceptFlag = acceptFlag;
	}

	public BidDetailCoach getCoach() {
		return coach;
	}

	public void setCoach(BidDetailCoach coach) {
		this.coach = coach;
	}

	public BidDetailBid getBid() {
		return bid;
	}

	public void setBid(BidDetailBid bid) {
		this.bid = bid;
	}


}
