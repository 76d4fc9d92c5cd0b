/*
 * Plain data holder of ints, a long and strings, with one getter and setter per private field. It
 * nests as the bid part of BidDetailData.
 */
package com.meldelin.bean;

public class BidDetailBid {
	
	private int id;
	private int coachId;

	private int goClass;
	/**
	 * Held as an int here, while BidInfo keeps its gotime as a long. Values outside the int range
	 * cannot be copied into this class.
	 */
	private int gotime;

	private int expClass;
	private int totalHour;
	/**
	 * expPrice and siteFee are kept as strings, so any numeric parsing or rounding is left to
	 * callers.
	 */
	private String expPrice;
	private String program;
	/**
	 * atime is the only long field in this class.
	 */
	private long atime;
	private int status;
	private int expStatus;
	private int dreamId;

	private String siteFee;

	public String getSiteFee() {
		return siteFee;
	}

	public void setSiteFee(String siteFee) {
		this.siteFee = siteFee;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDreamId() {
		return dreamId;
	}

	public void setDreamId(int dreamId) {
		this.dreamId = dreamId;
	}

	public int getCoachId() {
		return coachId;
	}

	public void setCoachId(int coachId) {
		this.coachId = coachId;
	}

	public int getExpClass() {
		return expClass;
	}

	public void setExpClass(int expClass) {
		this.expClass = expClass;
	}

	public int getTotalHour() {
		return totalHour;
	}

	public void setTotalHour(int totalHour) {
		this.totalHour = totalHour;
	}

	public String getExpPrice() {
		return expPrice;
	}

	public void setExpPrice(String expPrice) {
		this.expPrice = expPrice;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public long getAtime() {
		return atime;
	}

	public void setAtime(long atime) {
		this.atime = atime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getExpStatus() {
		return expStatus;
	}

	public void setExpStatus(int expStatus) {
		this.expStatus = expStatus;
	}

	public int getGoClass() {
		return goClass;
	}

	public void setGoClass(int goClass) {
		this.goClass = goClass;
	}

	/**
	 * Returns an int, so widen it before comparing it with BidInfo.getGotime.
	 */
	public int getGotime() {
		return gotime;
	}

	public void setGotime(int gotime) {
		this.gotime = gotime;
	}


}
