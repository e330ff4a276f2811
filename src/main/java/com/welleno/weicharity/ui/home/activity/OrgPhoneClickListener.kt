/*
 * On click, opens a CustomDialog for editing the contact number. The dialog callback stores its
 * "data" string in activity.link_phone. Confirming sends that value through
 * NetworkUtilsHYY.Modify_my_info with the activity's handler.
 */
package com.welleno.weicharity.ui.home.activity

import android.view.View
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.utils.RegValidateUtil
import com.welleno.weicharity.views.CustomDialog
import org.jetbrains.anko.toast

class OrgPhoneClickListener(val activity: DetailsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {

        CustomDialog(activity.mContext){
            activity.link_phone = it.getString("data")
        }.builder()
                .setTitle("修改联系方式")
                .setEditTextHint("请输入号码")
                .setButton1("取消", PhoneCancelClickListener)
                .setButton2("确定") {
                    // A request is sent only when link_phone is non-empty and passes
                    // RegValidateUtil.validatePhone; otherwise a toast is shown and the handler
                    // returns.
                    if (activity.link_phone.length == 0 || RegValidateUtil.validatePhone(activity.link_phone).not()) {
                        activity.toast("请输入正确的号码")
                        return@setButton2
                    }
                    NetworkUtilsHYY.Modify_my_info(activity, activity.link_phone, 10, 30, activity.handler)
                }.show()
    }

}
