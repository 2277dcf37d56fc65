/*
 * BroadcastReceiver that reads a serialized TreasureWin from the "data" extra and shows one of two
 * dialogs. When the winner's uid matches the logged-in account, it shows a win dialog that can
 * open the record screen. In every other case it shows a notice filled with the winner's nick,
 * trips and goods name. Both dialogs are built on first use and cached in fields, and a Handler
 * set up in the constructor dismisses the notice one second after each showing.
 */
package com.jaldezo.wohai.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.treasure.TreasureLogActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.mqtt.TreasureWin;

/**
 * 接收夺宝中奖广播的Receiver
 */
public class TreasureWinReceiver extends BroadcastReceiver {

	/**
	 * Win dialog, built on the first own win and reused afterwards.
	 */
	private Dialog mDialog;
	private Dialog mNotGetDialog;
	/**
	 * Its context is used to start TreasureLogActivity from the win dialog's button.
	 */
	private View mRootView;
	private Handler mHandler;

	public TreasureWinReceiver(View rootView){
		super();
		mRootView = rootView;
		// The callback ignores the message contents; any message dismisses the notice dialog if it
		// exists.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if(mNotGetDialog != null){
					mNotGetDialog.dismiss();
				}
				return false;
			}
		});
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Null when the extra is missing; a null value takes the else branch.
		TreasureWin treasureWin = (TreasureWin) intent.getSerializableExtra("data");
		//判断是否是自己中奖
		if(WoHaiApplication.getAccountInfo()!=null && treasureWin!=null
				&& treasureWin.getData().getUid() == WoHaiApplication.getAccountInfo().getUid()){
			// Views are looked up and listeners attached only when the dialog is first built.
			if(mDialog == null){
				mDialog = new Dialog(context, R.style.NoTitleDialog);
				View rootView = LayoutInflater.from(context).inflate(R.layout.treasure_win_layout, null);
				// WRAP_CONTENT in both directions, so the dialog takes the size of its layout.
				mDialog.setContentView(rootView,new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT));
				Button seeBtn = (Button) mDialog.findViewById(R.id.treasure_win_layout_see);
				ImageView closeImg = (ImageView) mDialog.findViewById(R.id.treasure_win_layout_close);

				seeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						Context context = mRootView.getContext();
						context.startActivity(new Intent(mDialog.getContext(), TreasureLogActivity.class));
					}
                });

				closeImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

			}
			// Another win broadcast arriving while the dialog is open does not call show again.
			if(!mDialog.isShowing()){
				mDialog.show();
			}
		}else{
			// Reached when no one is logged in, when the payload is null, or when the uid differs.
			if(mNotGetDialog == null){
				mNotGetDialog = new Dialog(context);
				mNotGetDialog.setContentView(LayoutInflater.from(context).inflate(R.layout.other_win_treasure,null));
			}else{
				// An open notice is dismissed before it is refilled and shown again.
				if(mNotGetDialog.isShowing()){
					mNotGetDialog.dismiss();
				}
			}
			// With a null payload, the notice is shown with whatever text it held before.
			if(treasureWin != null){
				TextView win_treasure_nick = (TextView) mNotGetDialog.findViewById(R.id.other_win_treasure_nick);
				TextView win_treasure_count = (TextView) mNotGetDialog.findViewById(R.id.other_win_treasure_count);
				TextView win_treasure_name = (TextView) mNotGetDialog.findViewById(R.id.other_win_treasure_name);
				win_treasure_nick.setText(treasureWin.getData().getNickName());
				win_treasure_count.setText(treasureWin.getData().getTrips()+"");
				win_treasure_name.setText(treasureWin.getData().getGoodsName());
			}
			mNotGetDialog.show();
			// The message with what 0 is handled about 1000 ms later, and the callback then
			// dismisses the notice.
			mHandler.sendEmptyMessageDelayed(0,1000);
		}

	}

}
