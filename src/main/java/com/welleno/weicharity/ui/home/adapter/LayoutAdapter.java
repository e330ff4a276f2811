/*
 * Adds a title per page to PagerAdapter: titles[i] names page i, so titles needs at least as many
 * entries as there are fragments, or getPageTitle throws ArrayIndexOutOfBoundsException.
 */
package com.welleno.weicharity.ui.home.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Tabbed pages of fragments with their titles (for the tab strips).
 */
public class LayoutAdapter extends PagerAdapter {
    private final String[] titles;

    public LayoutAdapter(FragmentManager fm, Context context, List<Fragment> fragments, String[] titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
