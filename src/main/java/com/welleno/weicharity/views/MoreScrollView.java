/*
 * Scroll view that asks its listener for the next page once the user reaches the bottom, guarded
 * by the response's has-next-page flag.
 */
package com.welleno.weicharity.views;

import android.content.Context;
import android.util.AttributeSet;

import com.welleno.weicharity.base.BaseResponse;

public class MoreScrollView extends ObservableScrollView {

    public interface MoreScrollViewListen {
        void loadMore();

        BaseResponse getData();
    }

    MoreScrollViewListen moreScrollViewListen;

    public MoreScrollView(Context context) {
        super(context);
        setListen();
    }

    public MoreScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setListen();
    }

    public MoreScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setListen();
    }

    public MoreScrollViewListen getMoreScrollViewListen() {
        return moreScrollViewListen;
    }

    public void setMoreScrollViewListen(MoreScrollViewListen moreScrollViewListen) {
        this.moreScrollViewListen = moreScrollViewListen;
    }

    public void setListen() {
        // Each constructor installs this as the inherited scrollViewListener.
        scrollViewListener = new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // canScrollVertically(1) is false when no content lies below. The flag is cleared
                // before loadMore so further scroll events at the bottom don't start a second load
                // until the new data sets it true again; getData must return the same response
                // both times for the clear to hold.
                if (!MoreScrollView.this.canScrollVertically(1)) {
                    if (moreScrollViewListen != null && moreScrollViewListen.getData().isHasNextPage()) {

                        moreScrollViewListen.getData().setHasNextPage(false);
                        moreScrollViewListen.loadMore();

                    }
                }
            }
        };
    }
}
