package com.jaldezo.wohai.model.search;

/**
 * 主播上传的位置。
 */
public class AnchorLocation {

	/**
	 * There are no getters, so the values are read back only through reflection or serialization.
	 */
	private long aid;
	private String region;
	private String province;
	private String city;
	private String location;
	/**
	 * latitude and longitude stay 0.0 if never set.
	 */
	private double latitude;
	private double longitude;

	public void setAid(long aid) {
		this.aid = aid;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
