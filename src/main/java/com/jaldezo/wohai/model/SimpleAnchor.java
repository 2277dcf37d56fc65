package com.jaldezo.wohai.model;

/** An anchor as a row of an anchor list. status: 0 offline, 1 live, 2 resting. */
public class SimpleAnchor {
	private long anchorId;
	private String nickname;
	private String photo;
	/**
	 * Compare it with 0, 1 or 2, as in the class comment; no other value is given a meaning here.
	 */
	private int status;
	private boolean cheating;
	private int level;
	private int audience;

	public long getAnchorId() {
		return anchorId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public int getStatus() {
		return status;
	}

	public boolean isCheating() {
		return cheating;
	}

	public int getLevel() {
		return level;
	}

	public int getAudience() {
		return audience;
	}
}
