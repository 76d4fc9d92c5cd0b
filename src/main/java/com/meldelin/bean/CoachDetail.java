/*
 * Carries a coach's full profile as plain fields: name, headImage, sex, history, certified,
 * goodAt, teachSite and teachWay strings, lessonPrice, height and weight floats, teachYears,
 * cTotalGrade, cTotalNum and age ints, and three lists. Every accessor only reads or writes its
 * field, with no validation or derived value, and unset numbers read as 0.
 */
package com.meldelin.bean;

import java.util.List;

public class CoachDetail {

	private String name;
	private String headImage;
	private float lessonPrice;
	private int teachYears;
	/**
	 * cTotalGrade and cTotalNum are separate ints; no average or ratio of them is computed here,
	 * and their accessors keep the lowercase c.
	 */
	private int cTotalGrade;
	private int cTotalNum;
	private String sex;
	private int age;
	private float height;
	private float weight;
	private String history;
	/**
	 * certified is a single string, separate from the certification list below; neither is derived
	 * from the other.
	 */
	private String certified;
	private String goodAt;
	private String teachSite;
	private String teachWay;
	/**
	 * The three list fields are null until set, so readers must check for null before iterating.
	 */
	private List<String> images;
	private List<String> certification;
	private List<CoachDetailSuccessCase> successCase;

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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public String getCertified() {
		return certified;
	}

	public void setCertified(String certified) {
		this.certified = certified;
	}

	public String getGoodAt() {
		return goodAt;
	}

	public void setGoodAt(String goodAt) {
		this.goodAt = goodAt;
	}

	public String getTeachSite() {
		return teachSite;
	}

	public void setTeachSite(String teachSite) {
		this.teachSite = teachSite;
	}

	public String getTeachWay() {
		return teachWay;
	}

	public void setTeachWay(String teachWay) {
		this.teachWay = teachWay;
	}

	public List<String> getImages() {
		return images;
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it show through
	 * getImages; setCertification and setSuccessCase behave the same way.
	 */
	public void setImages(List<String> images) {
		this.images = images;
	}

	public List<String> getCertification() {
		return certification;
	}

	public void setCertification(List<String> certification) {
		this.certification = certification;
	}

	public List<CoachDetailSuccessCase> getSuccessCase() {
		return successCase;
	}

	public void setSuccessCase(List<CoachDetailSuccessCase> successCase) {
		this.successCase = successCase;
	}
}
