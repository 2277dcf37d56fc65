package com.jaldezo.wohai.activity.message;

/** TEMP: stands in for [D]'s chat screen until it lands on main. */
public class ChatActivityMessage extends android.app.Activity {
}
