package com.jaldezo.wohai.model;

/**
 * 微信 access_token 接口的返回。
 */
public class WeChatAccess {

	/**
	 * The field names follow the interface's JSON keys, so keep them as they are.
	 */
	private String access_token;
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}
}
