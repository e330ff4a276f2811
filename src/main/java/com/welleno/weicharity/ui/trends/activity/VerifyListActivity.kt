/*
 * Shows a paged list of verification entries for the activity id taken from the launching intent.
 * onCreate builds the views and requests page 1. The response comes back through the handler under
 * the code VERIFYLIST, which parses the JSON, replaces or appends to the shared data list, and
 * refreshes the adapter, the empty view and the total line. Pull-to-refresh resets pageNo to 1,
 * and scrolling near the end raises pageNo only while hasNextPage is true. pageNo, hasNextPage,
 * totalNum and data are state shared between these callbacks and the handler.
 */
package com.welleno.weicharity.ui.trends.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.VerifyList
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.utils.DensityUtils
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

class VerifyListActivity : BaseActivity() {


    /**
     * Message what-code passed in getData; the handler's when branch matches on it, so both must
     * use this same value.
     */
    private val VERIFYLIST = 0
    private var data = ArrayList<VerifyList>()
    private var adapter: BaseAdapter<VerifyList>? = null
    private var emptyView: EmptyView? = null
    private var activityId = -1
    private var pageNo = 1
    private var pageSize = 10
    /**
     * Stays false until a successful response sets it, so scrolling cannot request more pages
     * before the first page arrives.
     */
    private var hasNextPage: Boolean = false
    /**
     * Kept as the raw "total" string from the response and rendered by initTotal.
     */
    private var totalNum = ""

    /**
     * Created with the no-argument Handler constructor on the activity's thread, so handleMessage
     * runs where views can be touched.
     */
    internal var handler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            //进行UI操作
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {
                VERIFYLIST -> {
                    val b = jsonObject.getBoolean("success")
                    if (b) {
                        Log.i("hong", "成功")
                        hasNextPage = jsonObject.getBoolean("hasNextPage")
                        totalNum = jsonObject.getString("total")
                        val infoList = JSON.parseArray(jsonObject.getString("list"), VerifyList::class.java) as ArrayList<VerifyList>
                        // Page 1 (first load or refresh) replaces the list, while later pages
                        // append; for example, page 2 with 10 items grows data from 10 to 20 rows.
                        if (pageNo == 1) {
                            data.clear()
                        }
                        data.addAll(infoList)
                        changeUI()
                    } else if (pageNo > 1) {
                        pageNo--
                    }
                    // The spinner is stopped after both success and failure.
                    findViewById<SwipeRefreshLayout>(R.id.verify_list_swipeRefresh).isRefreshing = false
                }
            }
        }
    }

    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).text = "证实列表"
    }

    override fun getIntent(intent: Intent?) {
        // activityId stays -1 when the intent carries no "activityId" extra.
        activityId = intent!!.getIntExtra("activityId",-1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_list)
        initView()
        getData()
    }

    private fun initView() {
        emptyView = EmptyView(this)
        findViewById<SwipeRefreshLayout>(R.id.verify_list_swipeRefresh).setColorSchemeColors(ContextCompat.getColor(mContext,R.color.themeColor))
        initRecycleView()
    }

    private fun initTotal() {
        // Renders the count in orange, followed by the fixed text in grey.
        findViewById<TextView>(R.id.verify_list_tv_total).text = Html.fromHtml("<font color='#ff7d0f'>$totalNum</font><font color='#333333'>位爱心人士为TA证实</font>")
    }

    private fun initRecycleView() {

        adapter = object : BaseAdapter<VerifyList>(mContext, R.layout.item_verify_list, data) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: ViewHolder, position: Int, t: VerifyList) {
                holder.text(R.id.item_verify_list_tv_name, t.name)
                holder.text(R.id.item_verify_list_tv_time, t.createTimeStr)
                holder.text(R.id.item_verify_list_tv_content, t.content)
                holder.text(R.id.item_verify_list_tv_relation, t.relationshipStr)
                // The badge is shown only when isAuthen equals 1.
                holder.v(R.id.item_verify_list_rl_ysm, if (t.isAuthen == 1) View.VISIBLE else View.GONE)
                // Hides the divider under the last row only.
                holder.v(R.id.item_verify_list_divide_line, if (position == data.size -1) View.GONE else View.VISIBLE)
                Glide.with(context).load(t.userPicUrl).into(holder.getView<ImageView>(R.id.item_verify_list_iv_head_pic))
                val recycleView = holder.getView<RecyclerView>(R.id.item_verify_list_rv_pics)
                // Each row gets its own nested adapter over that entry's picUrls.
                val projectInfosAdapter = object : BaseAdapter<String>(context, R.layout.item_project_pics, t.picUrls) {
                    @SuppressLint("SetTextI18n")
                    override fun convert(holder: ViewHolder, position: Int, pic: String) {
                        var params = holder.getView<ImageView>(R.id.item_project_iv_pics).layoutParams as LinearLayout.LayoutParams
                        // Square-ish thumbnails for four columns: for example, a VmWidth of 1080
                        // with 50dp equal to 150px gives (1080 - 150) / 4 = 232px.
                        params.height = (Constants.VmWidth - DensityUtils.dp2px(context, 50f)) / 4
                        holder.getView<ImageView>(R.id.item_project_iv_pics).layoutParams = params

                        holder.pic(R.id.item_project_iv_pics, pic, R.drawable.bg_pic_empty_1_1)
                        holder.click(R.id.item_project_iv_pics) {
                            // Passes the whole picture list and the tapped index.
                            toBigPicture(t.picUrls, position)
                        }

                    }

                }
                // Vertical scrolling is disabled, so touch scrolling inside a row is left to the
                // outer list.
                val gridLayoutManager = object : GridLayoutManager(context, 4) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }

                recycleView.layoutManager = gridLayoutManager
                recycleView.adapter = projectInfosAdapter
            }
        }
        val linearLayoutManager = LinearLayoutManager(mContext)
        //RecycleView滚动监听
        val loadingMoreListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            // Ignored once the last response reported no next page.
            override fun onLoadMore(currentPage: Int) {
                if (hasNextPage) {
                    pageNo ++
                    getData()
                }
            }
        }

        findViewById<SwipeRefreshLayout>(R.id.verify_list_swipeRefresh).setOnRefreshListener {
            // Resets pageNo before requesting, so the handler treats the response as page 1 and
            // clears the old rows.
            pageNo = 1
            // Calls clear() on the scroll listener before the reload starts.
            loadingMoreListener.clear()
            getData()
        }


        findViewById<RecyclerView>(R.id.verify_list_recycleView).apply {
            layoutManager = linearLayoutManager
            addOnScrollListener(loadingMoreListener)
            adapter = this@VerifyListActivity.adapter
        }
    }

    private fun changeUI() {
        // Shows the empty notice when no rows are loaded, otherwise hides it.
        if (data.size == 0) {
            emptyView?.setNotify("暂无数据", 1)
        } else {
            emptyView?.setEmptyViewGone()
        }
        // Hands the adapter the same data list it was built with, then redraws all rows.
        adapter?.setInfoList(data)
        adapter?.notifyDataSetChanged()
        initTotal()
    }

    private fun getData() {
        // Returns at once; the result arrives later as a VERIFYLIST message on the handler.
        NetworkUtils.list_activityConfirm(mContext, activityId, pageNo,pageSize,VERIFYLIST,handler)
    }
}
