package com.jaldezo.wohai.activity.family;

// TEMP stub until NoFamilyActivity lands on main.
public class NoFamilyActivity extends android.app.Activity {
}
