/*
 * Holds the chat messages of a live room in a list capped at 100 entries and shows them in a
 * ListView. addChat adds each message, and it keeps the view pinned to the newest message only if
 * the user was at the bottom the last time scrolling stopped. The adapter is given the same
 * LinkedList created in onCreate, so adding to it and then notifying is enough to update the view.
 * setChatStatus switches the header between the public and private chat indicators.
 */
package com.jaldezo.wohai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.adapter.ChatMsgAdapter;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.model.IChatShowable;
import com.jaldezo.wohai.widget.XListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedList;

public class ChatListFragment extends BaseFragment {

	@ViewInject(R.id.chat_list_lv)
	private ListView mListView;
	@ViewInject(R.id.in_chat_private_tv)
	private TextView mInChatPrivate_TV;
	@ViewInject(R.id.in_chat_public_group)
	private LinearLayout mInChatPublic_GR;
	private ChatMsgAdapter mAdapter;
	private LinkedList<IChatShowable> mChats;
	/**
	 * When full, addChat drops the oldest message before adding. Example: with 100 messages, one
	 * more removes index 0 and appends, leaving 100.
	 */
	private int mMaxChatCount = 100;
	/**
	 * Starts true so new messages follow the bottom until the user scrolls away from it.
	 */
	private boolean mIsLastViewShowing = true;
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created here, before init, because init hands this list to ChatMsgAdapter.
		if (mChats == null) {
			mChats = new LinkedList<IChatShowable>();
		}
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.chat_list_fragment;
	}
	
	
	
	public void refreshSelection() {
		if (mListView != null) {
			mListView.setSelection(mChats.size() - 1);
		}
	}
	
	public boolean isLastViewShowing() {
		return mIsLastViewShowing;
	}
	
	// 视频直播页面的聊天列表，0 为公聊
	public void setChatStatus(int tag){
		if(tag == 0){
			mInChatPublic_GR.setVisibility(View.VISIBLE);
			mInChatPrivate_TV.setVisibility(View.INVISIBLE);
		}else{
			mInChatPrivate_TV.setVisibility(View.VISIBLE);
			mInChatPublic_GR.setVisibility(View.INVISIBLE);	
		}
	}
	
	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mAdapter = new ChatMsgAdapter(mChats, getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new XListView.OnXScrollListener() {
			
			@Override
			public void onXScrolling(View view) {
				
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Updated only when scrolling comes to rest, so auto-scroll resumes once the
					// user settles on the last row again.
					if (mListView.getLastVisiblePosition() >= mChats.size() - 1) {
						mIsLastViewShowing = true;
					} else {
						mIsLastViewShowing = false;
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		setChatStatus(0);
	}

	/**
	 * 增加一个chat
	 * 
	 * @param iChat
	 */
	public void addChat(IChatShowable iChat) {
		if (mChats != null) {
			if (mChats.size() >= mMaxChatCount) {
				// The oldest message is removed even when iChat is null, so a null call can shrink
				// a full list by one.
				mChats.remove(0);
			}
			if (iChat != null) {
				mChats.add(iChat);
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				// Jumps to the newest message only when the user was already viewing the end, so
				// reading older messages is not interrupted.
				if(mIsLastViewShowing){
					mListView.setSelection(mChats.size() - 1);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
}
