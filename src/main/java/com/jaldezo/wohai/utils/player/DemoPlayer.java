package com.jaldezo.wohai.utils.player;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player over ExoPlayer in the manner of the ExoPlayer demo: the RendererBuilder builds the
 * renderers for the stream (asynchronously), then the ExoPlayer is prepared; listeners hear the
 * player's states and errors.
 */
public class DemoPlayer implements ExoPlayer.Listener {

	/** Builds the renderers of a stream and calls onRenderers or onRenderersError. */
	public interface RendererBuilder {
		void buildRenderers(DemoPlayer player);

		void cancel();
	}

	public interface Listener {
		void onStateChanged(boolean playWhenReady, int playbackState);

		void onError(Exception e);

		void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
	}

	public static final int RENDERER_COUNT = 2;

	private final RendererBuilder mRendererBuilder;
	private final ExoPlayer mPlayer;
	/**
	 * Copy-on-write, so callbacks iterate over a snapshot and a listener added during a callback
	 * causes no ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
	private Surface mSurface;
	private boolean mPlayWhenReady;

	public DemoPlayer(RendererBuilder rendererBuilder) {
		mRendererBuilder = rendererBuilder;
		mPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
		mPlayer.addListener(this);
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	public void prepare() {
		// Listeners hear STATE_PREPARING at once, before the build (which may be asynchronous),
		// along with the last playWhenReady set.
		onPlayerStateChanged(mPlayWhenReady, ExoPlayer.STATE_PREPARING);
		mRendererBuilder.buildRenderers(this);
	}

	/** Called by the RendererBuilder when the stream's renderers are built. */
	void onRenderers() {
		mPlayer.prepare();
	}

	/** Called by the RendererBuilder when the stream cannot be played. */
	void onRenderersError(Exception e) {
		// Build errors go only to the listeners, and the ExoPlayer is left unprepared.
		for (Listener listener : mListeners) {
			listener.onError(e);
		}
	}

	public void setSurface(Surface surface) {
		mSurface = surface;
	}


	public void blockingClearSurface() {
		mSurface = null;
	}

	public void setBackgrounded(boolean backgrounded) {
		// Backgrounding clears the surface; it stays null until setSurface is called again.
		if (backgrounded) {
			blockingClearSurface();
		}
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		// Stored so that prepare() reports the current value.
		mPlayWhenReady = playWhenReady;
		mPlayer.setPlayWhenReady(playWhenReady);
	}

	public void release() {
		// Cancel comes first, so a build still running is told to stop before the player is
		// released.
		mRendererBuilder.cancel();
		mSurface = null;
		mPlayer.release();
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		for (Listener listener : mListeners) {
			listener.onStateChanged(playWhenReady, playbackState);
		}
	}
}
