/*
 * Shows incoming gift messages on a fixed set of slot views, queuing gifts until a slot is free.
 * Gifts enter a queue. productMission pairs the oldest gift with the first free slot, and
 * startObtainMission starts the oldest pair unless a slide-in is still running. startAnimation
 * looks the gift up in the local present database, fills the slot and slides it in. When the
 * slide-in ends, the next pair is started, and the slot then leaves by sliding down if one started
 * or by fading if none did; each exit frees the slot and pulls the next pair.
 */
package com.jaldezo.wohai.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.model.Present;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.LinkedList;

public class GiftAnimationUtils {
    private static final String TAG = "GiftAnimationUtils";
    private Activity mActivity;
    /**
     * Gifts received but not yet paired with a slot, oldest first.
     */
    private LinkedList<MqttMsgFactory.GiftData> mQueue;
    /**
     * Gift-slot pairs ready to show, taken oldest first by startObtainMission.
     */
    private LinkedList<AnimationMission> missionLinkedList;
    /**
     * Free slot views; a view leaves this list while its gift is shown and returns when its exit
     * animation ends or its lookup fails.
     */
    private LinkedList<View> mGroundViews;
    /**
     * Fixed at construction; when the free list is this size, every slot is idle.
     */
    private int mTotalViewCount;
    private DbUtils mDbUtils;
    private BitmapUtils mBitmapUtils;
    /**
     * True while a slide-in runs, so only one slot slides in at a time and a ready pair waits for
     * it to end.
     */
    private boolean isShowInAnimation = false;

