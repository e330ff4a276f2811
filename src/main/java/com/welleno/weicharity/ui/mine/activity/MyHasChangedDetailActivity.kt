/*
 * Shows the details of one exchanged order and lets the user rate it or read their rating. The
 * product id comes from the launching intent and is sent with message code 22; the reply is posted
 * to the handler. The handler maps the reply's order into detailinfo and refills the shared data
 * list. changeUI then fills the header views and rebuilds the list adapter. The click listeners
 * read detailinfo only when tapped, so they act on the latest reply; until that reply arrives they
 * see a default-built MyHasChangedDetailInfo.
 */
package com.welleno.weicharity.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.MyHasChangedDetailInfo
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.ui.appreciation.activity.MyGoodsDetailActivity

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

/**
 * 已兑换详情界面
 */
class MyHasChangedDetailActivity : BaseActivity() {

    /**
     * Rebuilt on every initRecyclerView call. It always wraps the same data list, so a rebuild is
     * how new rows reach the screen.
     */
    var adapter: BaseAdapter<MyHasChangedDetailInfo.Items>? = null

    override fun onResume() {
        super.onResume()
    }

    /**
     * Reads productId before getData_2 runs, because the request sends that field. The progress
     * dialog shown here is closed in the handler on both the success and the failure branch.
     */
    override fun findViewByIDS() {

        productId = intent.getStringExtra("productId")
        showProgressDialog("加载中...")
        getData_2()
        findViewById<TextView>(R.id.top_tv_title).setText("兑换详情")
        initRecyclerView()

        findViewById<TextView>(R.id.tv_bottom).setOnClickListener {
            // The bottom button's action follows the same commentState codes that changeUI uses
            // for its label. With "1" the rating screen opens and its result is awaited; with "2"
            // the existing rating opens. Any other value does nothing, and with "0" the button is
            // hidden anyway.
            when (detailinfo.commentState) {

                "1" -> {

                    val intent = Intent(this, MyEvaluateActivity::class.java)
                    intent.putExtra("picUrl", detailinfo.picUrl)
                    intent.putExtra("orderId", detailinfo.id)
                    // Request code 2 is not checked later; onActivityResult branches on the result
                    // code alone.
                    startActivityForResult(intent, 2)


                }

                "2" -> {
                    val intent = Intent(this, CheckEvaluateActivity::class.java)
                    intent.putExtra("orderId", detailinfo.id)
                    startActivity(intent)
                }
            }
        }

        findViewById<RelativeLayout>(R.id.rl_check_address).setOnClickListener {
            val intent = Intent(this, MyAdressActivity::class.java)
            intent.putExtra("productId", detailinfo.productId)
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.my_has_changed_rl_good_details).setOnClickListener {
            val intent = Intent(mContext, MyGoodsDetailActivity::class.java)
            intent.putExtra("productId", detailinfo.productId)
            startActivity(intent)
        }
    }

