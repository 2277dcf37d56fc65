/*
 * Presents a RewardData as a serializable chat entry through the IChatShowable methods.
 */
package com.jaldezo.wohai.model.mqtt;

import com.jaldezo.wohai.model.IChatShowable;

import java.io.Serializable;

public class RewardAnchor implements  Serializable, IChatShowable{
	private int type;
	private RewardData data;

	@Override
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public RewardData getData() {
		return data;
	}

	public void setData(RewardData data) {
		this.data = data;
	}

	/**
	 * Calling this or getSContent before setData throws NullPointerException.
	 */
	@Override
	public String getNick() {
		return data.getUserNickName();
	}

	@Override
	public String getSContent() {
		// delta/10000 is integer division, so a delta of 25000 shows as 2 and anything under 10000
		// as 0.
		StringBuilder sb = new StringBuilder();
		sb.append("打赏 ")
				.append(" ")
				.append(data.getAnchorNickName())
				.append(data.getDelta()/10000).append("万财富值");
		return sb.toString();
	}

	@Override
	public String getTime() {
		return "";
	}
}
