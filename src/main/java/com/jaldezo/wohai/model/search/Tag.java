package com.jaldezo.wohai.model.search;

/**
 * 主播标签。
 */
public class Tag {

	private int id;
	private String title;
	private String imgUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * imgUrl has a getter but no setter, unlike id and title.
	 */
	public String getImgUrl() {
		return imgUrl;
	}
}
