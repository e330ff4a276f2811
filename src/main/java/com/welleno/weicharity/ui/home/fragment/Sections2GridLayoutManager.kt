/*
 * GridLayoutManager with the given span count; canScrollVertically always returns false, so it
 * never scrolls vertically.
 */
package com.welleno.weicharity.ui.home.fragment

import android.content.Context
import android.support.v7.widget.GridLayoutManager

class Sections2GridLayoutManager(val adapter: Sections2Adapter, context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean = false
}
