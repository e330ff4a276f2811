/*
 * Row click handler that opens the tapped project's details through the adapter's fragment, using
 * isHasDetail and referId.
 */
package com.welleno.weicharity.ui.home.fragment

import android.view.View
import com.welleno.weicharity.bean.ProjectInfo

class Sections2ClickListener(private val adapter: Sections2Adapter, private val t: ProjectInfo) : View.OnClickListener {
    override fun onClick(it: View) {
        adapter.fragment.toTrendsDetails(t.isHasDetail, t.referId)
    }
}
