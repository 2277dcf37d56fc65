/*
 * Binds gifts into a grid where each cell shows a picture, name, price, a count badge and a
 * checkbox, keeping a single selected gift. The selection lives in a static field shared by every
 * instance of the class, so it outlives any one adapter and activities read it back through
 * getCheckedPresent. Checking a box updates the gifts' checked flags and that field, then forwards
 * the event with the current selection to the registered listener. A cell bound while checked also
 * starts the cart animation.
 */
package com.jaldezo.wohai.adapter;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.model.Present;
import com.jaldezo.wohai.utils.LogUtils;
import com.jaldezo.wohai.utils.PresentInCarAnimUtil;
import com.jaldezo.wohai.widget.ExpandGridView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PresentAdapter extends ArrayAdapter<Present> implements CompoundButton.OnCheckedChangeListener {
    private View mFirstView;
    private OnCheckedChangeListener mOnCheckedChangeListener;// CheckBox状态改变回调


    /**
     * Static, so the selection is shared across all PresentAdapter instances; null means nothing
     * is selected.
     */
    private static Present mCheckedPresent;

    // 供Activity回显数据
    public static Present getCheckedPresent() {
        return mCheckedPresent;
    }

    /**
     * 重置CheckBox选中状态
     */
    public static void setCheckedPresent(Present present) {
        // Only reassigns the field; no gift's checked flag changes, so passing null forgets the
        // selection while that gift's flag stays true.
        mCheckedPresent = present;
    }

    /**
     * 购物车动画相关
     */
    private ImageView mShopcar_IV;// 购物车
    private ExpandGridView gridView;
    FrameLayout animRootView;
    private PresentInCarAnimUtil mInCarAnim;
    private final WindowManager mWindowManager;
    private final Display mDisplay;
    private Context mContext;

    /**
     * getView always inflates R.layout.present_item; the resource argument only reaches
     * ArrayAdapter. The Display is kept so cell sizes follow the screen width.
     */
    public PresentAdapter(Context context, int resource, List<Present> objects, ImageView shopCart, ExpandGridView gridView, FrameLayout animRootView) {
        super(context, resource, objects);
        mContext = context;
        // 购物车动画
        mShopcar_IV = shopCart;
        this.gridView = gridView;
        this.animRootView = animRootView;
        mInCarAnim = new PresentInCarAnimUtil(context, mShopcar_IV, animRootView);
        // 获取屏幕显示对象
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();

    }

    public void setmOnCheckedChangeListener(OnCheckedChangeListener mOnCheckedChangeListener) {
        this.mOnCheckedChangeListener = mOnCheckedChangeListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        Present present = getItem(position);

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.present_item, null);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.present_item_name);
            TextView countTextView = (TextView) convertView.findViewById(R.id.present_item_count);
            TextView priceTexView = (TextView) convertView.findViewById(R.id.present_item_price);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.present_item_img);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.present_item_check);
            // The listener is attached once per inflated view; getView detaches it while rebinding.
            checkBox.setOnCheckedChangeListener(this);

            // 按屏幕宽度设置图片和选框尺寸
            int horizontalPadding = convertView.getPaddingLeft()
                    + convertView.getPaddingRight();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // The image gets a twelfth and the checkbox a ninth of the screen width minus the
            // cell's horizontal padding: on a 1080px screen with 24px padding, 1056/12 = 88px and
            // 1056/9 = 117px after integer division.
            layoutParams.width = ((mDisplay.getWidth() - horizontalPadding) / 12);
            layoutParams.height = layoutParams.width;
            imageView.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
            layoutParams1.width = ((mDisplay.getWidth() - horizontalPadding) / 9);
            layoutParams1.height = layoutParams1.width;
            checkBox.setLayoutParams(layoutParams1);

            holder = new ViewHolder(imageView, nameTextView, priceTexView, checkBox, countTextView);
            convertView.setTag(holder);

            // 设置Item填充GridView
            if (position > 0) {
                // Runs only when a cell is inflated: cells created for a position above 0 get
                // WRAP_CONTENT grid params, while the one created at position 0 is kept in
                // mFirstView without them.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(lp);
            } else {
                mFirstView = convertView;
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        long count = present.getCount();
        if (present.getCount() != 0) {
            holder.count.setVisibility(View.VISIBLE);
            // Counts above 99 collapse to "99+"; a zero count hides the badge but keeps its space.
            if (count > 99) {
                holder.count.setText("99+");
            } else {
                holder.count.setText(count + "");
            }
        } else {
            holder.count.setVisibility(View.INVISIBLE);
        }

        // 因为复用convertView问题，需要每次重新设置标记状态，否则图片状态乱
        holder.checkBox.setTag(present);
        // The tag is set first so onCheckedChanged reads the gift now bound; with the listener
        // detached, setChecked only restores the saved state and neither changes the selection nor
        // notifies the listener.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(present.isChecked());
        holder.checkBox.setOnCheckedChangeListener(this);

        holder.name.setText(present.getName());
        holder.price.setText(present.getPrice() + "");

        String url = present.getUrl();
        Picasso.with(mContext).load(url).placeholder(R.drawable.gift_avpage).into(holder.imageView);

        // Runs on every bind of a checked gift, so any redraw of that cell starts the cart
        // animation again.
        if (holder.checkBox.isChecked()) {
            LogUtils.logE("PresentAdapter", "礼物");
            mInCarAnim.putPresentInCar(holder.imageView, present.getUrl());
        }

        return convertView;
    }

    // Item View控件封装
    private class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView price;
        CheckBox checkBox;
        TextView count;

        public ViewHolder(ImageView imageView, TextView name, TextView price, CheckBox checkBox, TextView count) {
            this.imageView = imageView;
            this.name = name;
            this.price = price;
            this.checkBox = checkBox;
            this.count = count;
        }
    }


    /**
     * The gift comes from the checkbox tag set in getView. Example: with A selected, checking B
     * clears A's flag, sets B's and reports (box, true, B); unchecking B then clears it and
     * reports (box, false, null). Unchecking a gift that is not the selection changes nothing but
     * is still reported.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 记录选中的Present
        Present present = (Present) buttonView.getTag();
        if (isChecked) {
            // Only the previous gift's flag is cleared; its checkbox shows unchecked once the grid
            // binds it again.
            if (mCheckedPresent != null) {
                mCheckedPresent.setChecked(false);
            }
            present.setChecked(true);
            mCheckedPresent = present;

            LogUtils.logE("PresentAdapter", "礼物");
        } else {
            if (mCheckedPresent == present) {
                mCheckedPresent.setChecked(false);
                mCheckedPresent = null;
            }
        }

        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked, mCheckedPresent);
        }
    }

    /**
     * Like CompoundButton's listener, but also carries the selection after the change, or null
     * when none remains.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, Present present);
    }
}
