/*
 * Plain holder of eight fields: an avatar URL and nickname, the gift's id, name, count and image
 * URL, and an order id and status. Every method only reads or writes one field. Nothing is
 * validated or derived, and unset fields stay null or zero.
 */
package com.jaldezo.wohai.model.easemob;

/**
 * 
 *  description:  礼物赠送订单确认返回实体类
 * 
 */

public class OrderCheckBack {

	private String avatarUrl;
	private long gid;
	private int giftCount;
	private String giftName;
	private String nickName;
	private String orderId;
	/**
	 * Bare int with no constants or checks in this class, so any value is accepted as given.
	 */
	private int orderStatus;
	private String pngurl;
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public void setGid(long gid) {
		this.gid = gid;
	}
	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	public void setPngurl(String pngurl) {
		this.pngurl = pngurl;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public long getGid() {
		return gid;
	}
	public int getGiftCount() {
		return giftCount;
	}
	public String getGiftName() {
		return giftName;
	}
	public String getNickName() {
		return nickName;
	}
	public String getOrderId() {
		return orderId;
	}
	public int getOrderStatus() {
		return orderStatus;
	}
	public String getPngurl() {
		return pngurl;
	}
	
}
