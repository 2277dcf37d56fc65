package com.jaldezo.wohai.activity;

// TEMP stub until the real class lands on main.
public class RechargeActivity extends com.jaldezo.wohai.base.BaseActivity {
}
