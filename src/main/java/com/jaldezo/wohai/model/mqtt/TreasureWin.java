package com.jaldezo.wohai.model.mqtt;

import java.io.Serializable;

/**
 * MQTT type 30：夺宝中奖通知。
 */
public class TreasureWin implements Serializable {

	/**
	 * type is stored only; nothing here checks that it equals 30.
	 */
	private int type;
	private TreasureWinData data;

	public int getType() {
		return type;
	}

	public TreasureWinData getData() {
		return data;
	}
}
