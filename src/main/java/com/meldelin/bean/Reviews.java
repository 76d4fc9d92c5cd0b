/*
 * Holds one review: a username, an int grade, a comment and an atime long, each through a plain
 * getter and setter; grade has no range check, so any int is kept.
 */
package com.meldelin.bean;

public class Reviews {

	private String username;
	private int grade;
	private String comment;
	private long atime;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getAtime() {
		return atime;
	}

	public void setAtime(long atime) {
		this.atime = atime;
	}
}
