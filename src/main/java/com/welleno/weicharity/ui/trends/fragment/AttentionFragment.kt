/*
 * Shows a paged list of users and lets each row be followed or unfollowed. Both requests reply
 * through one Handler, which tells them apart by msg.what: ATTENTION replies replace or extend
 * data, and FOLLOW replies flip isFans on the row held in positionFollow. After each successful
 * reply changeUI runs; the first time it builds the RecyclerView adapter, and afterwards it only
 * redraws it. Every list fetch goes through getData with the current pageNo, and when pageNo is 1
 * the next reply replaces the list.
 */
package com.welleno.weicharity.ui.trends.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.flyco.roundview.RoundRelativeLayout
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.bean.AttentionInfo
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.home.activity.DetailsActivity
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

import org.jetbrains.anko.toast

class AttentionFragment : BaseFragment() {
    /**
     * Reply code the handler matches for list requests; it must differ from FOLLOW or follow
     * replies would be read as list pages.
     */
    private var ATTENTION = 0
    private var data = arrayListOf<AttentionInfo>()
    private var type = 0
    /**
     * Set from each successful list reply; onLoadMore requests another page only while it is true.
     */
    private var hasNextPage = false
    private var pageNo = 1
    private var pageSize = 10
    private var emptyView: EmptyView? = null
    private var adapter: BaseAdapter<AttentionInfo>? = null
    /**
     * Stays false until the first successful list reply reaches changeUI, so a visibility change
     * before then sends no extra request.
     */
    private var pageHasStarted = false
    private val FOLLOW = 1

    /**
     * Must be called before the view is created, since onCreateViews reads arguments with no null
     * check. Returns this so creation and setup can be chained.
     */
    fun init(type: Int): AttentionFragment {
        val bundle = Bundle()
        bundle.putInt("type", type)
        arguments = bundle
        return this
    }

    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {

        val view = inflater!!.inflate(R.layout.fragment_attention, container, false)
        type = arguments.getInt("type")
        initView(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Resetting to page 1 makes the handler clear data before adding the reply, so coming back
        // to the screen reloads from the start instead of appending a duplicate page.
        pageNo = 1
        getData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && pageHasStarted) {
            pageNo = 1
            getData()
        }
    }

    private fun initView(view: View) {
        emptyView = EmptyView(view)
    }

