/*
 * Shows a searchable, filterable two-column grid of goods, fetched one page at a time through
 * NetworkUtilsHYY. The search box, the type and coin popups and the city picker each set one
 * filter field, reset pageNo to 1 and call getDataAll_2. getDataAll_2 sends every filter field
 * with request code 23, and the reply comes back through the shared handler, which refills or
 * extends dataAll. The type list arrives under code 24, and only then is the type popup built. A
 * one-shot Baidu location lookup started in onCreate picks the starting city and sends the first
 * goods request.
 */
package com.welleno.weicharity.ui.appreciation.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.bigkoo.pickerview.OptionsPickerView
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.BasePopupWindow
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.ClassifyInfo
import com.welleno.weicharity.bean.HotInfo
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.utils.JsonDataActivity
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

class SearchGoodsActivity : BaseActivity() {
    var recyclerView:RecyclerView?=null
    var recyclerView1:RecyclerView?=null
    private var popupWindow: BasePopupWindow?=null
    private var popupWindow1: BasePopupWindow?=null
    var rl_all_type: RelativeLayout? = null
    var rl_no_limit: RelativeLayout? = null

    private var emptyView: EmptyView? = null
    var type = 0
    var state = 0
    var filter_type = 0
    /**
     * Wires the coin popup, the search box and the city label, and stores rl_all_type. It must run
     * before the type list reply arrives, because initEven dereferences rl_all_type with !!.
     */
    override fun findViewByIDS() {

        rl_all_type = findViewById(R.id.rl_all_type1)
        rl_no_limit = findViewById(R.id.rl_no_limit1)
        initEven1()

        emptyView = EmptyView(this)
        findViewById<EditText>(R.id.search_et_search2).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true only for the search action marks that event as consumed. Other
                // editor actions return false and keep their default handling.
                var search_flag = false

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The typed text becomes the keyword, and pageNo goes back to 1 so that the
                    // reply replaces dataAll instead of being appended to it.
                    keyWord = findViewById<EditText>(R.id.search_et_search2).text.toString()
                    pageNo = 1
                    getDataAll_2()

                    var imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Toggling right after a search sent from the keyboard hides it.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                    search_flag = true
                }
                return search_flag
            }
        })
        findViewById<TextView>(R.id.tv_citys).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker draws its rows from the region lists held in MyApplication, so it
                // opens only once isLoaded is set. Before that, a tap on the city label does
                // nothing.
                if (MyApplication.isLoaded) {
                    ShowPickerView2(this@SearchGoodsActivity)
                }
            }
        })
    }

    override fun getIntent(intent: Intent?) {
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // The listener is unregistered and the client stopped so that no fix reaches this activity
        // after it is gone. The picker kept in JsonDataActivity.pvOptions is dropped so that it no
        // longer references this activity.
        mLocationClient?.unRegisterLocationListener(myListener)
        mLocationClient?.stop()
        JsonDataActivity.pvOptions = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_goods)

        // Location starts first. Its callback, not onCreate, sends the first goods request through
        // isLocateSuccess.
        initLocation()

        intent.getStringExtra("mtype")

        initRecycleViewAll()

        // The dialog stays up until a goods reply arrives under code 23.
        showProgressDialog("加载中...")
        getDataClassify()
    }

    private fun initRecycleViewAll() {
        // The adapter is built over dataAll itself, and changeUIAll hands that same list back
        // through setInfoList after each reply.
        adapter1 = object : BaseAdapter<HotInfo>(this, R.layout.item_edit_production_appreciate1, dataAll) {
            override fun convert(holder: ViewHolder, position: Int, t: HotInfo) {
                // Only the first picture URL is loaded, with bg_pic_empty_4_3 shown if loading
                // fails. Items with a null or empty picUrl skip Glide entirely.
                if (t.picUrl != null && t.picUrl!!.size > 0) {
                    Glide.with(context).load(t.picUrl!![0] as String)
                            .error(R.drawable.bg_pic_empty_4_3)
                            .into(holder.getView(R.id.iv_pic) as ImageView)
                }
                var cityStr = t.cityStr
                holder.text(R.id.tv_city, cityStr)
                var name = t.name
                holder.text(R.id.tv_name, name)
                // The exchange price is shown with the coin suffix and the cash price with the
                // yuan suffix, each built with toString.
                holder.text(R.id.tv_money1, t.exchangePrice.toString()+"币")
                holder.text(R.id.tv_money2, t.price.toString()+"元")

                holder.itemView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The detail screen receives the tapped item's id under the productId
                        // extra.
                        var intent = Intent(context,MyGoodsDetailActivity::class.java)
                        intent.putExtra("productId",t.id)
                        startActivity(intent)
                    }
                })
            }
        }

        // The grid places two items in each row, and the endless-scroll listener is built on this
        // same manager.
        var linearLayoutManager = GridLayoutManager(this@SearchGoodsActivity, 2)
        var loadingMoreListener1 = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                // hasNextPage holds the flag from the last goods reply, so more pages are
                // requested only while the server reports that more exist. For example, after page
                // 3 arrives with hasNextPage false, further scrolling sends nothing.
                if (hasNextPage) {
                    pageNo++
                    getDataAll_2()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerview_search_goods).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recyclerview_search_goods).addOnScrollListener(loadingMoreListener1)
        findViewById<RecyclerView>(R.id.recyclerview_search_goods).adapter = adapter1
    }

    fun getDataAll_2(){
        // Every filter field goes out with each request, so changing one filter keeps the others
        // in force. The reply reaches handler under code 23.
        NetworkUtilsHYY.appreciateAll(this,pageNo,pageSize,keyWord,productTypeId,isCanExchange,city,23,handler)
    }

    /*
    *handler，根据网络请求回来的what，处理不同响应事件
    * */
    private var hasNextPage = false
    val SUPPORT = 1
    val INITIATE = 2
    val MESSAGE = 3
    var beginTime = ""
    var endTime = ""
    /**
     * Replies from NetworkUtilsHYY arrive here keyed by the code passed with each request. 23 is a
     * page of goods from getDataAll_2, and 24 is the type list from getDataClassify. A reply whose
     * "success" is not true leaves the lists unchanged.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val what = msg.what
            val result = msg.data.getString("result")
                    /*
                    *处理请求回来的json数据
                    * */
            Log.i("huang", result)
            val jsonObject = JSON.parseObject(result)
            when (what) {
                24 -> {
                    if (jsonObject.getBoolean("success")) {
                        val typeList: ArrayList<ClassifyInfo>
                        // The parsed types go after a ClassifyInfo that has only its name set,
                        // placed at index 0. The type popup maps that row to an empty
                        // productTypeId, which means no type filter.
                        typeList = JSON.parseArray(jsonObject.getString("types"), ClassifyInfo::class.java) as ArrayList<ClassifyInfo>
                        dataTypes.clear()
                        var info = ClassifyInfo()
                        info.name="全部类别"
                        dataTypes.add(0,info)
                        dataTypes.addAll(typeList)
                        // Building the popup here means the type selector stays inert until this
                        // reply has arrived. Each later type reply rebuilds it.
                        changeUITypes()
                    }
                }
                23 -> {
                    if (jsonObject.getBoolean("success")) {
                        // hasNextPage is stored before the list is merged, so the scroll listener
                        // sees the new value on its next call.
                        hasNextPage = jsonObject.getBoolean("hasNextPage")
                        val goodsList: ArrayList<HotInfo>
                        goodsList = JSON.parseArray(jsonObject.getString("list"), HotInfo::class.java) as ArrayList<HotInfo>
                            // A first page replaces the list, and later pages append to it. For
                            // example, with pageSize 10 and full pages, page 1 shows 10 items and
                            // page 2 grows the grid to 20.
                            if (pageNo == 1) {
                                dataAll.clear()
                            }
                        dataAll.addAll(goodsList)
                        changeUIAll()
                    }
                    // The progress dialog shown in onCreate is dismissed here, after any goods
                    // page reply. The type list reply under code 24 leaves it showing.
                    dismissProgressDialog()
                }
                else -> {
                }
            }
        }
    }

    /*
    *vertical的recycleView的adapter
    * */
    var adapter1: BaseAdapter<HotInfo>? = null
    private var pageNo = 1
    private var pageSize = 10
    var keyWord = ""
    var productTypeId = ""
    var isCanExchange = 0
    private var city: String = ""
    var dataAll: ArrayList<HotInfo> = ArrayList()
    var adapter2: BaseAdapter<ClassifyInfo>? = null
    var adapter3: BaseAdapter<String>? = null

    var dataMoney: ArrayList<String> = ArrayList()
    var dataTypes: ArrayList<ClassifyInfo> = ArrayList()

    private fun changeUIAll() {
                        /*
                    *以下主要是对adapter data改变后，进行的修改操作，以达到用户想要的效果
                    * */
        if (dataAll.size == 0) {
            // An empty list after a reply, such as a keyword with no matches on page 1, passes the
            // notice to emptyView. Otherwise the empty view is hidden.
            emptyView?.setNotify("暂无数据", 1)
        } else {
            emptyView?.setEmptyViewGone()
        }

        // setInfoList receives the same dataAll the adapter was built with, and the whole grid is
        // then redrawn rather than only the new rows.
        adapter1?.setInfoList(dataAll)
        adapter1?.notifyDataSetChanged()
    }
    /**
     * Builds the type popup over dataTypes and binds rl_all_type to drop it below iv_more2.
     * Because changeUITypes calls it on every type reply, each call replaces both the popup and
     * the click listener.
     */
    private fun initEven() {
        popupWindow = object :BasePopupWindow(mContext,R.layout.pop_profit,-2,-2,-1,0){
            override fun initView(view: View) {

                recyclerView = view.findViewById(R.id.recyclerView)
                adapter2 = object : BaseAdapter<ClassifyInfo>(mContext, R.layout.item_title, dataTypes) {
                    override fun convert(holder: ViewHolder, position: Int, t: ClassifyInfo) {
                        var name = t.name
                        holder.text(R.id.tv_name, name)
                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Row 0 is the placeholder prepended in the handler, so choosing
                                // it clears the type filter. Any other row filters by that type's
                                // id. Either way, the row name becomes the label and the search
                                // restarts at page 1.
                                if (position == 0) {
                                    productTypeId = ""
                                }else{
                                    productTypeId = t.id
                                }
                                findViewById<TextView>(R.id.tv_all).setText(t.name)
                                pageNo = 1
                                getDataAll_2()
                                popupWindow!!.dismiss()
                            }
                        })
                    }
                }
                var linearLayoutManager = LinearLayoutManager(mContext)
                recyclerView!!.layoutManager = linearLayoutManager
                recyclerView!!.adapter = adapter2
            }
        }
        rl_all_type!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                popupWindow!!.showAsDropDown(findViewById<ImageView>(R.id.iv_more2))
            }
        })
    }
    /**
     * Builds the coin popup from two fixed rows appended to dataMoney. Unlike the type popup, it
     * is ready as soon as findViewByIDS runs and does not wait for any reply.
     */
    private fun initEven1() {
        dataMoney.add("不限币数")
        dataMoney.add("我能兑换")
        popupWindow1 = object :BasePopupWindow(mContext,R.layout.pop_profit,-2,-2,-1,0){
            override fun initView(view: View) {

                recyclerView1 = view.findViewById(R.id.recyclerView)
                adapter3 = object : BaseAdapter<String>(mContext, R.layout.item_title, dataMoney) {
                    override fun convert(holder: ViewHolder, position: Int, t: String) {
                        holder.text(R.id.tv_name, t)
                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Row 0 sends isCanExchange 0, meaning no coin limit. Row 1 sends
                                // 1, for goods the user can exchange.
                                if (position == 0) {
                                    isCanExchange = 0
                                }else{
                                    isCanExchange = 1
                                }
                                // The chosen row's text replaces the label, and pageNo returns to
                                // 1 so that the new filter's results replace the grid.
                                findViewById<TextView>(R.id.tv_money_s).setText(t)
                                pageNo = 1
                                getDataAll_2()
                                popupWindow1!!.dismiss()
                            }
                        })
                    }
                }
                var linearLayoutManager = LinearLayoutManager(mContext)
                recyclerView1!!.layoutManager = linearLayoutManager
                recyclerView1!!.adapter = adapter3
            }
        }
        rl_no_limit!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                popupWindow1!!.showAsDropDown(findViewById<ImageView>(R.id.iv_more3))
            }
        })
    }


    /*
   *获取服务器端种类数据
   * */
    private fun getDataClassify() {
        // The reply lands in handler under code 24, where the placeholder row is added and the
        // type popup is built.
        NetworkUtilsHYY.appreciateClassify(mContext,24,handler)
    }

    private fun changeUITypes() {
        initEven()
    }

    private fun ShowPickerView2(activity: Activity) {
        // The built picker is kept in JsonDataActivity.pvOptions, shared static state that
        // onDestroy clears. A new picker is built on every tap of the city label.
        JsonDataActivity.pvOptions = OptionsPickerView.Builder(activity, object : OptionsPickerView.OnOptionsSelectListener {
            // The second-level name options2Items1[options1][options2] decides the filter, and
            // options3 is not read. Choosing the 不限 entry clears city and labels the view 全国. Any
            // other entry becomes both the city filter and the label.
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                //返回的分别是三个级别的选中位置
                if ("不限" == MyApplication.options2Items1[options1][options2]) {
                    city = ""
                    findViewById<TextView>(R.id.tv_citys).setText("全国")

                } else {
                    city = MyApplication.options2Items1[options1][options2]

                    findViewById<TextView>(R.id.tv_citys).setText(MyApplication.options2Items1[options1][options2])
                }
                // Like the other filters, a new city restarts at page 1 so that the reply replaces
                // dataAll.
                pageNo = 1
                getDataAll_2()
            }
        })
                .setTitleBgColor(resources.getColor(R.color.colorWhite))
                .setCancelColor(Color.parseColor("#909090"))
                .setSubmitColor(resources.getColor(R.color.themeColor))
                .setDividerColor(resources.getColor(R.color.colorWhite))
                .setTextColorCenter(MyApplication.getContext().resources.getColor(R.color.themeColor))
                .setContentTextSize(20)
                .setOutSideCancelable(true)
                .build()

        JsonDataActivity.pvOptions.setPicker(MyApplication.options1Items1, MyApplication.options2Items1, MyApplication.options3Items1)//三级选择器
        // show is skipped while the activity is finishing, so nothing is shown for an activity
        // that is closing.
        if (!activity.isFinishing)
            JsonDataActivity.pvOptions.show()
    }

    /*
    *定位功能
    * */
    private var mLocationClient: LocationClient? = null
    private var myListener: BDLocationListener = MyLocationListener()
    /**
     * times counts the fixes still wanted. Starting at 1, the first GPS or network fix takes it to
     * 0 and ends the lookup.
     */
    private var times = 1
    private var province: String = ""
    private var area: String = ""
    private var address: String = ""
    private var lat: String = ""
    private var long: String = ""

    /**
     * The listener is registered and the options applied before start is called, so the first
     * result already follows these settings.
     */
    private fun initLocation() {
        //声明LocationClient类
        mLocationClient = LocationClient(mContext)
        //注册监听函数
        if (mLocationClient != null) {
            mLocationClient!!.registerLocationListener(myListener)
        }

        initMapLocation()
        if (mLocationClient != null) {
            mLocationClient!!.start()
        }
    }

    private fun initMapLocation() {
        val option = LocationClientOption()
        //高精度模式
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        //获取当前定位是基于国测局gcj02, 百度墨卡托坐标系bd09ll.
        option.coorType = "bd09ll"
        //itl小于1秒则定位一次
        option.scanSpan = 0
        //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAddress(true)
        //可选，设置是否使用gps，默认false
        option.setOpenGps(true)
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setLocationNotify(true)
        // The location description and POI list are requested too, but only the coordinates and
        // address fields are read by the listener.
        option.setIsNeedLocationDescribe(true)
        option.setIsNeedLocationPoiList(true)
        //可选，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.setIgnoreKillProcess(false)
        option.SetIgnoreCacheException(false)
        option.setEnableSimulateGps(false)
        //需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
        if (mLocationClient != null) {
            // The options take effect only once they are assigned to locOption, which initLocation
            // does before calling start.
            mLocationClient!!.locOption = option
        }
    }

    /**
     * On success the label shows the city the listener has just written, and on failure the filter
     * falls back to nationwide. Either way this sends the first goods request, with pageNo still
     * at its initial value of 1.
     */
    private fun isLocateSuccess(success: Boolean) {
        if (success) {
            findViewById<TextView>(R.id.tv_citys).setText(city)
        } else if (!success) {
            findViewById<TextView>(R.id.tv_citys).setText("全国")
            city = ""
        }
        getDataAll_2()
    }

    inner class MyLocationListener : BDLocationListener {
        override fun onReceiveLocation(bdLocation: BDLocation) {
            when (bdLocation.locType) {
                // A GPS fix writes coordinates and address parts into the fields, and city becomes
                // the filter value.
                BDLocation.TypeGpsLocation -> {//gps定位结果
                    lat = bdLocation.latitude.toString()
                    long = bdLocation.longitude.toString()
                    province = bdLocation.province
                    city = bdLocation.city
                    area = bdLocation.district
                    address = bdLocation.addrStr


                    Log.i("mapLocation", "获取到经纬度: lat = " + lat + "  long = " + long + "  province = " + province + "  city = " + city + "  ares = " + area + "  address = " + address)

                    // For example, times goes from 1 to 0 on the first fix, so the client stops
                    // and the search runs once. A later fix would take times below 0 and never
                    // match again.
                    times--
                    if (times == 0) {
                        mLocationClient?.stop()

                        isLocateSuccess(true)
                    }
                }

                // A network fix follows the same steps as a GPS fix, sharing the single countdown.
                BDLocation.TypeNetWorkLocation -> {//网络定位结果
                    lat = bdLocation.latitude.toString()
                    long = bdLocation.longitude.toString()
                    province = bdLocation.province
                    city = bdLocation.city
                    area = bdLocation.district
                    address = bdLocation.addrStr

                    Log.i("mapLocation", "获取到经纬度: lat = " + lat + "  long = " + long + "  province = " + province + "  city = " + city + "  ares = " + area + "  address = " + address)

                    times--
                    if (times == 0) {
                        mLocationClient?.stop()

                        isLocateSuccess(true)
                    }
                }

                // A server error stops the client at once and searches nationwide, without
                // counting down times.
                BDLocation.TypeServerError -> {//服务端定位失败
                    mLocationClient?.stop()
                    isLocateSuccess(false)
                }
                else -> {
                    // Any other locType is treated as a failure in the same way, and its code is
                    // logged.
                    mLocationClient?.stop()
                    isLocateSuccess(false)

                    Log.i("mapLocation", "定位失败，" + bdLocation.locType)
                }
            }
        }
    }
}
