/*
 * Box state that shows a "no more" dialog when the state becomes active. Tapping the dialog's
 * image asks BoxControl to switch to the Disappear state. cancel dismisses the dialog.
 */
package com.jaldezo.wohai.module.state;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.module.BoxControl;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class BoxNoMore implements IStateChanged, ICancel, View.OnClickListener {

    private Context mContext;

    private Dialog mDialog;

    private BoxControl mBoxControl;

    public BoxNoMore(Context ct, BoxControl boxControl) {
        mContext = ct;
        mBoxControl = boxControl;
        initMember();
    }

    /**
     * The dialog is built once in the constructor and reused by every onStateChanged call. That is
     * why onStateChanged can call show without a null check.
     */
    private void initMember() {
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.NoTitleDialog);
            mDialog.setContentView(R.layout.dialog_box_no_more);
            mDialog.findViewById(R.id.dialog_box_no_more_iv).setOnClickListener(this);
        }
    }

    @Override
    public void cancel() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onStateChanged() {
        mDialog.show();
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        // Leaving this state only goes through BoxControl.
        mBoxControl.changeStateTo(BoxControl.State.Disappear);
    }
}
