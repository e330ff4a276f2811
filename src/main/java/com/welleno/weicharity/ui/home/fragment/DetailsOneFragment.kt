/*
 * Builds a details page view by inflating fragment_details_one in the onCreateViews override of
 * BaseFragment.
 */
package com.welleno.weicharity.ui.home.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseFragment

class DetailsOneFragment: BaseFragment() {
    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View
    {
        // Passing false leaves attaching the view to the caller, and a null inflater throws here.
        return inflater!!.inflate(R.layout.fragment_details_one, container, false)
    }
}
