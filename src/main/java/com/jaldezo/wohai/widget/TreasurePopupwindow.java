package com.jaldezo.wohai.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.wohai.R;

/**
 * Bottom popup for a treasure draw: the user picks periods and person-times, optionally spends
 * points, and the choice goes to OnGetTreasureClickListener.
 */
public class TreasurePopupwindow extends PopupWindow implements View.OnClickListener {
	private  View conentView;


	//参与期数
	private int ticketNum_1 = 1;

	//参与人次
	private int ticketNum_2 = 1;

	//参与期数最大限制
	private int mMaxCount = 10;
	private int mMaxPeriods = 10;
	private ImageButton minus_1;
	private ImageButton minus_2;
	private ImageButton add_1;
	private ImageButton add_2;

	private TextView textNum_1;
	private TextView textNum_2;

	private CheckBox checkbox;

	private EditText mPoint_ET;

	private TextView mTotalCost;
	private TextView mHavePoint_TV;

	private long mPoint;
	
	private long period;
	private long gid;

	private Button snatchBtn;

	private OnGetTreasureClickListener mOnGetTreasureClickListener;

	private LinearLayout periodLayout;

	private LinearLayout announceLayout;

	private ImageView exitImage;

	private Context mContext;
	
	private int mTreasureIndex;
	
	/**
	 * Points charged per person-time per period; the displayed total is periods × person-times ×
	 * per.
	 */
	private final int per = 1000;

