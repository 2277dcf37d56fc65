package com.jaldezo.wohai.model.mqtt;

import java.io.Serializable;

/**
 * MQTT type 17：禁言消息。
 */
public class ChatBanMsg implements Serializable {

	/**
	 * Holds the message type; this class never checks that it equals 17.
	 */
	private int type;
	private ChatBan data;

	public int getType() {
		return type;
	}

	public ChatBan getData() {
		return data;
	}
}
