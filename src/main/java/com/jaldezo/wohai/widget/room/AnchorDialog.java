/*
 * Shows an anchor's weekly ranking figures in a popup: the constructor inflates the layout, stores
 * this week's and last week's ranking and the heart count, then looks up the three text views and
 * fills them.
 */
package com.jaldezo.wohai.widget.room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldezo.wohai.R;

public class AnchorDialog extends PopupWindow {
    private TextView mThisWeek, mLastWeek, mWeekHeart;

    private int mThisRanking;
    private int mLastRanking;
    private int mHeartCount;
    public AnchorDialog(Context context,int weekHeart,int thisWeek,int lastWeek){
        super(context);
        View main = LayoutInflater.from(context).inflate(R.layout.ranking_dialog_anchor, null);
        setContentView(main);
        mHeartCount = weekHeart;
        mThisRanking =thisWeek;
        mLastRanking = lastWeek;
        initView();
    }
    private void initView(){
        View contentView = getContentView();
        mThisWeek = (TextView)contentView.findViewById(R.id.ranking_dialog_this_week);
        mLastWeek = (TextView)contentView.findViewById(R.id.ranking_dialog_last_week);
        mWeekHeart = (TextView)contentView.findViewById(R.id.ranking_dialog_all);
        refreshText();
    }
    /**
     * Each int is turned into a string first, since TextView.setText with an int would treat it as
     * a string resource id.
     */
    public void refreshText(){
        mThisWeek.setText(""+mThisRanking);
        mLastWeek.setText(""+mLastRanking);
        mWeekHeart.setText(""+mHeartCount);
    }
}
