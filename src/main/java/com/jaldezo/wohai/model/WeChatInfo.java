package com.jaldezo.wohai.model;

/**
 * 微信用户信息。
 */
public class WeChatInfo {

	/**
	 * unionid is the same across an account's apps; openid differs per app.
	 */
	private String unionid;
	private String openid;
	private String nickname;
	private String headimgurl;

	public String getUnionid() {
		return unionid;
	}

	public String getOpenid() {
		return openid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