    private fun initRecyclerView() {
        adapter = object : BaseAdapter<MyHasChangedDetailInfo.Items>(this, R.layout.item_my_movies, data) {
            // Binds one exchange code row: store name, exchange time and code number. The row's
            // state then picks the header background and icon.
            override fun convert(holder: ViewHolder, position: Int, t: MyHasChangedDetailInfo.Items) {
                holder.text(R.id.tv_storeName, t.storeName)
                holder.text(R.id.tvsls, t.exchangeTimeStr)
                holder.text(R.id.tv_codes, t.exchangeNumber)
                // Only state "1" shows rl_content; "0" and "2" hide it. A state outside these
                // three changes none of these views, so the row keeps whatever the reused holder
                // last showed.
                when (t.state) {

                    "0" -> {

                        holder.getView(R.id.rl_content).visibility = View.GONE
                        (holder.getView(R.id.rl_title) as RelativeLayout).setBackgroundResource(R.drawable.my_wsy_bg)
                        (holder.getView(R.id.imgg) as ImageView).setBackgroundResource(R.drawable.my_wsy_icon)
                    }
                    "1" -> {

                        holder.getView(R.id.rl_content).visibility = View.VISIBLE
                        (holder.getView(R.id.rl_title) as RelativeLayout).setBackgroundResource(R.drawable.my_ysy_bg)
                        (holder.getView(R.id.imgg) as ImageView).setBackgroundResource(R.drawable.my_ysy_icon)
                    }
                    "2" -> {

                        holder.getView(R.id.rl_content).visibility = View.GONE
                        (holder.getView(R.id.rl_title) as RelativeLayout).setBackgroundResource(R.drawable.my_ygq_bg)
                        (holder.getView(R.id.imgg) as ImageView).setBackgroundResource(R.drawable.my_yfq_icon)
                    }
                }


                holder.itemView.setOnClickListener {

                }
            }
        }
        // Nested scrolling and focus are turned off on the list. A reused adapter or manager is
        // not checked for; each call sets them again.
        findViewById<RecyclerView>(R.id.recyclerview_exchange_detail).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview_exchange_detail).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerview_exchange_detail).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerview_exchange_detail).isFocusable = false
    }


    override fun getIntent(intent: Intent?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_has_changed_detail)
    }


    var filter_type = 0
    var state = 0
    var type = 0
    val SUPPORT = 1
    val INITIATE = 2
    val MESSAGE = 3

    var beginTime = ""
    var endTime = ""

    /**
     * Shared between the handler, which clears and refills it, and the adapter, which reads it.
     * Clearing first keeps a repeated reply from doubling the rows.
     */
    var data = ArrayList<MyHasChangedDetailInfo.Items>()
    var productId = ""
    /**
     * Uses the productId that was set in findViewByIDS before this call.
     */
    private fun getData_2() {

        // 22: message code of the exchange detail request, handled in handler
        NetworkUtilsHYY.MyHasDetail(this, productId, 22, handler)
    }

    var detailinfo = MyHasChangedDetailInfo()
    /**
     * Every message is expected to carry a "result" string in its data bundle. That string is
     * parsed as JSON before msg.what is checked.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val result = msg.data.getString("result")
            Log.i("huang", result)

            val jsonObject = JSON.parseObject(result)
            when (msg.what) {


                22 -> {

                    // changeUI, which dismisses the progress dialog, runs only when success is
                    // true; a failed reply just closes the dialog.
                    val b = jsonObject.getBoolean("success")
                    if (b) {
                        // The reply's "order" object replaces detailinfo as a whole, so the click
                        // listeners and onActivityResult then work on this new instance.
                        detailinfo = jsonObject.getObject("order", MyHasChangedDetailInfo::class.java)

                        data.clear()
                        data.addAll(detailinfo.items)

                        changeUI()

                    } else {
                        dismissProgressDialog()
                    }
                }
            }
        }
    }

    /**
     * Dismisses the dialog first, then copies each detailinfo field into its view. Last, it
     * rebuilds the list.
     */
    private fun changeUI() {

        dismissProgressDialog()
        // "0" hides the bottom button; "1" and "2" set its label for rating or viewing a rating.
        // Other values leave the button as it is.
        when (detailinfo.commentState) {

            "0" -> {
                findViewById<TextView>(R.id.tv_bottom).visibility = View.GONE

            }
            "1" -> {
                findViewById<TextView>(R.id.tv_bottom).text = "评价"

            }
            "2" -> {
                findViewById<TextView>(R.id.tv_bottom).text = "查看评价"

            }
        }
        findViewById<TextView>(R.id.orderNumbers).text = detailinfo.orderNumber
        findViewById<TextView>(R.id.tv_exchanged_time).text = detailinfo.createTimeStr
        findViewById<TextView>(R.id.states).text = detailinfo.stateStr
        // Order states "0" and "1" use the theme color; "2" and "3" use gray. Any other state
        // keeps the view's current color.
        when (detailinfo.state) {


            "0" -> {

                findViewById<TextView>(R.id.states).setTextColor(resources.getColor(R.color.themeColor))
            }
            "1" -> {

                findViewById<TextView>(R.id.states).setTextColor(resources.getColor(R.color.themeColor))
            }
            "2" -> {

                findViewById<TextView>(R.id.states).setTextColor(resources.getColor(R.color.colorGray))
            }
            "3" -> {

                findViewById<TextView>(R.id.states).setTextColor(resources.getColor(R.color.colorGray))
            }
        }
        findViewById<TextView>(R.id.item_detail_tv_name).setText(detailinfo.storeName)

        Glide.with(this).load(detailinfo.picUrl)
                .error(R.drawable.bg_pic_empty_4_3)
                .into(findViewById<ImageView>(R.id.img_has_changed_head))

        findViewById<TextView>(R.id.tv_movie_name).setText(detailinfo.productName)
        // The validity period is begin and end joined by 至. For example, begin "2020-01-01" and
        // end "2020-02-01" give "2020-01-01至2020-02-01".
        findViewById<TextView>(R.id.tv_timess).setText(detailinfo.beginTimeStr + "至" + detailinfo.endTimeStr)
        // Price and total get the 币 suffix and quantity gets a × prefix. For example, price "10"
        // and quantity "2" show "10币" and "×2".
        findViewById<TextView>(R.id.tv_money).setText(detailinfo.price+"币")
        findViewById<TextView>(R.id.tv_numbers).setText("×"+detailinfo.quantity)
        findViewById<TextView>(R.id.tv_moneys3).setText(detailinfo.totalPrice+"币")
        findViewById<TextView>(R.id.citys).setText(detailinfo.cityStr)
        findViewById<TextView>(R.id.tv_address_num).setText(detailinfo.addressCount)
        Glide.with(this).load(detailinfo.storePicUrl)
                .error(R.drawable.bg_pic_empty_4_3)
                .into(findViewById<CircleImageView>(R.id.item_detail_iv_head_pic))


        // Needed because data was refilled after the first adapter was created. The new adapter
        // makes the list show the new rows.
        initRecyclerView()
    }


    /**
     * Only result code 200 is handled; other codes leave the screen unchanged. Code 200 marks the
     * order as rated in memory, and the when block then sets the button to the view-rating label.
     * A later tap therefore opens CheckEvaluateActivity without a new request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {

            200 -> {

                detailinfo.commentState = "2"

                when (detailinfo.commentState) {

                    "0" -> {
                        findViewById<TextView>(R.id.tv_bottom).visibility = View.GONE

                    }
                    "1" -> {
                        findViewById<TextView>(R.id.tv_bottom).text = "评价"

                    }
                    "2" -> {
                        findViewById<TextView>(R.id.tv_bottom).text = "查看评价"

                    }
                }

            }
        }
    }
}
