/*
 * Shows one activity record, chosen by id, and lets the viewer fund it, enroll in it, vouch for
 * it, collect it, share it and comment on it. onResume asks the network layer for the main record.
 * The answer reaches handler under MAININFO, fastjson parses it into the data fields, and changeUI
 * builds each section in a fixed order. changeUI then starts the progress, price, message and
 * quick-reply requests, whose answers return through the same handler under their own codes. Two
 * integers drive most branches: type picks which sections, tabs and bottom buttons appear, and
 * page is 1 when the logged-in user owns the record and 0 otherwise.
 */
package com.welleno.weicharity.ui.trends.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jzvd.JZVideoPlayer

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.EnrollList
import com.welleno.weicharity.bean.IdentifyInfo
import com.welleno.weicharity.bean.PageTopAd
import com.welleno.weicharity.bean.ShareInfo
import com.welleno.weicharity.bean.TrendsDetails
import com.welleno.weicharity.bean.TrendsLoveList
import com.welleno.weicharity.bean.VerifyList
import com.welleno.weicharity.bean.trendsDetails.Activity
import com.welleno.weicharity.bean.trendsDetails.Info
import com.welleno.weicharity.bean.trendsDetails.Message
import com.welleno.weicharity.bean.trendsDetails.ProgressPrice
import com.welleno.weicharity.bean.trendsDetails.QuickReply
import com.welleno.weicharity.bean.trendsDetails.Reason
import com.welleno.weicharity.bean.trendsDetails.Receive
import com.welleno.weicharity.bean.trendsDetails.UserDons
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.ui.appreciation.activity.MyGoodsDetailActivity
import com.welleno.weicharity.ui.home.activity.DetailsActivity
import com.welleno.weicharity.ui.home.activity.LoginActivity
import com.welleno.weicharity.ui.home.activity.WebActivity
import com.welleno.weicharity.ui.mine.activity.AuthenticateActivity
import com.welleno.weicharity.ui.mine.activity.MyVideoActivity
import com.welleno.weicharity.ui.mine.activity.QuestionActivity
import com.welleno.weicharity.ui.trends.assistant.activity.AssistantActivity
import com.welleno.weicharity.ui.trends.assistant.activity.ReadMeTextActivity
import com.welleno.weicharity.utils.CommonTools
import com.welleno.weicharity.utils.DensityUtils
import com.welleno.weicharity.utils.MyJZVideoPlayerStandard
import com.welleno.weicharity.views.ActionSheet
import com.welleno.weicharity.views.AuthenticationDialog
import com.welleno.weicharity.views.AuthenticationOnClickListener
import com.welleno.weicharity.views.CommentDialog
import com.welleno.weicharity.views.CustomDialog
import com.welleno.weicharity.views.CustomViewFlipper
import com.welleno.weicharity.views.ObservableScrollView
import com.welleno.weicharity.views.SharePopwindows

import java.net.URLDecoder
import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.activity_trends_details.*
import kotlinx.android.synthetic.main.item_trends_details_custom_viewflipper.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast

class TrendsDetailsActivity : BaseActivity(), CustomViewFlipper.IAdapter {
    /**
     * Builds the confirmation dialog that handler1 shows when no identity record has passed,
     * registers with EventBus, and sets the fixed title and fee notice. The dialog's bind action
     * reads loginuser with !!. The only path that shows the dialog starts behind checkIsLogin,
     * which loads loginuser first.
     */
    override fun findViewByIDS() {
        authenticationDialog = AuthenticationDialog(this, R.layout.fragment_issue).setListener(object : AuthenticationOnClickListener {
            override fun onToBind() {
                startActivity(Intent(this@TrendsDetailsActivity, AuthenticateActivity::class.java).putExtra("type", loginuser!!.type))
            }

            override fun onNoBind() {

            }
        }).setHintContent("您尚未进行认证，认证后，才能进行帮TA证实操作，是否立即认证？").setBtnContent("暂不认证", "去认证")

        // The isRegistered check keeps a repeated call from registering this instance twice.
        // onDestroy removes the registration, and onEvent is the subscriber it feeds.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        top_tv_title.text = "详情"
        // The notice is written as HTML so its two parts can have different colours; Html.fromHtml
        // turns each font tag into a colour span.
        trends_details_tv_sxf.text = Html.fromHtml("<font color='#ff7d0f'>0手续费</font><font color='#909090'> (已筹金额将全部付给求助者)</font>")
    }

    /**
     * Created in findViewByIDS and shown from handler1. The !! there needs findViewByIDS to have
     * run before a MYSTATE answer arrives.
     */
    private var authenticationDialog: AuthenticationDialog? = null
    private var adapterProjectPic: BaseAdapter<String>? = null//项目图片适配器
    private var adapterVerify: BaseAdapter<VerifyList>? = null //证明
    /**
     * Rebuilt by initEnroll on every main-record load. Its backing list ends with one placeholder
     * item that stands for the link to the enrollment list.
     */
    private var adapterEnroll: BaseAdapter<EnrollList>? = null
    private var adapterProgress: BaseAdapter<ProgressPrice>? = null //项目进展 公益活动 进展
    private var adapterMessage: BaseAdapter<Message>? = null //动态

    /**
     * Reads the record id from the launching intent. activityId stays -1 when the extra is
     * missing, and most requests in this class send that value as it is. intent!! throws if the
     * caller passes null.
     */
    override fun getIntent(intent: Intent?) {
        activityId = intent!!.getIntExtra("activityId", -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trends_details)
        // Lets initTab measure where the tab bar should appear after the first layout. initTab
        // clears the flag afterwards, so later reloads keep that first measurement.
        isCanGetY = true
    }

    /**
     * One-shot flag set through bigOperation(). When it is set, the next onResume clears it and
     * skips the reload, so only that single resume keeps the current content.
     */
    private var bigOperation = false
    override fun onResume() {
        super.onResume()
        if (bigOperation) {
            bigOperation = false
        } else {
            // Every other resume fetches the main record again, so coming back from any screen
            // started here reloads the whole page. changeUI dismisses this dialog once the record
            // has been drawn.
            showProgressDialog("加载中...")
            getData()

        }
    }

    /**
     * Calls the base hook and then raises the flag that onResume consumes once.
     */
    override fun bigOperation() {
        super.bigOperation()
        bigOperation = true
    }

    override fun onPause() {
        super.onPause()
        // The share popup, the donor flipper and all video players are stopped here, so none of
        // them keeps running or stays attached while the screen is paused. releaseAllVideos is the
        // player library's global stop.
        if (sharePopWindows != null && sharePopWindows!!.isShowing) {
            sharePopWindows?.dismiss()
        }
        trends_details_custom_viewFlipper.stopFlipping()
        JZVideoPlayer.releaseAllVideos()
    }

    /**
     * Filled from the response's ad object only when isHasAd is true; otherwise the value from an
     * earlier load, or this empty default, stays.
     */
    private var adInfo: PageTopAd = PageTopAd()  //页头关联信息
    /**
     * Never shown on this screen; bottomClickEvent passes it to PayActivity together with
     * isHasPayAd.
     */
    private var payAdInfo: PageTopAd = PageTopAd()

    /**
     * Shows the header ad only when the last response set isHasAd. The click handler dispatches on
     * adType. Depending on the type, link holds a URL, a numeric record id, a product id, a user
     * id or a video URL. Types 2, 3 and 6 need a login first, type 4 does nothing, and any other
     * value is ignored.
     */
    private fun initTopAd() {
        if (isHasAd) {
            Glide.with(mContext).load(adInfo.picUrl).centerCrop().into(trends_details_iv_top_ad)
            trends_details_rl_top_ad.visibility = View.VISIBLE
            trends_details_rl_top_ad.setOnClickListener {
                //点击广告
                when (adInfo.adType) {
                    0 -> {
                        //外部
                        val intent = Intent(mContext, WebActivity::class.java)
                        intent.putExtra("url", adInfo.link)
                        startActivity(intent)
                    }
                    1 -> {
                        //项目
                        val intent = Intent(mContext, TrendsDetailsActivity::class.java)
                        // link must hold a decimal integer here, because toInt throws
                        // NumberFormatException otherwise. The target is a new instance of this
                        // same activity.
                        intent.putExtra("activityId", adInfo.link.toInt())
                        startActivity(intent)
                    }
                    2 -> {
                        //商品
                        if (checkIsLogin()) {
                            val intent = Intent(mContext, MyGoodsDetailActivity::class.java)
                            intent.putExtra("productId", adInfo.link)
                            startActivity(intent)
                        }
                    }
                    3 -> {
                        //用户
                        if (checkIsLogin()) {
                            val intent = Intent(mContext, DetailsActivity::class.java)
                            intent.putExtra("id", adInfo.link)
                            startActivity(intent)
                        }
                    }
                    4 -> {
                        //文章
                    }
                    5 -> {
                        //视频
                        val intent = Intent(mContext, MyVideoActivity::class.java)
                        intent.putExtra("videoUrl", adInfo.link)
                        startActivity(intent)
                    }
                    6 -> {
                        //音频
                        if (checkIsLogin()) {
                            // Posts the integer 901 to EventBus and closes this screen. This
                            // instance is still registered and receives the event too, but its
                            // onEvent reacts only to 1586, so other subscribers decide what 901
                            // does.
                            EventBus.getDefault().post(901)
                            finish()
                        }
                    }
                }
            }
        }

    }

    private var adapterMaterialsOrg: BaseAdapter<TrendsDetails>? = null  //重病加急 主要信息 相关机构补充
    private var adapterSponsorOrg: BaseAdapter<String>? = null //公益活动 主要信息 相关机构
    /**
     * Copied from dataMain.type by initTypeAndPage. A value outside 0 to 2 leaves the previous
     * value, which is -1 before the first load.
     */
    private var type = -1 //类型 0 重病加急 1 需要活动 2 公益活动
    /**
     * Set by initTypeAndPage to 1 when the logged-in user's id equals dataMain.userId, and to 0
     * otherwise, including when nobody is logged in.
     */
    var page = -1 //页面 0通用 1 自己的
    /**
     * Read with getIntValue, so a missing field becomes 0 and the title reads zero vouchers.
     */
    private var confirmTotal = -1 //证实人数
    /**
     * Request codes. Each request passes one of them as msg.what, and handler's when uses it to
     * pick the parsing branch, so every code has to stay distinct from the others and from
     * MAININFO.
     */
    private val COLLECT = 1
    private val PROGRESSLIST = 2
    private val PRICELIST = 3
    private val MESSAGE = 4
    private val NEW_EVALUATE = 5
    private val DEL_EVALUATE = 6
    private val QUICKREPLY = 7
    private val CHECK = 8
    private val SHAREINFO = 9

    /**
     * These two codes form the vouch check chain: handler answers ISEXITS and then starts the
     * MYSTATE request, which is answered in handler1.
     */
    private val ISEXITS=101
    private val MYSTATE=102

