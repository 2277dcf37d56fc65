package com.jaldezo.wohai.model.mqtt;

import java.io.Serializable;

/**
 * 假大哥的时长和用户。
 */
public class CheatData implements Serializable {

	/**
	 * An int here, unlike ChatBan's long expire.
	 */
	private int expire;
	private CheatUser user;

	public int getExpire() {
		return expire;
	}

	public CheatUser getUser() {
		return user;
	}
}
