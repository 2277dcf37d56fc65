/*
 * Box state that shows a success dialog when it becomes active. Tapping its image asks BoxControl
 * to go back to the Show state so another box can be opened. cancel dismisses the dialog.
 */
package com.jaldezo.wohai.module.state;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.module.BoxControl;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class BoxSuccess implements IStateChanged, ICancel, View.OnClickListener {

    private Context mContext;

    private Dialog mDialog;

    private BoxControl mBoxControl;

    public BoxSuccess(Context ct, BoxControl boxControl) {
        mContext = ct;
        mBoxControl = boxControl;
        initMember();
    }

    private void initMember() {
        // The dialog is created once per instance, so repeated onStateChanged calls reuse it.
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.NoTitleDialog);
            mDialog.setContentView(R.layout.dialog_box_success);
            mDialog.findViewById(R.id.dialog_box_success_iv).setOnClickListener(this);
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
        // Returns to Show, which starts the box cycle again.
        mBoxControl.changeStateTo(BoxControl.State.Show);
    }
}
