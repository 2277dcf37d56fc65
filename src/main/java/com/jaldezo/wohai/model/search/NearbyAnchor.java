package com.jaldezo.wohai.model.search;

/**
 * 附近 / 搜索结果中的主播，字段与 Anchors 相同，另有直播状态（1 直播中）。
 */
public class NearbyAnchor extends Anchors {

	/**
	 * Only status 1 means live; other values get no meaning here.
	 */
	private int status;

	public int getStatus() {
		return status;
	}
}
