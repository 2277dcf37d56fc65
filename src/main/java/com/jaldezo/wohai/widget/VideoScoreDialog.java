/*
 * Shows a popup where the user rates a video partner on three rating bars after a call, with the
 * partner's nickname and avatar on top. Any change that would bring a bar below one star is set
 * back to one. Confirm hands the three ratings, cut to whole numbers, to the ScoreListener and
 * closes. The close control only closes.
 */
package com.jaldezo.wohai.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easemob.utils.UserUtils;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.listener.ScoreListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class VideoScoreDialog extends PopupWindow
        implements
        View.OnClickListener,
        RatingBar.OnRatingBarChangeListener
{
    private Context               mContext;
    private RatingBar             mFace_RTB;
    private RatingBar             mFigure_RTB;
    private RatingBar             mInteraction_RTB;
    private Button                mConfirm_BTN;

    private TextView              mNick_TV;
    private ImageView             mAvatar;

    private ScoreListener mScoreListener;

    /**
     * The nickname is shown as given, while the avatar is looked up by username, so the two must
     * refer to the same user.
     */
    public VideoScoreDialog(Context context,String nickName,ScoreListener scoreListener,String username)
    {
        super(context,null,R.style.NoBgDialogStyle);
        this.mScoreListener = scoreListener;
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_score,null);
        setContentView(view);
        initView(view);

        mNick_TV.setText(nickName);
        UserUtils.setUserAvatar(context, username, mAvatar);

        mConfirm_BTN.setOnClickListener(this);
        view.findViewById(R.id.video_score_close).setOnClickListener(this);
    }

    private void initView(View view)
    {
        mFace_RTB        = (RatingBar) view.findViewById(R.id.video_score_dialog_face_rtb);
        mFigure_RTB      = (RatingBar) view.findViewById(R.id.video_score_dialog_figure_rtb);
        mInteraction_RTB = (RatingBar) view.findViewById(R.id.video_score_dialog_interaction_rtb);
        mConfirm_BTN   = (Button) view.findViewById(R.id.confirm);
        mNick_TV       = (TextView) view.findViewById(R.id.video_score_nick_tv);
        mAvatar         = (ImageView) view.findViewById(R.id.video_score_avatar_iv);

        // The same listener watches all three bars so that they share the one-star minimum.
        mFace_RTB.setOnRatingBarChangeListener(this);
        mFigure_RTB.setOnRatingBarChangeListener(this);
        mInteraction_RTB.setOnRatingBarChangeListener(this);

    }

    @Override
    public void onClick(View view)
    {
        NBSEventTrace.onClickEvent(view);

        switch (view.getId())
        {
            case R.id.video_score_root:
                dismiss();
                break;
            case R.id.video_score_close:
                dismiss();
                break;
            case R.id.confirm:
            {
                // Ratings are truncated rather than rounded, e.g. 3.5 stars becomes 3. The array
                // order is face, figure, interaction.
                int[] score = {(int) mFace_RTB.getRating(), (int) mFigure_RTB.getRating(),(int) mInteraction_RTB.getRating()};
                // mScoreListener must be non-null here; the constructor stores it without a check.
                mScoreListener.onScoreConfirmed(score);
                dismiss();
                break;
            }
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float v, boolean b)
    {
        // Setting the rating to 1 calls this listener again with 1, which passes the check, so it
        // does not loop. A bar that has not been changed keeps its initial rating.
        if (v < 1)
        {
            ratingBar.setRating(1);
        }
    }
}
