package com.jaldezo.wohai.model;

import java.util.List;

/** One page of a list answer: the rows in "content", plus "last" and "totalElements". */
public class HaveListDataModel<T> {
	private List<T> content;
	private boolean last;
	private long totalElements;

	public List<T> getContent() {
		return content;
	}

	/** The page's rows (the same list as getContent). */
	public List<T> getData() {
		return content;
	}

	public boolean isLast() {
		return last;
	}

	public long getTotalElements() {
		return totalElements;
	}
}
