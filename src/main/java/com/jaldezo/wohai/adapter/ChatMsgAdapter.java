/*
 * Renders a live chat list in which each IChatShowable's numeric type selects both a row view and
 * the way its text is styled. getItemViewType maps the six handled types (1, 2, 3, 34, -1, 10) to
 * recycle slots 0 to 5. getViewByData builds an unbound view for a type when none is recycled, and
 * getView then casts that view and fills it: a nick holder for entries, chat text passed through
 * SmileUtils, gift text with an image loaded asynchronously, colored reward and treasure-box
 * lines, and wealth-change lines. Gift rows read the gift's unit, image URL and name from a local
 * database opened in the constructor.
 */
package com.jaldezo.wohai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.model.IChatShowable;
import com.jaldezo.wohai.model.Present;
import com.jaldezo.wohai.model.mqtt.RewardAnchor;
import com.jaldezo.wohai.utils.SmileUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.DbException;
import com.networkbench.agent.impl.NBSAppAgent;

import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * Backing list, held by reference rather than copied; getCount treats null as empty, but
	 * getItem and getView index it directly.
	 */
	private List<IChatShowable> mChats;

	private Context mContext;

	/**
	 * Passed to setTextSize(float), so the value is in scaled pixels; reward and box rows
	 * hard-code the same 14.
	 */
	private final int mChatTextSize = 14;// 聊天内容文本大小

	private final int mPresentTextSize = 14;

	// 昵称文本颜色
	private int mFromNickTextColor = Color.parseColor("#ff6094");
	/**
	 * Gray applied to the leading time in plain chat rows, while the pink above colors the
	 * sender's name.
	 */
	private int mTimeTextColor = Color.parseColor("#6d6d6d");

	private BitmapUtils mBitmapUtils;

	/**
	 * Database named "present" holding Present rows keyed by gift id; getView queries it
	 * synchronously every time a gift row is bound.
	 */
	private DbUtils mDbUtils;

	/**
	 * Shared factory used to build the Spannable inside the asynchronous image callback.
	 */
	private Spannable.Factory spannableFactory;

	public ChatMsgAdapter(List<IChatShowable> list, Context context) {
		mChats = list;
		mContext = context;
		mBitmapUtils = new BitmapUtils(context);
		mDbUtils = DbUtils.create(context, "present");
		spannableFactory = Spannable.Factory.getInstance();
	}

	@Override
	public int getCount() {
		return mChats == null ? 0 : mChats.size();
	}

	/**
	 * Replaces the list reference without notifying the list view, so callers must call
	 * notifyDataSetChanged themselves.
	 */
	public void setmChats(List<IChatShowable> mChats) {
		this.mChats = mChats;
	}

	@Override
	public Object getItem(int position) {
		return mChats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 界面需要显示类型种数(type:-1, type:1, type:2, type:3, type:10, type:34)
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct non-ignored values getItemViewType returns (0 through
		// 5); changing one without the other breaks recycling.
		return 6;
	}

	// 根据数据获取界面显示类型
	@Override
	public int getItemViewType(int position) {
		// Types not listed below are ignored by the list's view recycling, so their empty view is
		// never reused for another row; any other value returned must stay below getViewTypeCount().
		int temp = IGNORE_ITEM_VIEW_TYPE;
		// Example: a gift message of type 3 maps to slot 2, so only a view that was built for type
		// 3 is ever handed back for it.
		switch (mChats.get(position).getType()) {
		case 1:
			temp = 0;
			break;
		case 2:
			temp = 1;
			break;
		case 3:
			temp = 2;
			break;
		case 34:
			temp = 3;
			break;
		case -1:
			temp = 4;
			break;
		case 10:
			temp = 5;
			break;
		}
		return temp;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		IChatShowable mqttData = mChats.get(position);
		// A recycled view always comes from the same slot, so the casts below match the class
		// getViewByData built for this type.
		if (view == null) {
			view = getViewByData(mqttData);
		}

		switch (mqttData.getType()) {
		case 1:
			// Views built for type 1 already carry a holder; these null checks rebuild it if the
			// tag or its field is missing.
			UserEnterViewHolder viewHolder = (UserEnterViewHolder) view.getTag();
			if (viewHolder == null) {
				viewHolder = new UserEnterViewHolder((TextView) view.findViewById(R.id.chat_user_enter_nick));
				view.setTag(viewHolder);
			}
			if (viewHolder.nick == null) {
				viewHolder.nick = (TextView) view.findViewById(R.id.chat_user_enter_nick);
				// Attaches the looked-up view to crash reports as a user message.
				NBSAppAgent.setUserCrashMessage("enter msg", "View = " + viewHolder.nick);
			}
			// The nick is shown wrapped in double quotes; a null nick is rendered as the text
			// "null".
			viewHolder.nick.setText("\"" + mqttData.getNick() + "\"");
			break;
		case 2:
			TextView textView = (TextView) view;
			// 设置聊天内容
			textView.setText(getRtfString(mContext, mqttData), TextView.BufferType.SPANNABLE);
			break;
		case 3:
			// 打赏文本
			String src = mqttData.getSContent();
			// Content must begin with the numeric gift id followed by a space. Without a space,
			// substring throws; with a non-number, Long.valueOf throws. The DbException handler
			// catches neither.
			String giftIdString = src.substring(0, src.indexOf(" "));
			long giftId = Long.valueOf(giftIdString);// 礼物id
			try {
				// If the id is not in the table, nothing on this row is set.
				Present present = mDbUtils.findById(Present.class, giftId);// 数据库中找出此对应礼物
				if (present != null) {// 显示在列表中
					String time = mqttData.getTime();
					String fromNick = mqttData.getNick();
					// Example: time "12:00", nick "Ann", content "7 sent [image] x2" and unit
					// "pcs" give "12:00 Ann sent [image] x2pcs"; replace drops every "7 " in the
					// content, not only the leading id.
					final String resContent = time + " " + fromNick + " "
							+ mqttData.getSContent().replace(giftIdString + " ", "") + present.getUnit();
					// The row's own EditText is the load target, and its text is set only in the
					// callbacks, once the image arrives or fails.
					mBitmapUtils.display(view, present.getUrl(), new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View container, String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							TextView editText = (TextView) container;
							Spannable spannable = spannableFactory.newSpannable(resContent);
							// 要让图片替代指定的文字就要用ImageSpan
							ImageSpan span = new ImageSpan(mContext, bitmap);
							// The bitmap covers the characters from the first '[' through the
							// first ']', for example the whole "[image]" token, so resContent must
							// contain both brackets in that order.
							spannable.setSpan(span, resContent.indexOf("["), resContent.indexOf("]") + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							editText.setText(spannable, TextView.BufferType.SPANNABLE);
							setBlackBg(editText);
						}

						@Override
						public void onLoadFailed(View container, String uri, Drawable drawable) {
							EditText editText = (EditText) container;
							// On failure the text stays plain, with the literal "[image]" token
							// replaced by the gift's name; the cast holds because getViewByData
							// builds type 3 rows as EditTexts.
							editText.setText(resContent.replace("[image]", present.getName()));
						}
					});
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		case 10:// 打赏主播消息
			TextView tipAnchorView = (TextView) view;
			RewardAnchor rewardAnchor = (RewardAnchor) mqttData;
			// Integer division truncates, so a delta of 25000 is shown as "2".
			String count = String.valueOf(rewardAnchor.getData().getDelta() / 10000);
			String str2 = "打赏了主播";
			String str3 = "万财富值";
			String resString = rewardAnchor.getNick() + str2 + rewardAnchor.getData().getAnchorNickName() + count + str3;
			SpannableString spannableString = new SpannableString(resString);
			ForegroundColorSpan span1 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_pink));
			spannableString.setSpan(span1, 0, mqttData.getNick().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Example: nick "Ann", anchor "Bo" and count "2": start1 = 3 + 5 = 8, end1 = 10, and
			// the count span runs from 10 to 10 + 1 + 4 = 15, which is the end of the string.
			int start1 = rewardAnchor.getNick().length() + str2.length();
			int end1 = start1 + rewardAnchor.getData().getAnchorNickName().length();
			ForegroundColorSpan span2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_pink));
			spannableString.setSpan(span2, start1, end1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int start2 = end1;
			int end2 = start2 + count.length() + str3.length();
			ForegroundColorSpan span3 = new ForegroundColorSpan(
					mContext.getResources().getColor(R.color.user_center_recharge_color));
			spannableString.setSpan(span3, start2, end2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tipAnchorView.setText(spannableString);

			break;
		case 34:// 获取宝箱消息
			TextView getBoxView = (TextView) view;
			// Example: nick "Bo" and content "gold" give "恭喜Bo成功抢到gold". Pink covers 2 to 4, just
			// past the two-character prefix, and the second color covers the last 4 characters, 8
			// to 12.
			String str4 = "恭喜" + mqttData.getNick() + "成功抢到" + mqttData.getSContent();
			SpannableString getBoxString = new SpannableString(str4);
			ForegroundColorSpan boxspan1 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_pink));
			getBoxString.setSpan(boxspan1,2,mqttData.getNick().length()+2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan boxspan2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.user_center_progress_complete));
			getBoxString.setSpan(boxspan2,str4.length()-mqttData.getSContent().length(),str4.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			getBoxView.setText(getBoxString);
			break;
		case -1:
			// 账户余额变动消息
			TextView incrementTextView = (TextView) view;
			handleIncrementContent(incrementTextView, mqttData);
			break;
		}
		return view;
	}

	/**
	 * 处理账户信息变化 (财富增加)
	 * 
	 * @param view
	 */
	private void handleIncrementContent(TextView view, IChatShowable chatShowable) {
		// Each piece's span starts where the previous one ends. Example: time "9:05", nick "Ann"
		// and amount "500" give spans 0-4, 4-8, 8-11, 11-16, 16-19, and the icon at 19-23.
		final String time = chatShowable.getTime();
		String str2 = " 恭喜 ";
		String nick = chatShowable.getNick();
		String str3 = " 财富增加";
		String count = chatShowable.getSContent();
		String image = "[up]";
		String srcString = time + str2 + nick + str3 + count + image;
		SpannableString spannableString = new SpannableString(srcString);

		ForegroundColorSpan span0 = new ForegroundColorSpan(Color.WHITE);
		spannableString.setSpan(span0, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		int start1 = time.length();
		int end1 = start1 + str2.length();
		ForegroundColorSpan span1 = new ForegroundColorSpan(
				mContext.getResources().getColor(R.color.user_center_progress_complete));
		spannableString.setSpan(span1, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int end2 = end1 + nick.length();
		ForegroundColorSpan span2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_pink));
		spannableString.setSpan(span2, end1, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		int end3 = end2 + str3.length();
		ForegroundColorSpan span3 = new ForegroundColorSpan(Color.WHITE);
		spannableString.setSpan(span3, end2, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		int end4 = end3 + count.length();
		ForegroundColorSpan span4 = new ForegroundColorSpan(
				mContext.getResources().getColor(R.color.user_center_progress_complete));
		spannableString.setSpan(span4, end3, end4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The drawable takes the place of the four characters of "[up]" at the end of the string.
		ImageSpan span5 = new ImageSpan(mContext, R.drawable.kaigua_raise_ico);
		spannableString.setSpan(span5, end4, srcString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spannableString);
	}

	/**
	 * Builds an unbound view for a message type; an unlisted type gets an empty view.
	 */
	private View getViewByData(IChatShowable chatShowable) {
		View view = null;
		switch (chatShowable.getType()) {
		case 1:
			// Inflating with a null parent drops the root's own layout params, so explicit
			// wrap-content list params are set here instead.
			view = LayoutInflater.from(mContext).inflate(R.layout.chat_user_enter, null);
			AbsListView.LayoutParams enterViewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(enterViewParams);

			TextView enterNick = (TextView) view.findViewById(R.id.chat_user_enter_nick);
			UserEnterViewHolder userEnterViewHolder = new UserEnterViewHolder(enterNick);
			view.setTag(userEnterViewHolder);
			break;
		case 2:
			TextView textView = new TextView(mContext);
			setBlackBg(textView);
			textView.setTextSize(mChatTextSize);
			textView.setTextColor(Color.WHITE);
			textView.setPadding(20, 0, 20, 0);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			view = textView;
			break;
		case 3:
			// Gift rows use a non-focusable EditText; getView's failure callback casts the
			// container to EditText, so this type must stay an EditText.
			EditText editText = new EditText(mContext);
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
			editText.setTextSize(mPresentTextSize);
			editText.setPadding(20, 0, 0, 0);
			editText.setTextColor(Color.WHITE);
			setBlackBg(editText);
			view = editText;
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);
			view.setBackground(mContext.getResources().getDrawable(R.drawable.chatlist_nomal_chat_bg));
			break;
		case 10:// 打赏主播消息
			TextView tipAnchorView = new TextView(mContext);
			tipAnchorView.setBackgroundResource(R.drawable.chatlist_user_enter_bg);
			tipAnchorView.setTextSize(14);
			tipAnchorView.setTextColor(Color.BLACK);
			tipAnchorView.setPadding(20, 0, 20, 0);
			tipAnchorView.setGravity(Gravity.CENTER_VERTICAL);
			view = tipAnchorView;
			break;
		case 34:// 获取宝箱消息
			TextView getBoxView = new TextView(mContext);
			setBlackBg(getBoxView);
			getBoxView.setTextSize(14);
			getBoxView.setTextColor(Color.WHITE);
			getBoxView.setPadding(20, 0, 0, 0);
			getBoxView.setGravity(Gravity.CENTER_VERTICAL);
			view = getBoxView;
			break;
		case -1:
			// getView casts this view to TextView, so the root of the increment_msg layout must be
			// a TextView.
			view = LayoutInflater.from(mContext).inflate(R.layout.increment_msg, null);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			break;
		default:
			view = new View(mContext);
			break;
		}
		return view;
	}

	private class EmotionViewHolder {
		ImageView imageView;
		TextView nick;
		TextView time;

		public EmotionViewHolder(ImageView imageView, TextView nick, TextView time) {
			this.imageView = imageView;
			this.nick = nick;
			this.time = time;
		}

	}

	private class UserEnterViewHolder {
		TextView nick;

		public UserEnterViewHolder(TextView nick) {
			this.nick = nick;
		}

	}

	/**
	 * Gives a view wrap-content list params and the chat bubble background; getDrawable(int) is
	 * the deprecated overload, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	private void setBlackBg(View textView) {
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		textView.setBackground(mContext.getResources().getDrawable(R.drawable.chatlist_nomal_chat_bg));
	}

	private Spannable getRtfString(Context context, IChatShowable mqttMessage) {
		String time = mqttMessage.getTime();
		String fromNick = mqttMessage.getNick();
		if (fromNick == null) {
			fromNick = "未命名用户";
		}

		// 设置时间、用户昵称和聊天内容
		String content = time + " " + fromNick + "：" + mqttMessage.getSContent();

		// The span offsets below are computed on content and then applied to the Spannable
		// returned by SmileUtils.
		Spannable sp = SmileUtils.getSmiledText(context, content);

		// Example: time "10:30" and nick "Ann" give "10:30 Ann：hi", with the nick at 6 to 9;
		// indexOf takes the first match anywhere in the string, including the time.
		int start = content.indexOf(fromNick);
		int end = start + fromNick.length();
		// 设置昵称文本颜色为粉色
		sp.setSpan(new ForegroundColorSpan(mFromNickTextColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		sp.setSpan(new ForegroundColorSpan(mTimeTextColor), 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sp;
	}

}
