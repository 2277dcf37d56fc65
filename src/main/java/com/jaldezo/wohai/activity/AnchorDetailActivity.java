package com.jaldezo.wohai.activity;

// TEMP stub until the real class lands on main.
public class AnchorDetailActivity extends com.jaldezo.wohai.base.BaseActivity {
}
