/*
 * Runs once the grid has a width: works out how many thumbnail columns fit and sets the adapter's
 * item height to the column width. It then unregisters itself, so the calculation happens once.
 */
package com.jaldezo.wohai.activity.message;

import android.annotation.TargetApi;
import android.os.Build.VERSION_CODES;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.easemob.utils.video.Utils;

class ColumnWidthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final GridView gridView;
    final ImageGridFragment fragment;

    ColumnWidthLayoutListener(ImageGridFragment fragment, GridView gridView) {
        this.fragment = fragment;
        this.gridView = gridView;
    }

    @TargetApi(VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {

        // Example: width 720, thumb size 100 and spacing 8 give 720 / 108, about 6.67, so 6
        // columns, and then 720 / 6 - 8 = 112 for the item height.
        final int numColumns = (int) Math.floor(gridView.getWidth()
                / (fragment.mImageThumbSize + fragment.mImageThumbSpacing));
        // Before layout the width is 0, giving 0 columns; the listener then stays registered and
        // tries again on the next layout pass, which also avoids dividing by zero below.
        if (numColumns > 0) {
            final int columnWidth = (gridView.getWidth() / numColumns) - fragment.mImageThumbSpacing;
            fragment.mAdapter.setItemHeight(columnWidth);
            // removeOnGlobalLayoutListener exists only from API 16; older devices need the older
            // removeGlobalOnLayoutListener method.
            if (Utils.hasJellyBean()) {
                gridView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(ColumnWidthLayoutListener.this);
            } else {
                gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }
}
