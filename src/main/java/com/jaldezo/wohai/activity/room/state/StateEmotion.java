/*
 * Opens the emotion panel. show hides the keyboard, turns the emotion button into a keyboard
 * button and slides the panel in at the bottom. It then stacks the chat input group above the
 * panel and the pager above that, and records the emotion status. hide only swaps the button back
 * and removes the panel from the layout.
 */
package com.jaldezo.wohai.activity.room.state;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.room.RoomActivity;

/**
 * 表情面板
 */
public class StateEmotion implements IRoomState
{
	@Override
	public void show(RoomActivity activity)
	{
		activity.hideKeyboard();
		activity.getEmotion_IB().setBackgroundResource(R.drawable.keyboard_btn);
		// The height the panel has now is reused, so the new bottom-aligned params keep the
		// panel's size.
		int emotionHeight = activity.getEmotionGroup().getHeight();
		
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
																					emotionHeight);
		layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		activity.getEmotionGroup().setLayoutParams(layoutParams3);
		
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom);
		activity.getEmotionGroup().startAnimation(animation);
		activity.getEmotionGroup().setVisibility(View.VISIBLE);
		
		
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
																					LayoutParams.WRAP_CONTENT);
		// The input group sits directly above the panel, so the pager placed above the input group
		// ends up above both.
		layoutParams2.addRule(RelativeLayout.ABOVE, R.id.room_main_activity_emotion_group);
		activity.getChatPutinGroup().setLayoutParams(layoutParams2);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				  																	LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ABOVE, R.id.chat_putin_group);
		activity.getViewPager().setLayoutParams(layoutParams);
		
		activity.setCurrentLayoutState(RoomActivity.STATUS_CHOICE_EMOTION);
	}

	@Override
	public void hide(RoomActivity activity)
	{
		activity.getEmotion_IB().setBackgroundResource(R.drawable.emotion_btn);
		activity.getEmotionGroup().setVisibility(View.GONE);
	}
}
