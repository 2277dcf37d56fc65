/*
 * Builds a horizontal bar of toggle tabs, each owning a drop-down panel shown in one shared
 * PopupWindow below the bar. setValue wraps each supplied view in a RelativeLayout capped at 70%
 * of screen height, inflates a matching tab and stores both at the same index. Checking a tab's
 * CheckBox makes it the selected tab, records its index in selectPosition and lets startAnimation
 * open, swap or close the popup. Content views that implement ViewBaseAction are told when they
 * are shown or hidden. The host receives selections through OnButtonClickListener and passes back
 * presses to onPressBack.
 */
package com.jaldezo.wohai.widget.search;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.model.search.SearchTab;
import com.jaldezo.wohai.utils.LogUtils;

import java.util.ArrayList;

public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener
{
	private static final String TAG = "ExpandTabView";

	/**
	 * 选择的item
	 */
	private SearchTab selectedTab;
	
	/**
	 * text选项集合
	 */
	private ArrayList<String> mTextArray = new ArrayList<String>();
	
	/**
	 * popView
	 */
	private ArrayList<RelativeLayout> mViewArray = new ArrayList<RelativeLayout>();
	
	/**
	 * bar选项集合
	 */
	private ArrayList<SearchTab> mToggleButton = new ArrayList<SearchTab>();
	
	private final int SMALL = 0;
	
	/**
	 * Shared index into mViewArray and mToggleButton for the panel the popup shows or last showed.
	 */
	private int selectPosition;
	
	private PopupWindow popupWindow;
	
	private int displayWidth;
	
	private int displayHeight;
	
	private Context mContext;

	/**
	 * Read through the system WindowManager and used only to size each tab.
	 */
	private int mDisplayWidth;
	
	private OnButtonClickListener  mOnButtonClickListener;

	public ExpandTabView(Context context)
	{
		super(context);
		init(context);
	}
	
	public ExpandTabView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		init(context);
	}
	
	public void setTitle(String valueText, int position) 
	{
		// Positions past the last tab are ignored.
		if(position < mToggleButton.size())
		mToggleButton.get(position).getRadioButton().setText(valueText);
	}
	
	public String getTitle(int position) 
	{
		
		if(position<mToggleButton.size() && mToggleButton.get(position).getRadioButton().getText()!=null)
		{
			return mToggleButton.get(position).getRadioButton().getText().toString();
		}
		
		return "";
	}
	
	/**
	 * @param chooseType 1、选地区
	 * 					 2、选标签
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray, int chooseType)
	{
		// textArray must hold at least as many labels as viewArray has views, since tab i takes
		// textArray.get(i); each call appends to the panel and tab lists.
		LogUtils.logE(TAG, "chooseType = " +chooseType);
		if (mContext == null) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTextArray = textArray;
		for (int i = 0; i < viewArray.size(); i++) 
		{
			
			final RelativeLayout r = new RelativeLayout(mContext);
			// Panel height is 70% of the activity's display height, so 1920 px gives 1344.
			final int maxHeight = (int)(displayHeight * 0.7);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, maxHeight);
			rl.leftMargin = 0;
			rl.rightMargin = 0;
			r.addView(viewArray.get(i), rl);
			mViewArray.add(r);
			r.setTag(SMALL);
			final View layout = inflater.inflate(R.layout.search_expand_tab, this, false);
			int paddingLeft = layout.getPaddingLeft();
			int paddingRight = layout.getPaddingRight();
			int padding = paddingLeft + paddingRight;

			// Each tab is half the display width less its own padding: 1080 px with 20 px on each
			// side gives 520 px, so the bar is laid out for two tabs.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					(mDisplayWidth - padding) / 2, LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);
			addView(layout);
			TextView line = new TextView(mContext);
			line.setBackgroundColor(Color.parseColor("#e4e4e4"));
			// A 2 px divider follows every tab except the last.
			if ((i < viewArray.size()-1)) 
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						2, LayoutParams.MATCH_PARENT);
				addView(line, lp);
			}
			final SearchTab tab = new SearchTab();
			RadioButton radioButton = (RadioButton) layout.findViewById(R.id.radio_btn);
			ImageView imageView = (ImageView) layout.findViewById(R.id.right_iv);
			final CheckBox checkBox = (CheckBox)layout.findViewById(R.id.check_box);
			tab.setCheckBox(checkBox);
			tab.setRadioButton(radioButton);
			tab.setImageView(imageView);
		
			mToggleButton.add(tab);
			// The index tag lets the checked listener recover this tab's position.
			layout.setTag(i);
			radioButton.setText(mTextArray.get(i));
			

			// Tapping the panel backdrop, outside the wrapped view, closes the popup as a back
			// press would.
			r.setOnClickListener(new OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					onPressBack();
				}
			});
			r.setBackgroundColor(mContext.getResources().getColor(R.color.popup_main_background));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					// Unchecking the previous tab re-enters this listener for that tab before
					// selectedTab moves on, which closes its open panel; this tab is then
					// processed as the new selection.
					if(selectedTab == null)
					{
						selectedTab = tab;
					}
					else if(selectedTab!=tab)
					{
						selectedTab.getCheckBox().setChecked(false);
						tab.getRadioButton().setChecked(true);
						selectedTab.getRadioButton().setChecked(false);
						selectedTab = tab;
					}
					
					selectPosition = (Integer) layout.getTag();
					
					startAnimation();
					// The host hears only about tabs that became checked, not ones that were
					// unchecked.
					if(mOnButtonClickListener!=null&& tab.getCheckBox().isChecked())
					{
						tab.getRadioButton().setChecked(true);
						mOnButtonClickListener.onClick(selectPosition);
					}
				}
			});
		
		}
		initButtonTextColor(chooseType);
	}
	
	/**
	 * 初始化选项按钮的文字、图标和选中状态
	 */
	private void initButtonTextColor(int chooseType) 
	{
		// Needs at least two tabs: index 0 is the region tab and index 1 the tag tab, which gets
		// the tag and expand icons; chooseType 1 checks the region tab and any other value checks
		// the tag tab.
		if(mToggleButton!=null)
		{
			SearchTab regon_btn = mToggleButton.get(0);
			SearchTab tag_btn = mToggleButton.get(1);
			Resources res = mContext.getResources();
			Drawable leftImage = res.getDrawable(R.drawable.search_tag_nor);
			Drawable rightImage = res.getDrawable(R.drawable.expand_search_icon);
			
			tag_btn.getRadioButton().setCompoundDrawablesWithIntrinsicBounds(leftImage, null, rightImage, null);
			if(chooseType==1)
			{
				regon_btn.getRadioButton().setChecked(true);
				tag_btn.getRadioButton().setChecked(false);
			}else
			{
				tag_btn.getRadioButton().setChecked(true);
				regon_btn.getRadioButton().setChecked(false);
			}
		}
	}
	
	private void startAnimation()
	{
		// Created once, sized to the full display, with the first selected panel as content; being
		// unfocusable, key events such as back stay with the activity and must reach onPressBack.
		if(popupWindow == null)
		{
			popupWindow = new PopupWindow(mViewArray.get(selectPosition), displayWidth, displayHeight);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
		}
		
		// Checked and hidden shows the panel; checked and already showing dismisses and reopens
		// from onDismiss; unchecked and showing just closes.
		if(selectedTab.getCheckBox().isChecked())
		{
			if(!popupWindow.isShowing())
			{
				showPopup(selectPosition);
			}else
			{
				// The one-shot dismiss listener opens the new panel only after the old one has
				// finished dismissing.
				popupWindow.setOnDismissListener(this);
				popupWindow.dismiss();
				hideView();
			}
		}else
		{
			if(popupWindow.isShowing())
			{
				
				popupWindow.dismiss();
				hideView();
			}
		}
	}
	
	
	private void showPopup(int position)
	{
		// Callers always pass selectPosition, so the view told to show and the content set below
		// are the same panel.
		View tView = mViewArray.get(selectPosition).getChildAt(0);
		if(tView instanceof ViewBaseAction)
		{
			ViewBaseAction action = (ViewBaseAction)tView;
			action.show();
		}
		// Content is replaced only when the selected panel differs from the one already attached.
		if(popupWindow.getContentView() != mViewArray.get(position))
			popupWindow.setContentView(mViewArray.get(position));
		popupWindow.showAsDropDown(this, 0, 0);
	}
	
	public boolean onPressBack()
	{
		// Returns true only when an open popup was closed, so the caller can leave other back
		// presses unhandled; the uncheck below re-enters the listener, which finds the popup
		// already closed.
		if(popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
			hideView();
			if(selectedTab!=null)
				selectedTab.getCheckBox().setChecked(false);
			return true;
		}else
		{
			return false;
		}
	}
	
	private void hideView()
	{
		View tView = mViewArray.get(selectPosition).getChildAt(0);
		if(tView instanceof ViewBaseAction)
		{
			ViewBaseAction action = (ViewBaseAction)tView;
			action.hide();
		}
	}
	
	private void init(Context context)
	{
		this.mContext = context;
		// The context must be an Activity, or this cast throws.
		displayWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay()
			.getWidth();
		displayHeight = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getHeight();
		this.setOrientation(LinearLayout.HORIZONTAL);
		mDisplayWidth = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
	}

	@Override
	public void onDismiss() 
	{
		// Clearing the listener after reopening stops later dismissals from reopening the popup.
		showPopup(selectPosition);
		popupWindow.setOnDismissListener(null);
	}
	
	public void setOnButtonClickListener(OnButtonClickListener l)
	{
		mOnButtonClickListener = l;
	}
	
	public interface OnButtonClickListener
	{
		public void onClick(int selectPosition);
	}
	
	
}
