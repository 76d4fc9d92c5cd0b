package com.meldelin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable record of one user request, holding budget, cash, target, coach and site
 * requirements, images, body size, counters, status and a long atime. Setters store what they are
 * given directly, and getters return the stored references.
 */
public class UserBodyInfo implements Serializable {

	private int id;
	private int uid;
	private float budget;
	private float cash;
	private String target;
	private String coachReq;
	private String teachSite;
	private String tType;
	private String otherReq;
	/**
	 * The setter keeps the caller's list itself, so later changes to that list show through here.
	 * Serializing the object needs the list implementation itself to be Serializable.
	 */
	private List<String> nowImage;
	private float height;
	private float weight;
	/**
	 * cRead and cBid are ints that read as 0 until they are set.
	 */
	private int cRead;
	private int cBid;
    private int status;
    private long atime;

	public float getCash() {
		return cash;
	}

	public void setCash(float cash) {
		this.cash = cash;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * The lowercase t after get makes the JavaBeans property name tType, matching the field.
	 * gettType's alternative, getTType, would yield TType.
	 */
	public String gettType() {
		return tType;
	}

	public void settType(String tType) {
		this.tType = tType;
	}

	public float getBudget() {
		return budget;
	}

	public void setBudget(float budget) {
		this.budget = budget;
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

	public List<String> getNowImage() {
		return nowImage;
	}

	/**
	 * Stores the reference without copying it, so the caller and this object share one list.
	 */
	public void setNowImage(List<String> nowImage) {
		this.nowImage = nowImage;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * Named in the lowercase-c form so that the derived property names stay cRead and cBid.
	 */
	public int getcRead() {
		return cRead;
	}

	public void setcRead(int cRead) {
		this.cRead = cRead;
	}

	public int getcBid() {
		return cBid;
	}

	public void setcBid(int cBid) {
		this.cBid = cBid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getAtime() {
		return atime;
	}

	public void setAtime(long atime) {
		this.atime = atime;
	}
}
