/*
 * Binds each ProjectInfo to one row of the home list: a divider, author, date, title and avatar,
 * an optional type badge, three stat columns, and a nested picture grid. Both the badge and the
 * stat labels depend on the fragment's typeSections1 mode, and the stat labels also depend on the
 * item's joinType. The fragment also handles navigation: taps on the row or on a blank grid cell
 * call toTrendsDetails, and taps on a picture call toBigPicture. Every bind builds a new inner
 * adapter and layout manager for the picture grid.
 */
package com.welleno.weicharity.ui.home.fragment

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.bean.ProjectInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.utils.DensityUtils

class Sections1Adapter(private val fragment: MainFragment, private val data: ArrayList<ProjectInfo>, context: Context?, layoutId: Int, items: ArrayList<ProjectInfo>) : BaseAdapter<ProjectInfo>(context, layoutId, items) {
    override fun convert(holder: ViewHolder, position: Int, t: ProjectInfo) {
        /*下划线*/
        when (position) {
            // The first row hides its divider, so dividers appear only between rows.
            0 -> holder.getView<View>(R.id.item_project_line).visibility = View.GONE
            else -> holder.getView<View>(R.id.item_project_line).visibility = View.VISIBLE
        }
        /*标题设置*/
        holder.texts { setIds(R.id.item_project_tv_name, R.id.item_project_tv_time, R.id.item_project_tv_title);setTexts(t.userName, t.createDate, t.title) }
        Glide.with(context).load(t.userPic).into(holder.getView<ImageView>(R.id.item_project_iv_head_pic))
        /*子类型*/
        when (fragment.typeSections1) {
            // Only mode 1 shows the badge: activityType 0 gets the first icon and any other value
            // gets the second; every other mode hides both badge views.
            1 -> {
                Glide.with(context).load(if (t.activityType == 0)
                    R.drawable.icon_project_type_01
                     else R.drawable.icon_project_type_02
                ).into(holder.getView<ImageView>(R.id.item_project_iv_type))
                holder.text(R.id.item_project_tv_type, t.activityTypeStr)
            }
            else -> {
                holder.v(R.id.item_project_iv_type, View.GONE)
                holder.v(R.id.item_project_tv_type, View.GONE)
            }
        }
        /*显示数据*/
        when (fragment.typeSections1) {
            // In mode 1, joinType 0 shows target, raised and support-count figures; joinType 1
            // shows an enrollment limit and the enrolled count; joinType 2 shows expected funds,
            // raised funds and participants.
            1 -> when (t.joinType) {
                0 -> {
                    holder.text(R.id.item_project_tv_des1, "目标金额");holder.text(R.id.item_project_tv_des2, "已筹金额");holder.text(R.id.item_project_tv_des3, "支持次数")
                    holder.text(R.id.item_project_tv_num1, t.price);holder.text(R.id.item_project_tv_num2, t.raisePrice);holder.text(R.id.item_project_tv_num3, t.donCount)
                    holder.v(R.id.item_project_rl_total3, View.VISIBLE)
                }
                1 -> {
                    holder.text(R.id.item_project_tv_des1, "报名上限");holder.text(R.id.item_project_tv_des2, "已报名人数")
                    holder.text(R.id.item_project_tv_num1, t.joinCount);holder.text(R.id.item_project_tv_num2, t.joinedCount)
                    // The enrollment layout has only two figures, so the third column is hidden.
                    holder.v(R.id.item_project_rl_total3, View.GONE)
                }
                2 -> {
                    holder.text(R.id.item_project_tv_des1, "预计筹款");holder.text(R.id.item_project_tv_des2, "已筹金额");holder.text(R.id.item_project_tv_des3, "参与人数")
                    holder.text(R.id.item_project_tv_num1, t.price);holder.text(R.id.item_project_tv_num2, t.raisePrice);holder.text(R.id.item_project_tv_num3, t.donCount)
                    holder.v(R.id.item_project_rl_total3, View.VISIBLE)
                }
            }
            // Mode 2 uses the fundraising layout for every item, whatever its joinType.
            2 -> {
                holder.text(R.id.item_project_tv_des1, "目标金额");holder.text(R.id.item_project_tv_des2, "已筹金额");holder.text(R.id.item_project_tv_des3, "支持次数")
                holder.text(R.id.item_project_tv_num1, t.price);holder.text(R.id.item_project_tv_num2, t.raisePrice);holder.text(R.id.item_project_tv_num3, t.donCount)
                holder.v(R.id.item_project_rl_total3, View.VISIBLE)
            }
            // Mode 3 handles only joinType 1 and 2.
            3 -> when (t.joinType) {
                1 -> {
                    holder.text(R.id.item_project_tv_des1, "报名上限");holder.text(R.id.item_project_tv_des2, "已报名人数")
                    holder.text(R.id.item_project_tv_num1, t.joinCount);holder.text(R.id.item_project_tv_num2, t.joinedCount)
                    holder.v(R.id.item_project_rl_total3, View.GONE)
                }
                2 -> {
                    holder.text(R.id.item_project_tv_des1, "预计筹款");holder.text(R.id.item_project_tv_des2, "已筹金额");holder.text(R.id.item_project_tv_des3, "参与人数")
                    holder.text(R.id.item_project_tv_num1, t.price);holder.text(R.id.item_project_tv_num2, t.raisePrice);holder.text(R.id.item_project_tv_num3, t.donCount)
                    holder.v(R.id.item_project_rl_total3, View.VISIBLE)
                }
            }
        }
        /*详情页*/
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // The fragment receives isHasDetail and referId and decides where the tap leads.
                fragment.toTrendsDetails(t.isHasDetail, t.referId)
            }
        }
        )
        val recycleView = holder.getView<RecyclerView>(R.id.item_project_rv_pics)
        // A project with no pictures shows no grid at all.
        recycleView.visibility = if (t.pics2.size == 0) View.GONE else View.VISIBLE
        /*用空图补齐为4的倍数*/
        val count = (4 - t.pics2.size % 4) % 4
        var pics = ArrayList<String>()
        pics.addAll(t.pics2)
        if (t.pics2.size != 0)
            for (i in 0 until count)
                pics.add("")
        val picsAdapter = object : BaseAdapter<String>(context, R.layout.item_project_pics, pics) {
            override fun convert(holder: ViewHolder, position: Int, y: String) {
                val params = holder.getView<ImageView>(R.id.item_project_iv_pics).getLayoutParams() as LinearLayout.LayoutParams
                // The height uses integer division: a VmWidth of 1080 and 50 dp of 150 px give 930
                // / 4 = 232 px per cell.
                params.height = (Constants.VmWidth - DensityUtils.dp2px(context, 50.0f)) / 4
                holder.getView<ImageView>(R.id.item_project_iv_pics).setLayoutParams(params)
                // Padding cells are INVISIBLE rather than GONE, so they keep their space in the
                // grid.
                holder.v(R.id.item_project_iv_pics, if ("" != y) View.VISIBLE else View.INVISIBLE)
                holder.pic(R.id.item_project_iv_pics, y, R.drawable.bg_pic_empty_1_1)
                // Invisible padding images don't receive touches, so a tap on a blank cell reaches
                // this parent listener and opens the details.
                holder.click(R.id.item_project_pics_ll_parent) { fragment.toTrendsDetails(t.isHasDetail, t.referId) }
                // The list passed here is t.pics, not the padded pics2 copy; position is the cell
                // index within the grid.
                holder.click(R.id.item_project_iv_pics) { fragment.toBigPicture(t.pics, position) }
            }
        }
        // Four columns with vertical scrolling disabled, which leaves vertical scrolling to the
        // enclosing list.
        recycleView.layoutManager = object : GridLayoutManager(context, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recycleView.adapter = picsAdapter
    }
}
