/*
 * Shows the user's collected goods in a two-column grid that pages in from the server and lets the
 * user select and delete entries in bulk. Network calls go out with the shared handler and a
 * request code, and the handler's replies update the shared data list and then call changeUI. The
 * first changeUI builds the adapter, paging listener and refresh listener around that list. Manage
 * state, set from outside through changeManageState, decides whether tapping a row toggles its
 * selection or opens the goods detail screen.
 */
package com.welleno.weicharity.ui.mine.fragment

import android.content.Intent
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.bean.MoviesInfo
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.ui.appreciation.activity.MyGoodsDetailActivity
import com.welleno.weicharity.views.EmptyView
import com.welleno.weicharity.views.MyAlertDialog
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

class MyCollectionFragment2 : BaseFragment() {
    private var emptyView: EmptyView? = null

    /**
     * Page to request next; a reply that arrives while this is 1 replaces the list instead of
     * appending to it.
     */
    private var pageNo = 1
    private val pageSize = 10
    /**
     * Taken from the last successful list reply; the load-more listener fetches another page only
     * while this is true.
     */
    private var hasNextPage: Boolean = false
    var type = 0

    val SUPPORT = 1
    val INITIATE = 2
    val MESSAGE = 3
    var beginTime: String = ""
    var endTime: String = ""
    var state: Int = 0
    var filter_type = 0
    /**
     * Read by the adapter at bind and click time, so changing it only takes effect once rows are
     * rebound.
     */
    var isManageState = false
    /**
     * The same list instance is handed to the adapter, so the handler and delCollect change it in
     * place rather than replacing it.
     */
    var data = ArrayList<MoviesInfo>()
    var adapter: BaseAdapter<MoviesInfo>? = null
    private var DEL = 0

    /**
     * Receives every network reply; the request code in msg.what picks the branch, and the JSON
     * text is read from the "result" key of the message bundle.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Replies can arrive after the fragment's view is gone, and every branch touches the
            // view or list UI, so they are dropped.
            if (view == null) return
            val info = msg.getData()
            val response = info.getString("result")
            Log.e("huang", response)
            val json = JSON.parseObject(response)

            when (msg.what) {
                // Paged list reply. For example, with pageNo 2 the new rows are appended after the
                // first ten; with pageNo 1 the old rows are cleared first.
                22 -> {
                    val success = json.getBoolean("success")
                    if (success) {
                        hasNextPage = json.getBoolean("hasNextPage")
                        val data = JSON.parseArray(json.getString("list"), MoviesInfo::class.java) as ArrayList<MoviesInfo>
                        if (pageNo == 1) {
                            this@MyCollectionFragment2.data.clear()
                        }
                        this@MyCollectionFragment2.data.addAll(data)
                        changeUI()
                    }
                    // Stops the refresh spinner even when success is false, so a failed
                    // pull-to-refresh does not spin forever.
                    view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_collection_goods).isRefreshing = false
                }

                24 -> {
                    val success = json.getBoolean("success")
                    if (success) {
                        // mPos was set by GoodsCollect just before the request, so it indexes the
                        // row the user confirmed in the dialog.
                        data.removeAt(mPos)
                        changeUI()
                        toast(json.getString("info"))
                    }
                }

                // Bulk-delete reply: on success it goes back to page 1 and reloads, which also
                // clears the rows that were removed.
                DEL -> {
                    val success = json.getBoolean("success")
                    if (success == true) {
                        pageNo = 1
                        getData_2()// 刷新列表数据
                        EventBus.getDefault().post(1314)
                        toast(json.getString("info"))
                    } else if (success == false) {
                        toast(json.getString("info"))
                    }
                }
            }
        }
    }

    /**
     * The first page is requested before initView runs; the list is drawn only when the handler
     * gets the reply.
     */
    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {
        val view = inflater!!.inflate(R.layout.fragment_my_collection1, container, false)
        getData_2()
        initView(view)
        return view
    }

    private fun initView(view: View) {
        emptyView = EmptyView(view)
        view.findViewById<Button>(R.id.my_goods_btn_delete).setOnClickListener({ delCollect() })//批量删除
    }

    /**
     * Joins the collectId of every checked row with commas. With four rows where rows 1 and 2 are
     * checked, the loop builds "id1,id2," because row 2 is not the last row, and the trailing
     * comma is then cut to give "id1,id2".
     */
    private fun delCollect() {
        val sb = StringBuffer()
        for (i in data.indices) {
            if (data[i].isChecked) {
                if (i != data.size - 1) {
                    sb.append(data[i].collectId).append(",")
                } else {
                    sb.append(data[i].collectId)
                }
            }
        }
        var ids = sb.toString()
        if (sb.endsWith(",")) {
            ids = sb.substring(0, sb.length - 1)
        }
        postDataDel(ids)
    }

    private fun getData_2() {
        NetworkUtilsHYY.MyCollectionGoods(activity, pageNo, pageSize, 22, handler)
    }

