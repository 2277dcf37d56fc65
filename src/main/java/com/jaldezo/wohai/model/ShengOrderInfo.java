package com.jaldezo.wohai.model;

/**
 * 网银/充值卡下单请求：主播id、用户id、金额（元）、卡信息
 */
public class ShengOrderInfo {

	private long aid;
	private long uid;
	/**
	 * A whole number of yuan; fractions of a yuan can't be expressed.
	 */
	private int amount;
	private String cardInfo;

	public ShengOrderInfo(long aid, long uid, int amount, String cardInfo) {
		this.aid = aid;
		this.uid = uid;
		this.amount = amount;
		this.cardInfo = cardInfo;
	}

	public int getAmount() {
		return amount;
	}
}
