/*
 * Shows a paged list of exchange records for one product, read from the "productId" intent extra.
 * findViewByIDS shows a progress dialog and starts the first request through NetworkUtilsHYY with
 * message code 22. The handler parses the JSON reply, appends the records to data and calls
 * changeUI. The first changeUI call builds the adapter and a scroll listener that asks for the
 * next page while hasNextPage holds; later calls only refresh the adapter.
 */
package com.welleno.weicharity.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.ProductInfo
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.views.EmptyView
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

class MyHasChangedRecordActivity : BaseActivity() {
     var adapter:BaseAdapter<ProductInfo>? =null
    private var emptyView: EmptyView? = null
    var state=0
     var filter_type=0
     var type=0
    val SUPPORT = 1// 赞助
    val INITIATE = 2//发起
    val MESSAGE = 3 //留言
     var beginTime = ""
     var endTime = ""
     var data=ArrayList<ProductInfo>()
     var productId = ""
    private var pageNo = 1
    private var pageSize = 10
    /**
     * Set from each successful reply and checked in onLoadMore, so no further page is requested
     * once the server reports none.
     */
    private var hasNextPage = false

    private var dataUser= UserInfo()
    /**
     * Created when the activity is constructed, so its messages are handled on that thread; each
     * message carries the raw JSON text under the "result" key.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val bundle = msg.data
            val result = bundle.getString("result")
            Log.i("huang", result)
            var jsonObject = JSON.parseObject(result)
            // 22 is the code getData_2 passes to NetworkUtilsHYY, so only replies to this screen's
            // request are handled here.
            when (msg.what) {
                22 -> {
                    if (jsonObject.getBoolean("success")) {
                        Log.i("huang","成功")
                        hasNextPage = jsonObject.getBoolean("hasNextPage")
                        // Appends instead of replacing, so each page extends the list; the adapter
                        // holds this same list, so notifyDataSetChanged shows the new rows.
                        data.addAll(JSON.parseArray(jsonObject.getString("list"), ProductInfo::class.java)as ArrayList<ProductInfo>)
                    }
                    // changeUI and dismissProgressDialog run even when success is false, so a
                    // failed reply still updates the empty view and closes the dialog.
                    changeUI()
                    dismissProgressDialog()
                }
            }
        }
    }
    override fun getIntent(intent: Intent?) {
    }

    override fun findViewByIDS() {
        (findViewById(R.id.top_tv_title) as TextView).text="兑换记录"
        productId= intent.getStringExtra("productId")
        emptyView = EmptyView(this@MyHasChangedRecordActivity)
        showProgressDialog("加载中...")
        // pageNo starts at 1, so this loads the first page of up to pageSize (10) records.
        getData_2()


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_has_changed_record)
    }
    private fun initRecycleView() {

    }
    private fun getData_2(){
          NetworkUtilsHYY.MyHasChangedRecord(this@MyHasChangedRecordActivity, productId, pageNo, pageSize, 22, handler)

    }
    fun changeUI() {
        // The empty notice depends on the accumulated list, so it shows only if no page has
        // returned any record.
        if (data.size==0){
            emptyView?.setNotify("暂无数据",1)
        }else
            emptyView?.setEmptyViewGone()
        // Returning early keeps later pages from adding another scroll listener or rebuilding the
        // adapter.
        if (adapter != null) {
            adapter?.notifyDataSetChanged()
            return
        }
        adapter=object :  BaseAdapter<ProductInfo>(this@MyHasChangedRecordActivity,R.layout.item_my_has_changed_record,data){
            override fun convert(holder: ViewHolder, position: Int, t: ProductInfo) {
                // Falls back to the placeholder image when the record's user picture fails to
                // load.
                Glide.with(getContext()).load(t.userPicUrl)
                    .error(R.drawable.bg_pic_empty_4_3)
                    .into(holder.getView(R.id.img_record_head) as ImageView)
                holder.text(R.id.item_user_tv_level,t.userLevelName)
                holder.text(R.id.tv_recore_name,t.userName)
                holder.text(R.id.tv_has_changed_number,t.quantity)
                holder.text(R.id.tv_create_time,t.createTimeStr)
                holder.itemView.setOnClickListener {
                }
            }
        }
        val linearLayoutManager = LinearLayoutManager(mContext)
        val loadingMoreListener1 = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(currentPage: Int) {
                // For example, if page 1 reports hasNextPage true, scrolling to the end makes
                // pageNo 2 and requests it; when a reply reports false, further scrolling does
                // nothing.
                if (hasNextPage) {
                    pageNo++
                    getData_2()
                }
            }
        }
        (findViewById(R.id.recyclerview_has_changed_record) as RecyclerView).addOnScrollListener(loadingMoreListener1)
        (findViewById(R.id.recyclerview_has_changed_record) as RecyclerView).layoutManager = linearLayoutManager
        (findViewById(R.id.recyclerview_has_changed_record) as RecyclerView).adapter =adapter
    }

}
