/*
 * Fetches the region list with a parameterless GET to REGIONS_LIST and hands the reply to the
 * given callback.
 */
package com.jaldezo.wohai.net;

import com.jaldezo.wohai.utils.Constants;
import com.lidroid.xutils.http.client.HttpRequest;

public class Regions {
	public static void getRegionsMap(BaseHttpCallBack callBack){
		EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, Constants.REGIONS_LIST, null, callBack);
	}
}
