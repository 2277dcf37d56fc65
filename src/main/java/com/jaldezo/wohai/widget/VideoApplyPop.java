/*
 * Shows a popup for choosing how many presents to send with a video-call request. It displays the
 * present name, unit price and a running total. The count is typed through an on-screen grid of
 * digit buttons that append to an EditText. A TextWatcher recomputes the total whenever the text
 * changes, and setPresent recomputes it when the price changes. Button clicks are routed to a
 * ButtonClickListener whose return value decides whether the popup stays open. With no listener
 * set, any routed click just closes it.
 */
package com.jaldezo.wohai.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.utils.PublicUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class VideoApplyPop extends PopupWindow implements View.OnClickListener
{
    private View             mView;
    private TextView         mPresentName_TV;
    private TextView         mPrice_TV;
    private TextView         mPriceTotal_TV;
    private EditText         mPresentCount_ET;
    private ExpandGridView   mNumberSelector_GV;

    /**
     * Held as a long because price times count can exceed the int range.
     */
    private long  mPriceTotal_I;
    private int   mPresentCount_I = 0;
    private int   mPrice_I;

    /**
     * Digits are listed in keypad order with 0 last; the grid shows them in this order.
     */
    private int[] mNumber         = {1,2,3,4,5,6,7,8,9,0};
    private static final int numberSize = 18;
    private Context mContext;

    private ButtonClickListener mButtonClickListener;

    public interface ButtonClickListener
    {
        /**
         * Return true to keep the popup open and false to let it dismiss. The count passed is the
         * last parsed value, which is 0 when the field is empty.
         */
        public boolean onConfirmClick(View button,int presentCount_I);
        public boolean onCancelClick(View button);
    }

    public VideoApplyPop(Context context)
    {
        super(context,null,R.style.NoBgDialogStyle);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.present_ask_video,null);

        setContentView(mView);

        mPresentName_TV     = (TextView) mView.findViewById(R.id.present_ask_video_price_string);
        mPrice_TV           = (TextView) mView.findViewById(R.id.present_ask_video_price_number);
        mPriceTotal_TV      = (TextView) mView.findViewById(R.id.present_ask_video_price_total);
        mPresentCount_ET    = (EditText)mView.findViewById(R.id.present_ask_video_count_et);
        mNumberSelector_GV  = (ExpandGridView)mView.findViewById(R.id.present_ask_video_number_gv);
        mNumberSelector_GV.setHorizontalSpacing(PublicUtils.Dp2Px(mContext, 10));
        mNumberSelector_GV.setVerticalSpacing(PublicUtils.Dp2Px(mContext,10));

        //点击空白处 和 关闭按钮关闭
        mView.findViewById(R.id.present_ask_video_root).setOnClickListener(this);

        Button confirm_BTN = (Button) mView.findViewById(R.id.present_ask_video_confirm);
        Button cancel_BTN  = (Button) mView.findViewById(R.id.present_ask_video_cancel);
        ImageView close_BTN = (ImageView)mView.findViewById(R.id.present_ask_video_close);

        confirm_BTN.setOnClickListener(this);
        cancel_BTN.setOnClickListener(this);
        close_BTN.setOnClickListener(this);
        // Tapping the count field goes through onClick, which clears it so the user can start a
        // new number.
        mPresentCount_ET.setOnClickListener(this);

        mNumberSelector_GV.setAdapter(new NumberAdapter());

        mPresentCount_ET.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // An empty field counts as 0, which also makes the total 0.
                if (editable.length() == 0)
                {
                    mPresentCount_I = 0;
                }
                else
                {
                    // The field takes at most 9 digits, so the count fits an int; the total is a long.
                    mPresentCount_I = Integer.valueOf(editable.toString());

                }

                // Casting to long before multiplying keeps the product from overflowing int, e.g.
                // price 100 and count 5 give a total of 500.
                mPriceTotal_I = (long) mPrice_I * mPresentCount_I;

                mPriceTotal_TV.setText(mPriceTotal_I+"");
            }
        });
    }

    public void setPresent(String name,int price)
    {
        mPresentName_TV.setText(name);
        mPrice_I = price;
        mPrice_TV.setText(mPrice_I+"");

        // Recomputes with the count already entered, so calling setPresent after typing still
        // shows the right total.
        mPriceTotal_I = (long) mPrice_I * mPresentCount_I;
        mPriceTotal_TV.setText(mPriceTotal_I+"");
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener)
    {
       mButtonClickListener = buttonClickListener;
    }

    @Override
    public void onClick(View view)
    {
        NBSEventTrace.onClickEvent(view);

        // Without a listener, every routed click, including taps on the count field, simply
        // dismisses the popup.
        if (mButtonClickListener == null)
        {
            dismiss();
            return ;
        }

        boolean result = false;

        switch (view.getId())
        {
            case R.id.present_ask_video_confirm:
                result = mButtonClickListener.onConfirmClick(view,mPresentCount_I);
                break;
            case R.id.present_ask_video_cancel:
                result = mButtonClickListener.onCancelClick(view);
                break;
            case R.id.present_ask_video_close:
                result = mButtonClickListener.onCancelClick(view);
                break;
            // Clearing the text triggers afterTextChanged, which resets the count and total to 0.
            // Forcing result to true keeps the popup open.
            case R.id.present_ask_video_count_et:
                mPresentCount_ET.setText("");
                result = true;
                break;
            // A tap on the root outside the content is treated like cancel, so the listener can
            // still veto closing by returning true.
            case R.id.present_ask_video_root:
                result = mButtonClickListener.onCancelClick(view);
                break;

        }


        // The popup closes unless the handler returned true. An unlisted view id leaves result
        // false and also closes it.
        if (!result)
        {
            dismiss();
        }
    }


    private class NumberAdapter extends BaseAdapter implements View.OnClickListener
    {
        @Override
        public int getCount()
        {
            return mNumber.length;
        }

        @Override
        public Object getItem(int i)
        {
            return mNumber[i];
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            TextView number_TV;
            if (view == null)
            {
                number_TV = new TextView(mContext);
                number_TV.setBackgroundResource(R.drawable.white_btn);
                number_TV.setGravity(Gravity.CENTER);
                number_TV.setTextSize(numberSize);
                // The click listener is attached only when a new TextView is created; a recycled
                // view already carries it, and only its text is reset.
                number_TV.setOnClickListener(this);
            }
            else
            {
                number_TV = (TextView) view;
            }

            number_TV.setText(mNumber[i]+"");
            return number_TV;
        }

        @Override
        public void onClick(View view)
        {
            NBSEventTrace.onClickEvent(view);
            TextView number = (TextView) view;
            // Each tap appends one digit, e.g. tapping 1 then 0 makes the text "10" and the count
            // 10, and the TextWatcher updates the total.
            mPresentCount_ET.append(number.getText().toString());
        }
    }
}
