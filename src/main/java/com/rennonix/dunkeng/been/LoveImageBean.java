package com.rennonix.dunkeng.been;

/**
 * Filled per entry of the "images" array in DataModel.parseLoveImage; missing keys leave 0 or an
 * empty string.
 */
public class LoveImageBean {

	private int id ;
	private String smallimage_url;
	private String bigimage_url;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getBigimage_url() {
		return bigimage_url;
	}
	public void setBigimage_url(String bigimage_url) {
		this.bigimage_url = bigimage_url;
	}
	public String getSmallimage_url() {
		return smallimage_url;
	}
	public void setSmallimage_url(String smallimage_url) {
		this.smallimage_url = smallimage_url;
	}
	
}
