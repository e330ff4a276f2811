/*
 * Builds the second details page view by inflating fragment_details_two through the same
 * onCreateViews override.
 */
package com.welleno.weicharity.ui.home.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseFragment

class DetailsTwoFragment: BaseFragment() {
    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View
    {
        // Container only supplies layout params, and the inflated view is returned unattached.
        return inflater!!.inflate(R.layout.fragment_details_two, container, false)
    }
}