    /**
     * Index into data of the row whose follow button was tapped last; the FOLLOW reply updates
     * that row.
     */
    private var positionFollow = -1
    /**
     * Called only from changeUI while adapter is null, so the adapter is bound once to the data
     * list that the handler keeps filling.
     */
    private fun initRecycleView() {
        adapter = object : BaseAdapter<AttentionInfo>(activity, R.layout.item_user, data) {
            override fun convert(holder: ViewHolder, position: Int, t: AttentionInfo) {
                (holder.getView(R.id.item_user_ll_star_text) as LinearLayout).visibility = View.VISIBLE
                (holder.getView(R.id.item_user_rl_star_follow) as RelativeLayout).visibility = View.VISIBLE
                (holder.getView(R.id.item_user_ll_reply_praise_text) as LinearLayout).visibility = View.GONE
                // Hides the divider under the last row only; with 3 rows, positions 0 and 1 show
                // it and position 2 does not.
                holder.v(R.id.item_user_line, if (position == data.size - 1) View.GONE else View.VISIBLE)
                holder.text(R.id.item_user_tv_star_nickname, t.name)
                holder.text(R.id.item_user_tv_star_sign, t.sign)
                holder.text(R.id.item_user_tv_level, t.userLevelName)
                Glide.with(context).load(t.picUrl).into(holder.getView(R.id.item_user_iv_headPic) as ImageView)
                val rlFollow = holder.getView(R.id.item_user_rl_star_follow_stroke) as RoundRelativeLayout
                val tvFollow = holder.getView(R.id.item_user_tv_star_follow) as TextView
                // Both branches set text, text colour, icon and stroke, so a recycled row never
                // keeps the look of the item it showed before.
                if (t.isFans) {
                    tvFollow.text = "已关注"
                    tvFollow.setTextColor(ContextCompat.getColor(context, R.color.colorGray))
                    (holder.getView(R.id.item_user_iv_star_follow) as ImageView).setImageResource(R.drawable.icon_star_attention_pressed)
                    rlFollow.delegate.strokeColor = ContextCompat.getColor(context, R.color.colorGray)
                } else if (!t.isFans) {
                    tvFollow.text = "关注"
                    tvFollow.setTextColor(ContextCompat.getColor(context, R.color.themeColor))
                    (holder.getView(R.id.item_user_iv_star_follow) as ImageView).setImageResource(R.drawable.icon_star_attention_normal)
                    rlFollow.delegate.strokeColor = ContextCompat.getColor(context, R.color.themeColor)
                }
                holder.click(R.id.item_user_ll_parent) {
                    val intent = Intent(context, DetailsActivity::class.java)
                    intent.putExtra("id", t.id)
                    startActivity(intent)
                }
                // The same request is sent whether or not the row is already followed; the reply's
                // info text decides which way isFans flips.
                holder.click(R.id.item_user_rl_star_follow) {
                    positionFollow = position
                    postData(t.id)
                }
            }
        }
        val mLayoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.attention_recycleView).layoutManager = mLayoutManager
        val loadingMoreListener = object : EndlessRecyclerOnScrollListener(mLayoutManager) {
            // currentPage is ignored and paging is driven by pageNo, so after page 2 a further
            // scroll asks for page 3 only if the last reply set hasNextPage.
            override fun onLoadMore(currentPage: Int) {
                if (hasNextPage) {
                    pageNo += 1
                    getData()
                }
            }
        }
        view.findViewById<RecyclerView>(R.id.attention_recycleView).addOnScrollListener(loadingMoreListener)
        view.findViewById<RecyclerView>(R.id.attention_recycleView).adapter = adapter
    }

    private fun changeUI() {
        if (data.size == 0) {
            emptyView?.setNotify("暂无数据", 1)
        } else {
            emptyView?.setEmptyViewGone()
        }
        if (adapter == null) {
            initRecycleView()
        } else {
            // data is the same list the adapter was built with, so this only redraws its current
            // contents.
            adapter?.infoList = data
            adapter?.notifyDataSetChanged()
        }
        pageHasStarted = true
    }

    private fun getData() {
        NetworkUtils.list_fans(activity, type,pageNo, pageSize, ATTENTION, handler)
    }

    internal fun postData(id: Int) {
        NetworkUtils.new_fans(activity, id, FOLLOW, handler)
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Replies can arrive after the fragment is detached or its view destroyed; returning
            // here keeps changeUI and toast from touching a missing activity or view.
            if (activity == null || view == null) return
            val result = msg.data.getString("result");
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {
                ATTENTION -> {
                    when (jsonObject.getBoolean("success")) {
                        true -> {
                            hasNextPage = jsonObject.getBoolean("hasNextPage")
                            // Page 1 replaces the list and later pages append to it: with 10 rows
                            // held, a page-2 reply of 10 leaves 20.
                            if (pageNo == 1) {
                                data.clear()
                            }
                            data.addAll(JSON.parseArray(jsonObject.getString("list"), AttentionInfo::class.java) as ArrayList<AttentionInfo>)
                            changeUI()
                        }
                        false -> {
                            activity.toast(jsonObject.getString("info"))
                        }
                    }
                }
                FOLLOW -> {
                    when (jsonObject.getBoolean("success")) {
                        true -> {
                            activity.toast(jsonObject.getString("info"))
                            // Only these two exact info strings change the row; any other success
                            // text shows the toast and redraws the rows unchanged.
                            if (jsonObject.getString("info") == "关注成功") {
                                data.get(positionFollow).isFans = true
                            } else if (jsonObject.getString("info") == "取消关注") {
                                data.get(positionFollow).isFans = false
                            }
                            changeUI()
                        }

                        false -> {
                            activity.toast(jsonObject.getString("info"))
                        }
                    }
                }
            }
        }
    }
}
