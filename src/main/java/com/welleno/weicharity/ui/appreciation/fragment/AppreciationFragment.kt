/*
 * Runs the goods screen: a banner and hot-goods grid, a paged all-goods grid, two drop-down
 * filters (category and coin amount) and a city picker. Requests go out through NetworkUtilsHYY
 * and their replies come back to one Handler, which picks a branch by the what code, refills the
 * backing lists and then rebuilds or redraws the adapters. The fields productTypeId,
 * isCanExchange, city and pageNo are shared state. Each filter control sets them before calling
 * getDataAll, which sends them together. Hot goods and categories load right after the view is
 * inflated, while location starts in initView and its result sets city and starts the first
 * all-goods load.
 */
package com.welleno.weicharity.ui.appreciation.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.BasePopupWindow
import com.cosage.zzh.kotlin.ViewHolder
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.welleno.weicharity.R
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.base.GlideImageLoader
import com.welleno.weicharity.bean.AdsInfo
import com.welleno.weicharity.bean.ClassifyInfo
import com.welleno.weicharity.bean.HotInfo
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.ui.appreciation.activity.MyGoodsDetailActivity
import com.welleno.weicharity.ui.appreciation.activity.SearchGoodsActivity
import com.welleno.weicharity.ui.home.activity.DetailsActivity
import com.welleno.weicharity.ui.home.activity.WebActivity
import com.welleno.weicharity.ui.mine.activity.MyVideoActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.weicharity.utils.JsonDataActivity
import com.welleno.weicharity.views.EmptyView
import com.welleno.weicharity.views.VpSwipeRefreshLayout
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

class AppreciationFragment : BaseFragment() {
    private var type = 0
    fun getType(): Int {
        return type
    }

    fun setType(type: Int) {
        this.type = type
    }

