/*
 * Shows a paged list of either replies or praises the user received, chosen by the int "type"
 * intent extra. onCreate loads the layout, requests page one and sends a read-all request. Every
 * network result comes back through the handler, keyed by msg.what. Page results fill the shared
 * data list and call changeUI, which builds the RecyclerView on page one and only refreshes it
 * after that. The scroll listener raises pageNo and calls getData again while the last response
 * reported hasNextPage.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.ReplyInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.home.activity.DetailsActivity
import com.welleno.weicharity.views.CommentDialog
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener
import org.jetbrains.anko.toast

//我的消息：回复，赞
class ReplyPraiseActivity : BaseActivity() {
    /**
     * Stays 0 when the extra is missing; then no title is set, getData sends no request and
     * read_all gets -1.
     */
    var type: Int = 0//1：回复；2：赞
    var data: ArrayList<ReplyInfo> = arrayListOf()
    /**
     * REPLY and PRAISE serve both as values of type and as msg.what codes for NetworkUtils, so
     * each list request lands in the handler branch of the same number.
     */
    val REPLY = 1
    val PRAISE = 2
    private val READALL=3
    /**
     * The handler has no branch for this code, so a new_evaluate response is parsed and then
     * dropped.
     */
    private  val NEW_EVALUATE = 4
    private var emptyView: EmptyView? = null
    private var hasNextPage: Boolean = false
    /**
     * Page 1 means the next result replaces data and rebuilds the adapter; higher pages append to
     * it.
     */
    private var pageNo = 1
    private var pageSize = 10
    private var adapter: BaseAdapter<ReplyInfo>? = null
    override fun findViewByIDS() {
        emptyView = EmptyView(this)
        if (type == REPLY) {
            findViewById<TextView>(com.welleno.weicharity.R.id.top_tv_title).text = "留言回复"
        } else if (type == PRAISE) {
            findViewById<TextView>(com.welleno.weicharity.R.id.top_tv_title).text = "收到的赞"
        }
    }

    override fun getIntent(intent: Intent?) {
        // Reads the activity's own intent through getIntent(); the intent parameter is not used.
        type = getIntent().getIntExtra("type", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.welleno.weicharity.R.layout.activity_reply_praise)
        getData()
       postDataReadAll()
    }

    private fun initRecycleView() {
        adapter = object : BaseAdapter<ReplyInfo>(this, com.welleno.weicharity.R.layout.item_user, data) {
            override fun convert(holder: ViewHolder, position: Int, t: ReplyInfo) {
                (holder.getView(com.welleno.weicharity.R.id.item_user_ll_star_text) as LinearLayout).visibility = View.GONE
                (holder.getView(com.welleno.weicharity.R.id.item_user_rl_star_follow) as RelativeLayout).visibility = View.GONE
                (holder.getView(com.welleno.weicharity.R.id.item_user_ll_reply_praise_text) as LinearLayout).visibility = View.VISIBLE
                // Hides the divider only on the last row: with 10 items, position 9 gets GONE and
                // positions 0 to 8 get VISIBLE.
                holder.v(com.welleno.weicharity.R.id.item_user_line, if (position == this@ReplyPraiseActivity.data.size - 1) View.GONE else View.VISIBLE)
                holder.text(com.welleno.weicharity.R.id.item_user_tv_reply_praise_nickname, t.userName)
                // This type is the activity's list kind; the item's own t.type is only used below
                // to choose where a click goes.
                holder.text(com.welleno.weicharity.R.id.item_user_tv_reply_praise_content, if (type == REPLY)t.content  else "给你点赞了！")
                holder.text(com.welleno.weicharity.R.id.item_user_tv_reply_praise_time, t.createTimeStr)
                holder.text(com.welleno.weicharity.R.id.item_user_tv_level, t.userLevelName)
                Glide.with(context).load(t.userPicUrl).into(holder.getView(com.welleno.weicharity.R.id.item_user_iv_headPic) as ImageView)
                holder.click(com.welleno.weicharity.R.id.item_user_ll_parent) {
                    // t.type 0 opens TrendsDetailsActivity with "activityId", and 1 opens
                    // DetailsActivity with "id"; any other value does nothing on click.
                    when (t.type) {
                        0 -> {
                            var intent = Intent(context, TrendsDetailsActivity::class.java)
                            intent.putExtra("activityId", t.referId)
                            startActivity(intent)
                        }
                        1 -> {
                            var intent = Intent(context, DetailsActivity::class.java)
                            intent.putExtra("id", t.referId)
                            // Only items opened from the praise list carry isFromPraise.
                            if(type == PRAISE){
                                intent.putExtra("isFromPraise", true)
                            }
                            startActivity(intent)
                            
                        }
                    }
                }
            }
        }
        val linearLayoutManager = LinearLayoutManager(mContext)
        val loadingMoreListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                // pageNo goes up before getData, so the request asks for the new page, and a
                // failed request still leaves it raised.
                if (hasNextPage) {
                    pageNo++
                    getData()

                }
            }

        }
        // Layout manager, scroll listener and adapter all go to the same RecyclerView, which is
        // looked up again for each call.
        findViewById<RecyclerView>(com.welleno.weicharity.R.id.reply_praise_recycleView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(com.welleno.weicharity.R.id.reply_praise_recycleView).addOnScrollListener(loadingMoreListener)
        findViewById<RecyclerView>(com.welleno.weicharity.R.id.reply_praise_recycleView).adapter = adapter
    }
    /**
     * The text entered in the dialog is posted together with the same id and type.
     */
    private fun doComment(id: Int, type: Int) {
        val commentDialog = CommentDialog(mContext, "输入您的留言...")
        commentDialog.setCallBack(object : CommentDialog.CallBack {
            override fun getChooseData(et: String) {
                postDataNewEvaluate(id, type, et)
            }
        })
        commentDialog.show()
    }

    private fun changeUI() {
        // Checked after every loaded page, so the empty notice shows only when the whole list is
        // still empty.
        if (data.size == 0) {
            emptyView?.setNotify("暂无数据", 1)
        } else {
            emptyView?.setEmptyViewGone()
        }
        // Each page-one result builds a new adapter and scroll listener; later pages reuse the
        // adapter and just notify it.
        if (pageNo == 1) {
            initRecycleView()
        } else {
            adapter?.infoList = data
            adapter?.notifyDataSetChanged()
        }
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Handler() without arguments binds to the looper of the thread that creates the
            // activity, so this runs there and may touch views.
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {
            //获取回复列表
                REPLY -> {
                    val isSuccess = jsonObject.getBoolean("success")
                    if (isSuccess == true) {
                        hasNextPage = jsonObject.getBoolean("hasNextPage")
                        // Clearing only on page 1 lets a reload replace the list while later pages
                        // append.
                        if (pageNo == 1) {
                            data.clear()
                        }
                        data.addAll(JSON.parseArray(jsonObject.getString("list"), ReplyInfo::class.java) as ArrayList<ReplyInfo>)
                        changeUI()
                    } else if (isSuccess == false) {
                        toast(jsonObject.getString("info"))
                    }
                }
            //获取收到的赞列表
                PRAISE -> {
                    val isSuccess = jsonObject.getBoolean("success")

                    if (isSuccess == true) {
                        hasNextPage = jsonObject.getBoolean("hasNextPage")
                        if (pageNo == 1) {
                            data.clear()
                        }
                        data.addAll(JSON.parseArray(jsonObject.getString("list"), ReplyInfo::class.java) as ArrayList<ReplyInfo>)
                        changeUI()
                    } else if (isSuccess == false) {
                        toast(jsonObject.getString("info"))
                    }
                }
            //标记消息已读
                READALL->{
                    val isSuccess = jsonObject.getBoolean("success")
                    if (isSuccess == true) {
                        // Read-all results are only logged; the screen does not change either way.
                        Log.i("readAll", "一键已读——成功")
                    } else if (isSuccess == false) {
                        Log.i("readAll", "一键已读——失败")
                    }
                }
            }
        }
    }

    private fun getData() {
        if (type == REPLY) {
            NetworkUtils.user_evaluate(mContext, pageNo, pageSize, REPLY, handler)
        } else if (type == PRAISE) {
            // The praise request also passes a fixed 1 and Constants.userId; replies are fetched
            // without them.
            NetworkUtils.list_praise(mContext, 1, Constants.userId, pageNo, pageSize, PRAISE, handler)
        }
    }

    private fun postDataReadAll() {
        // REPLY maps to 2 and PRAISE to 3; any other type sends -1.
        var getType=-1
        if(type==REPLY){
            getType=2
        }else if(type==PRAISE){
            getType=3
        }
        NetworkUtils.read_all(mContext,getType,READALL,handler)
    }

    private fun postDataNewEvaluate(id:Int,type:Int,msg:String) {
        // Posts the comment with a fixed 1 and asks for the reply under NEW_EVALUATE.
        NetworkUtils.new_evaluate(mContext,id,type,1,msg,NEW_EVALUATE,handler)
    }
}
