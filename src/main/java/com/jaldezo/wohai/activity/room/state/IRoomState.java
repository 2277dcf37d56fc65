/*
 * A room layout state that is shown and hidden against the room activity.
 */
package com.jaldezo.wohai.activity.room.state;

import com.jaldezo.wohai.activity.room.RoomActivity;

public interface IRoomState
{
	void show(RoomActivity activity);
	
	void hide(RoomActivity activity);
}
