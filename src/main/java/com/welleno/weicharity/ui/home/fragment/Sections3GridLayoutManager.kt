/*
 * A grid layout manager that refuses vertical scrolling, so a nested grid does not scroll inside
 * its parent list.
 */
package com.welleno.weicharity.ui.home.fragment

import android.content.Context
import android.support.v7.widget.GridLayoutManager

class Sections3GridLayoutManager(val owner: Sections3Adapter, context: Context, spanCount: Int) :
    GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
