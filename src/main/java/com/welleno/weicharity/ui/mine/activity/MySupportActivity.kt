/*
 * Shows the user's supported projects as a paged list with search, filters and running totals.
 * Every request goes through getData_2, which sends the current page, keyword and filter fields to
 * NetworkUtilsHYY.list_support along with handler. The reply comes back as a Message whose
 * "result" JSON string handler parses into data and dataUser, and then changeUI refreshes the
 * totals, the empty notice and the list. Search, filter and pull-to-refresh reset pageNo to 1 so
 * the reply replaces data, while scrolling to the end raises pageNo so the reply is appended. The
 * filter fields persist between requests, so a new keyword keeps the last chosen filters.
 */
package com.welleno.weicharity.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.ProjectInfo
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.views.EmptyView
import com.welleno.weicharity.views.SearchFilterDialog
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener
import kotlinx.android.synthetic.main.activity_my_trends.*

/**
 * 我支持的
 */
class MySupportActivity : BaseActivity() {
    val SUPPORT = 1  // 我支持的
    val INITIATE = 2  //我发起的
    var data = arrayListOf<ProjectInfo>()
    internal var pageNo = 1
    private var pageSize = 10
    // type is only read in changeUI to pick the empty-list message, and nothing in this class
    // assigns it, so it stays 0.
    private var type: Int = 0       //1=我发起的   0=我支持的
    private var joinState = -1       //参与状态
    private val MESSAGE = 3
    // adapter stays null until the first reply is handled, and handler relies on that null to
    // build the list even when the first request fails.
    var adapter: BaseAdapter<ProjectInfo>? = null
    internal var activityType = -1  //活动项目
    internal var state = 0        //活动进程
    internal var beginTime = ""               //活动开始时间
    internal var endTime = ""                 //活动结束时间
    private var keyWord = ""                 //关键字
    // TRENDSLIST is passed to list_support as the message code and matched again in handler, so
    // both places must see the same value.
    private var TRENDSLIST = 0
    var filter_type = 0
    private var dataUser = UserInfo()
    private var emptyView: EmptyView? = null
    // Set from each successful reply and checked in onLoadMore, so no further page is requested
    // before the first reply or after the last page.
    private var hasNextPage = false

