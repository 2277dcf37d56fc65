package com.jaldezo.wohai.model.treasure;

/** A treasure goods on sale (/gawble/goods): its current period, how many person-times it needs and how many are sold. */
public class Goods {

	private long gid;
	private String goodsName;
	private String goodsImg;
	/**
	 * The places left are numbers - currentBuyNumbers, e.g. 100 - 37 = 63.
	 */
	private int numbers;
	private int currentBuyNumbers;
	private long currentPeriod;

	public long getGid() {
		return gid;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public int getNumbers() {
		return numbers;
	}

	public int getCurrentBuyNumbers() {
		return currentBuyNumbers;
	}

	public long getCurrentPeriod() {
		return currentPeriod;
	}
}
