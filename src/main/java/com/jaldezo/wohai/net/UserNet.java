/*
 * Sends a GET asking whether a user follows an anchor and returns the request handler.
 */
package com.jaldezo.wohai.net;

import com.jaldezo.wohai.utils.Constants;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;

public class UserNet {
	/**
	 * 检查主播是否被某个玩家关注
	 */
	public static HttpHandler checkAnchorSubscribed(long anchorId,
			long userId, BaseHttpCallBack callBack) {
		// The format receives userId first and anchorId second, the reverse of the parameter
		// order.
		String url = String.format(Constants.USER_SUBSCRIBE_CHECK,
		String.valueOf(userId), String.valueOf(anchorId));
		return EliyetNetXUtil
				.getInstance()
				.send(HttpRequest.HttpMethod.GET, url, null, callBack);
	}
}
