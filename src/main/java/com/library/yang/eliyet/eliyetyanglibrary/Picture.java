package com.library.yang.eliyet.eliyetyanglibrary;

import android.os.Parcel;
import android.os.Parcelable;

/** A picture on the device, by its file path. */
public class Picture implements Parcelable {
	/**
	 * equals is not overridden. Two Pictures with the same path differ, and unparcelling makes new
	 * instances.
	 */
	private String path;

	public Picture(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the path is written, and createFromParcel reads it back.
		dest.writeString(path);
	}

	public static final Creator<Picture> CREATOR = new Creator<Picture>() {
		@Override
		public Picture createFromParcel(Parcel source) {
			return new Picture(source.readString());
		}

		@Override
		public Picture[] newArray(int size) {
			return new Picture[size];
		}
	};
}
