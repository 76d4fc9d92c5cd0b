/*
 * Holds three strings, images, text and sTime; images is one string, not a list, and sTime's
 * accessors are getsTime and setsTime.
 */
package com.meldelin.bean;

public class CoachDetailSuccessCase {

	private String images;
	private String text;
	private String sTime;

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getsTime() {
		return sTime;
	}

	public void setsTime(String sTime) {
		this.sTime = sTime;
	}
}
