/*
 * Static helpers for common UI feedback: one shared progress dialog, an error toast, and a
 * two-button prompt that either opens the account modification screen or runs a caller-supplied
 * action. Showing a progress dialog first dismisses any previous one, so at most one is tracked,
 * and dismissProgressDialog clears it.
 */
package com.jaldezo.wohai.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.ModifyAccountActivity;

public class DialogUtil {

    private static ProgressDialog mProgressDialog;

    /**
     * The returned dialog is the same one dismissProgressDialog closes later, so callers need not
     * keep their own reference.
     */
    public static ProgressDialog showProgressDiaLog(Context context) {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getString(R.string.please_wait));
        mProgressDialog.show();
        return mProgressDialog;
    }

    public static void dismissProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * A null context is ignored silently. The text joins the localized failure string with the
     * code and the message, e.g. code:404 msg:Not found.
     */
    public static void showErrorToast(Context context, int errorCode, String errorMessage) {
        if(context != null)
            Toast.makeText(
                    context, context.getString(R.string.action_fail) + " " + "code:" + errorCode + " " + "msg:" + errorMessage,
                    Toast.LENGTH_SHORT).show();
    }

    public static AlertDialog showModifyDialog(final Context context, final Runnable negativeRun) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(R.string.modify_toast).
                setPositiveButton("去修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, ModifyAccountActivity.class));
                    }
                }).setNegativeButton(context.getString(R.string.temporaily_not_modify), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // negativeRun must be non-null, or tapping the negative button throws
                        // NullPointerException.
                        negativeRun.run();
                    }
                }).create();
        alertDialog.show();
        return alertDialog;
    }
}
