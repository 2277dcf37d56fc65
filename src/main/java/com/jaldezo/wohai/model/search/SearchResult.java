package com.jaldezo.wohai.model.search;

/**
 * 按昵称搜索到的主播。
 */
public class SearchResult {

	private long anchorId;
	private String nickname;
	private String photo;

	public long getAnchorId() {
		return anchorId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return photo;
	}
}
