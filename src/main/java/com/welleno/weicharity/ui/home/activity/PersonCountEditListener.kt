/*
 * Opens a CustomDialog for editing the volunteer count. It wires a data listener that writes
 * person_count and a confirm listener that submits it, and both reach DetailsActivity through this
 * instance's activity.
 */
package com.welleno.weicharity.ui.home.activity

import android.view.View

import com.welleno.weicharity.views.CustomDialog

class PersonCountEditListener(val activity:DetailsActivity): View.OnClickListener{
    override fun onClick(p0: View?) {
        val dialog = CustomDialog(activity.mContext, PersonCountDataListener(this))
        dialog.builder()
                .setTitle("修改志愿者人数")
                .setEditTextHint("请输入人数")
                .setButton1("取消", CancelButtonListener)
                .setButton2("确定", PersonCountConfirmListener(this))
                .show()
    }
}
