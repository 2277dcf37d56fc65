package com.jaldezo.wohai.model;

import com.zaltedex.smc.vo.OrderInfo;

/**
 * 请求服务器签名的订单信息（盛付通订单加上 returnUrl）
 */
public class AskSignOrderInfo extends OrderInfo {

	/**
	 * The only field added to OrderInfo.
	 */
	private String returnUrl;

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
}
