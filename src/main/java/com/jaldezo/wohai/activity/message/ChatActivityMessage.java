package com.jaldezo.wohai.activity.message;

// TEMP stub until the real class lands on main.
public class ChatActivityMessage extends com.jaldezo.wohai.base.BaseActivity {
}
