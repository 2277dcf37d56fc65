package com.library.yang.eliyet.eliyetyanglibrary.watched;

import java.util.Observable;

/** Tab titles; changing one tells the observers its Integer index. */
public class Titles extends Observable {
	private String[] mTitles;

	public Titles(String[] titles) {
		// The array is not copied, so setTitleByIndex writes into the caller's array.
		mTitles = titles;
	}

	public String getTitleByIndex(int index) {
		return mTitles[index];
	}

	public void setTitleByIndex(String title, int index) {
		mTitles[index] = title;
		// Without setChanged, notifyObservers tells no one.
		setChanged();
		notifyObservers(Integer.valueOf(index));
	}
}
