package com.jaldezo.wohai.model;

/**
 * 上传的位置信息。
 */
public class Location {

	/**
	 * Write-only: filled through setters and uploaded. Nothing here reads it back.
	 */
	private long uid;
	private String province;
	private String city;
	private double latitude;
	private double longitude;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
