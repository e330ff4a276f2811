/*
 * Shows a paged list of charity-star users in a RecyclerView with pull-to-refresh and
 * scroll-triggered loading, and lets the user follow one from each row. The list request and the
 * follow request are both given the same Handler, whose handleMessage tells the replies apart by
 * msg.what: STAR for list pages and FOLLOW for follow results. pageNo, hasNextPage and data are
 * shared by the resume, refresh, load-more and handler paths. A page-1 reply replaces data and
 * later pages append to it. A follow reply flips isFans on the row stored in positionFollow, then
 * redraws the list.
 */
package com.welleno.weicharity.ui.home.activity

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
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.flyco.roundview.RoundRelativeLayout
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.CharityStar
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

import org.jetbrains.anko.toast

class CharityStarActivity : BaseActivity() {

    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).text = "公益明星"
    }

    override fun getIntent(intent: Intent?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charity_star)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Every return to the screen reloads from page 1, and paging starts over.
        pageNo = 1
        loadingMoreListener1.clear()
        getData()
    }

    private fun initView() {
        //下拉刷新控件
        findViewById<SwipeRefreshLayout>(R.id.star_swipeRefresh)
                .setColorSchemeColors(ContextCompat.getColor(mContext, R.color.themeColor))

        initRecycleView()
    }

    private var adapter: BaseAdapter<CharityStar>? = null
    /**
     * Must be assigned before use. onResume calls clear() on it, which works because onCreate runs
     * initView, and initView assigns it, before onResume runs.
     */
    private lateinit var loadingMoreListener1: EndlessRecyclerOnScrollListener

    private fun initRecycleView() {
        // The adapter is built over the data list, and changeUI later hands it that same list
        // again.
        adapter = object : BaseAdapter<CharityStar>(this@CharityStarActivity, R.layout.item_user, data) {
            override fun convert(holder: ViewHolder, position: Int, t: CharityStar) {
                (holder.getView(R.id.item_user_ll_star_text) as LinearLayout).visibility = View.VISIBLE
                (holder.getView(R.id.item_user_rl_star_follow) as RelativeLayout).visibility = View.VISIBLE
                (holder.getView(R.id.item_user_ll_reply_praise_text) as LinearLayout).visibility = View.GONE

                // Only the last row hides its divider. With 10 rows, position 9 gets GONE and
                // positions 0 to 8 get VISIBLE.
                holder.v(R.id.item_user_line,
                        if (position == data.size.minus(1)) View.GONE else View.VISIBLE)
                holder.text(R.id.item_user_tv_star_nickname, t.userName)
                holder.text(R.id.item_user_tv_star_sign, t.sign)
                holder.text(R.id.item_user_tv_level, t.userLevelName)
                Glide.with(context).load(t.userPicUrl).into(holder.getView(R.id.item_user_iv_headPic) as ImageView)

                var rlFollow = holder.getView(R.id.item_user_rl_star_follow_stroke) as RoundRelativeLayout
                var tvFollow = holder.getView(R.id.item_user_tv_star_follow) as TextView

                // Both branches set the text, its colour, the icon and the stroke colour, so a
                // recycled row never keeps the other state's look.
                val isFans = t.isFans
                if (isFans) {
                    tvFollow.text = "已关注"
                    tvFollow.setTextColor(ContextCompat.getColor(context, R.color.colorGray))
                    (holder.getView(R.id.item_user_iv_star_follow) as ImageView)
                            .setImageResource(R.drawable.icon_star_attention_pressed)

                    rlFollow.getDelegate().setStrokeColor(ContextCompat.getColor(context, R.color.colorGray))
                } else if (!isFans) {
                    tvFollow.text = "关注"
                    tvFollow.setTextColor(ContextCompat.getColor(context, R.color.themeColor))
                    (holder.getView(R.id.item_user_iv_star_follow) as ImageView)
                            .setImageResource(R.drawable.icon_star_attention_normal)

                    rlFollow.getDelegate().setStrokeColor(ContextCompat.getColor(context, R.color.themeColor))
                }

                //跳转到详情
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, DetailsActivity::class.java)
                    val id = t.id
                    intent.putExtra("id", id)
                    // The row's id and a type of 0 go to DetailsActivity as extras.
                    intent.putExtra("type", 0)
                    startActivity(intent)
                }
                // Follow sends t.userId, not t.id. Only the tapped position is remembered, so a
                // second tap before the first reply arrives overwrites positionFollow.
                holder.click(R.id.item_user_rl_star_follow) {
                    positionFollow = position
                    postData(t.userId)
                }
            }
        }

        val linearLayoutManager = LinearLayoutManager(mContext)

        loadingMoreListener1 = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            // currentPage is ignored and pageNo is the counter. hasNextPage starts false and is
            // only set by a successful list reply, so no extra page loads before that reply says
            // there is one.
            override fun onLoadMore(currentPage: Int) {
                if (hasNextPage) {
                    pageNo++
                    getData()
                }
            }
        }

        //下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.star_swipeRefresh)
                .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    // Refresh resets the same way onResume does: back to page 1 with the scroll
                    // listener's paging cleared.
                    override fun onRefresh() {
                        pageNo = 1
                        loadingMoreListener1.clear()
                        getData()
                    }
                })
        findViewById<RecyclerView>(R.id.star_recycleView).setLayoutManager(linearLayoutManager)
        findViewById<RecyclerView>(R.id.star_recycleView).addOnScrollListener(loadingMoreListener1)
        findViewById<RecyclerView>(R.id.star_recycleView).adapter = adapter
    }

    /**
     * The whole list is redrawn even when only one row's follow state changed.
     */
    private fun changeUI() {
        adapter?.setInfoList(data)  //替换掉之前的数据
        adapter?.notifyDataSetChanged()
    }

    @JvmField
    var data = ArrayList<CharityStar>()

    var positionFollow = -1 //用于记录在那个position关注的
    private var pageNo = 1
    private var pageSize = 10
    /**
     * This 0 is both the list-type argument sent with the request and the msg.what the handler
     * matches for list replies.
     */
    private var STAR = 0

    private var hasNextPage = false


    //获取数据
    private fun getData() {
        NetworkUtils.list_star(mContext, pageNo, pageSize, STAR, handler)
    }

    /**
     * This 1 is both the follow argument to new_fans and the msg.what the handler matches for
     * follow replies.
     */
    private val FOLLOW = 1
    //关注
    fun postData(id: Int) {
        NetworkUtils.new_fans(mContext, id, FOLLOW, handler)
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Every reply carries its JSON text under "result" in the message bundle.
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            val what = msg.what
            if (what == STAR) {  //公益明星列表
                val b = jsonObject.getBoolean("success")
                if (b) {
                    Log.i("hong", "成功")
                    // hasNextPage changes only when success is true, so a failed page keeps the
                    // previous value.
                    hasNextPage = jsonObject.getBoolean("hasNextPage")  //判断是否还有更多的数据加载
                    val infoList = JSON.parseArray(jsonObject.getString("list"), CharityStar::class.java) as ArrayList<CharityStar>
                    // A page-1 reply replaces the list and later pages append. For example, after
                    // page 1 (10 rows) and page 2, data holds 20 rows.
                    if (pageNo == 1)
                        data.clear() //如果是刷新的话，清空数据，重新添加
                    data.addAll(infoList)
                    //获取数据后，改变ui
                    changeUI()
                }
                // The refresh spinner stops whether or not the request succeeded.
                findViewById<SwipeRefreshLayout>(R.id.star_swipeRefresh).isRefreshing = false
            } else if (what == FOLLOW) {  //点击关注按钮进行关注
                val b = jsonObject.getBoolean("success")
                if (b == true) {
                    toast(jsonObject.getString("info"))
                    // The returned info text is shown as a toast and also decides the new follow
                    // state. Any other text leaves isFans unchanged, but the list is still
                    // redrawn.
                    if ("关注成功" == jsonObject.getString("info"))
                    //刷新数据
                        data[positionFollow].isFans = true
                    else if ("取消关注" == jsonObject.getString("info"))
                        data[positionFollow].isFans = false
                    changeUI()
                } else if (b == false) {
                }
            }
        }
    }
}
