/*
 * Switches the room screen between layout states: it hides the state shown last, shows the new one
 * and remembers it, and the first switch hides nothing.
 */
package com.jaldezo.wohai.activity.room;

import com.jaldezo.wohai.activity.room.state.IRoomState;

public class LayoutStateCenter
{
	private RoomActivity mContext;
	private IRoomState mCurrentState;
	
	public LayoutStateCenter(RoomActivity mContext)
	{
		this.mContext = mContext;
	}

	public void changeStateTo(IRoomState roomState)
	{
		if(mCurrentState != null)
			mCurrentState.hide(mContext);
		
		roomState.show(mContext);
		mCurrentState = roomState;
	}
}
