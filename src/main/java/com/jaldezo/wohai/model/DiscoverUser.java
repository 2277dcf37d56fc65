package com.jaldezo.wohai.model;

/**
 * 发现页列表中的用户（排行、附近、活跃）。
 */
public class DiscoverUser {

	/**
	 * Spelled nickname and haicoin here, unlike nickName and haiCoin in Account. All fields are
	 * read-only.
	 */
	private long uid;
	private String nickname;
	private String avatarUrl;
	private long haicoin;
	private double latitude;
	private double longitude;

	public long getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public long getHaicoin() {
		return haicoin;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
