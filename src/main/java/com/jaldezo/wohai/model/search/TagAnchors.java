package com.jaldezo.wohai.model.search;

import java.util.List;

/**
 * 一个标签和它下面的几个主播（首页标签行）。
 */
public class TagAnchors {

	private Tag tag;
	/**
	 * Only the few anchors shown on the tag's home row.
	 */
	private List<Anchors> anchors;

	public Tag getTag() {
		return tag;
	}

	public List<Anchors> getAnchors() {
		return anchors;
	}
}
