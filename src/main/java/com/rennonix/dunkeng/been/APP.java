/*
 * Plain holder for one recommended app: six string fields, each read and written only through its
 * own getter and setter. No value is checked or copied, so every field stays null until its setter
 * runs.
 */
package com.rennonix.dunkeng.been;

/**
 * A recommended app.
 */
public class APP {
	private String id;
	private String name;
	private String icon;
	private String packageName;
	private String description;
	private String downloadUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
