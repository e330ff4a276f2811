/*
 * Binds each enrollment entry to a round avatar cell, sized so six cells fit across the screen
 * width. Every cell except the last loads the entry's userPicUrl with Glide. The last cell shows a
 * right-arrow drawable and is the only one whose click does anything: it calls
 * TrendsDetailsActivity.toEnrollList. The adapter checks for the last cell against the activity's
 * dataEnroll list, so that list and the adapter's data need the same length.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.bean.EnrollList
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.utils.DensityUtils

import de.hdodenhof.circleimageview.CircleImageView

internal class EnrollAdapter(private val activity: TrendsDetailsActivity, context: Context, layoutRes: Int, data: ArrayList<EnrollList>) : BaseAdapter<EnrollList>(context, layoutRes, data) {
    override fun convert(holder: ViewHolder, position: Int, t: EnrollList) {
        holder.v(R.id.item_trends_details_verify_iv_arrow, View.GONE)
        val layoutParam = (holder.getView(R.id.item_trends_details_verify_iv_pic) as ImageView).layoutParams as LinearLayout.LayoutParams
        // Width is (VmWidth minus 55dp) divided by 6, using integer division. At 1080px and 3x
        // density this is (1080 - 165) / 6 = 152px, and the height copies it to keep the cell
        // square.
        layoutParam.width = (Constants.VmWidth - DensityUtils.dp2px(context, 55f)) / 6
        layoutParam.height = layoutParam.width
        layoutParam.setMargins(DensityUtils.dp2px(activity.mContext, 3.5f), 0, DensityUtils.dp2px(activity.mContext, 3.5f), 0)
        (holder.getView(R.id.item_trends_details_verify_iv_pic) as CircleImageView).layoutParams = layoutParam
        if (position == activity.dataEnroll.size - 1) {
            (holder.getView(R.id.item_trends_details_verify_iv_pic) as CircleImageView).setImageResource(R.drawable.icon_dynamic_details_arrow_right)
        }else{
            Glide.with(context).load(t.userPicUrl).into(holder.getView(R.id.item_trends_details_verify_iv_pic) as ImageView)
        }

        holder.itemView.setOnClickListener {
            if(position == activity.dataEnroll.size - 1){
                activity.toEnrollList()
            }

        }
    }
}
