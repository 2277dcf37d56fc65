// Stand-in for xUtils 2: BitmapUtils loads an image URL or file path off the main thread into a view or a callback.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(64);
    // The last uri asked for each view, so a recycled view only shows its newest image.
    private static final Map<View, String> sRequested = new WeakHashMap<View, String>();
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final BitmapDisplayConfig mConfig = new BitmapDisplayConfig();

    /**
     * The context is ignored, so only the memory cache exists here; xUtils also caches images on
     * disk.
     */
    public BitmapUtils(Context context) {
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        sRequested.put(container, uri);
        if (TextUtils.isEmpty(uri)) {
            if (callBack != null) {
                // The drawable is always null here; xUtils passes the load-failed drawable from
                // its display config.
                callBack.onLoadFailed(container, uri, null);
            }
            return;
        }
        Bitmap cached = sCache.get(uri);
        if (cached != null) {
            show(container, uri, cached, callBack, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(sRequested.get(container))) {
                            return;
                        }
                        if (bitmap != null) {
                            sCache.put(uri, bitmap);
                            show(container, uri, bitmap, callBack, BitmapLoadFrom.URI);
                        } else if (callBack != null) {
                            callBack.onLoadFailed(container, uri, null);
                        }
                    }
                });
            }
        });
    }

    public void clearCache(String uri) {
        if (uri != null) {
            sCache.remove(uri);
        }
    }

    private <T extends View> void show(T container, String uri, Bitmap bitmap, BitmapLoadCallBack<T> callBack,
            BitmapLoadFrom from) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, mConfig, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        }
    }

    private static Bitmap load(String uri) {
        if (uri.startsWith("/")) {
            return BitmapFactory.decodeFile(uri);
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
