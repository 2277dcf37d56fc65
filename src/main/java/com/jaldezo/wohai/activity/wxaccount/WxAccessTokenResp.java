/*
 * Callback contract for a token request: success delivers WeChatAccess, failure delivers an int
 * code.
 */
package com.jaldezo.wohai.activity.wxaccount;

import com.jaldezo.wohai.model.WeChatAccess;

public interface WxAccessTokenResp {

    public void onSuccess(WeChatAccess tk);

    public void onFailed(int code);
}
