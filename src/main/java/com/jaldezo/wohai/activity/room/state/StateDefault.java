package com.jaldezo.wohai.activity.room.state;

/**
 * 默认显示状态
 */
public class StateDefault
{
}
