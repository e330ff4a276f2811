/*
 * Click listener whose onClick receives the view and performs no action.
 */
package com.welleno.weicharity.ui.trends.activity

import android.view.View

internal object DoCommentClickListener2 : View.OnClickListener {
    override fun onClick(it: View) {
    }
}
