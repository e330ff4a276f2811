/*
 * Binds one picture cell of a project's grid for Sections3Adapter rows, where t is the project
 * whose clicks the cell routes. Each cell is sized, and its string goes to holder.pic with
 * bg_pic_empty_1_1. A tap on the cell background calls the owner fragment's toTrendsDetails, and a
 * tap on the image calls toBigPicture with t.pics and the cell's position.
 */
package com.welleno.weicharity.ui.home.fragment

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.bean.ProjectInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.utils.DensityUtils

class Sections3PicsAdapter(
    val owner: Sections3Adapter,
    val t: ProjectInfo,
    val pics: ArrayList<String>, context: Context, layoutId: Int,
    items: ArrayList<String>
) :
    BaseAdapter<String>(context, layoutId, items) {
    override fun convert(holder: ViewHolder, position: Int, y: String) {
        val layoutParams =
            (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams as LinearLayout.LayoutParams
        // The height is (Constants.VmWidth - 50dp) / 4. For example, 1080 px less 150 px gives 930
        // / 4.
        layoutParams.height =
            (Constants.VmWidth - DensityUtils.dp2px(context, 50f)).div(4)
        (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams =
            layoutParams
        // Empty strings are padding cells. View.INVISIBLE keeps their grid slot, so real pictures
        // stay in place.
        holder.v(
            R.id.item_project_iv_pics, if ("" == y) View.INVISIBLE else View.VISIBLE
        )

        holder.pic(R.id.item_project_iv_pics, y, R.drawable.bg_pic_empty_1_1)
        holder.click(R.id.item_project_pics_ll_parent) {
            owner.fragment.toTrendsDetails(
                t.isHasDetail, t.referId
            )
        }
        holder.click(R.id.item_project_iv_pics) {
            owner.fragment.toBigPicture(t.pics, position)
        }
    }
}
