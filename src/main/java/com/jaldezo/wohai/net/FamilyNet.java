/*
 * Builds the requests for the family endpoints. createFamily posts a JSON body made from the
 * account, and familyList issues a paged GET. Both pass the caller's callback to the shared
 * EliyetNetXUtil instance and return the HttpHandler it gives back.
 */
package com.jaldezo.wohai.net;

import com.jaldezo.wohai.model.Account;
import com.jaldezo.wohai.utils.Constants;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

public class FamilyNet {
	
	/**
	 * 创建家族
	 */
	public static HttpHandler createFamily(Account account,BaseHttpCallBack callback) throws UnsupportedEncodingException{
		String url = Constants.FAMILY_CREATE;
		// The account's nick name becomes the family name, and its uid becomes the leader id.
		CreateFamily createFamily=new CreateFamily(account.getNickName(), account.getUid());
		return EliyetNetXUtil.getInstance().sendJson(HttpRequest.HttpMethod.POST,url,createFamily,callback);
	}
	
	
	/**
	 * 家族列表
	 */
	public static HttpHandler familyList(int page,int size,BaseHttpCallBack callback){
		// Paging goes in the query string: page 2 and size 20 give FAMILY_LIST +
		// "?page=2&size=20".
		String url = Constants.FAMILY_LIST+"?page="+page+"&size="+size;
		return EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET,url,null,callback);
	}
	public static class CreateFamily{
		String familyName;
		long familyLeader;
		public CreateFamily(String familyName, long familyLeader) {
			super();
			this.familyName = familyName;
			this.familyLeader = familyLeader;
		}
		
	}
}