    val SUPPORT = 1
    val INITIATE = 2
    val MESSAGE = 3
    /**
     * adapter and adapter1 drive the hot and all-goods grids, and adapter2 and adapter3 drive the
     * category and coin popups. Each one is replaced whenever its list or popup is rebuilt.
     */
    var adapter: BaseAdapter<HotInfo>? = null
    var adapter1: BaseAdapter<HotInfo>? = null
    var adapter2: BaseAdapter<ClassifyInfo>? = null
    var adapter3: BaseAdapter<ClassifyInfo>? = null
    /**
     * Shared reply handler for getDataHot and getDataClassify. getDataAll wraps it in a
     * per-request Handler that forwards only current replies. Each message carries the raw JSON
     * text under the "result" key of its data bundle.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The user may have left before the reply came: its view is gone then.
            if (view == null) return
            val result = msg.data.getString("result")
            Log.i("zhao", result)
            val jsonObject = com.alibaba.fastjson.JSON.parseObject(result)
            // The what codes match the ones passed in getDataHot (22), getDataAll (23) and
            // getDataClassify (24). A reply whose "success" is false is dropped without any UI
            // change, except that the all-goods reply still stops the refresh spinner.
            when (msg.what) {
                //获取热门数据
                22 -> if (jsonObject.getBoolean("success")) {
                    val infoList: ArrayList<HotInfo> = com.alibaba.fastjson.JSON.parseArray(jsonObject.getString("list"), HotInfo::class.java) as ArrayList<HotInfo>
                    val infoList_ads: ArrayList<AdsInfo> = com.alibaba.fastjson.JSON.parseArray(jsonObject.getString("ads"), AdsInfo::class.java) as ArrayList<AdsInfo>
                    // Both lists are cleared and refilled in place, so a reply fully replaces the
                    // earlier hot list and ads. The adapter built in changeUIHot wraps this same
                    // data list object.
                    data.clear()
                    data_ads.clear()
                    data.addAll(infoList)
                    data_ads.addAll(infoList_ads)
                    changeUIHot()
                }
                //获取全部数据
                23 -> if (jsonObject.getBoolean("success")) {
                    // hasNextPage is stored before the list, so the load-more listener decides
                    // from the latest reply whether pageNo may advance.
                    hasNextPage = jsonObject.getBoolean("hasNextPage")
                    var infoList: ArrayList<HotInfo> = com.alibaba.fastjson.JSON.parseArray(jsonObject.getString("list"), HotInfo::class.java) as ArrayList<HotInfo>
                    // Page 1 replaces the list and later pages append to it. Example: page 1
                    // brings 10 items with hasNextPage true, scrolling to the end sets pageNo to
                    // 2, and its 10 items are appended, giving 20 in dataAll.
                    if (pageNo == 1) {
                        dataAll.clear()
                    }
                    dataAll.addAll(infoList)
                    changeUIAll()
                    swipeRefresh_appreciate!!.setRefreshing(false)
                } else {
                    swipeRefresh_appreciate!!.setRefreshing(false)
                }
                //获取分类数据
                24 -> if (jsonObject.getBoolean("success")) {
                    var infoList: ArrayList<ClassifyInfo> = com.alibaba.fastjson.JSON.parseArray(jsonObject.getString("types"), ClassifyInfo::class.java) as ArrayList<ClassifyInfo>
                    dataTypes.clear()
                    // This entry has only a name and goes in at index 0. The category popup treats
                    // position 0 as "no category filter", so server types start at position 1.
                    var info = ClassifyInfo()
                    info.setName("全部类别")
                    dataTypes.add(0, info)
                    dataTypes.addAll(infoList)
                    changeUITypes()
                }
            }
        }
    }
    var recyclerView: RecyclerView? = null
    var recyclerView1: RecyclerView? = null
    private var emptyView: EmptyView? = null
    var id_appbarlayout: AppBarLayout? = null
    var swipeRefresh_appreciate: VpSwipeRefreshLayout? = null
    var data: ArrayList<HotInfo> = ArrayList()
    /**
     * data_ads order matches bannerlist, so a banner click index can index data_ads directly.
     */
    var data_ads: ArrayList<AdsInfo> = ArrayList()
    /**
     * All pages loaded so far for the current filters. A page-1 reply resets it.
     */
    private var dataAll: ArrayList<HotInfo> = ArrayList()
    var keyWord: String = ""
    var beginTime: String = ""
    var endTime: String = ""
    /**
     * An empty productTypeId sends no category filter. The category popup sets it from the chosen
     * entry's id.
     */
    var productTypeId: String = ""
    /**
     * The page the next getDataAll asks for. Every filter change resets it to 1 before the call,
     * and only the load-more listener raises it.
     */
    var pageNo = 1
    private var pageSize = 10
    var state = 0
    var dataTypes: ArrayList<ClassifyInfo> = ArrayList()
    var dataMoney: ArrayList<ClassifyInfo> = ArrayList()
    var rl_all_type: RelativeLayout? = null
    var rl_no_limit: RelativeLayout? = null
    var tl2_money: TextView? = null
    var tl_type: TextView? = null
    /**
     * 0 means no coin limit, and 1 is set when the second coin-popup entry is chosen. It is sent
     * with every all-goods request.
     */
    var isCanExchange = 0
    var filter_type = 0
    private var popupWindow: BasePopupWindow? = null
    private var popupWindow1: BasePopupWindow? = null
    val bannerlist = ArrayList<String>()
    //声明LocationClient类对象
    private var mLocationClient: LocationClient? = null
    //声明定位回调监听器
    private var myListener: BDLocationListener = MyLocationListener()
    /**
     * Set from each all-goods reply. It stays false until the first one arrives, so scrolling to
     * the end loads nothing before then.
     */
    private var hasNextPage: Boolean = false

    /**
     * Unregisters the location listener, stops the client and clears the picker that
     * ShowPickerView2 stored on JsonDataActivity, since that picker was built with this fragment's
     * activity.
     */
    override fun onDestroy() {
        mLocationClient?.unRegisterLocationListener(myListener)
        mLocationClient?.stop()
        JsonDataActivity.pvOptions = null
        super.onDestroy()
    }

