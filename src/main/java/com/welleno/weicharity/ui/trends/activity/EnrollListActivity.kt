/*
 * Lists the users signed up for an activity, compact when type is LIST and with each entry's name,
 * phone and message when type is DETAILS. onCreate first sends a check request tagged CHECK, whose
 * success flag enables and colours the sign-up button, then loads page 1. Pages of pageSize rows
 * return through handler: page 1 replaces data, later pages append, and hasNextPage gates loading
 * more on scroll. Pull-to-refresh resets pageNo to 1 and clears the scroll listener before
 * reloading.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.EnrollList
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener
import kotlinx.android.synthetic.main.activity_enroll_list.*

class EnrollListActivity : BaseActivity() {
    private var adapter: BaseAdapter<EnrollList>? = null
    // Read from the intent; it picks the title, the row layout and which details are bound.
    private var type: Int = 0
    private var data = ArrayList<EnrollList>()
    private val LIST = 1
    private val DETAILS = 2
    private var activityId: Int = -1
    // Updated from every list reply and false until the first one, so scrolling before then loads
    // nothing more.
    private var hasNextPage = false
    // Pages are counted from 1; the value 1 is also what tells the handler to replace rather than
    // append.
    private var pageNo = 1
    private var pageSize = 10
    // Kept as the server's "total" string and shown in the header by initTotal.
    private var totalNum = ""
    private var emptyView: EmptyView? = null
    // Its value 3 keeps check replies apart from list replies, which arrive as LIST or DETAILS.
    private val CHECK = 3
    override fun findViewByIDS() {
        when {
            type == LIST -> findViewById<TextView>(R.id.top_tv_title).text = "报名列表"
            type == DETAILS -> findViewById<TextView>(R.id.top_tv_title).text = "报名详情"
        }
    }

    override fun getIntent(intent: Intent?) {
        // The !! throws on a null intent; a missing type leaves 0, which matches neither LIST nor
        // DETAILS.
        type = intent!!.getIntExtra("type", 0)
        activityId = intent.getIntExtra("activityId", -1)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enroll_list)
        getDataCheckCanRaiseEnroll()
        initView()
        getData()
    }

    private fun initView() {
        emptyView = EmptyView(this)
        enroll_list_swipeRefresh.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.themeColor))
        initRecycleView()
    }

    private fun initTotal() {
        // The count is drawn in #ff7d0f ahead of the fixed suffix in #333333, so a total of "12"
        // shows 12 highlighted.
        enroll_list_tv_total.text = Html.fromHtml("<font color='#ff7d0f'>$totalNum</font><font color='#333333'>位爱心人士报名参与</font>")
        // Set again on each changeUI call; it opens the sign-up form for the same activityId.
        enroll_list_tv_enroll.setOnClickListener {
            val intent = Intent(mContext, EnrollActivity::class.java)
            intent.putExtra("activityId", activityId)
            startActivity(intent)
        }
    }

    private fun initRecycleView() {
        adapter = object : BaseAdapter<EnrollList>(mContext, R.layout.item_enroll, data) {
            override fun convert(holder: ViewHolder, position: Int, t: EnrollList) {
                // The details block is hidden in LIST mode and shown otherwise; it is filled only
                // in DETAILS mode.
                holder.v(R.id.item_enroll_details, if (type == LIST) View.GONE else View.VISIBLE)
                holder.text(R.id.item_enroll_tv_nickname, t.userName)
                holder.text(R.id.item_enroll_tv_time, t.createTimeStr)
                Glide.with(context).load(t.userPicUrl).into(holder.getView(R.id.item_enroll_iv_head_pic) as ImageView)
                if (type == DETAILS) {
                    holder.text(R.id.item_enroll_details_tv_userName, t.name)
                    holder.text(R.id.item_enroll_details_tv_phone, t.phone)
                    holder.text(R.id.item_enroll_details_tv_msg, "             " + t.content)
                }
            }
        }
        var linearLayoutManager = LinearLayoutManager(mContext)
        var loadingMoreListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                // Without this check a scroll past the last page would request an empty page;
                // pageNo is bumped first so the reply is appended.
                if (hasNextPage) {
                    pageNo++
                    getData()
                }
            }
        }
        enroll_list_swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pageNo = 1
                // The scroll listener is cleared together with the pageNo reset, before the reload
                // is requested.
                loadingMoreListener.clear()
                getData()
            }

        })
        enroll_list_recycleView.layoutManager = linearLayoutManager
        enroll_list_recycleView.addOnScrollListener(loadingMoreListener)
        enroll_list_recycleView.adapter = adapter
    }

    private fun changeUI() {
        // An empty list shows the "no data" notice; any rows hide it.
        if (data.size == 0) {
            emptyView?.setNotify("暂无数据", 1)
        } else {
            emptyView?.setEmptyViewGone()
        }
        // Hands over the same list the adapter was built with, then redraws and refreshes the
        // header count.
        adapter?.setInfoList(data)
        adapter?.notifyDataSetChanged()
        initTotal()
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            var result = msg.data.getString("result")
            val mJson = JSON.parseObject(result)
            when {
                msg.what == LIST || msg.what == DETAILS -> {
                    var suc: Boolean = mJson.getBoolean("success")
                    when (suc) {
                        true -> {
                            Log.i("hong", "成功")
                            hasNextPage = mJson.getBoolean("hasNextPage")
                            totalNum = mJson.getString("total")
                            var array: ArrayList<EnrollList> = JSON.parseArray(mJson.getString("list"), EnrollList::class.java) as ArrayList<EnrollList>
                            // A first load or refresh replaces the rows: after three pages of 10,
                            // a refresh clears all 30 before adding the new first 10.
                            if (pageNo == 1) {
                                data.clear()
                            }
                            data.addAll(array)
                            changeUI()
                        }
                        else -> {}
                    }
                    // The refresh spinner stops whether or not the reply succeeded.
                    enroll_list_swipeRefresh.isRefreshing = false
                }
                msg.what == CHECK -> {
                    val suc: Boolean? = mJson.getBoolean("success")
                    when {
                        suc == true -> {
                            enroll_list_tv_enroll.isEnabled = true
                            enroll_list_tv_enroll.setBackgroundColor(ContextCompat.getColor(mContext, R.color.themeColor))
                        }
                        suc == false -> {
                            enroll_list_tv_enroll.isEnabled = false
                            enroll_list_tv_enroll.setBackgroundColor(ContextCompat.getColor(mContext, R.color.trends_details_bottom_bg_gray))
                        }
                    }
                    // The button becomes visible only once the check reply arrives, either enabled
                    // in the theme colour or disabled in grey.
                    enroll_list_tv_enroll.visibility = View.VISIBLE
                }

            }
        }
    }

    private fun getData() {
        // Sends pageNo and pageSize (for example page 3 of 10 rows) together with type.
        NetworkUtils.list_activityJoin(mContext, activityId, pageNo, pageSize, type, handler)
    }

    private fun getDataCheckCanRaiseEnroll() {
        NetworkUtils.testing_activity(mContext, 1, activityId, CHECK, handler)
    }
}
