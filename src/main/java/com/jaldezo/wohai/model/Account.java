package com.jaldezo.wohai.model;

/**
 * 账号信息（服务器返回的用户 JSON）。
 */
public class Account {

	private long uid;
	private String userName;
	private String userPassword;
	private String nickName;
	private String avatarUrl;
	/**
	 * userType, anchorWealthLevel, userNextLevelThreshold, haiUserName and haiPwd have getters
	 * only. They keep whatever the server JSON set.
	 */
	private int userType;
	private long haiCoin;
	private long wealthsent;
	private long wealthcbgiven;
	private int userWealthLevel;
	private int anchorWealthLevel;
	private long userNextLevelThreshold;
	private long familyId;
	private String familyName;
	private String haiUserName;
	private String haiPwd;
	/**
	 * Write-only here: it has a setter but no getter.
	 */
	private int channel;
	private String address;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getUserType() {
		return userType;
	}

	public long getHaiCoin() {
		return haiCoin;
	}

	public void setHaiCoin(long haiCoin) {
		this.haiCoin = haiCoin;
	}

	public long getWealthsent() {
		return wealthsent;
	}

	public void setWealthsent(long wealthsent) {
		this.wealthsent = wealthsent;
	}

	public long getWealthcbgiven() {
		return wealthcbgiven;
	}

	public void setWealthcbgiven(long wealthcbgiven) {
		this.wealthcbgiven = wealthcbgiven;
	}

	public int getUserWealthLevel() {
		return userWealthLevel;
	}

	public void setUserWealthLevel(int userWealthLevel) {
		this.userWealthLevel = userWealthLevel;
	}

	public int getAnchorWealthLevel() {
		return anchorWealthLevel;
	}

	public long getUserNextLevelThreshold() {
		return userNextLevelThreshold;
	}

	public long getFamilyId() {
		return familyId;
	}

	public void setFamilyId(long familyId) {
		this.familyId = familyId;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getHaiUserName() {
		return haiUserName;
	}

	public String getHaiPwd() {
		return haiPwd;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
