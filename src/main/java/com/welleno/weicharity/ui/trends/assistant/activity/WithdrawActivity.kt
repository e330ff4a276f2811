/*
 * Shows the withdrawal state of one activity and lets the user send a withdrawal request. onCreate
 * sends two requests at once, the info request (INFO) and the tip text (CONTENT). The handler
 * routes each reply by msg.what. An INFO success fills isCanSubmit, dataReceive and the progress
 * list, then changeUI draws the bank details and builds the list. A CONTENT success writes HTML
 * into the tip view. Submit needs a non-blank remark, then sends new_price with request code NEW,
 * and a successful reply finishes the screen.
 */
package com.welleno.weicharity.ui.trends.assistant.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.WithDraw
import com.welleno.weicharity.bean.trendsDetails.Activity
import com.welleno.weicharity.bean.trendsDetails.Receive
import com.welleno.weicharity.network.NetworkUtils
import com.zzhoujay.richtext.RichText

import kotlinx.android.synthetic.main.activity_withdraw.*

import org.jetbrains.anko.toast

class WithdrawActivity : BaseActivity() {
    /**
     * Empty placeholders until the intent and the INFO reply replace them; changeUI reads all
     * three.
     */
    private var dataActivity=Activity()
    private var dataReceive=Receive()
    private var data=ArrayList<WithDraw>()
    private var activityId=-1
    private var raisePrice=""
    private var adapter: BaseAdapter<WithDraw>?=null
    private var isCanSubmit=false

    override fun findViewByIDS() {
        top_tv_title.text = "申请提现"
    }

    override fun getIntent(intent: Intent?) {
        activityId=intent!!.getIntExtra("activityId",-1)
        raisePrice=intent.getStringExtra("raisePrice")
        // the project as the assistant passed it: changeUI shows its withdrawal state
        dataActivity=intent.getSerializableExtra("activity") as Activity
    }

