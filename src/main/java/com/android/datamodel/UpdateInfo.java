/*
 * Carries the new-version details the server returns: a version string, description, url and a
 * force-update value. All four are Strings with plain getters and setters, none validated, and
 * each stays null until set.
 */
package com.android.datamodel;

/**
 * 服务器返回的新版本信息
 */
public class UpdateInfo {

	private String version;
	private String description;
	private String url;
	/**
	 * Kept as a String; nothing here turns it into a boolean.
	 */
	private String contentNeedForceUpdate;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContentNeedForceUpdate() {
		return contentNeedForceUpdate;
	}

	public void setContentNeedForceUpdate(String contentNeedForceUpdate) {
		this.contentNeedForceUpdate = contentNeedForceUpdate;
	}
}
