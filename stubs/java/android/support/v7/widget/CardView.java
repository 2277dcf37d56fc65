// Stand-in for the support-v7 CardView: a plain FrameLayout for layouts.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * No card corners or shadow here, unlike the support CardView.
 */
public class CardView extends FrameLayout {
	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
