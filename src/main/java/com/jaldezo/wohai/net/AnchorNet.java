/*
 * Wraps the anchor endpoints: each method fills the anchor id into a URL pattern from Constants
 * with String.format and sends it through the shared EliyetNetXUtil, returning its HttpHandler to
 * the caller. Only getAnchorDetail supplies its own callback, parsing the JSON into AnchorDetail
 * for a listener; the others pass the caller's BaseHttpCallBack straight through.
 */
package com.jaldezo.wohai.net;

import android.content.Context;

import com.google.gson.Gson;
import com.jaldezo.wohai.listener.IOnSuccessListener;
import com.jaldezo.wohai.model.AnchorBasicDetail;
import com.jaldezo.wohai.model.AnchorDetail;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;

public class AnchorNet {
	
	/**
	 * getContext returns the given context, so BaseHttpCallBack can show its connectivity toast
	 * and 401 dialog here; on failure the listener is never called, only an error toast appears.
	 */
	public static HttpHandler getAnchorDetail(final Context context,long aid, final IOnSuccessListener<AnchorDetail> listener){
		String url = String.format(Constants.ANCHOR_DETAIL, "" + aid);
		return EliyetNetXUtil.getInstance().send(HttpMethod.GET, url, null, new BaseHttpCallBack() {
			
			@Override
			public void onServiceSuccess(String result) {
				DialogUtil.dismissProgressDialog();
				Gson gson = PublicUtils.getGson();
				AnchorDetail anchorDetail = gson.fromJson(result, AnchorDetail.class);
				listener.onSuccess(anchorDetail);
			}
			
			@Override
			public void onServiceFailure(int statusCode, String msg) {
				DialogUtil.showErrorToast(context, statusCode, msg);
				DialogUtil.dismissProgressDialog();
        	}
			
			@Override
			public Context getContext() {
				return context;
			}
		});
	}
	
	

	
	public static HttpHandler getAnchorBaseInfo(long aid,BaseHttpCallBack baseHttpCallBack){
		String url = String.format(Constants.ANCHOR_DETAIL_INFO_BASE, "" + aid);
		return EliyetNetXUtil.getInstance().send(HttpMethod.GET, url, null, baseHttpCallBack);
	}
	
	public static HttpHandler getAnchorExtendInfo(long aid,BaseHttpCallBack baseHttpCallBack){
		String url = String.format(Constants.ANCHOR_EXTRA_INFO, "" + aid);
		return EliyetNetXUtil.getInstance().send(HttpMethod.GET, url, null, baseHttpCallBack);
	}
	
	public static HttpHandler getAnchorAlbum(long aid,long uid,BaseHttpCallBack baseHttpCallBack){
		// The album URL adds the viewer's uid as a query parameter; aid 7 and uid 42 give the
		// pattern filled with "7" followed by "?uid=42".
		String url = String.format(Constants.ANCHOR_ALBUM_LIST, "" + aid) + "?uid=" + uid ;
		return EliyetNetXUtil.getInstance().send(HttpMethod.GET, url, null, baseHttpCallBack);
	}
	
	/**
	 * Posts to the same URL pattern that getAnchorBaseInfo reads, so reading and writing differ
	 * only by GET or POST.
	 */
	public static HttpHandler postAnchorBasicInfo(AnchorBasicDetail anchorBasicDetail,long aid,BaseHttpCallBack baseHttpCallBack) throws UnsupportedEncodingException{
		String url = String.format(Constants.ANCHOR_DETAIL_INFO_BASE, "" + aid);
		return EliyetNetXUtil.getInstance().sendJson(HttpMethod.POST, url, anchorBasicDetail, baseHttpCallBack);
	}
}
