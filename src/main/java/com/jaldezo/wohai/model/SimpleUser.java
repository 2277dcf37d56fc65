package com.jaldezo.wohai.model;

/** A user as a row of the audience and ranking lists. */
public class SimpleUser {
	private String nickName;
	/**
	 * Lower-case avatarurl; its getter keeps that spelling: getAvatarurl.
	 */
	private String avatarurl;
	private String area;
	private int level;

	public String getNickName() {
		return nickName;
	}

	/** The same name as getNickName (callers use both spellings). */
	public String getNickname() {
		return nickName;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public String getArea() {
		return area;
	}

	public int getLevel() {
		return level;
	}
}
