/*
 * Base activity for the app. After either setContentView overload it runs xUtils view injection,
 * so annotated fields and handlers bind to the new layout. It also keeps a per-activity list of
 * HttpHandler objects that subclasses add, remove and read. The list is created in onCreate, so
 * those methods must not run before super.onCreate.
 */
package com.jaldezo.wohai.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;

/**
 * 基类Activity
 *	
 */
public class BaseActivity extends FragmentActivity {
	
	private ArrayList<HttpHandler> mHttpHandlers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHttpHandlers = new ArrayList<HttpHandler>();
	}
	
	protected void addHttpHandler(HttpHandler handler){
		
		mHttpHandlers.add(handler);
	}
	protected void removeHttpHandler(HttpHandler handler){
		
		mHttpHandlers.remove(handler);
	}
	protected ArrayList<HttpHandler> getHttpHandlers(){
		
		return mHttpHandlers;
	}
	
	@Override
	public void setContentView(int layoutResID) {
		
		super.setContentView(layoutResID);
		// Injection must follow super.setContentView, because the annotated views can only be
		// found once the content view exists.
		ViewUtils.inject(this);
	}
	
	@Override
	public void setContentView(View view) {
		
		super.setContentView(view);
		ViewUtils.inject(this);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	public WoHaiApplication getWoHaiApplication() {
		// Throws ClassCastException if the application object is not a WoHaiApplication.
		return (WoHaiApplication) getApplication();
	}
	
}
