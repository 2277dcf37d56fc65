/*
 * Minimal anchor view of an id, nickname and avatar URL; Anchors implements it.
 */
package com.jaldezo.wohai.model.search;

public interface IBaseAnchor {
	long getId();
	String getNickName();
	String getAvatarUrl();
}