    private fun postDataDel(ids: String) {
        Log.i("hong-goods", "ids = $ids")
        NetworkUtils.del_collect(context, ids, 1, DEL, handler)
    }

    private fun changeUI() {
        // An empty list shows the notice text, and a non-empty one hides the empty view.
        if (data.size == 0) {
            emptyView?.setNotify("还什么都没有哦", 1)
        } else {
            emptyView?.setEmptyViewGone()
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_collection_goods).setColorSchemeColors(ContextCompat.getColor(activity, R.color.themeColor))

        // Once the RecyclerView has an adapter, later replies only need a row refresh.
        if (view.findViewById<RecyclerView>(R.id.my_collection_recycleView_goods).adapter != null) {
            adapter?.notifyDataSetChanged()
            return
        }

        // The first call for a view builds the adapter, the scroll listener and the refresh listener
        // around the same data list; later calls only refresh the rows.
        adapter = object : BaseAdapter<MoviesInfo>(context, R.layout.item_edit_production_appreciate2, data) {
            override fun convert(holder: ViewHolder, position: Int, t: MoviesInfo) {
                holder.text(R.id.tv_money2, t.price + "元")
                holder.text(R.id.tv_money, t.exchangePrice + "币")

                (holder.getView(R.id.tv_money2) as TextView).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG//中划线

                holder.text(R.id.tv_name, t.name)
                holder.text(R.id.tv_description, t.cityStr)
                Glide.with(context).load(t.picUrl).error(R.drawable.bg_pic_empty_4_3).into(holder.getView(R.id.iv_pic) as ImageView)
                if (isManageState) {
                    holder.v(R.id.item_goods_iv_collect, View.VISIBLE)
                    // Pull-to-refresh is turned off while rows are selectable, so a reload cannot
                    // reset the list in the middle of a selection.
                    this@MyCollectionFragment2.view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_collection_goods).isEnabled = false
                } else {
                    holder.v(R.id.item_goods_iv_collect, View.GONE)
                    this@MyCollectionFragment2.view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_collection_goods).isEnabled = true
                    // Leaving manage state clears the selection of each row as it is rebound.
                    t.isChecked = false
                }
                val img = holder.getView(R.id.item_goods_iv_collect) as ImageView
                img.setImageResource(if (t.isChecked) R.drawable.icon_collect_good_full else R.drawable.icon_collect_good)

                holder.itemView.setOnClickListener({
                    if (isManageState) {
                        // Flips the row's selection and rebinds every row, which redraws the
                        // filled or empty icon.
                        t.isChecked = !t.isChecked
                        adapter?.notifyDataSetChanged()
                    } else {
                        val intent = Intent(context, MyGoodsDetailActivity::class.java)
                        intent.putExtra("productId", t.id)
                        startActivity(intent)
                    }
                })
            }

        }

        val layoutManager = GridLayoutManager(activity, 2)
        val loadingMoreListener = object : EndlessRecyclerOnScrollListener(layoutManager) {
            override fun onLoadMore(currentPage: Int) {
                // pageNo is raised only when the server reported more pages, so scrolling past the
                // end sends no request.
                if (hasNextPage) {
                    pageNo++
                    getData_2()
                }
            }
        }

        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_collection_goods).setOnRefreshListener {
            pageNo = 1
            // The listener's own paging count is reset along with pageNo, so paging starts again
            // from the top after a refresh.
            loadingMoreListener.clear()
            getData_2()
        }

        view.findViewById<RecyclerView>(R.id.my_collection_recycleView_goods).addOnScrollListener(loadingMoreListener)
        view.findViewById<RecyclerView>(R.id.my_collection_recycleView_goods).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.my_collection_recycleView_goods).adapter = adapter
    }

    /**
     * Row index of a pending single delete; it stays -1 until GoodsCollect stores one.
     */
    var mPos: Int = -1
    /**
     * Asks for confirmation and runs GoodsCollect only when the positive button is pressed.
     */
    private fun logoutDialog(productId: String, position: Int) {
        val dialog = MyAlertDialog(activity)
        dialog.builder().setTitle("温馨提示").setMsg("是否确认删除？")
                .setNegativeButton("取消") {
                }.setPositiveButton("确定") {
                    GoodsCollect(productId, position)
                }.show()
    }

    /**
     * The position is stored before the request because the reply (code 24) carries no row index.
     */
    private fun GoodsCollect(productId: String, position: Int) {
        mPos = position
        NetworkUtilsHYY.MyGoodsCollect(activity, productId, 1, 24, handler)
    }

    /**
     * Rebinds the rows so icons and swipe-refresh follow the new state, and shows the bulk-delete
     * button only in manage state.
     */
    fun changeManageState(isManageState: Boolean) {
        this.isManageState = isManageState
        adapter?.notifyDataSetChanged()

        if (isManageState) {
            view.findViewById<Button>(R.id.my_goods_btn_delete).visibility = View.VISIBLE
        } else if (!isManageState) {
            view.findViewById<Button>(R.id.my_goods_btn_delete).visibility = View.GONE
        }
    }
}
