package com.jaldezo.wohai.activity.wxaccount;

public interface WxAccessTokenResp {

    public void onSuccess(WxAccessToken tk);

    public void onFailed(int code);
}
