package com.jaldezo.wohai.model;

/** How many of one gift (gid) a user holds, as sent back after giving a gift. */
public class GoodsInventories {

	private long gid;
	private long count;

	public long getGid() {
		return gid;
	}

	public long getCount() {
		return count;
	}
}
