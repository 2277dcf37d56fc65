/*
 * Shows a list of tags, each with its anchors, below a fixed header and a title bar. init sets up
 * the title bar, inflates the header and passes it to HeaderModule, and adds it to the ListView.
 * It then fetches tag data over HTTP. When the response parses into a non-empty list,
 * setTagsAdapter attaches a WohaiListViewAdapter built from that list. Two annotated click
 * handlers return the list to its top and open the anchor search screen.
 */
package com.jaldezo.wohai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.search.AnchorSearchActivity;
import com.jaldezo.wohai.activity.search.SearchMoreActivity;
import com.jaldezo.wohai.adapter.search.WohaiListViewAdapter;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.model.search.IBaseAnchor;
import com.jaldezo.wohai.model.search.TagAnchors;
import com.jaldezo.wohai.module.wohai.HeaderModule;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.LogUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.networkbench.com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment of 我嗨
 */

public class WohaiFragment extends BaseFragment
{
	private static final String TAG = "WohaiFragment";

	/**
	 * Filled from the layout by the annotation; init, initView and setTagsAdapter all use it, so
	 * it must be set before init runs.
	 */
	@ViewInject(R.id.wohai_list_view)
	private ListView				mListView;
	private LayoutInflater			mInflater;
	private WohaiListViewAdapter	mAdapter;
	private List<TagAnchors>		mTagList;
	private HeaderModule			mHeaderModule;
	/**
	 * Query values for the tag request: with 6 and 4 the URL ends in
	 * /lbs/taganchors?tsize=6&asize=4.
	 */
	private int						mTagSize	= 6;
	private int						mAnchorSize	= 4;
	private View					mHeader_VG;
	private TitleBarUtil mTitleBarUtil;

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_wohai_home;
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    mTitleBarUtil = new TitleBarUtil(mView,getActivity());
	    mTitleBarUtil.setTitleText(R.string.private_live);
	    mTitleBarUtil.mRight_BTN.setImageResource(R.drawable.more_top);
	    // The right button gets an icon and a handler that opens SearchMoreActivity, and is then
	    // hidden below while the left button is shown.
	    mTitleBarUtil.setRightListener(new View.OnClickListener()  {
            
            @Override
            public void onClick(View v)  {
                Intent intent = new Intent(getActivity(), SearchMoreActivity.class);
                startActivity(intent);
            }
        });
	    mTitleBarUtil.mRight_BTN.setVisibility(View.GONE);
	    mTitleBarUtil.mLeft_BTN.setVisibility(View.VISIBLE);
		this.mInflater = inflater;
		mTagList = new ArrayList<TagAnchors>();
		// The header must be inflated before initView uses it; with no parent given, the root
		// layout params of the header layout are not applied.
		mHeader_VG = mInflater.inflate(R.layout.wohai_list_header, null);
		initView();
		// The request starts only after the header is added, so the adapter is always set after
		// addHeaderView.
		askAnchorTagFromNet();
	}

	private void askAnchorTagFromNet()
	{
		String URL = Constants.getBaseUrl(false) + "/lbs/taganchors" + "?tsize="
				+ mTagSize + "&asize=" + mAnchorSize;
		EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, URL, null,
				new BaseHttpCallBack()
				{

					@Override
					public void onServiceSuccess(String result)
					{
						Gson gson = PublicUtils.getGson();
						try
						{
							// A parse exception is swallowed, which leaves mTagList as it was (the
							// empty list from init or an earlier result); a null result is stopped
							// by the check below.
							mTagList = gson.fromJson(result,
									new TypeToken<List<TagAnchors>>()
									{
									}.getType());
						}
						catch (Exception e)
						{
						}

						if (mTagList != null && mTagList.size() > 0)
						{
							List<IBaseAnchor> allAnchors = new ArrayList<IBaseAnchor>();
							for (int i = 0; i < mTagList.size(); i++)
							{
								if (mTagList.get(i) != null)
									if (mTagList.get(i).getAnchors() != null)
										allAnchors.addAll(mTagList.get(i)
												.getAnchors());
							}

							setTagsAdapter(mTagList);
						}
					}

					@Override
					public void onServiceFailure(int errorNo, String strMsg)
					{
						// Failures are only logged, and the list keeps whatever adapter it had, if
						// any.
						LogUtils.logE(TAG, "onServiceFailure:" + errorNo);
					}

					@Override
					public Context getContext()
					{
						return getActivity();
					}
				});
	}

	private void setTagsAdapter(List<TagAnchors> mTagList)
	{

		// The adapter is built only on the first call; later calls reattach the same adapter,
		// which keeps the list it was built with.
		if (mAdapter == null)
		{
			// Image height is the screen width minus the list's horizontal padding, for example
			// 1080 - (20 + 20) = 1040.
			int imageH = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth()
					- (mListView.getPaddingLeft() + mListView.getPaddingRight());

			mAdapter = new WohaiListViewAdapter(getActivity(), mInflater,
					mTagList, imageH);

		}
		mListView.setAdapter(mAdapter);
	}

	private void initView()
	{
		// The header module gets the same width: screen width minus the left and right padding of
		// the list.
		mHeaderModule = new HeaderModule(
				getActivity(),
				mHeader_VG,
				getActivity().getWindowManager().getDefaultDisplay().getWidth()
						- mListView.getPaddingLeft()
						- mListView.getPaddingRight());
		// The header is added as not selectable, and before any adapter is set, as older ListView
		// versions require.
		mListView.addHeaderView(mHeader_VG, null, false);
	}

	@OnClick(R.id.back_top_iv)
	private void backTopClick(View view)
	{
		// Setting stackFromBottom to true and then back to false makes the list lay out again from
		// the top, which is how this handler scrolls back; the flag always ends as false.
		if (!mListView.isStackFromBottom())
		{
			mListView.setStackFromBottom(true);
		}
		mListView.setStackFromBottom(false);

	}

	@OnClick(R.id.search_ownroot)
	private void searchClick(View view)
	{
		Intent intent = new Intent(getActivity(), AnchorSearchActivity.class);
		getActivity().startActivity(intent);
	}

}
