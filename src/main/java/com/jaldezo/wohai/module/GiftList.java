/*
 * Builds and runs a gift picker panel: the constructor inflates gift_layout into the given
 * container, then fetches the gift list over HTTP for the current uid, or "0" when there is no
 * account. On success the gifts are saved to a local "present" database, read back sorted by
 * price, filtered to those with a nonzero getUserGive(), and paged 14 per page into grids inside a
 * ViewPager. The chosen gift is held statically by PresentAdapterMaster, while the count comes
 * from a text box or a preset count menu; getTotalCost combines both to set the cost label and a
 * recharge hint. The give button passes the chosen gift and count to PresentGiveListener.
 */
package com.jaldezo.wohai.module;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.RechargeActivity;
import com.jaldezo.wohai.adapter.ExpressionPagerAdapter;
import com.jaldezo.wohai.adapter.PresentAdapterMaster;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.Present;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.widget.CheckableLinearLayout;
import com.jaldezo.wohai.widget.ExpandGridView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GiftList implements CheckableLinearLayout.OnCheckedChangeListener, View.OnClickListener{
	private final static String TAG = "GiftList";
	private Context mContext ;
	
	private List<Present> mPresents;
	private List<PresentAdapterMaster> mPresentAdapterMasters;	//每页Gridview 的adapter
	private DbUtils mDbUtils;
	private EditText mPresentCountInput_ET;
	private TextView mPresentCount_TV;
	private View mCountMenu;
	private TextView mRechargeToast_TV, mCost_TV;
	private Button mGive_BTN, mRecharge_BTN;
	
	private ImageView mShopcar_IV;
	private FrameLayout animRootView;//动画层
	
	private View mRootView;
	private ViewPager mPresentPager;
	private List<CheckableLinearLayout> mCheckableLinearLayouts;
	private CheckableLinearLayout mCurChoiceView;
	private PresentGiveListener mPresentGiveListener;
	private TextView mHaiCoin;
	
	private long mAid ;
	
	/** 默认为1个礼物 */
	private int mTotalPresentCount = 1;
	
	public GiftList(Context context, PresentGiveListener presentGiveListener, long aid, 
						ViewGroup viewGroup ) {
		// The chosen gift is static on PresentAdapterMaster and so outlives any one GiftList;
		// clearing it keeps an earlier choice from showing as selected here.
		PresentAdapterMaster.setCheckedPresent(null);
		mContext = context;
		/* 礼物监听*/
		mPresentGiveListener = presentGiveListener;
		mAid = aid;
		// init must run before addView because it creates mRootView.
		init();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		viewGroup.addView(mRootView, layoutParams);
		
		/* 从网络中获取礼物列表 */
		updateUserPresentList();
	}
	private void init() {
		initMemberView();
		setListner();
	}
	
	/**
	 * 设置我的海币
	 * @param coinCount 海币数量
	 */
	public void setMyHaiCoin(long coinCount) {
		mHaiCoin.setText(String.valueOf(coinCount));
	}
	
	private void initMemberView () {
		// Inflated with no parent; the layout params are supplied later when it is added to the
		// container.
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.gift_layout, null);
		
		mDbUtils = DbUtils.create(mContext, "present");
		mPresentPager = (ViewPager) mRootView.findViewById(R.id.present_layout_pager);
		mPresentCountInput_ET = (EditText)mRootView.findViewById(R.id.present_layout_input_count);
		mPresentCount_TV = (TextView) mRootView.findViewById(R.id.present_layout_choice_count);
		mCountMenu  = (View) mRootView.findViewById(R.id.present_layout_count_menu);
		mCost_TV = (TextView) mRootView.findViewById(R.id.present_item_total_cost);
		mRechargeToast_TV = (TextView) mRootView.findViewById(R.id.present_layout_recharge_toast);
		mGive_BTN = (Button) mRootView.findViewById(R.id.present_layout_give);
		mRecharge_BTN = (Button) mRootView.findViewById(R.id.present_layout_recharge_btn);
		
		mShopcar_IV = (ImageView) mRootView.findViewById(R.id.present_layout_shopcar_iv);
		/* 获得充当动画层的FrameLayout */
		animRootView = (FrameLayout)mRootView.findViewById(R.id.present_item_anim_rootview_rl);
		/* 我的海币 */
		mHaiCoin = (TextView) mRootView.findViewById(R.id.present_layout_my_money);
	}
	private void setListner() {
		mGive_BTN.setOnClickListener(this);
		mRecharge_BTN.setOnClickListener(this);
		mPresentCountInput_ET.setOnClickListener(this);
		mPresentCount_TV.setOnClickListener(this);
	}
	
	/**
	 * 从网络中获得礼物列表 并保存到本地数据库
	 */
	public void updateUserPresentList(){
		// Without an account the request is sent with uid 0.
		String uid = "0";
		if(WoHaiApplication.getAccountInfo()!=null){
			uid = WoHaiApplication.getAccountInfo().getUid()+"";
		}
		// The request is asynchronous, so the count box, preset menu and pages are set up only
		// when the success callback runs.
		EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET,Constants.PRESENT_GET_LIST+"?uid="+uid,null,new BaseHttpCallBack() {
			
			@Override
			public void onServiceSuccess(String result) {
				Gson gson = PublicUtils.getGson();
				Type type = new TypeToken<List<Present>>() {	}.getType();
	 
				// Only DbException is caught here; on that path the progress dialog is dismissed
				// and no pages are built.
				try {
					List<Present> presents = gson.fromJson(result, type);
					// Saving comes first because initPresent_UI reads the gifts back from the
					// database, not from the parsed list.
					mDbUtils.saveOrUpdateAll(presents);	/* 先更新到数据库 */
					initPresent(14);	/* 每页14个礼物 */
				} catch (DbException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
					DialogUtil.dismissProgressDialog();
				}
			}
			
			@Override
			public void onServiceFailure(int statusCode, String msg) {
				Log.e(TAG, "InitPresentData Failure statusCode = " + statusCode + " msg = " + msg);
				DialogUtil.showErrorToast(mContext, statusCode, msg);
			}
			@Override
			public Context getContext() {
				return mContext;
			}
		});
	}
	
	private void initPresent(int prePageItemCount) {
		// The count listeners are installed before the pages are built, so a gift tapped on a page
		// already finds the text watcher in place.
		initPresent_Count();
		initPresent_UI(prePageItemCount);
	}
	
	/**
	 * 礼物显示列表
	 * @param prePageItemCount 每页的大小，即 gridview的item数 
	 */
	public void initPresent_UI(int prePageItemCount) {
		
		/*　从数据库中读取所有的礼物 */
		try {
			// The database is read only on the first call; later calls page the list already in
			// memory.
			if (mPresents == null) {
				mPresents = mDbUtils.findAll(Selector.from(Present.class).orderBy("price"));
			}
			// Gifts with getUserGive() of 0 are removed in place, and i is stepped back so the
			// element that shifts into slot i is checked too; for [A(0), B(1)], A is removed, i
			// becomes -1, and the next pass checks B at index 0.
			for (int i = 0; i < mPresents.size(); i++) {
				Present present = mPresents.get(i);
				if (present.getUserGive() == 0) {
					mPresents.remove(i);
					i--;
				}
			}
		} catch (DbException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		
		// The adapter list is rebuilt here and filled by getPresentGridChildView, once per page.
		mPresentAdapterMasters = new ArrayList<PresentAdapterMaster>();
		final List<View> views = new ArrayList<View>();
		// Page count is a ceiling division: 30 gifts at 14 per page give (30 + 13) / 14 = 3 pages,
		// and zero gifts give no pages.
		for (int i = 0; i < (mPresents.size() + prePageItemCount -1) / prePageItemCount; i++) {
			// A page takes a full prePageItemCount when that many remain, otherwise it runs to the
			// end of the list; with 30 gifts, page 2 has 30 - 28 = 2 left, so end is 30.
			int end =  prePageItemCount <= mPresents.size() - i * prePageItemCount 
					? (i + 1) * prePageItemCount : mPresents.size();
			// Copying the subList gives each page its own list instead of a view backed by
			// mPresents.
			List<Present> presents = new ArrayList<Present>(mPresents.subList(i * prePageItemCount,
					end));
			/** 每一页中实现礼物内部的 */
			View view = getPresentGridChildView(presents);
			views.add(view);
		}  
		mPresentPager.setAdapter(new ExpressionPagerAdapter(views));
	}
	
	/**
	 * 更新礼物
	 */
	public void updatePresent(long gid, int count) {
		// Requires initPresent_UI to have run so mPresents and the adapters exist; only the first
		// gift whose gid matches is changed.
		try {
			for (int i = 0; i < mPresents.size(); i++) {
				Present present = mPresents.get(i);
				if (present.getGid() == gid) {
					present.setCount(count);
					// Writes just the numbers column of the rows whose gid matches, then every
					// page is redrawn because the gift may sit on any of them.
					mDbUtils.update(present, WhereBuilder.b("gid", "=", gid),  "numbers");
					for (int j = 0; j < mPresentAdapterMasters.size(); j++) {
						mPresentAdapterMasters.get(j).notifyDataSetChanged();
					}
					break;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	private void initPresent_Count() {
		mPresentCountInput_ET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A leading zero clears the box; the clear fires this listener again with empty
				// text, which sets the count to 0 when a gift is chosen.
				if (s.length() > 0 && s.charAt(0) == '0') {
					mPresentCountInput_ET.setText("");
				} else {
					// Keeps the cursor at the end after each change.
					mPresentCountInput_ET.setSelection(s.length());
					mPresentCount_TV.setText(s);
					// The count is parsed only while a gift is chosen; otherwise
					// mTotalPresentCount keeps its previous value.
					if (PresentAdapterMaster.getCheckedPresent() != null ) {
						
						if (!"".equals(s.toString())) {
							mTotalPresentCount = Integer.valueOf(s.toString());
						} else {
							// An empty box means a count of 0, which makes the cost 0 and blocks
							// giving.
							mTotalPresentCount = 0;
						}
						onCostChange();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, including one made by a preset pick, hides the count menu.
				mCountMenu.setVisibility(View.INVISIBLE);
			}
		});
		
		// 设置menu 监听
		mCheckableLinearLayouts = new ArrayList<CheckableLinearLayout>();
		// Each preset item supplies its own count through getCount(), and all of them report to
		// onCheckedChanged below.
		mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_10));
		mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_50));
		mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_99));
		mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_188));
		mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_520));
		mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_999));
		mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_1314));
		mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_3344));
		mCheckableLinearLayouts.add((CheckableLinearLayout) mRootView.findViewById(R.id.present_layout_count_menu_9999));
		for (int i = 0; i < mCheckableLinearLayouts.size(); i++) {
			mCheckableLinearLayouts.get(i).setOnCheckedChangeListener(this);
		}
		
		// Setting "1" runs the watcher, but the watcher only parses while a gift is chosen, so the
		// count is also set to 1 directly.
		mPresentCountInput_ET.setText("1");
		mTotalPresentCount = 1;
	}
	
	/**
	 * 内部礼物 Gridview 的 View 构建
	 * @param data 数据
	 */
	private View getPresentGridChildView(List<Present> data) {
		/** 创建每个页面 */
		final LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View view = inflater.inflate(R.layout.present_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		/** 创建适配器 */
		PresentAdapterMaster presentAdapter= new PresentAdapterMaster(mContext, 
																		1, 
																		data, 
																		mShopcar_IV,
																		gv,
																		animRootView);
		mPresentAdapterMasters.add(presentAdapter);
		/* 选中礼物改变时的监听 */
		presentAdapter.setmOnCheckedChangeListener(new PresentAdapterMaster.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, Present present) {
				/* 所有的礼物都需要刷新 */
				for (int i = 0; i < mPresentAdapterMasters.size(); i++) {
					mPresentAdapterMasters.get(i).notifyDataSetChanged();
				}
				onCostChange();
			}
		});
		gv.setAdapter(presentAdapter);
		return view;
	}

	private void clickPresentCount() {
		// Toggles the count menu; bringToFront makes it draw above its sibling views while
		// visible.
		if (mCountMenu.getVisibility() != View.VISIBLE) {
			mCountMenu.setVisibility(View.VISIBLE);
			mCountMenu.bringToFront();
		} else {
			mCountMenu.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onCheckedChanged(CheckableLinearLayout checkableLinearLayout, boolean isChecked) {
		mPresentCountInput_ET.clearFocus();
		// The previously chosen preset is unchecked before the new one is recorded.
		if ( mCurChoiceView != null ) {
			mCurChoiceView.setChecked(false);
		} 
		// Unchecking the preset that is already chosen clears the choice, the count and the text
		// box; any other event makes that item the choice and writes its count into the box, so
		// picking the 99 item sets the text to "99".
		if ( !isChecked && mCurChoiceView == checkableLinearLayout) {
			mTotalPresentCount = 0;
			mCurChoiceView = null;
			mPresentCountInput_ET.setText("");
			
		} else {
			mCurChoiceView = checkableLinearLayout;
			mTotalPresentCount = mCurChoiceView.getCount();
			mPresentCountInput_ET.setText("" + mTotalPresentCount);
		}
	}
	
	/**
	 * 当开销改变时
	 * @return 总开销
	 */
	private long onCostChange() {
		long cost = getTotalCost();
		mCost_TV.setText("" + cost);
		
		// The recharge hint shows only when an account exists and the cost is higher than its
		// HaiCoin balance.
		if (WoHaiApplication.getAccountInfo() != null 
				&& cost > WoHaiApplication.getAccountInfo().getHaiCoin()) {
			mRechargeToast_TV.setVisibility(View.VISIBLE);
		} else {
			mRechargeToast_TV.setVisibility(View.GONE);
		}
		return cost;
	}
	
	/**
	 * 获取总开销
	 * @return 总开销
	 */
	private long getTotalCost() {
		long cost = 0L;
		if (PresentAdapterMaster.getCheckedPresent() != null 
				&& mTotalPresentCount != 0) {
			// The count is multiplied as a long, so a large total does not overflow int: 99 gifts
			// at price 10 cost 990.
			cost = mTotalPresentCount * Long.valueOf(PresentAdapterMaster.getCheckedPresent().getPrice());
		} 
		return cost;
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// The click is passed to the tracing agent before it is handled.
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.present_layout_recharge_btn:
			Intent intent = new Intent(mContext, RechargeActivity.class);
			// The recharge screen receives the same aid this panel was built with.
			intent.putExtra("aid", mAid);
			mContext.startActivity(intent);
			break;
		case R.id.present_layout_input_count:

			clickPresentCount();
			break;
		case R.id.present_layout_choice_count:
			
			// The count box and the count label both toggle the preset menu.
			clickPresentCount();
			
			break;
		case R.id.present_layout_give:
			Present present = PresentAdapterMaster.getCheckedPresent();
			// A gift is given only when the count is nonzero, a gift is chosen and a listener was
			// supplied.
			if (mTotalPresentCount != 0 && present != null && mPresentGiveListener != null) {
				mPresentGiveListener.onPresentGive(present, mTotalPresentCount);
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Callback through which the panel reports a give request with the chosen gift and count.
	 */
	public interface PresentGiveListener {
		/**
		 * 礼物赠送监听
		 * @param present 当前选种的礼物
		 * @param count 选中的数量
		 */
		public void onPresentGive(Present present, int count);
	}
	
}
