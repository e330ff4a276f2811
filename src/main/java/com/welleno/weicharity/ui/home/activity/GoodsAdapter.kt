/*
 * Binds each HotInfo item into a list row showing its first picture, city, name, coin price and
 * struck-through cash price. Tapping a row opens MyGoodsDetailActivity for that item, started from
 * the owning DetailsActivity.
 */
package com.welleno.weicharity.ui.home.activity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.bean.HotInfo
import com.welleno.weicharity.ui.appreciation.activity.MyGoodsDetailActivity

class GoodsAdapter(val activity: DetailsActivity, context: Context,
                   layoutId: Int, items: ArrayList<HotInfo>) : BaseAdapter<HotInfo>(context, layoutId, items) {


    override fun convert(holder: ViewHolder, position: Int, t: HotInfo) {
        // Only the first picture URL is loaded; a null or empty picUrl list skips the Glide call
        // and leaves the ImageView untouched.
        t.picUrl?.takeIf { it.size > 0 }?.let {
            Glide.with(context).load(it[0]).error(R.drawable.bg_pic_empty_4_3).into(holder.getView(R.id.iv_pic) as ImageView)
        }
        holder.text(R.id.tv_address, t.cityStr)
        holder.text(R.id.tv_name, t.name)
        holder.text(R.id.tv_money1, "${t.exchangePrice}币")
        holder.text(R.id.tv_money2, "${t.price}元")
        (holder.getView(R.id.tv_money2) as TextView).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG //设置 Paint 的flags值为 Paint.STRIKE_THRU_TEXT_FLAG ，即为文字添加中划线。

        holder.itemView.setOnClickListener {
            val intent = Intent(context, MyGoodsDetailActivity::class.java)
            // The extra key "productId" carries the HotInfo id to the detail screen.
            intent.putExtra("productId",t.id)
            activity.startActivity(intent)
        }
    }
}
