/*
 * One participation log entry: user fields (uid, nickname, avatar URL, event id), creation and
 * award times, the count bought, the lucky number, and the period and person-trip counts. Every
 * method only reads or writes one field, with no conversion or checks.
 */
package com.jaldezo.wohai.model.treasure;

public class DetailLogItem {

	private long currentPeriod;	//当前参与的期
	private long uid;
	private String nickName;
	private String eventid;
	private String avatarUrl;
	/**
	 * Both times are stored as raw strings; nothing here parses or orders them.
	 */
	private String createTime;
	private String awardTime;
	/**
	 * buyNumbers and luckyNumber are independent ints; nothing here checks them against each other
	 * or against personTrips.
	 */
	private int buyNumbers;
	private int luckyNumber;
	private int personTrips;	//当前参与的人次

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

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

	public long getCurrentPeriod() {
		return currentPeriod;
	}

	public void setCurrentPeriod(long currentPeriod) {
		this.currentPeriod = currentPeriod;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getPersonTrips() {
		return personTrips;
	}

	public void setPersonTrips(int personTrips) {
		this.personTrips = personTrips;
	}
}
