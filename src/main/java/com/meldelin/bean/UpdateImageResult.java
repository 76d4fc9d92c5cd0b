/*
 * Holds one file_name string, read and written through snake-case accessors.
 */
package com.meldelin.bean;

public class UpdateImageResult {

	private String file_name;

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
}
