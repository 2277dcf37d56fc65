/*
 * Holds one winner's uid, nickname, event id, avatar URL, award time, bought count and lucky
 * number, with plain getters and setters. Its fields match DetailLogItem's minus currentPeriod,
 * createTime and personTrips. No conversion between the two classes exists here, so values are
 * copied field by field.
 */
package com.jaldezo.wohai.model.treasure;

//中奖者
public class Winner {

	private long uid;			//中奖用户id;
	private String nickName;
	private String eventid;
	private String avatarUrl;
	/**
	 * Kept as a raw string with no parsing.
	 */
	private String awardTime;
	private int buyNumbers;
	private int luckyNumber;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getAwardTime() {
		return awardTime;
	}

	public void setAwardTime(String awardTime) {
		this.awardTime = awardTime;
	}

	public String getEventid() {
		return eventid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getBuyNumbers() {
		return buyNumbers;
	}

	public void setBuyNumbers(int buyNumbers) {
		this.buyNumbers = buyNumbers;
	}

	public int getLuckyNumber() {
		return luckyNumber;
	}

	public void setLuckyNumber(int luckyNumber) {
		this.luckyNumber = luckyNumber;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
