/*
 * Serializable record of one user's results: nickname, uid and four int counters (bonus, popular,
 * chip, reward), each with a plain getter and setter and no derived values.
 */
package com.jaldezo.wohai.model.mqtt;

import java.io.Serializable;

public class BonusUser implements Serializable {
	private String nickName;
	private long uid;
	/**
	 * The int counters accept any value, including negatives; nothing here totals or checks them.
	 */
	private int bonus;
	private int popular;
	private int chip; 		//获得筹码数量
	private int reward;
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public void setUid(long uid) {
		this.uid = uid;
	}
	
	public void setBonus(int bonus) {
		this.bonus = bonus;
	}
	
	public void setPopular(int popular) {
		this.popular = popular;
	}
	
	public void setChip(int chip) {
		this.chip = chip;
	}
	
	public void setReward(int reward) {
		this.reward = reward;
	}
	
	public String getNickName() {
		return nickName;
	}
	
	public long getUid() {
		return uid;
	}
	
	public int getBonus() {
		return bonus;
	}
	
	public int getPopular() {
		return popular;
	}
	
	public int getChip() {
		return chip;
	}
	
	public int getReward() {
		return reward;
	}
}
