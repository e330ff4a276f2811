/*
 * Shows the profile detail page for a user whose type sets the layout: personal, enterprise,
 * organisation or government. The page has message and praise lists, a goods grid for enterprises
 * and an info panel for organisations. Every onResume starts a full load. The detail reply fills
 * dataInfo and then fires the list requests, and each first-page reply posts an INDEX message, so
 * changeUI builds the page once, after all parts have counted in. Every network reply, including
 * uploads and later edits, reaches the one handler as JSON under the "result" bundle key and is
 * dispatched on the what codes held in the fields. Likes, follows, comments and deletions update
 * counts in dataInfo and reload only the list they affect, while edit mode adds editing of the
 * background image, introduction and organisation fields.
 */
package com.welleno.weicharity.ui.home.activity

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.CoordinatorLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.cosage.zzh.kotlin.BaseAdapter
import com.flyco.roundview.RoundRelativeLayout
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.HotInfo
import com.welleno.weicharity.bean.ReplyInfo
import com.welleno.weicharity.bean.ShareInfo
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.bean.trendsDetails.Message
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.network.base.ZsOkHttpCallBack
import com.welleno.weicharity.network.base.ZsOkHttpUtils
import com.welleno.weicharity.permission.PermissionsActivity
import com.welleno.weicharity.permission.PermissionsChecker
import com.welleno.weicharity.ui.mine.activity.EditIntroductionActivity
import com.welleno.weicharity.ui.trends.assistant.activity.ReadMeTextActivity
import com.welleno.weicharity.utils.GlideRoundTransform
import com.welleno.weicharity.utils.ImageUploadUtil
import com.welleno.weicharity.utils.ImageUtil
import com.welleno.weicharity.utils.ToastUtils
import com.welleno.weicharity.views.ActionSheet
import com.welleno.weicharity.views.CommentDialog
import com.welleno.weicharity.views.CustomDialog
import com.welleno.weicharity.views.SharePopwindows
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import okhttp3.Call

import org.jetbrains.anko.toast

/**
 * 详情
 */
class DetailsActivity : BaseActivity(), ActionSheet.OnSheetItemClickListener {
    /**
     * Replaced as a whole from the "user" object of each successful detail reply. Its type (0
     * personal, 1 enterprise, 2 organisation, 3 government) picks the branch in the init, tab and
     * list methods.
     */
    var dataInfo=UserInfo()//个人详情
    /**
     * Starts as an empty ShareInfo, so a share window opened before the SHAREINFO reply arrives
     * gets this default object. A successful reply swaps in a new instance.
     */
    private var dataShare=ShareInfo()//分享的内容
    /**
     * Backs the message adapter built in initMessage. The MESSAGELIST branch clears it on page 1
     * and appends the entries of each successful reply.
     */
    var dataMessage= arrayListOf<Message>()//留言列表
    /**
     * Backs the praise adapter, filled by the PRAISELIST branch with the same clear-on-page-1 rule
     * as the messages.
     */
    var dataPraise= arrayListOf<ReplyInfo>()//赞列表
    /**
     * Backs the goods grid. Page 1 replaces its contents, and later pages from scroll loading are
     * appended to it.
     */
    private var dataGoods= arrayListOf<HotInfo>()//商品列表

