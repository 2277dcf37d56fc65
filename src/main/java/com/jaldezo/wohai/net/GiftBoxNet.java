/*
 * Builds a GET for another player's PK box list, logs its URL and sends it through the shared
 * EliyetNetXUtil instance.
 */
package com.jaldezo.wohai.net;

import android.util.Log;

import com.jaldezo.wohai.utils.Constants;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;

public class GiftBoxNet {
	
	/**
	 * 获取其他玩家的PK盒子列表
	 * @param uid 玩家ID
	 * @param aid 主播ID
	 * @param period 活动ID
	 */
	public static HttpHandler getOtherUserBoxList(long uid,long aid,long period,BaseHttpCallBack callBack){
		// BOX_ROB must hold one %s slot, which takes the uid; aid and period are appended as query
		// parameters.
		String url = String.format(Constants.BOX_ROB, ""+uid) + "?aid=" + aid+"&period="+period;
		Log.w("test", url);
		return EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null, callBack);
	}
}
