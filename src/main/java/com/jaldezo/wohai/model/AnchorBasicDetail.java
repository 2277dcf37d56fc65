package com.jaldezo.wohai.model;

/**
 * 主播基本资料（/live/{aid}/basic-info 的 JSON，主播修改后原样 POST 回去）。生日格式 "年-月-日"。
 */
public class AnchorBasicDetail {

	/**
	 * Nickname, location, avatar, level and status have no setters. Because the object is posted
	 * back as received, they return unchanged.
	 */
	private String anchorNickname;
	private String location;
	private String avatarUrl;
	private int anchorLevel;
	private int status; // 1 直播中
	/**
	 * The measurements stay 0 unless set.
	 */
	private int height;
	private int weight;
	private int chest;
	private int waist;
	private int hip;
	/**
	 * Kept as the "year-month-day" string and sent back as-is, never parsed here.
	 */
	private String birthday;
	private String profession;
	private String hobby;
	private String intro;

	public String getAnchorNickname() {
		return anchorNickname;
	}

	public String getLocation() {
		return location;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public int getAnchorLevel() {
		return anchorLevel;
	}

	public int getStatus() {
		return status;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getChest() {
		return chest;
	}

	public void setChest(int chest) {
		this.chest = chest;
	}

	public int getWaist() {
		return waist;
	}

	public void setWaist(int waist) {
		this.waist = waist;
	}

	public int getHip() {
		return hip;
	}

	public void setHip(int hip) {
		this.hip = hip;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}
}
