/*
 * Binds one top-level Message per row of the DetailsActivity comment list: author, level, text,
 * time and avatar, plus a nested list of its replies. Taps call back into the activity. The
 * comment area always starts a reply. The row body deletes the comment if the current user wrote
 * it, and otherwise replies. The avatar opens that user's details page.
 */
package com.welleno.weicharity.ui.home.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.bean.trendsDetails.Message
import com.welleno.weicharity.constant.Constants

class MessageAdapter(val activity: DetailsActivity, context: Context,
                     layoutId: Int, items: ArrayList<Message>) : BaseAdapter<Message>(context, layoutId, items) {


    override fun convert(holder: ViewHolder, position: Int, t: Message) {
        (holder.getView(R.id.item_details_ll_message) as LinearLayout).visibility = View.VISIBLE
        // The divider is hidden on the last row, but the check uses activity.dataMessage, so that
        // list must match this adapter's items.
        holder.v(R.id.item_details_divide_line, if (position == activity.dataMessage.size - 1) View.GONE else View.VISIBLE)
        holder.text(R.id.item_details_message_tv_name, t.userName)
        holder.text(R.id.item_details_message_tv_level, t.userLevelName)
        holder.text(R.id.item_details_message_tv_content, t.content)
        holder.text(R.id.item_details_message_tv_time, t.createTimeStr)
        holder.v(R.id.item_details_message_tv_support, View.GONE)
        Glide.with(context).load(t.userPicUrl).into(holder.getView(R.id.item_details_message_iv_headPic) as ImageView);
        val reply = holder.getView(R.id.item_details_message_recycleView) as RecyclerView

        // When replies exist, each bind builds a fresh ReplyAdapter over the same childs list,
        // given both as replies and as items. Nested scrolling is off so the inner list moves with
        // the outer one.
        if (t.childs.size != 0) {
            val childs = t.childs
            reply.visibility=View.VISIBLE
            val replyAdapter = ReplyAdapter(activity, childs,context,R.layout.item_details_reply,childs)
            reply.isNestedScrollingEnabled = false
            reply.layoutManager = LinearLayoutManager(context)
            reply.adapter = replyAdapter
        }else{
            reply.visibility=View.GONE
        }
        holder.click(R.id.item_details_message_rl_comment) {
            activity.doComment(t.id,1)
        }
        holder.click(R.id.item_details_ll_parent){
            if (t.userId==Constants.userId){
                activity.delComment(t.id)
            }else{
                activity.doComment(t.id,1)
            }
        }
        holder.click(R.id.item_details_message_iv_headPic) {
            // Nothing happens when the author is the profile already shown; otherwise userId goes
            // as an Int extra under "id".
            if (t.userId != activity.dataInfo.id) {
                val intent = Intent(context, DetailsActivity::class.java)
                intent.putExtra("id", t.userId.toInt())
                activity.startActivity(intent)
            }
        }

    }


}
