package com.jaldezo.wohai.activity.room;

// TEMP stub until RoomActivity lands on main.
public class RoomActivity extends android.app.Activity {
	public static long time;
}
