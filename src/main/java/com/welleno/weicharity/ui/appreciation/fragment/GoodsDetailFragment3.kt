/*
 * Shows a product's comment list with its overall good-rate text and a five-image star rating, and
 * pages through comments as the user scrolls. onCreateViews inflates the layout and caches the
 * header views. getData passes the product id, page number, page size, the code 22 and the handler
 * to NetworkUtilsHYY.MyGoodsComment. The handler reads the JSON from a reply with what 22, sets
 * the header, merges the page into the shared data list and calls changeUI. changeUI builds the
 * adapter and load-more listener once per RecyclerView and only refreshes it after that.
 * onCreateViews must run before any reply arrives, because the handler and changeUI use the cached
 * views and the fragment's view.
 */
package com.welleno.weicharity.ui.appreciation.fragment

import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.bean.GoodsCommentInfo
import com.welleno.weicharity.bean.ProductInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.utils.DensityUtils
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

class GoodsDetailFragment3 : BaseFragment() {

    val SUPPORT = 1
    val INITIATE = 2
    val MESSAGE = 3
    var state: Int = 0

    var type: Int = 0

    var filter_type: Int = 0

    var beginTime: String = ""

    var endTime: String = ""
    /**
     * Product id from the latest getData call, reused by the load-more listener to fetch later
     * pages. Java callers see its setter as setId.
     */
    @set:JvmName("setId")
    var id_2: String = ""

    /**
     * Null until the first changeUI call. It is compared by identity with the RecyclerView's
     * adapter to choose between a refresh and a rebuild.
     */
    var adapter: BaseAdapter<GoodsCommentInfo>? = null
    /**
     * The adapter keeps this same list instance, so the handler must clear and append in place
     * rather than assign a new list, or notifyDataSetChanged would show stale rows.
     */
    var data: ArrayList<GoodsCommentInfo> = ArrayList()

    var productinfo = ProductInfo()

    /**
     * One-based page index. Page 1 replaces the list and every later page appends to it.
     */
    private var pageNo: Int = 1
    /**
     * Number of comments asked for in each request.
     */
    private var pageSize = 10

    /**
     * Built over the inflated frame, so the empty notice lives inside this fragment's layout.
     */
    private var emptyView: EmptyView? = null

    private var view_line: View? = null
    private var tv_good_evaluate: TextView? = null
    /**
     * Copied from the latest successful reply. The load-more listener asks for another page only
     * while it is true.
     */
    private var hasNextPage: Boolean = false

    /**
     * Header star images. Stars light from ig5 toward ig1, so a rating of 2 lights ig5 and ig4.
     */
    private var ig1: ImageView?=null
    private var ig2: ImageView?=null
    private var ig3: ImageView?=null
    private var ig4: ImageView?=null
    private var ig5: ImageView?=null


    /** 设置自己的布局
     */
    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {
        // A null inflater throws here.
        val frame = inflater!!.inflate(R.layout.fragment_goods_detail3, container, false)
        // The empty view is created before the header views are cached, and both must exist before
        // a reply can reach the handler.
        emptyView = EmptyView(frame)
        initRecycleView(frame)

        return frame


    }

    /**
     * Only looks up and caches the header views. The RecyclerView itself is set up later in
     * changeUI.
     */
    private fun initRecycleView(view: View) {

        view_line = view.findViewById(R.id.view_line)
        tv_good_evaluate = view.findViewById(R.id.tv_good_evaluate)
        ig5 = view.findViewById(R.id.img5)
        ig4 = view.findViewById(R.id.img4)
        ig3 = view.findViewById(R.id.img3)
        ig2 = view.findViewById(R.id.img2)
        ig1 = view.findViewById(R.id.img1)

    }

