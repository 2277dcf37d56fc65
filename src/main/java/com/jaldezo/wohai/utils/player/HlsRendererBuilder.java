package com.jaldezo.wohai.utils.player;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds the renderers of an HLS stream: fetches its playlist (off the main thread) and hands the
 * player on when it is a playlist, or reports the error.
 */
public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {
	private final String mUserAgent;
	private final String mUrl;
	/**
	 * new Handler() binds to the looper of the thread that builds this object, so results reach
	 * the player on that thread, normally the main one.
	 */
	private final Handler mHandler = new Handler();
	private volatile boolean mCanceled;

	public HlsRendererBuilder(Context context, String userAgent, String url) {
		mUserAgent = userAgent;
		mUrl = url;
	}

	@Override
	public void buildRenderers(final DemoPlayer player) {
		// Reset on each build, so a cancel() from an earlier build does not drop this build's
		// result.
		mCanceled = false;
		new Thread() {
			@Override
			public void run() {
				Exception error = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
					connection.setRequestProperty("User-Agent", mUserAgent);
					InputStream in = connection.getInputStream();
					byte[] head = new byte[7];
					int n = in.read(head);
					in.close();
					// Only the first 7 bytes are checked. An empty stream (read gives -1) or a
					// shorter answer counts as not a playlist.
					if (n < 7 || !"#EXTM3U".equals(new String(head, "UTF-8"))) {
						error = new IOException("not an HLS playlist: " + mUrl);
					}
				} catch (IOException e) {
					error = e;
				}
				final Exception result = error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the handler's thread, so a cancel() made there before this
						// runs drops the result.
						if (mCanceled) {
							return;
						}
						if (result == null) {
							player.onRenderers();
						} else {
							player.onRenderersError(result);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void cancel() {
		mCanceled = true;
	}
}
