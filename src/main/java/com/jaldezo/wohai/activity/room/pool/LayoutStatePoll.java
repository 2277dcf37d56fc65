/*
 * Hands out one IRoomState object per State key. It builds a chat, emotion or gift state the first
 * time its key is asked for and reuses that object afterwards, until clean empties the cache.
 */
package com.jaldezo.wohai.activity.room.pool;

import com.jaldezo.wohai.activity.room.state.IRoomState;
import com.jaldezo.wohai.activity.room.state.StateChat;
import com.jaldezo.wohai.activity.room.state.StateEmotion;
import com.jaldezo.wohai.activity.room.state.StateGift;

import java.util.HashMap;

public class LayoutStatePoll
{
	public enum State
	{
		Chat,Emotion,Gift;
	}
	
	private static LayoutStatePoll mInstance;
	/**
	 * Keyed by the enum, so it holds at most three states.
	 */
	private HashMap<State, IRoomState> mStatePool;
	
	public LayoutStatePoll()
	{
		mStatePool = new HashMap<LayoutStatePoll.State, IRoomState>();
	}
	
	public LayoutStatePoll getInstance()
	{
		if(mInstance == null)
			mInstance = new LayoutStatePoll();
		
		return mInstance;
	}
	
	/**
	 * States are cached per key, so each call for the same key returns the same object.
	 */
	public IRoomState getState(State state)
	{
		IRoomState resultState = null;
		if(mStatePool.containsKey(state))
			resultState = mStatePool.get(state);
		else
		{
			switch (state)
			{
				case Chat:
					resultState = new StateChat();
					break;
				case Emotion:
					resultState = new StateEmotion();
					break;
				case Gift:
					resultState = new StateGift();
					break;
				default:
					break;
			}
			mStatePool.put(state, resultState);
		}
		
		return resultState;
	}
	
	/**
	 * After clearing, the next getState call for any key builds a fresh state object.
	 */
	public void clean()
	{
		if(mStatePool != null)
			mStatePool.clear();
	}
}
