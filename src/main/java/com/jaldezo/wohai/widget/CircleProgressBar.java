package com.jaldezo.wohai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jaldezo.wohai.R;

/** A ring that fills clockwise from the top with the progress (0-100). */
public class CircleProgressBar extends View {

	private int mProgress;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the smaller side, and the oval is inset by half of it so the
		// ring is not clipped. For a 100x100 view: stroke 10, oval 5..95.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		mPaint.setStrokeWidth(stroke);
		mOval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(getResources().getColor(R.color.main_pink));
		// The sweep starts at the top (-90°) and goes clockwise. Progress 25 gives 90°.
		canvas.drawArc(mOval, -90, mProgress * 360 / 100f, false, mPaint);
	}
}
