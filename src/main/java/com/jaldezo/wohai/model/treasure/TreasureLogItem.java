/*
 * One log row of award status, counts bought, remaining and total, the current period, and nested
 * Goods and Winner objects. Every method only reads or writes one field; remainNumbers is stored
 * as given, not computed from totalNumbers and buyNumbers.
 */
package com.jaldezo.wohai.model.treasure;

public class TreasureLogItem {

	private int awardStatus;
	private int buyNumbers;
	/**
	 * Held as an int, whereas DetailLogItem keeps currentPeriod as a long, so copying a value from
	 * there to here needs a narrowing cast.
	 */
	private int currentPeriod;
	private int remainNumbers;
	private int totalNumbers;
	private Goods goods;
	private Winner winner;

	public int getAwardStatus() {
		return awardStatus;
	}

	public void setAwardStatus(int awardStatus) {
		this.awardStatus = awardStatus;
	}

	public int getBuyNumbers() {
		return buyNumbers;
	}

	public void setBuyNumbers(int buyNumbers) {
		this.buyNumbers = buyNumbers;
	}

	public int getCurrentPeriod() {
		return currentPeriod;
	}

	public void setCurrentPeriod(int currentPeriod) {
		this.currentPeriod = currentPeriod;
	}

	public int getRemainNumbers() {
		return remainNumbers;
	}

	public void setRemainNumbers(int remainNumbers) {
		this.remainNumbers = remainNumbers;
	}

	public int getTotalNumbers() {
		return totalNumbers;
	}

	public void setTotalNumbers(int totalNumbers) {
		this.totalNumbers = totalNumbers;
	}

	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	public Winner getWinner() {
		return winner;
	}

	public void setWinner(Winner winner) {
		this.winner = winner;
	}
}
