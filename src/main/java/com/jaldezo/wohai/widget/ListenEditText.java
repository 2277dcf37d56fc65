/*
 * Provides an EditText that lets outside code take over key events before the input method sees
 * them, typically to catch Back while the soft keyboard is open. A single listener set through the
 * setter decides how those keys are handled.
 */
package com.jaldezo.wohai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ListenEditText extends EditText {

    private EditTextKeyListener mEditTextKeyListener;

    public ListenEditText(Context context) {
        super(context);
    }

    public ListenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextKeyListener getmEditTextKeyListener() {
        return mEditTextKeyListener;
    }

    public void setmEditTextKeyListener(EditTextKeyListener mEditTextKeyListener) {
        this.mEditTextKeyListener = mEditTextKeyListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // When a listener is set, it replaces the default handling completely: super is not
            // called, and the listener's return value alone decides whether the key is consumed.
            // With no listener, the EditText behaves normally.
            return mEditTextKeyListener !=null?mEditTextKeyListener.onKeyPreIme(keyCode, event):super.onKeyPreIme(keyCode, event);
    }


    public interface EditTextKeyListener{
            boolean onKeyPreIme(int keyCode, KeyEvent event);
    }

}
