/*
 * Handles a click on a Sections3Adapter row by calling the owner fragment's toTrendsDetails with
 * the project's isHasDetail and referId.
 */
package com.welleno.weicharity.ui.home.fragment

import android.view.View

import com.welleno.weicharity.bean.ProjectInfo

class Sections3ClickListener(
    val owner: Sections3Adapter,
    val t: ProjectInfo
) : View.OnClickListener {

    override fun onClick(v: View?) {
        owner.fragment.toTrendsDetails(
            t.isHasDetail, t.referId
        )

    }
}
