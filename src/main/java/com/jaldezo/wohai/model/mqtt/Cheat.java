package com.jaldezo.wohai.model.mqtt;

import java.io.Serializable;

/**
 * MQTT type 23：假大哥开始。
 */
public class Cheat implements Serializable {

	/**
	 * type is stored only; nothing here checks that it equals 23.
	 */
	private int type;
	private CheatData data;

	public int getType() {
		return type;
	}

	public CheatData getData() {
		return data;
	}
}
