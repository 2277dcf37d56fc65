package com.jaldezo.wohai.model.mqtt;

import java.io.Serializable;

/**
 * 禁言的用户和时长。
 */
public class ChatBan implements Serializable {

	/**
	 * There is no serialVersionUID, so adding or removing fields changes the serialized form's
	 * identity.
	 */
	private long uid;
	private long expire;

	public long getUid() {
		return uid;
	}

	public long getExpire() {
		return expire;
	}
}
