/*
 * Shows a paged list of the user's exchanged items for one state, fetched from the network and
 * shown in a RecyclerView with pull-to-refresh. Creating the view reads the state from the
 * arguments and sends a request, and the reply comes back through the handler as message 22. The
 * handler replaces or extends the shared data list and then calls changeUI. changeUI wires the
 * adapter, the load-more listener and the refresh listener the first time, and afterwards only
 * notifies the adapter. pageNo is the shared page cursor: resume and refresh set it to 1, and
 * load-more raises it while hasNextPage is true.
 */
package com.welleno.weicharity.ui.mine.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.bean.MyHasChangedInfo
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.ui.mine.activity.MyHasChangedDetailActivity
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener
import kotlinx.android.synthetic.main.fragment_my_has_changed.*
import kotlinx.android.synthetic.main.fragment_my_has_changed.view.*

class MyHasChangedFragment : BaseFragment() {


    var filter_type = 0
    val SUPPORT = 1
    val INITIATE = 2
    val MESSAGE = 3
    var adapter: BaseAdapter<MyHasChangedInfo>? = null
    private var emptyView: EmptyView? = null
    private var hasNextPage = false

    // The default of 4 is replaced in onCreateViews by the value stored through init.
    var state = 4
    var beginTime = ""
    var endTime = ""
    // The adapter is built on this same list object, so the handler changes it in place and then
    // notifies the adapter.
    var data = ArrayList<MyHasChangedInfo>()
    // When pageNo is 1, the next reply replaces the list instead of being added to it.
    private var pageNo = 1
    private var pageSize = 10

    // Returns this so it can be chained after the constructor, and it must run before the view is
    // created because onCreateViews dereferences arguments with !!.
    fun init ( state:Int ) : MyHasChangedFragment {
        val bundle = Bundle ()
        bundle.putInt ( "state", state )
        arguments = bundle
        return this
    }

    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {
        val view = inflater!!.inflate(R.layout.fragment_my_has_changed, container, false)
        state = arguments!!.getInt ( "state" )
        initRecycleView ( view )
        showProgressDialog ( "加载中..." )
        // onResume also requests page 1, so the first display sends this request and the one from
        // onResume.
        getData_2()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Resetting to page 1 makes the reply rebuild the list, so changes made on other screens
        // show up on return.
        pageNo = 1
        getData_2()
    }

    private fun initRecycleView(view: View) {
        view.swipeRefresh_vv.setColorSchemeColors(
                ContextCompat.getColor(activity!!, R.color.themeColor))
        emptyView = EmptyView(view)
    }

    private fun getData_2() {
        NetworkUtilsHYY.MyHasChanged ( activity, state, pageNo, pageSize, 22, handler )
    }

    // Decides on first setup by checking whether the RecyclerView already has an adapter, not the
    // adapter field.
    private fun changeUI() {
        if (data.size == 0) {
            emptyView?.setNotify("暂无数据", 1)
        } else {
            emptyView?.setEmptyViewGone()
        }

        if (my_has_changed_recycleView.adapter != null) {
            adapter?.notifyDataSetChanged()
            return
        }

        val context = this.context!!
        adapter = object : BaseAdapter<MyHasChangedInfo>(context, R.layout.item_my_has_changed, data) {
            override fun convert(holder: ViewHolder, position: Int, t: MyHasChangedInfo) {
                // Only the first row shows the top spacer and hides the divider, and every other
                // row does the reverse.
                if (position == 0) {
                    holder.getView(R.id.item_project_emptyView).visibility = View.VISIBLE
                    holder.getView(R.id.item_project_line).visibility = View.GONE
                } else {
                    holder.getView(R.id.item_project_emptyView).visibility = View.GONE
                    holder.getView(R.id.item_project_line).visibility = View.VISIBLE
                }
                // The store image falls back to a placeholder on error, but the item image has no
                // fallback.
                Glide.with(context).load(t.storePicUrl).error(R.drawable.bg_pic_empty_4_3).into(holder.getView(R.id.item_project_iv_head_picss) as ImageView)
                Glide.with(context).load(t.picUrl).into(holder.getView(R.id.item_pic) as ImageView)
                holder.text(R.id.tv_number, "×${t.quantity}")
                holder.text(R.id.tv_price, "${t.price}币")
                holder.text(R.id.tv_begin_time, "${t.beginTimeStr}至${t.endTimeStr}")
                holder.text(R.id.tv_product_name, t.productName)
                holder.text(R.id.tv_cityStr, t.cityStr)
                holder.text(R.id.item_project_tv_namel, t.storeName)
                holder.text(R.id.item_project_tv_typesl, t.stateStr)
                // States "0" and "1" use the theme colour and "2" and "3" use gray, while any
                // other state keeps the colour left on the recycled view.
                when (t.state) {
                    "0" -> (holder.getView(R.id.item_project_tv_typesl) as TextView).setTextColor(context.getResources().getColor(R.color.themeColor))
                    "1" -> (holder.getView(R.id.item_project_tv_typesl) as TextView).setTextColor(context.getResources().getColor(R.color.themeColor))
                    "2" -> (holder.getView(R.id.item_project_tv_typesl) as TextView).setTextColor(context.getResources().getColor(R.color.colorGray))
                    "3" -> (holder.getView(R.id.item_project_tv_typesl) as TextView).setTextColor(context.getResources().getColor(R.color.colorGray))
                }
                // The listener is set again on each bind, so a recycled row opens the item it
                // currently shows, passing its id as "productId".
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, MyHasChangedDetailActivity::class.java)
                    intent.putExtra ( "productId", t.id )
                    startActivity(intent)
                }
            }
        }
        val layoutManager2 = LinearLayoutManager(activity)
        val loadingMoreListener = object : EndlessRecyclerOnScrollListener(layoutManager2) {
            override fun onLoadMore(currentPage: Int) {
                // pageNo goes up before the reply arrives, and nothing happens when the last reply
                // said there are no more pages.
                if (hasNextPage) {
                    pageNo++
                    getData_2()
                }
            }
        }
        swipeRefresh_vv.setOnRefreshListener {
            pageNo = 1
            // Resets the scroll listener's own tracking together with pageNo, so load-more starts
            // again from the first page.
            loadingMoreListener.clear()
            getData_2()
        }
        my_has_changed_recycleView.addOnScrollListener(loadingMoreListener)
        my_has_changed_recycleView.layoutManager = layoutManager2
        my_has_changed_recycleView.adapter = adapter
    }


    // 22 is the request code passed to NetworkUtilsHYY.MyHasChanged
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Drops replies that arrive after the fragment's view is gone, because the code below
            // touches views from that layout.
            if (this@MyHasChangedFragment.view == null) return
            val result = msg.data.getString("result")
            Log.i("huang", result!!)
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {
                22 -> {
                    val b = jsonObject.getBoolean ( "success" )
                    // Comparing with true treats both a missing and a false "success" as failure.
                    if (b == true) {
                        Log.i("huang", "成功")
                        hasNextPage = jsonObject.getBoolean ( "hasNextPage" )
                        val infoList = JSON.parseArray(jsonObject.getString("list"), MyHasChangedInfo::class.java) as ArrayList<MyHasChangedInfo>
                        if (pageNo == 1){
                            data.clear()
                        }
                        data.addAll(infoList)
                        changeUI()
                    }
                    // The refresh spinner and the progress dialog are closed whether the request
                    // succeeded or not.
                    swipeRefresh_vv.isRefreshing = false
                    dismissProgressDialog()
                }
            }
        }
    }
}
