/*
 * Drives a gift box through display states: changeStateTo records the requested state and hands
 * the work to a per-state object (BoxShow, BoxWait, BoxSuccess or BoxNoMore), each created lazily
 * once and then reused. mCancel remembers which state object must be cancelled when the box leaves
 * view, and Disappear and Error cancel and clear it. Entering Show posts a delayed message that
 * forces Disappear after five seconds, and entering Wait removes that message. The uid, aid and
 * period set beforehand are copied into BoxWait each time Wait is entered.
 */
package com.jaldezo.wohai.module;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jaldezo.wohai.module.state.BoxNoMore;
import com.jaldezo.wohai.module.state.BoxShow;
import com.jaldezo.wohai.module.state.BoxSuccess;
import com.jaldezo.wohai.module.state.BoxWait;
import com.jaldezo.wohai.module.state.ICancel;

/**
 * 礼物宝箱控制器
 * 宝箱是默认隐藏的，
 * 展现出来后，5秒后隐藏，
 * 
 *
 */
public class BoxControl {

	private static final String TAG = "BoxControl";
	
	/**
	 * 目前已选中的uid和aid
	 */
	private long mUid, mAid;
	
	/**
	 * 时间间隔
	 */
	private long mPeriod;
	
	private Context mContext;
	
	/**
	 * 当前状态
	 */
	private State mCurrentState;
	
	private final int WhatDisappear = 1;
	private Handler mHandler;
	
	/**
	 * Delay in milliseconds before a shown box is sent to Disappear (5 × 1000 = 5000 ms).
	 */
	private final long mTimeout = 5 * 1000;
	
	/**
	 * 状态
	 *
	 */
	public enum State {
		/** 显示宝箱 */
		Show(1),
		/**等待宝箱打开*/
		Wait(2),
		/**宝箱成功打开*/
		Success(3),
		/**错误*/
		Error(4),
		/**隐藏*/
		Disappear(5),
		/**时间不够 */
		TimeNotEnough(6),
		/**超过最大领取次数*/
		OutOfMax(7),
		/**宝箱消失*/
		NoMore(8)
		;
		
		private int state;
		private State(int state) {
			this.state = state;
		}
		public int getState() {
			return state;
		}
	}
	
	
	/**
	 * 各个状态的实现
	 */
	private BoxShow mBoxShow;
	private BoxWait mBoxWait;
	private BoxSuccess mBoxSuccess;
	private BoxNoMore mBoxNoMore;
	/**
	 * 各个状态实现是否需要取消
	 */
	private ICancel mCancel;
	
	
	public BoxControl(Context context) {
		mContext = context;
		initMember();
	}
	
	private void initMember() {
		// The Handler is built without a Looper argument, so it binds to the thread that
		// constructs BoxControl, and the delayed disappear message runs changeStateTo on that
		// thread.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case WhatDisappear:
					changeStateTo(State.Disappear);
					break;

				default:
					break;
				}
				return false;
			}
		});
	}
	
	public void setUid(long uid) {
		mUid = uid;
	}
	public void setAid(long aid) {
		mAid = aid;
	}
	public void setPeriod(long period) {
		mPeriod = period;
	}

	/**
	 * 更改控制器状态
	 * @param state 目标状态
	 */
	public void changeStateTo(State state) {
		// A repeated request for the current state is ignored, except for Disappear, which always
		// runs again so a pending cancel still happens.
		if (state != State.Disappear) {
			if (mCurrentState == state) {
				return;
			}
		}
		mCurrentState = state;
		switch (mCurrentState) {
		case Disappear:
			if (mCancel != null) {
				mCancel.cancel();
				mCancel = null;
			}
			break;
		case Show:
			// Show cancels whatever state object was active before taking over mCancel.
			if (mCancel != null) {
				mCancel.cancel();
			}
			if (mBoxShow == null) {
				mBoxShow = new BoxShow(mContext, this);
			}
			mBoxShow.onStateChanged();
			mCancel = mBoxShow;
			// Unless Wait removes this message first, the handler switches the box to Disappear
			// five seconds after it is shown.
			mHandler.sendEmptyMessageDelayed(WhatDisappear, mTimeout);
			break;
		case Wait:
			// Removing the pending disappear message keeps the box on screen while the open
			// request is pending.
			mHandler.removeMessages(WhatDisappear);
			if (mBoxShow == null) {
				Log.e(TAG, "change to wait but not show");
				return;
			}
			if (mBoxWait == null) {
				// BoxWait is built on the BoxShow instance, so Wait works only after Show has been
				// entered at least once; otherwise it logs and returns.
				mBoxWait = new BoxWait(mBoxShow, mUid, mAid, mPeriod, this);
			}
			// The constructor arguments apply only to the first instance, so the current uid, aid
			// and period are pushed again on every Wait.
			mBoxWait.setUid(mUid);
			mBoxWait.setAid(mAid);
			mBoxWait.setPeriod(mPeriod);
			mBoxWait.onStateChanged();
			// mCancel stays the BoxShow during Wait, so a later Disappear or Error cancels through
			// the shown box.
			mCancel = mBoxShow;
			break;
		case Success:
			if (mBoxSuccess == null) {
				mBoxSuccess = new BoxSuccess(mContext, this);
			}
			mBoxSuccess.onStateChanged();
			mCancel = mBoxSuccess;
			break;
		case Error:
			if (mCancel != null) {
				mCancel.cancel();
				mCancel = null;
			}
			break;
		case TimeNotEnough:
			Toast.makeText(mContext, "抢礼盒需间隔1秒。", Toast.LENGTH_SHORT).show();
			break;
		case OutOfMax:
			// The recursive call sets mCurrentState to Disappear, so after OutOfMax the recorded
			// state is Disappear, not OutOfMax.
			changeStateTo(State.Disappear);
			Toast.makeText(mContext, "每人最多抢3个礼盒", Toast.LENGTH_SHORT).show();
			break;
		case NoMore:
			if (mBoxNoMore == null) {
				mBoxNoMore = new BoxNoMore(mContext, this);
			}
			mBoxNoMore.onStateChanged();
			mCancel = mBoxNoMore;
			break;
		default:
			break;
		}
			
	}
}
