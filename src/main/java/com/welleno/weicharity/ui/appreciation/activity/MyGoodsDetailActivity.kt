/*
 * Shows the detail page of an exchangeable product, where the user can buy it with coin balance,
 * collect or uncollect it, and share it. onCreate builds three fragment pages in a ViewPager with
 * a tab strip. Each onResume shows a progress dialog and sends two requests, one for product
 * detail and one for share info. Every request passes a code that comes back as msg.what on the
 * single handler, which dispatches on it. The detail reply fills the fragments, the collection
 * icon, the balance and price fields and the buy button. Choosing a count in ExchangedDialog posts
 * an order, and a successful order opens ExchangeSuccessActivity.
 */
package com.welleno.weicharity.ui.appreciation.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.Gravity
import android.view.View

import com.alibaba.fastjson.JSON
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.HotInfo
import com.welleno.weicharity.bean.ProductInfo
import com.welleno.weicharity.bean.ShareInfo
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.ui.appreciation.fragment.GoodsDetailFragment1
import com.welleno.weicharity.ui.appreciation.fragment.GoodsDetailFragment2
import com.welleno.weicharity.ui.appreciation.fragment.GoodsDetailFragment3
import com.welleno.weicharity.ui.home.adapter.LayoutAdapter
import com.welleno.weicharity.utils.CommonTools
import com.welleno.weicharity.views.ExchangedDialog
import com.welleno.weicharity.views.SharePopwindows

import kotlinx.android.synthetic.main.activity_my_goods_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast

class MyGoodsDetailActivity : BaseActivity() {
    /**
     * This runs on every return to the page, for example after coming back from
     * ExchangeSuccessActivity, so the balance and collection state are fetched again each time.
     * The dialog shown here is dismissed by changeUi when the detail reply succeeds, or in that
     * reply's failure branch.
     */
    override fun onResume() {
        super.onResume()
        showProgressDialog("加载中...")
        getData_2()
        getDataShareInfo()
    }

    override fun findViewByIDS() {
        // The isRegistered guard matters because EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        productId = intent.getStringExtra("productId")
        rtv_buy.setOnClickListener {
            if (exchangeprice > balance) {

            } else{
                // Division then toInt truncates toward zero. For example, a balance of 250.0 and a
                // price of 100.0 give 2.5, which becomes 2.
                val canExchangeCount = (balance / exchangeprice).toInt()

                Log.i("goods", "overBuyInfo = $overBuyInfo ，canExchangeCount = $canExchangeCount")

                // These values come from the last detail reply. canBuyQuantity is still its
                // initial -1 if no reply has arrived yet.
                val bundle = Bundle()
                bundle.putDouble("price",productinfo.getExchangePrice().toDouble())
                bundle.putInt("canBuyQuantity",canBuyQuantity)
                bundle.putInt("canExchangeCount",canExchangeCount)
                bundle.putString("overBuyInfo",overBuyInfo)
                val exchangedDialog = ExchangedDialog.getInstance(bundle)
                exchangedDialog.setCallBack(object : ExchangedDialog.CallBack{
                    // Only count is used. It must be stored in quantitys before postData runs,
                    // because postData reads that field.
                    override fun getChooseData(count: Int, id: Int?, info: String?, detail: String?) {
                        quantitys = count
                        postData()
                    }
                })
                exchangedDialog.show(fragmentManager,"exchange")

            }
        }
        rl_collection.setOnClickListener {
            // Taps for which CommonTools.isFastDoubleClick(500) returns true are ignored.
            // isCollect only changes when the reply to code 24 (collect) or 23 (uncollect) reports
            // success.
            if (!CommonTools.isFastDoubleClick(500)){
                if (!isCollect) GoodsCollect()
                else if (isCollect) {
                    GoodsCollect1()
                }
            }

        }
    }

