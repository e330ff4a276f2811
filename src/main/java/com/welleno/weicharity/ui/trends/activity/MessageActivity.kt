/*
 * Lists the user's messages of one type, pages through them, and lets each message be opened,
 * swiped to delete, or all marked read. Every request goes through NetworkUtils with a request
 * code (LIST, DEL, DETAIL, READALL), and handler branches on msg.what to process the reply. data
 * accumulates pages while pageNo and hasNextPage steer paging. onResume resets to page 1 and
 * reloads; a page-1 reply rebuilds the RecyclerView, adapter and scroll listener, while later
 * pages are handed to the existing adapter. A delete remembers its row in delPosition until its
 * reply arrives.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.cosage.zzh.kotlin.log
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenu
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.MessageInfo
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.mine.activity.MyHasChangedDetailActivity
import com.welleno.weicharity.ui.trends.adapter.MessageAdapter
import com.welleno.weicharity.utils.DensityUtils
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

import org.jetbrains.anko.toast

/**
 * 消息列表页面
 */
class MessageActivity : BaseActivity() {
    private var adapter: MessageAdapter? = null
    private var emptyView: EmptyView? = null
    /**
     * Set from each LIST reply; the scroll listener asks for another page only while it is true.
     */
    private var hasNextPage: Boolean = false
    private val LIST = 0
    private val GOODS_MESSAGE = 1  //商品消息
    private val NOTIFICATION = 0   //系统消息
    /**
     * Chooses the title, the adapter and the screen an item click opens; it comes from the Intent
     * extra type and defaults to NOTIFICATION.
     */
    private var type: Int = NOTIFICATION
    /**
     * Holds every message loaded so far across pages; it is cleared only when a page-1 LIST reply
     * arrives.
     */
    private var data: ArrayList<MessageInfo> = ArrayList()
    /**
     * Row index saved when the swipe menu is tapped and read again when the DEL reply arrives, so
     * data must not change order between the two.
     */
    private var delPosition = -1
    private var pageNo: Int = 1
    private var pageSize: Int = 10
    /**
     * Kept so that the listener added by the previous rebuild can be removed before a new one is
     * attached.
     */
    private var loadingMoreListener: EndlessRecyclerOnScrollListener? = null

    private val DEL = 1
    private val DETAIL = 2
    private val READALL=3