	public TreasurePopupwindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		mContext = context;
		this.setAnimationStyle(android.R.style.Animation_InputMethod);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.select_popupwindow, null);

		//参与期数
		periodLayout = (LinearLayout) conentView
				.findViewById(R.id.participation_period);

		//往期揭晓
		announceLayout = (LinearLayout) conentView
				.findViewById(R.id.old_timey_announce);

		//一元夺宝的按钮
		snatchBtn = (Button) conentView
				.findViewById(R.id.snatch_btn);

		//退出图标
		exitImage = (ImageView) conentView
				.findViewById(R.id.image_exit);

		//参与期数
		minus_1 = (ImageButton) conentView
				.findViewById(R.id.ticket_num_minus_1);
		minus_2 = (ImageButton) conentView
				.findViewById(R.id.ticket_num_minus_2);
		add_1 = (ImageButton) conentView
				.findViewById(R.id.ticket_num_add_1);
		add_2 = (ImageButton) conentView
				.findViewById(R.id.ticket_num_add_2);

		textNum_1 = (TextView) conentView
				.findViewById(R.id.ticket_num_text_1);
		textNum_2 = (TextView) conentView
				.findViewById(R.id.ticket_num_text_2);

		checkbox = (CheckBox) conentView
				.findViewById(R.id.treasure_checkbox);

		mPoint_ET = (EditText) conentView
				.findViewById(R.id.snatch_Edit);

		mTotalCost = (TextView) conentView
				.findViewById(R.id.treasure_money);


		mHavePoint_TV = (TextView) conentView
				.findViewById(R.id.treasure_integral);

		periodLayout.setOnClickListener(itemsOnClick);

		announceLayout.setOnClickListener(itemsOnClick);

		snatchBtn.setOnClickListener(this);

		exitImage.setOnClickListener(this);

		minus_1.setOnClickListener(this);

		minus_2.setOnClickListener(this);
		
		add_1.setOnClickListener(this);

		add_2.setOnClickListener(this);
		
		mPoint_ET.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}


			@Override
			public void afterTextChanged(Editable s) {

				// An amount above the points held is replaced by the points held.
				if (!s.toString().isEmpty() && Long.valueOf(s.toString()) > TreasurePopupwindow.this.mPoint) {
					s.replace(0, s.length(), "" + TreasurePopupwindow.this.mPoint);

					//提示不能超过最大数
					Toast.makeText(mContext, "您最多能使用" + TreasurePopupwindow.this.mPoint + "夺宝分",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);

		// conentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		conentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Touches above the top of popup_layout fall on the transparent area outside the
				// visible panel and close the popup on release.
				int height = conentView.findViewById(R.id.popup_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch is consumed, so nothing underneath the content view receives it.
				return true;

			}
		});
		this.setContentView(conentView);
		
		// Sets the total shown on first display from the counters' initial text, e.g. 1 × 1 × 1000
		// = 1000.
		onCoastChange();
	}

	
	public long getPoint() {
		return mPoint;
	}


	
	/**
	 * The null check only matters if this is called before the constructor has looked up the view.
	 */
	public void setPoint(long mPoint) {
		
		this.mPoint = mPoint;
		
		if (null != mHavePoint_TV) {
			mHavePoint_TV.setText("" + mPoint);
		}
		
	}
	
	public long getPeriod() {
		return period;
	}

	
	public void setPeriod(long period) {
		this.period = period;
	}

	
	public long getGid() {
		return gid;
	}

	
	public void setGid(long gid) {
		this.gid = gid;
	}

	
	public OnGetTreasureClickListener getmOnGetTreasureClickListener() {
		return mOnGetTreasureClickListener;
	}

	
	public void setmOnGetTreasureClickListener(OnGetTreasureClickListener mOnGetTreasureClickListener) {
		this.mOnGetTreasureClickListener = mOnGetTreasureClickListener;
	}


	
	public int getmTreasureIndex() {
		return mTreasureIndex;
	}


	
	public void setmTreasureIndex(int mTreasureIndex) {
		this.mTreasureIndex = mTreasureIndex;
	}


	/**
	 * 变化耗费积分
	 */
	private void onCoastChange() {

		// Reads the counters from their TextViews, which must hold plain integers. For example, 3
		// periods × 2 person-times × 1000 = 6000.
		int periodNum = Integer.valueOf(textNum_1.getText().toString());
		
		int personTime = Integer.valueOf(textNum_2.getText().toString());
		
		int costPerPeriod = periodNum * personTime * per;
		
		mTotalCost.setText("" + costPerPeriod);
	}


	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.image_exit:
				dismiss();
				break;
			case R.id.ticket_num_minus_1:
				// Both counters never go below 1, so the total is never zero.
				if (ticketNum_1 > 1) {
					this.ticketNum_1--;
					textNum_1.setText(String.valueOf(ticketNum_1));

					onCoastChange();
				}
				break;
			case R.id.ticket_num_add_1:
				if (ticketNum_1 >= mMaxPeriods) {
					//提示不能超过最大数
					Toast.makeText(getContentView().getContext(), "每人每次最多参与" + mMaxPeriods + "期...",
							Toast.LENGTH_LONG).show();
				} else {
					ticketNum_1++;
					textNum_1.setText(String.valueOf(ticketNum_1));
					onCoastChange();
				}
				break;
			case R.id.ticket_num_minus_2:
				if (ticketNum_2 > 1) {
					this.ticketNum_2--;
					textNum_2.setText(String.valueOf(ticketNum_2));
					onCoastChange();
				}
				break;
			case R.id.ticket_num_add_2:
				if (ticketNum_2 >= mMaxCount) {
					//提示不能超过最大数
					Toast.makeText(getContentView().getContext(), "每人限制人次" + mMaxCount + "人...",
							Toast.LENGTH_LONG).show();
				} else {

					ticketNum_2++;
					textNum_2.setText(String.valueOf(ticketNum_2));
					onCoastChange();
				}
				break;
			case R.id.snatch_btn:
				
				if(null != mOnGetTreasureClickListener) {
					int period = Integer.valueOf(textNum_1.getText().toString());
					
					int personTime = Integer.valueOf(textNum_2.getText().toString());
					
					boolean isCheck = checkbox.isChecked();
					
					// Points sent stay 0 when the checkbox is unchecked or the field is empty.
					int point = 0;
					if(isCheck) {
						String txt = mPoint_ET.getText().toString();
						
						if (!txt.isEmpty()){
							point = Integer.valueOf(mPoint_ET.getText().toString());
						}
					}
					
					// The listener receives the counter text, not ticketNum_1 or ticketNum_2; the
					// two are kept equal by onClick.
					mOnGetTreasureClickListener.onClick(period, personTime, checkbox.isChecked(), point, mTreasureIndex);
				}
				break;
			default:
				break;
		}
	}

	public int getMaxCount() {
		return mMaxCount;
	}


	public void setMaxCount(int mMaxCount) {
		// A new limit only applies to later "+" presses; a counter already above it is not
		// reduced.
		this.mMaxCount = mMaxCount;
	}

	public interface OnGetTreasureClickListener{
		public void onClick(int period, int personTime, boolean isSelected, int point, int treasureId);
	}
}
