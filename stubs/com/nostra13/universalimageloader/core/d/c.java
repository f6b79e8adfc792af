/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * A list scroll listener that holds the loader's waiting loads while the list scrolls or flings
 * (as chosen) and lets them go when it stops.
 */
package com.nostra13.universalimageloader.core.d;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.f;

public class c implements AbsListView.OnScrollListener {
    private final f loader;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public c(f loader, boolean pauseOnScroll, boolean pauseOnFling) {
        this.loader = loader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll
                || scrollState == SCROLL_STATE_FLING && pauseOnFling) {
            loader.pause();
        } else {
            loader.resume();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
