/*
 * Tag picker grid: it requests the tag list from the server, puts an extra "全部" tag with id 0 in
 * front, and shows the tags in the grid through a TextAdapter. Every constructor inflates the
 * layout and sends the request, and the grid gets its adapter only when the success callback
 * parses a non-empty list. A tag click stores its title for getShowText and passes its id and
 * title to the OnSelectListener.
 */
package com.jaldezo.wohai.widget.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.adapter.search.TextAdapter;
import com.jaldezo.wohai.model.search.Tag;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.LogUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ViewRight extends RelativeLayout implements ViewBaseAction {
	private static final String TAG = "ViewRight";
	private GridView mGridView;

	private ArrayList<Tag> mTagList;
	private Tag[] tagArr;
	private TextAdapter adapter;
	private Context mContext;
	private OnSelectListener mOnSelectListener;
	/**
	 * Starts as "item1" and changes only when a tag is clicked while a listener is set.
	 */
	private String showText = "item1";
	private int mPageSize = 0;

	public ViewRight(Context context) {
		super(context);
		init(context);
	}

	public ViewRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewRight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public String getShowText() {
		return showText;
	}
	private void init(Context context) {
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_distance, this, true);
		mGridView = (GridView) findViewById(R.id.view_distance_grid_view);
		
		askRegonsAllFromNet();
		
	}
	/**
	 * 请求接口，标签数据
	 */
	private void askRegonsAllFromNet() {
		// mPageSize is only ever 0, so the request is sent with size=0.
		String url = Constants.getBaseUrl(false) + "/lbs/tags?size="
				+ mPageSize;

		EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null,
				new BaseHttpCallBack() {

					@Override
					public void onServiceSuccess(String result) {
						Gson gson = PublicUtils.getGson();
						LogUtils.logE(TAG, "result:" + result.toString());
						try {
							// If parsing throws, mTagList keeps its earlier value (null before the
							// first success), and the grid stays without an adapter.
							mTagList = gson.fromJson(
									result,
									new TypeToken<ArrayList<Tag>>() {
									}.getType());
							LogUtils.logE(TAG, mTagList.toString());
						} catch (Exception e) {
							// 解析失败时忽略
						}
						if (mTagList != null && mTagList.size() > 0) {
							setAdapter(mTagList);
						}
					}

					@Override
					public void onServiceFailure(int statusCode, String msg) {
						LogUtils.logE(TAG, "onServiceFailure:" + statusCode);

					}

					@Override
					public Context getContext() {
						return ViewRight.this.getContext();
					}
				});
	}
	/**
	 * 设置适配器
	 * @param tagList
	 */
	private void setAdapter(ArrayList<Tag> tagList) {
		Tag mTag = new Tag();
		mTag.setId(0);
		mTag.setTitle("全部");
		// This changes the parsed list itself, placing the "全部" tag at index 0, and the array
		// below maps grid position n to tagList index n. For example, three tags from the server
		// give a four-entry array.
		tagList.add(0, mTag);
		tagArr = new Tag[tagList.size()];
		for (int i = 0; i < tagList.size(); i++) {
			tagArr[i] = tagList.get(i);
		}
		// The adapter is built once, from the first tagArr. A later call keeps the existing
		// adapter and only resets its text size and attaches it again.
		if(adapter==null){
			adapter = new TextAdapter(mContext, tagArr,R.drawable.tag_bg_shape_selec,R.drawable.choose_eara_item_right_selector);
		}
		adapter.setTextSize(14);
		mGridView.setAdapter(adapter);
		// The handler reads the current tagArr by position. When no listener is set, a click
		// changes nothing.
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					showText = tagArr[position].getTitle();
					mOnSelectListener.getValue(tagArr[position].getId(), tagArr[position].getTitle());
				}
			}
		});
	}

	public interface OnSelectListener {
		void getValue(int codeId, String showText);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

}
