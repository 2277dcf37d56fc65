package com.jaldezo.wohai.activity;

// TEMP stub until AnchorDetailActivity lands on main.
public class AnchorDetailActivity extends android.app.Activity {
}
