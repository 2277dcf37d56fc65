package com.jaldezo.wohai.model.mqtt;

import java.io.Serializable;

/**
 * 假大哥用户。
 */
public class CheatUser implements Serializable {

	private long uid;
	private String nickName;
	private String avatarUrl;
	/**
	 * A wealth level, not a uid; an unset value reads as 0.
	 */
	private int userWealthLevel;

	public long getUid() {
		return uid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public int getUserWealthLevel() {
		return userWealthLevel;
	}
}
