package com.meldelin.bean;

/**
 * Carries a single string, codeSign, with its getter and setter.
 */
public class CheckCode {

	private String codeSign;

	public String getCodeSign() {
		return codeSign;
	}

	public void setCodeSign(String codeSign) {
		this.codeSign = codeSign;
	}

}