    /**
     * Request codes tell the handler which reply has arrived, so the three values must stay
     * distinct.
     */
    private var INFO=0
    private val CONTENT=1
    private val NEW=2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        initView()
        getData()
    }

    private fun initView(){
        withdraw_tv_submit.setOnClickListener {
          submitData()
        }
    }

    /**
     * Only called after an INFO success, once dataReceive, isCanSubmit and data are set.
     */
    private fun changeUI(){
        val bankName=dataReceive.bankName
        val branch=dataReceive.branch

        // Shows the amount passed in the intent in orange, between a grey label and the unit.
        withdraw_tv_top.text=Html.fromHtml("<font color='#909090'>提现金额</font>"+"<font color='#ff7d0f'>${raisePrice}</font>"+"元")

        withdraw_tv_state.text=dataActivity.priceStateStr

        withdraw_tv_name.text=dataReceive.name
        withdraw_tv_bank.text=bankName
        withdraw_tv_card_num.text=dataReceive.bankNumber
        withdraw_tv_branch.text=branch
        withdraw_et_msg.setText(dataReceive.remark)
        if (isCanSubmit){
            withdraw_tv_submit.visibility=View.VISIBLE
        }else if (!isCanSubmit){
            withdraw_tv_submit.visibility=View.GONE
            withdraw_et_msg.keyListener=null
        }
        initRecycleView()
    }

    private fun initRecycleView(){
        // An empty list hides the RecyclerView and no adapter is created.
        if (data.size==0){
            withdraw_recyclerView.visibility=View.GONE
        }else{
            adapter=object :BaseAdapter<WithDraw>(this@WithdrawActivity,R.layout.item_perfect_progress,data){
                override fun convert(holder: ViewHolder, position: Int, t: WithDraw) {
                    // With three items, row 2 hides its bottom divider and row 0 makes its top
                    // connector INVISIBLE, which keeps its space; the middle row shows both.
                    when(position){
                        data.size-1->{
                            holder.v(R.id.item_perfect_divide_line,View.GONE)
                        }else->{
                        holder.v(R.id.item_perfect_divide_line,View.VISIBLE)
                    }
                    }
                    when(position){
                        0->{
                            holder.v(R.id.item_perfect_line,View.INVISIBLE)
                        }else->{
                        holder.v(R.id.item_perfect_line,View.VISIBLE)
                    }
                    }

                    holder.text(R.id.item_perfect_tv_title,t.title)
                    holder.text(R.id.item_perfect_tv_content,t.content)
                    holder.text(R.id.item_perfect_tv_time,t.createTimeStr)
                    // States 0, 1 and 2 each set an icon and a title colour, while any other value
                    // sets neither and leaves what the layout or a reused row already had.
                    when(t.state){
                        0->{
                            holder.getView<ImageView>(R.id.item_perfect_iv_icon).setImageResource(R.drawable.icon_certification_submit)
                            holder.getView<TextView>(R.id.item_perfect_tv_title).setTextColor(ContextCompat.getColor(context,R.color.tagBlue))
                        }1->{
                        holder.getView<ImageView>(R.id.item_perfect_iv_icon).setImageResource(R.drawable.icon_certification_fail)
                        holder.getView<TextView>(R.id.item_perfect_tv_title).setTextColor(ContextCompat.getColor(context,R.color.tagRed))
                    }2->{
                    holder.getView<ImageView>(R.id.item_perfect_iv_icon).setImageResource(R.drawable.icon_certification_pass)
                    holder.getView<TextView>(R.id.item_perfect_tv_title).setTextColor(ContextCompat.getColor(context,R.color.themeColor))
                }
                    }
                }
            }

            withdraw_recyclerView.layoutManager= LinearLayoutManager(mContext)
            // Turns off the list's nested scrolling, so it does not scroll separately from an
            // enclosing scroll container.
            withdraw_recyclerView.isNestedScrollingEnabled=false
            withdraw_recyclerView.adapter=adapter
        }
    }

    private fun submitData(){
        if (checkIsFilled()){
            postData()
        }
    }

    // returns true when the remark is filled in
    private fun checkIsFilled():Boolean{
        // Trimmed first, so a remark of only spaces counts as empty and nothing is sent.
        if(withdraw_et_msg.text.trim().isEmpty()){
            toast("请填写开户支行")
            return false
        }

        return true
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val json= JSON.parseObject(msg.data.getString("result"))
            // Logs the raw reply before routing it.
            Log.i("aaaaaa",msg.data.getString("result"))
            when(msg.what){
                INFO->{
                    when(json.getBoolean("success")){
                        true->{
                            // Clearing first means a repeated INFO reply replaces the list instead
                            // of adding to it.
                            data.clear()
                            isCanSubmit=json.getBoolean("isCanSubmit")
                            dataReceive= json.getObject("receive",Receive::class.java)
                            // The "list" field is parsed into WithDraw objects and cast to
                            // ArrayList before it is added.
                            data.addAll(JSON.parseArray(json.getString("list"),WithDraw::class.java) as ArrayList<WithDraw>)
                            changeUI()
                        }false->{
                            // Uses a default message when the reply has no "info".
                            toast(json.getString("info") ?: "获取信息失败")
                    }
                    }
                }CONTENT->{
                    when(json.getBoolean("success")){
                        true->{
                            // Renders the returned HTML into the tip view, and a failed reply
                            // leaves the view as it was.
                            RichText.fromHtml(json.getString("content")).into(findViewById(R.id.withdraw_tv_tip))
                        }false->{

                    }
                    }
                }NEW->{
                    when(json.getBoolean("success")){
                        true->{
                            toast(json.getString("info"))
                            // A successful withdrawal request closes the screen after showing the
                            // server's message.
                            finish()
                        }false->{
                             toast(json.getString("info"))
                    }
                    }
                }
            }
        }
    }

    private fun getData() {
        // Both requests go out together and their replies may come back in either order, since
        // each updates different views.
        NetworkUtils.audit_info_activity(mContext,activityId,INFO,handler)
        NetworkUtils.get_content(mContext,1,CONTENT,handler)
    }

    private fun postData(){
        // Sends the trimmed remark, the same text that checkIsFilled checked.
        NetworkUtils.new_price(mContext,activityId,withdraw_et_msg.text.trim().toString(),NEW,handler)
    }
}
