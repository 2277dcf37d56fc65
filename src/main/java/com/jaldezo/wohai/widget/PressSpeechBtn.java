/*
 * Provides a push-to-talk button. Pressing starts speech capture through a SpeechUtil and shows a
 * SpeechUIWin overlay, and releasing or cancelling stops both. It registers itself as the
 * SpeechUtil's listener so that recognition results, volume levels and errors come back here.
 * Results go on to the SpeechResultCallback, volume drives the overlay and a no-speech error
 * closes it. setSpeechUtil and setSpeechResultcall must both be called before the first touch.
 */
package com.jaldezo.wohai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaldezo.wohai.utils.SpeechUIWin;
import com.jaldezo.wohai.utils.SpeechUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class PressSpeechBtn extends TextView implements View.OnTouchListener,SpeechUtil.OnSpeechUtilListener{


	private SpeechUtil speechUtil;
	private static final String TAG = "PressSpeechBtn";

	private SpeechUIWin mSpeechUIWin;
	private boolean needLogin;
	
	public void setNeedLogin(boolean needLogin){
		this.needLogin = needLogin;
	}

	public void setSpeechUtil(SpeechUtil speechUtil) {
		this.speechUtil = speechUtil;
		// Registers this button as the SpeechUtil's listener, so a SpeechUtil shared with another
		// view stops reporting to that view.
		speechUtil.setmOnSpeechUtilListener(this);
	}

	public void setSpeechResultcall(SpeechResultCallback speechResultcall) {
		this.speechResultcall = speechResultcall;
	}

	public PressSpeechBtn(Context context,AttributeSet attributeSet) {
		super(context,attributeSet);
		
		if(mSpeechUIWin == null){
			mSpeechUIWin = new SpeechUIWin(getContext(), PressSpeechBtn.this);
		}
		setOnTouchListener(this);
	}

	private SpeechResultCallback speechResultcall;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		NBSEventTrace.onTouchEvent(v, event);

		// The callback runs for every touch event, including moves and releases, and before the
		// login check, so it also fires when recording is blocked.
		this.speechResultcall.beginToSpeech();
		// When login is required, recording does not start and neither the label nor the overlay
		// changes.
		if(!needLogin){
			setSpeechEventListner(event);
		}
		// Returning false leaves the event unconsumed, so the TextView's own touch handling still
		// runs.
		return false;
	}
	
	private void setSpeechEventListner(MotionEvent event){
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.setText("松开结束");
			speechUtil.onSpeechBegin();
			mSpeechUIWin.show();
		    break;

		// A cancelled press (e.g. a parent took the gesture) ends like a release.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.setText("请按住说话");
			speechUtil.onSpeechStop();
			mSpeechUIWin.dismiss();
	        break;

	    case MotionEvent.ACTION_MOVE:
	    	Log.e(TAG,"ACTION_MOVE");
	        break;

		}
		return;
	}

	public interface SpeechResultCallback{
		public void getSpeechResult(String result, int id);

		public void beginToSpeech();
	}

	//回调
	@Override
	public void getSpeechResult(String result, int id) {
		speechResultcall.getSpeechResult(result, id);
	}

	@Override
	public void onVolumeChanged(int mVolumeLevel) {
		mSpeechUIWin.setVolum(mVolumeLevel);
	}

	@Override
	public void onError(int errorCode) {
		// Only the no-speech error closes the overlay; other error codes leave it showing until
		// the press ends.
		if(errorCode == SpeechUtil.ERROR_NO_SPEECH)
		mSpeechUIWin.dismiss();
	}
}
