package com.jaldezo.wohai.model.search;

/**
 * 省份：名称、编码和主播数。
 */
public class ProvinceSize {

	private String province;
	/**
	 * size is the anchor count in this province; code is its number.
	 */
	private int size;
	private int code;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
