/*
 * Shows one paged ranking list, chosen by the `type` argument, in a RecyclerView with
 * pull-to-refresh, endless scrolling, sort toggles and a time filter dialog. Changing the sort or
 * the filter, or pulling to refresh, resets pageNo through clearPageNo and then calls getData,
 * which passes all of the filter state to NetworkUtils.list_love_index together with the handler.
 * The handler parses the JSON reply and either replaces or extends the shared `data` list,
 * depending on pageNo. It then calls changeUI, which rebuilds the adapter on page 1 or only
 * rebinds it on later pages, refreshes the user header card and restyles the sort labels. The
 * fields carry the filter state shared by the click handlers, the request and the reply parsing.
 */
package com.welleno.weicharity.ui.home.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.bean.LoveListInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.views.EmptyView
import com.welleno.weicharity.views.LoveListFilterDialog
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.fragment_love_list.view.*

class LoveListFragment : BaseFragment() {

    // User shown in the header card, taken from the last reply that had isHasUser true; a later
    // reply without a user leaves it unchanged.
    private var dataUser: LoveListInfo= LoveListInfo()
    // The single list handed to the adapter; a page-1 reply clears it before appending and later
    // pages only append, so it holds every page loaded since the last reset.
    private var data: ArrayList<LoveListInfo> = arrayListOf()
    // Read from the arguments in onCreateViews and stays -1 only before that; 0 shows donation
    // value and count, while 1 and 2 show the support figure.
    private var type = -1
    //orderBy  筛选类型  0 总爱心值   1爱心次数    2支持度
    private var orderBy = 0
    // Sent with every request; no shown code changes it from 0.
    private var sort = 0
    //timeIndex  默认-1
    private var timeIndex = -1
    //开始时间
    private var beginTime = ""
    //结束时间
    private var  endTime = ""


    // Null until the first reply arrives, then recreated on every page-1 reply.
    private var adapter: BaseAdapter<LoveListInfo>? = null
    private var emptyView: EmptyView? = null
    private var lastVisibleItemPosition = 0
    // 1-based page to request next; clearPageNo resets it to 1 and only onLoadMore raises it.
    private var pageNo = 1
    private var pageSize = 10
    // Kept so initRecycleView can remove the previous instance before adding a new one, and so
    // clearPageNo can reset it.
    private var loadingMoreListener: EndlessRecyclerOnScrollListener? = null

    // Message `what` value sent with the list request and matched in the handler.
    private val LOVELIST = 0
    // Taken from the last successful reply and checked by onLoadMore before it requests another
    // page.
    private var hasNextPage = false

    // Taken from the last successful reply; decides whether initUserInfo fills or hides the header
    // card.
    private var isHasUser = false


    // Stores type in the fragment arguments, which Android keeps across fragment recreation, and
    // returns this for chaining; it must be called before the fragment is created so onCreateViews
    // can read the value.
    fun init(type: Int): LoveListFragment {
        val args = Bundle()
        args.putInt("type", type)
        this.arguments = args
        return this
    }

    // Order matters: type must be read before initView, because initView picks the default orderBy
    // and the visible sort buttons from it, and getData sends both.
    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {
        var rootView = inflater!!.inflate(R.layout.fragment_love_list, container, false)
        type = arguments.getInt("type")
        initView(rootView)
        getData()
        return rootView
    }

