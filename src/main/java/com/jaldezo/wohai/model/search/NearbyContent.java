package com.jaldezo.wohai.model.search;

import java.util.List;

/**
 * 一页主播（附近、按地区/标签筛选）。
 */
public class NearbyContent {

	/**
	 * Holds only content: there is no last flag or total count, unlike PageData.
	 */
	private List<NearbyAnchor> content;

	public List<NearbyAnchor> getContent() {
		return content;
	}
}
