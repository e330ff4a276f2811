/*
 * Shows a paged, searchable, filterable list of projects the user launched, with the user's totals
 * above it. Each query goes through getData to NetworkUtils with handler as the reply target. The
 * handler replaces data when pageNo is 1 and appends to it otherwise, then changeUI refreshes the
 * totals, the empty view and the list. pageNo, keyWord, state, activityType and the time range are
 * shared state: search, the filter dialog, pull-to-refresh and endless scroll each set them before
 * calling getData. The list adapter and its refresh and scroll listeners exist only after
 * initRecycleView runs, once a first reply arrives.
 */
package com.welleno.weicharity.ui.mine.activity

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
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.ProjectInfo
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.weicharity.utils.DensityUtils
import com.welleno.weicharity.views.EmptyView
import com.welleno.weicharity.views.SearchFilterDialog
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

/**
 * @描述: 我发起或支持的项目列表
 */

class MyTrendsActivity : BaseActivity() {
    private var emptyView: EmptyView? = null

    val SUPPORT = 1
    val INITIATE = 2
    /**
     * Request code passed to NetworkUtils and compared with msg.what in the handler, so only
     * replies tagged 0 are processed.
     */
    private var TRENDSLIST = 0

    /**
     * Set from each successful reply; the endless-scroll listener asks for another page only while
     * it is true.
     */
    private var hasNextPage: Boolean = false
    var state: Int = 0
    var adapter : BaseAdapter<ProjectInfo>? = null
    var data: ArrayList<ProjectInfo> = arrayListOf()
    /**
     * 1-based page index; while it is 1, the next reply replaces data instead of extending it, and
     * changeUI rebuilds the adapter.
     */
    var pageNo = 1
    private var pageSize = 10
    private var joinState = -1
    /**
     * Sent with every request and read by changeUI to pick the empty-list message; nothing here
     * changes it, so the branch for 1 is the one taken.
     */
    private var type = 1
    override fun onResume() {
        super.onResume()
    }

