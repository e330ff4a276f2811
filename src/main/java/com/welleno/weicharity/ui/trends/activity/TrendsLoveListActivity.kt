/*
 * Shows a paged, ranked list of donation entries for one activity, plus a separate panel for the
 * current user when the server reports one. onCreate builds the RecyclerView and refresh views,
 * then getData asks NetworkUtils for page pageNo, handing it the handler. The handler parses the
 * JSON reply, replaces or extends the shared data list and calls changeUI, which rebinds the
 * adapter and the user panel. Pull-to-refresh resets pageNo to 1, and scrolling to the end raises
 * it while hasNextPage is true, so pageNo, hasNextPage and data are shared by all these paths.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.TrendsLoveList
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.home.activity.DetailsActivity
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

import de.hdodenhof.circleimageview.CircleImageView

class TrendsLoveListActivity : BaseActivity() {
    /**
     * Request code passed to NetworkUtils and compared with msg.what in the handler; messages
     * carrying any other what are ignored entirely.
     */
    private var LOVELIST: Int = 0
    private var adapter: BaseAdapter<TrendsLoveList>? = null

    private var emptyView: EmptyView? = null

    /**
     * Taken from each successful reply; it starts false, so scrolling to the end does nothing
     * until a reply says another page exists.
     */
    private var hasNextPage: Boolean = false

    private var isHasUser: Boolean = false // 本人是否在列表中
    private var dataUser: TrendsLoveList = TrendsLoveList() // 本人信息
    /**
     * The same list instance is given to the adapter and later to setInfoList, and the handler
     * clears or appends to it in place, so the adapter always sees these rows.
     */
    private var data: ArrayList<TrendsLoveList> = ArrayList() // 列表数据

    /**
     * Stays -1 when the launching intent has no "activityId" extra, and is sent to the request
     * unchanged.
     */
    private var activityId: Int = -1

    /**
     * One-based; while it is 1 the next successful reply replaces the list instead of appending to
     * it.
     */
    private var pageNo: Int = 1
    private var pageSize: Int = 10


    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).text = "爱心贡献榜"
    }

    /**
     * intent!! throws if this hook is given null; a missing extra leaves activityId at its
     * default.
     */
    override fun getIntent(intent: Intent?) {
        activityId = intent!!.getIntExtra("activityId", -1)
    }

    /**
     * The layout must be set before initView because every step there looks views up by id, and
     * getData runs last so a reply always finds the adapter attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trends_love_list)

        initView()
        getData()
    }


    private fun initView() {
        emptyView = EmptyView(this)
        findViewById<SwipeRefreshLayout>(R.id.trends_lovelist_swipeRefresh).setColorSchemeColors(ContextCompat.getColor(mContext, R.color.themeColor))

        initRecycleView()
    }

    private fun initRecycleView() {
        // Binds each row from its TrendsLoveList; because holders are recycled, every view whose
        // state depends on the row is set explicitly on each bind.
        adapter = object : BaseAdapter<TrendsLoveList>(mContext, R.layout.item_love_list, data) {
            override fun convert(holder: ViewHolder, position: Int, t: TrendsLoveList) {

                holder.v(R.id.item_lovelist_trends_ll_parent, View.VISIBLE)
                holder.v(R.id.item_lovelist_rl_des, View.GONE)
                holder.text(R.id.item_lovelist_trends_tv_nickname, t.userName)
                holder.text(R.id.item_lovelist_tv_level, t.userLevelName)
                holder.text(R.id.item_lovelist_trends_tv_num, "${t.price}元")
                holder.text(R.id.item_lovelist_trends_tv_sign, "和${t.userDons.size}人一起贡献爱心")
                Glide.with(context).load(t.userPicUrl).into(holder.getView(R.id.item_lovelist_iv_head) as ImageView)

                holder.v(R.id.item_lovelist_trends_tag_star, if (t.isStar == 1) View.VISIBLE else View.GONE)

                // All four tags are hidden first so a recycled row never keeps the previous row's
                // tag; a type outside 0 to 3 shows no tag at all.
                holder.v(R.id.item_lovelist_trends_tag_person, View.GONE)
                holder.v(R.id.item_lovelist_trends_tag_company, View.GONE)
                holder.v(R.id.item_lovelist_trends_tag_org, View.GONE)
                holder.v(R.id.item_lovelist_trends_tag_gov, View.GONE)
                when (t.type) {
                    0 -> holder.v(R.id.item_lovelist_trends_tag_person, View.VISIBLE)
                    1 -> holder.v(R.id.item_lovelist_trends_tag_company, View.VISIBLE)
                    2 -> holder.v(R.id.item_lovelist_trends_tag_org, View.VISIBLE)
                    3 -> holder.v(R.id.item_lovelist_trends_tag_gov, View.VISIBLE)
                }

                (holder.getView(R.id.item_lovelist_emptyview)).visibility = View.GONE
                // The first three places get a medal and crown, the rest show their number
                when (position) {
                    // Only the top row also shows the spacer view, which every row hid just above.
                    0 -> {
                        (holder.getView(R.id.item_lovelist_iv_rank) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.item_lovelist_iv_crown) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.item_lovelist_tv_rank) as TextView).visibility = View.GONE
                        (holder.getView(R.id.item_lovelist_emptyview)).visibility = View.VISIBLE
                        (holder.getView(R.id.item_lovelist_iv_rank) as ImageView).setImageResource(R.drawable.icon_lovelist_no1)
                        (holder.getView(R.id.item_lovelist_iv_crown) as ImageView).setImageResource(R.drawable.icon_lovelist_crown1)
                        (holder.getView(R.id.item_lovelist_iv_head) as CircleImageView).borderColor = ContextCompat.getColor(mContext, R.color.user_level_No1)
                    }
                    1 -> {
                        (holder.getView(R.id.item_lovelist_iv_rank) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.item_lovelist_iv_crown) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.item_lovelist_tv_rank) as TextView).visibility = View.GONE
                        (holder.getView(R.id.item_lovelist_iv_rank) as ImageView).setImageResource(R.drawable.icon_lovelist_no2)
                        (holder.getView(R.id.item_lovelist_iv_crown) as ImageView).setImageResource(R.drawable.icon_lovelist_crown2)
                        (holder.getView(R.id.item_lovelist_iv_head) as CircleImageView).borderColor = ContextCompat.getColor(mContext, R.color.user_level_No2)
                    }
                    2 -> {
                        (holder.getView(R.id.item_lovelist_iv_rank) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.item_lovelist_iv_crown) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.item_lovelist_tv_rank) as TextView).visibility = View.GONE
                        (holder.getView(R.id.item_lovelist_iv_rank) as ImageView).setImageResource(R.drawable.icon_lovelist_no3)
                        (holder.getView(R.id.item_lovelist_iv_crown) as ImageView).setImageResource(R.drawable.icon_lovelist_crown3)
                        (holder.getView(R.id.item_lovelist_iv_head) as CircleImageView).borderColor = ContextCompat.getColor(mContext, R.color.user_level_No3)
                    }
                    else -> {
                        (holder.getView(R.id.item_lovelist_iv_rank) as ImageView).visibility = View.GONE
                        (holder.getView(R.id.item_lovelist_iv_crown) as ImageView).visibility = View.GONE
                        (holder.getView(R.id.item_lovelist_tv_rank) as TextView).visibility = View.VISIBLE

                        // The rank text comes from the adapter position, not from a field of the
                        // entry, so order follows the server and the page concatenation; position
                        // 3 shows "4".
                        holder.text(R.id.item_lovelist_tv_rank, (position + 1).toString())
                        (holder.getView(R.id.item_lovelist_iv_head) as CircleImageView).borderColor = ContextCompat.getColor(mContext, R.color.trans)

                    }
                }

                // Opens DetailsActivity for this entry, passing its userId under the "id" extra.
                holder.click(R.id.item_lovelist_ll_part1) {
                    val i = Intent(mContext, DetailsActivity::class.java)
                    i.putExtra("id", t.userId)
                    startActivity(i)
                }
            }
        }

        val linearLayoutManager = LinearLayoutManager(mContext)
        // pageNo is raised before the request, so when the reply arrives the handler sees a page
        // above 1 and appends; with pageSize 10, page 2 adds rows 11 to 20.
        val loadingMoreListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                if (hasNextPage) {
                    pageNo++
                    getData()
                }
            }
        }

        // Setting pageNo to 1 before getData makes the reply clear the old rows; the scroll
        // listener's clear() is called first, before the new request.
        findViewById<SwipeRefreshLayout>(R.id.trends_lovelist_swipeRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pageNo = 1
                loadingMoreListener.clear()
                getData()
            }
        })

        // The layout manager is the same instance the scroll listener was built with.
        findViewById<RecyclerView>(R.id.trends_lovelist_recycleView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.trends_lovelist_recycleView).addOnScrollListener(loadingMoreListener)
        findViewById<RecyclerView>(R.id.trends_lovelist_recycleView).adapter = adapter
    }

    /**
     * Fills the pinned panel from dataUser when isHasUser is true and hides it otherwise; changeUI
     * calls it after every successful reply.
     */
    private fun initUserInfo() {

        if (isHasUser) {
            findViewById<LinearLayout>(R.id.trends_lovelist_ll_myinfo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.trends_lovelist_tv_nickname).text = dataUser.userName
            findViewById<RoundTextView>(R.id.trends_lovelist_tv_level).text = dataUser.userLevelName
            findViewById<TextView>(R.id.trends_lovelist_tv_num).text = "${dataUser.price}元"
            findViewById<TextView>(R.id.trends_lovelist_tv_sign).text = "和${dataUser.userDons.size}人一起贡献爱心"
            Glide.with(mContext).load(dataUser.userPicUrl).into(findViewById<CircleImageView>(R.id.trends_lovelist_iv_head))
            findViewById<RoundTextView>(R.id.trends_lovelist_tag_star).visibility = if (dataUser.isStar == 1) View.VISIBLE else View.GONE

            when (dataUser.type) {
                0 -> findViewById<RoundTextView>(R.id.trends_lovelist_tag_person).visibility = View.VISIBLE
                1 -> findViewById<RoundTextView>(R.id.trends_lovelist_tag_company).visibility = View.VISIBLE
                2 -> findViewById<RoundTextView>(R.id.trends_lovelist_tag_org).visibility = View.VISIBLE
                3 -> findViewById<RoundTextView>(R.id.trends_lovelist_tag_gov).visibility = View.VISIBLE
            }



            // rank is matched as the strings "1", "2" and "3" for the medal and crown images; any
            // other value is shown as text, for example "15", with a transparent avatar border.
            when (dataUser.rank) {
                "1" -> {
                    findViewById<ImageView>(R.id.trends_lovelist_iv_rank).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.trends_lovelist_iv_crown).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.trends_lovelist_tv_rank).visibility = View.GONE
                    findViewById<ImageView>(R.id.trends_lovelist_iv_rank).setImageResource(R.drawable.icon_lovelist_no1)
                    findViewById<ImageView>(R.id.trends_lovelist_iv_crown).setImageResource(R.drawable.icon_lovelist_crown1)
                    findViewById<CircleImageView>(R.id.trends_lovelist_iv_head).borderColor = ContextCompat.getColor(mContext, R.color.user_level_No1)
                }

                "2" -> {
                    findViewById<ImageView>(R.id.trends_lovelist_iv_rank).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.trends_lovelist_iv_crown).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.trends_lovelist_tv_rank).visibility = View.GONE
                    findViewById<ImageView>(R.id.trends_lovelist_iv_rank).setImageResource(R.drawable.icon_lovelist_no2)
                    findViewById<ImageView>(R.id.trends_lovelist_iv_crown).setImageResource(R.drawable.icon_lovelist_crown2)
                    findViewById<CircleImageView>(R.id.trends_lovelist_iv_head).borderColor = ContextCompat.getColor(mContext, R.color.user_level_No2)
                }

                "3" -> {
                    findViewById<ImageView>(R.id.trends_lovelist_iv_rank).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.trends_lovelist_iv_crown).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.trends_lovelist_tv_rank).visibility = View.GONE
                    findViewById<ImageView>(R.id.trends_lovelist_iv_rank).setImageResource(R.drawable.icon_lovelist_no3)
                    findViewById<ImageView>(R.id.trends_lovelist_iv_crown).setImageResource(R.drawable.icon_lovelist_crown3)
                    findViewById<CircleImageView>(R.id.trends_lovelist_iv_head).borderColor = ContextCompat.getColor(mContext, R.color.user_level_No3)
                }

                else -> {
                    findViewById<ImageView>(R.id.trends_lovelist_iv_rank).visibility = View.GONE
                    findViewById<ImageView>(R.id.trends_lovelist_iv_crown).visibility = View.GONE
                    findViewById<TextView>(R.id.trends_lovelist_tv_rank).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.trends_lovelist_tv_rank).text = dataUser.rank.toString()
                    findViewById<CircleImageView>(R.id.trends_lovelist_iv_head).borderColor = ContextCompat.getColor(mContext, R.color.trans)
                }
            }


        } else if (!isHasUser) {
            findViewById<LinearLayout>(R.id.trends_lovelist_ll_myinfo).visibility = View.GONE
        }
    }


    /**
     * Shows the empty notice when no rows are held, then rebinds every row with
     * notifyDataSetChanged, which also recomputes the position-based ranks, and finally refreshes
     * the user panel.
     */
    private fun changeUI() {

        if (data.size == 0) {
            emptyView?.setNotify("暂无数据", 1)
        } else {
            emptyView?.setEmptyViewGone()
        }

        adapter?.setInfoList(data)
        adapter?.notifyDataSetChanged()

        initUserInfo()
    }


    /**
     * The current pageNo and pageSize are read at call time, so callers must update pageNo first;
     * the reply is expected back as a Message on handler.
     */
    private fun getData() {
        NetworkUtils.list_love_activity(mContext, activityId, pageNo, pageSize, LOVELIST, handler)
    }


    /**
     * Created with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that builds the activity. It reads the "result" string from the message bundle and parses it
     * with fastjson.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {

            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)


            if (msg.what == LOVELIST) {
                if (jsonObject.getBoolean("success")) {
                    Log.i("hong", "成功")
                    hasNextPage = jsonObject.getBoolean("hasNextPage")
                    isHasUser = jsonObject.getBoolean("isHasUser")

                    // The "list" array is parsed into entries and cast to ArrayList so it can be
                    // appended to data.
                    val infoList = JSON.parseArray(jsonObject.getString("list"), TrendsLoveList::class.java) as ArrayList<TrendsLoveList>
                    var infoUser = TrendsLoveList()

                    // When the reply has no user, dataUser is reset to a fresh default entry, and
                    // initUserInfo then hides the panel.
                    if (isHasUser) {
                        infoUser = jsonObject.getObject("user", TrendsLoveList::class.java)
                    }

                    // The first page replaces the held rows; any later page is appended after the
                    // existing ones.
                    if (pageNo == 1) {
                        data.clear()
                    }

                    data.addAll(infoList)
                    dataUser = infoUser

                    changeUI()
                }

                // The refresh spinner is stopped for every reply with a matching what, including
                // ones where success is false.
                findViewById<SwipeRefreshLayout>(R.id.trends_lovelist_swipeRefresh).isRefreshing = false
            }
        }
    }

}
