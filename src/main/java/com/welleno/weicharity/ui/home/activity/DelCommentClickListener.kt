/*
 * Shared click listener object whose onClick does nothing when invoked.
 */
package com.welleno.weicharity.ui.home.activity

import android.view.View

//定义一个一致的监听方法
object DelCommentClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }

}
