// Stand-in for ExoPlayer 1.x: the player states a player reports, and a player that decodes nothing:
// prepare reports PREPARING and then READY to its listeners on the thread that made it.
package com.google.android.exoplayer;

import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

public interface ExoPlayer {
	int STATE_IDLE = 1;
	int STATE_PREPARING = 2;
	int STATE_BUFFERING = 3;
	int STATE_READY = 4;
	int STATE_ENDED = 5;

	interface Listener {
		void onPlayerStateChanged(boolean playWhenReady, int playbackState);
	}

	void addListener(Listener listener);

	void prepare();

	void setPlayWhenReady(boolean playWhenReady);

	void release();

	final class Factory {
		/**
		 * rendererCount is ignored here, while ExoPlayer 1.x builds the player for that many track
		 * renderers.
		 */
		public static ExoPlayer newInstance(int rendererCount) {
			return new ExoPlayer() {
				private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
				private final Handler mHandler = new Handler();
				private boolean mPlayWhenReady;

				private void report(final int state) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							for (Listener listener : mListeners) {
								listener.onPlayerStateChanged(mPlayWhenReady, state);
							}
						}
					});
				}

				@Override
				public void addListener(Listener listener) {
					mListeners.add(listener);
				}

				@Override
				public void prepare() {
					report(STATE_PREPARING);
					report(STATE_READY);
				}

				@Override
				public void setPlayWhenReady(boolean playWhenReady) {
					mPlayWhenReady = playWhenReady;
				}

				@Override
				public void release() {
					mHandler.removeCallbacksAndMessages(null);
					mListeners.clear();
				}
			};
		}
	}
}
