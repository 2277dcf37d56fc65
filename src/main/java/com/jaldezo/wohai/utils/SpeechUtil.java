package com.jaldezo.wohai.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;

import com.jaldezo.wohai.activity.room.voice.DefaultTextOuter;
import com.jaldezo.wohai.activity.room.voice.IVoiceTextOuter;

import java.util.ArrayList;

/**
 * Push-to-talk dictation through the device's speech recogniser: the recognised text goes into the
 * target EditText, and the listener hears the result, the volume (0..30) and errors (10118 = no
 * speech heard).
 */
public class SpeechUtil implements RecognitionListener {
	public static final int ERROR_NO_SPEECH = 10118;

	public interface OnSpeechUtilListener {
		void getSpeechResult(String result, int id);

		void onVolumeChanged(int level);

		void onError(int errorCode);
	}

	private EditText mTarget;
	private SpeechRecognizer mRecognizer;
	private IVoiceTextOuter mTextOuter = new DefaultTextOuter();
	private OnSpeechUtilListener mOnSpeechUtilListener;

	public SpeechUtil(Activity activity, EditText target) {
		mTarget = target;
		// createSpeechRecognizer must be called on the main thread, and its callbacks arrive
		// there.
		mRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
		mRecognizer.setRecognitionListener(this);
	}

	public void setmOnSpeechUtilListener(OnSpeechUtilListener listener) {
		mOnSpeechUtilListener = listener;
	}

	public void onSpeechBegin() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		mRecognizer.startListening(intent);
	}

	public void onSpeechStop() {
		mRecognizer.stopListening();
	}

	public void onSpeechDestroy() {
		// After destroy this recognizer can't be used again; a new SpeechUtil is needed to listen
		// again.
		mRecognizer.destroy();
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (texts != null && !texts.isEmpty()) {
			// Only the first candidate is used, the most confident one.
			mTextOuter.putTextIntoView(mTarget, texts.get(0));
			if (mOnSpeechUtilListener != null) {
				// The second argument is the result's length, e.g. 5 for a five-character phrase.
				mOnSpeechUtilListener.getSpeechResult(texts.get(0), texts.get(0).length());
			}
		}
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		if (mOnSpeechUtilListener != null) {
			// Scaled by 3 and floored at 0: 10 dB gives 30, and -2 dB gives 0.
			mOnSpeechUtilListener.onVolumeChanged((int) Math.max(0, rmsdB * 3));
		}
	}

	@Override
	public void onError(int error) {
		if (mOnSpeechUtilListener != null) {
			// No match and speech timeout both become ERROR_NO_SPEECH (10118); every other code
			// passes through unchanged.
			mOnSpeechUtilListener.onError(error == SpeechRecognizer.ERROR_NO_MATCH
					|| error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT ? ERROR_NO_SPEECH : error);
		}
	}

	/**
	 * RecognitionListener requires the callbacks from here on; they do nothing.
	 */
	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