    //viewType-->0个人,1企业,2机构,3政府
    private var userId=-1
    /**
     * Read from the "type" extra, with a default of 1. A value of 1 shows the introduction as
     * plain text plus a picture, and any other value renders it in the WebView. It also switches
     * the type and id sent for reports and share info.
     */
    private var pageType=1//从点击进入的item中获取不同的类型
    /**
     * Totals taken from the detail reply's "count1" and "count2". initTotalInfo shows them with a
     * unit suffix.
     */
    private var count1=""
    private var count2=""
    /**
     * True while a message reload started by posting or deleting a comment is in flight. It makes
     * the MESSAGELIST reply redraw the list directly instead of counting toward a full load's
     * INDEX total, and that reply clears it.
     */
    private var isNewMessage=false
    /**
     * Same role for the praise list; the PRAISE branch sets it before reloading.
     */
    private var isNewPraise=false
    private var isEdit=false//从编辑信息界面进入该页面的标识
    private var isFromPraise=false//判断是否直接点击点赞条进入该页面,以赋予该页面的tab
    /**
     * Taken from the detail reply; initBottom reads it to pick the filled or empty praise icon.
     */
    private var isPraise=false//判断是否点赞数据
    /**
     * Recreated by initMessage, initPraise and initGoods each time the matching list is drawn from
     * page 1. Null until the first changeUI.
     */
    private var adapterMessage:BaseAdapter<Message>?=null
    private var adapterPraise:BaseAdapter<ReplyInfo>?=null
    private var adapterGoods:BaseAdapter<HotInfo>?=null
    /**
     * Looked up once in findViewByIDS. The changeUI methods show each one when its list is empty
     * and hide it otherwise.
     */
    private var emptyViewMessage:View?=null
    private var emptyViewPraise:View?=null
    private var emptyViewGoods:View?=null
    /**
     * getData resets these page numbers to 1. A page-1 reply replaces the list and rebuilds its
     * adapter, while other pages append and notify the existing adapter.
     */
    private var pageNoMessage=1
    private var pageSizeMessage=10
    private var pageNoPraise=1
    private var pageSizePraise=10
    private var pageNoGoods=1
    private var pageSizeGoods=10
    /**
     * Copied from each list reply; hasNextPageGoods decides whether the scroll listener in
     * initGoods asks for another page.
     */
    private var hasNextPageMessage=false
    private var hasNextPagePraise=false
    private var hasNextPageGoods=false
    private var goodsTotalCount=0//商品数量
    /**
     * Request codes passed as the handler's what value, so each reply is routed by them. DETAILS
     * is 0. The literal codes 20, 21, 30 and 40 used in handleMessage do not collide with any of
     * these values.
     */
    private val FOLLOW=1
    private val PRAISE=2
    private val NEW_EVALUATE=3
    private val DEL_EVALUATE=6
    private val MESSAGELIST=4
    private val PRAISELIST=5
    private val GOODSLIST=7
    private val SHAREINFO=8
    /**
     * what value of the internal completion messages posted by sendIndexMessage, not of a network
     * reply.
     */
    private val INDEX=8722
    private var DETAILS=0
    private var STAR=0
    /**
     * Number of INDEX messages a full load must collect before changeUI runs. getListData sets it
     * to 4 for an enterprise and 3 otherwise.
     */
    private var maxIndex=0
    private var networkIndex=0//网络请求的INDEX,当在最后表示界面需要更新时
    private var headUrl:String?=null
    /**
     * The file for a new background picture: either the camera target created in onClick or the
     * file built from a chosen gallery image. It survives activity recreation through
     * onSaveInstanceState, and doSendThread uploads it.
     */
    private var imageFile: File? = null
    private var imageUri: Uri? = null
    /**
     * The 20, 30 and 40 reply branches write these values into their TextViews on success. The
     * values are public, and each branch shows whatever the field holds when the reply arrives.
     */
    var person_count=""
    var link_phone = ""
    var link_address = ""
    /**
     * Built with the no-argument Handler constructor while the activity is created, so it binds to
     * the main looper and every reply is handled on the main thread. Each message carries its JSON
     * text under "result", which is parsed once before the switch on what.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: android.os.Message) {
            val result = msg.getData().getString("result")
            val jsonObject = JSON.parseObject(result)
            when(msg.what) {
                // Address edit reply. On success the text shown comes from link_address, not from
                // the reply; on failure the reply's "info" is shown as a toast.
                40 //修改机构地址
                -> {
                    val success = jsonObject.getBoolean("success")!!
                    if (success) {
                        findViewById<TextView>(R.id.details_tv_org_address).setText(link_address)
                    } else {
                        toast(jsonObject.getString("info"))
                    }
                }
                // Contact phone edit reply, same pattern, using link_phone.
                30 //修改机构联系方式
                -> {
                    val success = jsonObject.getBoolean("success")!!
                    if (success) {
                        findViewById<TextView>(R.id.details_tv_org_linkway).setText(link_phone)
                    } else {
                        toast(jsonObject.getString("info"))
                    }
                }
                // Volunteer count edit reply. It shows person_count with the same " 人" suffix that
                // initTotalInfo uses for organisations.
                20 //修改机构志愿者人数
                -> {
                    val success = jsonObject.getBoolean("success")!!
                    if (success) {
                        findViewById<TextView>(R.id.details_tv_total_num1).setText(person_count + " 人")
                    } else {
                        toast(jsonObject.getString("info"))
                    }
                }
                // Confirms the background change requested after an upload. It loads url, which
                // doSendThread stored from the upload reply, with a rounded transform of radius
                // 10. A failed reply changes nothing.
                21 -> {//背景图修改成功后显示
                    val success = jsonObject.getBoolean("success")
                    if (success) {
                        Glide.with(mContext)
                                .load(url)
                                .transform(*arrayOf<BitmapTransformation>(GlideRoundTransform(applicationContext, 10)))
                                .into(findViewById<ImageView>(R.id.details_iv_background))
                    }
                }
                // Detail reply of a full load. On success it stores the totals, the praise state
                // and the user, counts itself with one INDEX message, then requests the lists.
                // sendMessage only queues that INDEX, so it is handled after this branch returns,
                // by which time getListData has set maxIndex. On failure nothing is counted, so
                // this load does not reach changeUI.
                DETAILS -> {
                    if (jsonObject.getBoolean("success") == true) {
                        count1 = jsonObject.getString("count1")
                        count2 = jsonObject.getString("count2")
                        isPraise = jsonObject.getBoolean("isPraise")
                        dataInfo =jsonObject.getObject("user", UserInfo::class.java)
                        sendIndexMessage()
                        getListData()
                    }
                }
                // Message list reply. During a full load (isNewMessage false), success and failure
                // both post one INDEX, so a failed list still lets the page build. After a comment
                // was posted or deleted, the reply redraws the list itself and clears the flag. A
                // reply without a "success" value matches neither branch and posts nothing.
                MESSAGELIST -> {
                val success = jsonObject.getBoolean("success")
                if(success==true){
                    hasNextPageMessage=jsonObject.getBoolean("hasNextPage")
                    // Page 1 replaces the old entries, as after getData reset the page, so a
                    // reload does not duplicate messages.
                    if(pageNoMessage==1){
                        dataMessage.clear()
                    }
                    dataMessage.addAll(JSON.parseArray(jsonObject.getString("list"), Message::class.java))
                    if(isNewMessage){
                        changeUIMessage()
                        isNewMessage=false
                    }else{
                        sendIndexMessage()
                    }
                }else if(success==false){
                    toast(jsonObject.getString("info"))
                    if(isNewMessage){
                        isNewMessage=false
                    }else{
                        sendIndexMessage()
                    }
                }
            }
                // Praise list reply, with the same rules as MESSAGELIST but driven by isNewPraise.
                PRAISELIST -> {
                    val success = jsonObject.getBoolean("success")
                    if(success==true){
                    hasNextPagePraise=jsonObject.getBoolean("hasNextPage")
                    if(pageNoPraise==1){
                        dataPraise.clear()
                    }
                    dataPraise.addAll(JSON.parseArray(jsonObject.getString("list"), ReplyInfo::class.java))
                    if(isNewPraise){
                        changeUIPraise()
                        isNewPraise=false
                    }else{
                        sendIndexMessage()
                    }
                }else if(success==false){
                    toast(jsonObject.getString("info"))
                    if(isNewPraise){
                        isNewPraise=false
                    }else{
                        sendIndexMessage()
                    }
                }
            }
                // Goods reply. totalCount feeds the tip and tab labels that changeUI builds later.
                // Only a first page takes part in the full-load count, whether it succeeds or
                // fails. Later pages from scroll loading redraw the grid directly, and a failed
                // later page changes nothing.
                GOODSLIST -> {
                    if(jsonObject.getBoolean("success")==true){
                    hasNextPageGoods=jsonObject.getBoolean("hasNextPage")
                    goodsTotalCount=jsonObject.getIntValue("totalCount")
                    val infoList=JSON.parseArray(jsonObject.getString("list"), HotInfo::class.java) as ArrayList<HotInfo>
                    if(pageNoGoods==1){
                        dataGoods.clear()
                    }
                    dataGoods.addAll(infoList)
                    if(pageNoGoods==1){
                        sendIndexMessage()
                    }else{
                        changeUIGoods()
                    }
                }else if(pageNoGoods==1){
                    sendIndexMessage()
                }
            }
                // Counts completed parts of a full load. Example for an enterprise: detail, goods,
                // message and praise each post one INDEX, so the fourth brings networkIndex to
                // maxIndex 4 and changeUI builds the page. Any further INDEX takes networkIndex
                // past 4 and is ignored until getData resets it.
                INDEX -> {
                    networkIndex++
                    if(networkIndex==maxIndex){
                        changeUI()
                    }
                }
                // Copies the share fields from the reply into a fresh ShareInfo; on failure the
                // previous object stays in use.
                SHAREINFO -> {
                    if(jsonObject.getBoolean("success")==true){
                        dataShare=ShareInfo()
                        dataShare.setAddress(jsonObject.getString("address"))
                        dataShare.setMark(jsonObject.getString("mark"))
                        dataShare.setName(jsonObject.getString("name"))
                        dataShare.setPicUrl(jsonObject.getString("picUrl"))
                        dataShare.setReferId(jsonObject.getIntValue("referId"))
                        dataShare.setType(jsonObject.getIntValue("type"))
                        dataShare.setTitle(jsonObject.getString("title"))
                        dataShare.setContent(jsonObject.getString("content"))
                        dataShare.setAdPicUrl(jsonObject.getString("adPicUrl"))
                        dataShare.setStoreName(jsonObject.getString("storeName"))
                    }
                }
                // Follow reply. The button text and colour are chosen by matching the reply's
                // "info" text against two fixed strings, so any other text leaves the button as it
                // was. getData then starts a full reload, which rebuilds the whole page through
                // changeUI with the new fan count.
                FOLLOW ->{
                    val success = jsonObject.getBoolean("success")
                    if(success==true){
                        toast(jsonObject.getString("info"))
                        if("关注成功"==jsonObject.getString("info")){
                            findViewById<RoundTextView>(R.id.details_tv_follow).setText("已关注")
                            findViewById<RoundTextView>(R.id.details_tv_follow).getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGray))
                        }else if("取消关注"==jsonObject.getString("info")){
                            findViewById<RoundTextView>(R.id.details_tv_follow).setText("+ 关注")
                            findViewById<RoundTextView>(R.id.details_tv_follow).getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.themeColor))
                        }
                        getData()//刷新粉丝数量等信息
                    }
                }
                // Praise reply. The icon switches by the same kind of "info" text match. The new
                // praiseCount is stored so initTab can relabel the tabs. The praise list is then
                // reloaded with isNewPraise set, so its reply redraws the list without touching
                // the INDEX count.
                PRAISE ->{
                    val success = jsonObject.getBoolean("success")
                    if(success==true){
                        toast(jsonObject.getString("info"))
                        if("点赞成功"==jsonObject.getString("info")){
                            findViewById<ImageView>(R.id.details_iv_dianzan).setImageResource(R.drawable.icon_details_zan_pressed)
                        }else if("取消点赞"==jsonObject.getString("info")){
                            findViewById<ImageView>(R.id.details_iv_dianzan).setImageResource(R.drawable.icon_details_zan_normal)
                        }
                        val count=jsonObject.getIntValue("praiseCount")
                        dataInfo.setPraiseCount(count.toString())
                        initTab()
                        isNewPraise=true
                        getDataPraise()
                    }
                }
                // Reply to a posted comment. The type read here comes from the reply, not from the
                // argument given to doComment, and only type 0 refreshes the message count label.
                // On any success the message list is reloaded as a standalone refresh.
                NEW_EVALUATE->{
                    val success = jsonObject.getBoolean("success")
                    if(success==true){
                        toast(jsonObject.getString("info"))
                        val type=jsonObject.getIntValue("type")
                        if(type==0){//type==0时刷新EvaluateCount
                            val count=jsonObject.getIntValue("evaluateCount")
                            dataInfo.setEvaluateCount(count.toString())
                            initTab()
                        }
                        isNewMessage=true
                        getDataMessage()
                    }
                }
                // Deletion reply. On success it takes the new count from the reply, relabels the
                // tabs and reloads the message list. A failure only shows the reply's message.
                DEL_EVALUATE->{
                    val success = jsonObject.getBoolean("success")
                    if(success==true){
                        val count=jsonObject.getIntValue("evaluateCount")
                        dataInfo.setEvaluateCount(count.toString())
                        initTab()
                        toast(jsonObject.getString("info"))
                        isNewMessage=true
                        getDataMessage()
                    }else if(success==false){
                        toast(jsonObject.getString("info"))
                    }
                }
            }
        }
    }

    /**
     * Sets up the title bar and caches the empty views. It reads isEdit, which stays false until
     * getIntent has run. Outside edit mode the report action is shown. In edit mode the follow
     * button is made invisible, keeping its place, and its width is shrunk to 20 pixels.
     */
    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).setText("详情")
        if(!isEdit){
            findViewById<TextView>(R.id.top_tv_right).setText("举报")
            findViewById<RelativeLayout>(R.id.top_rl_right).setVisibility(View.VISIBLE)
        }else{
            findViewById<RelativeLayout>(R.id.details_rl_follow).setVisibility(View.INVISIBLE)
            findViewById<RelativeLayout>(R.id.details_rl_follow).layoutParams.width=20
        }
        emptyViewMessage=findViewsById(R.id.details_empty_message)
        emptyViewPraise=findViewsById(R.id.details_empty_praise)
        emptyViewGoods=findViewsById(R.id.details_empty_goods)
    }

    override fun getIntent(intent: Intent?) {
        // The intent must not be null, because this !! throws otherwise. Missing extras fall back
        // to id -1, type 1 and both flags false.
        userId = intent!!.getIntExtra("id", -1)
        pageType =intent!!.getIntExtra("type", 1)
        isEdit =intent!!.getBooleanExtra("isEdit",false)
        isFromPraise=intent!!.getBooleanExtra("isFromPraise",false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Keeps the path of the pending image file, so a TAKE_PHOTO result delivered after the
        // activity was recreated still finds the file the camera wrote to.
        super.onSaveInstanceState(outState)
        imageFile?.let { outState.putString("imageFile", it.absolutePath) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores that path before onActivityResult can read imageFile.
        savedInstanceState?.getString("imageFile")?.let { imageFile = File(it) }
        setContentView(R.layout.activity_details)
    }

    override fun onResume() {
        // Every resume starts a full load, including the return from the editor, report, camera or
        // gallery screens. It shows the progress dialog, which changeUI dismisses once the INDEX
        // count is complete.
        super.onResume()
        showProgressDialog("加载中...")
        getData()
    }

    /**
     * Called only from changeUI, after the INDEX count is complete, so dataInfo, the totals,
     * goodsTotalCount and the fetched lists are all in place before any section reads them.
     */
    private fun initMainInfo() {
        initBaseInfo()//显示头部的基本信息,UserInfo
        initTotalInfo()//爱心总计信息
        initContent()//编辑内容
        initTab()//导航
        initClickEvent()//所有按钮的点击事件
        initList()//列表(商品列表,留言列表,点赞列表)
        initBottom()//底部
    }

    //初始化头部的基本信息
    @SuppressLint("SetTextI18n")
    @TargetApi(Build.VERSION_CODES.M)
    private fun initBaseInfo() {
        // The star badge is shown only when isStar is exactly 1; a null value skips the check.
        if(dataInfo.getIsStar() != null){
            if(dataInfo.getIsStar()==1){
                findViewById<RoundTextView>(R.id.details_tv_usertype_star).setVisibility(View.VISIBLE)
            }
        }
        findViewById<TextView>(R.id.details_tv_name).setText(dataInfo.getName())
        findViewById<TextView>(R.id.details_tv_sign).setText(dataInfo.getSign())
        Glide.with(mContext).load(dataInfo.getPicUrl()).into(findViewById<CircleImageView>(R.id.details_iv_head))
        // Tapping the avatar opens the big-picture viewer with a one-item list, starting at index
        // 0.
        findViewById<CircleImageView>(R.id.details_iv_head).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val picList=ArrayList<String>()
                picList.add(dataInfo.getPicUrl())
                toBigPicture(picList,0)
            }

        })
        Glide.with(mContext).load(dataInfo.getBackgroundPicUrl()).centerCrop().crossFade().into(findViewById<ImageView>(R.id.details_iv_background))
        // View.setForeground needs API 23, which is why this method carries the TargetApi
        // annotation.
        findViewById<ImageView>(R.id.details_iv_background).setForeground(resources.getDrawable(R.color.details_bg_foreground_gray))
        findViewById<TextView>(R.id.details_tv_fans_num).setText(dataInfo.getFansCount())
        // Uses the same text and colours as the FOLLOW reply, so the button looks the same after a
        // reload.
        if(dataInfo.getIsFans()){
            findViewById<RoundTextView>(R.id.details_tv_follow).setText("已关注")
            findViewById<RoundTextView>(R.id.details_tv_follow).getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGray))
        }else if(!dataInfo.getIsFans()){
            findViewById<RoundTextView>(R.id.details_tv_follow).setText("+ 关注")
            findViewById<RoundTextView>(R.id.details_tv_follow).getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.themeColor))
        }
        // For an enterprise the tip shows the goods total from the goods reply. For an
        // organisation it shows public or non-public according to isPublic, and any other isPublic
        // value leaves the tip text unchanged.
        when(dataInfo.getType()){
            0 -> {//个人
                findViewById<RoundTextView>(R.id.details_tv_usertype).setText("个人")
            }
            1 -> {//企业
                findViewById<RoundTextView>(R.id.details_tv_usertype).setText("企业")
                findViewById<RoundTextView>(R.id.details_tv_tip).setVisibility(View.VISIBLE)
                findViewById<RoundTextView>(R.id.details_tv_tip).setText("在线兑换商品" + goodsTotalCount + "款")
            }
            2 -> {//机构
                findViewById<RoundTextView>(R.id.details_tv_usertype).setText("机构")
                findViewById<RoundTextView>(R.id.details_tv_tip).setVisibility(View.VISIBLE)
                when(dataInfo.getIsPublic()){
                    0 -> {
                        findViewById<RoundTextView>(R.id.details_tv_tip).setText("非公募机构")
                    }
                    1 -> {
                        findViewById<RoundTextView>(R.id.details_tv_tip).setText("公募机构")
                    }
                }
            }
            3 -> {//政府
                findViewById<RoundTextView>(R.id.details_tv_usertype).setText("政府")
            }
        }
    }

    //爱心总计信息
    private fun initTotalInfo() {
        // The labels depend on type. The first number counts people for an organisation and money
        // otherwise. Example: count1 "12" and count2 "3" for type 2 show "12 人" and "3 次".
        when(dataInfo.getType()){
            0 -> {//个人
                findViewById<TextView>(R.id.details_tv_total1).setText("累计爱心")
                findViewById<TextView>(R.id.details_tv_total2).setText("参与活动次数")
            }
            1 -> {//企业
                findViewById<TextView>(R.id.details_tv_total1).setText("善企答谢累计")
                findViewById<TextView>(R.id.details_tv_total2).setText("爱心兑换次数")
            }
            2 -> {//机构
                findViewById<TextView>(R.id.details_tv_total1).setText("机构志愿者")
                findViewById<TextView>(R.id.details_tv_total2).setText("参与次数")
            }
            3 -> {//政府
                findViewById<TextView>(R.id.details_tv_total1).setText("累计爱心")
                findViewById<TextView>(R.id.details_tv_total2).setText("参与活动次数")
            }
        }
        if(dataInfo.getType()==2){
            findViewById<TextView>(R.id.details_tv_total_num1).setText(count1 + " 人")
        }else{
            findViewById<TextView>(R.id.details_tv_total_num1).setText(count1 + " 元")
        }
        findViewById<TextView>(R.id.details_tv_total_num2).setText(count2 + " 次")
        // Only an organisation being edited gets the volunteer-count edit row, whose listener
        // receives this activity.
        if(isEdit){
            if(dataInfo.getType()==2){
                findViewById<RelativeLayout>(R.id.details_rl_org_edit_num).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.details_rl_org_edit_num).setOnClickListener(PersonCountEditListener(this))
            }
        }
    }

    //编辑内容
    private fun initContent() {
        // pageType 1 shows plain text and an optional picture, and hides the picture when there is
        // no URL. Any other pageType renders the content as HTML in the WebView instead.
        when (pageType) {
            1 ->{
                findViewById<TextView>(R.id.details_tv_content).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.details_iv_pic).setVisibility(View.VISIBLE)
                findViewById<WebView>(R.id.details_webView_content).setVisibility(View.GONE)
                findViewById<TextView>(R.id.details_tv_content).setText(dataInfo.getContent())
                if(!TextUtils.isEmpty(dataInfo.getContentPicUrl())){
                    Glide.with(mContext).load(dataInfo.getContentPicUrl()).into(findViewById<ImageView>(R.id.details_iv_pic))
                }else{
                    findViewById<ImageView>(R.id.details_iv_pic).setVisibility(View.GONE)
                }
                // Outside edit mode the whole block is hidden when both text and picture are
                // empty. In edit mode it stays visible, so the edit link from initTvAgreement
                // remains reachable.
                if(!isEdit&&TextUtils.isEmpty(dataInfo.getContent())&&TextUtils.isEmpty(dataInfo.getContentPicUrl())){
                    findViewById<LinearLayout>(R.id.details_ll_content).setVisibility(View.GONE)
                }
            }
            else ->{
                findViewById<TextView>(R.id.details_tv_content).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.details_iv_pic).setVisibility(View.GONE)
                findViewById<WebView>(R.id.details_webView_content).setVisibility(View.VISIBLE)
                findViewById<WebView>(R.id.details_webView_content).loadDataWithBaseURL(null, getHtmlData(dataInfo.getContent()), "text/html", "utf-8", null)
            }
        }
        // In edit mode the plain text set above is replaced by the same text with the edit link
        // appended.
        if (isEdit) {
            initTvAgreement()
        }
    }

    //导航
    @SuppressLint("SetTextI18n")
    private fun initTab() {
        // Also called after praise, comment and deletion replies to refresh the counts in the tab
        // labels. Types 0 and 3 use the two-tab bar. Types 1 and 2 use the three-tab bar, whose
        // first tab is goods for an enterprise and organisation info for an organisation.
        when(dataInfo.getType()){
            0 -> {//个人
                findViewById<RelativeLayout>(R.id.details_rl_tab).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.details_ll_org_tab).setVisibility(View.GONE)
                findViewById<TextView>(R.id.details_tv_message).setText("留言 " + dataInfo.getEvaluateCount())
                findViewById<TextView>(R.id.details_tv_praise).setText("赞 " + dataInfo.getPraiseCount())
            }
            1 -> {//企业
                findViewById<RelativeLayout>(R.id.details_rl_tab).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.details_ll_org_tab).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.details_org_tv_info).setText("善企答谢 " + goodsTotalCount)
                findViewById<TextView>(R.id.details_org_tv_message).setText("留言 " + dataInfo.getEvaluateCount())
                findViewById<TextView>(R.id.details_org_tv_praise).setText("赞 " + dataInfo.getPraiseCount())
            }
            2 -> {//机构
                findViewById<RelativeLayout>(R.id.details_rl_tab).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.details_ll_org_tab).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.details_org_tv_info).setText("机构信息")
                findViewById<TextView>(R.id.details_org_tv_message).setText("留言 " + dataInfo.getEvaluateCount())
                findViewById<TextView>(R.id.details_org_tv_praise).setText("赞 " + dataInfo.getPraiseCount())
            }
            3 -> {//政府
                findViewById<RelativeLayout>(R.id.details_rl_tab).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.details_ll_org_tab).setVisibility(View.GONE)
                findViewById<TextView>(R.id.details_tv_message).setText("留言 " + dataInfo.getEvaluateCount())
                findViewById<TextView>(R.id.details_tv_praise).setText("赞 " + dataInfo.getPraiseCount())
            }
        }
    }

    //所有按钮的点击事件
    private fun initClickEvent() {
        // Only in edit mode does tapping the background open the photo source sheet. These
        // listeners are set with setOnClickListener, which replaces earlier ones, so rebuilding
        // the page on each reload does not stack handlers.
        findViewById<ImageView>(R.id.details_iv_background).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                if(isEdit){
                    showActionSheetDialog(items)
                }
            }

        })
        findViewById<RelativeLayout>(R.id.top_rl_right).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
               // The report target depends on pageType. A value of 1 sends report type 0 with
               // dataInfo's id, and anything else sends type 2 with userId; referId is always 11.
               var type = pageType
               var id = userId
               if(type==1){
                   type = 0
                   id = dataInfo.getId()
               }else{
                   type = 2
               }
               val intent=Intent(mContext,ReadMeTextActivity::class.java)
                intent.putExtra("referId",11)
                intent.putExtra("reportType",type)
                intent.putExtra("reportId",id)
                startActivity(intent)
            }
        })
        findViewById<RoundRelativeLayout>(R.id.details_rl_write_message).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Writes a message on this profile by calling doComment with dataInfo's id and
                // type 0.
                doComment(dataInfo.getId(),0)
            }

        })
        findViewById<RelativeLayout>(R.id.details_rl_dianzan).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                postDataPraise()
            }
        })
        findViewById<RelativeLayout>(R.id.details_rl_share).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // The share window gets the current dataShare, which is the default object until
                // the SHAREINFO reply has arrived.
                val popwindows = SharePopwindows(mContext, this@DetailsActivity,dataShare)
                popwindows.showAtLocation(findViewById<RelativeLayout>(R.id.details_ll_parent), Gravity.BOTTOM, 0, 0)
            }
        })
        findViewById<RelativeLayout>(R.id.details_rl_follow).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Compares the logged-in user's id with the profile's id, so no follow request is
                // sent for one's own profile.
                if(loginuser.getId()==dataInfo.getId()){
                    showTipDialog("自己不能关注自己")
                }else{
                    postDataFollow()
                }
            }

        })
        // Tab listeners depend on type and, like the ones above, replace earlier listeners on each
        // rebuild.
        initTabClickEvent()
    }

    //Tab的点击事件
    private fun initTabClickEvent() {
        // The strings passed to showTab must match its branch labels exactly. The first tab passes
        // a different label for an enterprise than for an organisation, and each label opens a
        // different content panel.
        when(dataInfo.getType()){
            0,3 -> {
                findViewById<RelativeLayout>(R.id.details_rl_message).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        showTab("留言")
                    }
                })
                findViewById<RelativeLayout>(R.id.details_rl_praise).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        showTab("点赞")
                    }
                })
            }
            1 -> {
                findViewById<RelativeLayout>(R.id.details_org_rl_info).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        showTab("善企答谢")
                    }
                })
                findViewById<RelativeLayout>(R.id.details_org_rl_message).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        showTab("留言")
                    }
                })
                findViewById<RelativeLayout>(R.id.details_org_rl_praise).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        showTab("点赞")
                    }
                })
            }
            2 -> {
                findViewById<RelativeLayout>(R.id.details_org_rl_info).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        showTab("机构信息")
                    }
                })
                findViewById<RelativeLayout>(R.id.details_org_rl_message).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        showTab("留言")
                    }
                })
                findViewById<RelativeLayout>(R.id.details_org_rl_praise).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        showTab("点赞")
                    }
                })
            }
        }
    }

    //初始化列表信息
    private fun initList() {
        // Draws each section from data the full load has already fetched. The enterprise adds the
        // goods grid and the organisation adds its info panel. Message and praise lists are drawn
        // for each of the four types.
        when(dataInfo.getType()){//类型:0个人,1企业,2机构,3政府
            0,3 -> {
                changeUIMessage()
                changeUIPraise()
            }
            1 -> {
                changeUIGoods()
                changeUIMessage()
                changeUIPraise()
            }
            2 -> {
                initOrgInfo()
                changeUIMessage()
                changeUIPraise()
            }
        }
    }

    //初始化机构信息
    private fun initOrgInfo() {
        // Fills phone and address from dataInfo. In edit mode it shows the edit icons and attaches
        // the edit listeners, each of which receives this activity.
        findViewById<TextView>(R.id.details_tv_org_linkway).setText(dataInfo.getServicePhone())
        findViewById<TextView>(R.id.details_tv_org_address).setText(dataInfo.getAuthenAddress())
        if(isEdit){
            findViewById<ImageView>(R.id.details_iv_linkway_edit).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.details_iv_address_edit).setVisibility(View.VISIBLE)
            findViewById<RelativeLayout>(R.id.details_rl_linkway_edit).setOnClickListener(OrgPhoneClickListener(this))
            findViewById<RelativeLayout>(R.id.details_rl_address_edit).setOnClickListener(OrgAddressClickListener(this))
        }
    }

    //初始化底部View
    private fun initBottom() {
        // The icon follows isPraise from the detail reply; the PRAISE branch switches it later
        // without a reload.
        if(isPraise){
            findViewById<ImageView>(R.id.details_iv_dianzan).setImageResource(R.drawable.icon_details_zan_pressed)
        }else{
            findViewById<ImageView>(R.id.details_iv_dianzan).setImageResource(R.drawable.icon_details_zan_normal)
        }
        findViewById<RelativeLayout>(R.id.details_rl_bottom).setVisibility(View.VISIBLE)
    }

    //初始化头部Tab信息
    private fun initTab2() {
        when(dataInfo.getType()){
            0 -> {//个人
                findViewById<RoundTextView>(R.id.details_tv_usertype).setText("个人")
                findViewById<RelativeLayout>(R.id.details_rl_tab).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.details_ll_org_tab).setVisibility(View.GONE)
                findViewById<TextView>(R.id.details_tv_total1).setText("累计爱心")
                findViewById<TextView>(R.id.details_tv_total2).setText("参与活动次数")
                findViewById<RecyclerView>(R.id.details_rv_message).setVisibility(View.VISIBLE)
            }
            1 -> {//企业
                findViewById<RoundTextView>(R.id.details_tv_usertype).setText("企业")
                findViewById<RelativeLayout>(R.id.details_rl_tab).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.details_ll_org_tab).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.details_tv_total1).setText("善企答谢累计")
                findViewById<TextView>(R.id.details_tv_total2).setText("爱心兑换次数")
                findViewById<RoundTextView>(R.id.details_tv_tip).setVisibility(View.VISIBLE)
                findViewById<RoundTextView>(R.id.details_tv_tip).setText("在线兑换商品" + dataInfo.getExchangeCount() + "款")
            }
            2 -> {//机构
                findViewById<RoundTextView>(R.id.details_tv_usertype).setText("机构")
                findViewById<RelativeLayout>(R.id.details_rl_tab).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.details_ll_org_tab).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.details_tv_total1).setText("机构志愿者")
                findViewById<TextView>(R.id.details_tv_total2).setText("参与次数")
                findViewById<RoundTextView>(R.id.details_tv_tip).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.details_tv_org_linkway).setText(dataInfo.getLinkPhone())
                findViewById<TextView>(R.id.details_tv_org_address).setText(dataInfo.getAuthenAddress())
                when(dataInfo.getIsPublic()){
                    0 -> {
                        findViewById<RoundTextView>(R.id.details_tv_tip).setText("非公募机构")
                    }
                    1 -> {
                        findViewById<RoundTextView>(R.id.details_tv_tip).setText("公募机构")
                    }
                }
            }
            3 -> {//政府
                findViewById<RoundTextView>(R.id.details_tv_usertype).setText("政府")
                findViewById<RelativeLayout>(R.id.details_rl_tab).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.details_ll_org_tab).setVisibility(View.GONE)
                findViewById<TextView>(R.id.details_tv_total1).setText("累计爱心")
                findViewById<TextView>(R.id.details_tv_total2).setText("参与活动次数")
                findViewById<RecyclerView>(R.id.details_rv_message).setVisibility(View.VISIBLE)
            }
        }
    }

    //加载留言Recycler
    private fun initMessage() {
        // Builds a new adapter over dataMessage each time page 1 is drawn. Nested scrolling is
        // turned off so the list moves with the surrounding scrolling layout rather than scrolling
        // by itself.
        adapterMessage= MessageAdapter(this, this, R.layout.item_details_message_praise, dataMessage)
        val layoutManager=LinearLayoutManager(mContext)
        layoutManager.isAutoMeasureEnabled=true
        findViewById<RecyclerView>(R.id.details_rv_message).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.details_rv_message).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.details_rv_message).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.details_rv_message).setAdapter(adapterMessage)
    }

    //加载点赞Recycler
    private fun initPraise() {
        // Same setup for the praise list over dataPraise, without the auto-measure and fixed-size
        // settings.
        adapterPraise= PraiseAdapter(this, this, R.layout.item_details_message_praise, dataPraise)
        findViewById<RecyclerView>(R.id.details_rv_praise).setLayoutManager(LinearLayoutManager(mContext))
        findViewById<RecyclerView>(R.id.details_rv_praise).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.details_rv_praise).setAdapter(adapterPraise)
    }

    //加载商品Recycler
    private fun initGoods() {
        // Two-column grid over dataGoods.
        adapterGoods= GoodsAdapter(this, mContext, R.layout.item_edit_production_appreciate1, dataGoods)

        val layoutManager=GridLayoutManager(mContext,2)
        // When the listener asks for more and the last goods reply reported another page, the next
        // page is requested. Its reply appends to dataGoods and redraws the grid through
        // changeUIGoods.
        val loadingMoreListener = object : EndlessRecyclerOnScrollListener(layoutManager) {
            override fun onLoadMore(currentPage: Int) {
                if(hasNextPageGoods){
                    pageNoGoods++
                    getDataGoods()
                }
            }
        }
        // Old scroll listeners are removed first because this runs on every page-1 redraw.
        // Otherwise each reload would add one more listener and request the same page several
        // times.
        findViewById<RecyclerView>(R.id.details_rv_goods).clearOnScrollListeners()
        findViewById<RecyclerView>(R.id.details_rv_goods).addOnScrollListener(loadingMoreListener)
        findViewById<RecyclerView>(R.id.details_rv_goods).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.details_rv_goods).setAdapter(adapterGoods)
        findViewById<RecyclerView>(R.id.details_rv_goods).setNestedScrollingEnabled(false)
    }

    //显示选择的TAB
    private fun showTab(tab: String) {
        // clearTab first resets every tab of the current type, so for a known label one tab ends
        // up highlighted with its panel shown. The bottom bar for writing, liking and sharing is
        // shown on the message and praise tabs and hidden on the goods and organisation info tabs.
        // An unknown label leaves everything cleared.
        clearTab()
        when (tab) {
            "点赞" -> {
                when(dataInfo.getType()){
                    0,3 -> {//个人政府
                        findViewById<TextView>(R.id.details_tv_praise).setTextColor(ContextCompat.getColor(mContext,R.color.themeColor))
                        findViewById<RoundRelativeLayout>(R.id.details_rl_praise_tab).setVisibility(View.VISIBLE)
                        findViewById<RelativeLayout>(R.id.details_rl_data_praise).setVisibility(View.VISIBLE)
                    }
                    2,1 -> {//机构//企业
                        findViewById<TextView>(R.id.details_org_tv_praise).setTextColor(ContextCompat.getColor(mContext,R.color.themeColor))
                        findViewById<RoundRelativeLayout>(R.id.details_org_rl_praise_tab).setVisibility(View.VISIBLE)
                        findViewById<RelativeLayout>(R.id.details_rl_data_praise).setVisibility(View.VISIBLE)
                    }
                }
                findViewById<RelativeLayout>(R.id.details_rl_bottom).setVisibility(View.VISIBLE)
            }
            "留言" -> {
                when(dataInfo.getType()){
                    0,3 -> {//个人政府
                        findViewById<TextView>(R.id.details_tv_message).setTextColor(ContextCompat.getColor(mContext,R.color.themeColor))
                        findViewById<RoundRelativeLayout>(R.id.details_rl_message_tab).setVisibility(View.VISIBLE)
                        findViewById<RelativeLayout>(R.id.details_rl_data_message).setVisibility(View.VISIBLE)
                    }
                    2,1 -> {//机构//企业
                        findViewById<TextView>(R.id.details_org_tv_message).setTextColor(ContextCompat.getColor(mContext,R.color.themeColor))
                        findViewById<RoundRelativeLayout>(R.id.details_org_rl_message_tab).setVisibility(View.VISIBLE)
                        findViewById<RelativeLayout>(R.id.details_rl_data_message).setVisibility(View.VISIBLE)
                    }
                }
                findViewById<RelativeLayout>(R.id.details_rl_bottom).setVisibility(View.VISIBLE)
            }
            "善企答谢" -> {
                findViewById<TextView>(R.id.details_org_tv_info).setTextColor(ContextCompat.getColor(mContext,R.color.themeColor))
                findViewById<RoundRelativeLayout>(R.id.details_org_rl_info_tab).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.details_rl_data_goods).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.details_rl_bottom).setVisibility(View.GONE)
            }
            "机构信息" -> {
                findViewById<TextView>(R.id.details_org_tv_info).setTextColor(ContextCompat.getColor(mContext,R.color.themeColor))
                findViewById<RoundRelativeLayout>(R.id.details_org_rl_info_tab).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.details_ll_org_info).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.details_rl_bottom).setVisibility(View.GONE)
            }
        }
    }

    //清除选择的TAB
    private fun clearTab() {
        // Greys the labels and hides the markers and data panels of the bar that matches the type.
        // Types outside 0 to 3 are left untouched.
        when(dataInfo.getType()){
            0,3 -> {//个人政府
                findViewById<TextView>(R.id.details_tv_message).setTextColor(ContextCompat.getColor(mContext, R.color.colorGray))
                findViewById<TextView>(R.id.details_tv_praise).setTextColor(ContextCompat.getColor(mContext,R.color.colorGray))
                findViewById<RoundRelativeLayout>(R.id.details_rl_message_tab).setVisibility(View.INVISIBLE)
                findViewById<RoundRelativeLayout>(R.id.details_rl_praise_tab).setVisibility(View.INVISIBLE)
                findViewById<RelativeLayout>(R.id.details_rl_data_message).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.details_rl_data_praise).setVisibility(View.GONE)
            }
            2,1 -> {//机构//企业
                findViewById<TextView>(R.id.details_org_tv_info).setTextColor(ContextCompat.getColor(mContext, R.color.colorGray))
                findViewById<TextView>(R.id.details_org_tv_message).setTextColor(ContextCompat.getColor(mContext,R.color.colorGray))
                findViewById<TextView>(R.id.details_org_tv_praise).setTextColor(ContextCompat.getColor(mContext,R.color.colorGray))
                findViewById<RoundRelativeLayout>(R.id.details_org_rl_info_tab).setVisibility(View.INVISIBLE)
                findViewById<RoundRelativeLayout>(R.id.details_org_rl_message_tab).setVisibility(View.INVISIBLE)
                findViewById<RoundRelativeLayout>(R.id.details_org_rl_praise_tab).setVisibility(View.INVISIBLE)
                findViewById<LinearLayout>(R.id.details_ll_org_info).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.details_rl_data_message).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.details_rl_data_praise).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.details_rl_data_goods).setVisibility(View.GONE)
            }
        }
    }

    //从对话框中输入评论
    fun doComment(id:Int,type:Int){
        // The text entered in the dialog is posted with the given id and type, and the
        // NEW_EVALUATE reply then reloads the message list.
        val dialog= CommentDialog(mContext, "输入您的留言...")
        dialog.setCallBack(object: CommentDialog.CallBack {
            override fun getChooseData(et: String) {
                postDataNewEvaluate(id,type,et)
            }
        })
        dialog.show()
    }

    fun delComment(id:Int) {
        // Asks for confirmation first. Only the confirm button sends the delete request, whose
        // DEL_EVALUATE reply refreshes the count and the list.
        val dialog= CustomDialog(mContext)
        dialog.builder().setMsgTip("您确定要删除评论吗？").showDivideLine()
                .setButton1("取消", DelCommentClickListener)
                .setButton2("确定", object :View.OnClickListener{
                    override fun onClick(v: View) {
                        postDataDelEvaluate(id)
                    }
                }).show()

    }

    //刷新UI
    private fun changeUI() {
        // Final step of a full load, run when the INDEX count reaches maxIndex. It builds every
        // section, dismisses the progress dialog, opens the praise tab if the activity was started
        // from a praise entry, and reveals the content. Only then does it ask for share info,
        // which is not part of the count.
        initMainInfo()
        dismissProgressDialog()
        if(isFromPraise){
            showTab("点赞")
        }
        findViewById<CoordinatorLayout>(R.id.details_cl_parent).setVisibility(View.VISIBLE)
        getDataShareInfo()
    }

    private fun changeUIMessage() {
        // Toggles the empty view by list size. Page 1 rebuilds the adapter; later pages hand the
        // grown list to the existing adapter and notify it.
        if(dataMessage.size==0){
            if(emptyViewMessage!=null){
                emptyViewMessage!!.setVisibility(View.VISIBLE)
            }
        }else{
            if(emptyViewMessage!=null){
                emptyViewMessage!!.setVisibility(View.GONE)
            }
        }
        if(pageNoMessage==1){
            initMessage()
        }else{
            if(adapterMessage!=null){
                adapterMessage!!.setInfoList(dataMessage)
            }
            if(adapterMessage!=null) {
                adapterMessage!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Same steps for the praise list and its adapter.
     */
    private fun changeUIPraise() {
        if(dataPraise.size==0){
            if(emptyViewPraise!=null){
                emptyViewPraise!!.setVisibility(View.VISIBLE)
            }
        }else{
            if(emptyViewPraise!=null){
                emptyViewPraise!!.setVisibility(View.GONE)
            }
        }
        if(pageNoPraise==1){
            initPraise()
        }else{
            if(adapterPraise!=null){
                adapterPraise!!.setInfoList(dataPraise)
            }
            if(adapterPraise!=null) {
                adapterPraise!!.notifyDataSetChanged()
            }
        }
    }

    private fun changeUIGoods() {
        if(dataGoods.size==0){
            if(emptyViewGoods!=null){
                emptyViewGoods!!.setVisibility(View.VISIBLE)
            }
        }else{
            if(emptyViewGoods!=null){
                emptyViewGoods!!.setVisibility(View.GONE)
            }
        }
        // Page 1 goes through initGoods, which also resets the scroll listener; later pages only
        // refresh the existing adapter.
        if(pageNoGoods==1){
            initGoods()
        }else{
            if(adapterGoods!=null){
                adapterGoods!!.setInfoList(dataGoods)
            }
            if(adapterGoods!=null) {
                adapterGoods!!.notifyDataSetChanged()
            }
        }
    }

    //获取详情
    private fun getData(){
        // Starts a fresh INDEX count. maxIndex is set again once the detail reply reveals the
        // type.
        networkIndex=0
        // Every full load shows the lists again from their first page.
        pageNoGoods=1
        pageNoMessage=1
        pageNoPraise=1
        NetworkUtils.detail_star(mContext, userId, pageType, DETAILS, handler)
    }

    //获取列表数据
    private fun getListData() {
        // Example: an enterprise needs detail plus goods, message and praise, so maxIndex is 4;
        // other types skip goods and need 3. The count does not depend on the order in which the
        // replies arrive.
        when(dataInfo.getType()) {
            1 -> {
                maxIndex=4
            }
            else -> {
                maxIndex=3
            }
        }
        when(dataInfo.getType()){
            0,2,3 -> {
                getDataMessage()
                getDataPraise()
            }
            1 -> {
                getDataGoods()
                getDataMessage()
                getDataPraise()
            }
        }
    }

    //获取留言数据
    private fun getDataMessage(){
        // Keyed by dataInfo's id, so it needs a detail reply to have filled dataInfo first. The
        // same holds for the praise and goods requests below.
        NetworkUtils.list_evaluate(mContext, dataInfo.getId(), 1, pageNoMessage, pageSizeMessage, MESSAGELIST, handler)
    }

    //获取点赞数据
    private fun getDataPraise(){
        NetworkUtils.list_praise(mContext, 1, dataInfo.getId(), pageNoPraise, pageSizePraise, PRAISELIST, handler)
    }

    //获取商品数据
    private fun getDataGoods(){
        NetworkUtils.list_goods(mContext, pageNoGoods, pageSizeGoods, dataInfo.getId(), GOODSLIST, handler)
    }

    //获取分享数据
    private fun getDataShareInfo(){
        // pageType 1 asks with type 2 and dataInfo's id; any other pageType asks with type 1 and
        // userId.
        var type=1
        var id=userId
        if(pageType==1){
            type=2
            id=dataInfo.getId()
        }
        NetworkUtils.get_shareInfo(mContext, type, id, SHAREINFO, handler)
    }

    //关注
    private fun postDataFollow(){
        // The same request serves both follow and unfollow, since the FOLLOW branch handles both
        // outcomes by the reply's info text.
        NetworkUtils.new_fans(mContext, dataInfo.getId(), FOLLOW, handler)
    }

    //发送一条评论或留言
    private fun postDataNewEvaluate(id:Int,type:Int,message:String){
        NetworkUtils.new_evaluate(mContext, id, type, 1, message, NEW_EVALUATE, handler)
    }

    //删除评论或留言
    private fun postDataDelEvaluate(id:Int){
        NetworkUtils.del_evaluate(mContext, id, DEL_EVALUATE, handler)
    }

    //点赞
    private fun postDataPraise(){
        // Liking and unliking use this one request, and the PRAISE branch tells the outcome from
        // the reply's info text.
        NetworkUtils.new_praise(mContext, dataInfo.getId(), 1, PRAISE, handler)
    }

    //通知一个网络请求已完成,INDEX+1
    private fun sendIndexMessage(){
        // Counting through a queued message keeps every increment on the handler's thread, in
        // queue order, after the current branch has returned. A "result" entry is included because
        // handleMessage reads and parses that entry before looking at what.
        val data=Bundle()
        data.putString("result","")
        val message=android.os.Message()
        message.what=INDEX
        message.setData(data)
        handler.sendMessage(message)
    }

    private fun initTvAgreement() {
        // Appends the three-character edit link to the content, then colours only those characters
        // and makes only them clickable. Example: content "abc" has length 3, so both spans cover
        // positions 3 to 6, which is exactly the appended text.
        val spanner = SpannableString(dataInfo.getContent() + "编辑>")
        spanner.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.themeColor)), dataInfo.getContent().length, dataInfo.getContent().length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanner.setSpan(object : ClickableSpan() {
            // Keeps the theme colour and removes the default link underline.
            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.setColor(ContextCompat.getColor(mContext,R.color.themeColor))
                ds?.isUnderlineText=false

            }
            override fun onClick(widget: View?) {
                // Opens the introduction editor with the current text and picture. On return, the
                // reload in onResume picks up any changes.
                val intent = Intent(mContext, EditIntroductionActivity::class.java)
                intent.putExtra("content",dataInfo.getContent())
                intent.putExtra("contentPic",dataInfo.getContentPic())
                intent.putExtra("contentPicUrl",dataInfo.getContentPicUrl())
                startActivityForResult(intent,4)
            }
        }, dataInfo.getContent().length, dataInfo.getContent().length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.details_tv_content).setText(spanner)
        // LinkMovementMethod is what lets the ClickableSpan react to taps.
        findViewById<TextView>(R.id.details_tv_content).setMovementMethod(LinkMovementMethod.getInstance())
    }

    private fun startPermissionsActivity1() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, *PERMISSIONS1)
    }

    private val REQUEST_CODE = 998
    internal val PERMISSIONS1 = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private val items = arrayOf("拍照", "我的相册")
    /**
     * 显示选择对话框
     */
    private fun showActionSheetDialog(items:Array<String>) {
        // Without camera and storage permissions, the permission screen opens instead and no sheet
        // is shown, so the user has to tap the background again after granting.
        val checker = PermissionsChecker(this)
        if (checker.lacksPermissions(*PERMISSIONS1)) {
            startPermissionsActivity1()
        } else {

            val actionSheet = ActionSheet(this).builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
            for (item in items) {
                // Each item reports back to this activity's onClick.
                actionSheet.addSheetItem(item, ActionSheet.SheetItemColor.Blue, this)
            }
            actionSheet.show()
        }
    }


    /*选择对话框回调*/
    private val TAKE_PHOTO = 1
    private val CHOOSE_PHOTO = 2
    private val SAVE_IMAGE_SUCCESS = 3
    private var saveFileName = ""

    override fun onClick(which: Int) {
        // TAKE_PHOTO and CHOOSE_PHOTO serve both as the sheet item value passed here and as the
        // request codes checked in onActivityResult.
        if(which==TAKE_PHOTO){
            // The capture file is created before the camera is launched and kept in imageFile for
            // onActivityResult and for saving across recreation.
            imageFile = ImageUploadUtil.createImageFile(ImageUploadUtil.CAMERA_SAVEDIR2, ImageUploadUtil.createImageName())
            startActivityForResult(ImageUploadUtil.intentImageCapture(imageFile), TAKE_PHOTO)
        }else if(which==CHOOSE_PHOTO){
            startActivityForResult(ImageUtil.intentChooseImg(), CHOOSE_PHOTO)
        }
    }

    override fun onActivityResult(requestCode:Int,resultCode:Int,data:Intent? ){
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera or gallery result returns without uploading. Otherwise the camera
        // file, or a file built from the chosen image's Uri with vmWidth and vmHeight, becomes
        // imageFile. A null file shows a toast and stops.
        if (requestCode == TAKE_PHOTO) {
            if (resultCode == RESULT_CANCELED) {
                return
            }
            ImageUtil.paizhaocreateImagefile(this,imageFile)
            if (imageFile == null) {
                ToastUtils.shortToast(this, "图片太大无法上传")
                return
            }
        } else if (requestCode == CHOOSE_PHOTO) {
            if (resultCode == RESULT_CANCELED) {
                return
            }
            imageUri = if (data != null) data.getData() else null
            imageFile = MyApplication.getInstance().createimagefile(imageUri,vmWidth,vmHeight)
            if (imageFile == null) {
                ToastUtils.shortToast(this, "imageFile为空")
                return
            }
        }
        // The upload starts only when a file is in hand.
        if (imageFile != null) {
            doSendThread()
        }
    }

    /**
     * Filled from the upload reply. picUrl holds the saved name sent with the profile change, and
     * url holds the address that the 21 branch loads into the background.
     */
    var picUrl =""
    var url =""
    fun doSendThread() {
        val map = LinkedHashMap<String, File>()
        // The file is sent under the multipart key "images".
        map.put("images", imageFile!!)
        ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage, map, object : ZsOkHttpCallBack() {
            // An upload error is reported; the background stays as it was.
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtils.shortToast(this@DetailsActivity, "图片上传失败")
            }
            override fun onSuccess(result: JSONObject?) {
                // Only a successful upload goes on to the profile change, whose reply comes back
                // to the handler as code 21. An unsuccessful upload reply changes nothing and
                // shows nothing.
                if (result!!.getBoolean("success")){
                    picUrl = result.getString("saveName")
                    url = result.getString("url")
                    NetworkUtilsHYY.Modify_my_info(this@DetailsActivity, picUrl, 5, 21, handler)
                }
            }
        })
    }

}