    override fun onCreateViews(
            inflater: LayoutInflater?,
            container: ViewGroup?
    ): View {
        val view = inflater!!.inflate(R.layout.fragment_appreciation, container, false)
        initView(view)
        // initView runs first, so fields such as rl_all_type, tl_type and swipeRefresh_appreciate
        // are set before any reply reaches the handler.
        getData_2()
        return view

    }

    private fun getData_2() {
        getDataHot()
        getDataClassify()
    }

    private fun initView(view: View) {
        emptyView = EmptyView(view)
        view.findViewById<VpSwipeRefreshLayout>(R.id.swipeRefresh_appreciate).setColorSchemeColors(
                ContextCompat.getColor(context!!, R.color.themeColor)
        )
        swipeRefresh_appreciate = view.findViewById(R.id.swipeRefresh_appreciate)
        // Resets both filters and their labels, goes back to page 1 and reloads all three
        // sections, keeping city. initRecycleViewAll replaces this listener once the first
        // all-goods page is shown.
        view.findViewById<VpSwipeRefreshLayout>(R.id.swipeRefresh_appreciate).setOnRefreshListener (SwipeRefreshLayout.OnRefreshListener {
            //刷新数据
            getDataHot()
            getDataClassify()
            productTypeId=""
            isCanExchange=0
            pageNo=1
            getDataAll()
            tl2_money!!.setText("不限币数")
            tl_type!!.setText("全部类别")
        })
        id_appbarlayout = view.findViewById(R.id.id_appbarlayout)
        if (id_appbarlayout != null) {
            // Pull-to-refresh is enabled only while the app bar is fully expanded, at offset 0. At
            // offset -120, for example, it is disabled, so a downward drag scrolls the content
            // instead of refreshing.
            id_appbarlayout?.addOnOffsetChangedListener { appBarLayout, verticalOffset -> swipeRefresh_appreciate?.setEnabled(verticalOffset >= 0) }
            }
        initLocation()
        // i is the banner position, and bannerlist was built from data_ads in order, so
        // data_ads[i] is the clicked ad. adType chooses the target screen, and link is passed as a
        // URL, a product id or a numeric id. Types 1 and 3 need link to be a decimal integer,
        // because parseInt throws otherwise. Any adType other than 0, 1, 2, 3 and 5 does nothing.
        view.findViewById<Banner>(R.id.thank_banner).setOnBannerListener(OnBannerListener { i ->
            when (data_ads.get(i).adType) {
                //网页连接
                0 -> {
                    val intent =
                            Intent(this@AppreciationFragment.activity, WebActivity::class.java)
                    intent.putExtra("url", data_ads.get(i).link)
                    startActivity(intent)
                }
                //动态
                1 -> {
                    val intent = Intent(context, TrendsDetailsActivity::class.java)
                    intent.putExtra("activityId", Integer.parseInt(data_ads.get(i).link))
                    startActivity(intent)
                }
                //商品
                2 -> {
                    val intent = Intent(
                            this@AppreciationFragment.activity,
                            MyGoodsDetailActivity::class.java
                    )
                    intent.putExtra("productId", data_ads.get(i).link)
                    startActivity(intent)
                }
                3 -> {
                    val intent = Intent(context, DetailsActivity::class.java)
                    intent.putExtra("id", Integer.parseInt(data_ads.get(i).link))
                    startActivity(intent)
                }
                //视频
                5 -> {
                    val intent = Intent( context, MyVideoActivity::class.java)
                    intent.putExtra("videoUrl", data_ads.get(i).link)
                    startActivity(intent)
                }
            }
        }
        )
        tl2_money = view.findViewById(R.id.tl2_money)
        tl_type = view.findViewById(R.id.tl_type)
        rl_all_type = view.findViewById(R.id.rl_all_type)
        rl_no_limit = view.findViewById(R.id.rl_no_limit)
        view.findViewById<RelativeLayout>(R.id.rl_city).setOnClickListener {
            // The picker reads the region lists held in MyApplication, so a tap is ignored until
            // isLoaded is true.
            if (MyApplication.isLoaded) {
                ShowPickerView2(activity!!)
            }
        }
        view.findViewById<RelativeLayout>(R.id.rl_search_goods).setOnClickListener {
            val intent = Intent(this@AppreciationFragment.activity, SearchGoodsActivity::class.java)
            // The mtype extra tells SearchGoodsActivity which entry point opened it. The more-hot
            // button passes a different value.
            intent.putExtra("mtype", "答谢商品搜索到搜索页面")
            startActivity(intent)
        }
        view.findViewById<RelativeLayout>(R.id.rl_more_hot).setOnClickListener {
            val intent = Intent(this@AppreciationFragment.activity, SearchGoodsActivity::class.java)
            intent.putExtra("mtype", "答谢商品更多到搜索页面")
            startActivity(intent)
        }
    }