    /**
     * Code of the main-record request. Its value 0 differs from every other code in this class.
     */
    private var MAININFO = 0
    /**
     * Every branch parses the JSON string stored under "result" in the message data and then
     * dispatches on msg.what. success comes from getBoolean and can be null. The branches test ==
     * true and == false separately, so a null value runs neither branch. Handler() with no
     * argument binds to the thread that creates the activity, so these UI updates run on the main
     * thread.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: android.os.Message) {
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {
                MAININFO -> {
                    val success = jsonObject.getBoolean("success")
                    if (success == true) {
                        Log.i("hong", "成功")
                        //初始化数据
                        clearData()
                        // The response must carry all eight flags. getBoolean returns a nullable
                        // platform value, and assigning it to these non-null properties throws
                        // when it is null.
                        isShowJoin = jsonObject.getBoolean("isShowJoin")
                        isShowLove = jsonObject.getBoolean("isShowLove")
                        isShowconfirm = jsonObject.getBoolean("isShowconfirm")
                        isCollect = jsonObject.getBoolean("isCollect")
                        isComment = jsonObject.getBoolean("isComment")
                        isHasAd = jsonObject.getBoolean("isHasAd")
                        isHasPayAd = jsonObject.getBoolean("isHasPayAd")
                        isEnter = jsonObject.getBoolean("isEnter")

                        confirmTotal = jsonObject.getIntValue("confirmTotal")
                        // getObject maps the nested activity object onto the bean. Every init step
                        // in changeUI reads this bean through dataMain.
                        val infoMain = jsonObject.getObject("activity", Activity::class.java) as Activity

                        // Each list is parsed from its JSON array string and appended to a list
                        // that clearData has just emptied. A missing array makes parseArray yield
                        // nothing to add or fail, depending on fastjson's handling of null.
                        dataLoveList.addAll(JSON.parseArray(jsonObject.getString("loveList"), TrendsLoveList::class.java) as ArrayList<TrendsLoveList>)
                        dataEnroll.addAll(JSON.parseArray(jsonObject.getString("joinList"), EnrollList::class.java) as ArrayList<EnrollList>)
                        dataVerify.addAll(JSON.parseArray(jsonObject.getString("confirmList"), VerifyList::class.java) as ArrayList<VerifyList>)
                        dataUserDons.addAll(JSON.parseArray(jsonObject.getString("userdons"), UserDons::class.java) as ArrayList<UserDons>)

                        dataMain = infoMain
                        // Only an id equal to 0 skips parsing; null or any other value parses the
                        // object. When parsing is skipped, dataInfo keeps the object from the
                        // previous load, or the empty default on the first load. The two checks
                        // below follow the same rule.
                        if (dataMain.activityInfoId == null || dataMain.activityInfoId!=0) {
                            dataInfo = jsonObject.getObject("info", Info::class.java) as Info
                        }
                        if (dataMain.activityReasonId == null || dataMain.activityReasonId!=0) {
                            dataReason = jsonObject.getObject("reason", Reason::class.java) as Reason
                        }
                        if (dataMain.activityReceiveId == null || dataMain.activityReceiveId!=0) {
                            dataReceive = jsonObject.getObject("receive", Receive::class.java) as Receive
                        }
                        // The ad objects are parsed only when their flags are set; otherwise
                        // adInfo and payAdInfo keep whatever an earlier load stored.
                        if (isHasAd) {
                            adInfo = jsonObject.getObject("ad", PageTopAd::class.java)
                        }
                        if (isHasPayAd){
                            payAdInfo=jsonObject.getObject("payAd",PageTopAd::class.java)
                        }
                        // Runs only after every field above has been set, because each init step
                        // that changeUI calls reads them.
                        changeUI()

                    } else if (success == false) {
                        val info = jsonObject.getString("info")
                        toast(info)
                    }
                }
                PROGRESSLIST -> {
                    val success = jsonObject.getBoolean("success")
                    if (success == true) {
                        // Replaces the progress list and rebuilds the progress section.
                        // showProgressType decides whether this list or the price list is
                        // displayed.
                        dataProgress.clear()
                        dataProgress.addAll(JSON.parseArray(jsonObject.getString("list"), ProgressPrice::class.java) as ArrayList<ProgressPrice>)
                        changeUIProgressPrice()
                    } else if (success == false) {
                        val info = jsonObject.getString("info")
                        toast(info)
                    }
                }
                PRICELIST -> {
                    val success = jsonObject.getBoolean("success")
                    if (success == true) {
                        // Only refreshes dataPrice. The section shows it the next time
                        // initProgress runs, which is on the next PROGRESSLIST answer or when the
                        // right-hand title is tapped.
                        dataPrice.clear()
                        dataPrice.addAll(JSON.parseArray(jsonObject.getString("list"), ProgressPrice::class.java) as ArrayList<ProgressPrice>)
                    } else if (success == false) {
                        val info = jsonObject.getString("info")
                        toast(info)
                    }
                }
                MESSAGE -> {
                    val success = jsonObject.getBoolean("success")
                    if (success == true) {
                        // hasNextPage controls the scroll listener's next-page request. pageNo 1
                        // marks a fresh load, so the old items are dropped; later pages are
                        // appended. changeUIMessage then either rebuilds the adapter or notifies
                        // it.
                        hasNextPage = jsonObject.getBoolean("hasNextPage")
                        if (pageNo == 1) {
                            dataMessage.clear()
                        }
                        val infoList = JSON.parseArray(jsonObject.getString("list"), Message::class.java) as ArrayList<Message>
                        dataMessage.addAll(infoList)
                        changeUIMessage()
                    } else if (success == false) {
                        val info = jsonObject.getString("info")
                        toast(info)
                    }
                }
                QUICKREPLY -> {
                    val success = jsonObject.getBoolean("success")
                    if (success == true) {
                        // Stored for the owner branch of doComment. A failed answer keeps the
                        // previous list, and no toast is shown.
                        dataQuickReply.clear()
                        val infoList = JSON.parseArray(jsonObject.getString("list"), QuickReply::class.java) as ArrayList<QuickReply>
                        dataQuickReply.addAll(infoList)

                    } else if (success == false) {

                    }
                }
                CHECK -> {
                    val success = jsonObject.getBoolean("success")
                    if (success == true) {
                        // The server allowed the action, so the label stored by
                        // checkCanRaiseEnroll picks the screen to open. The label has to be set
                        // before the request goes out, and checkCanRaiseEnroll sets it first.
                        bottomClickEvent(clickBtnText)
                    } else if (success == false) {
                        val info = jsonObject.getString("info")
                        toast(info)
                    }
                }
                SHAREINFO-> {
                    val success = jsonObject.getBoolean("success")
                    if (success == true) {
                        // A fresh ShareInfo is built field by field. Until this answer arrives,
                        // dataShare still holds the previous or default object, and that is what
                        // toShareWindows and bottomClickEvent pass on.
                        dataShare= ShareInfo()
                        dataShare.address=jsonObject.getString("address")
                        dataShare.mark=jsonObject.getString("mark")
                        dataShare.name=jsonObject.getString("name")
                        dataShare.picUrl=jsonObject.getString("picUrl")
                        dataShare.referId=jsonObject.getIntValue("referId")
                        dataShare.type=jsonObject.getIntValue("type")
                        dataShare.title=jsonObject.getString("title")
                        dataShare.content=jsonObject.getString("content")
                        dataShare.adPicUrl=jsonObject.getString("adPicUrl")
                        dataShare.storeName=jsonObject.getString("storeName")
                    }
                }
                COLLECT -> {
                    val success = jsonObject.getBoolean("success")
                    if (success == true) {
                        val info = jsonObject.getString("info")
                        toast(info)
                        // collectCount is a String, and toInt throws if it is not numeric. A
                        // positive state means the record is now collected, so the count goes up
                        // by one; otherwise it goes down by one. For example, "12" becomes "13" or
                        // "11". initBottom then redraws the icon and the label.
                        val count = dataMain.collectCount.toInt()
                        if (jsonObject.getIntValue("state") > 0) {
                            isCollect = true
                            dataMain.collectCount = (count + 1).toString()
                        } else {
                            isCollect = false
                            dataMain.collectCount = (count - 1).toString()
                        }
                        initBottom()
                    } else if (success == false) {
                        val info = jsonObject.getString("info")
                        toast(info)
                    }
                }
                NEW_EVALUATE -> {
                    val success = jsonObject.getBoolean("success")
                    if (success == true) {
                        val info = jsonObject.getString("info")
                        toast(info)
                        // Reloads the messages from page 1 so the new comment appears in order.
                        getMessageData()
                    } else if (success == false) {
                        val info = jsonObject.getString("info")
                        toast(info)
                    }
                }
                DEL_EVALUATE -> {
                    val success = jsonObject.getBoolean("success")
                    if (success == true) {
                        val info = jsonObject.getString("info")
                        toast(info)

                        // The same page-1 reload as after a new comment, so the deleted row
                        // disappears.
                        getMessageData()
                    } else if (success == false) {
                        val info = jsonObject.getString("info")
                        toast(info)
                    }
                }
                ISEXITS->{
                    //判断是否认证
                    val success = jsonObject.getBoolean("success")
                    if (success == true) {
                        // The existence check passed, so the viewer's identity records are
                        // requested next. Their answer goes to handler1 under MYSTATE.
                        NetworkUtilsHYY.GetMystate(this@TrendsDetailsActivity, MYSTATE, handler1)
                    } else if (success == false) {
                        val info = jsonObject.getString("info")
                        toast(info)
                    }

                }
            }
        }
    }
    /**
     * Handles only MYSTATE, the second step of the vouch flow started by
     * trends_details_verify_to_help. Like handler, it parses the "result" string and binds to the
     * creating thread.
     */
    internal var handler1: Handler = object : Handler()
    {
        override fun handleMessage(msg: android.os.Message) {
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {
                MYSTATE ->
                {
                    //判断是否认证
                    val success = jsonObject.getBoolean("success")
                    if (success == true) {
                        var dataRecord =JSON.parseArray(jsonObject.getString("list"), IdentifyInfo::class.java) as ArrayList<IdentifyInfo>
                        var isPass=false//是否实名证实信息通过
                        // isPass becomes true as soon as any record has state 2, and later records
                        // cannot reset it. An empty list leaves it false.
                        for (info in dataRecord)
                        {
                            if (info.state==2)//实名证实信息通过
                            {
                                isPass=true
                            }
                        }
                        if (isPass)
                        {
                            // Opens the vouch screen for this record's id. A failed answer runs
                            // neither branch here, so the tap shows nothing.
                            var intent=Intent(mContext,VerifyHelpActivity::class.java)
                            intent.putExtra("activityId",activityId)
                            startActivity(intent)
                        }
                        else
                        {
                            // With no record in state 2, the dialog built in findViewByIDS is
                            // shown; its confirm action opens AuthenticateActivity.
                            authenticationDialog!!.show()
                        }
                    }
                }
            }
        }
    }


    //控件相关
    //trends_details_rl_top_ad         页头广告整块部件
    //trends_details_iv_top_ad         页头广告
    //top_tv_title                     顶部标题
    //top_rl_right                     顶部右侧整块部分
    //top_tv_right                     顶部右侧文字
    //trends_details_iv_head           头像
    //trends_details_tv_username       用户名
    //trends_details_tv_state          活动状态
    //trends_details_tv_title          活动标题
    //trends_details_tv_activityType   活动类型文字
    //trends_details_iv_activityType   活动类型图标
    //trends_details_ll_total          三个金额分布父级布局
    //trends_details_tv_num1           第一个数字
    //trends_details_tv_num2           第二个数字
    //trends_details_tv_num3           第三个数字
    //trends_details_tv_total1         第一个文字标识
    //trends_details_tv_total3         第三个文字标识
    //trends_details_tv_total3_unit    第三个文字标识 单位（元或人）
    //trends_details_progress_bar      外部进度条
    //trends_details_tv_progressbar    进度看板
    //trends_details_rl_lovelist       热心用户父级布局
    //trends_details_iv_lovelist_head1 头像1
    //trends_details_iv_lovelist_head2 头像2
    //trends_details_iv_lovelist_head3 头像3
    //trends_details_ll_time_address   时间地址整块部件
    //trends_details_tv_time           活动时间
    //trends_details_tv_address        活动地点
    //trends_details_rl_map            打开地图
    //trends_details_rl_sxf            手续费
    //tab_tv_details                   tab详情
    //tab_tv_message                   tab动态
    //tab_tv_progress                  tab进展
    //tab_tv_materials                 tab证明
    //trends_details_scrollView        最外层scrollView
    //trends_details_project_ll_parent 详情父级
    //trends_details_project_tv_des    详情
    //trends_details_project_rl_spread 详情展开
    //trends_details_project_recycleView详情图片
    //trends_details_message_recycleView 动态父级
    //trends_details_enroll_ll_parent    项目报名
    //trends_details_enroll_tv_time      报名截止时间
    //trends_details_enroll_tv_noData    暂无数据图标(没有志愿者名额报名)
    //trends_details_enroll_rl_spread    展开
    //trends_details_enroll_tv_spread
    //trends_details_enroll_recycleView  报名列表
    //trends_details_verify_rl_isAuthen  最后一个证明item的 是否认证整块
    //trends_details_verify_recycleView  证明列表
    //trends_details_materials_ll_perfect 立即完善父级部件
    //trends_details_materials_ll_person_info  个人信息父级布局
    //trends_details_materials_ll_zx      个人财产信息
    //trends_details_materials_tv_perfect_state立即完善字样
    //trends_details_materials_tv_no_info_tip 信息材料审核中 提示文字
    //trends_details_message_tv_noData    暂无数据图标(动态)

    //tab_tv_details     tab 详情
    //tab_tv_message     tab 动态
    //tab_tv_progress    tab 进展
    //tab_tv_materials   tab 证明
    //tab_tv_enroll      tab 报名

    //tab_tab_details    tab 详情下面的高亮长条
    //tab_tab_message    tab 动态下面的高亮长条
    //tab_tab_progress   tab 进展下面的高亮长条
    //tab_tab_materials  tab 证明下面的高亮长条
    //tab_tab_enroll     tab 报名下面的高亮长条

    //trends_details_rl_parent       部件父级部件
    //trends_details_project_rl_spread     项目详情展开整块
    //trends_details_project_tv_spread     项目详情展开 展开/收起全文 字样
    //trends_details_project_iv_spread     项目详情展开 向上/下的小箭头
    //trends_details_project_recycleView   项目详情图片列表
    //trends_details_progress_ll_title_double     进展标题左右布局 两个tab 仅在筹款类和服务类活动显示
    //trends_details_progress_tv_title_double_left      项目进展字样
    //trends_details_progress_tv_title_double_right     总金额字样
    //trends_details_progress_rl_title_single      进展标题 单个tab
    //trends_details_progress_recycleView          项目进展recycleView
    //trends_details_progress_tv_spread            展开/收起全文 字样
    //trends_details_progress_iv_spread            向上/下的小箭头
    //trends_details_progress_ll_spread            展开 父级布局背景
    //trends_details_progress_tv_noData            暂无数据图片
    //trends_details_materials_rl_more             立即完善和主要信息 的更多
    //trends_details_materials_rl_to_undertaking   求助者承诺内容
    //trends_details_materials_tv_name             姓名字样
    //trends_details_materials_tv_disease          所患疾病字样
    //trends_details_materials_tv_hospital         诊断医院/相关机构字样
    //trends_details_materials_tv_receive_name     收款人/收款方字样
    //trends_details_materials_tv_ysl_bx           有缴纳保险字样/发起机构名字 同trends_details_sponsor_tv_fq_name一样
    //trends_details_materials_tv_house            有无房产信息
    //trends_details_materials_tv_car              有无车产信息
    //trends_details_materials_ll_perfect          立即完善父级部件
    //trends_details_materials_ll_person_info      个人信息父级布局
    //trends_details_materials_ll_zx               个人财产信息
    //trends_details_materials_ll_no_info          信息材料审核中父级部件
    //trends_details_material_tv_perfect_state     立即完善字样
    //trends_details_materials_tv_no_info_tip      信息材料审核中 提示文字
    //trends_details_verify_ll_parent              证明初始化父级部件
    //trends_details_verify_tv_title               已有XX人为TA证实
    //trends_details_verify_to_help                我要帮TA证实
    //trends_details_verify_rl_list                证明recycleView父级部件
    //trends_details_verify_recycleView            证明recycleView
    //trends_details_verify_rl_userInfo            证明用户信息整块
    //trends_details_verity_tv_noData              暂无数据图标
    //trends_details_verify_tv_userName            证明头像下面的用户名
    //trends_details_verify_tv_content             证明备注
    //trends_details_verify_tv_relation            证明关系
    //trends_details_verify_rl_isAuthen            最后一个证明item的 是否认证整块
    //trends_details_enroll_ll_parent    项目报名初始化父级部件
    //trends_details_enroll_tv_time                报名截止时间
    //trends_details_enroll_rl_num                 志愿者名额整块
    //trends_details_enroll_tv_num                 志愿者名额字样
    //trends_details_enroll_tv_noData              暂无数据图标(没有志愿者名额报名)
    //trends_details_enroll_tv_content             报名备注
    //trends_details_enroll_rl_spread              展开
    //trends_details_enroll_tv_spread              展开字样
    //trends_details_enroll_iv_spread              向上/下的小箭头展开
    //trends_details_enroll_recycleView            志愿者展示列表
    //trends_details_sponsor_ll_parent             证明初始化父级部件
    //trends_details_sponsor_tv_title              发起机构字样 mt30dp
    //trends_details_sponsor_rl_more               发起机构的更多
    //trends_details_sponsor_ll_perfect            立即完善父级部件
    //trends_details_sponsor_tv_perfect_state      立即完善字样
    //trends_details_sponsor_ll_userName           完善>字样父级部件
    //trends_details_sponsor_tv_userName           完善>字样
    //trends_details_sponsor_ll_tip_identity       提示身份标识
    //trends_details_sponsor_ll_tip_work           提示任职包括 父级部件
    //trends_details_sponsor_rl_to_undertaking     求助者承诺内容
    //trends_details_sponsor_ll_no_info            信息材料审核中父级部件
    //trends_details_sponsor_tv_no_info_tip        信息材料审核中 提示文字
    //trends_details_sponsor_ll_org_info           下面发起机构的父级部件
    //trends_details_sponsor_tv_sz_name            受助方名字
    //trends_details_sponsor_tv_fq_name            发起机构名字
    //trends_details_sponsor_tv_receive_name       收款方名字
    //trends_details_sponsor_recycleView           发起机构recycleView
    //trends_details_progress_ll_parent            项目进展初始化父级部件
    //trends_details_message_ll_parent             动态父级部件
    //trends_details_ll_bottom      底部
    //trends_details_bottom_rl_collect  底部收藏
    //trends_details_bottom_rl_share    底部转发
    //trends_details_bottom_iv_collect  底部收藏图标
    //trends_details_bottom_tv_collect  底部收藏-数字
    //trends_details_bottom_tv_share    底部转发-数字
    //trends_details_bottom_btn1        底部按钮1
    //trends_details_bottom_btn2        底部按钮2
    //trends_details_bottom_btn3        底部按钮3
    var dataMain: Activity = Activity()
    /**
     * Filled from loveList. initMainInfo shows at most the first three avatars from it.
     */
    private var dataLoveList: ArrayList<TrendsLoveList> = arrayListOf()
    /**
     * dataInfo, dataReason and dataReceive are replaced only when the matching id in dataMain is
     * not 0. The materials and sponsor blocks read them, and bottomClickEvent passes them to
     * AssistantActivity.
     */
    private var dataInfo: Info = Info()
    private var dataReason: Reason = Reason()
    private var dataReceive: Receive = Receive()
    /**
     * Rebuilt on each SHAREINFO answer. Before the first answer it is a default object.
     */
    private var dataShare: ShareInfo = ShareInfo()//转发信息

