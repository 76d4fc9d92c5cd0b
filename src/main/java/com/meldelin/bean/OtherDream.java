/*
 * Carries one dream as plain fields: name, headImage, target, tType, coachReq, teachSite and
 * otherReq strings, a budget float, the cBid and cRead counters, an atime long and a status int.
 * Accessors only read or write their field, with no checks, and unset numbers read as 0.
 */
package com.meldelin.bean;

public class OtherDream {

	private String name;
	private String headImage;
	private String target;
	private float budget;
	/**
	 * tType's accessors are gettType and settType, keeping the lowercase t after get and set.
	 */
	private String tType;
	private String coachReq;
	private String teachSite;
	private String otherReq;
	private int cBid;
	private int cRead;
	/**
	 * atime is a long, so it can hold values beyond the int range the counters use.
	 */
	private long atime;
	private int status;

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

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public float getBudget() {
		return budget;
	}

	public void setBudget(float budget) {
		this.budget = budget;
	}

	public String gettType() {
		return tType;
	}

	public void settType(String tType) {
		this.tType = tType;
	}

	public String getCoachReq() {
		return coachReq;
	}

	public void setCoachReq(String coachReq) {
		this.coachReq = coachReq;
	}

	public String getTeachSite() {
		return teachSite;
	}

	public void setTeachSite(String teachSite) {
		this.teachSite = teachSite;
	}

	public String getOtherReq() {
		return otherReq;
	}

	public void setOtherReq(String otherReq) {
		this.otherReq = otherReq;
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
}
