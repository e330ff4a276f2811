/*
 * Runs a paged, filterable search over project listings and shows the results in a list. The
 * keyword field, the filter dialog and pull-to-refresh each set pageNo back to 1, hide the results
 * area, show a progress dialog and call doSearch. doSearch passes the current query fields to
 * NetworkUtils.search, with handler as the reply target. Scrolling near the end asks for the next
 * page only when the last reply set hasNextPage. handler parses the reply, replaces or extends
 * data and calls changeUI. data is shared with the outer adapter, which binds each project row and
 * builds a nested four-column picture grid inside it.
 */
package com.welleno.weicharity.ui.home.activity

import android.annotation.SuppressLint
import android.content.Context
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
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.welleno.weicharity.views.SearchFilterDialog
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

class SearchActivity : BaseActivity() {

    /**
     * Message code given to NetworkUtils.search and checked against msg.what, so handler acts only
     * on replies carrying this code.
     */
    var SEARCH = 0
    /**
     * Sent to the filter dialog and to every search; only the dialog callback changes it.
     */
    var state = 0
    /**
     * The same list object is handed to the outer adapter, and handler changes it in place, so
     * adapter and activity always see one list.
     */
    var data = ArrayList<ProjectInfo>()
    private var adapter: BaseAdapter<ProjectInfo>? = null
    //筛选条件
    var type = -1//项目分类
    var beginTime = ""//开始时间
    var endTime = ""//结束时间
    var keyWord = ""//关键字
    //分页
    var hasNextPage = false
    /**
     * Page 1 means a fresh result set: handler clears data only when pageNo is 1, so every entry
     * point that starts a new query must reset it first.
     */
    var pageNo = 1
    private var pageSize = 10
    /**
     * Created in initView, so changeUI reaches it through safe calls.
     */
    private var emptyView: EmptyView? = null

    override fun findViewByIDS() {
    }

    override fun getIntent(intent: Intent?) {

    }

    /**
     * The reply JSON is read from the message Bundle under the key "result".
     */
    @SuppressLint("HandlerLeak")
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            var result = msg?.data?.getString("result")
            var jsonObject = JSON.parseObject(result)
            if (msg.what == SEARCH) {
                // Only a successful reply changes data. A failed one still reaches the delayed
                // cleanup below, so the spinner and progress dialog go away either way.
                if (jsonObject?.getBoolean("success")!!) {
                    Log.i("hong", "成功")
                    hasNextPage = jsonObject.getBoolean("hasNextPage")
                    var list = JSON.parseArray(jsonObject.getString("list"), ProjectInfo::class.java)
                    var info = list as ArrayList<ProjectInfo>
                    // Page 1 replaces the list and later pages append to it. For example, two
                    // pages of 10 leave 20 items in data.
                    if (pageNo == 1) {
                        data.clear()
                    }
                    data.addAll(info)
                    changeUI()
                }
                // Runs 200 ms after every SEARCH reply: it stops the refresh spinner, closes the
                // progress dialog and shows the results area that the entry points hid.
                Handler().postDelayed({
                    findViewById<SwipeRefreshLayout>(R.id.search_swipeRefresh).isRefreshing = false
                    dismissProgressDialog()
                    findViewById<RelativeLayout>(R.id.search_rl_data).visibility = View.VISIBLE
                }, 200)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initView()
        doSearch()
    }