    public GiftAnimationUtils(Activity activity,BitmapUtils bitmapUtils, View... groundViews) {
        this.mActivity = activity;
        this.mBitmapUtils = bitmapUtils;
        mQueue = new LinkedList<MqttMsgFactory.GiftData>();
        mGroundViews = new LinkedList<View>();
        missionLinkedList = new LinkedList<AnimationMission>();
        mTotalViewCount = groundViews.length;
        // The upgrade callback is empty, so no migration code runs on a version change.
        mDbUtils = DbUtils.create(activity, "present", Constants.DATABASE_VER, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {

            }
        });
        // Slots start free in the order passed, so the first view is used first.
        for(int i = 0;i < groundViews.length;i++){
            mGroundViews.add(groundViews[i]);
        }
    }


    /**
     * Makes at most one pair per call, and only when both a gift and a free slot exist; three
     * queued gifts and one free slot give one pair and leave two gifts queued.
     */
    private synchronized void productMission(){
        if(mQueue.size()>0&&mGroundViews.size()>0){
            missionLinkedList.add(new AnimationMission(mQueue.removeFirst(),mGroundViews.removeFirst()));
        }
    }

    /**
     * Returns true whenever a pair was handed to startAnimation, even if its lookup then fails;
     * the slide-in end handler uses this to choose the slide-down exit.
     */
    private synchronized boolean startObtainMission(){
        productMission();
        if(!isShowInAnimation&&missionLinkedList.size()>0) {
            startAnimation(missionLinkedList.removeFirst(),mBitmapUtils);
            return true;
        }
        return false;
    }

    /**
     * With every slot free the gift starts at once; otherwise it is only paired and starts from a
     * later animation-end callback. With two slots: g1 arrives, both are free, so g1 slides in on
     * the first; g2 arrives with one free, is paired with the second, and starts when g1's
     * slide-in ends, after which g1 slides down.
     */
    public synchronized void addAnimationMission(MqttMsgFactory.GiftData mqttData) {
        countMission(mqttData);
        if(mGroundViews.size() == mTotalViewCount){
            startObtainMission();
        }else{
            productMission();
        }
    }

    /**
     * Only enqueues, so a gift added here waits until a later call pairs and starts it.
     */
    public void countMission(MqttMsgFactory.GiftData mqttData){
        mQueue.add(mqttData);
    }

    /**
     * Returns the show duration in ms, or -1 when no Present row matches the gift id or the lookup
     * throws. In that case no animation runs, the slot is hidden and put back into the free list,
     * and the next mission is tried.
     */
    private long startAnimation(AnimationMission mission,BitmapUtils bitmapUtils) {
        long totalAnimationDuration = -1;
        try {
            // Both exit animations clear the tag, so the holder is usually rebuilt here; further
            // down the tag is replaced by the Present.
            GroundViewHolder groundViewHolder = (GroundViewHolder) mission.groundView.getTag();
            mission.groundView.setVisibility(View.VISIBLE);
            if (groundViewHolder == null) {
                TextView fromNick = (TextView) mission.groundView.findViewById(R.id.present_animation_from_nick);
                TextView count = (TextView) mission.groundView.findViewById(R.id.present_animation_count);
                ImageView giftImage = (ImageView) mission.groundView.findViewById(R.id.present_animation_gift);
                groundViewHolder = new GroundViewHolder(fromNick, count, giftImage);
                mission.groundView.setTag(groundViewHolder);
            }
            // A missing row or a DbException leaves the duration at -1, which sends the slot back
            // below.
            Present present = mDbUtils.findById(Present.class,mission.mqttData.data.giftId);
            if(present!=null) {
                groundViewHolder.fromNick.setText(mission.mqttData.data.from.nickName);
                groundViewHolder.count.setText(mission.mqttData.data.giftCount+"");
                bitmapUtils.display(groundViewHolder.giftImage,present.getUrl());
                // The count goes on the Present, and the Present goes in the tag, because the
                // slide-in end handler reads it back from the view for the exit step.
                present.setCount(mission.mqttData.data.giftCount);
                mission.groundView.setTag(present);
                totalAnimationDuration = startGiftShowAnimation(present, mission);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (totalAnimationDuration == -1) {
            mission.groundView.setVisibility(View.INVISIBLE);
            mGroundViews.add(mission.groundView);
            // This lets the next pair run after a failed lookup; it recurses through
            // startAnimation while lookups keep failing.
            startObtainMission();
        }
        return totalAnimationDuration;
    }

    /**
     * Builds, but does not start, a set holding the single in_from_left animation; a count of zero
     * or less is only logged.
     */
    private AnimationSet getGiftShowAnimation(Present present) {
        if (present.getCount() <= 0) {
            Log.w(TAG, "present not have count when getGiftShowAnimation");
        }
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(AnimationUtils.loadAnimation(mActivity,R.anim.in_from_left));
        return animationSet;
    }

    private long startGiftShowAnimation(Present present, final AnimationMission mission) {
        if (present.getCount() <= 0) {
            Log.w(TAG, "present not have count when getGiftShowAnimation");
        }
        // Slides the slot 150 pixels right over 300 ms; the returned duration is always this 300.
        long totalDuration = 300;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mission.groundView, "TranslationX", 0f, 150f)
                .setDuration(totalDuration);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isShowInAnimation = true;
                mission.groundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isShowInAnimation = false;
                // The next pair starts before the exit is chosen, so a waiting gift appears as
                // this one leaves.
                boolean hasNext = startObtainMission();
                Present present = (Present) mission.groundView.getTag();
                if(hasNext) {
                    startGiftHideAnimation_T(present, mission);
                }else{
                    startGiftHideAnimation_A(present, mission);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancel only clears the flag; no exit runs and the slot stays out of the free
                // list.
                isShowInAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
        return totalDuration;
    }

    private AnimationSet getGiftHideAnimation(Present present) {
        if (present.getCount() <= 0) {
            Log.w(TAG, "present not have count when getGiftHideAnimation");
        }
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(AnimationUtils.loadAnimation(mActivity,R.anim.out_to_bottom));
        return animationSet;
    }

    private long startGiftHideAnimation_A(Present present,final AnimationMission mission) {
        if (present.getCount() <= 0) {
            Log.w(TAG, "present not have count when getGiftShowAnimation");
        }
        long totalDuration = 300;
        // Fades the slot from fully opaque to transparent over 300 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mission.groundView, "alpha", 1f, 0f).setDuration(totalDuration);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                mission.groundView.setVisibility(View.INVISIBLE);
                // Alpha is restored and the tag cleared before the slot rejoins the free list,
                // because startAnimation expects an opaque view with a null tag.
                mission.groundView.setAlpha(1.0f);
                mission.groundView.setTag(null);
                mGroundViews.add(mission.groundView);
                startObtainMission();
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        objectAnimator.start();
        return totalDuration;
    }

    private long startGiftHideAnimation_T(Present present,final AnimationMission mission) {
        if (present.getCount() <= 0) {
            Log.w(TAG, "present not have count when getGiftShowAnimation");
        }
        long totalDuration = 300;
        // Moves the slot down by its own height; a view not yet laid out has height 0 and does not
        // move.
        ObjectAnimator objectAnimator=ObjectAnimator.ofFloat(mission.groundView,"TranslationY",0,mission.groundView.getHeight()).setDuration(totalDuration);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                mission.groundView.setVisibility(View.INVISIBLE);
                mission.groundView.setAlpha(1.0f);
                mission.groundView.setTag(null);
                // Both translations are reset so the next slide-in starts from the slot's layout
                // position.
                mission.groundView.setTranslationX(0);
                mission.groundView.setTranslationY(0);
                mGroundViews.add(mission.groundView);
                startObtainMission();
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        objectAnimator.start();
        return totalDuration;
    }


    private class AnimationMission{
        MqttMsgFactory.GiftData mqttData;
        View groundView;
        public AnimationMission(MqttMsgFactory.GiftData mqttData, View groundView) {
            this.mqttData = mqttData;
            this.groundView = groundView;
        }
    }

    /**
     * Holds the slot's three child views so the lookups run once per rebuild rather than once per
     * field.
     */
    public static class GroundViewHolder {
        TextView fromNick;
        TextView count;
        ImageView giftImage;
        public GroundViewHolder(TextView fromNick, TextView count, ImageView giftImage) {
            this.fromNick = fromNick;
            this.count = count;
            this.giftImage = giftImage;
        }
    }
}
