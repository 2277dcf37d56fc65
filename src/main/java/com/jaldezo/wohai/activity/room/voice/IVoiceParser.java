/*
 * Turns a voice model into text, or throws NullModelException.
 */
package com.jaldezo.wohai.activity.room.voice;

import com.jaldezo.wohai.model.voice.VoiceModel;

/**
 *语音解析接口
 */
public interface IVoiceParser
{
	CharSequence parsingModel(VoiceModel model) throws NullModelException;
}
