package com.jaldezo.wohai.model;

/**
 * 微信接口的错误返回。
 */
public class WeChatAccessError {

	/**
	 * errcode and errmsg follow the WeChat error JSON keys; keep these names.
	 */
	private int errcode;
	private String errmsg;

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}
}
