/*
 * Shows a row of round avatars in which the last entry of activity.dataVerify acts as a "more"
 * button. Two shared Ref.IntRef holders carry the selected and previously selected positions. A
 * tap updates both and calls notifyDataSetChanged, and the rebind then moves the arrow marker.
 * When the selected row is not the last one, the rebind also pushes that entry's details into the
 * activity.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.bean.VerifyList
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.utils.DensityUtils

import de.hdodenhof.circleimageview.CircleImageView

import kotlin.jvm.internal.Ref

class VerifyAdapter(private val activity: TrendsDetailsActivity, private val mpos:Ref.IntRef, private val prvmpos:Ref.IntRef, context: Context, layoutId: Int, data: ArrayList<VerifyList>)
    : BaseAdapter<VerifyList>(context, layoutId, data) {


    override fun convert(holder: ViewHolder, position: Int, t: VerifyList) {
      if(position == mpos.element){
          if(position==activity.dataVerify.size-1) {
              holder.v(R.id.item_trends_details_verify_iv_arrow,View.INVISIBLE)
          }
          else {
              holder.v(R.id.item_trends_details_verify_iv_arrow,View.VISIBLE)
              val name=t.name
              val content=t.content
              val relationshipStr=t.relationshipStr
              val isAuthen=t.isAuthen
              // This runs during binding, so the activity is updated again each time the selected
              // row is rebound.
              activity.changeVerifyInfo(name,content,relationshipStr,isAuthen)
          }
          }else{
                    holder.v(R.id.item_trends_details_verify_iv_arrow,View.INVISIBLE)
                    // When the "more" entry is tapped, the arrow stays on the previous row. With
                    // size 5 and mpos 2, a tap on row 4 gives prvmpos 2 and mpos 4, so row 2 keeps
                    // its arrow.
                    if(mpos.element==activity.dataVerify.size-1)
                        if(position==prvmpos.element)
                            holder.v(R.id.item_trends_details_verify_iv_arrow,View.VISIBLE)
          }

        val layoutParams=holder.getView<ImageView>(R.id.item_trends_details_verify_iv_pic).layoutParams as LinearLayout.LayoutParams
        // Cells are square. For example, (1080 - 165) / 6 gives 152px.
        layoutParams.width=(Constants.VmWidth-DensityUtils.dp2px(context, 55f))/6
        layoutParams.height=layoutParams.width
        layoutParams.setMargins(DensityUtils.dp2px(activity.mContext,3.5f),0,DensityUtils.dp2px(activity.mContext,3.5f),0)
        holder.getView<CircleImageView>(R.id.item_trends_details_verify_iv_pic).layoutParams=layoutParams

        if(position==activity.dataVerify.size-1)
            holder.getView<CircleImageView>(R.id.item_trends_details_verify_iv_pic).setImageResource(R.drawable.icon_dynamic_details_arrow_right)
        else
          Glide.with(context).load(t.userPicUrl).into(holder.getView<ImageView>(R.id.item_trends_details_verify_iv_pic))


        holder.itemView.setOnClickListener{
            // The old selection must be saved before mpos is overwritten, or it would be lost.
            prvmpos.element=mpos.element
            mpos.element=position
            notifyDataSetChanged()
            // The list screen opens only when checkIsLogin() returns true.
            if(position==activity.dataVerify.size-1){
//                获取更多跳转
                if(activity.checkIsLogin()){
                    val intent= Intent(context,VerifyListActivity::class.java)
                    intent.putExtra("activityId",activity.activityId)
                    activity.startActivity(intent)
                }
            }
        }

    }

}
