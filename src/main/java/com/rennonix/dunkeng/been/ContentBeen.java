/*
 * Mutable holder for one list item, with each field read and written through its own getter and
 * setter and no checks. The ad fields and type live beside the normal ones, so one list can mix
 * content rows and ad rows. PictureBeen extends this class with one more int field.
 */
package com.rennonix.dunkeng.been;

import android.graphics.drawable.Drawable;

/**
 * One list item from the server (or a saved one); type 1 marks an ad row, which uses the ad fields.
 */
public class ContentBeen {
	private String id;
	private String content;
	private String bigimage;
	private String smallimage;
	/**
	 * Width and height start at 0 and nothing here keeps them positive, so a ratio taken from an
	 * unset item has a zero height.
	 */
	private int width;
	private int height;
	private long time;
	/**
	 * The four counters start at 0, and their setters take any int, negative included.
	 */
	private int love;
	private int share;
	private int review;
	private int conllet;
	/**
	 * Defaults to 0, so an item whose type is never set is not an ad row.
	 */
	private int type;
	/**
	 * Unlike the other fields this holds a Drawable object rather than a plain value, so it can
	 * only be set from code.
	 */
	private Drawable adLocalImage;
	/**
	 * From here down the fields apply to ad rows; on other rows they stay null unless set.
	 */
	private String adId;
	private String adName;
	private String adContent;
	private String packageName;
	private String downloadUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBigimage() {
		return bigimage;
	}

	public void setBigimage(String bigimage) {
		this.bigimage = bigimage;
	}

	public String getSmallimage() {
		return smallimage;
	}

	public void setSmallimage(String smallimage) {
		this.smallimage = smallimage;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getLove() {
		return love;
	}

	public void setLove(int love) {
		this.love = love;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public int getReview() {
		return review;
	}

	public void setReview(int review) {
		this.review = review;
	}

	public int getConllet() {
		return conllet;
	}

	public void setConllet(int conllet) {
		this.conllet = conllet;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Drawable getAdLocalImage() {
		return adLocalImage;
	}

	public void setAdLocalImage(Drawable adLocalImage) {
		this.adLocalImage = adLocalImage;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getAdContent() {
		return adContent;
	}

	public void setAdContent(String adContent) {
		this.adContent = adContent;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