    override fun findViewByIDS() {
        emptyView = EmptyView(this)
        top_tv_title.text = "我支持的"
        trends_tv_total1.text = "累计爱心"
        trends_tv_total23.text = "累计次数"
        trends_tv_total32.text = "帮助项目"
        tvsl.text = "元"
        tv3.text = "个"
        tv_danwei.text = "次"
        trends_rl_total12.visibility = View.VISIBLE
        trends_et_searchs.hint = "活动名称或发起者名称"
        // The dialog is seeded with the current filter values so it reopens showing the last
        // choice; its callback stores the new values and reloads from page 1, keeping keyWord.
        trends_rl_filters.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", activityType)
            bundle.putInt("state", state)
            bundle.putString("beginTime", beginTime)
            bundle.putString("endTime", endTime)
            bundle.putString("comeFrom", "动态")
            SearchFilterDialog
                    .getInstance(bundle)
                    .apply {
                        setCallBack(SearchFilterDialog.CallBack { type, state, begintime, endtime ->
                            activityType = type
                            this@MySupportActivity.state = state
                            beginTime = begintime
                            endTime = endtime
                            pageNo = 1
                            getData_2()
                        })
                    }.show(fragmentManager, "search_filter")
        }
        // Only the search action is consumed here; any other action returns false so the edit text
        // handles it as usual.
        trends_et_searchs.setOnEditorActionListener(TextView.OnEditorActionListener { view, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    keyWord = trends_et_searchs.text.toString()
                    pageNo = 1
                    getData_2()
                    val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // this toggle is meant to hide the keyboard after a search.
                    im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                    return@OnEditorActionListener true
                }
            }
            false
        })
    }


    override fun getIntent(intent: Intent?) {
    }

    // The progress dialog shown here is only dismissed once handler processes the reply to this
    // first request.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_trends)
        showProgressDialog("加载中...")
        getData_2()
    }

    override fun onResume() {
        super.onResume()
    }

    // Rebuilds the adapter, layout manager and load-more listener on every call, and changeUI
    // calls it on each first-page reply, so a refresh replaces the whole list setup.
    private fun initRecycleView() {
        swipeRefresh_my_initate.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.themeColor))
        adapter = object : BaseAdapter<ProjectInfo>(this@MySupportActivity, R.layout.item_my_support, data) {
            override fun convert(holder: ViewHolder, position: Int, t: ProjectInfo) {
                holder.text(R.id.tv_titlse,t.title)
                holder.text(R.id.tv_timel,t.state)
                holder.text(R.id.tv_support_time,t.supportTime)
                // joinType picks the label, amount text and icon; any other value leaves those
                // views with whatever they showed before. For type 2, supportPrice "0" shows the
                // sign-up text, while "50" shows "50元".
                when(t.joinType){
                    0 ->{
                        holder.text(R.id.tv_types,"大病求助")
                        holder.text(R.id.tv_support_price,t.supportPrice+"元")
                        holder.getView<ImageView>(R.id.img_label).setImageResource(R.drawable.dynamic_qz_icon)
                    }
                    1 ->{
                        holder.text(R.id.tv_types,"爱心活动")
                        holder.text(R.id.tv_support_price,"报名")
                        holder.getView<ImageView>(R.id.img_label).setImageResource(R.drawable.dynamic_bm)
                    }
                    2 ->{
                        holder.text(R.id.tv_types,"爱心活动")
                        holder.text(R.id.tv_support_price,if (t.supportPrice == "0") "报名" else t.supportPrice+"元")
                        holder.getView<ImageView>(R.id.img_label).setImageResource(R.drawable.dynamic_bm)
                    }
                }
                holder.itemView.setOnClickListener { v ->
                    val intent = Intent(context,TrendsDetailsActivity::class.java)
                    intent.putExtra("activityId",t.referId)
                    startActivity(intent)
                }
            }

        }
        val linearLayoutManager = LinearLayoutManager(mContext)
        val loadingMoreListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                // Without this check, scrolling past the last page would keep raising pageNo and
                // sending requests.
                if (hasNextPage){
                    pageNo++
                    getData_2()
                }
            }
        }
        swipeRefresh_my_initate.setOnRefreshListener {
            pageNo = 1
            loadingMoreListener.clear()
            getData_2()
        }
        // Clearing old listeners first stops repeated calls from stacking several load-more
        // listeners on the same view.
        trends_recycleView_my.clearOnScrollListeners()
        trends_recycleView_my.addOnScrollListener(loadingMoreListener)
        trends_recycleView_my.layoutManager = linearLayoutManager
        trends_recycleView_my.adapter = adapter
    }

    //*****handler*******

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The reply JSON travels as the "result" string in the message's data bundle.
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            Log.e("huang", "===" + jsonObject.toString())
            when (msg.what) {
                TRENDSLIST -> {
                    val b = jsonObject.getBoolean("success")
                    if (b) {
                        Log.i("hong", "成功")
                        // A successful reply is expected to carry hasNextPage, joinState, a "list"
                        // array of projects and a "user" object with the totals.
                        hasNextPage = jsonObject.getBoolean("hasNextPage")
                        joinState = jsonObject.getIntValue("joinState")
                        val infoList = JSON.parseArray(jsonObject.getString("list"), ProjectInfo::class.java) as ArrayList<ProjectInfo>
                        val infoUser = jsonObject.getObject("user", UserInfo::class.java) as UserInfo
                       // Page 1 replaces the list and later pages append to it; for example, a
                       // 10-item page 1 followed by a 10-item page 2 leaves 20 items in data.
                       if (pageNo == 1) data.clear()
                        data.addAll(infoList)
                        dataUser = infoUser
                        changeUI()
                    } else if (adapter == null) {
                        initRecycleView()
                    }
                    // The progress dialog from onCreate and the refresh spinner are both stopped
                    // whichever way the reply went.
                    dismissProgressDialog()
                    swipeRefresh_my_initate.isRefreshing = false
                }
            }
        }
    }

    //*******NetWorks***********
    internal fun getData_2(){
        NetworkUtilsHYY.list_support(this,pageNo,pageSize,keyWord,state,activityType,
                beginTime,endTime,TRENDSLIST,handler)
    }

    // The three totals come from the user object of the latest successful reply, whatever page it
    // was for.
    private fun changeUI() {
        trends_tv_num11.setText(dataUser.donPrice)
        trends_tv_num23.setText(dataUser.donCount)
        trends_tv_num33.setText(dataUser.projectCount)
        // The empty notice is shown only when no page has returned any item.
        if (data.size == 0){
            when(type){
                0 -> emptyView?.setNotify("您还没有支持项目，快去帮忙吧",2)
                1 -> emptyView?.setNotify("您还未发起项目哦",2)
            }
        } else {
            emptyView?.setEmptyViewGone()
        }
        // On page 1 the whole list setup is rebuilt around data; on later pages the existing
        // adapter is pointed at the grown list and told to redraw.
        if (pageNo == 1){
            initRecycleView()
        } else {
            adapter?.infoList = data
            adapter?.notifyDataSetChanged()
        }
    }

}