    private fun initView() {
        findViewById<SwipeRefreshLayout>(R.id.search_swipeRefresh).setColorSchemeColors(ContextCompat.getColor(mContext, R.color.themeColor))
        initRecycleView()
        emptyView = EmptyView(this)
        // Opens the filter dialog preloaded with the current type, state and dates.
        findViewById<RelativeLayout>(R.id.top_rl_right).setOnClickListener {
            var bun = Bundle()
            bun.putInt("type", type)
            bun.putInt("state", state)
            bun.putString("beginTime", beginTime)
            bun.putString("endTime", endTime)
            bun.putString("comeFrom", "搜索")
            var dialog = SearchFilterDialog.getInstance(bun)
            dialog.setCallBack(object : SearchFilterDialog.CallBack {
                // Besides the chosen filters, the keyword is re-read from the text field. The
                // search therefore uses whatever is typed, even if the search key was never
                // pressed.
                override fun getChooseData(type1: Int, state1: Int, begintime1: String, endtime1: String) {
                    type = type1
                    state = state1
                    beginTime = begintime1
                    endTime = endtime1
                    pageNo = 1
                    keyWord = findViewById<EditText>(R.id.search_et_search).text.trim().toString()

                    findViewById<RelativeLayout>(R.id.search_rl_data).visibility = View.GONE

                    showProgressDialog("加载中...")
                    doSearch()
                }
            })
            dialog.show(fragmentManager, "search_filter")
        }
        // Only the IME search action starts a query and returns true to consume it. Other actions
        // return false, so their default handling still runs.
        findViewById<EditText>(R.id.search_et_search).setOnEditorActionListener({ _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyWord = findViewById<EditText>(R.id.search_et_search).text.trim().toString()
                findViewById<RelativeLayout>(R.id.search_rl_data).visibility = View.GONE
                showProgressDialog("加载中...")
                pageNo = 1
                doSearch()
                // Hides the soft keyboard once the search has been sent.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                true
            } else false
        })
    }

    private fun initRecycleView() {
        //外层recycleView
        adapter = object : BaseAdapter<ProjectInfo>(this, R.layout.item_project, data) {
            // Binds one project row: the text fields, the avatar, the type icon, the statistics
            // selected by joinType, and the picture grid.
            override fun convert(holder: ViewHolder, position: Int, t: ProjectInfo) {
                holder.texts {
                    setIds(intArrayOf(R.id.item_project_tv_name, R.id.item_project_tv_time, R.id.item_project_tv_title))
                    setTexts(
                            t.userName
                            , t.createDate
                            , t.title
                    )
                }
                //头像
                Glide.with(context).load(t.userPic).into(holder.getView(R.id.item_project_iv_head_pic) as ImageView)
                //类型
                Glide.with(context).load(if (t.activityType != null && t.activityType == 0) R.drawable.icon_project_type_01 else R.drawable.icon_project_type_02).into(holder.getView(R.id.item_project_iv_type) as ImageView)
                holder.text(R.id.item_project_tv_type, t.activityTypeStr)
                // joinType 0 and 2 show three statistics, and 1 shows two and hides the third
                // block. For null or any other value no branch runs, so a recycled row keeps the
                // labels it was last bound with.
                if (t.joinType != null && t.joinType == 0) {
                    //捐赠
                    holder.text(R.id.item_project_tv_des1, "目标金额")
                    holder.text(R.id.item_project_tv_des2, "已筹金额")
                    holder.text(R.id.item_project_tv_des3, "支持次数")
                    holder.text(R.id.item_project_tv_num1, t.price)
                    holder.text(R.id.item_project_tv_num2, t.raisePrice)
                    holder.text(R.id.item_project_tv_num3, t.donCount)
                    holder.v(R.id.item_project_rl_total3, View.VISIBLE)
                } else if (t.joinType != null && t.joinType == 1) {
                    //报名
                    holder.text(R.id.item_project_tv_des1, "报名上限")
                    holder.text(R.id.item_project_tv_des2, "已报名人数")
                    holder.text(R.id.item_project_tv_num1, t.joinCount)
                    holder.text(R.id.item_project_tv_num2, t.joinedCount)
                    holder.v(R.id.item_project_rl_total3, View.GONE)
                } else if (t.joinType != null && t.joinType == 2) {
                    holder.text(R.id.item_project_tv_des1, "预计筹款")
                    holder.text(R.id.item_project_tv_des2, "已筹金额")
                    holder.text(R.id.item_project_tv_des3, "参与人数")
                    holder.text(R.id.item_project_tv_num1, t.price)
                    holder.text(R.id.item_project_tv_num2, t.raisePrice)
                    holder.text(R.id.item_project_tv_num3, t.donCount)
                    holder.v(R.id.item_project_rl_total3, View.VISIBLE)
                }
                // A tap opens the details screen only when isHasDetail is 1, passing referId as
                // activityId.
                holder.itemView.setOnClickListener {
                    if (t.isHasDetail != null && t.isHasDetail == 1) {
                        var intent = Intent(context, TrendsDetailsActivity::class.java)
                        intent.putExtra("activityId", t.referId)
                        startActivity(intent)
                    }
                }
                var recycleView = holder.getView(R.id.item_project_rv_pics) as RecyclerView
                // Counts the blanks needed to fill the last grid row of four. With 5 pictures it
                // is 4 - 5 % 4 = 3, giving 8 cells. With 4 pictures it is 4 - 0 = 4, which size2
                // turns into 0.
                var size = if (t.pics2.size == 0) {
                    0
                } else {
                    4 - t.pics2.size % 4
                }
                var size2 = if (size == 4) {
                    0
                } else {
                    size
                }
                recycleView.visibility = if (t.pics2.size == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                // Padding goes into a copy, so t.pics2 on the item is left unchanged.
                var list = ArrayList<String>()
                list.addAll(t.pics2)
                if (t.pics2.size != 0) {
                    for (index in 0..(size2 - 1)) {
                        list.add("")
                    }
                }
                // Each bind creates a fresh inner adapter and layout manager for this row's
                // pictures.
                var adapter = object : BaseAdapter<String>(context, R.layout.item_project_pics, list) {
                    override fun convert(holder: ViewHolder, position: Int, y: String) {
                        ((holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams as LinearLayout.LayoutParams).apply {
                            // Each cell's height is set to a quarter of Constants.VmWidth less 50
                            // dp.
                            height = (Constants.VmWidth - DensityUtils.dp2px(context, 50F)) / 4
                            (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams = this
                        }
                        // Blank padding cells become INVISIBLE rather than GONE, so they keep
                        // their slot and the grid stays aligned.
                        holder.v(R.id.item_project_iv_pics, if ("" != y) View.VISIBLE else View.INVISIBLE)
                        holder.pic(R.id.item_project_iv_pics, y, R.drawable.bg_pic_empty_1_1)
                        holder.click(R.id.item_project_pics_ll_parent) {
                            if (t.isHasDetail != null && t.isHasDetail == 1) {
                                var intent = Intent(context, TrendsDetailsActivity::class.java)
                                intent.putExtra("activityId", t.referId)
                                startActivity(intent)
                            }
                        }
                        // Opens the picture viewer with t.pics and this cell's position in the
                        // padded list.
                        holder.click(R.id.item_project_iv_pics) {
                            toBigPicture(t.pics, position)
                        }
                    }
                }
                // Vertical scrolling is turned off in the inner grid, so vertical gestures scroll
                // the outer list.
                var gridLayoutManager = object : GridLayoutManager(context, 4) {
                    override fun canScrollVertically(): Boolean = false
                }
                recycleView.layoutManager = gridLayoutManager
                recycleView.adapter = adapter
            }
        }
        var linearLayoutManager = LinearLayoutManager(mContext)
        // Moves to the next page only when the last reply reported one; otherwise reaching the end
        // does nothing.
        var loadingMoreListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                if (hasNextPage) {
                    pageNo++
                    doSearch()
                }
            }
        }
        // Pull-to-refresh starts again from page 1. clear() resets the scroll listener's own
        // paging state before the new query is sent.
        findViewById<SwipeRefreshLayout>(R.id.search_swipeRefresh).setOnRefreshListener() {
            pageNo = 1
            loadingMoreListener.clear()
            findViewById<RelativeLayout>(R.id.search_rl_data).visibility = View.GONE
            showProgressDialog("加载中...")
            doSearch()
        }
        findViewById<RecyclerView>(R.id.search_recycleView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.search_recycleView).addOnScrollListener(loadingMoreListener)
        findViewById<RecyclerView>(R.id.search_recycleView).adapter = adapter
    }

    /**
     * Shows the empty notice when data has no items and hides it otherwise, then rebinds the whole
     * list.
     */
    fun changeUI() {
        if (data.size == 0) {
            emptyView?.setNotify("暂无数据", 1)
        } else {
            emptyView?.setEmptyViewGone()
        }
        adapter?.setInfoList(data)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Sends the query using the field values at the moment of the call. The reply arrives later in
     * handler with what set to SEARCH.
     */
    fun doSearch() {
        NetworkUtils.search(mContext, pageNo, pageSize, keyWord, state, type, beginTime, endTime, SEARCH, handler)
    }
}
