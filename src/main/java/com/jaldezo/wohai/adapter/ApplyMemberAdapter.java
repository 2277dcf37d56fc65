/*
 * Shows pending family applications as list rows, each with a rounded avatar, a mark when userType
 * is 0, the nickname, and refuse and allow buttons. Tapping a button highlights it and sends a PUT
 * (refuse) or POST (allow) built from uId and the applicant's uid. On a server success the
 * applicant is removed from mData and the list is redrawn. mData is the caller's list itself, so
 * cleanData and addData change it in place and do not notify the view.
 */
package com.jaldezo.wohai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.ApplyListActivity;
import com.jaldezo.wohai.model.FamilyApply;
import com.jaldezo.wohai.model.FamilyApply.ApplyMember;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.ImageUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.List;

import org.json.JSONException;

public class ApplyMemberAdapter extends BaseAdapter{
	private List<FamilyApply.ApplyMember> mData;
	private ApplyListActivity mContext;
	private LayoutInflater mInflater;
	/**
	 * Decoded once in the constructor and reused, rounded, as the avatar for every row whose image
	 * fails to load.
	 */
	private final Bitmap mDefaultBitmap;
	/**
	 * Formatted as the first value into both the allow and the refuse URL, ahead of the
	 * applicant's uid.
	 */
	private long uId;
	public ApplyMemberAdapter(List<ApplyMember> datas,ApplyListActivity context,long id) {
		this.mData = datas;
		this.mContext = context;
		this.uId = id;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDefaultBitmap = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.user_avatar_pic);
	}
	@Override
	public int getCount() {
		// Gives 0 for an empty list and the list size otherwise.
		return mData.size() <= 0 ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives null when the list is empty; otherwise a position out of range throws from
		// List.get.
		return mData.size() <= 0 ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates and caches the child views only for a new row; a recycled row gets its
		// ViewHolder back from the tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.apply_list_item, parent, false);
			ImageView avatarIv = (ImageView) convertView.findViewById(R.id.apply_item_avatar_iv);
			ImageView anchorIv = (ImageView) convertView.findViewById(R.id.apply_item_anchor_iv);
			TextView nickTv = (TextView) convertView.findViewById(R.id.apply_item_nick_tv);
			LinearLayout actionRadioGroup = (LinearLayout) convertView.findViewById(R.id.apply_item_radio_group);
			TextView refuseBox = (TextView) convertView.findViewById(R.id.apply_item_refuse_tv);
			TextView allowBox = (TextView) convertView.findViewById(R.id.apply_item_allow_tv);
			holder = new ViewHolder(avatarIv, anchorIv, nickTv, refuseBox, allowBox, actionRadioGroup);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ApplyMember member = mData.get(position);
		BitmapUtils mBitmapUtils = new BitmapUtils(mContext);
		// A loaded avatar is cropped round through ImageUtils; a failed load shows the rounded
		// default bitmap instead.
		mBitmapUtils.display(holder.avatar, member.getAvatar(), new BitmapLoadCallBack<ImageView>(){

			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				container.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
			}

			@Override
			public void onLoadFailed(ImageView container, String uri,
					Drawable drawable) {
				container.setImageBitmap(ImageUtils.getRoundBitmap(mDefaultBitmap));
			}
			
		});
		
		// A userType of 0 shows the mark. Otherwise INVISIBLE hides it but keeps its space, so
		// nicknames stay aligned across rows.
		if(member.getUserType() == 0){
			holder.anchorMark.setVisibility(View.VISIBLE);
		}else{
			holder.anchorMark.setVisibility(View.INVISIBLE);
		}
		holder.nick.setText(member.getNickName());
		
		// The listeners are set again on each bind, so a recycled row acts on its current member
		// and not on the one it last showed.
		holder.refuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				initView(0, holder.refuse, holder.allow);
				refuse(member,position);
			}
		});
		
		holder.allow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				initView(1, holder.refuse, holder.allow);
				allow(member);
			}
		});
		
		return convertView;
	}
	
	/**
	 * With tag 0 the first view (refuse) turns pink and the second gray; any other tag does the
	 * reverse, so only one button looks selected.
	 */
	private void initView(int tag,TextView nold,TextView news){
		if(tag == 0){
			nold.setTextColor(mContext.getResources().getColor(R.color.main_pink));
			nold.setBackground(mContext.getResources().getDrawable(R.drawable.box_pink_shape));
			news.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
			news.setBackground(mContext.getResources().getDrawable(R.drawable.box_gray_shape));
		}else{
			news.setTextColor(mContext.getResources().getColor(R.color.main_pink));
			news.setBackground(mContext.getResources().getDrawable(R.drawable.box_pink_shape));
			nold.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
			nold.setBackground(mContext.getResources().getDrawable(R.drawable.box_gray_shape));
		}
	}
	private void allow(final ApplyMember appler){
		String url = String.format(Constants.USER_FAMILY_APPLY_LIST_ALLOW, uId,appler.getUid());
		EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST, url, null, new BaseHttpCallBack() {
			
			@Override
			public void onServiceSuccess(String result) throws JSONException {
				// Removes by object rather than by index, so the right applicant goes away even if
				// the list has shifted while the request ran.
				mData.remove(appler);
				ApplyMemberAdapter.this.notifyDataSetChanged();
			}
			
			@Override
			public void onServiceFailure(int statusCode, String msg) {
				
			}
			
			@Override
			public Context getContext() {
				return mContext;
			}
		});
	}
	
	private void refuse(final ApplyMember appler,int id){
		// Uses PUT on the refuse URL with the same two ids as allow; success removes the applicant
		// in the same way.
		String url = String.format(Constants.USER_FAMILY_APPLY_LIST_REFUSE, uId,appler.getUid());
		EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.PUT, url, null, new BaseHttpCallBack() {
			
			@Override
			public void onServiceSuccess(String result) throws JSONException {
				mData.remove(appler);
				ApplyMemberAdapter.this.notifyDataSetChanged();
			}
			
			@Override
			public void onServiceFailure(int statusCode, String msg) {
				
			}
			
			@Override
			public Context getContext() {
				return mContext;
			}
		});
	}
	
	private class ViewHolder{
		private ImageView avatar;
		private ImageView anchorMark;
		private TextView nick;
		private TextView refuse;
		private TextView allow;
		private LinearLayout actionRg;
		public ViewHolder(ImageView avatar, ImageView anchorMark,TextView nick,TextView refuse,TextView allow,LinearLayout actionRg) {
			this.avatar = avatar;
			this.anchorMark = anchorMark;
			this.nick = nick;
			this.refuse = refuse;
			this.allow = allow;
			this.actionRg = actionRg;
		}
		
	}
	
	/**
	 * Empties the shared list in place; the caller must call notifyDataSetChanged for the view to
	 * update.
	 */
	public void cleanData() {
		if(mData != null){
			mData.clear();
		}
	}
	
	/**
	 * Appends to the existing list rather than replacing it, again without notifying the view.
	 */
	public void addData(List<ApplyMember> datas){
		if(mData != null){
			mData.addAll(datas);
		}
	}

}
