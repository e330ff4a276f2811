/*
 * Stand-in for the MaterialRefreshLayout library (com.cjj), which no registry here serves: a
 * container whose refresh and load-more indicators can be finished, the members this app calls.
 */
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {
    private boolean refreshing, loadingMore;

    public MaterialRefreshLayout(Context context) {
        super(context);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
    }
}
