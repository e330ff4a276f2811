/*
 * When invoked on a ViewHolder, fills the name, time and title views from a ProjectInfo; setIds
 * selects the views first, then setTexts fills them in matching order.
 */
package com.welleno.weicharity.ui.home.fragment

import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.bean.ProjectInfo

class Sections2TextBinder(private val t: ProjectInfo) : Function1<ViewHolder, Unit> {
    override fun invoke(holder: ViewHolder) {
        holder.setIds(R.id.item_project_tv_name, R.id.item_project_tv_time, R.id.item_project_tv_title)
        holder.setTexts(t.userName, t.createDate, t.title)
    }
}
