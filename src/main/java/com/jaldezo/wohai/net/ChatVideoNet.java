/*
 * Posts a private-video request, filling the recipient and the current user's uid into a URL
 * pattern and sending gift id, gift count and order id as form fields through EliyetNetXUtil.
 */
package com.jaldezo.wohai.net;

import android.content.Context;
import android.text.TextUtils;

import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.utils.Constants;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class ChatVideoNet {
	public static HttpHandler postPrivateLive(Context context,String toWho,long gid,
			int count,String orderId,BaseHttpCallBack baseHttpCallBack) {
		// Needs a cached account, because the uid comes from WoHaiApplication.getAccountInfo().
		String url = String.format(Constants.ANCHOR_POST_PRIVATE_VIDEO, toWho ,
				 "" + WoHaiApplication.getAccountInfo().getUid() );
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("gid",""+gid);
		requestParams.addBodyParameter("giftCount",""+count);
		// The orderId field is always sent; null or empty becomes "".
		if(!TextUtils.isEmpty(orderId)){
			requestParams.addBodyParameter("orderId",orderId);
		}else{
			requestParams.addBodyParameter("orderId","");
		}
		return EliyetNetXUtil.getInstance().send(HttpMethod.POST, url, requestParams, baseHttpCallBack);
	}
}
