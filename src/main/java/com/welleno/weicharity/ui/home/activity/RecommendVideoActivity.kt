/*
 * Shows recommended videos as a paged list with pull-to-refresh and load-on-scroll, and plays each
 * item inline in a JZVideoPlayer-based player. getData sends a page request, and its reply passes
 * through a guard handler to the shared handler. That handler merges the page into data and
 * redraws through changeUI. When an integer EventBus event arrives, the URL now playing is matched
 * to a list item and a play-count request is sent; its reply updates that item's views and marks
 * it as playing. Refresh, a playing row leaving the screen, and onPause each release the players
 * and clear every isPlaying flag.
 */
package com.welleno.weicharity.ui.home.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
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

import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerManager

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.RecommendVideo
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.utils.MyJZVideoPlayerStandard
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

import kotlinx.android.synthetic.main.activity_recommend_video.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 推荐 进来列表
 */
class RecommendVideoActivity : BaseActivity() {

    private var emptyView: EmptyView? = null

    //推荐视频
    private var adapter: BaseAdapter<RecommendVideo>? = null
    /**
     * Request codes: VIDEO and ADD_VIDEO are passed to the network calls and compared with
     * msg.what in handler to tell a page reply from a play-count reply.
     */
    private var VIDEO = 0
    /**
     * Set from each successful page reply; onLoadMore asks for another page only while it is true.
     */
    private var hasNextPage = false
    /**
     * Backing list shared with the adapter; a page-1 reply replaces its contents and later pages
     * append to it.
     */
    private var data: ArrayList<RecommendVideo> = ArrayList()
    /**
     * Index into data that onEvent sets and the play-count reply reads; it stays -1 until a played
     * URL matches an item.
     */
    private var currentPlayingPosition = -1
    /**
     * Example with pageSize 10: pageNo 1 loads items 1-10, and scrolling to the end with
     * hasNextPage true moves it to 2 and appends items 11-20.
     */
    private var pageNo: Int = 1
    private var pageSize: Int = 10
    /**
     * Incremented on each pull-to-refresh; getData captures it so that replies to older requests
     * can be recognised.
     */
    private var refreshCount = 0

    private val ADD_VIDEO = 1

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The reply arrives as a JSON string under the key result in the message bundle.
            val result = msg.data.getString("result")
            val response = JSON.parseObject(result)

