/*
 * Scroll listener for the image grid that toggles the fragment's image resizer between paused and
 * running as the scroll state changes. It reacts only to state changes, so onScroll does nothing.
 */
package com.jaldezo.wohai.activity.message;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.easemob.utils.video.Utils;

class PauseOnScrollListener implements OnScrollListener {

    final ImageGridFragment fragment;

    PauseOnScrollListener(ImageGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Pause image loading while flinging, only on pre-Honeycomb devices
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            if (!Utils.hasHoneycomb()) {
                fragment.mImageResizer.setPauseWork(true);
            }
        } else {
            // Any state other than fling, idle or touch scrolling, resumes loading, so work paused
            // during a fling restarts as soon as the fling ends.
            fragment.mImageResizer.setPauseWork(false);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
