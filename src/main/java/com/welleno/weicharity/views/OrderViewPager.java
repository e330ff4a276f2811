package com.welleno.weicharity.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the tabbed list screens, paired there with a SlidingTabLayout.
 */
public class OrderViewPager extends ViewPager {

    public OrderViewPager(Context context) {
        super(context);
    }

    public OrderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
