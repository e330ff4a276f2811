/*
 * Shows a paged, filterable list of projects for the user in one of two modes, chosen by the
 * "type" argument that init stores, with the user's totals above the list. Every load goes through
 * getData, which sends the current page, keyword, state, filter type and date range to
 * NetworkUtils.list_activity along with the handler. The handler parses the JSON reply. It
 * replaces the list on page 1 and appends to it on later pages, then calls changeUI to redraw the
 * list, the empty view and the totals. Filtering, searching, pull-to-refresh and refreshData all
 * reset pageNo to 1 before loading. The load-more listener raises pageNo by one while hasNextPage
 * is set.
 */
package com.welleno.weicharity.ui.trends.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.cosage.zzh.kotlin.log
import com.bumptech.glide.Glide
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.bean.ProjectInfo
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.utils.DensityUtils
import com.welleno.weicharity.views.EmptyView
import com.welleno.weicharity.views.SearchFilterDialog
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener
import kotlinx.android.synthetic.main.fragment_my_trends.view.*
import java.net.URLDecoder

class MyTrendsFragment : BaseFragment() {

    /**
     * Used as the message what for list requests; the handler acts only on replies that carry this
     * value.
     */
    private var TRENDSLIST: Int = 0
    private var adapter: BaseAdapter<ProjectInfo>? = null
    private var emptyView: EmptyView? = null
    /**
     * Taken from each successful reply; load-more asks for another page only while it is true.
     */
    private var hasNextPage: Boolean = false
    internal var state = 0
    private var type: Int = 0//0我的参与1我的发起
    private lateinit var viewPublic: View
    private var dataUser:UserInfo= UserInfo()
    /**
     * This same list instance is handed to the adapter, so the handler's clear and addAll change
     * what the adapter shows once it is notified.
     */
    private var data: ArrayList<ProjectInfo> = arrayListOf()
    private val MESSAGE: Int = 3

    /**
     * Query filters sent by getData on every request; the filter dialog opens with these values
     * and writes its choices back here.
     */
    internal var filter_type=-1
    internal var beginTime=""
    internal var endTime=""
    private var keyWord=""
    internal var pageNo=1
    private var pageSize=10