            if (msg.what == VIDEO) {//视频列表
                val re = response.getBoolean("success")
                if (re) {
                    Log.i("hong","成功")
                    hasNextPage = response.getBoolean("hasNextPage")
                    val infoList = JSON.parseArray(response.getString("list"), RecommendVideo::class.java)
                    // Page 1 means a fresh load or a refresh, so the old items are removed before
                    // the new ones are added.
                    if (pageNo == 1) {
                        data.clear()
                    }
                    data.addAll(infoList)
                }
                // Runs even when success is false, so the empty view and the refresh spinner are
                // updated either way.
                changeUI()
                video_swipeRefresh.isRefreshing = false
            } else if (msg.what == ADD_VIDEO) {
                val re = response.getBoolean("success")
                if (re == true) {
                    // Only one item ends up marked as playing, because all flags are cleared
                    // before the matched item is set.
                    for (i in data.indices) {
                        data[i].isPlaying = false
                    }
                    data[currentPlayingPosition].views = response.getIntValue("views")
                    data[currentPlayingPosition].isPlaying = true
                    adapter?.notifyDataSetChanged()
                    Log.i("video", "点击播放-计数成功")
                } else if (re == false) {
                    Log.i("video", "点击播放-计数失败")
                }
            }
        }
    }

    override fun getIntent(intent: Intent?) {

    }

    override fun findViewByIDS() {
        top_tv_title.text = "推荐视频"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_video)

        initView()
        getData()
    }

    private fun initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initRecycleView()
        emptyView = EmptyView(this)
    }

    private fun initRecycleView() {
        video_swipeRefresh.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.themeColor))
        adapter = object : BaseAdapter<RecommendVideo>(this, R.layout.item_recommend_video, data) {
            override fun convert(holder: ViewHolder, position: Int, t: RecommendVideo) {
                // A playing item only gets its view count rewritten, so notifyDataSetChanged after
                // a play-count reply does not call setUp or reload the thumbnail on the player in
                // use.
                if (t.isPlaying) {//播放中的
                    holder.text(R.id.item_video_tv_views, t.views.toString())
                } else {
                    val remark = t.remark
                    holder.text(R.id.item_video_title, remark)
                    holder.text(R.id.item_video_tv_views, t.views.toString())
                    val tag = holder.getView(R.id.item_video_tag) as RoundTextView
                    tag.delegate.setStrokeColor(Color.parseColor(t.color))
                    tag.setTextColor(Color.parseColor(t.color))
                    tag.setText(t.typeName)
                    val player = holder.getView(R.id.item_video_player) as MyJZVideoPlayerStandard
                    player.setUp(t.linkAddressUrl, 1)//设置播放类型
                    Glide.with(getContext()).load(t.picUrl).fitCenter().error(R.drawable.bg_pic_empty_video).into(player.thumbImageView)
                }
            }
        }
        val linearLayoutManager = LinearLayoutManager(mContext)
        val loadingMoreListener1 = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                // pageNo advances only when a request is actually sent, so it always names the
                // last page asked for.
                if (hasNextPage) {
                    pageNo++
                    getData()
                }
            }
        }
        video_swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Resetting pageNo and bumping refreshCount before getData means the page-1 reply
                // replaces data, while any reply still in flight for older pages is dropped.
                pageNo = 1
                refreshCount++
                loadingMoreListener1.clear()
                // Players are released and flags cleared so that no item keeps isPlaying after the
                // list reloads.
                JZVideoPlayer.releaseAllVideos()
                clearPlaying()
                getData()
            }
        })
        video_recycleView.layoutManager = linearLayoutManager
        video_recycleView.addOnScrollListener(loadingMoreListener1)
        video_recycleView.adapter = adapter

        video_recycleView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View?) {
            }

            override fun onChildViewDetachedFromWindow(view: View?) {
                val layoutManager1 = video_recycleView.layoutManager as LinearLayoutManager
                val type = layoutManager1.getItemViewType(view)
                Log.i("hong-player", "type = $type")
                // Acts only when a player is registered as current; the visibility check reads the
                // start button inside the detached row.
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    val vi = view?.findViewById<ImageView>(R.id.start)?.visibility
                    val videoPlayer = JZVideoPlayerManager.getCurrentJzvd()
                    // release the playing video once its start button is hidden and the item scrolls away
                    if (videoPlayer.currentState == 3 &&
                            (vi == View.INVISIBLE || vi == View.GONE)) {
                        JZVideoPlayer.releaseAllVideos()
                        clearPlaying()
                    }
                }
            }
        })
        // This is a static setting, so from here on every JZVideoPlayer that enters full screen
        // uses landscape.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    private fun clearPlaying() {
        for (item in data) {
            item.isPlaying = false
        }
    }

    private fun changeUI() {
        // If the list is empty after a reply, the empty-view notice is shown; otherwise the notice
        // is hidden.
        if (data.size == 0) {
            emptyView?.setNotify("暂无数据",1)
        } else {
            emptyView?.setEmptyViewGone()
        }
        adapter?.setInfoList(data)
        adapter?.notifyDataSetChanged()
    }

    private fun getData() {
        // Responses to requests sent before the latest refresh are dropped.
        val requestRefreshCount = refreshCount
        // Example: a page-2 request taken with refreshCount 0, whose reply comes after a refresh
        // has set the count to 1, is not forwarded, so old items cannot be appended to the fresh
        // page 1.
        val handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (requestRefreshCount == refreshCount) this@RecommendVideoActivity.handler.handleMessage(msg)
            }
        }
        NetworkUtils.list_videos(mContext, pageNo, pageSize, VIDEO, handler)
    }

    private fun postData(id: Int) {
        // The reply goes straight to the shared handler under ADD_VIDEO and is applied at
        // currentPlayingPosition.
        NetworkUtils.add_video(mContext, id, ADD_VIDEO, handler)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(s: Int?) {
        // Only the integer 1586 is handled, and only while this activity is the one reported as
        // current, so the same event posted while another screen is current is ignored here.
        if (s != null && s == 1586) {
            val cur = MyApplication.getInstance().activityManager.currentActivity().toString()
            if (cur.contains("RecommendVideoActivity")) {
                Log.i("video_play", "RecommendVideoActivity")
                val player = JZVideoPlayerManager.getCurrentJzvd()
                val currentUrl = player.currentUrl
                // Every item whose URL equals the playing URL sends its own request, and
                // currentPlayingPosition ends at the last match.
                for (i in data.indices){
                    if (currentUrl == data[i].linkAddressUrl) {  //播放时候URL一致
                        currentPlayingPosition = i
                        val id = data[i].id
                        postData(id)  //发送播放接口
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // When backPress returns true, the player has consumed the press and the activity stays
        // open.
        if (JZVideoPlayer.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen stops playback and clears the flags, so items get a full bind again
        // when the list redraws.
        JZVideoPlayer.releaseAllVideos()
        clearPlaying()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the guarded register in initView, so unregister is called only when a
        // registration exists.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
