/*
 * Turns xUtils' RequestCallBack<String> into two app-level outcomes, onServiceSuccess and
 * onServiceFailure. onSuccess hands only HTTP 200 bodies to onServiceSuccess and routes any other
 * status to onServiceFailure. onFailure logs, warns about connectivity, extracts a JSON error body
 * and, for a 401 when a context is given, shows a re-login dialog instead of calling
 * onServiceFailure. getContext supplies the Context for these UI steps, and null skips them.
 */
package com.jaldezo.wohai.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

/**
 * 网络请求的基础回调
 *
 */
public abstract class BaseHttpCallBack extends RequestCallBack<String> {

    /**
     * 服务器请求成功的回调
     * @param result
     * @throws JSONException 
     */
    public abstract void onServiceSuccess(String result) throws JSONException;
    
    /**
     * 服务器请求失败的回调
     * @param statusCode
     * @param msg
     */
    public abstract void onServiceFailure(int statusCode, String msg);
    
    /**
     * Context for toasts and dialogs in onFailure; returning null suppresses them and lets a 401
     * fall through to onServiceFailure.
     */
    public abstract Context getContext();
    
    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
    	// Any other code counts as failure: 201 becomes onServiceFailure(201, "已存在"), a message
    	// meaning "already exists", and other codes carry an empty message.
    	if (responseInfo.statusCode == 200) {
    		try {
    			onServiceSuccess(responseInfo.result);
    		} catch (JSONException e) {
    			// A JSONException from the subclass is swallowed here, so onServiceFailure is not
    			// called for it.
    			e.printStackTrace();
    		}
		}else {
			String msg = "";
			switch (responseInfo.statusCode) {
			case 201:	
				msg = "已存在";
				break;
			default:
				break;
			}
			onServiceFailure(responseInfo.statusCode, msg);
		}
    }
    @Override
    public void onFailure(HttpException error, String msg) {
    	Log.e("BaseHttpCallBack","http status code = "+error.getExceptionCode()+" msg = "+error.getMessage());
    	// An exception code of 0 is treated as a connectivity problem and shows a toast when a
    	// context exists.
    	if(error.getExceptionCode() == 0 && getContext()!= null){
    		Toast.makeText(getContext(),
					"请确保您的网络状态畅通后重新进入应用", Toast.LENGTH_SHORT).show();
    	}
    	Gson gson = new Gson();
    	// When msg holds a brace, the part from the first "{" to the last "}" is parsed, so
    	// "Error: {\"status\":500}" becomes "{\"status\":500}"; without one, a fixed "check your
    	// network" message is used.
    	if(msg.contains("{")){
    		if(!msg.startsWith("{")){
    			msg = msg.substring(msg.indexOf("{"),msg.lastIndexOf("}")+1);
    		}
    		ErrorModel errorModel = gson.fromJson(msg,
    				ErrorModel.class);
    		// For a 401 with a context, a cached account gets a login-expired dialog whose OK
    		// opens AccountActivity, and with no cached account nothing is shown; in both cases
    		// onServiceFailure is skipped.
    		if(errorModel.getStatus() == 401 &&  getContext() != null){
    			if(WoHaiApplication.getAccountInfo() != null){
    				new AlertDialog.Builder(getContext())
    				.setTitle(R.string.toast)
    				.setMessage("登录已超时，请重新登录。")
    				.setPositiveButton(R.string.confirm,
    						new DialogInterface.OnClickListener() {

    							@Override
    							public void onClick(DialogInterface dialog,
    									int which) {
    								getContext().startActivity(
    										new Intent(
    												getContext(),
    												AccountActivity.class));
    								dialog.dismiss();
    							}
    						}).create().show();
    			}
    		}else{
    		 // Passes the transport exception code, not the status from the JSON body, together
    		 // with the body's message.
    		 onServiceFailure(error.getExceptionCode(), errorModel.getMessage());
    		}
    	}else{
    		 onServiceFailure(error.getExceptionCode(), "请检查您的网络状态");
    	}
    }
}
