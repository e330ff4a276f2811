/*
 * Shows a paged, pull-to-refresh list of projects for one of three categories picked by the "type"
 * intent extra, and draws each project with a nested picture grid. onCreate builds the list and
 * asks for the first page. getData sends the request and wraps the reply in a per-request Handler,
 * which passes it to the shared handler; that handler merges the page into data and calls changeUI
 * to redraw. The scroll listener, the refresh listener and the reply path all share pageNo,
 * hasNextPage and refreshCount. Scrolling moves pageNo forward, while refreshing resets it to 1
 * and raises refreshCount so that older replies are dropped.
 */
package com.welleno.weicharity.ui.home.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.ProjectInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.weicharity.utils.DensityUtils
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener
import kotlinx.android.synthetic.main.activity_exhibition.*

class ExhibitionActivity : BaseActivity() {
    // Built over the same data list that the reply handler fills, so it sees every change to data
    // once it is notified.
    private var adapter: BaseAdapter<ProjectInfo>? = null
    private var emptyView: EmptyView? = null
    private val data = ArrayList<ProjectInfo>()

    private val dataPic = ArrayList<String>()
    var type: Int = 0 // 1:项目展示 2:大病求助 3:轻松参与
    // Page numbers start at 1, and page 1 is the one that replaces data instead of adding to it.
    private var pageNo = 1
    private var pageSize = 10
    // Set from each successful reply and checked before any load-more request, so scrolling past
    // the last page sends nothing.
    private var hasNextPage = false
    // Counts pull-to-refresh gestures. getData stores its current value with each request, and a
    // reply whose stored value no longer matches is thrown away.
    private var refreshCount = 0
    // Also creates emptyView, which changeUI needs. With the null-safe calls there, no empty
    // notice can appear until this has run. A type outside 1 to 3 leaves the title text unchanged.
    override fun findViewByIDS() {
        emptyView = EmptyView(this)
        when (type) {
            1 -> {
                top_tv_title.text = "项目展示"
            }
            2 -> {
                top_tv_title.text = "大病求助"
            }
            3 -> {
                top_tv_title.text = "轻松参与"
            }
        }
    }

    override fun getIntent(intent: Intent?) {
        // When the extra is missing, type is 0. That matches no branch here or in getData, so no
        // title is set and no request is sent.
        type = getIntent().getIntExtra("type", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exhibition)
        initView()
        getData()
    }

    private fun initView() {
        initRecycleView()
    }

