/*
 * Shows a paged list of collected projects, where each row can open a detail screen or, in manage
 * mode, be selected for deletion. Requests go out through the network helpers, and their JSON
 * replies come back to the shared handler, which tells them apart by message code. A list reply
 * updates data and calls changeUI, which builds the adapter, the paging listener and
 * pull-to-refresh once per view and only refreshes the adapter after that. A delete reply reloads
 * from page one, so the visible list always comes from the server.
 */
package com.welleno.weicharity.ui.mine.fragment

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.bean.ProjectInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.weicharity.utils.DensityUtils
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

class MyCollectionFragment1: BaseFragment(){
    /**
     * Page to request next; it is reset to 1 on refresh or after a delete and raised by load-more.
     */
    private var pageNo = 1
    private var pageSize = 10
    /**
     * Set from each list reply; load-more requests another page only while it is true.
     */
    private var hasNextPage = false
    /**
     * Starts the first page request while the progress dialog is shown; the list branch of the
     * handler dismisses the dialog whether or not the reply succeeded.
     */
    protected override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {
        val view = inflater!!.inflate(R.layout.fragment_my_collection, container, false)
        initView(view)
        showProgressDialog("加载中...")
        getData_2()
        return view
    }

    private fun initView(view: View) {
        emptyView = EmptyView(view)
        view.findViewById<Button>(R.id.my_collection_btn_delete).setOnClickListener {
            delCollect()
        }
    }

    /**
     * Message code for delete replies, passed to del_collect and matched in the handler; it must
     * differ from 22, the list code.
     */
    private var DEL = 0