    override fun findViewByIDS() {
        emptyView = EmptyView(this)
        // Types other than the two constants leave the title as the layout sets it.
        when (type) {
            NOTIFICATION -> findViewById<TextView>(R.id.top_tv_title).text = "系统消息"
            GOODS_MESSAGE -> findViewById<TextView>(R.id.top_tv_title).text = "商品消息"
        }
        findViewById<TextView>(R.id.top_tv_right).text = "全部已读"
        findViewById<TextView>(R.id.top_tv_right).setTextColor(ContextCompat.getColor(mContext, R.color.themeColor))
        findViewById<RelativeLayout>(R.id.top_rl_right).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.top_rl_right).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                postDataReadAll()
            }
        })
    }

    override fun getIntent(intent: Intent?) {
        type = getIntent().getIntExtra("type", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)


    }

    override fun onResume() {
        super.onResume()
        // Resetting to page 1 makes the reply clear data and rebuild the list, so each return to
        // this screen reloads the first page from the server.
        pageNo = 1
        getData()

    }

    /**
     * 初始化RecyclerView 设置Item项、左划菜单、添加监听事件
     */
    private fun initSwipeRecycleView() {
        adapter = MessageAdapter(this, type)
        adapter!!.setOnItemClickListener(object : MessageAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                when (type) {
                    NOTIFICATION -> {
                        var intent: Intent = Intent(mContext, MessageDetailsActivity::class.java)
                        intent.putExtra("id", data[position].id)
                        startActivity(intent)
                    }
                    GOODS_MESSAGE -> {
                        // Sends a detail request whose reply handler only logs, then opens the
                        // product screen at once without waiting for it.
                        getDataDetail(position)

                        var intent: Intent = Intent(mContext, MyHasChangedDetailActivity::class.java)
                        intent.putExtra("productId", data[position].referId.toString())
                        startActivity(intent)

                    }
                }
            }

        })

        var linearLayoutManager: LinearLayoutManager = LinearLayoutManager(mContext)
        // Example: after page 1 reports hasNextPage true, reaching the end raises pageNo to 2 and
        // requests that page, and its reply is appended to data. While hasNextPage is false,
        // pageNo stays where it is.
        var loadingMoreListener1: EndlessRecyclerOnScrollListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                if (hasNextPage) {
                    pageNo++
                    getData()
                }
            }
        }
        // recyclerview-swipe 1.1.4 takes the menu creator and listener only before its first adapter.
        if (findViewById<SwipeMenuRecyclerView>(R.id.message_recycleView).adapter == null) {
            findViewById<SwipeMenuRecyclerView>(R.id.message_recycleView).setSwipeMenuCreator(swipeMenuCreator)
            findViewById<SwipeMenuRecyclerView>(R.id.message_recycleView).setSwipeMenuItemClickListener(menuItemClickListener)
        }
        findViewById<SwipeMenuRecyclerView>(R.id.message_recycleView).layoutManager = linearLayoutManager
        // Detaching the old listener stops listeners from piling up across rebuilds; otherwise
        // each extra listener would raise pageNo and request another page on the same scroll.
        loadingMoreListener?.let { findViewById<SwipeMenuRecyclerView>(R.id.message_recycleView).removeOnScrollListener(it) }
        loadingMoreListener = loadingMoreListener1
        findViewById<SwipeMenuRecyclerView>(R.id.message_recycleView).addOnScrollListener(loadingMoreListener1)
        findViewById<SwipeMenuRecyclerView>(R.id.message_recycleView).adapter = adapter
        // The new adapter receives the whole accumulated data list.
        adapter?.addList(data)
    }

    /**
     * 根据请求的数据情况更新UI
     */
    private fun changeUI() {
        // An empty list shows the empty notice; any rows hide it.
        if (data.size == 0) {
            emptyView?.setNotify("暂无数据", 1)
        } else {
            emptyView?.setEmptyViewGone()
        }
        // Page 1 rebuilds the whole list, and any other page passes the full data list to the
        // current adapter. A DEL reply also comes here, so which path it takes depends on the
        // current pageNo.
        if (pageNo == 1) {
            initSwipeRecycleView()
        } else {
            adapter?.addList(data)
        }
    }

    private val swipeMenuCreator: SwipeMenuCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(leftMenu: SwipeMenu, rightMenu: SwipeMenu, viewType: Int) {
            // Every row gets one right-side delete item, 60dp wide converted to pixels and as tall
            // as the row.
            var width: Int = DensityUtils.dp2px(mContext, 60f)
            var height: Int = ViewGroup.LayoutParams.MATCH_PARENT

            var deleteItem: SwipeMenuItem = SwipeMenuItem(mContext)
                    .setBackgroundColor(ContextCompat.getColor(mContext, R.color.message_btn_delete_red))
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height)
            rightMenu.addMenuItem(deleteItem)
        }

    }
    /**
     * 菜单项点击监听。
     */
    private val menuItemClickListener: SwipeMenuItemClickListener = object : SwipeMenuItemClickListener {
        override fun onItemClick(menuBridge: SwipeMenuBridge) {
            val adapterPosition = menuBridge.adapterPosition; val direction = menuBridge.direction
            // The menu closes on any tap, whatever its direction.
            menuBridge.closeMenu()
            // -1 是右侧菜单
            if (direction == -1) {
                //点击了删除
                delPosition = adapterPosition

                postDataDelMessage()
            }
        }
    }

    private fun getData() {
        NetworkUtils.list_userNotify(mContext, type, pageNo, pageSize, LIST, handler)
    }

    private fun getDataDetail(position: Int) {
        NetworkUtils.detail_userNotify(mContext, data[position].id, DETAIL, handler)

    }

    private fun postDataDelMessage() {
        // delPosition must still be a valid index into data when this runs.
        NetworkUtils.del_userNotify(mContext, data[delPosition].id, DEL, handler)
    }

    private fun postDataReadAll() {
        NetworkUtils.read_all(mContext,type,READALL,handler)

    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val result = msg.data.getString("result")
            // Every branch expects result to be a JSON object with a success field; info carries
            // the server message used in the toasts and logs.
            val jsonObject = JSON.parseObject(result)


            when (msg.what) {
                LIST -> {
                    if (jsonObject.getBoolean("success") == true) {
                        hasNextPage = jsonObject.getBoolean("hasNextPage")
                        if (pageNo == 1) {
                            // Only a page-1 reply clears data, so later pages add to what is
                            // already there.
                            data.clear()
                        }
                        // The list field is parsed into MessageInfo objects and cast to ArrayList
                        // before it is added.
                        var lists: ArrayList<MessageInfo> = JSON.parseArray(jsonObject.getString("list"), MessageInfo::class.java) as ArrayList<MessageInfo>
                        data.addAll(lists)
                        changeUI()

                    } else if (jsonObject.getBoolean("success") == false) {
                        toast(jsonObject.getString("info"))
                    }
                }

                DEL -> {
                    if (jsonObject.getBoolean("success") == true) {

                        // Removes the row saved when the swipe menu was tapped, then redraws
                        // through changeUI.
                        data.removeAt(delPosition)
                        changeUI()
                        toast(jsonObject.getString("info"))
                    } else if (jsonObject.getBoolean("success") == false) {
                        toast(jsonObject.getString("info"))
                    }
                }
                DETAIL -> {
                    if (jsonObject.getBoolean("success") == true) {
                        // Both outcomes only log info; nothing on screen changes.
                        log(this, jsonObject.getString("info"))
                    } else if (jsonObject.getBoolean("success") == false) {
                        log(this, jsonObject.getString("info"))
                    }
                }
                READALL -> {
                    if (jsonObject.getBoolean("success") == true) {
                        toast("全部已读操作成功！")
                        // Reloading from page 1 replaces data with the server's current first
                        // page.
                        pageNo=1
                        getData()
                    } else if (jsonObject.getBoolean("success") == false) {
                    }
                }

            }

        }
    }
}
