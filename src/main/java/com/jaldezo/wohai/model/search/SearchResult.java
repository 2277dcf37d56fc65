package com.jaldezo.wohai.model.search;

/**
 * 按昵称搜索到的主播，或按名称搜索到的家族。
 */
public class SearchResult {

	private long anchorId;
	private String nickname;
	private String photo;
	/**
	 * id is the family id, read through getFamilyId; anchor rows use anchorId.
	 */
	private long id;
	private String familyName;
	private String familyCover;

	public long getAnchorId() {
		return anchorId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return photo;
	}

	public long getFamilyId() {
		return id;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getFamilyCover() {
		return familyCover;
	}
}
