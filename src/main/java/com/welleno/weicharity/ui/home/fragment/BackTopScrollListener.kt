/*
 * Hides or shows the main_iv_backTop image inside the given view as an ObservableScrollView
 * reports its vertical offset.
 */
package com.welleno.weicharity.ui.home.fragment

import android.view.View
import android.widget.ImageView

import com.welleno.weicharity.R
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.views.ObservableScrollView

// Shows the back-to-top button once the scroll offset passes three times Constants.VmHeight
internal class BackTopScrollListener(private val view: View) : ObservableScrollView.ScrollViewListener {
    override fun onScrollChanged(scrollView: ObservableScrollView?, x: Int, y: Int, oldX: Int, oldY: Int) {
        // At exactly three times VmHeight neither branch runs, so the button keeps its current
        // visibility; the image is looked up again on every scroll event.
        if (y < Constants.VmHeight * 3) {
            view.findViewById<ImageView>(R.id.main_iv_backTop).visibility = View.GONE
        } else if (y > Constants.VmHeight * 3) {
            view.findViewById<ImageView>(R.id.main_iv_backTop).visibility = View.VISIBLE
        }
    }
}
