/*
 * Shows the gift panel in front of the other children of its parent and records the gift status;
 * hide removes the panel and returns to the default play status.
 */
package com.jaldezo.wohai.activity.room.state;

import android.view.View;

import com.jaldezo.wohai.activity.room.RoomActivity;

/**
 * 礼物面板
 */
public class StateGift  implements IRoomState
{
	@Override
	public void show(RoomActivity activity)
	{
		activity.setCurrentLayoutState(RoomActivity.STATUS_CHOICE_PRESENT);
		activity.getPresentGroup().setVisibility(View.VISIBLE);
		activity.getPresentGroup().bringToFront();
	}

	@Override
	public void hide(RoomActivity activity)
	{
		activity.getPresentGroup().setVisibility(View.GONE);
		activity.setCurrentLayoutState(RoomActivity.STATUS_DEFAULT_PLAY);
	}
}
