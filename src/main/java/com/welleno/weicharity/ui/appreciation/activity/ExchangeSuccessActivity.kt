/*
 * Shows the screen after a successful exchange: a two-column grid of recommended products passed
 * in through the intent, a link to the exchange record list, a close button, and a share button.
 * onCreate requests share info over the network, and the reply comes back as a Message to handler.
 * handler then replaces dataShare with the parsed fields. Until that reply arrives, the share
 * popup receives the default, empty ShareInfo.
 */
package com.welleno.weicharity.ui.appreciation.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.flyco.roundview.RoundRelativeLayout
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.HotInfo
import com.welleno.weicharity.bean.ShareInfo
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.mine.activity.MyHasChangedActivity
import com.welleno.weicharity.views.EmptyView
import com.welleno.weicharity.views.SharePopwindows

import org.greenrobot.eventbus.EventBus

class ExchangeSuccessActivity : BaseActivity() {

    var adapter1: BaseAdapter<HotInfo>? = null
    private var emptyView: EmptyView? = null
    var dataAll = ArrayList<HotInfo>()
    /**
     * Replaced as a whole by handler on a successful reply; the share click reads whatever object
     * is held at click time.
     */
    private var dataShare = ShareInfo()//分享的信息
    /**
     * Request code given to NetworkUtils and matched against msg.what in handler, so only replies
     * tagged 0 fill dataShare.
     */
    private var SHAREINFO = 0
    private var productId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_success)
        getDataShareInfo()
    }

    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).text = "兑换成功"
        emptyView = EmptyView(this)

        // The caller must put a serializable list under "commendList"; a missing extra makes this
        // non-null cast throw.
        val resultList = intent.getSerializableExtra("commendList") as List<HotInfo>
        productId = intent.getStringExtra("productId")
        dataAll.clear()
        dataAll.addAll(resultList)
        initRecycleViewAll()

        findViewById<RelativeLayout>(R.id.rl_exchanged_record).setOnClickListener {
            val i = Intent(mContext, MyHasChangedActivity::class.java)
            startActivity(i)
        }

        this.findViewById<RelativeLayout>(R.id.rl_control).setOnClickListener {
            // Posts the integer event 902 on the default bus before closing, so subscribers are
            // notified even though this screen goes away.
            EventBus.getDefault().post(902)
            finish()
        }

        findViewById<RoundRelativeLayout>(R.id.exchange_success_rl_to_share).setOnClickListener {
            val popwindows = SharePopwindows(mContext, this, dataShare)
            popwindows.showAtLocation(findViewById<LinearLayout>(R.id.exchange_success_ll_parent), Gravity.BOTTOM, 0, 0)
        }
    }


    override fun getIntent(intent: Intent?) {

    }


    private fun initRecycleViewAll() {
        // The empty-state notice is chosen by list size, yet the adapter is still built and
        // attached, so an empty list simply shows no items.
        if (dataAll.size == 0) {
            emptyView?.setNotify("暂无数据", 1)
        } else {
            emptyView?.setEmptyViewGone()
        }
        adapter1 = object : BaseAdapter<HotInfo>(this, R.layout.item_edit_production_appreciate1, dataAll) {
            override fun convert(holder: ViewHolder, position: Int, t: HotInfo) {
                // Only the first picture URL is loaded; a failed load shows my_bg, and a null or
                // empty list skips loading.
                if (t.picUrl != null && t.picUrl.size > 0) {
                    Glide.with(context).load(t.picUrl[0] as String).error(R.drawable.my_bg).into(holder.getView(R.id.iv_pic) as ImageView)
                }
                val cityStr = t.cityStr
                holder.text(R.id.tv_address, cityStr)
                val name = t.name
                holder.text(R.id.tv_name, name)
                holder.text(R.id.tv_money, "${t.exchangePrice.toString()}币")
                holder.text(R.id.tv_money2, "${t.price.toString()}元")
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, MyGoodsDetailActivity::class.java)
                    intent.putExtra("productId", t.id)
                    startActivity(intent)
                }
            }
        }
        // Two columns, so for example five products fill three rows with the last row holding one
        // item.
        val linearLayoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.img_commend_goods).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.img_commend_goods).adapter = adapter1
        // With nested scrolling off, the list does not pass its scroll gestures on to an enclosing
        // scrolling parent.
        findViewById<RecyclerView>(R.id.img_commend_goods).isNestedScrollingEnabled = false
    }


    internal var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val dataStr = msg.data.getString("result")
            val jsonObject = JSON.parseObject(dataStr)
            // getBoolean yields a nullable Boolean, so comparing with true treats a missing
            // "success" as failure.
            if (msg.what == SHAREINFO && jsonObject.getBoolean("success") == true) {
                dataShare = ShareInfo()
                dataShare.address = jsonObject.getString("address")
                dataShare.mark = jsonObject.getString("mark")
                dataShare.name = jsonObject.getString("name")
                dataShare.picUrl = jsonObject.getString("picUrl")
                // getIntValue yields 0 when the key is missing, unlike getString, which yields
                // null.
                dataShare.referId = jsonObject.getIntValue("referId")
                dataShare.type = jsonObject.getIntValue("type")
                dataShare.title = jsonObject.getString("title")
                dataShare.content = jsonObject.getString("content")
                dataShare.adPicUrl = jsonObject.getString("adPicUrl")
                dataShare.storeName = jsonObject.getString("storeName")
            }
        }
    }

    private fun getDataShareInfo() {
        // productId must already hold a numeric string here, because toInt throws on anything
        // else, including its initial empty value. The constant 3 and SHAREINFO are passed through
        // to get_shareInfo.
        NetworkUtils.get_shareInfo(mContext, 3, productId.toInt(), SHAREINFO, handler)
    }
}
