/*
 * Provides a LinearLayout that acts as one checkable item by hosting a single CheckBox. It builds
 * that CheckBox from styled attributes and forwards every touch to it. It keeps its own checked
 * flag, which is updated both when setChecked is called and when the CheckBox reports a change. A
 * custom listener is told about each change. The CheckBox text must be a number, which is parsed
 * once into a count the caller can read back.
 */
package com.jaldezo.wohai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jaldezo.wohai.R;

public class CheckableLinearLayout  extends LinearLayout implements Checkable {


        private CheckBox mLeftCheckBox;
        private CheckBox mRightCheckBox;
        private int mCount;
        private boolean isChecked;
        private OnCheckedChangeListener mOnCheckedChangeListener;

        public CheckableLinearLayout(Context context) {
            super(context);
        }

        public CheckableLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context,attrs);
        }

        public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }


        /**
         * Every touch anywhere on the layout goes to the CheckBox, so tapping the padding or
         * background also toggles it. This needs mLeftCheckBox, which only init creates, and init
         * runs only from the two-argument constructor.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return mLeftCheckBox.onTouchEvent(event);
        }

        public void init(Context context,AttributeSet attrs){
            setPadding(10, 4, 10, 4);
            // Weight 3 with FILL_PARENT width lets the CheckBox take the available row width
            // inside this layout.
            LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            leftLayoutParams.weight=3;
            // Attribute indices 0, 1 and 2 below are read from the CheckableLinearLayout styleable
            // as text, background drawable and text colour.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CheckableLinearLayout);
            mLeftCheckBox =new CheckBox(context);
            mLeftCheckBox.setSingleLine();
            mLeftCheckBox.setButtonDrawable(R.drawable.dot1);
            mLeftCheckBox.setText(array.getText(0));
            // The label text is parsed as the count, e.g. text "20" gives mCount 20. Empty or
            // non-numeric text throws NumberFormatException here, during inflation.
            mCount = Integer.valueOf(mLeftCheckBox.getText().toString());
            mLeftCheckBox.setTextSize(12);

            // The background is replaced only when the attribute is present; otherwise the
            // CheckBox keeps its default background.
            if(array.hasValue(1))
                    mLeftCheckBox.setBackgroundDrawable(array.getDrawable(1));
            mLeftCheckBox.setTextColor(array.getColorStateList(2));
            mLeftCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Keeps isChecked in step with the CheckBox for both user taps and
                    // programmatic changes, then passes this layout, not the CheckBox, to the
                    // listener.
                    isChecked = b;
                    if(mOnCheckedChangeListener != null)
                        mOnCheckedChangeListener.onCheckedChanged(CheckableLinearLayout.this, b);
                }
            });
            addView(mLeftCheckBox,leftLayoutParams);

            // The TypedArray is recycled only after every attribute has been read.
            array.recycle();
        }

        @Override
        public void setChecked(boolean b) {
            // The field is set first and the CheckBox second. CompoundButton calls its change
            // listener only when its state actually changes, so repeating the current value does
            // not notify mOnCheckedChangeListener.
            isChecked = b;
            mLeftCheckBox.setChecked(isChecked);
        }

        public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener){
                mOnCheckedChangeListener = onCheckedChangeListener;
        }

        @Override
        public boolean isChecked() {
            return isChecked;
        }

        @Override
        public void toggle() {
            // Toggling goes through setChecked, so it updates the CheckBox and fires the listener
            // the same way.
            setChecked(!isChecked);
        }

    public int getCount() {
        return mCount;
    }

    public interface OnCheckedChangeListener{
            public void onCheckedChanged(CheckableLinearLayout layout,boolean isChecked);
        }

}
