/*
 * Shows three goods on sale, each with its buy progress, and the last three winners, both loaded
 * from the server when the view is set up. Tapping a goods slot needs a logged-in account; it then
 * loads that slot's gid, period and remaining count into one shared popup, fetches the user's
 * points, and shows the popup once the points arrive. Joining from the popup sends a request whose
 * reply either updates that slot's progress or, when the round is over, reloads the whole goods
 * list. mGoods is the shared source of slot data, read by the tap handler, the join callback and
 * the progress refresh.
 */
package com.jaldezo.wohai.fragment.treasure;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.activity.treasure.TreasureListDetailActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.HaveListDataModel;
import com.jaldezo.wohai.model.treasure.Goods;
import com.jaldezo.wohai.model.treasure.TreasureLogItem;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.TreasureNet;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.widget.CircleProgressBar;
import com.jaldezo.wohai.widget.TreasurePopupwindow;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreasureListMainFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Sent as the "type" extra to the detail activity; which one depends on the popup button
	 * pressed.
	 */
	public static final int TYPE_NEW = 1;
	public static final int TYPE_OLD = 2;

	/**
	 * Created in init; any message it gets dismisses the success dialog, so a delayed send
	 * auto-closes that dialog.
	 */
	private Handler mHandler;
	/**
	 * mHelpDialog is built on the first help tap and reused; dialog is the join-success dialog
	 * created in init.
	 */
	private Dialog mHelpDialog, dialog;

	/**
	 * Views numbered 1 to 3 belong to the three slots: slot n shows mGoods index n-1 and winner
	 * index n-1.
	 */
	@ViewInject(R.id.treasure_list_main_pb1)
	private CircleProgressBar mCircleProgressBar1;
	@ViewInject(R.id.treasure_list_main_pb2)
	private CircleProgressBar mCircleProgressBar2;
	@ViewInject(R.id.treasure_list_main_pb3)
	private CircleProgressBar mCircleProgressBar3;
	@ViewInject(R.id.treasure_list_main_t_name1)
	private TextView mTreasureName1;
	@ViewInject(R.id.treasure_list_main_t_name2)
	private TextView mTreasureName2;
	@ViewInject(R.id.treasure_list_main_t_name3)
	private TextView mTreasureName3;
	@ViewInject(R.id.treasure_list_main_t_pic1)
	private ImageView mTreasure_IV1;
	@ViewInject(R.id.treasure_list_main_t_pic2)
	private ImageView mTreasure_IV2;
	@ViewInject(R.id.treasure_list_main_t_pic3)
	private ImageView mTreasure_IV3;
	@ViewInject(R.id.treasure_list_main_pt_total_1)
	private TextView mProgressTop_total1;
	@ViewInject(R.id.treasure_list_main_pt_total_2)
	private TextView mProgressTop_total2;
	@ViewInject(R.id.treasure_list_main_pt_total_3)
	private TextView mProgressTop_total3;
	@ViewInject(R.id.treasure_list_main_pt_less_1)
	private TextView mProgressTop_less1;
	@ViewInject(R.id.treasure_list_main_pt_less_2)
	private TextView mProgressTop_less2;
	@ViewInject(R.id.treasure_list_main_pt_less_3)
	private TextView mProgressTop_less3;
	@ViewInject(R.id.treasure_list_main_p_percent1)
	private TextView mProgress_percent_TV1;
	@ViewInject(R.id.treasure_list_main_p_percent2)
	private TextView mProgress_percent_TV2;
	@ViewInject(R.id.treasure_list_main_p_percent3)
	private TextView mProgress_percent_TV3;
	@ViewInject(R.id.treasure_list_main_avatar1)
	private ImageView mAvatar1;
	@ViewInject(R.id.treasure_list_main_avatar2)
	private ImageView mAvatar2;
	@ViewInject(R.id.treasure_list_main_avatar3)
	private ImageView mAvatar3;
	@ViewInject(R.id.treasure_list_main_what1)
	private TextView mName1;
	@ViewInject(R.id.treasure_list_main_what2)
	private TextView mName2;
	@ViewInject(R.id.treasure_list_main_what3)
	private TextView mName3;
	@ViewInject(R.id.treasure_list_main_nick1)
	private TextView mNick1;
	@ViewInject(R.id.treasure_list_main_nick2)
	private TextView mNick2;
	@ViewInject(R.id.treasure_list_main_nick3)
	private TextView mNick3;
	@ViewInject(R.id.treasure_list_main_count1)
	private TextView mCount1;
	@ViewInject(R.id.treasure_list_main_count2)
	private TextView mCount2;
	@ViewInject(R.id.treasure_list_main_count3)
	private TextView mCount3;
	@ViewInject(R.id.treasure_list_main_time1)
	private TextView mTime1;
	@ViewInject(R.id.treasure_list_main_time2)
	private TextView mTime2;
	@ViewInject(R.id.treasure_list_main_time3)
	private TextView mTime3;
	@ViewInject(R.id.treasure_list_main_number1)
	private TextView mNumber1;
	@ViewInject(R.id.treasure_list_main_number2)
	private TextView mNumber2;
	@ViewInject(R.id.treasure_list_main_number3)
	private TextView mNumber3;
	@ViewInject(R.id.treasure_list_group1)
	private RelativeLayout treasure_1;
	@ViewInject(R.id.treasure_list_group2)
	private RelativeLayout treasure_2;
	@ViewInject(R.id.treasure_list_group3)
	private RelativeLayout treasure_3;
	@ViewInject(R.id.ticket_num_text_1)
	private TextView textNum_1;
	@ViewInject(R.id.ticket_num_text_2)
	private TextView textNum_2;
	/**
	 * Only the tapped slot's group is made visible, and the popup's dismiss listener hides all
	 * three again.
	 */
	@ViewInject(R.id.treasure_list_progress_top1)
	private View mProgressTopGroup1;
	@ViewInject(R.id.treasure_list_progress_top2)
	private View mProgressTopGroup2;
	@ViewInject(R.id.treasure_list_progress_top3)
	private View mProgressTopGroup3;

	private final int what_insertProgress = 1;
	/**
	 * Created in init before the requests start, so the list callbacks can load images into the
	 * slot and avatar views by URL.
	 */
	private BitmapUtils mBitmapUtils;
	/**
	 * Created on the first tap that passes the login and goods checks, with both listeners
	 * attached once; later taps only reload its slot data.
	 */
	private TreasurePopupwindow treasurePopupwindow;
	/**
	 * Null until a list with at least three items arrives, and replaced only by such a list, so it
	 * always holds the three goods the slots show.
	 */
	private ArrayList<Goods> mGoods;

	@Override
	public int getLayoutId() {
		return R.layout.treasuer_list_main;
	}

	/**
	 * Wires the three slot groups, then starts the hero and goods requests, which return
	 * asynchronously; the success dialog and its handler are only needed after a join, so building
	 * them after the requests is enough.
	 */
	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		treasure_1.setOnClickListener(this);
		treasure_2.setOnClickListener(this);
		treasure_3.setOnClickListener(this);

		mBitmapUtils = new BitmapUtils(getActivity());

		getHeroListFromService();
		getTreasureListFromService();

		dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.treasure_success_dialog);
		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing here; the dialog is dismissed whatever the message.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				dialog.dismiss();
				return false;
			}
		});
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Dismissing first also runs the dismiss listener, which hides the progress groups
			// before the new screen opens.
			treasurePopupwindow.dismiss();
			Intent intent = new Intent(getActivity(),
					TreasureListDetailActivity.class);
			intent.putExtra("gid", treasurePopupwindow.getGid());
			intent.putExtra("period", treasurePopupwindow.getPeriod());
			// Any other view id still opens the activity, just without a "type" extra.
			switch (v.getId()) {
			case R.id.participation_period:
				intent.putExtra("type", TYPE_NEW);
				break;
			case R.id.old_timey_announce:
				intent.putExtra("type", TYPE_OLD);
				break;
			default:
				break;
			}
			startActivity(intent);
		}

	};

	/**
	 * Runs for the three slot groups registered in init.
	 */
	@Override
	public void onClick(View v) {
		// Without a logged-in account the user is sent to log in first, and no popup is shown;
		// before the goods arrive a tap does nothing.
		if (WoHaiApplication.getAccountInfo() == null) {
			startActivityForResult(new Intent(getActivity(),
					AccountActivity.class), 1);
		} else if (mGoods != null) {
			// The popup is made once; its join listener reads mGoods when it fires, so it sees the
			// latest list rather than the one present at creation.
			if (treasurePopupwindow == null) {
				treasurePopupwindow = new TreasurePopupwindow(getActivity(),
						itemsOnClick);
				treasurePopupwindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								// All three are hidden because the listener does not know which
								// slot was shown.
								mProgressTopGroup1.setVisibility(View.INVISIBLE);
								mProgressTopGroup2.setVisibility(View.INVISIBLE);
								mProgressTopGroup3.setVisibility(View.INVISIBLE);
							}
						});
				treasurePopupwindow
						.setmOnGetTreasureClickListener(new TreasurePopupwindow.OnGetTreasureClickListener() {

							@Override
							public void onClick(int period, int count,
									boolean isGaBao, int point, int treasureIndex) {
								DialogUtil
										.showProgressDiaLog(getActivity());
								Goods good = mGoods.get(treasureIndex);
								// Sends the goods' gid and current period, the user's uid, plus
								// the count, period and point values the popup reports.
								TreasureNet.sendJoinTreasure(
										new BaseHttpCallBack() {
											@Override
											public void onServiceSuccess(
													String result) {
												TreasureResult treasureResult = PublicUtils
														.getGson()
														.fromJson(
																result,
																TreasureResult.class);
												// Progress is updated before the popup closes; then
												// the success dialog shows and message 1, due after
												// 1000 ms, makes mHandler close it.
												refreshProgressInfo(treasureResult);
												treasurePopupwindow.dismiss();
												dialog.show();
												mHandler.sendEmptyMessageDelayed(
														1, 1000);
												DialogUtil.dismissProgressDialog();
											}

											@Override
											public void onServiceFailure(
													int statusCode, String msg) {
												// On failure the popup closes and no progress
												// changes; the user sees the error toast instead.
												treasurePopupwindow.dismiss();
												DialogUtil.showErrorToast(
														getActivity(),
														statusCode, msg);
												DialogUtil.dismissProgressDialog();
											}

											@Override
											public Context getContext() {
												return getActivity();
											}
										}, good.getGid(),
												WoHaiApplication.getAccountInfo()
														.getUid(), count, good
														.getCurrentPeriod(),
												period, point);
							}
						});
			}
			// Each case sets the same four values for its slot, with max count = numbers -
			// currentBuyNumbers; for example 100 numbers with 35 bought lets the user take at most
			// 65.
			switch (v.getId()) {
			case R.id.treasure_list_group1:
				mProgressTopGroup1.setVisibility(View.VISIBLE);
				treasurePopupwindow.setmTreasureIndex(0);
				treasurePopupwindow.setMaxCount(mGoods.get(0).getNumbers()
						- mGoods.get(0).getCurrentBuyNumbers());
				treasurePopupwindow.setGid(mGoods.get(0).getGid());
				treasurePopupwindow.setPeriod(mGoods.get(0)
						.getCurrentPeriod());
				break;
			case R.id.treasure_list_group2:
				mProgressTopGroup2.setVisibility(View.VISIBLE);
				treasurePopupwindow.setmTreasureIndex(1);
				treasurePopupwindow.setGid(mGoods.get(1).getGid());
				treasurePopupwindow.setPeriod(mGoods.get(1)
						.getCurrentPeriod());
				treasurePopupwindow.setMaxCount(mGoods.get(1).getNumbers()
						- mGoods.get(1).getCurrentBuyNumbers());
				break;
			case R.id.treasure_list_group3:
				mProgressTopGroup3.setVisibility(View.VISIBLE);
				treasurePopupwindow.setmTreasureIndex(2);
				treasurePopupwindow.setMaxCount(mGoods.get(2).getNumbers()
						- mGoods.get(2).getCurrentBuyNumbers());
				treasurePopupwindow.setGid(mGoods.get(2).getGid());
				treasurePopupwindow.setPeriod(mGoods.get(2)
						.getCurrentPeriod());
				break;

			default:
				break;
			}
			// The popup is shown only from the point request's success callback, so the slot data
			// must be set before this call.
			getMyTreasurePoint();
		}
	}

	/**
	 * 获取我的夺宝点数后弹出夺宝窗口
	 */
	public void getMyTreasurePoint() {
		// This local shadows the success-dialog field; it is the progress dialog DialogUtil
		// returns.
		ProgressDialog dialog = DialogUtil.showProgressDiaLog(getActivity());
		// Declared final so the dismiss listener below can capture it.
		final HttpHandler httpHandler = TreasureNet.getMyPoint(
				WoHaiApplication.getAccountInfo().getUid(), new BaseHttpCallBack() {
					@Override
					public void onServiceSuccess(String result) {
						PointResult pointResult = PublicUtils.getGson()
								.fromJson(result, PointResult.class);
						// Only gawblePointNumber is passed on; the popup needs the point balance
						// before it is shown.
						treasurePopupwindow
								.setPoint(pointResult.gawblePointNumber);
						// Anchored to the activity's decor view, bottom-centred with no offset.
						treasurePopupwindow.showAtLocation(getActivity()
								.getWindow().getDecorView(),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
								0);
						DialogUtil.dismissProgressDialog();
					}

					@Override
					public void onServiceFailure(int statusCode, String msg) {
						DialogUtil.showErrorToast(getActivity(), statusCode,
								msg);
						DialogUtil.dismissProgressDialog();
					}

					@Override
					public Context getContext() {
						return getActivity();
					}
				});
		// Every dismissal of the progress dialog, including the ones in both callbacks and a user
		// cancel, calls cancel on the request handler.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				httpHandler.cancel();
			}
		});
	}

	/**
	 * When the round is still open, the slot whose goods gid matches the reply gets remaining =
	 * remainNumbers and percent = (numbers - remainNumbers) * 100 / numbers; for example 200
	 * numbers with 50 left gives 150 * 100 / 200 = 75. Multiplying before the integer division
	 * keeps the percent from collapsing to 0. If no gid matches, nothing changes; a finished round
	 * instead reloads the whole goods list so new goods or periods appear.
	 */
	private void refreshProgressInfo(TreasureResult treasureResult) {
		if (!treasureResult.isOver) {
			for (int i = 0; i < mGoods.size(); ++i) {
				Goods goods = mGoods.get(i);
				// The break after a match stops the search at the first slot with that gid.
				if (goods.getGid() == treasureResult.gid) {
					if (i == 0) {
						int percent = (mGoods.get(0).getNumbers() - treasureResult.remainNumbers)
								* 100 / mGoods.get(0).getNumbers();
						mProgressTop_less1.setText(String.format(
								getActivity().getString(R.string.less_s),
								treasureResult.remainNumbers));
						mProgress_percent_TV1.setText(percent + "%");
						mCircleProgressBar1.setProgress(percent);
					} else if (i == 1) {
						int percent = (mGoods.get(1).getNumbers() - treasureResult.remainNumbers)
								* 100 / mGoods.get(1).getNumbers();
						mProgressTop_less2.setText(String.format(
								getActivity().getString(R.string.less_s),
								treasureResult.remainNumbers));
						mProgress_percent_TV2.setText(percent + "%");
						mCircleProgressBar2.setProgress(percent);
					} else if (i == 2) {
						int percent = (mGoods.get(2).getNumbers() - treasureResult.remainNumbers)
								* 100 / mGoods.get(2).getNumbers();
						mProgressTop_less3.setText(String.format(
								getActivity().getString(R.string.less_s),
								treasureResult.remainNumbers));
						mProgress_percent_TV3.setText(percent + "%");
						mCircleProgressBar3.setProgress(percent);
					}
					break;
				}
			}
		} else {
			getTreasureListFromService();
		}
	}

	/**
	 * A TypeToken is needed because the generic list type is erased at runtime. Failures are
	 * ignored, so the winner views keep whatever they showed before.
	 */
	public HttpHandler getHeroListFromService() {
		return TreasureNet.getTreasureHeroList(new BaseHttpCallBack() {
			@Override
			public void onServiceSuccess(String result) {
				HaveListDataModel<TreasureLogItem> datas = PublicUtils
						.getGson()
						.fromJson(
								result,
								new TypeToken<HaveListDataModel<TreasureLogItem>>() {
								}.getType());

				refreshHeroListUI(datas);
			}

			@Override
			public void onServiceFailure(int statusCode, String msg) {
			}

			@Override
			public Context getContext() {
				return getActivity();
			}
		});
	}

	/**
	 * Called from init, the refresh button and after a finished round. Failures show a toast and
	 * leave mGoods and the slots as they were.
	 */
	private HttpHandler getTreasureListFromService() {
		return TreasureNet.getTreasureList(new BaseHttpCallBack() {
			@Override
			public void onServiceSuccess(String result) {
				// Keeps mGoods when fewer than three items come back, as the screen keeps showing
				// the old values.
				ArrayList<Goods> goods = PublicUtils.getGson().fromJson(result,
						new TypeToken<ArrayList<Goods>>() {
						}.getType());
				if (goods.size() >= 3) {
					mGoods = goods;
				}
				// A short list is still passed on, but the UI method only logs it and changes
				// nothing.
				refreshTreasureListUI(goods);
			}

			@Override
			public void onServiceFailure(int statusCode, String msg) {
				DialogUtil.showErrorToast(getActivity(), statusCode, msg);
			}

			@Override
			public Context getContext() {
				return getActivity();
			}
		});
	}

	/**
	 * Needs at least three goods; item i fills slot i+1 and items beyond the third are ignored.
	 * Percent is currentBuyNumbers * 100 / numbers, truncated, so 35 of 100 gives 35 and 1 of 3
	 * gives 33; numbers is the divisor and must be nonzero. The remaining text is numbers -
	 * currentBuyNumbers.
	 */
	private void refreshTreasureListUI(List<Goods> datas) {
		if (datas.size() < 3) {
			Log.w("TreasureListMain", "treasure size not enough");
		} else {
			mBitmapUtils.display(mTreasure_IV1, datas.get(0).getGoodsImg());
			mBitmapUtils.display(mTreasure_IV2, datas.get(1).getGoodsImg());
			mBitmapUtils.display(mTreasure_IV3, datas.get(2).getGoodsImg());

			mNumber1.setText(String.format(
					getActivity().getString(R.string.treasure_number),
					datas.get(0).getCurrentPeriod()));
			mNumber2.setText(String.format(
					getActivity().getString(R.string.treasure_number),
					datas.get(1).getCurrentPeriod()));
			mNumber3.setText(String.format(
					getActivity().getString(R.string.treasure_number),
					datas.get(2).getCurrentPeriod()));

			mTreasureName1.setText(datas.get(0).getGoodsName());
			mTreasureName2.setText(datas.get(1).getGoodsName());
			mTreasureName3.setText(datas.get(2).getGoodsName());

			int percent1 = datas.get(0).getCurrentBuyNumbers() * 100
					/ datas.get(0).getNumbers();
			int percent2 = datas.get(1).getCurrentBuyNumbers() * 100
					/ datas.get(1).getNumbers();
			int percent3 = datas.get(2).getCurrentBuyNumbers() * 100
					/ datas.get(2).getNumbers();

			mProgressTop_total1.setText(String.format(
					getActivity().getString(R.string.need_s),
					datas.get(0).getNumbers()));
			mProgressTop_total2.setText(String.format(
					getActivity().getString(R.string.need_s),
					datas.get(1).getNumbers()));
			mProgressTop_total3.setText(String.format(
					getActivity().getString(R.string.need_s),
					datas.get(2).getNumbers()));

			mProgressTop_less1.setText(String.format(getActivity().getString(
					R.string.less_s),
					datas.get(0).getNumbers()
							- datas.get(0).getCurrentBuyNumbers()));
			mProgressTop_less2.setText(String.format(getActivity().getString(
					R.string.less_s),
					datas.get(1).getNumbers()
							- datas.get(1).getCurrentBuyNumbers()));
			mProgressTop_less3.setText(String.format(getActivity().getString(
					R.string.less_s),
					datas.get(2).getNumbers()
							- datas.get(2).getCurrentBuyNumbers()));

			mProgress_percent_TV1.setText(percent1 + "%");
			mProgress_percent_TV2.setText(percent2 + "%");
			mProgress_percent_TV3.setText(percent3 + "%");
			mCircleProgressBar1.setProgress(percent1);
			mCircleProgressBar2.setProgress(percent2);
			mCircleProgressBar3.setProgress(percent3);
		}
	}

	/**
	 * The cases fall through on purpose: 3 winners fill slots 3, 2 and 1, 2 winners fill slots 2
	 * and 1, 1 fills slot 1. An empty list or one with more than three winners hits default and
	 * changes nothing.
	 */
	private void refreshHeroListUI(HaveListDataModel<TreasureLogItem> datas) {
		switch (datas.getContent().size()) {
		case 3:
			mBitmapUtils.display(mAvatar3, datas.getContent().get(2).getWinner()
					.getAvatarUrl());
			mNick3.setText(datas.getContent().get(2).getWinner().getNickName());
			// The "HH" pattern is the 24-hour clock, so 1 pm shows as 13.
			SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			// The award time goes through Long.valueOf and is used as milliseconds since the
			// epoch, formatted in the device's default time zone with a two-digit year.
			mTime3.setText(formatter.format(new Date(Long.valueOf(datas.getContent().get(2).getWinner().getAwardTime()))));
			mCount3.setText(String.format(getActivity().getString(
					R.string._d_count),
					datas.getContent().get(2).getWinner().getBuyNumbers()));
			mName3.setText(datas.getContent().get(2).getGoods().getGoodsName());
		case 2:
			mBitmapUtils.display(mAvatar2, datas.getContent().get(1).getWinner()
					.getAvatarUrl());
			mNick2.setText(datas.getContent().get(1).getWinner().getNickName());
			SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			mTime2.setText(format.format(new Date(Long.valueOf(
					datas.getContent().get(1).getWinner().getAwardTime())
					.longValue()))); 
			mCount2.setText(String.format(getActivity().getString(
					R.string._d_count),
					datas.getContent().get(1).getWinner().getBuyNumbers()));
			mName2.setText(datas.getContent().get(1).getGoods().getGoodsName());
		case 1:
			mBitmapUtils.display(mAvatar1, datas.getContent().get(0).getWinner()
					.getAvatarUrl());
			mNick1.setText(datas.getContent().get(0).getWinner().getNickName());
			SimpleDateFormat format2 = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			mTime1.setText(format2.format(new Date(Long.valueOf(
					datas.getContent().get(0).getWinner().getAwardTime())
					.longValue()))); 
			mCount1.setText(String.format(getActivity().getString(
					R.string._d_count),
					datas.getContent().get(0).getWinner().getBuyNumbers()));
			mName1.setText(datas.getContent().get(0).getGoods().getGoodsName());
			// The only break in the chain, reached after slot 1 is filled in every non-default
			// case.
			break;

		default:
			break;
		}
	}

	/**
	 * The dialog is built once, wrapped to its content, and closes on an outside touch or on its
	 * close icon; later taps only show it again.
	 */
	@OnClick(R.id.treasure_list_title_huode)
	public void onHelpClick(View view) {
		if (mHelpDialog == null) {
			mHelpDialog = new Dialog(getActivity(), R.style.NoTitleDialog);
			View contentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.treasure_help, null);
			mHelpDialog.setContentView(contentView, new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
			mHelpDialog.setCanceledOnTouchOutside(true);
			ImageView close = (ImageView) contentView
					.findViewById(R.id.treasure_help_close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHelpDialog.dismiss();
				}
			});
		}
		mHelpDialog.show();
	}

	/**
	 * Reloads only the goods slots; the winner list is fetched just once, in init.
	 */
	@OnClick(R.id.treasure_list_title_refresh)
	public void onRefreshClick(View v) {
		getTreasureListFromService();
	}

	/**
	 * Gson fills these from the point reply; with default naming each field reads the JSON key of
	 * the same name, so renaming a field changes what it receives.
	 */
	private class PointResult {
		long haicoin;
		long gawblePointNumber;
	}

	/**
	 * Join reply: gid picks the slot, remainNumbers sets its progress, and isOver chooses a full
	 * list reload instead.
	 */
	private class TreasureResult {
		long gid;
		int remainNumbers;
		boolean isOver;
		String goodsName;
	}

}
