package com.jaldezo.wohai.model.search;

import java.util.ArrayList;

/**
 * 区域：名称、编码、主播数和其下的省份。
 */
public class RegonsSize {

	/**
	 * size counts the anchors in the whole region.
	 */
	private int size;
	private int code;
	private String region;
	/**
	 * Declared as ArrayList in the field, the getter and the setter, so callers must pass an
	 * ArrayList.
	 */
	private ArrayList<ProvinceSize> provinces;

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

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public ArrayList<ProvinceSize> getProvinces() {
		return provinces;
	}

	public void setProvinces(ArrayList<ProvinceSize> provinces) {
		this.provinces = provinces;
	}
}