    /**
     * 接口数据 在此处显示
     */
    internal var handler: Handler = object : Handler() {
        // Runs on the Looper of the thread that constructed the fragment, because the Handler is
        // built with the no-argument constructor. The JSON reply comes in the message bundle under
        // the key "result".
        override fun handleMessage(msg: Message) {
            // A reply can arrive after the view is destroyed or the fragment is detached. Without
            // this guard, the view lookups and the activity context in changeUI would throw.
            if (view == null || activity == null) return

            val result = msg.data.getString("result")
            Log.i("dev", result)
            val result2 = JSON.parseObject(result)
            when (msg.what) {

                22 -> {

                    // If success is false, nothing changes: the rating, list, empty state and
                    // hasNextPage keep their old values.
                    if (result2.getBoolean("success")) {
                        val goodrate = result2.getString("goodRate")
                        tv_good_evaluate!!.text = goodrate
                        // Saved before the list is merged, so the next scroll-triggered load sees
                        // the flag from this reply.
                        hasNextPage = result2.getBoolean("hasNextPage")
                        val strs = result2.getString("star")
                        // The star string "0" to "5" sets how many images are lit. For example,
                        // "3" lights ig5, ig4 and ig3, and ig2 and ig1 stay normal. A missing
                        // value or any other string leaves the images as they were.
                        if (strs!=null)
                        when(strs){
                            "0" -> {ig5!!.setImageResource(R.drawable.thank_xing_normal1)
                            ig4!!.setImageResource(R.drawable.thank_xing_normal1)
                            ig3!!.setImageResource(R.drawable.thank_xing_normal1)
                            ig2!!.setImageResource(R.drawable.thank_xing_normal1)
                            ig1!!.setImageResource(R.drawable.thank_xing_normal1)
                            }
                        "1"->{
                                ig5!!.setImageResource(R.drawable.thank_xing_pressed)
                                ig4!!.setImageResource(R.drawable.thank_xing_normal1)
                                ig3!!.setImageResource(R.drawable.thank_xing_normal1)
                                ig2!!.setImageResource(R.drawable.thank_xing_normal1)
                                ig1!!.setImageResource(R.drawable.thank_xing_normal1)
                                }
                        "2"->{
                            ig5!!.setImageResource(R.drawable.thank_xing_pressed)
                            ig4!!.setImageResource(R.drawable.thank_xing_pressed)
                            ig3!!.setImageResource(R.drawable.thank_xing_normal1)
                            ig2!!.setImageResource(R.drawable.thank_xing_normal1)
                            ig1!!.setImageResource(R.drawable.thank_xing_normal1)
                            }
                        "3"->{
                            ig5!!.setImageResource(R.drawable.thank_xing_pressed)
                            ig4!!.setImageResource(R.drawable.thank_xing_pressed)
                            ig3!!.setImageResource(R.drawable.thank_xing_pressed)
                            ig2!!.setImageResource(R.drawable.thank_xing_normal1)
                            ig1!!.setImageResource(R.drawable.thank_xing_normal1)
                            }
                        "4"->{
                            ig5!!.setImageResource(R.drawable.thank_xing_pressed)
                            ig4!!.setImageResource(R.drawable.thank_xing_pressed)
                            ig3!!.setImageResource(R.drawable.thank_xing_pressed)
                            ig2!!.setImageResource(R.drawable.thank_xing_pressed)
                            ig1!!.setImageResource(R.drawable.thank_xing_normal1)
                            }
                        "5"->{
                            ig5!!.setImageResource(R.drawable.thank_xing_pressed)
                            ig4!!.setImageResource(R.drawable.thank_xing_pressed)
                            ig3!!.setImageResource(R.drawable.thank_xing_pressed)
                            ig2!!.setImageResource(R.drawable.thank_xing_pressed)
                            ig1!!.setImageResource(R.drawable.thank_xing_pressed)
                            }
                        }


                        // The comment array comes as a JSON string under "list" and is mapped onto
                        // GoodsCommentInfo.
                        val array = JSON.parseArray(result2.getString("list"), GoodsCommentInfo::class.java) as ArrayList<GoodsCommentInfo>
                        // If page 1 returns 10 comments and page 2 returns 4, the list holds 14
                        // rows after the second reply.
                        if (pageNo == 1) {
                            //初始化
                            data.clear()
                        }
                        data.addAll(array)
                        // The check is on the merged list, not on this page. An empty later page
                        // leaves earlier rows on screen and keeps the empty notice hidden.
                        if (data.size == 0) {
                            view_line?.visibility = View.VISIBLE
                            emptyView?.setNotify("暂无数据", 1)
                        } else {
                            view_line?.visibility = View.GONE
                            emptyView?.setEmptyViewGone()
                        }
                        // The first call for a list view builds the adapter and scroll listener;
                        // later calls refresh the existing adapter over the same data list.
                        changeUI()//会根据data进行设置

                    }
                }
            }
        }
    }

