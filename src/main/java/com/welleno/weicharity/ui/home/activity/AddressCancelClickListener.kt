/*
 * Shared click listener whose onClick does nothing; used by the address dialog.
 */
package com.welleno.weicharity.ui.home.activity

import android.view.View

//定义一个一致的监听方法
object AddressCancelClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