    private fun initBannerStar() {
            // With no ads the banner is hidden. It is shown again once ads arrive on a later load.
            if (data_ads.size==0){
                view!!.findViewById<Banner>(R.id.thank_banner).visibility = View.GONE
            }else{
                view!!.findViewById<Banner>(R.id.thank_banner).visibility = View.VISIBLE
                // Cleared first, so a repeated hot reply does not add its pictures after the old
                // ones.
                bannerlist.clear()
                for (i in data_ads.indices) {
                    bannerlist.add(data_ads.get(i).picUrl)
                }
                view!!.findViewById<Banner>(R.id.thank_banner).setImageLoader(GlideImageLoader())
                view!!.findViewById<Banner>(R.id.thank_banner).setImages(bannerlist)
                //banner设置方法全部调用完毕时最后调用
                view!!.findViewById<Banner>(R.id.thank_banner).start()
            }

    }

    private fun initRecycleViewHot() {
        // A new adapter is built on every hot reply, wrapping the data list itself, and set on a
        // two-column grid. Nested scrolling is off so the grid moves with the outer scroll.
        adapter = object : BaseAdapter<HotInfo>(this.context!!, R.layout.item_edit_production_appreciate1, data) {
            override fun convert(holder: ViewHolder, position: Int, t: HotInfo) {
                // Only the first picture is loaded. An item with a null or empty picture list
                // skips the Glide call.
                if (t!!.picUrl != null) {
                    if (t!!.picUrl.size > 0) {
                        Glide.with(context).load(t!!.picUrl[0]).error(R.drawable.my_bg).into(
                                holder.getView(R.id.iv_pic) as ImageView
                        )
                    }
                }
                holder.text(R.id.tv_area, t!!.cityStr)
                holder.text(R.id.tv_name, t!!.name)
                holder.text(R.id.tv_money1, t!!.exchangePrice.toString() + "币")
                holder.text(R.id.tv_money2, t!!.price.toString() + "元")
                val v1 = holder.getView(R.id.tv_money2) as TextView
                // The yuan price is drawn struck through beside the coin price.
                v1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                holder.itemView.setOnClickListener {
                    val intent=Intent(context,MyGoodsDetailActivity::class.java)
                    // The click opens the goods detail screen with the item's id as productId.
                    intent.putExtra("productId",t!!.id)
                    startActivity(intent)
                }
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerview_thank_one).setLayoutManager(GridLayoutManager(this.context!!, 2))
        view!!.findViewById<RecyclerView>(R.id.recyclerview_thank_one).setAdapter(adapter)
        view!!.findViewById<RecyclerView>(R.id.recyclerview_thank_one).setNestedScrollingEnabled(false)

    }

    private fun initRecycleViewAll() {
        // Called for each page-1 reply, so the grid gets a new adapter over dataAll and a fresh
        // scroll listener whenever the list starts over.
        adapter1 = object : BaseAdapter<HotInfo>(context!!, R.layout.item_edit_production_appreciate1, dataAll) {
            override fun convert(holder: ViewHolder, position: Int, t: HotInfo) {
                if (t!!.picUrl != null) {
                    if (t!!.picUrl.size > 0) {
                        Glide.with(context).load(t!!.picUrl[0]).error(R.drawable.bg_pic_empty_4_3).into(
                                holder.getView(R.id.iv_pic) as ImageView
                        )
                    }
                }
                holder.text(R.id.tv_area, t!!.cityStr)
                holder.text(R.id.tv_name, t!!.name)
                holder.text(R.id.tv_money1, t!!.exchangePrice.toString() + "币")
                holder.text(R.id.tv_money2, t!!.price.toString() + "元")
                val v1 = holder.getView(R.id.tv_money2) as TextView
                v1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                holder.itemView.setOnClickListener {
                    val intent=Intent(context,MyGoodsDetailActivity::class.java)
                    intent.putExtra("productId",t!!.id)
                    startActivity(intent)
                }
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerview_thank_two).setLayoutManager(GridLayoutManager(activity, 2))
        //添加滑动到底部监听
        val loadingMoreListener = object : EndlessRecyclerOnScrollListener(view!!.findViewById<RecyclerView>(R.id.recyclerview_thank_two).getLayoutManager() as LinearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                // Advances only when the last reply said more pages exist. pageNo is raised before
                // the call because getDataAll reads it. A page-2 request keeps the current
                // refreshCount, so its reply is delivered.
                if (hasNextPage) {
                    pageNo += 1
                    getDataAll()
                }
            }
        }
        // Removing old listeners first keeps a single load-more listener on the list, even though
        // this method runs on every page-1 reply.
        view!!.findViewById<RecyclerView>(R.id.recyclerview_thank_two).clearOnScrollListeners()
        view!!.findViewById<RecyclerView>(R.id.recyclerview_thank_two).addOnScrollListener(loadingMoreListener)
        view!!.findViewById<RecyclerView>(R.id.recyclerview_thank_two).setAdapter(adapter1)
        view!!.findViewById<RecyclerView>(R.id.recyclerview_thank_two).setNestedScrollingEnabled(false)
        // Replaces the listener set in initView with the same steps, plus a call to clear() on
        // this scroll listener instance.
        swipeRefresh_appreciate?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            //刷新数据
            getDataHot()
            getDataClassify()
            productTypeId=""
            isCanExchange=0
            pageNo=1
            getDataAll()
            tl2_money!!.setText("不限币数")
            tl_type!!.setText("全部类别")
            loadingMoreListener.clear()

        })
    }

    /**
     * Builds the province/city picker over MyApplication's region lists, keeps it in
     * JsonDataActivity.pvOptions and shows it only if the activity is not finishing.
     */
    private fun ShowPickerView2(activity: Activity) {// 弹出选择器
        JsonDataActivity.pvOptions = com.bigkoo.pickerview.OptionsPickerView.Builder(activity,
                com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, v ->
                    if ("不限".equals(MyApplication.options2Items1.get(options1).get(option2))) {
                        city = ""
                        view!!.findViewById<TextView>(R.id.tv_city).setText("全国")
                    } else {
                        view!!.findViewById<TextView>(R.id.tv_city).setText(
                                MyApplication.options2Items1.get(options1).get(option2)
                        )
                        city = MyApplication.options2Items1.get(options1).get(option2)
                    }

                    // A new city restarts paging, and this page-1 request makes any earlier
                    // all-goods reply stale.
                    pageNo=1
                    getDataAll()

                })
                .setTitleBgColor(resources.getColor(R.color.colorWhite))//标题背景颜色
                .setCancelColor(Color.parseColor("#909090"))//取消按钮文字颜色
                .setSubmitColor(resources.getColor(R.color.themeColor))//确定按钮文字颜色
                .setDividerColor(resources.getColor(R.color.colorWhite))//设置分割线的颜色
                .setTextColorCenter(MyApplication.getContext().getResources().getColor(R.color.themeColor))//设置选中项的颜色
                .setContentTextSize(20)
                .setOutSideCancelable(true)
                .build<Any>()
        JsonDataActivity.pvOptions.setPicker(
                MyApplication.options1Items1, MyApplication.options2Items1,
                MyApplication.options3Items1
        )
        if (!activity!!.isFinishing()) {
            JsonDataActivity.pvOptions.show()
        }

    }

    private fun getDataHot() {
        // The reply comes back to the shared handler with what 22.
        NetworkUtilsHYY.appreciate(activity,22, handler)
    }

    //获取全部数据
    private var refreshCount = 0

    fun getDataAll() {
        // This request uses the current filter fields, so callers set pageNo and the filters
        // before calling it. Responses to requests sent before the latest page-1 request are
        // dropped.
        if (pageNo == 1) refreshCount++
        val requestRefreshCount = refreshCount
        // A new Handler per request captures refreshCount at send time. Example: a page-1 request
        // captures 1, then a filter change sends another page-1 request, raising the count to 2.
        // When the first reply arrives it sees 1 != 2 and is dropped.
        val handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (requestRefreshCount == refreshCount) this@AppreciationFragment.handler.handleMessage(msg)
            }
        }
        // city comes from the location result or the city picker. When it is empty the label shows
        // "全国", and no city limit is sent.
        NetworkUtilsHYY.appreciateAll(activity,pageNo, pageSize, keyWord,  productTypeId,isCanExchange,city,23, handler)
    }

    private fun getDataClassify() {
        // The reply comes back with what 24 and rebuilds both filter popups.
        NetworkUtilsHYY.appreciateClassify(activity,24, handler)
    }

    private fun changeUIHot() {
        // Banner first, then a new grid adapter over the refreshed data.
        initBannerStar()
        initRecycleViewHot()
    }

    private fun changeUIAll() {
        // The empty notice checks the whole accumulated list, so a later page that comes back
        // empty cannot show it while earlier items exist.
        if (dataAll.size==0){
            if (emptyView!=null) {
                emptyView!!.setNotify("暂无数据", 1)
            }
        }else{
            if (emptyView!=null){
                emptyView!!.setEmptyViewGone()
            }
        }
        // Page 1 rebuilds the adapter and scroll listener. Later pages hand the grown list to the
        // existing adapter and redraw it.
        if (pageNo == 1) {
            initRecycleViewAll()
        } else {
            if (adapter1 != null) {
                adapter1!!.setInfoList(dataAll)
            }
            if (adapter1 != null) {
                adapter1!!.notifyDataSetChanged()
            }
        }


    }

    private fun changeUITypes() {
        // Both popups are rebuilt on every category reply, including each refresh, so their
        // selection returns to the first entry. This matches the refresh, which resets
        // productTypeId and isCanExchange.
        initEven()
        initEven1()
    }

    private fun initEven() {
        if (dataTypes.size != 0) {
            // Marks the first entry as selected, so the popup opens with no category chosen.
            dataTypes.get(0).setSelected(true)
        }
        // The popup's initView builds its list over dataTypes. The selection lives in the
        // ClassifyInfo items, so it stays the same when the popup is closed and reopened.
        popupWindow = object : BasePopupWindow(
                activity!!, R.layout.pop_profit,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.MATCH_PARENT, 0
        ) {
            override fun initView(view: View) {
                recyclerView = view!!.findViewById<RecyclerView> (R.id.recyclerView)
                adapter2 = object : BaseAdapter<ClassifyInfo>(context!!, R.layout.item_title, dataTypes) {
                    override fun convert(holder: ViewHolder, position: Int, t: ClassifyInfo) {
                        holder.text(R.id.tv_name, t!!.name)
                        // The divider is hidden only under the last row.
                        holder.v(R.id.pop_divide_line, if (position == dataTypes.size - 1) View.INVISIBLE else View.VISIBLE)
                        if (t!!.isSelected()) {
                            (holder.getView(R.id.tv_name) as TextView).setTextColor(ContextCompat.getColor(context!!, R.color.themeColor))
                            holder.v(R.id.pop_iv_choose, View.VISIBLE)
                        } else {
                            (holder.getView(R.id.tv_name) as TextView).setTextColor(ContextCompat.getColor(context!!, R.color.colorGray))
                            holder.v(R.id.pop_iv_choose, View.INVISIBLE)
                        }
                        holder.itemView.setOnClickListener {
                            // Single choice: every entry is cleared before the tapped one is set,
                            // then the list redraws.
                            for (i in 0 until dataTypes.size) {
                                dataTypes.get(i).setSelected(false)
                            }
                            t!!.setSelected(true)
                            if (adapter2 != null) {
                                adapter2!!.notifyDataSetChanged()
                            }
                            // 第一项为“全部类别”，不限定分类
                            if (position == 0) {
                                productTypeId=""
                            } else {
                                productTypeId=t!!.id
                            }
                            tl_type!!.text=t!!.name
                            pageNo=1
                            getDataAll()
                            popupWindow!!.dismiss()
                        }
                    }
                }
                val linearLayoutManager = LinearLayoutManager(activity)
                recyclerView!!.layoutManager = linearLayoutManager
                recyclerView!!.adapter = adapter2
            }
        }
        rl_all_type!!.setOnClickListener {
            // Both popups drop down under the same anchor view.
            popupWindow!!.showAsDropDown(view!!.findViewById<View>(R.id.popwindow_location))
        }
    }

    private fun initEven1() {
        // Rebuilt from two fixed entries each time, with the first selected, so the coin filter
        // starts at no limit.
        dataMoney.clear()
        val info1=ClassifyInfo()
        info1.setName("不限币数")
        info1.setSelected(true)
        val info2=ClassifyInfo()
        info2.setName("我能兑换")
        dataMoney.add(info1)
        dataMoney.add(info2)
        popupWindow1 = object : BasePopupWindow(
                activity!!, R.layout.pop_profit,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.MATCH_PARENT, 0
        ) {
            override fun initView(view: View) {
                recyclerView1 = view!!.findViewById<RecyclerView> (R.id.recyclerView)
                adapter3 = object : BaseAdapter<ClassifyInfo>(context!!, R.layout.item_title, dataMoney) {
                    override fun convert(holder: ViewHolder, position: Int, t: ClassifyInfo) {
                        holder.text(R.id.tv_name, t!!.name)
                        holder.v(R.id.pop_divide_line, if (position == dataMoney.size - 1) View.INVISIBLE else View.VISIBLE)
                        if (t!!.isSelected()) {
                            (holder.getView(R.id.tv_name) as TextView).setTextColor(ContextCompat.getColor(context!!, R.color.themeColor))
                            holder.v(R.id.pop_iv_choose, View.VISIBLE)
                        } else {
                            (holder.getView(R.id.tv_name) as TextView).setTextColor(ContextCompat.getColor(context!!, R.color.colorGray))
                            holder.v(R.id.pop_iv_choose, View.INVISIBLE)
                        }
                        holder.itemView.setOnClickListener {
                            for (i in 0 until dataMoney.size) {
                                dataMoney.get(i).setSelected(false)
                            }
                            t!!.setSelected(true)
                            if (adapter3 != null) {
                                adapter3!!.notifyDataSetChanged()
                            }
                            // 第一项不限币数，其余为只看能兑换的
                            if (position == 0) {
                                isCanExchange = 0
                            } else {
                                isCanExchange = 1
                            }
                            tl2_money!!.text=t!!.name
                            pageNo=1
                            getDataAll()
                            popupWindow1!!.dismiss()
                        }
                    }
                }
                val linearLayoutManager = LinearLayoutManager(activity)
                recyclerView1!!.layoutManager = linearLayoutManager
                recyclerView1!!.adapter = adapter3
            }
        }
        rl_no_limit!!.setOnClickListener {
            popupWindow1!!.showAsDropDown(view!!.findViewById<View>(R.id.popwindow_location))
        }
    }

    private fun initLocation() {
        // 新建定位
        mLocationClient = LocationClient(context)
        if (null != mLocationClient) mLocationClient!!.registerLocationListener(myListener)
        initMapLocation()
        // 启动定位
        if (null != mLocationClient) mLocationClient!!.start()
    }

    private fun initMapLocation() {
        // A 1000 ms scan span asks for repeated fixes. This is what lets the listener wait for a
        // second successful fix before stopping the client.
        val option = LocationClientOption()
        //设置定位的精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        //设置返回定位结果坐标系
        option.setCoorType("bd09ll")
        //设置定位间隔
        option.setScanSpan(1000)
        //设定是否使用地址
        option.setIsNeedAddress(true)
        //设置是否打开GPS
        option.setOpenGps(true)
        //设置是否当GPS有效时按照1s/1次需求定位
        option.setLocationNotify(true)
        //设置是否需要位置语义化结果
        option.setIsNeedLocationDescribe(true)
        //设置是否需要Pio结果,可用于显示位置的当前周边信息
        option.setIsNeedLocationPoiList(true)
        //设置百度地图是否在后台杀死进程的回调，及后台是否继续定位
        option.setIgnoreKillProcess(false)
        //设置是否收集Crash信息，默认收集
        option.SetIgnoreCacheException(false)
        //设置是否允许模拟GPS
        option.setEnableSimulateGps(false)
        //设置参数
        if (null != mLocationClient) mLocationClient!!.setLocOption(option)
    }

    /**
     * Counts the successful fixes still needed before the city is reported. It starts at 2, so the
     * first fix is only logged and the second one stops the client and shows the city.
     */
    private var times=2
    /**
     * Sent as a filter with every all-goods request. It is set by the location result or by the
     * city picker.
     */
    private var city=""
    private var province=""
    private var area=""
    private var address=""
    private var lat=""
    private var long=""
    /**
     * 实现定位结果回调
     */
    inner class MyLocationListener : BDLocationListener {
        /**
         * Runs for each fix the client delivers. Example: the first GPS or network fix sets city
         * and takes times from 2 to 1, and nothing else happens. The second sets city again and
         * takes times from 1 to 0, so the client stops and isLocateSuccess(true) runs. Any other
         * loc type, at any point, stops the client and reports failure.
         */
        override fun onReceiveLocation(location: BDLocation) {

            //定位结果回调
            when (location.getLocType()) {
                BDLocation.TypeGpsLocation, BDLocation.TypeNetWorkLocation -> {//定位成功
                    city=location.getCity()
                    Log.i("mapLocation","获取到经纬度: lat = $lat  long = $long  province = $province  city = $city  ares = $area  address = $address")
                    times-=1
                    // Only the decrement that reaches exactly 0 reports success, since times only
                    // goes down. A fix arriving after that takes it below 0 and does nothing.
                    if (times==0){
                        if  ( mLocationClient != null) mLocationClient!!.stop()
                        isLocateSuccess(true)
                    }
                }
                // Loc type 167 is handled like the else branch, only without the log line.
                167 -> {//定位失败
                    if  ( mLocationClient != null) mLocationClient!!.stop()
                    isLocateSuccess(false)
                }
                else -> {
                    if  ( mLocationClient != null) mLocationClient!!.stop()
                    isLocateSuccess(false)
                    Log.i("mapLocation","定位失败，${location.getLocType()}")
                }
            }
        }

    }

    /**
     * Sets the city label from the result and then requests all goods with whatever pageNo and
     * filters are current.
     */
    private fun isLocateSuccess(isSuccess: Boolean) {
        if (isSuccess) {//定位成功的处理逻辑
            view!!.findViewById<TextView>(R.id.tv_city).setText(city)
        } else if (!isSuccess) {//定位失败的处理逻辑
            view!!.findViewById<TextView>(R.id.tv_city).setText("全国")
            city=""
        }
        // The second successful fix or a failed one ends here, so the first "all goods" load of
        // the screen is started by the location result rather than by onCreateViews. A failure
        // clears city, so the load is nationwide.
        getDataAll()
    }
}
