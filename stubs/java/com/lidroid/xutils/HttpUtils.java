// Stand-in for xUtils 2: HttpUtils starts each request on its own thread; its HTTP client keeps the app's
// cookies in a store of its own (COOKIES), apart from the platform's default CookieHandler.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.net.CookieManager;
import java.net.http.HttpClient;
import java.time.Duration;

public class HttpUtils {

    public static final CookieManager COOKIES = new CookieManager();

    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
            .followRedirects(HttpClient.Redirect.NORMAL).connectTimeout(Duration.ofSeconds(15)).cookieHandler(COOKIES).build();

    /**
     * Does nothing here; xUtils sets how long it caches GET responses.
     */
    public void configDefaultHttpCacheExpiry(long expiry) {
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(CLIENT, method, url, params, callBack);
        Thread thread = new Thread(handler, "HttpUtils");
        thread.setDaemon(true);
        thread.start();
        return handler;
    }
}