    /**
     * After initEnroll it holds the server entries plus one trailing placeholder, but only when
     * the server list was not empty.
     */
    var dataEnroll = arrayListOf<EnrollList>() // 报名列表
    /**
     * After initVerify it holds the server entries plus one trailing placeholder, but only when
     * the server list was not empty.
     */
    var dataVerify = arrayListOf<VerifyList>() //热心证明列表

    /**
     * dataProgress is displayed for showProgressType 1 and dataPrice for 2; both are replaced
     * wholesale by their handler branches.
     */
    private var dataProgress: ArrayList<ProgressPrice> = arrayListOf()
    private var dataPrice: ArrayList<ProgressPrice> = arrayListOf()
    /**
     * Holds all loaded pages: cleared when page 1 arrives and extended by later pages.
     */
    var dataMessage: ArrayList<Message> = arrayListOf()
    private var dataQuickReply: ArrayList<QuickReply> = arrayListOf()

    /**
     * Whenever the list is not empty, initUserDons inserts three default entries at the front. The
     * flipper indexes this list directly through getItemView and getCount.
     */
    private var dataUserDons: ArrayList<UserDons> = arrayListOf()
    /**
     * Toggled only by the two title taps in initProgress. It keeps its value across reloads
     * because nothing resets it.
     */
    private var showProgressType = 1 //显示 项目进展的 左右 1左 2 右

    /**
     * The collapsed height is measured with at most mMaxlines lines, and the expand animation runs
     * between this height and the estimated full height. The two enroll fields below do the same
     * for the enrollment rule text.
     */
    private var mShortHeight = 0//文本缩小的高度
    private var mLongHeight = 0//文本原本的长的高度
    private var mShortHeightEnroll = 0 //报名文本缩小的高度
    private var mLongHeightEnroll = 0 //报名文本原本的长的高度
    /**
     * Line count of the laid-out text, read inside post; getLongHeight multiplies by it.
     */
    private var maxLine = 0
    private var maxLineEnroll = 0

    /**
     * Also the divisor in getLongHeight, so changing it changes the estimated full height as well
     * as the collapsed one.
     */
    private var mMaxlines = 4 //动画过程中，最大的行数
    private var mMaxlinesEnroll = 2

    var activityId = -1 //活动id
    private var activityType = -1 //活动类型

    /**
     * Flipped at the start of projectTvDestoggle, before its animation runs, so during the
     * animation it already holds the target state.
     */
    private var isOpen = false //文字状态
    private var isOpenEnroll = false//报名文字状态
    /**
     * Lets the scroll listener call showTab for hiding or showing only when the state actually
     * changes.
     */
    private var isTabShow = false //当前的tab是显示的样式吗
    private var isCanGetY = false //是否获取某些view的Y

    //控制相关
    private var isShowJoin = true // 是否显示参与grid
    private var isShowLove = true // 是否显示热心用户grid
    private var isShowconfirm = true //是否显示证明内容
    private var isCollect = true // 是否收藏
    var isComment = true //评论
    private var isHasAd = true// 是否有广告
    private var isHasPayAd = true// 是否有打赏广告
    private var isEnter = true // 是否可以报名
    var userName = "" //用户名

    /**
     * Label of the bottom button that is waiting for the CHECK answer. bottomClickEvent matches it
     * character for character.
     */
    private var clickBtnText = ""
    /**
     * Copied from the address view just before the map sheet opens; openMap puts it into the map
     * URI.
     */
    private var addressOfMap = ""//地点


    /**
     * Counts from 1. getMessageData resets it, and the scroll listener increments it before each
     * next-page request.
     */
    private var pageNo = 1
    private var pageSize = 10

    /**
     * Scroll offset at which the floating tab bar appears. initTab measures it once.
     */
    private var tabLocationY = 0//记忆顶部tab的定位

    /**
     * Kept so the animators can rewrite the height on every frame. They stay null when the text
     * already fits, and in that case the spread control is hidden, so no animation can start.
     */
    private var mLayoutParams: RelativeLayout.LayoutParams? = null
    private var mLayoutParamsEnroll: RelativeLayout.LayoutParams? = null
    /**
     * Taken from each MESSAGE answer; the scroll listener requests another page only while it is
     * true.
     */
    private var hasNextPage = false


    /**
     * Maps record fields onto this class's codes. activityType 0 and 1 become 1 and 2, which pick
     * the type icon and the fee text; other values leave the field unchanged. It has to run before
     * the later init steps in changeUI, since they all branch on type and page.
     */
    private fun initTypeAndPage() {
        when (dataMain.activityType) {
            0 -> activityType = 1
            1 -> activityType = 2
        }
        when (dataMain.type) {
            0 -> type = 0
            1 -> type = 1
            2 -> type = 2
        }
        // The inner check repeats the outer one. page therefore becomes 1 exactly when a user is
        // logged in and owns the record; every other case lands in the else.
        if (loginuser != null && loginuser!!.id == dataMain.userId) {
            if (loginuser!!.id == dataMain.userId) {
                page = 1 //自己的
            }
        } else {
            page = 0 //别人的
        }
    }

    private fun initMainInfo() {
        // A visitor gets a report action that opens ReadMeTextActivity with referId 11, reportType
        // 3 and the record id. The owner gets a link to QuestionActivity instead. Both actions
        // need a login.
        when (page) {
            0 -> {
                top_tv_right.text = "举报"
                top_rl_right.visibility = View.VISIBLE
                top_rl_right.setOnClickListener {
                    if (checkIsLogin()) {
                        var intent= Intent(mContext,ReadMeTextActivity::class.java)
                        intent.putExtra("referId",11)
                        intent.putExtra("reportType",3)
                        intent.putExtra("reportId",dataMain.id)
                        startActivity(intent)
                    }
                }

            }
            1 -> {
                top_tv_right.text = "常见问题"
                top_rl_right.visibility = View.VISIBLE
                top_rl_right.setOnClickListener {
                    if (checkIsLogin()) {
                        startActivity(QuestionActivity::class.java)
                    }
                }
            }
        }
        // Names longer than seven characters are cut to seven characters plus "...". For example,
        // a nine-character name shows its first seven characters and then the dots. The shortened
        // value is stored in userName, and the sponsor block reuses it.
        userName = if (dataMain.userName.length > 7) {
            dataMain.userName.substring(0, 7) + "..."
        } else {
            dataMain.userName
        }
        trends_details_tv_username.text = userName
        Glide.with(mContext).load(dataMain.userPicUrl).into(trends_details_iv_head)
        //跳转用户详情
        trends_details_iv_head.setOnClickListener {
            if (checkIsLogin()) {
                val intent = Intent(mContext, DetailsActivity::class.java)
                intent.putExtra("id", dataMain.userId)
                startActivity(intent)
            }
        }
        // State 2 shows the remaining days with coloured labels around the number; any other state
        // shows the server's stateStr.
        when (dataMain.state) {
            2 -> trends_details_tv_state.text=Html.fromHtml("<font color='#333333'>剩余</font>${dataMain.surplusDay}<font color='#333333'>天</font>")
            else -> trends_details_tv_state.text = dataMain.stateStr
        }
        // For the owner, states 7 to 9 and state 10 replace that text with refund labels,
        // overriding the branch above.
        if (page == 1) {
            when (dataMain.state) {
                7,8,9->trends_details_tv_state.text="申请退款"
                10->trends_details_tv_state.text="退款成功"

            }
        }
        trends_details_tv_title.text = dataMain.name
        when (activityType) {
            1 -> {
                trends_details_tv_activityType.text = dataMain.activityTypeStr
                trends_details_iv_activityType.setImageResource(R.drawable.icon_project_type_03)
            }
            2 -> {
                trends_details_tv_activityType.text = dataMain.activityTypeStr
                trends_details_iv_activityType.setImageResource(R.drawable.icon_project_type_04)
            }
        }

        // Type 1 has no money target, so the totals and the bar are hidden. The other types show
        // the target, the raised amount and a third figure. The third figure is supportCount for
        // type 0 and joinedCount with a people unit for type 2. Values outside 0 to 2 also take
        // the else path, without changing the first label.
        when (type) {
            1 -> {
                trends_details_ll_total.visibility = View.GONE
                trends_details_rl_progressbar.visibility = View.GONE
            }
            else -> {
                when (type) {
                    0 -> trends_details_tv_total1.text = "目标金额"
                    2 -> trends_details_tv_total1.text = "预计筹款"
                }
                trends_details_tv_num1.text = dataMain.price
                trends_details_tv_num2.text = dataMain.raisePrice
                trends_details_tv_num3.text = dataMain.supportCount
                //公益活动
                if (type == 2) {
                    trends_details_tv_total3.text = "参与人数"
                    trends_details_tv_total3_unit.text = " 人"
                    trends_details_tv_num3.text = dataMain.joinedCount
                }
                // The same number serves as the bar's progress and the percent label; for example,
                // 35 sets the bar to 35 and reads "35%".
                trends_details_progress_bar.progress = dataMain.progress
                trends_details_tv_progressbar.text = "${dataMain.progress}%"
                trends_details_ll_total.visibility = View.VISIBLE
                trends_details_rl_progressbar.visibility = View.VISIBLE

            }
        }
        // Only list sizes 0 to 3 have a branch. A larger size matches none of them and leaves the
        // three avatar views as they were.
        if (isShowLove) {
            when (dataLoveList.size) {
                0 -> trends_details_ll_lovelist_head.visibility = View.GONE
                1 -> {
                    trends_details_rl_lovelist_head2.visibility = View.GONE
                    trends_details_rl_lovelist_head3.visibility = View.GONE
                    Glide.with(mContext).load(dataLoveList[0].userPicUrl).into(trends_details_iv_lovelist_head1)
                }
                2 -> {
                    trends_details_rl_lovelist_head3.visibility = View.GONE
                    Glide.with(mContext).load(dataLoveList[0].userPicUrl).into(trends_details_iv_lovelist_head1)
                    Glide.with(mContext).load(dataLoveList[1].userPicUrl).into(trends_details_iv_lovelist_head2)
                }
                3 -> {
                    Glide.with(mContext).load(dataLoveList[0].userPicUrl).into(trends_details_iv_lovelist_head1)
                    Glide.with(mContext).load(dataLoveList[1].userPicUrl).into(trends_details_iv_lovelist_head2)
                    Glide.with(mContext).load(dataLoveList[2].userPicUrl).into(trends_details_iv_lovelist_head3)
                }
            }
            trends_details_rl_lovelist.visibility = View.VISIBLE
            trends_details_ll_lovelist_head.visibility = View.VISIBLE
            //跳转热心用户
            trends_details_rl_lovelist.setOnClickListener {
                if (checkIsLogin()) {
                    val intent = Intent(mContext, TrendsLoveListActivity::class.java)
                    intent.putExtra("activityId", activityId)
                    startActivity(intent)
                }
            }
        }
        // Type 0 has no time and place row. isTime 0 shows the begin-to-end range and 1 shows the
        // long-term label. The map button copies the displayed address into addressOfMap before it
        // opens the sheet.
        when (type) {
            0 -> trends_details_ll_time_address.visibility = View.GONE
            else -> {
                when (dataMain.isTime) {
                    0 -> trends_details_tv_time.text = "${dataMain.beginTimeStr}至${dataMain.endTimeStr}"
                    1 -> trends_details_tv_time.text = "长期"
                }
                trends_details_tv_address.text = dataMain.address
                trends_details_ll_time_address.visibility = View.VISIBLE
                //打开地图
                trends_details_rl_map.setOnClickListener {
                    addressOfMap = trends_details_tv_address.text.toString()
                    showMapSheet()
                }
            }
        }
        // Type 1 gets no fee notice. For the other types, the dialog text depends on activityType
        // 1 or 2; any other activityType leaves tip empty, and the dialog opens with no message.
        when (type) {
            1 -> {//需要活动 没有手续费
                trends_details_ll_sxf.visibility = View.GONE
            }
            else -> {
                var tip = ""
                when (activityType) {
                    1 -> {
                        tip = "为了保证每一分钱全部付给求助者，微微互助不收取任何手续费。筹到多少，提现多少，不让每一分钱流失。"
                    }
                    2 -> {
                        tip = "为了保证每一分钱全部付给发起机构，微微互助不收取任何手续费。筹到多少，提现多少，不让每一分钱流失。"
                    }
                }
                trends_details_ll_sxf.visibility = View.VISIBLE
                trends_details_rl_sxf.setOnClickListener {
                    var dialog = CustomDialog(mContext)
                    dialog.builder().setMsg(tip).showDivideLine().setButton2("知道了", View.OnClickListener { }).show()
                }
            }
        }
    }

