/*
 * Binds a comment row in the trends details screen: author name, level, text, time, an
 * HTML-coloured support amount, the avatar, and a nested list of replies. Clicks route back into
 * TrendsDetailsActivity. The comment area and other users' replies open a reply through doComment,
 * and the user's own replies go to delComment. Tapping the avatar opens DetailsActivity for that
 * user, but only once checkIsLogin passes.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.bean.trendsDetails.Message
import com.welleno.weicharity.bean.trendsDetails.MessageChilds
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.ui.home.activity.DetailsActivity

internal open class MessageAdapter(private val activity: TrendsDetailsActivity, context: Context, layoutRes: Int, data: ArrayList<Message>) : BaseAdapter<Message>(context, layoutRes, data) {
    override fun convert(holder: ViewHolder, position: Int, t: Message) {
        val itemLl = holder.getView(R.id.item_details_ll_message) as LinearLayout
        itemLl.visibility = View.VISIBLE
        // The divider is dropped only under the last row, which is judged by the activity's
        // dataMessage size.
        holder.v(R.id.item_details_divide_line,if(position==activity.dataMessage.size-1) View.GONE else View.VISIBLE)
        holder.text(R.id.item_details_message_tv_name, t.userName)
        holder.text(R.id.item_details_message_tv_level, t.userLevelName)
        holder.text(R.id.item_details_message_tv_content, t.content)
        holder.text(R.id.item_details_message_tv_time, t.createTimeStr)
        (holder.getView(R.id.item_details_message_tv_support) as TextView).text =
                Html.fromHtml("<font>支持:</font><font color='#ff7d0f'>${t.donPrice}元</font>")
        Glide.with(context).load(t.userPicUrl).into(holder.getView(R.id.item_details_message_iv_headPic) as ImageView)

            val recycleView = holder.getView(R.id.item_details_message_recycleView) as RecyclerView
            // An empty childs list hides the reply list. A non-empty one gets a fresh adapter on
            // each bind, so the reply rows follow the current t.childs.
            if(t.childs.size==0){
                recycleView.visibility =  View.GONE
            }else{
                val replyList = t.childs
                recycleView.visibility = View.VISIBLE
                val replyAdapter = object : BaseAdapter<MessageChilds>(context, R.layout.item_details_reply, replyList) {
                    override fun convert(holder: ViewHolder, position: Int, children: MessageChilds) {
                        // This uses the same last-row divider rule as the outer list, but measured
                        // against this message's replyList.
                        holder.v(R.id.item_details_reply_divide_line,if(position==replyList.size-1) View.GONE else View.VISIBLE)
                        (holder.getView(R.id.item_details_reply_tv_content) as TextView).text = Html.fromHtml("<font color='#396d94'>${children.userName}</font>回复<font color='#396d94'>${children.referUserName}:</font>&nbsp&nbsp<font>${children.content}</font>" )
                        holder.text(R.id.item_details_reply_tv_time,children.createTimeStr)
                        // 自己的回复点击删除，其他回复点击可继续回复
                        holder.click(R.id.item_details_reply_ll_parent) {
                            // Ownership is decided by comparing the reply's userId with
                            // Constants.userId. The id passed on is the reply's own id, not the
                            // parent message's id.
                            if(children.userId==Constants.userId){
                                activity.delComment(children.id)
                            }else{
                                if(activity.isComment){
                                    activity.doComment(children.id)
                                }
                            }
                        }
                    }
                }
                // Nested scrolling is off so the reply list does not scroll on its own inside the
                // outer list.
                recycleView.isNestedScrollingEnabled = false
                recycleView.layoutManager = LinearLayoutManager(context)
                recycleView.adapter = replyAdapter
            }
        holder.click(R.id.item_details_message_rl_comment) {
            // Replying is allowed when isComment is true or when page is 1. For example, page 1
            // with isComment false still opens the reply.
            if(activity.isComment||activity.page==1){
                activity.doComment(t.id)
            }
        }
        holder.click(R.id.item_details_message_iv_headPic) {
            if(activity.checkIsLogin()) {
                val intent = Intent(activity.mContext, DetailsActivity::class.java)
                // The author's userId is passed under the key "id".
                intent.putExtra("id", t.userId)
                activity.startActivity(intent)
            }
        }

    }
}
