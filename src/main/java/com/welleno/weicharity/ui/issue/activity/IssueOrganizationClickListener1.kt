/*
 * Click listener object whose onClick does nothing with the view.
 */
package com.welleno.weicharity.ui.issue.activity

import android.view.View

internal object IssueOrganizationClickListener1 : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
