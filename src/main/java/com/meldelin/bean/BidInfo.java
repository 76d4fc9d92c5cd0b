package com.meldelin.bean;

/**
 * Flat data holder that mixes bid values with coach fields such as name, years, site, rating
 * totals and head image. Each private field has a getter and setter.
 */
public class BidInfo {
	
	private int id;
	private int coachId;

	private int goClass;
	/**
	 * Stored as a long here, unlike the int gotime in BidDetailBid.
	 */
	private long gotime;

	/**
	 * Both totals are ints, so dividing one by the other directly truncates. For example, 9 / 2
	 * gives 4.
	 */
	private int cTotalGrade;
	private int cTotalNum;

	private int expClass;
	private int totalHour;
	private String expPrice;
	private int expStatus;
	private String name;
	private int teachYears;
	private String teachSite;
	private String headImage;

	public long getGotime() {
		return gotime;
	}

	public void setGotime(long gotime) {
		this.gotime = gotime;
	}

	public int getCoachId() {
		return coachId;
	}

	public void setCoachId(int coachId) {
		this.coachId = coachId;
	}

	public int getGoClass() {
		return goClass;
	}

	public void setGoClass(int goClass) {
		this.goClass = goClass;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getExpStatus() {
		return expStatus;
	}

	public void setExpStatus(int expStatus) {
		this.expStatus = expStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTeachYears() {
		return teachYears;
	}

	public void setTeachYears(int teachYears) {
		this.teachYears = teachYears;
	}

	public String getTeachSite() {
		return teachSite;
	}

	public void setTeachSite(String teachSite) {
		this.teachSite = teachSite;
	}

	/**
	 * The lowercase c after get makes the JavaBeans property name cTotalNum, matching the field.
	 * getCTotalNum would yield CTotalNum, because the first two letters would both be capitals.
	 */
	public int getcTotalNum() {
		return cTotalNum;
	}

	public void setcTotalNum(int cTotalNum) {
		this.cTotalNum = cTotalNum;
	}

	/**
	 * Named in the same lowercase-c form, so the property name stays cTotalGrade.
	 */
	public int getcTotalGrade() {
		return cTotalGrade;
	}

	public void setcTotalGrade(int cTotalGrade) {
		this.cTotalGrade = cTotalGrade;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
}
