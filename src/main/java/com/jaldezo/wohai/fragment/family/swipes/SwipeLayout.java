package com.jaldezo.wohai.fragment.family.swipes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左滑显示菜单的行布局：第一个子视图是底层菜单（靠右），最后一个子视图是表层内容。
 * 向左拖动表层超过菜单宽度一半时展开，否则收起。
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Derived from the surface's translationX: 0 is Close, minus the menu width is Open, and
     * anything between is Middle.
     */
    public enum Status {
        Open, Middle, Close
    }

    private boolean mSwipeEnabled = true;
    /**
     * Drag threshold in pixels, scaled for the device's density.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mStartOffset;
    private boolean mDragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * In a FrameLayout the last child is drawn on top, so it is the surface that slides.
     */
    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * Equals the menu's width, so it is 0 until layout. With a single child, the menu and the
     * surface are the same view.
     */
    private int getDragDistance() {
        return getChildAt(0).getWidth();
    }

    public Status getOpenStatus() {
        float offset = getSurfaceView().getTranslationX();
        if (offset == 0) {
            return Status.Close;
        }
        // Exact float compare. It works because setOffset clamps a drag and the release always
        // snaps to exactly 0 or minus the width.
        return offset == -getDragDistance() ? Status.Open : Status.Middle;
    }

    public void close() {
        getSurfaceView().setTranslationX(0);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    private void setOffset(float offset) {
        // Clamped to [-width, 0]. With width 200, -250 becomes -200 and 30 becomes 0, so the
        // surface never moves right of rest or past the menu.
        getSurfaceView().setTranslationX(Math.max(-getDragDistance(), Math.min(0, offset)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            start(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
            // Keeps a scrolling parent from taking over the horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start(ev);
                // Passing DOWN to super keeps click and long press working. Returning true keeps
                // the rest of the gesture coming here.
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Measured from the offset at DOWN, so dragging an open row continues from
                    // minus the width.
                    setOffset(mStartOffset + ev.getX() - mDownX);
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Snaps open past half the width. With width 200, -120 opens to -200 and -80
                    // closes to 0.
                    setOffset(getSurfaceView().getTranslationX() < -getDragDistance() / 2f ? -getDragDistance() : 0);
                    // Clears the press state and the pending long press so that a drag does not
                    // act as a click.
                    setPressed(false);
                    cancelLongPress();
                    return true;
                }
                return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Reset at the start of every gesture, from both intercept and touch paths.
     */
    private void start(MotionEvent ev) {
        mDownX = ev.getX();
        mStartOffset = getSurfaceView().getTranslationX();
        mDragging = false;
    }
}
