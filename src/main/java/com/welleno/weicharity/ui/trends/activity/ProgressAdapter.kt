/*
 * Binds progress updates for a trends post. Each row shows the post author's name and avatar taken
 * from TrendsDetailsActivity, the update's time and URL-decoded text, and either a four-column
 * picture grid or a video player. The isOpen BooleanRef is shared with the caller and read on
 * every bind, so expanding or collapsing takes effect when rows are rebound. Picture taps pass the
 * whole picUrls list and the tapped index to activity.toBigPicture.
 */
package com.welleno.weicharity.ui.trends.activity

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
import com.welleno.weicharity.bean.trendsDetails.ProgressPrice
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.utils.DensityUtils
import com.welleno.weicharity.utils.MyJZVideoPlayerStandard

import java.net.URLDecoder

import kotlin.jvm.internal.Ref

internal class ProgressAdapter(private val activity: TrendsDetailsActivity, private val isOpen: Ref.BooleanRef, private val dataRef: Ref.ObjectRef<ArrayList<ProgressPrice>>, context: Context, layoutRes: Int, items: ArrayList<ProgressPrice>) : BaseAdapter<ProgressPrice>(context, layoutRes, items) {
    override fun convert(holder: ViewHolder, position: Int, t: ProgressPrice) {
        // 未展开时只显示前两条
        if(!isOpen.element&&position>1){
            holder.setVisibility(false)
        }else{
            holder.setVisibility(true)
        }
        // The name and avatar come from the activity, not from t, so every row shows the same
        // author.
        holder.text(R.id.item_trends_details_progress_tv_name, activity.userName)
        holder.text(R.id.item_trends_details_progress_tv_time, t.createTimeStr)
        holder.text(R.id.item_trends_details_progress_tv_content, URLDecoder.decode(t.content))
        Glide.with(activity.mContext)
                .load(activity.dataMain.userPicUrl)
                .into(holder.getView(R.id.item_trends_details_progress_iv_head_pic) as ImageView)
        // A null or 0 isVideo shows pictures and 1 shows video. Any other value leaves the row as
        // it was laid out or last bound.
        if(t.isVideo == null || t.isVideo == 0){
            val recycleView = holder.getView(R.id.item_trends_details_progress_recycleView) as RecyclerView
            val picsAdapter = object : BaseAdapter<String>(context, R.layout.item_project_pics, t.picUrls) {
                override fun convert(holder: ViewHolder, position: Int, y: String) {
                    val layoutParam = (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams as LinearLayout.LayoutParams
                    // Height is (VmWidth minus 41dp) divided by 4. At 1080px and 3x density this
                    // is (1080 - 123) / 4 = 239px.
                    layoutParam.height = (Constants.VmWidth - DensityUtils.dp2px(context, 41f)) / 4
                    layoutParam.setMargins(DensityUtils.dp2px(activity.mContext, 3.5f), 0, DensityUtils.dp2px(activity.mContext, 3.5f), 0)
                    (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams = layoutParam
                    holder.v(R.id.item_project_decoration, View.VISIBLE)
                    holder.pic(R.id.item_project_iv_pics, y, R.drawable.bg_pic_empty_1_1)
                    holder.click(R.id.item_project_iv_pics) {
                        // Here position is the inner grid's index, shadowing the outer row
                        // position.
                        activity.toBigPicture(t.picUrls, position)
                    }
                }
            }
            recycleView.layoutManager = GridLayoutManager(context, 4)
            recycleView.adapter = picsAdapter
            // Showing the picture block and hiding the video view keeps a recycled row from
            // showing both.
            holder.v(R.id.item_trends_details_progress_rl_pic, View.VISIBLE)
            holder.v(R.id.item_details_progress_video, View.GONE)
        }else if(t.isVideo == 1){
            val player = holder.getView(R.id.item_details_progress_video) as MyJZVideoPlayerStandard
            // Only the first URL in picUrls is played, and the thumbnail is always the local
            // empty-video drawable.
            player.setUp(t.picUrls[0], 1)
            Glide.with(context).load(R.drawable.bg_pic_empty_video).centerCrop().into(player.thumbImageView)
            holder.v(R.id.item_details_progress_video, View.VISIBLE)
            holder.v(R.id.item_trends_details_progress_rl_pic, View.GONE)
        }
    }
}