    /**
     * Gathers the collectId of every checked row into a comma-separated string and posts it.
     */
    private fun delCollect() {

        val index = mutableListOf<Int>().apply {
            for (i in data.indices) {
                if (data[i].isChecked) {
                    add(i)
                } else {
                    continue
                }
            }
        }
        val sb = StringBuffer()
        for (i in index) {
            // Rows before the last data index get a trailing comma. For example, checking rows 0
            // and 2 of five gives "a,b,", which is trimmed below to "a,b".
            if (i != data.size - 1) {
                val refId = data[i].collectId
                sb.append(refId).append(",")
            } else {
                val refId = data[i].collectId
                sb.append(refId)
            }
        }
        // Strips a trailing comma left when the last data row was not among the checked ones; if
        // nothing is checked, ids is an empty string.
        val ids = if (sb.endsWith(",")) {
            sb.substring(0, sb.length - 1)
        } else {
            sb.toString()
        }
        postDataDel(ids)
    }
    private fun getData_2() {
        NetworkUtilsHYY.MyCollectionProject(activity, pageNo, pageSize, 22, handler)
    }
    /**
     * Created without an explicit Looper, so it runs on the thread that creates the fragment; it
     * receives both list and delete replies.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val str = msg.data.getString("result")
            Log.i("huang", str)
            // Both branches parse the same "result" string and read its "success" flag.
            val jsonObject = JSON.parseObject(str)
            when (msg.what) {
                22 -> {
                    val success = jsonObject.getBoolean("success")
                    // The view check skips updating the UI when the reply arrives after the
                    // fragment's view is gone.
                    if (success && view != null) {
                        Log.i("huang", "成功")
                        hasNextPage = jsonObject.getBoolean("hasNextPage")
                        val list = JSON.parseArray(jsonObject.getString("list"), ProjectInfo::class.java) as ArrayList<ProjectInfo>

                        // Only page 1 clears the list, so later pages append to the rows already
                        // loaded.
                        if (pageNo == 1) {
                            this@MyCollectionFragment1.data.clear()
                        }
                        this@MyCollectionFragment1.data.addAll(list)
                        // The empty notice is chosen from the total row count, not from the size
                        // of this page.
                        if (this@MyCollectionFragment1.data.size == 0) {
                            emptyView?.setNotify("还什么都没有哦", 1)
                        } else {
                            emptyView?.setEmptyViewGone()
                        }
                        changeUI()
                    }
                    dismissProgressDialog()
                    // Ends the refresh spinner on every list reply, success or not.
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_collection_project)?.isRefreshing = false
                }
                DEL -> {
                    val success = jsonObject.getBoolean("success")
                    if (success == true) {
                        // After a successful delete, the list is reloaded from page one, which
                        // also clears the removed rows.
                        pageNo = 1
                        getData_2()
                        // Posts the integer 1314 on the default EventBus so subscribers elsewhere
                        // can react to the delete.
                        EventBus.getDefault().post(1314)
                        activity?.toast(jsonObject.getString("info"))
                    } else if (success == false) {
                        activity?.toast(jsonObject.getString("info"))
                    }
                }
            }
        }
    }
    /**
     * Built lazily in changeUI, and its rows hold the same data list instance, so changes to data
     * show after a notify.
     */
    var adapter: BaseAdapter<ProjectInfo>? = null
    var data = ArrayList<ProjectInfo>()
    /**
     * Read by every bind and click; changeManageState sets it.
     */
    var isManageState = false
    /**
     * Runs after every successful page; builds the adapter over data once per view and refreshes it afterwards.
     */
    private fun changeUI() {
        // If the view was recreated, the RecyclerView no longer holds this adapter, so the code
        // falls through and wires a new one.
        if (adapter != null && view.findViewById<RecyclerView>(R.id.my_collection_recycleView).adapter === adapter) {
            adapter?.notifyDataSetChanged()
            return
        }

        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_collection_project).setColorSchemeColors(ContextCompat.getColor(activity, R.color.themeColor))
        adapter = object : BaseAdapter<ProjectInfo>(context, R.layout.item_project, data) {
            override fun convert(holder: ViewHolder, position: Int, t: ProjectInfo) {
                // Only the first row shows the top spacer and hides the divider.
                holder.getView(R.id.item_project_emptyView).visibility = if (position == 0) View.VISIBLE else View.GONE
                holder.getView(R.id.item_project_line).visibility = if (position == 0) View.GONE else View.VISIBLE
                if (isManageState) {
                    holder.v(R.id.item_project_iv_collect, View.VISIBLE)
                    // Pull-to-refresh is turned off during manage mode so a reload cannot replace
                    // the rows being selected.
                    this@MyCollectionFragment1.view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_collection_project).isEnabled = false
                } else {
                    holder.v(R.id.item_project_iv_collect, View.GONE)
                    this@MyCollectionFragment1.view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_collection_project).isEnabled = true
                    // Leaving manage mode clears each row's selection as it rebinds.
                    t.isChecked = false
                }
                (holder.getView(R.id.item_project_iv_collect) as ImageView).setImageResource(if (t.isChecked) R.drawable.icon_collect_project_full else R.drawable.icon_collect_project)
                Glide.with(context).load(t.userPic).into(holder.getView(R.id.item_project_iv_head_pic) as ImageView)
                holder.text(R.id.item_project_tv_num1, t.price)
                holder.text(R.id.item_project_tv_num2, t.raisePrice)
                holder.text(R.id.item_project_tv_num3, t.donCount)
                holder.text(R.id.item_project_tv_title, t.title)
                holder.text(R.id.item_project_tv_time, t.createDate)
                holder.text(R.id.item_project_tv_name, t.userName)
                // An activityType of 0 gets the first type icon; every other value gets the
                // second.
                when (t.activityType) {
                    0 -> {
                        Glide.with(context).load(R.drawable.icon_project_type_01).into(holder.getView(R.id.item_project_iv_type) as ImageView)
                    }
                    else -> {
                        Glide.with(context).load(R.drawable.icon_project_type_02).into(holder.getView(R.id.item_project_iv_type) as ImageView)
                    }
                }
                holder.text(R.id.item_project_tv_type, t.activityTypeStr)
                //按参与类型切换统计栏文案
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
                //设置监听
                holder.itemView.setOnClickListener {
                    // In manage mode a tap toggles the selection, and a full notify redraws the
                    // check icon; otherwise it opens the detail screen with referId.
                    if (isManageState) {
                        t.isChecked = !t.isChecked
                        adapter?.notifyDataSetChanged()
                    } else {
                        val intent = Intent(context, TrendsDetailsActivity::class.java)
                        intent.putExtra("activityId", t.referId)
                        this@MyCollectionFragment1.startActivity(intent)
                    }
                }