    private var joinState:Int=-1
    /**
     * onCreateViews reads "type" from the arguments set here, so this must run before the view is
     * created; it returns this so it can be chained after the constructor.
     */
    fun init(type:Int):MyTrendsFragment{
        val bundle= Bundle()
        bundle.putInt("type",type)
        arguments=bundle
        return this
    }
    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {
        val view = inflater!!.inflate(R.layout.fragment_my_trends, container, false)
        // Kept hidden until changeUI runs after the first successful reply, so empty totals and an
        // empty list are not shown first.
        view.trends_rl_parent.visibility=View.GONE
        type = arguments.getInt("type")
        initView(view)
        initRecycleView(view)
        getData()
        viewPublic=view
        return view
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The user may have left before the reply came: its view is gone then.
            if (view == null) return
            val result = msg.data.getString("result")
            val jsonObject: com.alibaba.fastjson.JSONObject = JSON.parseObject(result)
            if (msg.what == TRENDSLIST) {
                val b: Boolean = jsonObject.getBoolean("success")
                if (b) {
                    Log.i("hong", "成功")
                    hasNextPage=jsonObject.getBoolean("hasNextPage")
                    joinState=jsonObject.getIntValue("joinState")
                    val infoList: ArrayList<ProjectInfo> = JSON.parseArray(jsonObject.getString("list"), ProjectInfo::class.java) as ArrayList<ProjectInfo>
                    val infoUser: UserInfo = jsonObject.getObject("user", UserInfo::class.java) as UserInfo
                    // Page 1 means a new query (refresh, filter or search), so old rows are
                    // dropped while later pages append; two pages of 10 give 20 rows, and a
                    // following refresh leaves only the new first 10.
                    if (pageNo==1){
                        data.clear()
                    }
                    data.addAll(infoList)
                    dataUser=infoUser
                    changeUI()
                }
                // This also runs for failed replies, so the pull-to-refresh spinner stops either
                // way; on failure the rows and totals keep their previous values.
                viewPublic.trends_swipeRefresh.isRefreshing=false
            }
        }
    }

    private fun initView(view: View) {
        emptyView= EmptyView(view)
        view.trends_swipeRefresh.setColorSchemeColors(ContextCompat.getColor(context,R.color.themeColor))
        view.trends_rl_filter.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                val bundle= Bundle()
                // The dialog is prefilled with the filters now in use.
                bundle.putInt("type",filter_type)
                bundle.putInt("state",state)
                bundle.putString("beginTime",beginTime)
                bundle.putString("endTime",endTime)
                bundle.putString("comeFrom","动态")
                val instance=SearchFilterDialog.getInstance(bundle)
                instance.setCallBack(object :SearchFilterDialog.CallBack{
                    override fun getChooseData(type: Int, state_d: Int, begintime: String, endtime: String) {
                        filter_type=type
                        state=state_d
                        beginTime=begintime
                        endTime=endtime
                        // A changed filter starts again at the first page, so the handler replaces
                        // the list instead of appending to it.
                        pageNo=1
                        getData()
                    }

                })
                instance.show(activity.fragmentManager,"search_filter")
            }

        })
        view.trends_et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(p0: TextView?, i: Int, key: KeyEvent?): Boolean {
                var flag=false;
                // Only the search action is handled and consumed; other actions return false and
                // keep their default behaviour.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword is taken as typed, spaces included, so searching with an empty
                    // field clears the keyword.
                    keyWord=this@MyTrendsFragment.view.trends_et_search.text.toString()
                    pageNo=1
                    getData()
                    flag=true
                    //隐藏键盘
                    val imm=activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS)
                }
                return flag
            }

        })
        view.trends_iv_backTop.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                this@MyTrendsFragment.view.trends_recycleView.scrollToPosition(0)
            }

        })
    }

    /**
     * Fills the totals header from dataUser, which each successful reply replaces. Mode 0 shows
     * three totals. Mode 1 hides the third block and shows two fundraising figures. Any other type
     * leaves the header unchanged.
     */
    private fun initTotal(view: View) {
        when(type){
            0 ->{
                view.trends_tv_total1.text=("累计爱心")
                view.trends_tv_total2.text=("累计次数")
                view.trends_tv_total3.text=("帮助项目")
                view.trends_tv_num1.text=(dataUser?.donPrice)
                view.trends_tv_num2.text=(dataUser?.donCount)
                view.trends_tv_num3.text=(dataUser?.projectCount)
                view.trends_et_search.hint = "活动名称或发起者名称"

            }
            1 ->{
                view.trends_rl_total3.visibility=View.GONE
                view.trends_tv_total1.text=("累计筹款")
                view.trends_tv_total2.text=("发起次数")
                view.trends_tv_num1.text=(dataUser?.raisePrice)
                view.trends_tv_num2.text=(dataUser?.raiseCount)
                view.trends_et_search.hint = "活动名称"
            }
        }
    }

    /**
     * Builds a new adapter over data and resets paging and scroll listeners; refreshData calls
     * this again, so everything here is set up anew each time.
     */
    private fun initRecycleView(view: View) {
        pageNo=1
        view.trends_iv_backTop.visibility=View.GONE
        adapter = object :BaseAdapter<ProjectInfo>(context, R.layout.item_project, data){
            override fun convert(holder: ViewHolder, position: Int, t: ProjectInfo) {
                holder.v(R.id.item_project_emptyView,if (position==0)View.VISIBLE else View.GONE)//如果是第一个则多一个空框
                holder.v(R.id.item_project_line,if (position==0)View.GONE else View.VISIBLE)//第一个不显示分割线
                //发起人,时间,项目标题
                holder.texts{
                    setIds(intArrayOf(R.id.item_project_tv_name,
                            R.id.item_project_tv_time,R.id.item_project_tv_title))
                    // The title arrives URL-encoded and is decoded before display, so "a%20b" or
                    // "a+b" shows as "a b".
                    setTexts(arrayOf(t.userName,t.createDate, URLDecoder.decode(t.title)))
                }
                Glide.with(context).load(t.userPic).into(holder.getView(R.id.item_project_iv_head_pic) as ImageView)
                // An activityType of 0 picks the first icon; any other value, null included, picks
                // the second.
                Glide.with(context).load(if (t.activityType!=null&&t.activityType==0) R.drawable.icon_project_type_01 else R.drawable.icon_project_type_02).into(holder.getView(R.id.item_project_iv_type) as ImageView)
                holder.text(R.id.item_project_tv_type,t.activityTypeStr)
                //分类文本
                when(t.joinType) {//0筹款1报名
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
                holder.click(R.id.item_project_ll_parent,{
                    // Only rows with isHasDetail equal to 1 open the details screen, passing
                    // referId as the activity id; a null or other value ignores the tap.
                    if (t.isHasDetail != null&& t.isHasDetail==1) {
                        val intent = Intent(context, TrendsDetailsActivity::class.java)
                        intent.putExtra("activityId", t.referId)
                        startActivity(intent)
                    }
                })
                val recycleView = holder.getView(R.id.item_project_rv_pics) as RecyclerView
                //图片
                recycleView.visibility= if(t.pics2.size==0) View.GONE else View.VISIBLE
                // Pads the image list with empty strings to a multiple of four so the last grid
                // row is full: 5 images give (4-1)%4 = 3 blanks for 8 cells, while 4 or 8 images
                // give (4-0)%4 = 0 blanks.
                val zerosSize = (4-t.pics2.size%4)%4
                val list=ArrayList<String>()
                list.addAll(t.pics2)
                if (t.pics2.size!=0) {
                    // Runs zerosSize times; when zerosSize is 0 the range -1 downTo 0 is empty.
                    for (i in zerosSize-1 downTo 0) {
                        list.add("")
                    }
                }
                val picsAdapter = object : BaseAdapter<String>(context, R.layout.item_project_pics, list){
                    override fun convert(holder: ViewHolder, position: Int, y: String) {
                        val params = (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams as LinearLayout.LayoutParams
                        // Each cell's height is a quarter of Constants.VmWidth less 50 dp, by
                        // integer division; with VmWidth 1080 and 50 dp at 150 px that is 930/4 =
                        // 232 px.
                        params.height = (Constants.VmWidth - DensityUtils.dp2px(context, 50f)) / 4
                        (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams = params

                        //补位的空项不显示图片
                        holder.v(R.id.item_project_iv_pics, if ("" == y) 4 else 0)
                        //有数据的view的图片
                        holder.pic(R.id.item_project_iv_pics, y, R.drawable.bg_pic_empty_1_1)
                        holder.click(R.id.item_project_pics_ll_parent,{
                            if (t.isHasDetail != null&& t.isHasDetail==1) {
                                val intent = Intent(context, TrendsDetailsActivity::class.java)
                                intent.putExtra("activityId", t.referId)
                                startActivity(intent)
                            }
                        })
                        // Hands the item's pics list, not the padded list, together with the
                        // tapped cell's position to toBigPicture.
                        holder.click(R.id.item_project_iv_pics,{toBigPicture(t.pics,position)})
                    }
                }
                // Vertical scrolling is turned off so the inner grid never scrolls and the drag
                // goes to the outer list.
                val gridLayoutManager1 = object :GridLayoutManager(context,4){
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                recycleView.layoutManager = gridLayoutManager1
                recycleView.adapter = picsAdapter
            }

        }
        val linearLayoutManager = LinearLayoutManager(context)
        val loadingMoreListener:EndlessRecyclerOnScrollListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                // No request is sent once the last reply said there is no next page, so pageNo
                // stops at the last page.
                if (hasNextPage) {
                    pageNo++
                    getData()
                }
            }
        }
        view.trends_swipeRefresh.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // A pull starts a new query from page 1, so the handler replaces the list.
                pageNo=1
                loadingMoreListener.clear()
                getData()
            }
        })
        view.trends_recycleView.layoutManager = linearLayoutManager
        // Clearing first stops a repeated call from refreshData from stacking a second load-more
        // and back-to-top listener on the same list.
        view.trends_recycleView.clearOnScrollListeners()
        view.trends_recycleView.addOnScrollListener(loadingMoreListener)
        // Running scroll offset, reset to 0 each time this method runs. The back-to-top button
        // shows once the offset passes three times Constants.VmHeight, for example beyond 5760
        // with VmHeight 1920, and hides below that. At exactly that value the button keeps its
        // state.
        var y=0
        view.trends_recycleView.addOnScrollListener(object :android.support.v7.widget.RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                y+=dy
                log("y=   $y")
                if (y<Constants.VmHeight*3){
                    this@MyTrendsFragment.view.trends_iv_backTop.visibility=View.GONE
                }else if (y>Constants.VmHeight*3){
                    this@MyTrendsFragment.view.trends_iv_backTop.visibility=View.VISIBLE
                }
            }

        })
        view.trends_recycleView.adapter = adapter
    }

    private fun changeUI() {
        // With no rows, the message depends on the mode, but a non-empty keyword overrides it with
        // a generic no-data notice.
        if (data.size == 0) {
            when (type) {
                0 -> emptyView?.setNotify("您还没有支持项目，快去帮忙吧", 2)
                1 -> emptyView?.setNotify("您还未发起项目哦", 2)
            }
            if (!"".equals(keyWord)){
                emptyView?.setNotify("暂无数据", 2)
            }
        }else{
            emptyView?.setEmptyViewGone()
        }
        adapter?.setInfoList(data)
        adapter?.notifyDataSetChanged()
        initTotal(viewPublic)
        // Reveals the content that onCreateViews hid.
        view.trends_rl_parent.visibility=View.VISIBLE
    }

    /**
     * Sends every current query field, so callers set pageNo and the filters first; the reply is
     * processed by handler under what TRENDSLIST.
     */
    fun getData() {
        NetworkUtils.list_activity(context,
                pageNo, pageSize,
                keyWord,
                type,
                state,filter_type,beginTime, endTime,
                TRENDSLIST, handler)
    }

    /**
     * Drops the rows at once, rebuilds the adapter and listeners with pageNo back at 1, then loads
     * the first page.
     */
    fun refreshData(){
        data.clear()
        initRecycleView(viewPublic)
        getData()
        Log.i("trends", "动态-刷新数据");
    }

}
