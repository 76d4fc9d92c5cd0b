/*
 * Holds a name and a headImage string through plain getters and setters; both stay null until set.
 */
package com.meldelin.bean;

public class AttendClass {

	private String name;
	private String headImage;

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
}
