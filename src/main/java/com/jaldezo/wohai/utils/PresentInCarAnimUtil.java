/*
 * Animates a gift icon flying from the view the user touched to a target image. putPresentInCar
 * records the touched view's screen position and width, creates a hidden ImageView that loads the
 * image URL with Picasso, and calls setAnim. setAnim adds a full-size transparent LinearLayout to
 * the root view and places the copy at the start position using margins. It then runs a 500 ms
 * animation that combines a linear horizontal move with an accelerating vertical move toward the
 * target. When the animation ends, the copy is removed and the target image loads the same URL.
 */
package com.jaldezo.wohai.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaldezo.wohai.R;
import com.squareup.picasso.Picasso;

public class PresentInCarAnimUtil {
	private static final String TAG = "PresentInCarAnimUtil";
	private int[] start_location_buyImg;// 记录动画图片在屏幕上的位置
	private ViewGroup animation_viewGroup;
	private ImageView mBuyImg_IV;// 动画view
	private ImageView mShopcar_IV;// 购物车
	private ViewGroup mAnimRootView;// 动画父控件
	private Context mContext;
	private int wh;// 动画view的宽高
	private static final long ANIM_DURATION = 500;// 动画过渡时间

	public PresentInCarAnimUtil(Context context, ImageView shopcar_IV,
			ViewGroup animRootView) {
		super();
		this.mContext = context;
		this.mShopcar_IV = shopcar_IV;
		this.mAnimRootView = animRootView;
	}

	private void setAnim(final String url, int[] start_location) {
		animation_viewGroup = null;
		animation_viewGroup = createAnimLayout();
		Log.e("哈哈", "start_location x = "+start_location[0]+"/n start_location y = "+start_location[1]);
		final ImageView view = addViewToAnimLayout(animation_viewGroup,
				mBuyImg_IV, start_location);
		 
		// 开始动画
		start_location_buyImg = new int[2];
		view.getLocationOnScreen(start_location_buyImg);
		Log.e("哈哈", "start_location_buyImg x = "+start_location_buyImg[0]+"/n start_location_buyImg y = "+start_location_buyImg[1]);
		int[] end_location = new int[2];// 存储购物车的坐标
		mShopcar_IV.getLocationOnScreen(end_location);
		Log.e("哈哈", "end_location x = "+end_location[0]+"/n end_location y = "+end_location[1]);
		// The X move is minus the start x. The Y move is the target's y minus the sum of the
		// copy's measured y and the start y. For example, start y 800, copy y 850 and target y
		// 1500 give 1500 - 1650 = -150.
		int endX = 0-start_location[0];
		int endY = end_location[1]-(start_location_buyImg[1]+start_location[1]);
		// 平移动画
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		TranslateAnimation translateAnimationY = new TranslateAnimation(0,0,0,endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// Passing false lets each translation keep its own interpolator, so the horizontal part
		// stays linear while the vertical part accelerates, giving a curved path. The set's
		// duration applies to both.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(true);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(ANIM_DURATION);// 动画的执行时间
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// The parent is cast to LinearLayout because addViewToAnimLayout always adds the
				// copy to the layout made by createAnimLayout.
				view.clearAnimation();
				view.setVisibility(View.GONE);
				if (view != null) {
					LinearLayout parent = (LinearLayout) view
							.getParent();
					if (parent != null) {
						parent.removeView(view);
					}
				}
				// The cart loads the gift image itself, so an image that arrives after the flight still shows.
				Picasso.with(mContext).load(url).placeholder(R.drawable.gift_avpage)
						.into(mShopcar_IV);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(set);
	}

	// 创建动画层
	private ViewGroup createAnimLayout() {
		LinearLayout animLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);// 添加透明背景
		// Each call adds a new overlay to the root view, and the animated copy is positioned
		// inside it.
		mAnimRootView.addView(animLayout);
		return animLayout;
	}

	// 将view添加到动画层
	private ImageView addViewToAnimLayout(ViewGroup vg, ImageView view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		// The copy is square, wh by wh, and the start coordinates become its left and top margins
		// inside the overlay.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wh, wh);
		// 设置放入动画view的初始物品位置
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		vg.addView(view);
		return view;
	}

	/**
	 * @param view
	 *            当前图片视图
	 * @param url
	 *            图片url
	 */
	public void putPresentInCar(View view, String url) {
		int[] start_location = new int[2];// 一个整型数组，用来存储view在屏幕的X、Y坐标
		view.getLocationOnScreen(start_location);// 返回view在屏幕上的位置
		// This must be set before setAnim, because addViewToAnimLayout reads it for both sides of
		// the copy.
		wh = view.getWidth();// 获取物品图片的宽高
		mBuyImg_IV = new ImageView(mContext);
		// Stays hidden until onAnimationStart makes it visible.
		mBuyImg_IV.setVisibility(View.GONE);
		Picasso.with(mContext).load(url).placeholder(R.drawable.gift_avpage)
				.into(mBuyImg_IV);
		setAnim(url, start_location);// 开始执行动画
	}
}
