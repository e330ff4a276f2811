/*
 * Loads the address list for one product and shows it as rows that can start a phone call or a map
 * navigation. findViewByIDS reads productId from the intent, shows a progress dialog and starts
 * the request. The handler parses the JSON reply tagged 22, appends the entries to data and calls
 * changeUI, which binds data to a new adapter. Tapping a row's guide button stores that row's
 * coordinates in lat and lng, and the map sheet then passes the chosen item to openMap, which
 * reads those fields.
 */
package com.welleno.weicharity.ui.mine.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.AddressInfo
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.permission.PermissionsActivity
import com.welleno.weicharity.permission.PermissionsChecker
import com.welleno.weicharity.utils.CoordinateUtils
import com.welleno.weicharity.views.ActionSheet
import com.welleno.weicharity.views.EmptyView

import java.util.ArrayList

import org.jetbrains.anko.toast

class MyAdressActivity : BaseActivity() {

    val SUPPORT = 1
    val INITIATE = 2
    val MESSAGE = 3
    var beginTime = ""
    var endTime = ""
    var state = 0
    var filter_type = 0
    var type = 0
    private var address = ""
    /**
     * lat and lng are written only by a row's guide listener just before showMapSheet, and openMap
     * reads them later, so they hold the coordinates of the last row tapped with both values
     * present.
     */
    private var lat = ""
    private var lng = ""
    /**
     * openMap compares the action sheet's which value against these codes; showMapSheet adds the
     * items in the order Baidu, then Gaode.
     */
    private val BaiduMap = 1
    private val GaodeMap = 2
    var adapter: BaseAdapter<AddressInfo>? = null
    /**
     * Shared with the adapter built in changeUI; the handler only appends to it, so it accumulates
     * every successful reply.
     */
    var data: ArrayList<AddressInfo> = arrayListOf()
    private var emptyView: EmptyView? = null
    var productId = ""

    private val REQUEST_CODE = 998

    private var mPermissionsChecher: PermissionsChecker? = null//动态权限

    internal val PERMISSIONS = arrayOf(Manifest.permission.CALL_PHONE)

    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).text = "兑换地址"
        // The extra is passed unchanged into the request in getData_2.
        productId = intent.getStringExtra("productId")
        emptyView = EmptyView(this@MyAdressActivity)
        // The dialog is dismissed in the handler once the response has been handled.
        showProgressDialog("加载中...")
        getData_2()
    }

    override fun getIntent(intent: Intent?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_adress)
        initRecycleView()
    }

    private fun initRecycleView() {
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The reply arrives as a JSON string under the key result in the message bundle.
            val result = msg.data.getString("result")
            Log.i("huang", result)
            val jsonObject = JSON.parseObject(result)
            // 22 is the same code getData_2 hands to NetworkUtilsHYY.MyAddress together with this
            // handler; any other what value falls through with no action.
            when (msg.what) {
                22 -> {
                    val b = jsonObject.getBoolean("success")
                    // A missing success flag gives null, which fails this check just like false,
                    // so data is left unchanged and only the dialog is closed.
                    if (b == true) {
                        // The list field is itself a JSON array string, parsed into AddressInfo
                        // entries.
                        val list = JSON.parseArray(jsonObject.getString("list"), AddressInfo::class.java)
                        data.addAll(list as ArrayList<AddressInfo>)
                        changeUI()
                        dismissProgressDialog()
                    } else {
                        dismissProgressDialog()
                    }
                }
            }
        }
    }

    private fun getData_2() {
        NetworkUtilsHYY.MyAddress(this@MyAdressActivity, productId, 22, handler)
    }

    private fun startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, *PERMISSIONS)
    }

    fun changeUI() {
        // The empty view reflects the whole accumulated list, not just the latest reply.
        if (data.size == 0) {
            emptyView?.setNotify("暂无数据", 1)
        } else {
            emptyView?.setEmptyViewGone()
        }
        // A new adapter over the same data list is built and set on every call.
        adapter = object : BaseAdapter<AddressInfo>(this@MyAdressActivity, R.layout.item_adress, data) {
            override fun convert(holder: ViewHolder, position: Int, t: AddressInfo) {
                // Province, city and area are joined with no separator, then a space before the
                // street part; e.g. province A, city B, area C and address D show as ABC D.
                holder.text(R.id.tv_address, t.province + t.city + t.area + " " + t.address)
                val name = t.name
                holder.text(R.id.tv_place, name)
                val phone = t.phone
                holder.text(R.id.tv_pho, phone)
                holder.itemView.setOnClickListener { }
                holder.getView<RelativeLayout>(R.id.rl_call).setOnClickListener { CallPhone(t.phone) }
                holder.getView<RelativeLayout>(R.id.rl_guide).setOnClickListener {
                    // Rows lacking either coordinate ignore the tap, so the sheet is only shown
                    // once lat and lng hold non-empty values.
                    if (!TextUtils.isEmpty(t.lat) && !TextUtils.isEmpty(t.lng)) {
                        lat = t.lat
                        lng = t.lng
                        showMapSheet()
                    }
                }

            }
        }
        findViewById<RecyclerView>(R.id.address_recycleView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.address_recycleView).adapter = adapter
    }

    internal fun showMapSheet() {
        val items = arrayOf("百度地图", "高德地图")
        val actionSheet = ActionSheet(mContext).builder().setCancelable(false)
                .setCanceledOnTouchOutside(true)
        for (name in items) {
            actionSheet.addSheetItem(name, ActionSheet.SheetItemColor.Orange, actionSheetListener)
        }
        actionSheet.show()

    }

    private val actionSheetListener = object : ActionSheet.OnSheetItemClickListener {

        override fun onClick(which: Int) {
            openMap(which)
        }
    }

    /**
     * type is the item value from the action sheet; anything other than 1 or 2 does nothing.
     */
    private fun openMap(type: Int) {
        if (type == BaiduMap) {
            if (checkPackage("com.baidu.BaiduMap")) {
                val intent = Intent()
                // Baidu gets the stored coordinates unchanged, latitude first.
                intent.data = android.net.Uri
                        .parse("baidumap://map/navi?location=$lat,$lng")
                startActivity(intent)
            } else {
                toast("请先安装百度地图~")
            }
        } else if (type == GaodeMap) {
            if (checkPackage("com.autonavi.minimap")) {
                // The call takes longitude first, and the URI below reads latitude from index 1
                // and longitude from index 0 of its result.
                val lat_lng = CoordinateUtils.bd09ToGcj02(lng.toDouble(), lat.toDouble())
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = android.net.Uri.parse("androidamap://navi?sourceApplication=appname&lat=" + lat_lng[1] + "&lon=" + lat_lng[0] + "&dev=0&style=2")
                startActivity(intent)
            } else {
                toast("请先安装高德地图~")
            }
        }
    }

}
