package com.jaldezo.wohai.model.mqtt;

import java.io.Serializable;

/**
 * MQTT type 24：假大哥奖励名单。
 */
public class CheatBonus implements Serializable {

	private int type;
	/**
	 * data's class must also be Serializable for this object to serialize fully.
	 */
	private BonusData data;

	public int getType() {
		return type;
	}

	public BonusData getData() {
		return data;
	}
}
