package com.jaldezo.wohai.model;

/**
 * 下单后暂存的订单号、发送时间、支付方式和机构号，用于签名
 */
public class OrderStashInfo {

	/**
	 * All four values are held as plain strings, exactly as set; nothing here checks, trims or
	 * formats them.
	 */
	private String sendTime;
	private String orderNo;
	private String payType;
	private String instCode;

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getInstCode() {
		return instCode;
	}

	public void setInstCode(String instCode) {
		this.instCode = instCode;
	}
}
