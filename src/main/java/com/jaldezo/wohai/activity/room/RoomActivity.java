package com.jaldezo.wohai.activity.room;

import com.jaldezo.wohai.base.BaseActivity;

// TEMP stub until helper E's RoomActivity lands on main.
public class RoomActivity extends BaseActivity {
	public static long time;
}