    private fun initRecycleView() {
        exhibition_swipeRefresh.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.themeColor))

        // Binds one project row. Its labels and numbers depend on both the screen type and the
        // project's joinType.
        adapter = object : BaseAdapter<ProjectInfo>(this@ExhibitionActivity, R.layout.item_project, data) {
            override fun convert(holder: ViewHolder, position: Int, t: ProjectInfo) {
                holder.texts {
                    ids = intArrayOf(R.id.item_project_tv_name, R.id.item_project_tv_time, R.id.item_project_tv_title)
                    texts = arrayOf(t.userName, t.createDate, t.title)
                }

                Glide.with(context).load(t.userPic).into(holder.getView(R.id.item_project_iv_head_pic) as ImageView)
                when (type) {
                    1 -> {
                        // Only type 1 shows the activity-type badge: activityType 0 gets one icon
                        // and every other value gets the second. Other types hide both the badge
                        // and its label.
                        Glide.with(context).load(when (t.activityType) {
                            0 -> R.drawable.icon_project_type_01
                            else -> R.drawable.icon_project_type_02
                        }).into(holder.getView(R.id.item_project_iv_type) as ImageView)
                        holder.text(R.id.item_project_tv_type, t.activityTypeStr)
                    }
                    else -> {
                        holder.v(R.id.item_project_iv_type, View.GONE)
                        holder.v(R.id.item_project_tv_type, View.GONE)
                    }
                }
                // The row has three label and value pairs. A joinType of 1 shows a sign-up limit
                // and the sign-up count and hides the third pair. The money cases show a target or
                // expected amount, the amount raised and a count, with the third pair visible
                // again. Type 2 always uses the money layout.
                when (type) {
                    1 -> when (t.joinType) {
                        1 -> {
                            holder.text(R.id.item_project_tv_des1, "报名上限")
                            holder.text(R.id.item_project_tv_des2, "已报名人数")
                            holder.text(R.id.item_project_tv_num1, t.joinCount)
                            holder.text(R.id.item_project_tv_num2, t.joinedCount)
                            holder.v(R.id.item_project_rl_total3, View.GONE)
                        }
                        0 -> {
                            holder.text(R.id.item_project_tv_des1, "目标金额")
                            holder.text(R.id.item_project_tv_des2, "已筹金额")
                            holder.text(R.id.item_project_tv_des3, "支持次数")
                            holder.text(R.id.item_project_tv_num1, t.price)
                            holder.text(R.id.item_project_tv_num2, t.raisePrice)
                            holder.text(R.id.item_project_tv_num3, t.donCount)
                            holder.v(R.id.item_project_rl_total3, View.VISIBLE)
                        }
                        2 -> {
                            holder.text(R.id.item_project_tv_des1, "预计筹款")
                            holder.text(R.id.item_project_tv_des2, "已筹金额")
                            holder.text(R.id.item_project_tv_des3, "参与人数")
                            holder.text(R.id.item_project_tv_num1, t.price)
                            holder.text(R.id.item_project_tv_num2, t.raisePrice)
                            holder.text(R.id.item_project_tv_num3, t.donCount)
                            holder.v(R.id.item_project_rl_total3, View.VISIBLE)
                        }
                    }
                    2 -> {
                        holder.text(R.id.item_project_tv_des1, "目标金额")
                        holder.text(R.id.item_project_tv_des2, "已筹金额")
                        holder.text(R.id.item_project_tv_des3, "支持次数")
                        holder.text(R.id.item_project_tv_num1, t.price)
                        holder.text(R.id.item_project_tv_num2, t.raisePrice)
                        holder.text(R.id.item_project_tv_num3, t.donCount)
                        holder.v(R.id.item_project_rl_total3, View.VISIBLE)
                    }
                    3 -> when (t.joinType) {
                        1 -> {
                            holder.text(R.id.item_project_tv_des1, "报名上限")
                            holder.text(R.id.item_project_tv_des2, "已报名人数")
                            holder.text(R.id.item_project_tv_num1, t.joinCount)
                            holder.text(R.id.item_project_tv_num2, t.joinedCount)
                            holder.v(R.id.item_project_rl_total3, View.GONE)
                        }
                        2 -> {
                            holder.text(R.id.item_project_tv_des1, "预计筹款")
                            holder.text(R.id.item_project_tv_des2, "已筹金额")
                            holder.text(R.id.item_project_tv_des3, "参与人数")
                            holder.text(R.id.item_project_tv_num1, t.price)
                            holder.text(R.id.item_project_tv_num2, t.raisePrice)
                            holder.text(R.id.item_project_tv_num3, t.donCount)
                            holder.v(R.id.item_project_rl_total3, View.VISIBLE)
                        }
                    }
                }
                // Tapping a row opens details only when the project has them; see toTrendsDetails.
                holder.itemView.setOnClickListener { toTrendsDetails(t.isHasDetail, t.referId) }
                //九宫格
                val recycleView = holder.getView(R.id.item_project_rv_pics) as RecyclerView
                recycleView.visibility = if (t.pics2.size == 0) View.GONE else View.VISIBLE
                val column = 4
                // Finds how many blank cells fill the last grid row. With 5 pictures: (4 - 5 % 4)
                // % 4 = 3, giving 8 cells in two full rows. With 4 pictures: (4 - 0) % 4 = 0, so
                // nothing is added.
                val count = (column - t.pics2.size % column) % column
                val pics = ArrayList<String>()
                pics.addAll(t.pics2)
                // With no pictures the grid is hidden and gets no padding, so it stays empty and
                // does not take up a row.
                if (t.pics2.size != 0) {
                    for (i in 0 until count) {
                        pics.add("")
                    }
                }
                val picsAdapter = object : BaseAdapter<String>(context, R.layout.item_project_pics, pics) {
                    override fun convert(holder: ViewHolder, position: Int, y: String) {
                        val linearLayoutParams = (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams as LinearLayout.LayoutParams
                        // Each cell's height is Constants.VmWidth minus 50dp, split over four
                        // columns, and it is recalculated every time a cell is bound.
                        linearLayoutParams.height = (Constants.VmWidth - DensityUtils.dp2px(context, 50f)) / column
                        (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams = linearLayoutParams
                        // Padding cells hold an empty string and are made INVISIBLE rather than
                        // GONE. They keep their grid space but get no touch events, so a tap there
                        // reaches the parent's click handler.
                        holder.v(R.id.item_project_iv_pics, if ("" != y) View.VISIBLE else View.INVISIBLE)
                        holder.pic(R.id.item_project_iv_pics, y, R.drawable.bg_pic_empty_1_1)
                        holder.click(R.id.item_project_pics_ll_parent) { toTrendsDetails(t.isHasDetail, t.referId) }
                        // Passes t.pics and the cell's position in the padded list to the picture
                        // viewer.
                        holder.click(R.id.item_project_iv_pics) {
                            toBigPicture(t.pics, position)
                        }
                    }
                }
                // Vertical scrolling is turned off so the inner grid never scrolls inside the
                // outer list.
                recycleView.layoutManager = object : GridLayoutManager(context, column) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                recycleView.adapter = picsAdapter
            }
        }
        val linearLayoutManager = LinearLayoutManager(mContext)
        val loadingMoreListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                // onLoadMore fires from the endless-scroll listener. The page number only moves
                // forward when the last reply said another page exists.
                if (hasNextPage) {
                    pageNo++
                    getData()
                }
            }
        }
        exhibition_swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Goes back to page 1 so the next reply replaces data. The counter is raised
                // before the request, so the new request is tagged with the new value and all
                // replies still pending are dropped.
                pageNo = 1
                refreshCount++
                loadingMoreListener.clear()
                getData()
            }
        })
        exhibition_recycleView.layoutManager = linearLayoutManager
        exhibition_recycleView.addOnScrollListener(loadingMoreListener)
        exhibition_recycleView.adapter = adapter
    }

    // Does nothing unless isHasDetail is exactly 1. The project's referId is sent to the detail
    // screen as "activityId".
    fun toTrendsDetails(isHasDetail: Int, referId: Int) {
        if (isHasDetail == 1) {
            startActivity(Intent(mContext, TrendsDetailsActivity::class.java).putExtra("activityId", referId))
        }
    }

    // Handles every forwarded reply. It parses the "result" string as a JSON object and only acts
    // when msg.what equals the current type.
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val string = msg.data.getString("result")
            Log.i("hong", string)
            val jsonObject = JSON.parseObject(string)
            when (msg.what) {
                type -> {
                    // When success is false, data and the list stay unchanged, but the refresh
                    // spinner is still stopped below.
                    if (jsonObject.getBoolean("success")) {
                        Log.i("hong", "成功")
                        hasNextPage = jsonObject.getBoolean("hasNextPage")
                        val infoList = JSON.parseArray(jsonObject.getString("list"), ProjectInfo::class.java) as ArrayList<ProjectInfo>
                        // A reply for page 1 replaces the list and later pages are added to the
                        // end. For example, after two pages of 10 and then a refresh, the next
                        // reply leaves exactly the new 10 items.
                        if (pageNo == 1) data.clear()
                        data.addAll(infoList)
                        changeUI()
                    }
                    exhibition_swipeRefresh.isRefreshing = false
                }
            }
        }
    }

    private fun changeUI() {
        // An empty result shows the "no data" notice. Any result with items hides it.
        if (data.size == 0) {
            emptyView?.setNotify("暂无数据", 1)
        } else {
            emptyView?.setEmptyViewGone()
        }
        // Hands the adapter the same list object it already holds, then asks for a full rebind.
        adapter?.setInfoList(data)
        adapter?.notifyDataSetChanged()
    }

    private fun getData() {
        // Responses to requests sent before the latest refresh are dropped.
        val requestRefreshCount = refreshCount
        // A new wrapper is built for each request and holds the refreshCount from when the request
        // was sent. For example, if a page-3 request goes out at count 0 and the user refreshes to
        // 1, the late page-3 reply is dropped and is not added after the fresh page 1.
        val handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (requestRefreshCount == refreshCount) this@ExhibitionActivity.handler.handleMessage(msg)
            }
        }
        // Each category uses its own call and request arguments, and every call uses the current
        // pageNo and pageSize. A type outside 1 to 3 sends nothing, so the spinner is never
        // stopped by a reply.
        when (type) {
            1 -> {
                NetworkUtils.list_dynamic(mContext, pageNo, pageSize, 1, handler)
            }
            2 -> {
                NetworkUtils.search(mContext, pageNo, pageSize, "", 0, 0, "", "", 2, handler)
            }
            3 -> {
                NetworkUtils.search(mContext, pageNo, pageSize, "", 0, 1, "", "", 3, handler)
            }
        }
    }
}
