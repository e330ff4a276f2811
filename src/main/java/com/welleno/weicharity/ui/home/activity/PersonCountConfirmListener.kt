/*
 * Confirm action of the volunteer-count dialog. It reads person_count, which
 * PersonCountDataListener filled, and either shows a toast when the value is empty or sends it
 * with Modify_my_info.
 */
package com.welleno.weicharity.ui.home.activity

import android.view.View

import com.welleno.weicharity.network.NetworkUtilsHYY

import org.jetbrains.anko.toast

class PersonCountConfirmListener(val owner:PersonCountEditListener) : View.OnClickListener{
    override fun onClick(p0: View?) {
        if (owner.activity.person_count.length==0)
            owner.activity.toast("请输入人数")
        else
            NetworkUtilsHYY.Modify_my_info(owner.activity,owner.activity.person_count,6,20,owner.activity.handler)
    }
}
