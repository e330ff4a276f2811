/*
 * Shows the user's VV coin record list page by page, with their current balance and total
 * exchanged coins. onCreate shows a progress dialog and asks for page 1 through getData_2, and
 * NetworkUtilsHYY replies to `handler` with request code 22. On success the handler fills the
 * shared `data` list, writes both balances and calls changeUI, which redraws the list.
 * Pull-to-refresh sets pageNo back to 1, and scrolling to the end asks for the next page only
 * while the last reply set hasNextPage. pageNo is shared by all of these paths.
 */
package com.welleno.weicharity.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.MyVVMoneyInfo
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

import org.greenrobot.eventbus.EventBus

class MyVVMoneyActivity : BaseActivity(){
    var filter_type = 0
    /**
     * Set from each successful reply and read by the load-more listener; it stays false until the
     * first success, so no extra page is asked for before then.
     */
    private var hasNextPage = false
    var adapter: BaseAdapter<MyVVMoneyInfo>? = null
    private var emptyView: EmptyView? = null
    var state = 0
    var type = 0
    val SUPPORT = 0x01
    val INITIATE = 0x02
    val MESSAGE = 0x03
    var beginTime = ""
    var endTime = ""
    /**
     * Backs the adapter: a page-1 reply replaces its contents and later pages are appended.
     */
    var data = ArrayList<MyVVMoneyInfo>()
    /**
     * One-based page used by the next request: scrolling raises it, refresh sets it to 1 and the
     * handler lowers it after a failed later page.
     */
    private var pageNo = 1
    /**
     * Rows asked for per request, sent with pageNo on every call.
     */
    private var pageSize = 10
    override fun getIntent(intent: Intent?) {

    }

    override fun findViewByIDS() {
        emptyView = EmptyView(this)
        findViewById<TextView>(R.id.top_tv_title).text= "我的VV币"
        initRecycleView()

        findViewById<TextView>(R.id.thanks_store).setOnClickListener {
            EventBus.getDefault().post(901)
            finish()
        }
        findViewById<TextView>(R.id.exchange_goods).setOnClickListener {
            startActivity(Intent(this, MyHasChangedActivity::class.java))
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_vv_money)
        showProgressDialog("加载中...")
        getData_2()
    }

    override fun onResume() {
        super.onResume()

    }

    private fun initRecycleView() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_vv_money).setColorSchemeColors(ContextCompat.getColor(mContext, R.color.themeColor))
        adapter = object : BaseAdapter<MyVVMoneyInfo>(this, R.layout.item_my_vv_money, data) {
            override fun convert(holder: ViewHolder, position: Int, t: MyVVMoneyInfo) {
                // Type "0" is shown as a donation credit with "+" in the theme colour, and any
                // other type, null included, as an exchange debit with "-" in red; for example
                // type "0" with balance "5" shows "+5".
                if("0"==data[position].type){
                    holder.text(R.id.tv_title,"捐款赠送  项目："+data[position].remark)
                    holder.text(R.id.tv_my_vv_money_money,"+"+data[position].balance)
                    holder.getView<TextView>(R.id.tv_my_vv_money_money).setTextColor(context.resources.getColor(R.color.themeColor))
                }else{
                    holder.text(R.id.tv_title,"兑换商品  商品："+data[position].remark)
                    holder.text(R.id.tv_my_vv_money_money,"-"+data[position].balance)
                    holder.getView<TextView>(R.id.tv_my_vv_money_money).setTextColor(context.resources.getColor(R.color.colorRed))
                }
                val timeStr = data[position].createTimeStr
                holder.text(R.id.tv_my_vv_time, timeStr)
                holder.itemView.setOnClickListener {
                }

            }
        }
        val linearLayoutManager = LinearLayoutManager(mContext)
        val loadingMoreListener_1 = object : EndlessRecyclerOnScrollListener(linearLayoutManager){
            override fun onLoadMore(currentPage: Int) {
                // When the last reply said there are no more pages, reaching the end does nothing
                // and pageNo stays as it is.
                if (hasNextPage) {
                    pageNo++
                    getData_2()

                }
            }
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_vv_money).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // With pageNo at 1 the handler clears `data` before adding the reply, so the
                // refresh replaces the list instead of growing it.
                pageNo = 1
                loadingMoreListener_1.clear()
                getData_2()

            }
        })
        // initRecycleView runs again from changeUI after each page-1 load, so old scroll listeners
        // are removed first and only the newest load-more listener stays attached.
        findViewById<RecyclerView>(R.id.recyclerview_my_vv_money).clearOnScrollListeners()
        findViewById<RecyclerView>(R.id.recyclerview_my_vv_money).addOnScrollListener(loadingMoreListener_1)
        findViewById<RecyclerView>(R.id.recyclerview_my_vv_money).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recyclerview_my_vv_money).adapter = adapter
    }


    private fun getData_2() {
        // The 22 passed here is the code the handler matches in its `when`, and the request uses
        // pageNo and pageSize as they are at the time of the call.
        NetworkUtilsHYY.MyVVMoney(mContext,pageNo,pageSize, 22, handler)
    }

    /**
     * A Handler built without a Looper uses the looper of the creating thread, which is the main
     * thread during activity construction, so handleMessage may touch views directly.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val result = msg.data.getString("result")
            Log.i("huang", result)
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {

                22 -> {
                    val b = jsonObject.getBoolean("success")
                    // On failure the list and balances are left as they were, the progress dialog is
                    // closed and the page number goes back to the last loaded page.
                    if(b){
                        Log.i("huang", "成功")
                        hasNextPage = jsonObject.getBoolean("hasNextPage")
                        val infoList = JSON.parseArray(jsonObject.getString("list"), MyVVMoneyInfo::class.java) as ArrayList<MyVVMoneyInfo>
                        // Example: after a refresh with 25 rows shown, a page-1 reply with 10 rows
                        // leaves 10 rows, while a page-3 reply with 10 rows would make 35.
                        if (pageNo == 1) {
                            data.clear()
                        }
                        data.addAll(infoList)
                        findViewById<TextView>(R.id.tv_my_vv_money).text = jsonObject.getString("balance")
                        findViewById<RoundTextView>(R.id.tv_has_used_money).text = "已兑换VV币:"+jsonObject.getString("useBalance")
                        changeUI()
                        dismissProgressDialog()
                    }else{
                        dismissProgressDialog()
                        if (pageNo > 1) {
                            pageNo--
                        }
                    }
                    // Runs after both success and failure, so the refresh spinner always stops
                    // once a code-22 reply arrives.
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_vv_money).isRefreshing = false
                }
            }
        }
    }

    private fun changeUI() {
        if (data.size == 0) {
            if (emptyView != null) {
                emptyView!!.setNotify("暂无数据", 1)
            }
        } else {
            if (emptyView != null) {
                emptyView!!.setEmptyViewGone()
            }
        }
        // A page-1 load builds a new adapter and scroll listener over the same `data` list, while
        // later pages only pass the grown list to the existing adapter and refresh it.
        if(pageNo==1) {
            initRecycleView()
        }else{
            adapter?.setInfoList(data)
            adapter?.notifyDataSetChanged()
        }
    }

}
