/*
 * Binds each image URL into a picture cell sized to a quarter of the screen width, and hands taps
 * to the activity's full-screen viewer. The layout is adjusted on every bind, so recycled cells
 * always get the current size.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.utils.DensityUtils

class ProjectPicAdapter(private val activity:TrendsDetailsActivity,private val dataPics:ArrayList<String>, context: Context, layoutId: Int, data: ArrayList<String>)
    : BaseAdapter<String>(context, layoutId, data) {

    override fun convert(holder: ViewHolder, position: Int, t: String) {

        val layoutParams=holder.getView<ImageView>(R.id.item_project_iv_pics).layoutParams as LinearLayout.LayoutParams
        // Only the height is set here. Integer division rounds down: with VmWidth 1080 and 41dp at
        // 123px, the height is (1080 - 123) / 4 = 239.
        layoutParams.height=(Constants.VmWidth-DensityUtils.dp2px(context,41f))/4
        layoutParams.setMargins(DensityUtils.dp2px(activity.mContext,3.5f),0,DensityUtils.dp2px(activity.mContext,3.5f),0)
        holder.getView<ImageView>(R.id.item_project_iv_pics).layoutParams=layoutParams

        holder.v(R.id.item_project_decoration,View.VISIBLE)

        holder.pic(R.id.item_project_iv_pics,t,R.drawable.bg_pic_empty_1_1)

        Log.e("upload_list:","项目详情："+position+":"+t)

        // The tap passes the whole dataPics list and this row's position, so the position is used
        // as an index into dataPics, not into the adapter's own data.
        holder.click(R.id.item_project_iv_pics){ activity.toBigPicture(dataPics,position)  }
    }


}
