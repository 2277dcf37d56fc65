/*
 * Writes a piece of text into a given edit field.
 */
package com.jaldezo.wohai.activity.room.voice;

import android.widget.EditText;

/**
 * 文本填充器
 */
public interface IVoiceTextOuter 
{
	void putTextIntoView(EditText targetView, CharSequence result);
}
