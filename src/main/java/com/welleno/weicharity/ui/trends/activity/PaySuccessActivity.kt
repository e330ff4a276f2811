/*
 * Displays a payment result screen built from intent extras: an amount string, an activity id and
 * a serialized list of HotInfo items. onCreate sets up the header text and button actions, shows
 * the items in a two-column grid, then requests share info for activityId. The handler copies that
 * reply's fields into a fresh ShareInfo. The share button hands SharePopwindows whatever dataShare
 * holds at tap time, so a tap before the reply arrives gets the empty default. Two buttons post
 * integer events on the default EventBus and then call ActivityManager.finishOtherActivity.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.text.Html
import android.view.Gravity
import android.widget.ImageView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.HotInfo
import com.welleno.weicharity.bean.ShareInfo
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.appreciation.activity.MyGoodsDetailActivity
import com.welleno.weicharity.utils.ActivityManager
import com.welleno.weicharity.views.SharePopwindows
import kotlinx.android.synthetic.main.activity_pay_success.*
import org.greenrobot.eventbus.EventBus

class PaySuccessActivity : BaseActivity() {
    private var price = ""
    private var activityId = -1
    private lateinit var adapter: BaseAdapter<HotInfo>
    /**
     * The adapter is built over this same list instance, and getIntent clears and refills it from
     * the "commendList" extra.
     */
    private val data = java.util.ArrayList<HotInfo>()

    private var SHAREINFO = 0
    private var dataShare = ShareInfo()


    override fun findViewByIDS() {
        top_tv_title.text = "支付成功"
    }

    override fun getIntent(intent: Intent?) {
        price = intent!!.getStringExtra("price")
        activityId = intent.getIntExtra("activityId", activityId)
        val serializableExtra = intent.getSerializableExtra("commendList")
        // The "commendList" extra must be present and must be a List; its elements are taken as
        // HotInfo without a per-item check.
        val resultList = serializableExtra as List<HotInfo>
        data.clear()
        data.addAll(resultList)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_success)
        initView()
        changeUI()
        getDataShareInfo()

    }

    private fun initView() {
        // price is wrapped in a font tag so that Html.fromHtml colours only the amount.
        val a = "捐款成功，获得 <font color='#ff7d0f'>$price</font> VV币"
        pay_success_tv_success.text = Html.fromHtml(a)
        pay_success_tv_appreciation.setOnClickListener {

            EventBus.getDefault().post(901)
            ActivityManager.finishOtherActivity()
        }
        pay_success_tv_trends_details.setOnClickListener {
            finish()
        }
        pay_success_tv_home_page.setOnClickListener {
            EventBus.getDefault().post(563)
            ActivityManager.finishOtherActivity()
        }
        pay_success_rl_to_share.setOnClickListener {
            val popwindows = SharePopwindows(mContext, this, dataShare)
            popwindows.showAtLocation(pay_success_ll_parent, Gravity.BOTTOM, 0, 0)
        }
    }

    private fun changeUI() {
        initRecycleView()
    }

    private fun initRecycleView() {

        adapter = object : BaseAdapter<HotInfo>(this, R.layout.item_edit_production_appreciate1, data) {
            override fun convert(holder: ViewHolder, position: Int, t: HotInfo) {
                // Only the first picture URL is used, with a fallback drawable on load error;
                // items with an empty picUrl list skip loading entirely.
                if (t.picUrl.size > 0) {
                    Glide.with(context).load(t.picUrl[0]).error(R.drawable.bg_pic_empty_4_3).into(holder.getView<ImageView>(R.id.iv_pic))
                }
                holder.text(R.id.tv_place, t.cityStr)
                holder.text(R.id.tv_name, t.name)
                holder.text(R.id.tv_money1, "${t.price}币")
                holder.text(R.id.tv_money2, "${t.exchangePrice}元")

                holder.itemView.setOnClickListener {
                    val intent = Intent(context, MyGoodsDetailActivity::class.java)
                    intent.putExtra("productId", t.id)
                    startActivity(intent)
                    // This screen closes after starting the goods detail, so going back from there
                    // does not return here.
                    finish()
                }
            }

        }


        pay_success_recycleView.layoutManager = GridLayoutManager(mContext, 2)
        pay_success_recycleView.adapter = adapter
        pay_success_recycleView.isNestedScrollingEnabled = false
    }


    private fun getDataShareInfo() {
        // SHAREINFO is the request code that the handler's when branch matches to recognise this
        // reply.
        NetworkUtils.get_shareInfo(mContext, 0, activityId, SHAREINFO, handler)
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {
                SHAREINFO -> {
                    // A false or missing "success" leaves dataShare as it was and shows nothing.
                    val b = jsonObject.getBoolean("success")
                    if (b == true) {
                        // The reference is replaced with a new object rather than the old one
                        // being edited, so only popups opened after this point receive the filled
                        // values.
                        dataShare = ShareInfo()
                        dataShare.address = jsonObject.getString("address")
                        dataShare.mark = jsonObject.getString("mark")
                        dataShare.name = jsonObject.getString("name")
                        dataShare.picUrl = jsonObject.getString("picUrl")
                        // getIntValue yields 0 for a missing key, whereas the getString calls
                        // yield null.
                        dataShare.referId = jsonObject.getIntValue("referId")
                        dataShare.type = jsonObject.getIntValue("type")
                        dataShare.title = jsonObject.getString("title")
                        dataShare.content = jsonObject.getString("content")
                        dataShare.adPicUrl = jsonObject.getString("adPicUrl")
                        dataShare.storeName = jsonObject.getString("storeName")

                    }
                }
            }
        }
    }
}
