/*
 * Holds one xUtils HttpUtils behind a lazily created singleton and offers three ways to send: form
 * params as given, a model turned by Gson into a UTF-8 JSON body, or a request carrying a single
 * header. Each method returns the HttpHandler from HttpUtils.send and delivers results to a
 * BaseHttpCallBack.
 */
package com.jaldezo.wohai.net;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * HttpUtil矫正类
 *
 */
public class EliyetNetXUtil {

	private static EliyetNetXUtil mInstance;
	/**
	 * Static but set only in the constructor, so it is built once together with the instance.
	 */
	private static HttpUtils mHttpUtils;
	
	public static EliyetNetXUtil getInstance(){
		if(mInstance == null){
			mInstance = new EliyetNetXUtil();
		}
		return mInstance;
	}
	
	private EliyetNetXUtil(){
		mHttpUtils = new HttpUtils();
		// A cache expiry of 0 keeps xUtils from serving GET responses from its cache, so repeated
		// reads reach the server.
		mHttpUtils.configDefaultHttpCacheExpiry(0);
	}
	
	public HttpHandler send(HttpMethod method, String url, RequestParams params,
            BaseHttpCallBack callBack){
		return mHttpUtils.send(method, url, params, callBack);
	}
	
	public HttpHandler sendJson(HttpMethod method, String url, Object model,
            BaseHttpCallBack callBack) throws UnsupportedEncodingException{
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		String jsonString = gson.toJson(model);
		// This StringEntity constructor declares UnsupportedEncodingException, which is why
		// sendJson throws it.
		StringEntity stringEntity = new StringEntity(jsonString, "utf-8");
		params.setBodyEntity(stringEntity);
		// The header tells the server the body is JSON rather than form fields.
		params.addHeader("Content-Type", "application/json");
		return mHttpUtils.send(method, url, params, callBack);
	}
	
	public HttpHandler sendRequestWithHeader(HttpMethod method, String url,
			String key, String value, BaseHttpCallBack baseHttpCallBack) {
		RequestParams params = new RequestParams();
		// Only this header is sent; the request has no body or form params.
		params.addHeader(key, value);
		return mHttpUtils.send(method, url, params, baseHttpCallBack);
	}
}
