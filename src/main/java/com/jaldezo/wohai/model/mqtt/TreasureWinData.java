package com.jaldezo.wohai.model.mqtt;

import java.io.Serializable;

/**
 * 中奖的用户、期数和商品。
 */
public class TreasureWinData implements Serializable {

	private long uid;
	private String nickName;
	/**
	 * trips holds the period number (the 期数 of the class comment).
	 */
	private int trips;
	private String goodsName;

	public long getUid() {
		return uid;
	}

	public String getNickName() {
		return nickName;
	}

	public int getTrips() {
		return trips;
	}

	public String getGoodsName() {
		return goodsName;
	}
}
