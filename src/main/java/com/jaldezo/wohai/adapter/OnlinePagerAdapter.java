/*
 * Supplies a pager with one round user avatar per page, each a new ImageView sized to a 40dp
 * square. Images load through the BitmapUtils passed to the constructor: a successful load is
 * rounded with ImageUtils.getRoundBitmap, and a failed one shows the bundled default avatar,
 * decoded once at construction and rounded again on each failure. Each page is identified by its
 * ImageView, which destroyItem removes from the container.
 */
package com.jaldezo.wohai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.model.SimpleUser;
import com.jaldezo.wohai.utils.ImageUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.util.List;

/**
 * Description: 轮显图片 用户头像 adapter
 */
public class OnlinePagerAdapter extends PagerAdapter {
    private List<SimpleUser> mData;
    private Context mContext;
    private BitmapUtils mBitmapUtils;
    private Bitmap mDefaultBitmap;

    public OnlinePagerAdapter(List<SimpleUser> data, Context context, BitmapUtils bitmapUtils) {
        mData = data;
        mContext = context;
        mBitmapUtils = bitmapUtils;
        mDefaultBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.user_avatar_pic);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Swaps the list without notifying the pager; call notifyDataSetChanged afterwards so the page
     * count is read again.
     */
    public void setDatas(List<SimpleUser> data) {
        mData = data;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int unit = PublicUtils.Dp2Px(mContext, 40.0F);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(unit, unit);

        ImageView iv = new ImageView(mContext);
        iv.setLayoutParams(lp);

        // The callback takes over display, so the rounding for both outcomes happens here instead
        // of in BitmapUtils.
        mBitmapUtils.display(iv, mData.get(position).getAvatarurl(), new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                        BitmapLoadFrom from) {
                container.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                container.setImageBitmap(ImageUtils.getRoundBitmap(mDefaultBitmap));
            }
        });

        // The container is resized to the same square on every instantiation, so the pager stays
        // exactly one avatar in size.
        container.getLayoutParams().height = unit;
        container.getLayoutParams().width = unit;
        container.addView(iv);

        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the view itself, matching isViewFromObject.
        container.removeView((View) object);
    }
}
