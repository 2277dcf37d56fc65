/*
 * Box state that shows the gift-box dialog with an animated background. Tapping the box disables
 * further taps and asks BoxControl to switch to Wait. BoxWait later reads the background, box view
 * and context through the getters, and calls cancel to dismiss the dialog. Any dismissal makes the
 * box clickable again.
 */
package com.jaldezo.wohai.module.state;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.module.BoxControl;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class BoxShow implements IStateChanged, DialogInterface.OnDismissListener, ICancel {

    // 界面of dialog
    private Dialog mDialog;
    // 背景动画
    private View mGifBg;
    // 宝箱
    private View mBoxView;

    private Context mContext;

    private BoxControl mBoxControl;

    public BoxShow(Context ct, BoxControl boxControl) {
        mContext = ct;
        mBoxControl = boxControl;
        initMember();
    }

    private void initMember() {
        mDialog = new Dialog(mContext, R.style.NoTitleDialog);
        mDialog.setContentView(R.layout.gift_box_show);

        mGifBg = mDialog.findViewById(R.id.gift_box_show_gif);
        mBoxView = mDialog.findViewById(R.id.gift_box_box);
        mBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                // Disabling the box before changing state keeps repeated taps from starting more
                // than one Wait round.
                view.setClickable(false);
                changeToNextState();
            }
        });

        ((AnimationDrawable)mGifBg.getBackground()).start();
        // Whenever the dialog closes, whether through cancel or by the user, onDismiss restores
        // the box's click so the next show starts tappable.
        mDialog.setOnDismissListener(this);
    }

    @Override
    public void onStateChanged() {
        mDialog.show();
    }

    public View getGifBg() {
        return mGifBg;
    }

    public View getBoxView() {
        return mBoxView;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Public so that code outside the tap handler can also move from this state to Wait.
     */
    public void changeToNextState() {
        mBoxControl.changeStateTo(BoxControl.State.Wait);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mBoxView.setClickable(true);
    }

    @Override
    public void cancel() {
        // Only dismisses when showing, so calling cancel several times is harmless.
        if (mDialog.isShowing()) mDialog.dismiss();
    }
}
