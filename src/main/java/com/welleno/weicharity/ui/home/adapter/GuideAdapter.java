/*
 * Adds nothing to PagerAdapter; the guide shows one fragment per page, in list order.
 */
package com.welleno.weicharity.ui.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The first-run guide's pages.
 */
public class GuideAdapter extends PagerAdapter {
    public GuideAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
