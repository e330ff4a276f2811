/*
 * On click, opens a CustomDialog for editing the organisation address. The dialog callback stores
 * its "data" string in activity.link_address. Confirming sends that value through
 * NetworkUtilsHYY.Modify_my_info with the activity's handler.
 */
package com.welleno.weicharity.ui.home.activity

import android.view.View
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.views.CustomDialog
import org.jetbrains.anko.toast

class OrgAddressClickListener(val activity: DetailsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {

        CustomDialog(activity.mContext) {
            activity.link_address = it.getString("data")
        }.builder()
                .setTitle("修改机构地址")
                .setEditTextHint("请输入地址")
                .setButton1("取消", AddressCancelClickListener)
                .setButton2("确定") {
                    // Empty input only shows a toast and returns without sending a request.
                    if (activity.link_address.isEmpty()) {
                        activity.toast("请输入地址")
                        return@setButton2
                    }
                    NetworkUtilsHYY.Modify_my_info(activity, activity.link_address, 11, 40, activity.handler)
                }.show()
    }

}
