package com.jaldezo.wohai.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户地区：大区及其省份。
 */
public class RegionMap {

	private int code;
	private String region;
	/**
	 * size has a setter but no getter, so it is only ever written through this class.
	 */
	private int size;
	private List<ProvincesEntity> provinces;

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

	public void setSize(int size) {
		this.size = size;
	}

	public List<ProvincesEntity> getProvinces() {
		return provinces;
	}

	/**
	 * Takes an ArrayList, though the field and the getter use List.
	 */
	public void setProvinces(ArrayList<ProvincesEntity> provinces) {
		this.provinces = provinces;
	}

	public static class ProvincesEntity {

		private int code;
		private String province;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}
	}
}
