/*
 * Mutable holder for one banner entry, with each field read and written through a getter and
 * setter that store the value as given.
 */
package com.rennonix.dunkeng.been;

/**
 * The More tab's banner: type 0 downloads skip_url, type 1 opens it in a web page.
 */
public class BannerBean {
	private int id;
	private String image_url;
	/**
	 * An int, so it is 0 until set, which the class comment ties to the download case.
	 */
	private int type;
	private String skip_url;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSkip_url() {
		return skip_url;
	}

	public void setSkip_url(String skip_url) {
		this.skip_url = skip_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
