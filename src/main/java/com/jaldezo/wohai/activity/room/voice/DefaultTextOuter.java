package com.jaldezo.wohai.activity.room.voice;

import android.widget.EditText;

public class DefaultTextOuter implements IVoiceTextOuter
{
	@Override
	public void putTextIntoView(EditText targetView, CharSequence result)
	{
		// Replaces the selected range with the result, or inserts at the cursor when nothing is
		// selected; a range selected backwards starts at its end.
		targetView.getText().replace(Math.min(targetView.getSelectionStart(), targetView.getSelectionEnd()),
								   	 Math.max(targetView.getSelectionStart(), targetView.getSelectionEnd()),
								   	 result);
	}
}
