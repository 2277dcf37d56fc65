package com.jaldezo.wohai.model;

import java.util.ArrayList;
import java.util.List;

/** The rows loaded so far over all pages of a list screen. */
public class PageDataList<T> {
	/**
	 * Starts empty, so size() is 0 before any page loads.
	 */
	private List<T> data = new ArrayList<T>();

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	/**
	 * Same as setData: it replaces the list and does not append to it.
	 */
	public void setContent(List<T> data) {
		this.data = data;
	}

	public T get(int position) {
		return data.get(position);
	}

	public int size() {
		return data.size();
	}
}
