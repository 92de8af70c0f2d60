/*
 * Mutable holder for one review and its author, read and written through getters and setters that
 * store values unchecked.
 */
package com.rennonix.dunkeng.been;

/**
 * One review of an item.
 */
public class Review {
	private String id;
	private String content;
	/**
	 * time and author_sex are primitives, so they default to 0 until set; this class gives their
	 * values no meaning.
	 */
	private long time;
	private String author;
	private String author_icon;
	private int author_sex;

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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor_icon() {
		return author_icon;
	}

	public void setAuthor_icon(String author_icon) {
		this.author_icon = author_icon;
	}

	public int getAuthor_sex() {
		return author_sex;
	}

	public void setAuthor_sex(int author_sex) {
		this.author_sex = author_sex;
	}
}