    /**
     * The progress dialog opened here is closed by the handler when a reply tagged 0 arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_trends)
        showProgressDialog("加载中...")
        getData()
    }

    /**
     * Fills the header texts and wires the filter and search controls; both reset pageNo to 1
     * before requesting, so the reply replaces the current list.
     */
    override fun findViewByIDS() {
        emptyView = EmptyView(this)
        findViewById<TextView>(R.id.top_tv_title).text = "我发起的"
        findViewById<EditText>(R.id.trends_et_searchs).hint = "活动名称"
        findViewById<TextView>(R.id.trends_tv_total23).setText("累计筹款")
        findViewById<TextView>(R.id.trends_tv_total32).setText("发起次数")
        findViewById<RelativeLayout>(R.id.trends_rl_total12).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.trends_rl_filters).setOnClickListener({
            // The dialog is seeded with the current filter values so it opens showing what is
            // already applied; its callback writes the chosen values back before reloading.
            var bundle = Bundle()
            bundle.putInt("type", activityType)
            bundle.putInt("state", state)
            bundle.putString("beginTime", beginTime)
            bundle.putString("endTime", endTime)
            bundle.putString("comeFrom","动态")
            var dialog = SearchFilterDialog.getInstance(bundle)
            dialog.setCallBack(object : SearchFilterDialog.CallBack {
                override fun getChooseData(type: Int, state: Int, begintime: String, endtime: String) {
                    activityType = type
                    // Qualified because the callback parameter named state would otherwise shadow
                    // the activity field.
                    this@MyTrendsActivity.state = state
                    beginTime = begintime
                    endTime = endtime
                    pageNo = 1
                    getData()
                }
            })
            dialog.show(fragmentManager, "search_filter")
        })
        findViewById<EditText>(R.id.trends_et_searchs).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed; returning false for any other action leaves
                // it to default handling.
                var flag = false
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    keyWord = findViewById<EditText>(R.id.trends_et_searchs).getText().toString()
                    pageNo = 1
                    getData()
                    // Toggling the soft input closes the keyboard that is open while the search
                    // text is typed.
                    var imm = getSystemService(Context.INPUT_METHOD_SERVICE) as (InputMethodManager)
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    flag = true
                }
                return flag
            }

        })

    }

    override fun getIntent(intent: Intent?) {

    }
    private val MESSAGE = 3
    var activityType : Int = -1
    var beginTime : String = ""
    var endTime : String = ""
    /**
     * Sends the current paging, keyword and filter values; the result arrives later in handler
     * with what set to TRENDSLIST.
     */
    fun getData() {
        NetworkUtils.list_activity(this, pageNo, pageSize, keyWord, type, state, activityType, beginTime, endTime, TRENDSLIST, handler)
    }

    /**
     * Builds a fresh adapter over data each time it runs, so after a page-1 reply the list starts
     * again at the top.
     */
    private fun initRecycleView() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_initate).setColorSchemeColors(ContextCompat.getColor(mContext, R.color.themeColor))
        adapter = object : BaseAdapter<ProjectInfo>(this, R.layout.item_project, data) {
            override fun convert(holder: ViewHolder, position: Int, t: ProjectInfo) {
                // Only the first row shows the top spacer and hides its divider line.
                if (position == 0) {
                    holder.getView(R.id.item_project_emptyView).visibility = View.VISIBLE
                    holder.getView(R.id.item_project_line).visibility = View.GONE
                } else {
                    holder.getView(R.id.item_project_emptyView).visibility = View.GONE
                    holder.getView(R.id.item_project_line).visibility = View.VISIBLE
                }
                holder.texts {
                    ids = intArrayOf(R.id.item_project_tv_name, R.id.item_project_tv_time, R.id.item_project_tv_title)
                    texts = arrayOf(t.userName, t.createDate, t.title)
                }
                Glide.with(context).load(t.userPic).into(holder.getView(R.id.item_project_iv_head_pic) as ImageView)
                // activityType 0 selects the first type icon; null or any other value selects the
                // second.
                Glide.with(context).load(if(t.activityType != null && t.activityType == 0) R.drawable.icon_project_type_01 else R.drawable.icon_project_type_02 ).into(holder.getView(R.id.item_project_iv_type) as ImageView)
                holder.text(R.id.item_project_tv_type, t.activityTypeStr)
                // joinType picks the numbers shown: 0 and 2 are fund-raising rows with an amount,
                // the raised amount and a count; 1 is a sign-up row with the limit and joined
                // count, and it hides the third column.
                when (t.joinType) {
                    0 -> {
                        holder.text(R.id.item_project_tv_des1, "目标金额")
                        holder.text(R.id.item_project_tv_des2, "已筹金额")
                        holder.text(R.id.item_project_tv_des3, "支持次数")
                        holder.text(R.id.item_project_tv_num1, t.price)
                        holder.text(R.id.item_project_tv_num2, t.raisePrice)
                        holder.text(R.id.item_project_tv_num3, t.donCount)
                        holder.v(R.id.item_project_rl_total3, View.VISIBLE)
                    }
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
                // A row opens the details screen only when isHasDetail is 1, passing referId as
                // activityId.
                holder.click(R.id.item_project_ll_parent, {
                    if (t.isHasDetail == 1) {
                        var intent = Intent(context, TrendsDetailsActivity::class.java)
                        intent.putExtra("activityId", t.referId)
                        startActivity(intent)
                    }
                })
                val recycleView = holder.getView(R.id.item_project_rv_pics) as RecyclerView
                recycleView.visibility = if (t.pics2.size > 0) View.VISIBLE else View.GONE
                // pad the picture list with blanks up to a full row of four
                val count = (4 - t.pics2.size % 4) % 4
                var pics = java.util.ArrayList<String>()
                pics.addAll(t.pics2)
                if (t.pics2.size != 0){
                    for ( i in 0 until count) {
                        pics.add("")
                    }
                }
                var picsAdapter = object : BaseAdapter<String>(context, R.layout.item_project_pics, pics) {
                    override fun convert(holder: ViewHolder, position: Int, s: String) {
                        val layoutParams = holder.getView(R.id.item_project_iv_pics).layoutParams as LinearLayout.LayoutParams
                        // Cell height is the screen width less 50 dp, split over four columns with
                        // integer division; e.g. 1080 px with 50 dp equal to 150 px gives 930 / 4
                        // = 232.
                        layoutParams.height = (Constants.VmWidth - DensityUtils.dp2px(context, 50f)) / 4
                        // Blank padding cells are INVISIBLE rather than GONE so they still hold
                        // their grid slot.
                        holder.v(R.id.item_project_iv_pics, if ("" != s) View.VISIBLE else View.INVISIBLE)
                        holder.pic(R.id.item_project_iv_pics, s, R.drawable.bg_pic_empty_1_1)
                        (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams = layoutParams
                        holder.click(R.id.item_project_pics_ll_parent, {
                            if (t.isHasDetail == 1) {
                                var intent = Intent(context, TrendsDetailsActivity::class.java)
                                intent.putExtra("activityId", t.referId)
                                startActivity(intent)
                            }
                        })
                        // Passes the item's t.pics list and the tapped cell's position to
                        // toBigPicture.
                        holder.click(R.id.item_project_iv_pics, {
                            toBigPicture(t.pics, position)
                        })
                    }
                }
                // Nested scrolling is off so the inner grid does not take scroll gestures from the
                // outer list.
                recycleView.isNestedScrollingEnabled = false
                recycleView.layoutManager = GridLayoutManager(context, 4)
                recycleView.adapter = picsAdapter
            }
        }
        var linearLayoutManager = LinearLayoutManager(mContext)
        var loadingMoreListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                // pageNo rises past 1 here, so the handler appends the reply instead of replacing
                // the list.
                if (hasNextPage) {
                    pageNo++
                    getData()
                }
            }
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_initate).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The scroll listener is cleared along with resetting pageNo to 1, so both restart
                // paging together.
                pageNo = 1
                loadingMoreListener.clear()
                getData()
            }
        })
        // Removing earlier listeners first stops repeated initRecycleView calls from stacking
        // several load-more listeners on the same list.
        findViewById<RecyclerView>(R.id.trends_recycleView_my).clearOnScrollListeners()
        findViewById<RecyclerView>(R.id.trends_recycleView_my).addOnScrollListener(loadingMoreListener)
        findViewById<RecyclerView>(R.id.trends_recycleView_my).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.trends_recycleView_my).adapter = adapter

    }

    private var keyWord: String = ""
    private var dataUser = com.welleno.weicharity.bean.UserInfo()
    /**
     * Created on the activity's thread, so it can update views directly; each message is expected
     * to carry a JSON string under "result" in its bundle.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val result = msg.getData().getString("result")
            val jsonObject = JSON.parseObject(result)
            if (msg.what == TRENDSLIST) {
                val b = jsonObject.getBoolean("success")
                if (b) {
                    Log.i("hong", "成功")
                    hasNextPage = jsonObject.getBoolean("hasNextPage")
                    joinState = jsonObject.getIntValue("joinState")
                    var list: ArrayList<ProjectInfo> = JSON.parseArray(jsonObject.getString("list"), ProjectInfo::class.java) as ArrayList<ProjectInfo>
                    var listUser = jsonObject.getObject("user", UserInfo::class.java) as UserInfo
                    // A page-1 reply replaces the list; later pages append, e.g. a third page of
                    // 10 items grows 20 rows to 30.
                    if(pageNo == 1){
                        data.clear()
                    }
                    data.addAll(list)
                    this@MyTrendsActivity.dataUser = listUser
                    changeUI()
                } else if (adapter == null) {
                    initRecycleView()
                }
                // The progress dialog and the refresh spinner are closed whether or not the reply
                // reports success.
                dismissProgressDialog()
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_initate).isRefreshing = false
            }
        }
    }

    /**
     * Runs only after a successful reply has updated data and dataUser.
     */
    private fun changeUI() {
        findViewById<TextView>(R.id.trends_tv_num23).setText(dataUser.raisePrice)
        findViewById<TextView>(R.id.trends_tv_num33).setText(dataUser.raiseCount)
        // The empty-view message depends on type: 0 is for supported projects, 1 for launched
        // ones.
        if (data.size == 0) {
            when (type) {
                0 -> emptyView?.setNotify("您还没有支持项目，快去帮忙吧", 2)
                1 -> emptyView?.setNotify("您还未发起项目哦", 2)
            }
        } else {
            emptyView?.setEmptyViewGone()
        }
        // Page 1 rebuilds the adapter; later pages hand the same data list to the existing adapter
        // and redraw every row.
        if (pageNo == 1) {
            initRecycleView()
        } else {
            adapter?.infoList = data
            adapter?.notifyDataSetChanged()
        }
    }
}
