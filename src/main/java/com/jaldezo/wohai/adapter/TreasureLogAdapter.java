/*
 * A list adapter that shows the user's treasure log rows from a HaveListDataModel and acts on taps
 * in them. getView binds each row either as ongoing, with an add button, or as drawn, with winner
 * details. It stores the row position as a tag on the add button and on the show-code text, so the
 * click handlers can look the item up in mDatas. Tapping the code text runs getMyCode, which lists
 * the user's numbers in an AlertDialog. Tapping add shows one shared TreasurePopupwindow, which
 * can open TreasureListDetailActivity or send a join request; a successful join shows mDialog, and
 * mHandler closes it a second later.
 */
package com.jaldezo.wohai.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.treasure.TreasureListDetailActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.fragment.treasure.TreasureListMainFragment;
import com.jaldezo.wohai.model.HaveListDataModel;
import com.jaldezo.wohai.model.treasure.TreasureLogItem;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.TreasureNet;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.ImageUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.widget.TreasurePopupwindow;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.HttpHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TreasureLogAdapter extends BaseAdapter implements View.OnClickListener, DialogInterface.OnDismissListener {
    private LayoutInflater                   mLayoutInflater;
    /**
     * getCount treats a null model or a null content list as empty, but getItem, getView, addDatas
     * and the click handlers read the content list without a null check.
     */
    private HaveListDataModel<TreasureLogItem> mDatas;
    private Activity                         mContext;
    /**
     * Built once in the constructor and shown again after each successful join.
     */
    private Dialog                           mDialog;
    private Handler                          mHandler;
    private BitmapUtils mBitmapUtils;
    private HttpHandler      mHttpHandler;
    /**
     * Created on the first add tap and reused for every later row.
     */
    private TreasurePopupwindow mTreasurePopupwindow;
    /**
     * The activity is used for dialogs, string lookups, starting the detail activity and as the
     * popup's anchor window.
     */
    public TreasureLogAdapter(Activity context, LayoutInflater mLayoutInflater, HaveListDataModel<TreasureLogItem> mDatas) {
        this.mLayoutInflater = mLayoutInflater;
        this.mDatas = mDatas;
        this.mContext = context;
        // closes the success dialog once the delayed message arrives
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                mDialog.dismiss();
                return false;
            }
        });
        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(R.layout.treasure_success_dialog);
        mBitmapUtils = new BitmapUtils(mContext);
    }

    @Override
    public int getCount() {
        // For example, a null model or a model whose content is null gives 0 rows.
        return mDatas != null && mDatas.getContent() != null ? mDatas.getContent().size() : 0;
    }

    public void setDatas(HaveListDataModel<TreasureLogItem> mDatas) {
        this.mDatas = mDatas;
    }

    public void addDatas(List<TreasureLogItem> datas) {
        // Appends to the model's own list, so callers must still call notifyDataSetChanged for the
        // list view to show the new rows.
        mDatas.getContent().addAll(datas);
    }

    @Override
    public Object getItem(int position) {
        return mDatas.getContent().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.treasure_log_item, null);
            TextView number = (TextView) convertView.findViewById(R.id.treasure_log_item_number);
            TextView treasure_name = (TextView) convertView.findViewById(R.id.treasure_log_item_treasure_name);
            TextView need_and_less = (TextView) convertView.findViewById(R.id.treasure_log_item_need_count_less_count);
            TextView current_count = (TextView) convertView.findViewById(R.id.treasure_log_item_current_part_in);
            TextView winner = (TextView) convertView.findViewById(R.id.treasure_log_item_winner);
            TextView my_count = (TextView) convertView.findViewById(R.id.treasure_log_item_this_time_count);
            TextView lucky_code = (TextView) convertView.findViewById(R.id.treasure_log_item_lucky_code);
            TextView show_all_code = (TextView) convertView.findViewById(R.id.treasure_log_item_my_code);
            TextView buy_time = (TextView) convertView.findViewById(R.id.treasure_log_item_buy_time);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.treasure_log_item_treasure_image);
            Button add_to = (Button) convertView.findViewById(R.id.treasure_log_item_add_to);
            View doingGroup = convertView.findViewById(R.id.treasure_log_item_doing_group);
            View winnerGroup = convertView.findViewById(R.id.treasure_log_item_winner_group);
            TextView done_time = (TextView) convertView.findViewById(R.id.treasure_log_item_done_time);
            // All add buttons share this adapter as their listener; onClick tells rows apart by
            // the tag set at bind time.
            add_to.setOnClickListener(this);
            // Created once per inflated row; because the position is read from the tag at click
            // time, a recycled row acts on the item it currently shows.
            show_all_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer)v.getTag();
                    TreasureLogItem treasureLogItem = mDatas.getContent().get(position);
                    // Requires an account from WoHaiApplication.getAccountInfo, whose uid is sent
                    // with the gid and current period.
                    getMyCode(treasureLogItem.getGoods().getGid(),WoHaiApplication.getAccountInfo().getUid(),treasureLogItem.getCurrentPeriod());
                }
            });
            viewHolder = new ViewHolder(number, treasure_name, need_and_less, current_count, winner, my_count, lucky_code, show_all_code,
                    buy_time, add_to, imageView, done_time, doingGroup, winnerGroup);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TreasureLogItem treasureLogItem = mDatas.getContent().get(position);
        viewHolder.number.setText("(第" + treasureLogItem.getCurrentPeriod() + "期)");
        viewHolder.treasure_name.setText(treasureLogItem.getGoods().getGoodsName());
        viewHolder.need_and_less.setText(String.format(mContext.getString(R.string.treasure_total_less_count), treasureLogItem.getTotalNumbers(),
                treasureLogItem.getRemainNumbers()));
        viewHolder.current_count.setText(String.format(mContext.getString(R.string.current_part_in_count), treasureLogItem.getBuyNumbers()));
        // A status below 3 shows the add button and the ongoing group; 3 or higher shows the
        // winner group. Both branches set all three visibilities so a recycled row from the other
        // branch is fully switched.
        if (treasureLogItem.getAwardStatus() < 3) {
            viewHolder.add_to.setVisibility(View.VISIBLE);
            viewHolder.winnerGroup.setVisibility(View.GONE);
            viewHolder.doingGroup.setVisibility(View.VISIBLE);
            // The buy time is always shown as a fixed placeholder text.
            viewHolder.buy_time.setText("夺宝时间：暂无数据");
        } else {
            viewHolder.doingGroup.setVisibility(View.GONE );
            viewHolder.winnerGroup.setVisibility(View.VISIBLE);
            viewHolder.add_to.setVisibility(View.GONE);
            // This branch reads getWinner without a null check, so a drawn item must carry a
            // winner.
            viewHolder.winner.setText(String.format(mContext.getString(R.string.winner_nick),treasureLogItem.getWinner().getNickName()));
            viewHolder.my_count.setText(String.format(mContext.getString(R.string.treasure_current_part_in_count), treasureLogItem.getWinner().getBuyNumbers()));
            if(treasureLogItem.getWinner().getAwardTime()!=null) {
                // The award time is a millisecond epoch string; Long.valueOf throws on a
                // non-numeric value. The pattern uses "HH", the 24-hour clock.
                long time = Long.valueOf(treasureLogItem.getWinner().getAwardTime());
                viewHolder.done_time.setText("揭晓时间："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
            }
            viewHolder.lucky_code.setText(String.format(mContext.getString(R.string.lucky_code_x),treasureLogItem.getWinner().getLuckyNumber()));
        }
        // The image loads asynchronously; on completion ImageUtils.getRoundBitmap replaces it with
        // a rounded version, and on failure nothing is set here.
        mBitmapUtils.display(viewHolder.imageView,treasureLogItem.getGoods().getGoodsImg(),new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String uri, final Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                container.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

            }
        });
        // Tags are refreshed on every bind, so both click handlers see the row's current position.
        viewHolder.add_to.setTag(Integer.valueOf(position));
        viewHolder.show_all_code.setTag(Integer.valueOf(position));
        return convertView;
    }

    /**
     * Caches the row's child views and is stored as the convertView tag, so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolder {
        TextView number, treasure_name, need_and_less, current_count, winner, my_count, lucky_code, show_all_code, buy_time, done_time;
        Button    add_to;
        ImageView imageView;
        View  doingGroup, winnerGroup;

        public ViewHolder(TextView number, TextView treasure_name, TextView need_and_less, TextView current_count, TextView winner, TextView my_count,
                          TextView lucky_code, TextView show_all_code, TextView buy_time, Button add_to, ImageView imageView, TextView done_time,
                          View  doingGroup, View  winnerGroup) {
            super();
            this.number = number;
            this.treasure_name = treasure_name;
            this.need_and_less = need_and_less;
            this.current_count = current_count;
            this.winner = winner;
            this.my_count = my_count;
            this.lucky_code = lucky_code;
            this.show_all_code = show_all_code;
            this.buy_time = buy_time;
            this.add_to = add_to;
            this.imageView = imageView;
            this.done_time = done_time;
            this.doingGroup = doingGroup;
            this.winnerGroup = winnerGroup;
        }
    }

    /**
     * Cancels any held request and shows a progress dialog whose dismissal calls onDismiss. It
     * then asks TreasureNet for the user's codes for the goods and period. Both the success and
     * failure paths close the progress dialog through DialogUtil.dismissProgressDialog.
     */
    private HttpHandler getMyCode(long gid,long uid,long period) {
        if (mHttpHandler != null) {
            mHttpHandler.cancel();
        }
        ProgressDialog progressDialog = DialogUtil.showProgressDiaLog(mContext);
        progressDialog.setOnDismissListener(this);
        return TreasureNet.getMyCode(gid,uid, period,new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String result) {
                // Gson fills luckyNumbers by field name; for example {"luckyNumbers":[1001,1002]}
                // gives the list items "1001" and "1002", and a response without that field gives
                // an empty list.
                CodeResult codeResult = PublicUtils.getGson().fromJson(result,  CodeResult.class);
                // The items carry no click listener, so the dialog only displays the numbers until
                // the button closes it.
                new AlertDialog.Builder(mContext).setNegativeButton("确定", null).setItems(codeResult.getStringItem(),null).create().show();
                DialogUtil.dismissProgressDialog();
            }

            @Override
            public void onServiceFailure(int statusCode, String msg) {
                DialogUtil.showErrorToast(mContext, statusCode, msg);
                DialogUtil.dismissProgressDialog();
            }

            @Override
            public Context getContext() {
                return mContext;
            }
        });
    }

    /**
     * Only the add button id is handled; the row position comes from the Integer tag set in
     * getView.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        int position = (Integer) v.getTag();
        switch (id) {
        case R.id.treasure_log_item_add_to: {
            final TreasureLogItem treasureLogItem = mDatas.getContent().get(position);
            // The popup and its listeners are built once; each click sets the row's goods and period.
            if (mTreasurePopupwindow == null) {
                // Dismisses the popup and opens the detail activity with the gid and period the
                // popup holds at click time. A view id other than the two below puts no "type"
                // extra, so the detail activity falls to its default case.
                mTreasurePopupwindow = new TreasurePopupwindow(mContext,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTreasurePopupwindow.dismiss();
                        Intent intent = new Intent(mContext, TreasureListDetailActivity.class);
                        intent.putExtra("gid", mTreasurePopupwindow.getGid());
                        intent.putExtra("period", mTreasurePopupwindow.getPeriod());
                        switch (v.getId()) {
                            case R.id.participation_period:
                                intent.putExtra("type", TreasureListMainFragment.TYPE_NEW);
                                break;
                            case R.id.old_timey_announce:
                                intent.putExtra("type", TreasureListMainFragment.TYPE_OLD);
                                break;
                        }
                        mContext.startActivity(intent);
                    }
                });
                // Sends the join request with the popup's gid and period, the current uid, and the
                // count, periods and point chosen in the popup. Success closes the popup, shows
                // mDialog and posts a message that closes it after 1000 ms; failure closes the
                // popup and shows an error toast.
                mTreasurePopupwindow.setmOnGetTreasureClickListener(new TreasurePopupwindow.OnGetTreasureClickListener() {
                    @Override
                    public void onClick(int periods, int count, boolean userPoint, int point, int currentTreasureIndex) {
                        DialogUtil.showProgressDiaLog(mContext);
                        TreasureNet.sendJoinTreasure(new BaseHttpCallBack() {
                            @Override
                            public void onServiceSuccess(String result) {
                                mTreasurePopupwindow.dismiss();
                                mDialog.show();
                                // The handler callback ignores the message's what value; any
                                // message it receives dismisses mDialog.
                                mHandler.sendEmptyMessageDelayed(1, 1000);
                                DialogUtil.dismissProgressDialog();
                            }

                            @Override
                            public void onServiceFailure(int statusCode, String msg) {
                                mTreasurePopupwindow.dismiss();
                                DialogUtil.showErrorToast(mContext, statusCode, msg);
                                DialogUtil.dismissProgressDialog();
                            }

                            @Override
                            public Context getContext() {
                                return mContext;
                            }
                        }, mTreasurePopupwindow.getGid(), WoHaiApplication.getAccountInfo().getUid(), count, mTreasurePopupwindow.getPeriod(),
                                periods, point);
                    }
                });
            }
            // The popup is shared by all rows, so each tap sets this row's goods id and period
            // before showing it.
            mTreasurePopupwindow.setGid(treasureLogItem.getGoods().getGid());
            mTreasurePopupwindow.setPeriod(treasureLogItem.getCurrentPeriod());
            // Anchored to the activity's decor view and placed at the bottom, centred
            // horizontally.
            mTreasurePopupwindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
            break;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mHttpHandler != null) {
            mHttpHandler.cancel();
            mHttpHandler = null;
        }
    }

    /**
     * Holds the JSON reply of getMyCode; getStringItem turns each number into one dialog item and
     * gives an empty array when the field is absent.
     */
    private class CodeResult{
        int[] luckyNumbers;
        public CharSequence[] getStringItem() {
            CharSequence[] result;
            if(luckyNumbers!=null) {
                result = new CharSequence[luckyNumbers.length];
                for (int i = 0; i < luckyNumbers.length; i++) {
                    result[i] = "" + luckyNumbers[i];
                }
            }else{
                result = new CharSequence[0];
            }
            return result;
        }
    }
}