    /**
     * tab 显示和滚动定位
     */
    private fun initTab() {
        // Only sets tabs to VISIBLE. Tabs not listed for a type keep whatever visibility they
        // already have.
        when (type) {
            0 -> {
                tab_rl_details.visibility = View.VISIBLE
                tab_rl_materials.visibility = View.VISIBLE
                tab_rl_progress.visibility = View.VISIBLE
                tab_rl_message.visibility = View.VISIBLE
            }
            1 -> {
                tab_rl_details.visibility = View.VISIBLE
                tab_rl_enroll.visibility = View.VISIBLE
                tab_rl_progress.visibility = View.VISIBLE
            }
            2 -> {
                tab_rl_details.visibility = View.VISIBLE
                tab_rl_enroll.visibility = View.VISIBLE
                tab_rl_materials.visibility = View.VISIBLE
                tab_rl_progress.visibility = View.VISIBLE
                tab_rl_message.visibility = View.VISIBLE
            }
        }
        // Each scroll event does three things. It shows or hides the floating tab bar relative to
        // tabLocationY, highlights the tab whose section top lies within 200 px of the offset, and
        // loads the next message page at the very end. For example, with tabLocationY 480 the bar
        // hides for 280 < y < 480 if it is showing, and shows for y > 480 if it is hidden; y of
        // exactly 480 changes nothing.
        trends_details_scrollView.setScrollViewListener(ObservableScrollView.ScrollViewListener { _, _, y, _, _ ->
            Log.i("hong-scroll", " y=$y   isTabShow=$isTabShow")
            val t1 = trends_details_project_ll_parent.top
            val t2 = trends_details_enroll_ll_parent.top
            var t3 = 0
            // t3 is the materials block for type 0 and the sponsor block for type 2; for type 1 it
            // stays 0.
            if (type == 0) {
                t3 = trends_details_materials_ll_parent.top
            } else if (type == 2) {
                t3 = trends_details_sponsor_ll_parent.top
            }
            val t4 = trends_details_progress_ll_parent.top
            val t5 = trends_details_message_ll_parent.top
            if (tabLocationY - 200 < y && y < tabLocationY) {
                if (isTabShow) {
                    showTab("隐藏")
                    Log.i("hong-scroll", "==========================================================隐藏")
                }
            } else if (y > tabLocationY && !isTabShow) {
                showTab("显示")
                Log.i("hong-scroll", "==========================================================显示")
            }
            // The section checks run in order and each one calls showTab, so when two windows
            // overlap the later section wins. For example, with t1 = 1000, any y from 801 to 1199
            // highlights the details tab unless a later section matches too.
            if (t1 - 200 < y && y < t1 + 200) {
                showTab("详情")
            }
            if (t2 - 200 < y && y < t2 + 200) {
                showTab("报名")
            }
            if (t3 - 200 < y && y < t3 + 200) {
                showTab("证明")
            }
            if (t4 - 200 < y && y < t4 + 200) {
                showTab("进展")
            }
            if (t5 - 200 < y && y < t5 + 200) {
                showTab("动态")
            }
            //滑到底部时加载下一页动态
            val lastChild = trends_details_scrollView.getChildAt(trends_details_scrollView.childCount - 1)
            val bottom = lastChild.bottom
            val height = trends_details_scrollView.height
            if (bottom - (trends_details_scrollView.scrollY + height) == 0 && hasNextPage) {
                pageNo = pageNo + 1
                getDataMessage()
            }
        })
        // Runs after the next layout pass, so getLocationOnScreen returns the laid-out position.
        // tabLocationY is the section's screen y minus the status bar height and 120 dp. For
        // example, with y 900, a 60 px status bar and dp2px returning 360, it is 480. isCanGetY
        // limits the measurement to the first changeUI of this activity instance.
        trends_details_project_ll_parent.post(Runnable {
            if (isCanGetY) {
                val position = IntArray(2)
                trends_details_project_ll_parent.getLocationOnScreen(position)
                val statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android")
                val statusBarHeight = resources.getDimensionPixelSize(statusBarId)
                val offset = DensityUtils.dp2px(mContext, 120f)
                tabLocationY = position[1] - statusBarHeight - offset
                Log.i("hong-scroll", "位置x=${position[0]}  y=${position[1]}  b=$statusBarHeight   c=$offset   top: y-b-c=${position[1] - statusBarHeight - offset}")
                isCanGetY = false
            }
        })
        // Tab taps pass click = true, so showTab also scrolls to the section; calls from the
        // scroll listener only move the highlight.
        tab_rl_details.setOnClickListener { showTab("详情", true) }
        tab_rl_enroll.setOnClickListener { showTab("报名", true) }
        tab_rl_materials.setOnClickListener { showTab("证明", true) }
        tab_rl_progress.setOnClickListener { showTab("进展", true) }
        tab_rl_message.setOnClickListener { showTab("动态", true) }
    }

    /**
     * Sets up the description, the picture grid and the materials block's "complete now" link.
     * That link is wired here even though initMaterials decides whether it is shown.
     */
    private fun initProject() {
        initProjectTvDes()
        initProjectPic()
        trends_details_material_tv_perfect_state.setOnClickListener {
            //立即完善
            toPerfect()
        }

    }

    /**
     * 项目详情 描述
     */

    private fun initProjectTvDes() {
        // dataMain.content is HTML. The collapsed height is measured at once, while the line count
        // and full height are read inside post, because lineCount is only valid after the view has
        // been laid out.
        trends_details_project_tv_des.text = Html.fromHtml(dataMain.content)
        mShortHeight = getShortHeight() //收缩时TextView的高度
        trends_details_project_tv_des.post(Runnable {
            //获取文本内容的总行数
            maxLine = trends_details_project_tv_des.lineCount
            mLongHeight = getLongHeight() //不收缩时TextView的实际高度
            // The full height fits within the collapsed one when the text has about mMaxlines
            // lines or fewer. In that case the spread control is hidden and the view keeps its
            // natural height. For example, a 10-line text with a collapsed height of 200 gives 500
            // and keeps the control.
            if (mLongHeight <= mShortHeight) { //如果动画过程中，最大的行数都没有展开文本的最大行数大，那么不进行动画
                trends_details_project_rl_spread.visibility = View.GONE
            } else {
                //将TextView的高度设置回收起时的高度
                mLayoutParams = trends_details_project_tv_des.layoutParams as RelativeLayout.LayoutParams
                mLayoutParams!!.height = mShortHeight
                trends_details_project_tv_des.layoutParams = mLayoutParams
            }
        })
        //点击展开或者收起，进行动画
        trends_details_project_rl_spread.setOnClickListener {
            if (isOpen) { //收起
                trends_details_project_iv_trans.visibility = View.VISIBLE
            }
            projectTvDestoggle()
            projectTvDesAnimation()

        }
    }

    // 项目详情图片
    private fun initProjectPic() {
        // Four pictures per row. The grid reports that it cannot scroll vertically, so it never
        // takes vertical scrolls from the enclosing scroll view.
        val dataPics = dataMain.picUrls
        adapterProjectPic = object : BaseAdapter<String>(this, R.layout.item_project_pics, dataPics) {
            override fun convert(holder: ViewHolder, position: Int, t: String) {
                Glide.with(mContext).load(t).centerCrop().into(holder.getView<ImageView>(R.id.item_project_pics_iv))
            }
        }
        trends_details_project_recycleView.layoutManager = object : GridLayoutManager(mContext, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        trends_details_project_recycleView.adapter = adapterProjectPic
    }


    /**
     * 证明
     */
    //trends_details_materials_rl_more        立即完善和主要信息 的更多
    //trends_details_materials_rl_to_undertaking 求助者承诺内容
    //trends_details_materials_tv_name      姓名字样
    //trends_details_materials_tv_disease      所患疾病字样
    //trends_details_materials_tv_hospital     诊断医院/相关机构字样
    //trends_details_materials_tv_receive_name  收款人/收款方字样
    //trends_details_materials_tv_ysl_bx       有缴纳保险字样/发起机构名字 同trends_details_sponsor_tv_fq_name一样
    //trends_details_materials_tv_house     有无房产信息
    //trends_details_materials_tv_car          有无车产信息
    private fun initMaterials() {
        // Only type 0 fills this block; types 1 and 2 leave it untouched. The else branch also
        // admits type values outside 0 to 2, which get the pledge link and a visible block but no
        // content. For a visitor, audit states 0 to 2 show a status tip and state 3 shows the
        // details. For the owner, the "complete now" link shows the state label, and state 3 hides
        // it and shows the details instead.
        when (type) {//需要活动 没有证明
            1, 2 -> {
            }
            else -> {
                when (type) {//需要活动 没有证明
                    0 -> {
                        when (this.page) {
                            0 -> {
                                //别人的状态 看的证明
                                when (dataMain.auditState) {//审核状态 0 提交 1 等待 2 失败
                                    0 -> {
                                        trends_details_materials_ll_no_info.visibility = View.VISIBLE
                                        trends_details_materials_tv_no_info_tip.text = "信息材料提交中~"
                                    }
                                    1 -> {
                                        trends_details_materials_ll_no_info.visibility = View.VISIBLE
                                        trends_details_materials_tv_no_info_tip.text = "信息材料审核中~"
                                    }
                                    // State 2 shows the same tip text as state 0.
                                    2 -> {
                                        trends_details_materials_ll_no_info.visibility = View.VISIBLE
                                        trends_details_materials_tv_no_info_tip.text = "信息材料提交中~"
                                    }
                                    3 -> {
                                        trends_details_materials_ll_no_info.visibility = View.GONE
                                        fillDataMaterialsPersonInfo()
                                        fillDataMaterialsPersonZx()
                                    }
                                }

                            }
                            1 -> {
                                //自己的状态 看的证明
                                //个人信息
                                trends_details_materials_ll_perfect.visibility = View.VISIBLE
                                when (dataMain.auditState) {//审核状态 0 提交 1 等待 2 失败
                                    0 -> {
                                        trends_details_material_tv_perfect_state.text = "立即完善>"
                                    }
                                    1 -> {
                                        trends_details_material_tv_perfect_state.text = "待审核>"
                                    }
                                    2 -> {
                                        trends_details_material_tv_perfect_state.text = "未通过>"
                                    }
                                    3 -> {
                                        trends_details_materials_ll_perfect.visibility = View.GONE
                                        fillDataMaterialsPersonInfo()
                                        fillDataMaterialsPersonZx()
                                    }
                                }
                            }
                        }
                    }//重病类
                }
                when (type) {//需要活动 没有证明
                    0 -> {
                        //更多
                        trends_details_materials_rl_more.visibility = View.VISIBLE
                        trends_details_materials_rl_more.setOnClickListener {
                            //证明材料 更多
                            startActivity(AuditStatementActivity::class.java)
                        }
                    }
                }
                //对象文本
                trends_details_materials_rl_to_undertaking.setOnClickListener {
                    //跳转对象承诺书
                    val intent = Intent(mContext, ReadMeTextActivity::class.java)
                    // referId 12 here; the sponsor block passes 13 and the report action passes 11
                    // to the same screen.
                    intent.putExtra("referId", 12)
                    startActivity(intent)
                }
                trends_details_materials_ll_parent.visibility = View.VISIBLE
            }
        }

    }

    // 个人审核资料
    private fun fillDataMaterialsPersonInfo() {
        // Each label is coloured through a font tag and followed by the value parsed on the last
        // main load from dataInfo, dataReason or dataReceive.
        trends_details_materials_tv_name.text = Html.fromHtml("<font color='#333333'>患者姓名：</font>${dataInfo.name}")
        trends_details_materials_tv_disease.text = Html.fromHtml("<font color='#333333'>所患疾病：</font>${dataReason.disease}")
        trends_details_materials_tv_hospital.text = Html.fromHtml("<font color='#ff7d0f'>诊断医院：</font>${dataReason.name}")
        trends_details_materials_tv_receive_name.text = Html.fromHtml("<font color='#333333'>收款人：</font>${dataReceive.name}")

        trends_details_materials_ll_person_info.visibility = View.VISIBLE
    }

    /**
     *  个人财产情况和 主要信息收款情况
     */
    //trends_details_materials_ll_zx      个人财产信息
    //trends_details_materials_tv_ysl_bx       有缴纳保险字样/发起机构名字
    //trends_details_materials_tv_house     有无房产信息
    //trends_details_materials_tv_car          有无车产信息
    private fun fillDataMaterialsPersonZx() {

        // isSafe and isBuy each map 0 and 1 to a phrase and anything else to an empty string. For
        // example, isSafe 1 and isBuy 0 join to "有按时缴纳医社保；没有购买相关保险".
        val ysl = when (dataInfo.isSafe) {//是否按时交缴纳 0 否 1 是
            0 -> "没有按时缴纳医社保；"
            1 -> "有按时缴纳医社保；"
            else -> ""
        }
        val bx = when (dataInfo.isBuy) {//是否购买保险 0 否 1 是
            0 -> "没有购买相关保险"
            1 -> "有购买相关保险"
            else -> ""
        }
        trends_details_materials_tv_ysl_bx.text = ysl + bx
        // houseState 0 to 3 picks a status word; any other value leaves it empty. For example,
        // count 1, price 50 and state 2 read "房产数量：1/价值：50万/状态：变卖中". The car line below follows
        // the same rule.
        val fc = "房产数量：${dataInfo.houseCount}/价值：${dataInfo.housePrice}万/状态：${
        when (dataInfo.houseState) {
            0 -> "未选择"
            1 -> "未变卖"
            2 -> "变卖中"
            3 -> "已变卖"
            else -> ""
        }
        }"
        trends_details_materials_tv_house.text = fc
        val cc = "汽车数量：${dataInfo.cartCount}/价值：${dataInfo.cartPrice}万/状态：${
        when (dataInfo.cartState) {
            0 -> "未选择"
            1 -> "未变卖"
            2 -> "变卖中"
            3 -> "已变卖"
            else -> ""
        }
        }"
        trends_details_materials_tv_car.text = cc

