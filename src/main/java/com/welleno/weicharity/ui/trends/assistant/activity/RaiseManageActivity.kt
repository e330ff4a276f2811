/*
 * Shows the fundraising record of one activity: a header with its state, title, start time, two
 * amounts and a support count, above a paged list of individual contributions. The activity id and
 * type arrive as intent extras. onCreate builds the views and requests page 1, and the list's
 * scroll listener requests further pages while the server reports that one exists. Every reply
 * comes back through handler, which merges the page into data, replaces dataActivity and redraws
 * both list and header via changeUI. pageNo, hasNextPage, data and dataActivity are shared between
 * the scroll listener and the handler.
 */
package com.welleno.weicharity.ui.trends.assistant.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.RaiseManage
import com.welleno.weicharity.bean.trendsDetails.Activity
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.mine.activity.QuestionActivity
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

class RaiseManageActivity : BaseActivity() {
    /**
     * Replaced by each successful reply, so the header shows the most recently loaded page; until
     * the first reply it is a default-constructed Activity.
     */
    private var dataActivity = Activity()
    /**
     * Backing list handed to the adapter at creation; the handler clears it only for page 1 and
     * appends otherwise.
     */
    private var data = ArrayList<RaiseManage>()
    /**
     * Read from the "type" extra; only 0 and 2 change the first amount's label in initView.
     */
    private var type = -1
    private var activityId = -1
    /**
     * 1-based page counter, incremented by the scroll listener and sent with each request.
     */
    private var pageNo = 1
    private var pageSize = 10
    private var adapter: BaseAdapter<RaiseManage>? = null
    private var emptyView: EmptyView? = null
    /**
     * Set from the last reply; while false, reaching the end of the list requests nothing.
     */
    private var hasNextPage = false
    /** The request tag that getData sends and the handler checks msg.what against. */
    private var RAISEMANAGE = 0

    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).text = "筹款管理"
        findViewById<TextView>(R.id.top_tv_right).text = "常见问题"
        findViewById<RelativeLayout>(R.id.top_rl_right).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.top_rl_right).setOnClickListener {
            startActivity(QuestionActivity::class.java)
        }
    }

    override fun getIntent(intent: Intent?) {
        // -1 is kept when an extra is absent; intent must be non-null or the !! throws.
        type = intent!!.getIntExtra("type", -1)
        activityId = intent!!.getIntExtra("activityId", -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_raise_manage)
        // initView runs before getData so that the adapter exists to display the first reply.
        initView()
        getData()
    }

    private fun initView() {
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.raise_manage_tv_des1).text = "目标金额"
            }
            2 -> {
                findViewById<TextView>(R.id.raise_manage_tv_des1).text = "预计筹款"
            }
        }
        emptyView = EmptyView(this)
        initRecycleView()
    }

    @SuppressLint("SetTextI18n")
    private fun initUserInfo() {
        findViewById<RoundTextView>(R.id.raise_manage_tv_state).text = dataActivity.auditStateStr
        findViewById<TextView>(R.id.raise_manage_tv_title).text = dataActivity.name
        findViewById<TextView>(R.id.raise_manage_tv_time).text = "项目发起时间：${dataActivity.createTimeStr}"
        findViewById<TextView>(R.id.raise_manage_tv_num1).text = "${dataActivity.price} 元"
        findViewById<TextView>(R.id.raise_manage_tv_num2).text = "${dataActivity.raisePrice} 元"
        findViewById<TextView>(R.id.raise_manage_tv_num3).text = "${dataActivity.supportCount} 次"
        // A null picUrl falls back to the local placeholder drawable.
        Glide.with(mContext).load(if (dataActivity.picUrl == null) R.drawable.bg_pic_empty_1_1 else dataActivity.picUrl).into(findViewById<ImageView>(R.id.raise_manage_iv_pic))
    }

    private fun changeUI() {
        // An empty first page shows the "no data" notice; once any page has added rows, the notice
        // is hidden.
        if (data.size == 0) {
            emptyView?.setNotify("暂无数据", 1)
        } else {
            emptyView?.setEmptyViewGone()
        }
        adapter?.setInfoList(data)
        adapter?.notifyDataSetChanged()
        // The header is redrawn on every page because dataActivity is overwritten with each reply.
        initUserInfo()
    }

    private fun initRecycleView() {
        adapter = object : BaseAdapter<RaiseManage>(mContext, R.layout.item_raise_manage, data) {
            override fun convert(holder: ViewHolder, position: Int, t: RaiseManage) {
                holder.text(R.id.item_raise_manage_tv_nickname, t.userName)
                holder.text(R.id.item_raise_manage_tv_level, t.userLevelName)
                holder.text(R.id.item_raise_manage_tv_time, t.createTimeStr)
                holder.text(R.id.item_raise_manage_tv_num, "${t.price} 元")
                Glide.with(context).load(t.userPicUrl).into(holder.getView(R.id.item_raise_manage_iv_head_pic) as ImageView)
            }
        }
        val layoutManager = LinearLayoutManager(mContext)
        val loadingMoreListener = object : EndlessRecyclerOnScrollListener(layoutManager) {
            override fun onLoadMore(currentPage: Int) {
                // The listener's currentPage is ignored and pageNo is tracked here. Example: page
                // 1 returns hasNextPage true, so scrolling to the end sets pageNo to 2 and that
                // reply is appended after the first rows. Once a reply says false, further scrolls
                // request nothing.
                if (hasNextPage) {
                    pageNo++
                    getData()
                }
            }
        }
        findViewById<RecyclerView>(R.id.raise_manage_recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.raise_manage_recyclerView).addOnScrollListener(loadingMoreListener)
        findViewById<RecyclerView>(R.id.raise_manage_recyclerView).adapter = adapter
    }

    private fun getData() {
        // RAISEMANAGE is passed as the tag that comes back as msg.what, so the handler can
        // recognise this reply.
        NetworkUtils.raise_activity(mContext, activityId, pageNo, pageSize, RAISEMANAGE, handler)
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The reply is read from the "result" string in the message bundle and parsed as a
            // JSON object.
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            if (msg.what == RAISEMANAGE) {
                when (jsonObject.getBoolean("success")) {
                    true -> {
                        hasNextPage = jsonObject.getBoolean("hasNextPage")
                        dataActivity = jsonObject.getObject("activity", Activity::class.java)
                        val infoList = JSON.parseArray(jsonObject.getString("list"), RaiseManage::class.java) as ArrayList<RaiseManage>
                        // Page 1 replaces the list so that a fresh load does not duplicate rows;
                        // later pages append.
                        if (pageNo == 1)
                            data.clear()
                        data.addAll(infoList)
                        changeUI()
                    }
                    // A reply without success leaves the list, header and paging state unchanged.
                    false -> {

                    }
                }
            }
        }
    }
}
