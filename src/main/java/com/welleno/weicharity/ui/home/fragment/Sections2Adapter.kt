/*
 * Binds each ProjectInfo into a list row, filling in the author, time and title, a type badge and
 * three stat labels. The badge and the label wording depend on the fragment's typeSections2 and on
 * the project's joinType. Every bind also builds a new four-column picture grid for the row. The
 * picture list is copied, padded with empty strings to a multiple of four, and shown through an
 * anonymous inner adapter and a GridLayoutManager that does not scroll. Clicks on the row or on a
 * grid cell's background call the fragment's toTrendsDetails, and clicks on a picture call
 * toBigPicture.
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

/**
 * The fragment is read on every bind, so a change to its typeSections2 affects only rows bound
 * after the change. items is the list handed to the base adapter.
 */
class Sections2Adapter(
    val fragment: MainFragment, private val data: ArrayList<ProjectInfo>,
    context: Context, layoutId: Int, items: ArrayList<ProjectInfo>
) :
    BaseAdapter<ProjectInfo>(context, layoutId, items) {
    override fun convert(holder: ViewHolder, position: Int, t: ProjectInfo) {
        // Only the first row hides item_project_line, and every other row sets it visible again.
        // This matters because a recycled holder may come from row 0 with the view gone.
        when (position) {
            0 -> {
                holder.getView(R.id.item_project_line).visibility = View.GONE
            }
            else -> {
                holder.getView(R.id.item_project_line).visibility = View.VISIBLE
            }
        }
        // The three ids and the three texts are given in the same order: name, time, title.
        holder.texts {
            ids = intArrayOf(
                R.id.item_project_tv_name,
                R.id.item_project_tv_time,
                R.id.item_project_tv_title
            )
            texts = arrayOf(t.userName, t.createDate, t.title)
        }
        Glide.with(context).load(t.userPic)
            .into(holder.getView(R.id.item_project_iv_head_pic) as ImageView)
        // Section type 1 shows a badge. An activityType of 0 loads icon_project_type_01, and any
        // other value, such as 1 or 5, loads icon_project_type_02, with activityTypeStr shown
        // beside it. Every other section type passes View.GONE for both badge views through
        // holder.v.
        val sectionType = fragment.typeSections2
        when (sectionType) {
            1
            -> {
                val activityType = t.activityType
                val activityTypeResourceId = if (activityType == 0) {
                    R.drawable.icon_project_type_01
                } else {
                    R.drawable.icon_project_type_02
                }
                Glide.with(context).load(activityTypeResourceId)
                    .into(holder.getView(R.id.item_project_iv_type) as ImageView)
                holder.text(R.id.item_project_tv_type, t.activityTypeStr)
            }
            else -> {
                holder.v(R.id.item_project_iv_type, View.GONE)
                holder.v(R.id.item_project_tv_type, View.GONE)
            }
        }
        // Section 2, and section 1 with joinType 0, label price, raisePrice and donCount as target
        // amount, amount raised and support count. joinType 1 labels joinCount and joinedCount as
        // signup limit and signed-up count. joinType 2 labels price, raisePrice and donCount as
        // expected fundraising, amount raised and participant count.
        when (fragment.typeSections2) {
            2
            -> {
                holder.text(R.id.item_project_tv_des1, "目标金额")
                holder.text(R.id.item_project_tv_des2, "已筹金额")
                holder.text(R.id.item_project_tv_des3, "支持次数")
                holder.text(R.id.item_project_tv_num1, t.price)//目标金额
                holder.text(R.id.item_project_tv_num2, t.raisePrice)//已筹金额
                holder.text(R.id.item_project_tv_num3, t.donCount)//支持次数
                holder.v(R.id.item_project_rl_total3, View.VISIBLE)
            }
            1
            -> {
                when (t.joinType) {
                    0 -> {
                        holder.text(R.id.item_project_tv_des1, "目标金额")
                        holder.text(R.id.item_project_tv_des2, "已筹金额")
                        holder.text(R.id.item_project_tv_des3, "支持次数")
                        holder.text(R.id.item_project_tv_num1, t.price)//目标金额
                        holder.text(R.id.item_project_tv_num2, t.raisePrice)//已筹金额
                        holder.text(R.id.item_project_tv_num3, t.donCount)//支持次数
                        holder.v(R.id.item_project_rl_total3, View.VISIBLE)
                    }
                    1 -> {
                        holder.text(R.id.item_project_tv_des1, "报名上限")
                        holder.text(R.id.item_project_tv_des2, "已报名人数")
                        holder.text(R.id.item_project_tv_num1, t.joinCount)
                        holder.text(R.id.item_project_tv_num2, t.joinedCount)
                        // Sign-up rows use only two figures, so the third stat block gets
                        // View.GONE here. The other branches pass View.VISIBLE so that a recycled
                        // row brings the block back.
                        holder.v(R.id.item_project_rl_total3, View.GONE)
                    }
                    2 -> {
                        holder.text(R.id.item_project_tv_des1, "预计筹款")
                        holder.text(R.id.item_project_tv_des2, "已筹金额")
                        holder.text(R.id.item_project_tv_des3, "参与人数")
                        holder.text(R.id.item_project_tv_num1, t.price)
                        holder.text(R.id.item_project_tv_num2, t.raisePrice)//已筹金额
                        holder.text(R.id.item_project_tv_num3, t.donCount)//参与人数
                        holder.v(R.id.item_project_rl_total3, View.VISIBLE)
                    }
                }
            }
            // Section 3 handles only joinType 1 and joinType 2, with the same labels as section 1.
            3
            -> {
                when (t.joinType) {
                    1 -> {
                        holder.text(R.id.item_project_tv_des1, "报名上限")
                        holder.text(R.id.item_project_tv_des2, "已报名人数")
                        holder.text(R.id.item_project_tv_num1, t.joinCount)
                        holder.text(R.id.item_project_tv_num2, t.joinedCount)
                        holder.v(R.id.item_project_rl_total3, View.GONE)
                    }
                    2 -> {
                        holder.text(R.id.item_project_tv_des1, "预计筹款")
                        holder.text(R.id.item_project_tv_des2, "已筹金额")
                        holder.text(R.id.item_project_tv_des3, "参与人数")
                        holder.text(R.id.item_project_tv_num1, t.price)
                        holder.text(R.id.item_project_tv_num2, t.raisePrice)//已筹金额
                        holder.text(R.id.item_project_tv_num3, t.donCount)//参与人数
                        holder.v(R.id.item_project_rl_total3, View.VISIBLE)
                    }
                }
            }
        }
        // Each bind replaces the row's click listener with one that captures this row's t, so a
        // recycled view never opens the previous project.
        holder.itemView.setOnClickListener {
            fragment.toTrendsDetails(
                t.isHasDetail, t.referId
            )
        }
        val recycleView = holder.getView(R.id.item_project_rv_pics) as RecyclerView
        // The grid is hidden only when pics2 is empty; any picture makes it visible.
        if (t.pics2.size == 0) {
            recycleView.visibility = View.GONE
        } else {
            recycleView.visibility = View.VISIBLE
        }
        //计算补零个数
        val r = (4 - t.pics2.size % 4) % 4
        // The padding goes into a copy, so t.pics2 itself is left unchanged.
        var pics = ArrayList<String>()
        pics.addAll(t.pics2)
        if (t.pics2.size != 0) {
            //补零
            for (i in 0 until r) {
                pics.add("")
            }
        }
        // A new inner adapter and a new layout manager are built for each row on every bind, and
        // they capture this bind's t.
        val picsAdapter = object : BaseAdapter<String>(
            context, R.layout.item_project_pics, pics
        ) {
            override fun convert(holder: ViewHolder, position: Int, y: String) {
                val layoutParams =
                    (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams as LinearLayout.LayoutParams
                // The cell height is a quarter of Constants.VmWidth less 50dp. For example, a 1080
                // px width less 150 px gives 930 / 4.
                layoutParams.height = (Constants.VmWidth - DensityUtils.dp2px(context, 50f)).div(4)
                (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams =
                    layoutParams
                // Padding entries are the empty string. They get View.INVISIBLE rather than GONE,
                // which keeps their grid space so real pictures stay in their columns.
                holder.v(
                    R.id.item_project_iv_pics, if ("" == y) View.INVISIBLE else View.VISIBLE
                )
                holder.pic(R.id.item_project_iv_pics, y, R.drawable.bg_pic_empty_1_1)
                // A tap on the cell background calls toTrendsDetails with the same arguments as
                // the row click.
                holder.click(R.id.item_project_pics_ll_parent) {
                    fragment.toTrendsDetails(
                        t.isHasDetail, t.referId
                    )
                }
                // The index passed is this cell's grid position. Padding comes only after the real
                // pictures, so each picture cell's position equals its index in pics2.
                holder.click(R.id.item_project_iv_pics) {
                    fragment.toBigPicture(t.pics, position)
                }
            }
        }.apply {
            // Vertical scrolling is turned off so the grid does not scroll on its own inside the
            // outer list. The layout manager is set before the adapter is attached.
            val gridLayoutManager =
                object : GridLayoutManager(context, 4) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            recycleView.layoutManager = gridLayoutManager
            recycleView.adapter = this
        }
    }
}
