package com.jaldezo.wohai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** A list adapter whose rows are drawn by the caller's ICustomRom. */
public class CustomRomAdapter<T> extends BaseAdapter {

	/**
	 * May be null: getCount then reports 0, but getItem, addDatas and removeData need a list. None
	 * of the setters call notifyDataSetChanged, so the caller must.
	 */
	private List<T> mDatas;
	private ICustomRom<T> mCustomRom;

	public CustomRomAdapter(List<T> datas, ICustomRom<T> customRom) {
		mDatas = datas;
		mCustomRom = customRom;
	}

	public void setDatas(List<T> datas) {
		mDatas = datas;
	}

	public List<T> getDatas() {
		return mDatas;
	}

	/**
	 * Appends to the current list in place, so that list must be non-null and modifiable.
	 */
	public void addDatas(List<T> datas) {
		mDatas.addAll(datas);
	}

	public void removeData(int position) {
		mDatas.remove(position);
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The callback gets the whole list and picks its row by position.
		return mCustomRom.getView(position, convertView, parent, mDatas);
	}

	public interface ICustomRom<T> {
		View getView(int position, View convertView, ViewGroup parent, List<T> datas);
	}
}
