package com.jaldezo.wohai.activity.message;

import com.jaldezo.wohai.base.BaseActivity;

// TEMP stub until helper D's ChatActivityMessage lands on main.
public class ChatActivityMessage extends BaseActivity {
}
