package com.jaldezo.wohai.model.search;

import java.util.List;

/**
 * 一个区域和它下面的几个主播（首页区域行）。
 */
public class RegionAnchors {

	/**
	 * anchors holds only the few shown on the home row, not the region's full list.
	 */
	private RegonsSize region;
	private List<Anchors> anchors;

	public RegonsSize getRegion() {
		return region;
	}

	public List<Anchors> getAnchors() {
		return anchors;
	}
}