    private fun initView(view : View) {
        emptyView = EmptyView(view)
        view.lovelist_swipeRefresh.setColorSchemeColors(ContextCompat.getColor(context, R.color.themeColor))


        // Types 1 and 2 hide the second sort button and relabel the first, so only support
        // ordering (orderBy 2) is offered; any other type keeps the default orderBy 0.
        when(type){
            //爱心榜
            0 -> {
                orderBy = 0
            }
            //支持度
            1 -> {
                view.lovelist_rl_condition2.visibility = View.GONE
                view.lovelist_tv_condition1.text = "支持度"
                orderBy = 2
            }
            2 -> {
                view.lovelist_rl_condition2.visibility = View.GONE
                view.lovelist_tv_condition1.text = "支持度"
                orderBy = 2
            }
            else -> {  }
        }

        // Tapping the current sort again still resets paging and refetches, so it works as a
        // reload; clearPageNo runs before getData so the reply is handled as page 1 and replaces
        // the list.
        view.lovelist_rl_condition1.setOnClickListener {
            when (type) {
                //爱心
                0 -> {
                    if(orderBy != 0) {
                        orderBy = 0
                    }else{
                        orderBy = 0
                    }
                }
                //支持度
                1 -> {
                    orderBy = 2
                }

                2 -> {
                    orderBy = 2
                }
            }
            clearPageNo()
            changeFilterUI()
            getData()
        }

        // Switches to ordering by donation count (orderBy 1); only type 0 can reach this, since
        // the other types hide the button.
        view.lovelist_rl_condition2.setOnClickListener {
            //爱心次数
            if(orderBy != 1) {
                orderBy = 1
            } else {
                orderBy = 1
            }
            clearPageNo()
            changeFilterUI()
            getData()
        }

        //筛选按钮
        view.lovelist_rl_filter.setOnClickListener {
            //弹出筛选dialog
            val bundle = Bundle()
            // Passes the current filter so the dialog can open with the previous choice.
            bundle.putInt("timeIndex",timeIndex)
            bundle.putString("beginTime",beginTime)
            bundle.putString("endTime",endTime)
            val lovelistFilterDialog = LoveListFilterDialog.getInstance(bundle)

            lovelistFilterDialog.setCallBack(object : LoveListFilterDialog.CallBack {

                // The filter label is highlighted when any value differs from its default, -1 or
                // an empty string; for example, timeIndex 2 with no dates highlights it, while -1
                // with both dates empty restores plain white text.
                override fun getChooseData(time1: Int, begintime1: String, endtime1: String) {
                    timeIndex = time1
                    beginTime = begintime1
                    endTime = endtime1
                    clearPageNo()
                    getData()
                    if(time1 != -1 || begintime1 != "" || endtime1 != ""){
                        view.lovelist_tv_filter.setTextColor(ContextCompat.getColor(context,R.color.love_list_condition_brown))
                        view.lovelist_tv_filter.paint.isFakeBoldText = true
                    }else{
                        view.lovelist_tv_filter.setTextColor(ContextCompat.getColor(context,R.color.colorWhite))
                        view.lovelist_tv_filter.paint.isFakeBoldText = false
                    }
                }
            })

            lovelistFilterDialog.show(activity.fragmentManager, "lovelist_filter")
        }

    }

    //切换筛选条件文字样式
    private fun changeFilterUI(){

        // Both labels are reset to the plain style first, so only one is highlighted afterwards;
        // orderBy 0 and 2 both highlight the first label, because types 1 and 2 relabel it as
        // support.
        view.lovelist_iv_condition1.setImageResource(R.drawable.icon_love_list_arrow_normal)
        view.lovelist_tv_condition1.setTextColor(ContextCompat.getColor(context,R.color.colorWhite))
        view.lovelist_iv_condition2.setImageResource(R.drawable.icon_love_list_arrow_normal)
        view.lovelist_tv_condition2.setTextColor(ContextCompat.getColor(context,R.color.colorWhite))
        view.lovelist_tv_condition1.paint.isFakeBoldText = false
        view.lovelist_tv_condition2.paint.isFakeBoldText = false
        when(orderBy){
            //爱心总数
            0 ->{
                view.lovelist_tv_condition1.setTextColor(ContextCompat.getColor(context,R.color.love_list_condition_brown))
                view.lovelist_tv_condition1.paint.isFakeBoldText = true
            }
            //爱心次数
            1 ->{
                view.lovelist_tv_condition2.setTextColor(ContextCompat.getColor(context,R.color.love_list_condition_brown))
                view.lovelist_tv_condition2.paint.isFakeBoldText = true
            }
            //支持度
            2 ->{
                view.lovelist_tv_condition1.setTextColor(ContextCompat.getColor(context,R.color.love_list_condition_brown))
                view.lovelist_tv_condition1.paint.isFakeBoldText = true
            }
        }
    }


