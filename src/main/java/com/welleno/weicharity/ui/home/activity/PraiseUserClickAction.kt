/*
 * Callable avatar-click action for PraiseAdapter rows: it opens DetailsActivity for the
 * ReplyInfo's user, unless that id equals the profile already shown.
 */
package com.welleno.weicharity.ui.home.activity

import android.content.Intent
import com.welleno.weicharity.bean.ReplyInfo

/**
 * 表扬头像点击事件
 */
class PraiseUserClickAction(val adapter: PraiseAdapter, val t: ReplyInfo) : () -> Unit {
    override fun invoke() {
        if (t.userId != adapter.activity.dataInfo.id) {
            //如果不是自己跳转别人加载他人的 个人信息
            val intent = Intent(adapter.context, DetailsActivity::class.java)
            intent.putExtra("id", t.userId.toInt())
            adapter.activity.startActivity(intent)
        }
    }

}
