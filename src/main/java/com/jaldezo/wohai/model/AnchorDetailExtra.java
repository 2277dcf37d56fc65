/*
 * Carries four float scores and a list of AnchorTag entries behind plain accessors.
 */
package com.jaldezo.wohai.model;

import java.util.ArrayList;

public class AnchorDetailExtra {
	// 评分
	private float beautyScore;          // 颜值,
	private float bodyScore;            // 身材,
	private float compositeScore;       // 综合评分,
	private float interactionScore;     // 互动,
	// 标签
	private ArrayList<AnchorTag> tags;

	public float getBeautyScore() {
		return beautyScore;
	}

	public void setBeautyScore(float beautyScore) {
		this.beautyScore = beautyScore;
	}

	public float getBodyScore() {
		return bodyScore;
	}

	public void setBodyScore(float bodyScore) {
		this.bodyScore = bodyScore;
	}

	public float getCompositeScore() {
		return compositeScore;
	}

	public void setCompositeScore(float compositeScore) {
		this.compositeScore = compositeScore;
	}

	public float getInteractionScore() {
		return interactionScore;
	}

	public void setInteractionScore(float interactionScore) {
		this.interactionScore = interactionScore;
	}

	/**
	 * Returns the stored list itself, so changes made by a caller show up in this object. It is
	 * null unless something assigned it.
	 */
	public ArrayList<AnchorTag> getTags() {
		return tags;
	}

	public void setTags(ArrayList<AnchorTag> tags) {
		this.tags = tags;
	}
}
