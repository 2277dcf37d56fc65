package com.jaldezo.wohai.model;

import java.io.Serializable;

/**
 * 相册中的一张照片；checked 只在编辑相册时标记要删除的照片。
 */
public class AlbumItem implements Serializable {

	private long id;
	private String url;
	/**
	 * False by default and Serializable with the item, so a mark set while editing travels with it
	 * between screens.
	 */
	private boolean checked;

	public long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
