/*
 * Carries one coach's values as plain fields: name, headImage and phone strings, lessonPrice and
 * budget floats, and teachYears, cTotalGrade and cTotalNum ints. Nothing is validated or derived;
 * each accessor only reads or writes its field, and unset numbers read as 0. The accessors for the
 * c-prefixed fields keep the lowercase c, as in getcTotalGrade and setcTotalNum.
 */
package com.meldelin.bean;

public class BidDetailCoach {

	private String name;
	private String headImage;
	private float lessonPrice;
	private int teachYears;
	private int cTotalGrade;
	private int cTotalNum;
	private String phone;
	private float budget;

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

	public float getLessonPrice() {
		return lessonPrice;
	}

	public void setLessonPrice(float lessonPrice) {
		this.lessonPrice = lessonPrice;
	}

	public int getTeachYears() {
		return teachYears;
	}

	public void setTeachYears(int teachYears) {
		this.teachYears = teachYears;
	}

	public int getcTotalGrade() {
		return cTotalGrade;
	}

	public void setcTotalGrade(int cTotalGrade) {
		this.cTotalGrade = cTotalGrade;
	}

	public int getcTotalNum() {
		return cTotalNum;
	}

	public void setcTotalNum(int cTotalNum) {
		this.cTotalNum = cTotalNum;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public float getBudget() {
		return budget;
	}

	public void setBudget(float budget) {
		this.budget = budget;
	}
}
