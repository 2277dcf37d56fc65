package com.jaldezo.wohai.model;

/** One promoted account of the promotion log (POPULARIZE_LOG): when it registered, its nick, what it earned the promoter and, for anchors, its success and fail counts. */
public class PopularizeAnchor {
	private long regTime;
	private String nickName;
	/**
	 * Held as a float, so a money value like 0.1 is only approximate; round it before showing it.
	 */
	private float income;
	private int succ_num;
	private int fail_num;

	public long getRegTime() {
		return regTime;
	}

	public String getNickName() {
		return nickName;
	}

	public float getIncome() {
		return income;
	}

	public int getSucc_num() {
		return succ_num;
	}

	public int getFail_num() {
		return fail_num;
	}
}
