/*
 * A RelativeLayout that consumes its whole touch stream and turns each finished gesture into one
 * of two callbacks. A press records its starting Y. Each move compares the current Y against the
 * system touch slop and updates two flags. The release reads those flags to report either a
 * downward slide or a click, then clears them. The callback must be set through
 * setmOnSlideCallback before the first release, because it is invoked without a null check.
 */
package com.jaldezo.wohai.listener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class MyRadioRelativeLayout extends RelativeLayout {

    private boolean isMoveDown;
    private boolean mScrolling;
    private float touchDownY;
	private OnSlideCallback mOnSlideCallback;
    /**
     * Start Y minus current Y, so the value is negative when the finger has moved down.
     */
    private float moveDistanceY;

    public void setmOnSlideCallback(OnSlideCallback mOnSlideCallback){
		this.mOnSlideCallback = mOnSlideCallback;
	}

	public MyRadioRelativeLayout(Context context) {
        this(context, null);
    }

    public MyRadioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownY = event.getY(); // 点击屏幕的Y坐标
			mScrolling = false;
			isMoveDown = false;
			break;
		case MotionEvent.ACTION_MOVE:

            // Example: a press at y=100 and a move to y=130 give -30. If the scaled slop is 30 or
            // less, this counts as a scroll, and because it is negative, as a downward one.
            moveDistanceY = touchDownY - event.getY();
            if(Math.abs(moveDistanceY) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                mScrolling = true;
                if(moveDistanceY < 0){
                    isMoveDown = true;
                }
			}else{
				mScrolling = false;
                isMoveDown = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a scroll that ended downward counts as a slide; any other release is reported
			// as a click.
			if(mScrolling && isMoveDown){
				mOnSlideCallback.onMoveDown();
			}else{
				mOnSlideCallback.isClick();
			}
			mScrolling = false;
			isMoveDown = false;
			break;
		default:
			break;
		}
    	// Returning true for every action, ACTION_DOWN included, keeps the MOVE and UP events
    	// coming to this view.
    	return true;
	}



    /**
     * 触碰两点间距离
     */
    private float spacing(MotionEvent event) {
        // Reads pointer index 1, so at least two pointers must be down; for example, pointers 3
        // and 4 apart give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    
    public interface OnSlideCallback{
    	void onMoveDown();
    	void isClick();
    }

}
