/*
 * Holds a coin amount, an order id and a nested inventory record of gift id, count and user id.
 * The outer object keeps one GoodsInventoryEntity reference, which stays null until
 * setGoodsInventory is called, so getGoodsInventory can return null.
 */
package com.jaldezo.wohai.model.easemob;

public class PrivateVideoStart {

	private int haiCoin;
	private String orderId;

	private GoodsInventoryEntity goodsInventory;

	public void setHaiCoin(int haiCoin) {
		this.haiCoin = haiCoin;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setGoodsInventory(GoodsInventoryEntity goodsInventory) {
		this.goodsInventory = goodsInventory;
	}

	public int getHaiCoin() {
		return haiCoin;
	}

	public String getOrderId() {
		return orderId;
	}

	public GoodsInventoryEntity getGoodsInventory() {
		return goodsInventory;
	}

	public static class GoodsInventoryEntity {
		/**
		 * Gift id is an int here, while GiftData and OrderCheckBack hold gid as a long.
		 */
		private int gid;
		private int numbers;
		private long uid;

		public void setGid(int gid) {
			this.gid = gid;
		}

		public void setNumbers(int numbers) {
			this.numbers = numbers;
		}

		public void setUid(long uid) {
			this.uid = uid;
		}

		public int getGid() {
			return gid;
		}

		public int getNumbers() {
			return numbers;
		}

		public long getUid() {
			return uid;
		}
	}
}
