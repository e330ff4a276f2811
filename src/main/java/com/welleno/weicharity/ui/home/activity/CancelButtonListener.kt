/*
 * Stateless singleton click listener whose onClick ignores the clicked view and does nothing.
 */
package com.welleno.weicharity.ui.home.activity

import android.view.View

object CancelButtonListener : View.OnClickListener{
    override fun onClick(p0: View?) {

    }
}
