package com.jaldezo.wohai.model;

import java.io.Serializable;

/**
 * 主播标签（/lbs/tags 与 extend-info 的 tags）；checked 只在选择标签时使用。
 */
public class AnchorTag implements Serializable {

	private int id;
	private String imgUrl;
	/**
	 * False by default for each parsed tag. The picker toggles it and reads it back.
	 */
	private boolean checked;

	public int getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