    private fun initRecycleView() {
        adapter = object :
                BaseAdapter<LoveListInfo>(context, layoutId = R.layout.item_love_list, infoList = data) {
            // Fills each row's fields for the current type, then decorates it by rank.
            override fun convert(holder: ViewHolder, position: Int, t: LoveListInfo) {
                holder.v(R.id.item_lovelist_ll_text, View.VISIBLE)
                // Type 0 shows the value and count block and hides the support badge; types 1 and
                // 2 set the support text and hide the value block.
                when (type) {
                    0 -> {
                        (holder.getView(R.id.item_lovelist_rl_des) as RelativeLayout).visibility = View.VISIBLE
                        (holder.getView(R.id.item_lovelist_tv_support) as RoundTextView).visibility = View.GONE
                        holder.text(R.id.item_lovelist_tv_loveValue, "${t.donPrice.toInt()}元")
                        holder.text(R.id.item_lovelist_tv_loveTime, "${t.donCount.toInt()}次")
                        holder.v(R.id.item_lovelist_rl_des, View.VISIBLE)

                    }
                    1 -> {
                        holder.text(R.id.item_lovelist_tv_support, "支持度：${t.count}")
                        holder.v(R.id.item_lovelist_rl_des, View.GONE)
                    }
                    2 -> {
                        holder.text(R.id.item_lovelist_tv_support, "支持度：${t.count}")
                        holder.v(R.id.item_lovelist_rl_des, View.GONE)
                    }
                }

                holder.text(R.id.item_lovelist_tv_nickname, t.name)
                holder.text(R.id.item_lovelist_tv_sign, t.sign)
                holder.text(R.id.item_lovelist_tv_level, t.userLevelName)
                Glide.with(context).load(t.picUrl).into(holder.getView(R.id.item_lovelist_iv_head) as ImageView)
                // Spacer shown only above the first row.
                holder.v(R.id.item_lovelist_emptyview, if(position == 0) View.VISIBLE else View.GONE)

                //头像边框
                when(t.rank){
                    "1" -> {
                        (holder.getView(R.id.item_lovelist_iv_rank) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.item_lovelist_iv_crown) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.item_lovelist_tv_rank) as TextView).visibility = View.GONE
                        (holder.getView(R.id.item_lovelist_iv_rank) as ImageView).setImageResource(R.drawable.icon_lovelist_no1)
                        (holder.getView(R.id.item_lovelist_iv_crown) as ImageView).setImageResource(R.drawable.icon_lovelist_crown1)
                        (holder.getView(R.id.item_lovelist_iv_head) as CircleImageView).setBorderColor(
                                        this@LoveListFragment.resources.getColor(R.color.user_level_No1))
                        // Ranks "1" to "3" return here and skip the fallback below; any other rank
                        // value falls through and is shown as plain text with a transparent
                        // border.
                        return
                    }
                    "2" -> {
                        (holder.getView(R.id.item_lovelist_iv_rank) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.item_lovelist_iv_crown) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.item_lovelist_tv_rank) as TextView).visibility = View.GONE
                        (holder.getView(R.id.item_lovelist_iv_rank) as ImageView).setImageResource(R.drawable.icon_lovelist_no2)
                        (holder.getView(R.id.item_lovelist_iv_crown) as ImageView).setImageResource(R.drawable.icon_lovelist_crown2)
                        (holder.getView(R.id.item_lovelist_iv_head) as CircleImageView).setBorderColor(
                                this@LoveListFragment.resources.getColor(R.color.user_level_No2))
                        return
                    }
                    "3" -> {
                        (holder.getView(R.id.item_lovelist_iv_rank) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.item_lovelist_iv_crown) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.item_lovelist_tv_rank) as TextView).visibility = View.GONE
                        (holder.getView(R.id.item_lovelist_iv_rank) as ImageView).setImageResource(R.drawable.icon_lovelist_no3)
                        (holder.getView(R.id.item_lovelist_iv_crown) as ImageView).setImageResource(R.drawable.icon_lovelist_crown3)
                        (holder.getView(R.id.item_lovelist_iv_head) as CircleImageView).setBorderColor(
                                this@LoveListFragment.resources.getColor(R.color.user_level_No3))
                        return
                    }

                }
                (holder.getView(R.id.item_lovelist_iv_rank) as ImageView).visibility = View.GONE
                (holder.getView(R.id.item_lovelist_iv_crown) as ImageView).visibility = View.GONE
                (holder.getView(R.id.item_lovelist_tv_rank) as TextView).visibility = View.VISIBLE
                holder.text(R.id.item_lovelist_tv_rank, t.rank)
                (holder.getView(R.id.item_lovelist_iv_head) as CircleImageView).setBorderColor(
                                this@LoveListFragment.resources.getColor(R.color.trans))

            }
        }

        var linearLayoutManager = LinearLayoutManager(context)
        // Removing the old listener first stops repeated page-1 rebuilds from stacking scroll
        // listeners, which would fire onLoadMore several times for one scroll.
        loadingMoreListener?.let { view.findViewById<RecyclerView>(R.id.lovelist_recyclerView).removeOnScrollListener(it) }
        loadingMoreListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            // Ignores the listener's currentPage and advances its own pageNo; for example, after
            // page 1 with hasNextPage true, reaching the end requests page 2 and its reply is
            // appended.
            override fun onLoadMore(currentPage: Int) {
                if (hasNextPage) {
                    pageNo++
                    getData()
                }
            }
        }
        // Pull-to-refresh resets to page 1, so the reply clears the list and rebuilds it.
        view.findViewById<SwipeRefreshLayout>(R.id.lovelist_swipeRefresh).setOnRefreshListener {
            clearPageNo()
            getData()
        }

        view.findViewById<RecyclerView>(R.id.lovelist_recyclerView).layoutManager = linearLayoutManager
        view.findViewById<RecyclerView>(R.id.lovelist_recyclerView).addOnScrollListener(loadingMoreListener)
        view.findViewById<RecyclerView>(R.id.lovelist_recyclerView).adapter = adapter
    }

    // Must run before getData whenever the query changes, or the reply would be appended to the
    // old list.
    fun clearPageNo() {
        pageNo = 1
        // Before the first response loadingMoreListener is still null, so only pageNo
        // is reset.
        loadingMoreListener?.clear()
    }

    // Receives the reply to getData and expects the raw JSON under "result" in the message data.
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The reply can arrive after the fragment's view is gone, and everything below uses
            // the view.
            if (view == null) return
            var result = msg.data.getString("result")
            var jsonObject = JSON.parseObject(result)
            when (msg.what) {
                LOVELIST -> {
                    if (jsonObject.getBoolean("success")) {
                        Log.i("hong","成功")
                        // Stored for later use by onLoadMore and initUserInfo.
                        hasNextPage = jsonObject.getBoolean("hasNextPage")
                        isHasUser = jsonObject.getBoolean("isHasUser")
                        var infoList = JSON.parseArray(jsonObject.getString("list"),LoveListInfo::class.java) as ArrayList<LoveListInfo>
                        if(isHasUser){
                            var userInfo = jsonObject.getObject("user",LoveListInfo::class.java) as LoveListInfo
                            dataUser = userInfo
                        }
                        // Decided by the pageNo that was requested, so a page-1 reply replaces the
                        // list and later pages extend it.
                        if(pageNo == 1){
                            data.clear()
                        }
                        data.addAll(infoList)
                        changeUI()

                    } else if (adapter == null) {
                        initRecycleView()
                    }
                    // Stops the spinner after both success and failure.
                    view.findViewById<SwipeRefreshLayout>(R.id.lovelist_swipeRefresh).isRefreshing = false
                }
            }
        }
    }

    // The card is filled only when the reply included a user and this tab's type equals
    // loginuser.type; otherwise it is hidden.
    private fun initUserInfo(){
        //是否有个人信息
        if(isHasUser){
            if(type != loginuser.type){
                view.findViewById<RelativeLayout>(R.id.lovelist_rl_userinfo).visibility = View.GONE
            }else{
                view.findViewById<TextView>(R.id.lovelist_user_tv_nickname).text = dataUser.name
                view.findViewById<TextView>(R.id.lovelist_user_tv_sign).text = dataUser.sign
                Glide.with(context).load(dataUser.picUrl).into(view.findViewById<CircleImageView>(R.id.lovelist_user_iv_head))
                view.findViewById<RoundTextView>(R.id.lovelist_user_tv_level).text = dataUser.userLevelName
                view.findViewById<RoundTextView>(R.id.lovelist_user_tv_support).text = "排名：${dataUser.rank}"
                // Same split by type as the rows: type 0 shows value and count, while 1 and 2 show
                // support.
                when(type){
                    0 -> {
                        view.findViewById<TextView>(R.id.lovelist_user_tv_des).text = Html.fromHtml("<font>爱心值：</font><font color='#ff7d0f'>${dataUser.donPrice}元</font>&nbsp&nbsp&nbsp<font>爱心次数：</font><font color='#ff7d0f'>${dataUser.donCount}次</font>")
                    }
                    1 -> {
                        view.findViewById<TextView>(R.id.lovelist_user_tv_des).text = Html.fromHtml("<font>支持度：</font><font color='#ff7d0f'>${dataUser.count}")
                    }
                    2 -> {
                        view.findViewById<TextView>(R.id.lovelist_user_tv_des).text = Html.fromHtml("<font>支持度：</font><font color='#ff7d0f'>${dataUser.count}")
                    }
                }
                view.findViewById<RelativeLayout>(R.id.lovelist_rl_userinfo).visibility = View.VISIBLE
            }
        }else if(!isHasUser){
            view.findViewById<RelativeLayout>(R.id.lovelist_rl_userinfo).visibility = View.GONE
        }

    }


    // Called only after a successful reply has updated data.
    private fun changeUI(){
        if(data.size == 0){
            emptyView?.setNotify("暂无数据", 1)
        }else{
            emptyView?.setEmptyViewGone()
        }
        // Page 1 rebuilds the adapter, the scroll listener and the refresh listener from scratch,
        // while later pages only rebind the same list. The RecyclerView is therefore wired up by
        // the first successful response, or by the handler when the first request fails.
        if (pageNo == 1) {
            initRecycleView()
        } else {
            adapter?.setInfoList(data)
            adapter?.notifyDataSetChanged()
        }
        initUserInfo()
        changeFilterUI()
    }


    // Every call sends the full current state (page, type, order, sort and time filter), so
    // callers only update fields, and reset pageNo where needed, before calling it; the reply
    // comes back through handler tagged LOVELIST.
    fun getData() {

        NetworkUtils.list_love_index(context, pageNo, pageSize,type,orderBy,sort, Constants.userId,beginTime,endTime,timeIndex,LOVELIST, handler)
    }

}