    /** 请求数据,在此处
     */
    fun getData(productId: String) {
        // Stored so the load-more listener can repeat the request for the same product.
        id_2 = productId
        // pageNo is read at call time, so the listener raises it before calling here. Code 22 is
        // the value the handler's when branch matches.
        NetworkUtilsHYY.MyGoodsComment(
            activity,
            id_2,
            pageNo,
            pageSize,
            22,
            handler
        )
    }
    /** 修改UI 在此处
     */
    fun changeUI() {
        // Null once the fragment is detached, and the context!! below would then throw.
        val context = activity
        // The RecyclerView's adapter is checked as well as the field. After the view is recreated,
        // the new RecyclerView has no adapter, so a fresh adapter and scroll listener are built
        // for it instead of notifying one that is no longer shown.
        if (adapter != null && view!!.findViewById<RecyclerView>(R.id.evaluate_recycleView).adapter === adapter) {
            adapter!!.notifyDataSetChanged()
            return
        }
        // Bound to the shared data list, so each notifyDataSetChanged shows whatever the handler
        // last merged into it.
        adapter = object : BaseAdapter<GoodsCommentInfo>(context!!, R.layout.item_goods_evaluate, data) {

            override fun convert(holder: ViewHolder, position: Int, t: GoodsCommentInfo) {

                // Glide shows bg_pic_empty_4_3 if the user's picture fails to load.
                Glide.with(context)
                    .load(t.userPicUrl)
                    .error(R.drawable.bg_pic_empty_4_3)
                    .into(holder.getView(R.id.item_project_iv_head_picl) as ImageView)

                holder.text(R.id.item_project_tv_namer, t.userName)
                holder.text(R.id.item_goods_comment, t.content)
                holder.text(R.id.item_goods_comment_tv_time, t.createTimeStr)

                holder.text(R.id.item_user_tv_levelss, t.userLevelName)

                // Each row gets the same star mapping as the header. A star value outside "0" to
                // "5" leaves the images a recycled row had before.
                val strs = t.star
                if (strs!=null)

                when(strs){
                    "0" -> {(holder.getView(R.id.ig5) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                        (holder.getView(R.id.ig4) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                        (holder.getView(R.id.ig3) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                        (holder.getView(R.id.ig2) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                        (holder.getView(R.id.ig1) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                    }
                    "1"->{
                        (holder.getView(R.id.ig5) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                        (holder.getView(R.id.ig4) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                        (holder.getView(R.id.ig3) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                        (holder.getView(R.id.ig2) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                        (holder.getView(R.id.ig1) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                    }
                    "2"->{
                        (holder.getView(R.id.ig5) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                        (holder.getView(R.id.ig4) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                        (holder.getView(R.id.ig3) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                        (holder.getView(R.id.ig2) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                        (holder.getView(R.id.ig1) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                    }
                    "3"->{
                        (holder.getView(R.id.ig5) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                        (holder.getView(R.id.ig4) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                        (holder.getView(R.id.ig3) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                        (holder.getView(R.id.ig2) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                        (holder.getView(R.id.ig1) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                    }
                    "4"->{
                        (holder.getView(R.id.ig5) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                        (holder.getView(R.id.ig4) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                        (holder.getView(R.id.ig3) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                        (holder.getView(R.id.ig2) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                        (holder.getView(R.id.ig1) as ImageView).setImageResource(R.drawable.thank_xing_normal1)
                    }
                    "5"->{
                        (holder.getView(R.id.ig5) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                        (holder.getView(R.id.ig4) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                        (holder.getView(R.id.ig3) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                        (holder.getView(R.id.ig2) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                        (holder.getView(R.id.ig1) as ImageView).setImageResource(R.drawable.thank_xing_pressed)
                    }
                }
                // Each comment holds its own nested three-column grid of pictures.
                val recyclerPic = holder.getView(R.id.item_project_rv_pics) as RecyclerView//找到项目中的表

                // A new inner adapter is built on every bind, using that comment's picUrl list as
                // its data.
                val picsAdapter = object : BaseAdapter<String>(context, R.layout.item_project_pics, t.picUrl) {
                    override fun convert(holder: ViewHolder, position: Int, y: String) {//单独的一张图
                        // Height is a third of Constants.VmWidth minus 50dp, using integer
                        // division. For example, a VmWidth of 1080 with dp2px giving 150 yields
                        // (1080 - 150) / 3 = 310 pixels.
                        val iv = (holder.getView(R.id.item_project_iv_pics) as ImageView)
                        //获取布局信息
                        val layoutParams = iv.layoutParams as LinearLayout.LayoutParams
                        // 三分屏幕
                        layoutParams.height = (Constants.VmWidth - DensityUtils.dp2px(context, 50.0f)) / 3
                        holder.pic(R.id.item_project_iv_pics, y, R.drawable.bg_pic_empty_4_3)
                        (holder.getView(R.id.item_project_iv_pics) as ImageView).setLayoutParams(layoutParams)
                        (holder.getView(R.id.item_project_decoration) as View).visibility = View.VISIBLE
                        // Tapping any picture passes the whole picture list and the tapped index
                        // to toBigPicture.
                        holder.itemView.setOnClickListener { toBigPicture(t.picUrl, position) }
                    }
                }
                // Three columns, matching the one-third height set for each picture.
                recyclerPic.layoutManager = GridLayoutManager(context, 3)//设置成网格模式 3列
                recyclerPic.adapter = picsAdapter
            }
        }

        // The same manager is given to the load-more listener and set on the RecyclerView.
        val manager = LinearLayoutManager(context)

        val loadingMoreListener = object : EndlessRecyclerOnScrollListener(manager) {
            // currentPage is ignored. Paging follows the fragment's own pageNo.
            override fun onLoadMore(currentPage: Int) {

                // With no next page, scrolling to the end sends no request.
                if (hasNextPage) {
                    pageNo++
                    getData(id_2)
                }
            }
        }

        // Added only on the path that builds a new adapter, so each RecyclerView gets one listener
        // and not one per reply.
        view!!.findViewById<RecyclerView>(R.id.evaluate_recycleView).addOnScrollListener(loadingMoreListener)

        view!!.findViewById<RecyclerView>(R.id.evaluate_recycleView).layoutManager = manager
        // Once the adapter is attached, later changeUI calls take the refresh path at the top.
        view!!.findViewById<RecyclerView>(R.id.evaluate_recycleView).adapter = adapter

    }


}
