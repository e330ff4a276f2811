/*
 * Copies the dialog Bundle's data string into activity.person_count, which
 * PersonCountConfirmListener later checks and submits.
 */
package com.welleno.weicharity.ui.home.activity

import android.os.Bundle

import com.welleno.weicharity.views.CustomDialog

class PersonCountDataListener(val owner: PersonCountEditListener):CustomDialog.DataListener{
    override fun getData(data: Bundle) {
        owner.activity.person_count=data.getString("data")
    }

}