                val recycleView = holder.getView(R.id.item_project_rv_pics) as RecyclerView
                recycleView.visibility = if (t.pics2.size == 0) View.GONE else View.VISIBLE
                // Pads the picture grid to a whole number of four-cell rows. For example, 5
                // pictures give (4 - 1) % 4 = 3 blanks, so 8 cells; 4 pictures give 0.
                var num = (4 - t.pics2.size % 4) % 4
                val list = ArrayList<String>()
                list.addAll(t.pics2)
                if (t.pics2.size != 0) {
                    (0 until num).mapTo(list) { "" }
                }
                //设置列表
                val picsAdapter = object : BaseAdapter<String>(context, R.layout.item_project_pics, list) {
                    override fun convert(holder: ViewHolder, position: Int, y: String) {
                        val lp = (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams as LinearLayout.LayoutParams
                        // Cell height is Constants.VmWidth minus 50dp, split over the four
                        // columns.
                        lp.height = (Constants.VmWidth - DensityUtils.dp2px(context, 50f)) / 4
                        (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams = lp

                        // Padding cells are blank strings and become INVISIBLE, so they keep their
                        // grid space but show nothing.
                        holder.v(R.id.item_project_iv_pics, if ("" != y) View.VISIBLE else View.INVISIBLE)
                        holder.pic(R.id.item_project_iv_pics, y, R.drawable.bg_pic_empty_1_1)

                        // Taps on a picture cell behave like taps on the row, so the inner grid
                        // does not swallow row clicks.
                        holder.itemView.setOnClickListener {
                            if (isManageState) {
                                t.isChecked = !t.isChecked
                                adapter?.notifyDataSetChanged()
                            } else {
                                val intent = Intent(context, TrendsDetailsActivity::class.java)
                                intent.putExtra("activityId", t.referId)
                                this@MyCollectionFragment1.startActivity(intent)
                            }
                        }
                        holder.click(R.id.item_project_iv_pics) {
                            if (isManageState) {
                                t.isChecked = !t.isChecked
                                adapter?.notifyDataSetChanged()
                            } else {
                                // Opens the big-picture view from t.pics at the cell's position,
                                // while the grid itself is filled from pics2.
                                toBigPicture(t.pics, position)
                            }
                        }
                    }
                }

                // A grid that cannot scroll vertically lays out every picture, and the outer list
                // does the scrolling.
                val manager = object : GridLayoutManager(context, 4) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                recycleView.layoutManager = manager
                recycleView.adapter = picsAdapter
            }
        }
        val linearLayoutManager = LinearLayoutManager(activity)
        // Tied to the same LinearLayoutManager given to the RecyclerView below; its onLoadMore
        // asks for the next page only when the last reply said there is one.
        val loadingMoreListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                if (hasNextPage) {
                    pageNo++
                    getData_2()
                }
            }
        }
        // A refresh restarts at page one and calls clear on the scroll listener before fetching
        // again.
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_my_collection_project).setOnRefreshListener {
            pageNo = 1
            loadingMoreListener.clear()
            getData_2()
        }
        view.findViewById<RecyclerView>(R.id.my_collection_recycleView).addOnScrollListener(loadingMoreListener)
        view.findViewById<RecyclerView>(R.id.my_collection_recycleView).layoutManager = linearLayoutManager
        view.findViewById<RecyclerView>(R.id.my_collection_recycleView).adapter = adapter
    }
    private fun postDataDel(ids: String) {
        Log.i("hong-collect", "ids = $ids")
        // The reply comes back to the handler under the DEL code.
        NetworkUtils.del_collect(context, ids, 0, DEL, handler)
    }

    private var emptyView: EmptyView? = null
    /**
     * Called from outside the fragment; the notify rebinds every row, so the selection icons
     * appear or hide and pull-to-refresh is switched to match.
     */
    fun changeManageState(isManageState: Boolean) {
        this.isManageState = isManageState

        adapter?.notifyDataSetChanged()
        if (isManageState) {
            // The delete button is only visible while manage mode is on.
            view.findViewById<Button>(R.id.my_collection_btn_delete).visibility = View.VISIBLE
        } else if (!isManageState) {
            view.findViewById<Button>(R.id.my_collection_btn_delete).visibility = View.GONE
        }
    }

}
