/*
 * A function object that, given a ViewHolder, sets the name, time and title view ids together with
 * the matching project strings, in the same order.
 */
package com.welleno.weicharity.ui.home.fragment

import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.bean.ProjectInfo

class Sections3TextsLambda(val t: ProjectInfo) : (ViewHolder) -> Unit {
    override fun invoke(holder: ViewHolder) {
        holder.ids = intArrayOf(
            R.id.item_project_tv_name,
            R.id.item_project_tv_time,
            R.id.item_project_tv_title
        )
        holder.texts = arrayOf(t.userName, t.createDate, t.title)

    }

}
