/*
 * Binds each reply under a comment in DetailsActivity. One TextView shows "user replies to user:
 * text", built as HTML with coloured names, and another shows the time. Tapping a reply deletes it
 * when the current user wrote it, and otherwise starts a reply to it.
 */
package com.welleno.weicharity.ui.home.activity

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.bean.trendsDetails.MessageChilds
import com.welleno.weicharity.constant.Constants

class ReplyAdapter(val activity: DetailsActivity, val replies: ArrayList<MessageChilds>, context: Context,
                   layoutId: Int, items: ArrayList<MessageChilds>) : BaseAdapter<MessageChilds>(context, layoutId, items) {


    override fun convert(holder: ViewHolder, position: Int, t: MessageChilds) {
        // On the last reply the divider is made INVISIBLE, so it keeps its space. The check uses
        // the length of replies, which MessageAdapter passes as the same list as items.
        holder.v(R.id.item_details_reply_divide_line, if (position == replies.size - 1) View.INVISIBLE else View.VISIBLE)
        val tvReply = holder.getView(R.id.item_details_reply_tv_content) as TextView
        //使用Html静态方法fromHtml()对文本进行解析，将得到的Spanned类型的字符串串设置给TextView
        val reply = "<font color='#396d94'>${t.userName}</font>回复<font color='#396d94'>${t.referUserName}:</font>&nbsp&nbsp" +
                "<font>${t.content}</font>"
        tvReply.text = Html.fromHtml(reply)
        holder.text(R.id.item_details_reply_tv_time, t.createTimeStr)
        // Ownership is decided by comparing the reply's userId with Constants.userId; the reply's
        // own id goes to delComment or doComment.
        holder.click(R.id.item_details_reply_ll_parent){
            if (t.userId==Constants.userId){
                activity.delComment(t.id)
            }else{
                activity.doComment(t.id,1)
            }
        }

    }


}
