/*
 * Puts the room screen into text-chat mode. show focuses the chat input, pins the chat input group
 * to the bottom in place of the default group, and places the message pager above it with a
 * translucent background. hide brings back the default group, the plain background and the pager
 * position, then hides the keyboard. Both methods end by recording the matching status on the
 * activity.
 */
package com.jaldezo.wohai.activity.room.state;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.room.RoomActivity;
import com.jaldezo.wohai.fragment.ChatListFragment;

/**
 * 文本输入框
 */
public class StateChat implements IRoomState
{
	@Override
	public void show(RoomActivity activity)
	{
		ChatListFragment publicChat = activity.getPublicChatFragment();
		ChatListFragment privateChat= activity.getPrivateChatFragment();
		
		// Read before the layout changes below resize the pager; afterwards only lists that were
		// at their last item get refreshSelection.
		boolean isPublicLastViewShowing = publicChat.isLastViewShowing();
		boolean isPrivatecLastViewShowing= privateChat.isLastViewShowing();
		
		activity.getPutinChat_ET().requestFocus();
		// Puts the cursor after any existing text; for example, a 5-character draft gets the
		// cursor at 5.
		activity.getPutinChat_ET().setSelection(activity.getPutinChat_ET().getText().toString().length());
		        
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
																					LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		activity.getChatPutinGroup().setLayoutParams(layoutParams2);
		activity.getDefaultPutinGroup().setVisibility(View.INVISIBLE);
		activity.getChatPutinGroup().setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				  																	LayoutParams.WRAP_CONTENT);
		// The pager is anchored above the chat input group, which was pinned to the bottom just
		// above.
		layoutParams.addRule(RelativeLayout.ABOVE, R.id.chat_putin_group);
		activity.getViewPager().setLayoutParams(layoutParams);
		activity.getViewPager().setBackgroundColor(activity.getResources().getColor(R.color.main_background_alpha33));
		
		if(isPublicLastViewShowing)
			publicChat.refreshSelection();
		
		if(isPrivatecLastViewShowing)
			privateChat.refreshSelection();
		
		activity.setCurrentLayoutState(RoomActivity.STATUS_CHAT);
	}

	@Override
	public void hide(RoomActivity activity)
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
																				   LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ABOVE, R.id.default_putin_group);
		activity.getViewPager().setLayoutParams(layoutParams);
		activity.getViewPager().setBackgroundColor(activity.getResources().getColor(R.color.main_background));
		
		// The default input group comes back and the chat input group is hidden, as show() swapped them.
		activity.getDefaultPutinGroup().setVisibility(View.VISIBLE);
		activity.getChatPutinGroup().setVisibility(View.INVISIBLE);
		
		activity.hideKeyboardDelay();
		
		activity.setCurrentLayoutState(RoomActivity.STATUS_DEFAULT_PLAY);
	}
}