        trends_details_materials_ll_zx.visibility = View.VISIBLE
    }

    /**
     * 证明
     */
    //trends_details_verify_ll_parent 证明初始化父级部件
    //trends_details_verify_tv_title 已有XX人为TA证实
    //trends_details_verify_rl_list 证明recycleView父级部件
    //trends_details_verify_recycleView 证明recycleView
    //trends_details_verify_to_help 我要帮TA证实
    //trends_details_verify_rl_userInfo 证明用户信息整块
    //trends_details_verity_tv_noData 暂无数据图标
    //trends_details_verify_tv_userName 证明头像下面的用户名
    //trends_details_verify_tv_content 证明备注
    //trends_details_verify_tv_relation 证明关系
    //trends_details_verify_rl_isAuthen 最后一个证明item的 是否认证整块
    private fun initVerify() {
        // Only type 0 has a voucher block. The vouch button starts a two-step check: IsExist
        // answers in handler under ISEXITS, which then calls GetMystate, answered in handler1.
        // With no vouchers, the list and the detail block hide and the empty marker shows.
        when (type) {
            1, 2 -> {
            }
            else -> {
                // confirmTotal comes from the response, not from dataVerify's size, so the two can
                // differ.
                trends_details_verify_tv_title.text = "已有${confirmTotal}人为TA证实"
                //我要帮TA证实
                trends_details_verify_to_help.setOnClickListener {
                    if (checkIsLogin()) {
                            //先check
                        NetworkUtilsHYY.IsExist(this,activityId.toString(),ISEXITS,handler)
                    }
                }
                if (dataVerify.size == 0) {
                    trends_details_verify_rl_list.visibility = View.GONE
                    trends_details_verify_rl_userInfo.visibility = View.GONE
                    trends_details_verity_tv_noData.visibility = View.VISIBLE
                    trends_details_verify_ll_parent.visibility = View.VISIBLE
                } else {
                    trends_details_verify_rl_list.visibility = View.VISIBLE
                    trends_details_verify_rl_userInfo.visibility = View.VISIBLE
                    trends_details_verity_tv_noData.visibility = View.GONE

                    // Appends one empty VerifyList as a trailing grid cell, the "more" arrow, so the
                    // real entries are every position except size - 1.
                    val info = VerifyList()
                    dataVerify.add(info)

                    // VerifyAdapter keeps the selection (position 0 first, so the first verifier's
                    // details fill the info block); its trailing cell opens VerifyListActivity.
                    adapterVerify = VerifyAdapter(this, Ref.IntRef(), Ref.IntRef(), this, R.layout.item_trends_details_verify, dataVerify)
                    // Verifier avatars sit six to a row, including the trailing "more" cell.
                    trends_details_verify_recycleView.layoutManager = GridLayoutManager(mContext, 6)
                    trends_details_verify_recycleView.adapter = adapterVerify
                    trends_details_verify_ll_parent.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Fills the detail block under the voucher grid. The name arrives URL-encoded. URLDecoder's
     * one-argument decode uses the platform default charset and turns '+' into a space, and a
     * malformed escape makes it throw IllegalArgumentException. isAuthen 1 shows the badge; any
     * other value hides it.
     */
    internal fun changeVerifyInfo(name: String, content: String, relation: String, isAuthen: Int) {
        trends_details_verify_tv_userName.text = URLDecoder.decode(name)
        trends_details_verify_tv_content.text = content
        trends_details_verify_tv_relation.text = relation
        trends_details_verify_rl_isAuthen.visibility = if (isAuthen == 1) View.VISIBLE else View.GONE
    }


    /**
     * 报名
     */
//    trends_details_enroll_ll_parent    项目报名初始化父级部件
//    trends_details_enroll_tv_time      报名截止时间
//    trends_details_enroll_tv_noData    暂无数据图标(没有志愿者名额报名)
//    trends_details_enroll_rl_spread    展开
//    trends_details_enroll_tv_spread
//    trends_details_enroll_recycleView  报名列表
    private fun initEnroll() {
        // Every type except 0 has an enrollment block. The count line depends on isJoin. For
        // example, joinedCount 3 and joinCountStr "10" read "已报名3/10人" when isJoin is 0, and
        // "已报名3/不限人数" when it is 1. Any other value leaves the line empty.
        when (type) {
            0 -> {
            }
            else -> {
                trends_details_enroll_tv_time.text = dataMain.stopTimeStr
                /**
                 * 报名 描述
                 */
                initEnrollTvDes()
                //志愿者名额 点击事件
                trends_details_enroll_rl_num.setOnClickListener {
                    toEnrollList()
                }
                    //设置isJoin  isJoin为0需要记录后续的报名，为1无报名限制
               val   numStr =  when (dataMain.isJoin) {//是否需要报名 0 是 1否
                    0 -> "<font color='#909090'>已报名</font><font>${dataMain.joinedCount}/${dataMain.joinCountStr}人</font>"
                    1 -> "<font color='#909090'>已报名</font><font>${dataMain.joinedCount}/不限人数</font>"
                    else->""
               }
                    trends_details_enroll_tv_num.text =
                            Html.fromHtml(numStr)
                if (dataEnroll.size == 0) {
                    trends_details_enroll_tv_noData.visibility = View.VISIBLE
                    trends_details_enroll_recycleView.visibility = View.GONE
                    trends_details_enroll_ll_parent.visibility = View.VISIBLE
                } else {
                    trends_details_enroll_tv_noData.visibility = View.GONE
                    trends_details_enroll_recycleView.visibility = View.VISIBLE

                    // One empty item is appended, so the grid ends with an extra cell. convert
                    // treats position size - 1 as that cell and wires it to the enrollment list
                    // instead of loading an avatar. For example, with 5 real entries the list
                    // holds 6 and position 5 is the extra cell.
                    val info = EnrollList()
                    dataEnroll.add(info)

                    adapterEnroll = object : BaseAdapter<EnrollList>(this, R.layout.item_trends_details_verify, dataEnroll) {
                        override fun convert(holder: ViewHolder, position: Int, t: EnrollList) {
                            val head = holder.getView<ImageView>(R.id.item_trends_details_verify_iv_head)
                            if (position == dataEnroll.size - 1) {
                                //末尾追加的空项 点击查看报名名单
                                head.setOnClickListener { toEnrollList() }
                            } else {
                                Glide.with(mContext).load(t.userPicUrl).into(head)
                            }
                        }
                    }
                    // Six cells per row, the trailing link cell included.
                    trends_details_enroll_recycleView.layoutManager = GridLayoutManager(mContext, 6)
                    trends_details_enroll_recycleView.adapter = adapterEnroll
                    trends_details_enroll_ll_parent.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * 报名 描述
     */
    private fun initEnrollTvDes() {
        // Works like initProjectTvDes for the plain-text rule, but collapses to mMaxlinesEnroll
        // lines. Its click handler has no overlay to restore.
        trends_details_enroll_tv_content.text = dataMain.activityRule
        mShortHeightEnroll = enrollgetShortHeight() //收缩时TextView的高度
        trends_details_enroll_tv_content.post(Runnable {
            //获取文本内容的总行数
            maxLineEnroll = trends_details_enroll_tv_content.lineCount
            mLongHeightEnroll = enrollgetLongHeight() //不收缩时TextView的实际高度
            if (mLongHeightEnroll <= mShortHeightEnroll) { //如果动画过程中，最大的行数都没有展开文本的最大行数大，那么不进行动画
                trends_details_enroll_rl_spread.visibility = View.GONE
            } else {
                //将TextView的高度设置回收起时的高度
                mLayoutParamsEnroll = trends_details_enroll_tv_content.layoutParams as RelativeLayout.LayoutParams
                mLayoutParamsEnroll!!.height = mShortHeightEnroll
                trends_details_enroll_tv_content.layoutParams = mLayoutParamsEnroll
            }
        })
        //点击展开或者收起，进行动画
        trends_details_enroll_rl_spread.setOnClickListener {
            enrollTvDestoggle()
            enrollTvDesAnimation()
        }
    }


    /**
     * 发起机构
     */
    //trends_details_sponsor_rl_more               发起机构的更多
    //trends_details_sponsor_tv_fq_name            发起机构名字
    //trends_details_sponsor_rl_to_undertaking     求助者承诺内容
    //trends_details_sponsor_ll_org_info           下面发起机构的父级部件
    //trends_details_sponsor_ll_tip_work           提示任职包括 父级部件
    //trends_details_sponsor_tv_perfect_state      立即完善字样
    //trends_details_sponsor_recycleView           发起机构recycleView
    //trends_details_sponsor_tv_title              发起机构字样 mt30dp
    //trends_details_sponsor_ll_perfect            立即完善父级部件
    //trends_details_sponsor_ll_no_info               信息材料审核中父级部件
    //trends_details_sponsor_tv_sz_name           受助方名字
    //trends_details_sponsor_tv_receive_name       收款方名字
    //trends_details_sponsor_tv_fq_name            发起机构名字
    //trends_details_sponsor_tv_tip                  发起机构下面的提示文字
    private fun initSponsor() {
        // Type 0 skips this block. Type 1 shows only the owner name link. Type 2 adds the warning
        // text, then the audit handling: for a visitor, states 0 to 2 show a tip under the name
        // link; for the owner, the state appears on the "complete now" label. State 3 hides both
        // and fills the organisation details. The listeners after the type switch are wired for
        // every type except 0.
        when (type) {//需要活动 没有证明
            0 -> {
            }
            else -> {
                //公益活动有名字提示 需要活动和公益活动显示
                //公益活动有机构提示
                when (type) {
                    1 -> {
                        trends_details_sponsor_ll_parent.visibility = View.VISIBLE
                        // userName is the truncated name set in initMainInfo, so this method must
                        // run after it.
                        trends_details_sponsor_tv_userName.text = "${userName}>"
                        trends_details_sponsor_ll_userName.visibility = View.VISIBLE

                    }
                    2 -> {//公益类
                        trends_details_sponsor_ll_parent.visibility = View.VISIBLE
                        trends_details_sponsor_tv_tip.text = "该活动的真实性由发布者负责，微微互助提示您了解项目后再报名、参与筹款。"
                        when (this.page) {
                            // Visitor view. States 0 and 2 show the same tip text, and state 1
                            // shows the review tip.
                            0 -> {
                                trends_details_sponsor_tv_title.text = "材料证明"
                                when (dataMain.auditState) {//审核状态 0 提交 1 等待 2 失败
                                    0 -> {
                                        trends_details_sponsor_ll_no_info.visibility = View.VISIBLE
                                        trends_details_sponsor_ll_userName.visibility = View.VISIBLE
                                        trends_details_sponsor_tv_userName.text = "${userName}>"
                                        trends_details_sponsor_tv_no_info_tip.text = "信息材料提交中~"//提交按钮无
                                    }
                                    1 -> {
                                        trends_details_sponsor_ll_no_info.visibility = View.VISIBLE
                                        trends_details_sponsor_ll_userName.visibility = View.VISIBLE
                                        trends_details_sponsor_tv_userName.text = "${userName}>"
                                        trends_details_sponsor_tv_no_info_tip.text = "信息材料审核中~"//提交按钮无
                                    }
                                    2 -> {
                                        trends_details_sponsor_ll_no_info.visibility = View.VISIBLE
                                        trends_details_sponsor_ll_userName.visibility = View.VISIBLE
                                        trends_details_sponsor_tv_userName.text = "${userName}>"
                                        trends_details_sponsor_tv_no_info_tip.text = "信息材料提交中~"//提交按钮无
                                    }
                                    3 -> {
                                        trends_details_sponsor_ll_no_info.visibility = View.GONE
                                        trends_details_sponsor_ll_userName.visibility = View.GONE
                                        trends_details_sponsor_ll_perfect.visibility = View.GONE
                                        fillDataSponsorOrgInfo()
                                    }
                                }
                            }
                            1 -> {//入口是自己看的 完善
                                trends_details_sponsor_ll_userName.visibility = View.VISIBLE
                                //个人信息
                                trends_details_sponsor_ll_perfect.visibility = View.VISIBLE
                                trends_details_sponsor_tv_userName.text = "${userName}>"
                                trends_details_sponsor_tv_title.text = "材料证明"

                                when (dataMain.auditState) {//审核状态 0 提交 1 等待 2 失败
                                    0 -> {
                                        trends_details_sponsor_tv_perfect_state.text = "立即完善>"
                                    }
                                    1 -> {
                                        trends_details_sponsor_tv_perfect_state.text = "待审核>"
                                    }
                                    2 -> {
                                        trends_details_sponsor_tv_perfect_state.text = "未通过>"
                                    }
                                    3 -> {
                                        trends_details_sponsor_ll_no_info.visibility = View.GONE
                                        trends_details_sponsor_ll_userName.visibility = View.GONE
                                        trends_details_sponsor_ll_perfect.visibility = View.GONE
                                        fillDataSponsorOrgInfo()
                                    }
                                }
                            }
                        }
                    }
                }
                //用户
                trends_details_sponsor_tv_userName.setOnClickListener {
                    //个人信息
                    if (checkIsLogin()) {
                        val intent = Intent(mContext, DetailsActivity::class.java)
                        intent.putExtra("id", dataMain.userId)
                        startActivity(intent)
                    }
                }
                when (type) {
                    2 -> {//需要活动 没有证明
                        //更多
                        trends_details_sponsor_rl_more.visibility = View.VISIBLE
                        trends_details_sponsor_rl_more.setOnClickListener {
                            //证明材料 更多
                            startActivity(AuditStatementActivity::class.java)
                        }
                    }
                }
                //立即完善
                trends_details_sponsor_tv_perfect_state.setOnClickListener {
                    toPerfect()
                }


                //对象文本
                trends_details_sponsor_rl_to_undertaking.setOnClickListener {
                    //跳转对象承诺书
                    val intent = Intent(mContext, ReadMeTextActivity::class.java)
                    intent.putExtra("referId", 13)
                    startActivity(intent)
                }
                //相关机构列表
                adapterSponsorOrg = object : BaseAdapter<String>(this@TrendsDetailsActivity, R.layout.item_trends_details_org, dataMain.executeNameList) {
                    override fun convert(holder: ViewHolder, position: Int, t: String) {
                        val mydata = URLDecoder.decode(t)
                        holder.text(R.id.item_trends_details_org_tv_name, mydata)
                    }
                }
                // A plain vertical list, one name per row.
                trends_details_sponsor_recycleView.layoutManager = LinearLayoutManager(mContext)
                trends_details_sponsor_recycleView.adapter = adapterSponsorOrg

            }
        }
    }

    // 类型 0 重病加急 1 需要招募 2 公益筹款
    // 个人审核资料
    private fun fillDataSponsorOrgInfo() {
        //发起机构
        trends_details_sponsor_tv_sz_name.text = Html.fromHtml("<font color='#333333'>受助方：</font>${dataReason.name}")
        // The initiator line shows userName, which is the owner name shortened to seven
        // characters.
        trends_details_sponsor_tv_fq_name.text = Html.fromHtml("<font color='#333333'>发起机构：</font>${userName}")
        trends_details_sponsor_tv_receive_name.text = Html.fromHtml("<font color='#333333'>收款方：</font>${dataReceive.name}")
        //收款人类型 0 个人 1 机构
        if (dataReceive.type == 1) {
            trends_details_sponsor_ll_tip_identity.visibility = View.GONE
            trends_details_sponsor_ll_tip_work.visibility = View.GONE
        }
        trends_details_sponsor_ll_org_info.visibility = View.VISIBLE
    }


    /**
     * 项目进展
     */
    //trends_details_progress_tv_title_double_left      项目进展字样
    //trends_details_progress_tv_title_double_right     总金额字样
    //trends_details_progress_rl_title_single      进展标题 单个tab
    //trends_details_progress_recycleView          项目进展recycleView
    //trends_details_progress_tv_spread            展开/收起全文 字样
    //trends_details_progress_iv_spread            向上/下的小箭头
    //trends_details_progress_ll_spread            展开 父级布局背景
    //trends_details_progress_ll_parent            项目进展初始化父级部件
    //trends_details_progress_tv_noData            暂无数据图片
    //trends_details_progress_ll_title_double     进展标题左右布局 两个tab 仅在筹款类和服务类活动显示
    private fun initProgress() {
        // Called on each PROGRESSLIST answer and on every title switch. Each call rebuilds the
        // adapter and reassigns the listeners, and bSpread is a local captured by both. So every
        // rebuild starts collapsed for types 0 and 2 and fully open for type 1.
        when (type) {
            0 -> {
                trends_details_progress_ll_title_double.visibility=View.VISIBLE
                trends_details_progress_rl_title_single.visibility=View.GONE
                trends_details_progress_tv_title_double_left.text="项目进展"
            }
            1->{
                trends_details_progress_ll_title_double.visibility=View.GONE
                trends_details_progress_rl_title_single.visibility=View.VISIBLE
            }
            2->{
                trends_details_progress_ll_title_double.visibility=View.VISIBLE
                trends_details_progress_rl_title_single.visibility=View.GONE
                trends_details_progress_tv_title_double_left.text="活动进展"

            }
        }
        when (type) {
            0, 2 -> {
                //1是左 2是右，左边是进展 右边是总金额
                trends_details_progress_tv_title_double_left.setOnClickListener {
                    //从2  到1
                    if (showProgressType == 2) {
                        showProgressType = 1
                        trends_details_progress_tv_title_double_left.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                        trends_details_progress_tv_title_double_left.background = ContextCompat.getDrawable(mContext, R.drawable.shape_details_progress_left_pressed)

                        trends_details_progress_tv_title_double_right.setTextColor(ContextCompat.getColor(mContext, R.color.themeColor))
                        trends_details_progress_tv_title_double_right.background = ContextCompat.getDrawable(mContext, R.drawable.shape_details_progress_right_normal)

                        initProgress()
                    }

                }
                trends_details_progress_tv_title_double_right.setOnClickListener {
                    //从1  到2
                    if (showProgressType == 1) {
                        showProgressType = 2
                        trends_details_progress_tv_title_double_left.setTextColor(ContextCompat.getColor(mContext, R.color.themeColor))
                        trends_details_progress_tv_title_double_left.background = ContextCompat.getDrawable(mContext, R.drawable.shape_details_progress_left_normal)

                        trends_details_progress_tv_title_double_right.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                        trends_details_progress_tv_title_double_right.background = ContextCompat.getDrawable(mContext, R.drawable.shape_details_progress_right_pressed)

                        initProgress()
                    }
                }
            }
        }

        // list aliases dataProgress or dataPrice rather than copying it. A showProgressType other
        // than 1 or 2 leaves it as an empty new list.
        var list = arrayListOf<ProgressPrice>()
        when (showProgressType) {
            1 -> list = dataProgress
            2 -> list = dataPrice
        }

        var bSpread = when (type) {//需要活动 收不起
            1 -> {
                true
            }
            else -> {
                false
            }
        }
        adapterProgress = object : BaseAdapter<ProgressPrice>(this, R.layout.item_trends_details_progress, list) {
            override fun convert(holder: ViewHolder, position: Int, t: ProgressPrice) {
                //收起时只显示前两条
                holder.itemView.visibility = if (bSpread || position < 2) View.VISIBLE else View.GONE
                holder.text(R.id.item_trends_details_progress_tv_content, t.content)
            }
        }
        trends_details_progress_recycleView.layoutManager = LinearLayoutManager(mContext)
        trends_details_progress_recycleView.adapter = adapterProgress
        // FULLSCREEN_ORIENTATION is a static setting of the player library, so it affects every
        // player in the app, not only those in this list.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        // Flips bSpread, updates the label and rotates the arrow over 500 ms, then notifies the
        // adapter so convert reapplies the row visibility.
        trends_details_progress_ll_spread.setOnClickListener {
            if (bSpread) {//true 可收起
                bSpread = false
                trends_details_progress_tv_spread.text = "展开全文"
                val iconAnim = ObjectAnimator.ofFloat(trends_details_progress_iv_spread, "rotation", 180f, 0f)
                iconAnim.setDuration(500)
                iconAnim.setInterpolator(LinearInterpolator())
                iconAnim.start()
            } else {
                bSpread = true
                trends_details_progress_tv_spread.text = "收起全文"
                val iconAnim = ObjectAnimator.ofFloat(trends_details_progress_iv_spread, "rotation", 0f, 180f)
                iconAnim.setDuration(500)
                iconAnim.setInterpolator(LinearInterpolator())
                iconAnim.start()
            }
            (adapterProgress as BaseAdapter<ProgressPrice>).notifyDataSetChanged()
        }

        //需要活动收不起 超过2条才显示展开
        if (type == 1) {
            trends_details_progress_ll_spread.visibility = View.GONE
        } else {
            if (list.size <= 2) {
                trends_details_progress_ll_spread.visibility = View.GONE
            } else {
                trends_details_progress_ll_spread.visibility = View.VISIBLE
            }
        }
        if (list.size == 0) {
            trends_details_progress_tv_noData.visibility = View.VISIBLE
        } else {
            trends_details_progress_tv_noData.visibility = View.GONE
        }
        trends_details_progress_ll_parent.visibility = View.VISIBLE
    }


    /**
     * 动态
     */
    //trends_details_message_tv_noData    暂无数据图标
    //trends_details_message_recycleView 动态父级
    //trends_details_message_ll_parent   动态父级部件
    private fun initMessage() {
        // Runs only for message page 1. The empty case hides the list and shows the marker;
        // otherwise a new adapter is built over dataMessage.
        if (dataMessage.size == 0) {
            trends_details_message_tv_noData.visibility = View.VISIBLE
            trends_details_message_recycleView.visibility = View.GONE
            trends_details_message_ll_parent.visibility = View.VISIBLE
        } else {
            trends_details_message_tv_noData.visibility = View.GONE
            trends_details_message_recycleView.visibility = View.VISIBLE

            // MessageAdapter's own convert runs first. Then a tap replies, but only while
            // isComment is true, and a long press offers deletion on every row. The delete
            // request's toast reports the result.
            adapterMessage = object : MessageAdapter(this, this, R.layout.item_details_message_praise, dataMessage) {
                override fun convert(holder: ViewHolder, position: Int, t: Message) {
                    super.convert(holder, position, t)
                    //点击回复 长按删除
                    holder.itemView.setOnClickListener {
                        if (isComment) {
                            doComment(t.id)
                        }
                    }
                    holder.itemView.setOnLongClickListener {
                        delComment(t.id)
                        true
                    }
                }
            }
            trends_details_message_recycleView.layoutManager = LinearLayoutManager(mContext)
            // Nested scrolling is off, so the outer scroll view handles all scrolling and the
            // bottom-of-content check in initTab can fire.
            trends_details_message_recycleView.isNestedScrollingEnabled = false
            trends_details_message_recycleView.adapter = adapterMessage
            trends_details_message_ll_parent.visibility = View.VISIBLE
        }

    }

    /**
     * 底部分享收藏等按钮
     */
    //trends_details_bottom_rl_collect  底部收藏
    //trends_details_bottom_rl_share    底部转发
    //trends_details_bottom_iv_collect  底部收藏图标
    //trends_details_bottom_tv_collect  底部收藏-数字
    //trends_details_bottom_tv_share    底部转发-数字
    //trends_details_bottom_btn1        底部按钮1
    //trends_details_bottom_btn2        底部按钮2
    //trends_details_bottom_btn3        底部按钮3

    /**
     * 类型 0 重病加急 1 需要招募 2 公益筹款
     * 用户 0 别人的 1取得
     */
    private fun initBottom() {
        // Called from changeUI and again after each COLLECT answer. Visitors get collect, share
        // and one or two action buttons. Owners get share, the assistant button and the action
        // buttons. Each label passed to checkCanRaiseEnroll has to equal one of bottomClickEvent's
        // strings, line break included.
        when (page) {

            0 -> {//别人的
                trends_details_bottom_rl_collect.visibility = View.VISIBLE
                trends_details_bottom_rl_share.visibility = View.VISIBLE
                when (type) {
                    0 -> {
                        trends_details_bottom_btn3.visibility = View.VISIBLE
                        trends_details_bottom_btn3.text = "帮助TA(可获VV币)"
                        // The first argument is the check kind sent to the server: 0 for the
                        // funding buttons and 1 for enrollment.
                        trends_details_bottom_btn3.setOnClickListener { checkCanRaiseEnroll(0, "帮助TA(可获VV币)") }
                        setButtonColor(trends_details_bottom_btn3)
                    }
                    1 -> {
                        trends_details_bottom_btn3.visibility = View.VISIBLE
                        trends_details_bottom_btn3.text = "报名"
                        trends_details_bottom_btn3.setOnClickListener { checkCanRaiseEnroll(1, "报名") }
                        setButtonColor(trends_details_bottom_btn3)
                    }
                    2 -> {
                        trends_details_bottom_btn1.visibility = View.VISIBLE
                        trends_details_bottom_btn1.text = "报名"
                        trends_details_bottom_btn1.setOnClickListener { checkCanRaiseEnroll(1, "报名") }
                        setButtonColor(trends_details_bottom_btn1)
                        trends_details_bottom_btn3.visibility = View.VISIBLE
                        trends_details_bottom_btn3.text = "参与筹款\n(可获VV币)"
                        trends_details_bottom_btn3.setOnClickListener { checkCanRaiseEnroll(0, "参与筹款\n(可获VV币)") }
                        setButtonColor(trends_details_bottom_btn3)
                    }
                }
            }
            1 -> {//自己的
                trends_details_bottom_rl_share.visibility = View.VISIBLE
                when (type) {
                    0 -> {
                        trends_details_bottom_btn1.visibility = View.VISIBLE
                        trends_details_bottom_btn1.text = "小助手"
                        trends_details_bottom_btn1.setOnClickListener { bottomClickEvent("小助手") }
                        trends_details_bottom_btn3.visibility = View.VISIBLE
                        trends_details_bottom_btn3.text = "帮助TA\n(可获VV币)"
                        trends_details_bottom_btn3.setOnClickListener { checkCanRaiseEnroll(0, "帮助TA\n(可获VV币)") }
                        setButtonColor(trends_details_bottom_btn3)

                    }
                    1 -> {
                        trends_details_bottom_btn1.visibility = View.VISIBLE
                        trends_details_bottom_btn1.text = "小助手"
                        trends_details_bottom_btn1.setOnClickListener { bottomClickEvent("小助手") }
                        trends_details_bottom_btn3.visibility = View.VISIBLE
                        trends_details_bottom_btn3.text = "报名"
                        trends_details_bottom_btn3.setOnClickListener { checkCanRaiseEnroll(1, "报名") }
                        setButtonColor(trends_details_bottom_btn3)
                    }
                    2 -> {
                        trends_details_bottom_btn1.visibility = View.VISIBLE
                        trends_details_bottom_btn1.text = "小助手"
                        trends_details_bottom_btn1.setOnClickListener { bottomClickEvent("小助手") }
                        trends_details_bottom_btn2.visibility = View.VISIBLE
                        trends_details_bottom_btn2.text = "报名"
                        trends_details_bottom_btn2.setOnClickListener { checkCanRaiseEnroll(1, "报名") }
                        setButtonColor(trends_details_bottom_btn2)
                        trends_details_bottom_btn3.visibility = View.VISIBLE
                        trends_details_bottom_btn3.text = "参与筹款\n(可获VV币)"
                        trends_details_bottom_btn3.setOnClickListener { checkCanRaiseEnroll(0, "参与筹款\n(可获VV币)") }
                        setButtonColor(trends_details_bottom_btn3)
                    }
                }
            }
        }
        // The counts are inserted as received; a COLLECT answer updates collectCount locally
        // before this line runs again.
        trends_details_bottom_tv_collect.text = "收藏${dataMain.collectCount}"
        trends_details_bottom_tv_share.text = "转发${dataMain.shareCount}"

        if (isCollect) {//已经收藏
            trends_details_bottom_iv_collect.setImageResource(R.drawable.icon_trends_details_sc_full)
        } else if (!isCollect) {
            trends_details_bottom_iv_collect.setImageResource(R.drawable.icon_trends_details_sc)

        }
        //收藏
        trends_details_bottom_rl_collect.setOnClickListener {
            if (checkIsLogin()) {
                // CommonTools.isFastDoubleClick(500) screens out a repeated tap, so a double tap
                // does not send two collect requests.
                if (!CommonTools.isFastDoubleClick(500)) {
                    postDataCollect()
                }
            }
        }
        //转发
        trends_details_bottom_rl_share.setOnClickListener {
            if (checkIsLogin()) {
                if (!CommonTools.isFastDoubleClick(500)) {
                    toShareWindows()
                }
            }
        }
        trends_details_ll_bottom.visibility = View.VISIBLE
    }

    /**
     * Chooses the colour from the label. The enroll label follows isEnter, and the three funding
     * labels follow dataMain.state, where only state 2 is coloured as active. Only the colours
     * change here; the click listener set in initBottom stays attached, and the CHECK answer
     * decides.
     */
    private fun setButtonColor(btn: TextView) {
        if (btn.text == "报名") {

            // 报名->activity/isJoin 为0需要记录后续的报名，为1无报名限制 isJoin为0的我们需要检查按钮灰色(isEnter为true能点击)
            if (isEnter) {
                buttonColor(btn, true)
            } else {
                buttonColor(btn, false)
            }

        } else if (btn.text == "帮助TA\n(可获VV币)" || btn.text == "参与筹款\n(可获VV币)" || btn.text == "帮助TA(可获VV币)") {
            //筹款 -> state != 2按钮则为灰色
          when (dataMain.state) {
          2 -> buttonColor(btn, true)
          else -> buttonColor(btn, false)
          }
        }
    }

    /**
     * 底部按钮1 的颜色和背景
     */
    private fun buttonColor(btn: TextView, isEnable: Boolean) {
        // Active colours depend on the button's id. Ids other than the three bottom buttons get no
        // change when enabled, while every disabled button gets the same grey.
        if (isEnable) {
            when (btn.id) {
                R.id.trends_details_bottom_btn1->{
                    btn.setTextColor(ContextCompat.getColor(mContext, R.color.themeColor))
                    btn.background = ContextCompat.getDrawable(mContext, R.color.trends_details_bottom_bg1)
                }
                R.id.trends_details_bottom_btn2->{
                    btn.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                    btn.background = ContextCompat.getDrawable(mContext, R.color.trends_details_bottom_bg2)
                }
                R.id.trends_details_bottom_btn3->{
                    btn.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                    btn.background = ContextCompat.getDrawable(mContext, R.color.themeColor)
                }
            }

        } else if (!isEnable) {
            btn.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
            btn.background = ContextCompat.getDrawable(mContext, R.color.trends_details_bottom_bg_gray)
        }

    }

    /**
     * 底部按钮的点击事件
     */
    private fun bottomClickEvent(msg: String) {
        // Reached directly for the assistant button and through the CHECK answer for the other
        // buttons. Matching is on exact label text, so a label changed in initBottom has to change
        // here too, or the click does nothing. The beans passed as extras are the ones parsed on
        // the last load.
        when (msg) {
            "小助手" -> {//别人的没有小助手 所以不用再加判断了
                val intent = Intent(this, AssistantActivity::class.java)
                intent.putExtra("activityId", activityId)
                intent.putExtra("type", type)
                intent.putExtra("activity",dataMain)
                intent.putExtra("info",dataInfo)
                intent.putExtra("reason",dataReason)
                intent.putExtra("receive",dataReceive)
                intent.putExtra("shareInfo",dataShare)
                startActivity(intent)
            }
            "帮助TA(可获VV币)", "参与筹款\n(可获VV币)", "帮助TA\n(可获VV币)" -> {
                val intent = Intent(this, PayActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("activityId", activityId)
                intent.putExtra("payAd",payAdInfo)
                intent.putExtra("isHasPayAd",isHasPayAd)
                intent.putExtra("activityInfo", dataMain)
                startActivity(intent)
            }
            "报名" -> {
                val intent = Intent(this, EnrollActivity::class.java)
                intent.putExtra("activityId", activityId)
                startActivity(intent)
            }
        }
    }



    /**
     * 热心用户头像
     */
    //trends_details_ll_lovelist_head 热心用户父级布局
    private fun initUserDons() {
        // When any donor exists, three default entries are inserted at index 0 before the flipper
        // starts. For example, 2 donors give getCount 5, and the flipper starts with the three
        // defaults.
        if (dataUserDons.size != 0) {
            for (i in 1..3) {
                val info = UserDons()
                dataUserDons.add(0, info)
            }
            trends_details_custom_viewFlipper.visibility = View.VISIBLE
            trends_details_custom_viewFlipper.setIAdapter(this@TrendsDetailsActivity)
            trends_details_custom_viewFlipper.startFlipping()
        } else {
            trends_details_custom_viewFlipper.visibility = View.GONE
        }
    }


    private fun checkShare() {
        // For the owner, a record with no shares opens the share popup 300 ms after changeUI,
        // using dataShare as it is when the delay ends. changeUI runs on every reload, so this
        // repeats on each resume while shareCount is still 0.
        if (page == 1) {
            if (dataMain.shareCount == 0) {
                Handler().postDelayed({
                    toShareWindows()
                }, 300)
            }
        }
    }

    /**
     * Adapter callback for CustomViewFlipper. A null convertView gets a freshly inflated row,
     * returned unbound; only a reused view is filled from dataUserDons[position]. A row whose
     * price is null hides its content with INVISIBLE and keeps its space.
     */
    override fun getItemView(convertView: View?, position: Int): View {
        val itemView: View
        if (convertView == null) {
            itemView = View.inflate(this@TrendsDetailsActivity, R.layout.item_trends_details_custom_viewflipper, null)
        } else {
            itemView = convertView
            // For example, price 50 and comment "加油" read "50元，加油".
            val content = "${dataUserDons[position].price}元，${dataUserDons[position].evaluateContent}"
            itemView.item_trends_details_cv_rl_parent.visibility = if (dataUserDons[position].price == null) View.INVISIBLE else View.VISIBLE
            itemView.item_trends_details_cv_tv_content.text = content
            Glide.with(mContext).load(dataUserDons[position].userPicUrl).into(itemView.item_trends_details_cv_iv_head)
        }
        return itemView
    }

    /**
     * Includes the three default entries inserted by initUserDons.
     */
    override fun getCount(): Int {
        return dataUserDons.size
    }

    /**
     * Animates the description height between the collapsed and estimated full heights over 500
     * ms, writing each frame into mLayoutParams. isOpen flips before the animation starts; the
     * label and the overlay change only when it ends.
     */
    private fun projectTvDestoggle() {
        val animator: ValueAnimator
        if (isOpen) {
            //收起
            animator = ValueAnimator.ofInt(mLongHeight, mShortHeight)
            isOpen = false

        } else {
            //展开
            animator = ValueAnimator.ofInt(mShortHeight, mLongHeight)
            isOpen = true
        }
        //添加动画更新事件
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                //获取实时高度
                val h = animation.animatedValue as Int

                mLayoutParams!!.height = h
                trends_details_project_tv_des.layoutParams = mLayoutParams
            }
        })
        //添加动画监听事件
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (isOpen) {//文字全部展开
                    trends_details_project_tv_spread.text = "收起全文"
                    trends_details_project_iv_trans.visibility = View.INVISIBLE
                } else {
                    trends_details_project_tv_spread.text = "展开全文"
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }
        })
        animator.duration = 500L
        animator.start()
    }

    /**
     * Rotates the arrow by 180 degrees to match isOpen after the toggle has flipped it: 0 to 180
     * when opening and 180 back to 0 when closing.
     */
    private fun projectTvDesAnimation() {
        if (isOpen) {
            val iconAnim = ObjectAnimator.ofFloat(trends_details_project_iv_spread, "rotation", 0f, 180f)
            iconAnim.setDuration(500)
            iconAnim.setInterpolator(LinearInterpolator())
            iconAnim.start()
        } else if (!isOpen) {

            val iconAnim = ObjectAnimator.ofFloat(trends_details_project_iv_spread, "rotation", 180f, 0f)
            iconAnim.setDuration(500)
            iconAnim.setInterpolator(LinearInterpolator())
            iconAnim.start()
        }
    }

    /**
     * Measures the collapsed height with an off-screen TextView holding the same content at 16 sp,
     * with at most mMaxlines lines. The width is the real view's current measured width and the
     * height is capped at 1920 px.
     */
    private fun getShortHeight(): Int {
        //获取TextView的宽度
        val width = trends_details_project_tv_des.measuredWidth
        //用于计算文字高度
        val tv = TextView(this)
        //获取TextView的文字大小
        tv.text = Html.fromHtml(dataMain.content)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        //获取最大展示的行数
        tv.maxLines = mMaxlines
        //设置宽度
        val w = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        //最大支持1920
        val h = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST)
        //调用测量函数进行测量
        tv.measure(w, h)
        //返回测量的高度
        return tv.measuredHeight
    }

    /**
     * Estimates the full height from the per-line height of the collapsed text, using integer
     * division. For example, a collapsed height of 210 over 4 lines gives 52 per line, so 10 lines
     * give 520.
     */
    private fun getLongHeight(): Int {
        //因为文本比较少（一行或者小于一行），直接获取出来的高度为0，所以直接用高度/行数*实际行数
        return mShortHeight / mMaxlines * maxLine
    }


    /**
     *报名
     */
    private fun enrollTvDestoggle() {
        // Same as projectTvDestoggle for the enrollment rule, using the enroll fields and
        // mLayoutParamsEnroll; it has no overlay to hide.
        val animator: ValueAnimator
        if (isOpenEnroll) {
            //收起
            animator = ValueAnimator.ofInt(mLongHeightEnroll, mShortHeightEnroll)
            isOpenEnroll = false

        } else {
            //展开
            animator = ValueAnimator.ofInt(mShortHeightEnroll, mLongHeightEnroll)
            isOpenEnroll = true
        }
        //添加动画更新事件
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                //获取实时高度
                val h = animation.animatedValue as Int

                mLayoutParamsEnroll!!.height = h
                trends_details_enroll_tv_content.layoutParams = mLayoutParamsEnroll
            }
        })
        //添加动画监听事件
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (isOpenEnroll) {//文字全部展开
                    trends_details_enroll_tv_spread.text = "收起"

                } else {
                    trends_details_enroll_tv_spread.text = "展开"
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }
        })
        animator.duration = 500L
        animator.start()
    }

    /**
     * Rotates the enrollment arrow to match isOpenEnroll, which enrollTvDestoggle has already
     * flipped.
     */
    private fun enrollTvDesAnimation() {
        if (isOpenEnroll) {
            val iconAnim = ObjectAnimator.ofFloat(trends_details_enroll_iv_spread, "rotation", 0f, 180f)
            iconAnim.setDuration(500)
            iconAnim.setInterpolator(LinearInterpolator())
            iconAnim.start()
        } else if (!isOpenEnroll) {
            val iconAnim = ObjectAnimator.ofFloat(trends_details_enroll_iv_spread, "rotation", 180f, 0f)
            iconAnim.setDuration(500)
            iconAnim.setInterpolator(LinearInterpolator())
            iconAnim.start()
        }
    }

    /**
     * Like getShortHeight, but measures the plain rule text with at most mMaxlinesEnroll lines.
     */
    private fun enrollgetShortHeight(): Int {
        //获取TextView的宽度
        val width = trends_details_enroll_tv_content.measuredWidth
        //用于计算文字高度
        val tv = TextView(this)
        //获取TextView的文字大小
        tv.text = dataMain.activityRule
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        //获取最大展示的行数
        tv.maxLines = mMaxlinesEnroll
        //设置宽度
        val w = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        //最大支持1920
        val h = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST)
        //调用测量函数进行测量
        tv.measure(w, h)
        //返回测量的高度
        return tv.measuredHeight
    }

    /**
     * Same estimate as getLongHeight. For example, a collapsed height of 100 over 2 lines and 7
     * laid-out lines give 350.
     */
    private fun enrollgetLongHeight(): Int {
        //因为文本比较少（一行或者小于一行），直接获取出来的高度为0，所以直接用高度/行数*实际行数
        return mShortHeightEnroll / mMaxlinesEnroll * maxLineEnroll
    }


    /**
     * tab切换
     */
    //tab_tv_details     tab 详情
    //tab_tv_message     tab 动态
    //tab_tv_progress    tab 进展
    //tab_tv_materials   tab 证明
    //tab_tv_enroll      tab 报名

    //tab_tab_details    tab 详情下面的高亮长条
    //tab_tab_message    tab 动态下面的高亮长条
    //tab_tab_progress   tab 进展下面的高亮长条
    //tab_tab_materials  tab 证明下面的高亮长条
    //tab_tab_enroll     tab 报名下面的高亮长条
    private fun showTab(msg: String, click: Boolean = false) {
        // "隐藏" and "显示" hide or show the floating tab bar with an animation and record the state
        // in isTabShow. The section keys reset every tab, highlight one and, on a tap, scroll the
        // section's top to just below the tab bar. Unknown keys do nothing.
        val themeColor = ContextCompat.getColor(mContext, R.color.themeColor)
        val tabHeight = tab_ll_parent.height
        when (msg) {
            "隐藏" -> {
                val animationSet = AnimationUtils.loadAnimation(mContext, R.anim.trends_details_tab_show)
                trends_details_tab.startAnimation(animationSet)
                trends_details_tab.visibility = View.GONE
                isTabShow = false
            }
            "显示" -> {
                val animationSet = AnimationUtils.loadAnimation(mContext, R.anim.trend_details_tab_hide)
                trends_details_tab.startAnimation(animationSet)
                trends_details_tab.visibility = View.VISIBLE
                isTabShow = true
            }
            "详情" -> {
                //点击tab
                initializeTab()
                tab_tv_details.setTextColor(themeColor)
                tab_tab_details.visibility = View.VISIBLE
                if (click) {
                    val y = trends_details_project_ll_parent.top
                    // For example, a section top of 1500 and a tab height of 120 scroll to 1380.
                    trends_details_scrollView.scrollTo(0, y - tabHeight)
                }
            }
            "动态" -> {
                initializeTab()
                tab_tv_message.setTextColor(themeColor)
                tab_tab_message.visibility = View.VISIBLE
                if (click) {
                    val y = trends_details_message_ll_parent.top
                    trends_details_scrollView.scrollTo(0, y - tabHeight)
                }
            }
            "证明" -> {
                initializeTab()
                tab_tv_materials.setTextColor(themeColor)
                tab_tab_materials.visibility = View.VISIBLE
                if (click) {
                    // For type 1 a tap on this tab only moves the highlight, because neither
                    // branch matches.
                    when (type) {
                        0 -> {
                            //重病加急 点击证明 滚动到信息材料
                            val y = trends_details_materials_ll_parent.top
                            trends_details_scrollView.scrollTo(0, y - tabHeight)
                        }
                        2 -> {
                            //公益活动 点击证明 滚动到相关机构
                            val y = trends_details_sponsor_ll_parent.top
                            trends_details_scrollView.scrollTo(0, y - tabHeight)
                        }
                    }
                }
            }
            "报名" -> {
                initializeTab()
                tab_tv_enroll.setTextColor(themeColor)
                tab_tab_enroll.visibility = View.VISIBLE
                if (click) {
                    val y = trends_details_enroll_ll_parent.top
                    trends_details_scrollView.scrollTo(0, y - tabHeight)
                }
            }
            "进展" -> {
                initializeTab()
                tab_tv_progress.setTextColor(themeColor)
                tab_tab_progress.visibility = View.VISIBLE
                if (click) {
                    val y = trends_details_progress_ll_parent.top
                    trends_details_scrollView.scrollTo(0, y - tabHeight)
                }
            }
        }
    }

    /**
     * Resets every tab label to black and hides every highlight bar, so that showTab can mark
     * exactly one.
     */
    private fun initializeTab() {
        val blackColor = ContextCompat.getColor(mContext, R.color.colorBlack)
        tab_tv_details.setTextColor(blackColor)
        tab_tv_message.setTextColor(blackColor)
        tab_tv_progress.setTextColor(blackColor)
        tab_tv_materials.setTextColor(blackColor)
        tab_tv_enroll.setTextColor(blackColor)
        tab_tab_details.visibility = View.INVISIBLE
        tab_tab_message.visibility = View.INVISIBLE
        tab_tab_progress.visibility = View.INVISIBLE
        tab_tab_materials.visibility = View.INVISIBLE
        tab_tab_enroll.visibility = View.INVISIBLE

    }

    /**
     * 完善个人信息
     */
    private fun toPerfect() {
        // PerfectActivity receives the record id and the type code. Both the materials and the
        // sponsor "complete now" links open it.
        val intent = Intent(this, PerfectActivity::class.java)
        intent.putExtra("activityId", activityId)
        intent.putExtra("type", type)
        startActivity(intent)
    }

    /**
     * 报名名单
     * 1 == 报名名单
     * 2 == 报名空位
     */

    internal fun toEnrollList() {
        // Called from the count row and the grid's trailing cell. The list type sent is 1 for
        // visitors and 2 for the owner, and nothing opens without a login.
        if (checkIsLogin()) {
            when (page) {
                0 -> {
                    //参加的人
                    val intent = Intent(this, EnrollListActivity::class.java)
                    intent.putExtra("type", 1)
                    intent.putExtra("activityId", activityId)
                    startActivity(intent)
                }
                1 -> {
                    //空岗位
                    val intent = Intent(this, EnrollListActivity::class.java)
                    intent.putExtra("type", 2)
                    intent.putExtra("activityId", activityId)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * 动态
     * 留言和评论
     */
    internal fun doComment(id: Int) {
        // Visitors type a free comment; the owner picks or edits a quick reply from
        // dataQuickReply. Both paths post through postDataNewEvaluate with the tapped message's
        // id, and NEW_EVALUATE reloads the list.
        when (page) {
            0 -> {//别人的 可输入内容

                val commentDialog = CommentDialog(mContext, "输入您的留言...")
                commentDialog.setCallBack(object : CommentDialog.CallBack {
                    override fun getChooseData(et: String) {
                        postDataNewEvaluate(id, et)
                    }
                })
                commentDialog.show()

            }
            1 -> {
                //如果是自己 点开快捷回复
                val data = ArrayList<String>()
                for (item in 0 until dataQuickReply.size) {
                    data.add(dataQuickReply[item].value)
                }
                val dialog = CustomDialog(mContext, object : CustomDialog.DataListener {
                    override fun getData(data: Bundle) {
                        // An empty reply is not sent.
                        if (data.getString("data").length > 0) {
                            postDataNewEvaluate(id, data.getString("data"))
                        }
                    }
                })
                dialog.builder().setTitle("回复TA的评论").setRecycleView(data).setEditWithNum().
                        showDivideLine().setButton1("取消", View.OnClickListener { }).
                        setButton2("确定", View.OnClickListener { }).show()
            }
        }

    }

    /**
     * Sends the delete request only after the confirm button, and the DEL_EVALUATE answer reloads
     * the list.
     */
    internal fun delComment(id: Int) {
        var dialog = CustomDialog(mContext)
        dialog.builder().setMsgTip("您确定要删除评论吗？").showDivideLine().setButton1("取消", View.OnClickListener { }).setButton2("确定", View.OnClickListener {
            postDataDelEvaluate(id)
        }).show()
    }

    /**
     * Holds the latest popup so onPause can dismiss it; each share tap replaces it with a new
     * instance.
     */
    private var sharePopWindows: SharePopwindows? = null
    /**
     * 转发 转发信息dataShare
     * 移动底部的一个弹窗
     */
    private fun toShareWindows() {
        // Built around dataShare as it is at the moment of the tap, and shown at the bottom of the
        // root layout.
        sharePopWindows = SharePopwindows(mContext, this, dataShare)
        sharePopWindows?.showAtLocation(trends_details_ll_parent, Gravity.BOTTOM, 0, 0)
    }


    /**
     *  复 检验立刻帮助 是否可以筹款/参与
     *  点击可筹款按钮先get这个方法判定能否跳转帮助页面
     *  帮助TA(可获VV币) 参与筹款\n(可获VV币)
     *  帮助TA\n(可获VV币)
     *
     *  报名
     */
    private fun checkCanRaiseEnroll(type: Int, btnText: String) {
        // The type parameter shadows the field of the same name; it carries the check kind, 0 or
        // 1, not the record type. The label is stored before the request, because the CHECK answer
        // reads it.
        if (checkIsLogin()) {
            clickBtnText = btnText
            getDataCheckCanRaiseEnroll(type)
        }
    }


    /**
     * 打开地图
     */
    //trends_details_rl_map                 地图整块
    //trends_details_tv_address             地址
    //actionSheetListener                   展示下面的地图选择框
    //checkPackage(packageName : String)    检测包是否下载
    private val actionSheetListener = ActionSheet.OnSheetItemClickListener { which -> openMap(which) }


    private fun showMapSheet() {
        // The builder is set not cancelable, but an outside touch closes it; both entries share
        // one listener.
        val mapArr = arrayOf("百度地图", "高德地图")
        var actionSheet = ActionSheet(mContext).builder().setCancelable(false).setCanceledOnTouchOutside(true)
        for (item in mapArr) {
            actionSheet.addSheetItem(item, ActionSheet.SheetItemColor.Orange, actionSheetListener)
        }
        actionSheet.show()
    }

    private fun openMap(type: Int) {
        // Acts only on which values 1 and 2, each after checkPackage confirms that the matching
        // map app is installed; otherwise it shows a toast asking the user to install it.
        when (type) {
            1 -> {//百度地图
                if (checkPackage("com.baidu.BaiduMap")) {
                    val intent = Intent()
                    // addressOfMap is inserted into the URI as it stands, with no encoding.
                    intent.data = Uri.parse("baidumap://map/navi?query=${addressOfMap}")
                    startActivity(intent)
                } else {
                    toast("请先安装百度地图~")
                }

            }
            2 -> {//高德地图
                if (checkPackage("com.autonavi.minimap")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    val uri = Uri.parse("androidamap://poi?sourceApplication=softname&keywords=${addressOfMap}&dev=0")
                    intent.data = uri
                    startActivity(intent)
                } else {
                    toast("请先安装高德地图~")
                }

            }
        }
    }


    /**
     * Reloads loginuser from the application's stored user on every call, so actions behind it
     * always see the current login. When nobody is logged in, it opens LoginActivity and returns
     * false.
     */
    internal fun checkIsLogin(): Boolean {
        loginuser = MyApplication.getInstance().readLoginUser()
        if (loginuser == null) {
            startActivity(LoginActivity::class.java)
            return false
        } else {
            return true
        }
    }

    /**
     * The order matters. initTypeAndPage sets type and page for everything after it, initMainInfo
     * sets userName for initSponsor, and the section inits read the lists just parsed. The
     * follow-up requests go out last, and their answers refill sections through handler.
     */
    private fun changeUI() {
        initTopAd()
        initTypeAndPage()
        initMainInfo()
        initProject()
        initMaterials()
        initVerify()
        initEnroll()
        initSponsor()
        initBottom()
        initTab()
        initUserDons()
        // Asynchronous; checkShare may run before this answer arrives.
        getDataShareInfo()
        dismissProgressDialog()
        checkShare()
        trends_details_rl_parent.visibility = View.VISIBLE
        getProgreePriceData()
        getMessageData() //加载动态
        getDataQuickReply()
    }

    private fun changeUIProgressPrice() {
        // A one-line wrapper, so the PROGRESSLIST branch rebuilds the whole progress section.
        initProgress()
    }

    /**
     * Page 1 rebuilds through initMessage. Later pages push the grown list into the existing
     * adapter; if page 1 was empty, adapterMessage is still null and the safe calls do nothing.
     */
    private fun changeUIMessage() {
        if (pageNo == 1) {
            initMessage()
        } else {
            adapterMessage?.setInfoList(dataMessage)
            adapterMessage?.notifyDataSetChanged()
        }
    }

    private fun getProgreePriceData() {
        // Types 0 and 2 load both lists, type 1 loads only progress, and any other value loads
        // nothing.
        when (type) {
            0, 2 -> {
                getDataProgress()
                getDataPrice()
            }
            1 -> {
                getDataProgress()
            }
        }
    }

    /**
     * Only types 0 and 2 load messages. For type 1 the list stays empty, and initMessage never
     * runs.
     */
    private fun getMessageData() {
        // NEW_EVALUATE and DEL_EVALUATE call this to reload messages from the first page.
        pageNo = 1
        when (type) {
            0, 2 -> {
                getDataMessage()
            }
        }
    }


    /**
     * 获取数据
     */
    private fun getData() {
        // Sends the static user id and token from Constants; the answer arrives as MAININFO.
        NetworkUtils.detail_activity2(mContext, activityId, Constants.userId, Constants.token, MAININFO, handler)
    }

    private fun getDataProgress() {
        NetworkUtils.list_activityProgress(mContext, activityId, PROGRESSLIST, handler)
    }

    private fun getDataPrice() {
        NetworkUtils.list_activityPrice(mContext, activityId, PRICELIST, handler)
    }

    private fun getDataMessage() {
        // Uses the current pageNo, so callers have to set it before calling.
        NetworkUtils.list_evaluate(mContext, activityId, 0, pageNo, pageSize, MESSAGE, handler)
    }

    private fun getDataQuickReply() {
        NetworkUtils.list_ruickReply(mContext, 0, QUICKREPLY, handler)
    }

    private fun getDataCheckCanRaiseEnroll(type: Int) {
        // Sends dataMain.id from the loaded record rather than activityId, and the caller's kind
        // code, 0 for funding or 1 for enrollment.
        NetworkUtils.testing_activity(mContext, type, dataMain.id, CHECK, handler)
    }

    private fun getDataShareInfo()
    {
        //获取转发信息
        NetworkUtils.get_shareInfo(mContext,0,dataMain.id,SHAREINFO,handler)
    }

    private fun postDataCollect() {
        // The server decides whether this adds or removes the collection; the COLLECT answer
        // reports the new state.
        NetworkUtils.new_collect(mContext, activityId, 0, COLLECT, handler)
    }

    /**
     * 新增动态留言
     */
    private fun postDataNewEvaluate(id: Int, msg: String) {
        // id is the message being replied to; the answer arrives as NEW_EVALUATE.
        NetworkUtils.new_evaluate(mContext, id, 1, 0, msg, NEW_EVALUATE, handler)
    }

    /**
     * 删除动态留言
     */
    private fun postDataDelEvaluate(id: Int) {
        NetworkUtils.del_evaluate(mContext, id, DEL_EVALUATE, handler)
    }
    /**
     * True when a stored user exists and getIsAuthen() returns anything other than "0"; with no
     * stored user it is false.
     */
    private fun isAuthen(): Boolean {
        val userInfo = MyApplication.getInstance().readLoginUser()
        return if (userInfo != null && !userInfo.getIsAuthen().equals("0")) {
            true
        } else {
            false
        }
    }

    /**
     * Clears only the lists that the MAININFO branch refills; the progress, price, message and
     * quick-reply lists are cleared in their own branches.
     */
    private fun clearData() {
        dataLoveList.clear()
        dataEnroll.clear()
        dataVerify.clear()
        dataUserDons.clear()
    }

    override fun onBackPressed() {
        // The player library's backPress returns true when it handled the key itself, for example
        // when it leaves full screen. Only otherwise does the activity handle back.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed()
        }
    }
    /**
     * Receives the Integer events posted through EventBus on the main thread. Only 1586 is
     * handled, and only when this activity is the current one; that branch just logs the video
     * player's position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(t: Int?) {
        if (t != null){
            when(t){
                1586->{
                    val cur = MyApplication.getInstance().activityManager.currentActivity().toString();
                    if (cur.contains("TrendsDetailsActivity")){
                        Log.i("video_play","TrendsDetailsActivity")
                        Log.i("video_play","play.top = ${findViewById<MyJZVideoPlayerStandard>(R.id.item_trends_details_progress_video_player).top}")
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Removes the registration made in findViewByIDS, so EventBus no longer holds this
        // instance after it is destroyed.
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
