package com.meldelin.bean;

import java.io.Serializable;

/**
 * Serializable holder of a user's name, head image, dream title, phone, cash and body
 * measurements. No serialVersionUID is declared, so the JVM derives one from the class shape.
 * Adding or removing a field changes that value and stops earlier serialized copies from loading.
 */
public class MyIndex implements Serializable {

	private String name;
	private String headImage;
	private String dreamTitle;
	/**
	 * The measurement and cash fields are floats that default to 0, so an unset value cannot be
	 * told apart from a real zero.
	 */
	private float height;
	private float cash;
	private float weight;
	private float bfp;
	private float bust;
	private float waistline;
	private float hip;
	/**
	 * The string fields default to null until they are set.
	 */
	private String phone;

	public float getHip() {
		return hip;
	}

	public void setHip(float hip) {
		this.hip = hip;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public float getWaistline() {
		return waistline;
	}

	public void setWaistline(float waistline) {
		this.waistline = waistline;
	}

	public float getBust() {
		return bust;
	}

	public void setBust(float bust) {
		this.bust = bust;
	}

	public float getBfp() {
		return bfp;
	}

	public void setBfp(float bfp) {
		this.bfp = bfp;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getCash() {
		return cash;
	}

	public void setCash(float cash) {
		this.cash = cash;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public String getDreamTitle() {
		return dreamTitle;
	}

	public void setDreamTitle(String dreamTitle) {
		this.dreamTitle = dreamTitle;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
