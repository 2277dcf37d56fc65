// Stand-in for xUtils 2: one request run with HttpURLConnection off the main thread, answered on the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING, STARTED, SUCCESS, FAILURE, CANCELLED
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final HttpMethod mMethod;
    private final String mUrl;
    private final RequestParams mParams;
    private final RequestCallBack<T> mCallBack;
    private volatile State mState = State.WAITING;
    private volatile boolean mCancelled;

    public HttpHandler(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        mMethod = method;
        mUrl = url;
        mParams = params;
        mCallBack = callBack;
    }

    public State getState() {
        return mCancelled ? State.CANCELLED : mState;
    }

    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void run() {
        if (mCancelled) {
            return;
        }
        mState = State.STARTED;
        int code;
        String body;
        try {
            HttpURLConnection conn = connect();
            try {
                code = conn.getResponseCode();
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                body = in == null ? "" : read(in);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            code = 0;
            body = e.toString();
        }
        final int statusCode = code;
        final String result = body;
        mMainHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (mCancelled) {
                    return;
                }
                if (statusCode >= 200 && statusCode < 400) {
                    mState = State.SUCCESS;
                    try {
                        mCallBack.onSuccess(new ResponseInfo<T>((T) result, statusCode));
                    } catch (JSONException e) {
                        Log.e("HttpHandler", mUrl, e);
                    }
                } else {
                    mState = State.FAILURE;
                    mCallBack.onFailure(new HttpException(statusCode, result), result);
                }
            }
        });
    }

    private HttpURLConnection connect() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        conn.setRequestMethod(mMethod.name());
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        byte[] body = null;
        if (mParams != null) {
            if (mMethod == HttpMethod.POST || mMethod == HttpMethod.PUT) {
                if (mParams.mBodyEntity != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    mParams.mBodyEntity.writeTo(out);
                    body = out.toByteArray();
                    if (mParams.mBodyEntity.getContentType() != null) {
                        conn.setRequestProperty("Content-Type", mParams.mBodyEntity.getContentType().getValue());
                    }
                } else if (!mParams.mBodyParams.isEmpty()) {
                    StringBuilder form = new StringBuilder();
                    for (String[] param : mParams.mBodyParams) {
                        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param[0], "UTF-8"));
                        if (param[1] != null) {
                            form.append('=').append(URLEncoder.encode(param[1], "UTF-8"));
                        }
                    }
                    body = form.toString().getBytes("UTF-8");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
            }
            for (String[] header : mParams.mHeaders) {
                conn.setRequestProperty(header[0], header[1]);
            }
        }
        if (body != null) {
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        return conn;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
