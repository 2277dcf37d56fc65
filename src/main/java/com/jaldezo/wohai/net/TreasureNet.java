/*
 * Static helpers that build the treasure service URLs and pass them to the shared EliyetNetXUtil
 * sender, returning its HttpHandler while results arrive through the BaseHttpCallBack given. Ids
 * such as gid and uid are formatted into the path, and paging goes in page and size query
 * parameters. Only sendJoinTreasure posts a body; the other helpers send GET requests with null
 * params.
 */
package com.jaldezo.wohai.net;

import android.util.Log;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class TreasureNet {

	private static final String TAG = "TreasureNet";

	/**
	 * 获取夺宝记录
	 * @param type 记录类型，1-全部，2-未公布，3-已公布，4-中奖
	 */
	public static HttpHandler getTreasureLogByType(int type, long uid, int page, int size, BaseHttpCallBack baseHttpCallBack) {
		// Stays null for an unknown type, so the caller gets null and no request is sent.
		HttpHandler httpHandler = null;
		String urlSrc = null;
		// Any type outside 1 to 4 falls through the switch and leaves urlSrc null.
		switch(type){
		case 1:
			urlSrc = "http://api.service.example:8022/gawble/%s/records";
			break;
		case 2:
			urlSrc = "http://api.service.example:8022/gawble/%s/unannouncedRecords";
			break;
		case 3:
			urlSrc = "http://api.service.example:8022/gawble/%s/announcedRecords";
			break;
		case 4:
			urlSrc = "http://api.service.example:8022/gawble/%s/awards";
			break;
		}
		if(urlSrc == null){
			Log.w(TAG, "null urlSrc when getTreasureLogByType().type = " + type);
			return httpHandler;
		}
		// uid is turned into a string to fill the %s; for example, type 2, uid 42, page 0 and size
		// 10 give the path gawble/42/unannouncedRecords?page=0&size=10.
		String url = String.format(urlSrc, uid + "") +  "?page=" + page + "&size=" + size;
		httpHandler = EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null, baseHttpCallBack);
		return httpHandler;
	}

	/**
	 * 获取夺宝英雄列表
	 */
	public static HttpHandler getTreasureHeroList(BaseHttpCallBack baseHttpCallBac) {
		// Fixed to the first page of three heroes; callers cannot change the paging.
		String url = "http://api.service.example:8022/gawble/heros?page=0&size=3";
		return EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET,
				url,
				null,
				baseHttpCallBac);
	}

	/**
	 * Goods list fetched in one request, with no paging parameters.
	 */
	public static HttpHandler getTreasureList(BaseHttpCallBack baseHttpCallBack) {
		return EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET,
				"http://api.service.example:8022/gawble/goods",
				null,
				baseHttpCallBack);
	}

	/**
	 *  gid 当前要买的货物ID
	 *  uid 购买者的uid
	 */
	public static HttpHandler sendJoinTreasure(
			BaseHttpCallBack baseHttpCallBack,
			long gid,
			long uid,
			int trips,
			long period,
			int periods,
			int point) {
		// %1$d and %2$d take the long gid and uid; getMyCode uses the same path, but with GET and
		// a period query.
		String url = String.format("http://api.service.example:8022/gawble/goods/%1$d/user/%2$d", gid, uid);
		// The four purchase values are sent as string form body parameters.
		RequestParams params = new RequestParams();
		params.addBodyParameter("trips", trips+"");
		params.addBodyParameter("period", period+"");
		params.addBodyParameter("periods", periods+"");
		params.addBodyParameter("point", point+"");
		return EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST,
				url, params, baseHttpCallBack);
	}

	/**
	 * 获取活动：当前详细记录列表
	 * 当前详细记录列表 query
	 * page
	 * size
	 * period 期号
	 */
	public static HttpHandler getCurrentDetailLogList(long gid, long period, int page, int size, BaseHttpCallBack baseHttpCallBack) {
		// period follows the paging parameters; for example, gid 5, page 1, size 20 and period 100
		// give goods/5/currentRecords?page=1&size=20&period=100.
		String url = String.format("http://api.service.example:8022/gawble/goods/%1$d/currentRecords", gid) + "?page=" + page + "&size=" + size +"&period=" + period;
		return EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET,
				url,
				null,
				baseHttpCallBack);
	}

	/**
	 * 获取活动：往期详细记录列表
	 */
	public static HttpHandler getDoneDetailLogList(long gid, int page, int size, BaseHttpCallBack baseHttpCallBack) {
		// Unlike the current records, this request sends no period and is keyed by gid and paging
		// only.
		String url = String.format("http://api.service.example:8022/gawble/goods/%1$d/oldtimeyRecords",gid) + "?page=" + page + "&size=" + size;
		return EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET,
				url,
				null,
				baseHttpCallBack);
	}

	/**
	 * 单个活动获取我的夺宝号码
	 */
	public static HttpHandler getMyCode(long gid, long uid, long period, BaseHttpCallBack baseHttpCallBack) {
		// GET on the purchase path, narrowed to one period by the query string.
		String url = String.format("http://api.service.example:8022/gawble/goods/%1$d/user/%2$d", gid, uid)+ "?period=" + period;
		return EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET,
				url,
				null,
				baseHttpCallBack);
	}

	/**
	 * 获取我的积分余额
	 */
	public static HttpHandler getMyPoint(long uid, BaseHttpCallBack baseHttpCallBack) {
		// Only uid is formatted into the path; there are no query parameters.
		String url = String.format("http://api.service.example:8022/gawble/%1$d/balances", uid);
		return EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET,
				url,
				null,
				baseHttpCallBack);
	}
}
