// Stand-in for xUtils 2: one request run with the HttpUtils' client off the main thread, answered on the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.time.Duration;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING, STARTED, SUCCESS, FAILURE, CANCELLED
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final HttpClient mClient;
    private final HttpMethod mMethod;
    private final String mUrl;
    private final RequestParams mParams;
    private final RequestCallBack<T> mCallBack;
    private volatile State mState = State.WAITING;
    private volatile boolean mCancelled;

    public HttpHandler(HttpClient client, HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        mClient = client;
        mMethod = method;
        mUrl = url;
        mParams = params;
        mCallBack = callBack;
    }

    public State getState() {
        return mCancelled ? State.CANCELLED : mState;
    }

    /**
     * Only sets a flag here: a request already sent runs to its end, where xUtils aborts it.
     */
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
            HttpResponse<String> response = mClient.send(request(), BodyHandlers.ofString());
            code = response.statusCode();
            body = response.body();
        } catch (IOException | InterruptedException | IllegalArgumentException e) {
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
                // Statuses from 300 to 399 count as success here, while xUtils treats only
                // statuses below 300 as success.
                if (statusCode >= 200 && statusCode < 400) {
                    mState = State.SUCCESS;
                    mCallBack.onSuccess(new ResponseInfo<T>((T) result, statusCode));
                } else {
                    mState = State.FAILURE;
                    mCallBack.onFailure(new HttpException(statusCode, result), result);
                }
            }
        });
    }

    private HttpRequest request() throws IOException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(mUrl)).timeout(Duration.ofSeconds(15));
        byte[] body = null;
        if (mParams != null) {
            if (mMethod == HttpMethod.POST || mMethod == HttpMethod.PUT) {
                if (mParams.mBodyEntity != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    mParams.mBodyEntity.writeTo(out);
                    body = out.toByteArray();
                    if (mParams.mBodyEntity.getContentType() != null) {
                        request.header("Content-Type", mParams.mBodyEntity.getContentType().getValue());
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
                    request.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
            }
            for (String[] header : mParams.mHeaders) {
                request.setHeader(header[0], header[1]);
            }
        }
        return request.method(mMethod.name(), body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body)).build();
    }
}
