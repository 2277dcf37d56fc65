package com.jaldezo.wohai.activity;

public class AnchorDetailActivity extends android.app.Activity {
}
