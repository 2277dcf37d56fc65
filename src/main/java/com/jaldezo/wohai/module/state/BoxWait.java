/*
 * Wait state with no view of its own. On entry it calls clearAnimation on BoxShow's background
 * view and requests a result for the stored user id, aid and period. The response's type field
 * picks the next state through BoxControl: 0 Success, 1 TimeNotEnough, 2 OutOfMax, 3 NoMore. A
 * failed request goes to NoMore. The setters can change the request parameters between rounds, and
 * cancel aborts any request in flight and closes the box dialog.
 */
package com.jaldezo.wohai.module.state;

import android.content.Context;

import com.google.gson.Gson;
import com.jaldezo.wohai.module.BoxControl;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.GiftBoxNet;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

public class BoxWait  implements IStateChanged, ICancel {

    /**
     * Holds the latest request so that cancel can abort it.
     */
    private HttpHandler mHttpHandler;

    private BoxShow mBoxShow;

    // 用户id
    private long mUid;

    private long mAid;
    // 期数id
    private long mPeriod;

    private BoxControl mBoxControl;

    public BoxWait(BoxShow boxShow, long uid, long aid, long period, BoxControl boxControl) {
        mBoxShow = boxShow;
        mUid = uid;
        mBoxControl = boxControl;
        mAid = aid;
        mPeriod = period;
    }

    public void setUid(long uid) {
        mUid = uid;
    }

    public void setAid(long aid) {
        mAid = aid;
    }

    public void setPeriod(long period) {
        mPeriod = period;
    }

    @Override
    public void onStateChanged() {
        mBoxShow.getGifBg().clearAnimation();
        mHttpHandler = GiftBoxNet.getOtherUserBoxList(mUid, mAid, mPeriod, new BaseHttpCallBack(){
            @Override
            public void onServiceSuccess(String result) {
                Gson gson = PublicUtils.getGson();
                Result resultBean = NBSGsonInstrumentation.fromJson(gson, result, Result.class);

                // Values other than 0 to 3 change no state and only make the box clickable again
                // below.
                switch (resultBean.type) {
                    case 0: {
                        mBoxShow.cancel();
                        mBoxControl.changeStateTo(BoxControl.State.Success);
                        break;
                    }

                    // The only branch that leaves the box dialog open, with the TimeNotEnough
                    // state shown over it.
                    case 1: {
                        mBoxControl.changeStateTo(BoxControl.State.TimeNotEnough);
                        break;
                    }

                    case 2: {
                        mBoxShow.cancel();
                        mBoxControl.changeStateTo(BoxControl.State.OutOfMax);
                        break;
                    }

                    case 3: {
                        mBoxShow.cancel();
                        mBoxControl.changeStateTo(BoxControl.State.NoMore);
                        break;
                    }
                }

                // Runs after any of these branches, so the box accepts a new tap.
                mBoxShow.getBoxView().setClickable(true);
            }

            @Override
            public void onServiceFailure(int statusCode, String msg) {
                // On failure the box is re-enabled and closed before switching to NoMore, the same
                // as type 3.
                mBoxShow.getBoxView().setClickable(true);
                mBoxShow.cancel();
                mBoxControl.changeStateTo(BoxControl.State.NoMore);
            }

            @Override
            public Context getContext() {
                return mBoxShow.getContext();
            }
        });
    }

    @Override
    public void cancel() {
        if (mHttpHandler != null) {
            mHttpHandler.cancel();
        }
        mBoxShow.cancel();
    }

    /**
     * Gson fills only this int from the response, and the other JSON fields are ignored.
     */
    private class Result {
        int type;
    }
}
