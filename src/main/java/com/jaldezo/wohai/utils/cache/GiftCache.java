package com.jaldezo.wohai.utils.cache;

import com.jaldezo.wohai.model.easemob.GiftData;

/**
 * 视频礼物缓存。
 */
public class GiftCache {

	/**
	 * Holds one gift at a time; setting a new one replaces the old.
	 */
	private GiftData mVideoPresent;

	public void setVideoPresent(GiftData videoPresent) {
		mVideoPresent = videoPresent;
	}

	public GiftData getVideoPresent() {
		return mVideoPresent;
	}
}