    override fun getIntent(intent: Intent?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_goods_detail)
        initView()
    }

    /**
     * The list order must match the tab titles given to LayoutAdapter. onPageSelected relies on
     * indices 1 and 2 being the second and third pages.
     */
    var fragmentList = ArrayList<android.support.v4.app.Fragment>()
    private fun initView() {
        fragment1 = GoodsDetailFragment1()
        fragment2 = GoodsDetailFragment2()
        fragment3 = GoodsDetailFragment3()
        fragmentList.add(fragment1!!)
        fragmentList.add(fragment2!!)
        fragmentList.add(fragment3!!)
        // fragment3 gets only the product id here. fragment1 and fragment2 receive the full
        // ProductInfo later, in the reply to code 22.
        fragment3!!.getData(productId)
        adapter = LayoutAdapter(supportFragmentManager, this, fragmentList, arrayOf("商品", "详情", "评价"))

        fragment_goods_detail_viewPager.setAdapter(adapter)
        fragment_goods_detail_tabLayout.setViewPager(fragment_goods_detail_viewPager)
        // With three pages, a limit of 3 keeps every page alive while swiping.
        fragment_goods_detail_viewPager.setOffscreenPageLimit(3)
        fragment_goods_detail_viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixel: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The bottom buy and collect bar stays visible only on the first page.
                if (position == 1 || position == 2) {
                    goods_details_ll_bottom.visibility = View.GONE
                } else {
                    goods_details_ll_bottom.visibility = View.VISIBLE
                }
            }

        })
        goods_detail_share.setOnClickListener {
            if (!CommonTools.isFastDoubleClick(500)){
                // dataShare remains the empty ShareInfo from its initializer until the share-info
                // reply succeeds.
                val popwindows = SharePopwindows(mContext, this, dataShare)
                popwindows.showAtLocation(ll_goods_detail_share, Gravity.BOTTOM, 0, 0)

            }

        }
    }

    var adapter: LayoutAdapter? = null
    private var fragment1: GoodsDetailFragment1? = null
    private var fragment2: GoodsDetailFragment2? = null
    private var fragment3: GoodsDetailFragment3? = null
    var isCollect = false
    var quantitys = 0
    var productId = ""
    var productinfo = ProductInfo()
    var data = ArrayList<HotInfo>()
    var balance: Double = 0.toDouble()
    /**
     * These -1 values act as markers until the first successful detail reply overwrites them.
     */
    var canBuyQuantity =-1
    var maxQuantity=-1
    var buyQuantity=-1
    var overBuyInfo=""
    var exchangeprice: Double = 0.toDouble()
    private fun getData_2() {
        // Code 22 comes back as msg.what and selects the detail branch of the handler.
        NetworkUtilsHYY.MyHasChangedDetail(this, productId, 22, handler)
    }

    @SuppressLint("HandlerLeak")
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val b = msg.data
            val result = b.getString("result")
            Log.i("huang", result)
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {
                22 -> {
                    val isSuccess = jsonObject.getBoolean("success")
                    if (isSuccess) {
                        Log.i("huang", "成功")
                        // The product must be parsed first, because the fragments and
                        // exchangeprice below both read it.
                        productinfo = jsonObject.getObject("product", ProductInfo::class.java)

                        fragment2!!.getData(productinfo)
                        fragment1!!.getData(productinfo)
                        // getBoolean can return null. In that case neither branch runs, and the
                        // icon and isCollect keep their previous values.
                        val b1 = jsonObject.getBoolean("isCollect")
                        if (b1 == true) {
                            img_collection.setImageResource(R.drawable.icon_dynamic_details_collection_pressed)
                            isCollect = true
                        } else if (b1 == false) {
                            img_collection.setImageResource(R.drawable.icon_dynamic_details_collection_normal)
                            isCollect = false
                        }
                        canBuyQuantity=jsonObject.getIntValue("canBuyQuantity")
                        maxQuantity=jsonObject.getIntValue("maxQuantity")
                        buyQuantity=jsonObject.getIntValue("buyQuantity")
                        overBuyInfo=jsonObject.getString("overBuyInfo")
                        // balance arrives as a string. For example, "80" against a price of 100.0
                        // fails the check below, and the button then shows the insufficient-coins
                        // label.
                        balance = jsonObject.getString("balance").toDouble()
                        exchangeprice = productinfo.getExchangePrice().toDouble()
                        if (balance >= exchangeprice) {
                            rtv_buy.setText("立即兑换(可用:" + jsonObject.getString("balance") + "币)")
                            rtv_buy.setTextColor(resources.getColor(R.color.colorWhite))
                            rtv_buy.setBackgroundColor(resources.getColor(R.color.themeColor))
                        } else {
                            rtv_buy.setText("VV币不足")
                            rtv_buy.setTextColor(resources.getColor(R.color.colorBlack))
                            rtv_buy.setBackgroundColor(resources.getColor(R.color.emptyview_background))
                        }
                        changeUi()
                    } else {
                        dismissProgressDialog()
                        val info = jsonObject.getString("info")
                        toast(info)
                        // The toast stays visible, and the page closes one second later.
                        Handler().postDelayed({ finish() }, 1000)
                    }
                }

                23 -> {
                    val isSuccess23 = jsonObject.getBoolean("success")
                    if (isSuccess23) {
                        val info = jsonObject.getString("info")
                        toast(info)
                        img_collection.setImageResource(R.drawable.icon_dynamic_details_collection_normal)
                        isCollect = false
                        // collectCount is stored as a string, so it goes through Int and back. For
                        // example, "5" becomes 4 and then "4". The shown count updates without a
                        // new request.
                        var count = productinfo.collectCount.toInt()
                        count -= 1
                        productinfo.collectCount = count.toString()
                        tv_collect_count.text = productinfo.collectCount
                    }
                }

                24 -> {
                    val isSuccess24 = jsonObject.getBoolean("success")
                    if (isSuccess24) {
                        val info = jsonObject.getString("info")
                        toast(info)
                        img_collection.setImageResource(R.drawable.icon_dynamic_details_collection_pressed)
                        isCollect = true
                        var count = productinfo.collectCount.toInt()
                        count += 1
                        productinfo.collectCount = count.toString()
                        tv_collect_count.text = productinfo.collectCount
                    }
                }
                40 -> {
                    val isSuccess40 = jsonObject.getBoolean("success")
                    if (isSuccess40) {
                        val array = jsonObject.getString("list")
                        // The list replaces the contents of data instead of adding to them. It is
                        // then passed as a Serializable extra together with productId.
                        val infoList = JSON.parseArray(array, HotInfo::class.java) as ArrayList<HotInfo>
                        data.clear()
                        data.addAll(infoList)
                        val bundle = Bundle()
                        bundle.putSerializable("commendList", data)
                        bundle.putString("productId", productId)
                        val intent8 = Intent(mContext, ExchangeSuccessActivity::class.java)
                        //跳转换Activity时将数据放入bundle传递
                        intent8.putExtras(bundle)
                        startActivity(intent8)
                    } else {
                        val info = jsonObject.getString("info")
                        toast(info)
                    }
                }

                60 -> {
                    val isSuccess60 = jsonObject.getBoolean("success")
                    if (isSuccess60) {
                        // A new ShareInfo replaces the field. A share popup that is already open
                        // keeps the reference it was given.
                        dataShare = ShareInfo()
                        dataShare.address = jsonObject.getString("address")
                        dataShare.mark = jsonObject.getString("mark")
                        dataShare.name = jsonObject.getString("name")
                        dataShare.picUrl = jsonObject.getString("picUrl")
                        dataShare.referId = jsonObject.getIntValue("referId")
                        dataShare.type = jsonObject.getIntValue("type")
                        dataShare.title = jsonObject.getString("title")
                        dataShare.content = jsonObject.getString("content")
                        dataShare.adPicUrl=jsonObject.getString("adPicUrl")
                        dataShare.storeName=jsonObject.getString("storeName")
                    }
                }
            }
        }
    }

    /**
     * This value must match the 60 branch in handleMessage.
     */
    private val SHAREINFO = 60
    var dataShare = ShareInfo()


    private fun GoodsCollect() {
        NetworkUtilsHYY.MyGoodsCollect(mContext, productId, 1, 24, handler)

    }

    private fun GoodsCollect1() {
        NetworkUtilsHYY.MyGoodsCollect(mContext, productId, 1, 23, handler)

    }

    fun postData() {
        NetworkUtilsHYY.My_new_orderInfo(this, productId, quantitys, 40, handler)
    }
    override fun onDestroy() {
        super.onDestroy()
        // This unregisters the subscription made in findViewByIDS, so EventBus no longer holds
        // this activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Int?) {
        // Only an Int event equal to 902 closes this page. Any other value, or null, is ignored.
        if (event != null&&event==902) {
            finish()
        }
    }

    /**
     * This is called only from the successful detail reply. It reveals the pager and bottom bar
     * and ends the loading dialog started in onResume.
     */
    fun changeUi(){
        tv_collect_count.text = productinfo.collectCount
        tv_share_count.text = productinfo.shareCount
        fragment_goods_detail_viewPager.visibility=View.VISIBLE
        goods_details_ll_bottom.visibility=View.VISIBLE
        dismissProgressDialog()
    }

    private fun getDataShareInfo() {
        // productId.toInt() requires a numeric id string. SHAREINFO routes the reply to the 60
        // branch of the handler.
        NetworkUtils.get_shareInfo(mContext, 3, productId.toInt(), SHAREINFO, handler)

    }

}
