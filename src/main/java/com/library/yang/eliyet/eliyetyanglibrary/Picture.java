package com.library.yang.eliyet.eliyetyanglibrary;

import android.os.Parcel;
import android.os.Parcelable;

// TEMP stub until helper F2's library lands on main.
public class Picture implements Parcelable {
	public String getPath() {
		return null;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	}
}
