/*
 * Binds each ReplyInfo to one praise row, showing the praise layout, user name, level and time. It
 * loads the avatar with Glide and sends avatar taps to PraiseUserClickAction with this adapter and
 * the row's record. It reads activity.dataPraise to find the last row.
 */
package com.welleno.weicharity.ui.home.activity

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.bean.ReplyInfo

class PraiseAdapter (val activity: DetailsActivity, context: Context, layoutId: Int, data:ArrayList<ReplyInfo>):BaseAdapter<ReplyInfo>(context,layoutId,data){
    override fun convert(holder: ViewHolder, position: Int, t: ReplyInfo) {
        holder.getView<LinearLayout>(R.id.item_details_ll_praise).visibility=View.VISIBLE//点赞头像列表view
        // The divider is hidden only where position equals dataPraise.size - 1, so dataPraise must
        // be the list this adapter shows; with 4 entries, only row 3 has no line.
        holder.v(R.id.item_details_divide_line,if(position==activity.dataPraise.size-1)View.GONE else View.VISIBLE)//点赞列表横线
        holder.text(R.id.item_details_praise_tv_name,t.userName)//用户名
        holder.text(R.id.item_details_message_tv_level,t.userLevelName)//用户等级

        holder.text(R.id.item_details_praise_tv_time,t.createTimeStr)//点赞时间
        Glide.with(context).load(t.userPicUrl).into(holder.getView<ImageView>(R.id.item_details_message_iv_headPic))//用户头像
        holder.click(R.id.item_details_message_iv_headPic,PraiseUserClickAction(this,t))//头像onclick属性
    }
}
