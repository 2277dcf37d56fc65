package com.jaldezo.wohai.model.search;

/**
 * 地区选择列表的一行（区域或省份）。
 */
public class RegionProvince {

	/**
	 * One type serves both region and province rows; name holds either kind.
	 */
	private String name;
	private int size;
	private int code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
