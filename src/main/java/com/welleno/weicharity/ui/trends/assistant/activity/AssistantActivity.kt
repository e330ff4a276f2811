/*
 * Shows a helper screen for one fundraising or sign-up project. It fills its fields from the
 * serialized records passed in the launch intent. It then builds a tip bar, a totals area and a
 * four-column grid of action buttons, all chosen by the integer type. Each grid tap goes to a
 * method that checks the record's state, auditState, priceState or raised amount, then either
 * shows a tip dialog or starts another screen. Delete and early close go through NetworkUtils with
 * the shared handler, whose JSON reply decides whether to toast and finish. Every init step reads
 * the fields set in getIntent, so those fields must be filled before initView runs.
 */
package com.welleno.weicharity.ui.trends.assistant.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.AssistantBtn
import com.welleno.weicharity.bean.ShareInfo
import com.welleno.weicharity.bean.trendsDetails.Activity
import com.welleno.weicharity.bean.trendsDetails.Info
import com.welleno.weicharity.bean.trendsDetails.Reason
import com.welleno.weicharity.bean.trendsDetails.Receive
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.issue.activity.IssueOrganizationActivity
import com.welleno.weicharity.ui.issue.activity.IssuePersonActivity
import com.welleno.weicharity.ui.mine.activity.QuestionActivity
import com.welleno.weicharity.ui.trends.activity.EnrollListActivity
import com.welleno.weicharity.ui.trends.activity.PerfectActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.weicharity.utils.ActivityManager
import com.welleno.weicharity.views.CustomDialog
import com.welleno.weicharity.views.SharePopwindows

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_assistant.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

/**
 * Screen that lists the actions the owner can take on one project and routes each tap to the
 * matching check or target screen.
 */
class AssistantActivity : BaseActivity(){

    /**
     * The full project record; most checks below read its state, auditState, priceState and
     * raisePrice.
     */
    private var dataActivity: Activity = Activity()
    private var dataInfo:Info = Info()
    private var dataReceive:Receive = Receive()
    private var dataReason:Reason = Reason()
    /**
     * Passed as-is to SharePopwindows when a share action is tapped.
     */
    private var dataShare:ShareInfo = ShareInfo()
    private var adapter: BaseAdapter<AssistantBtn>? = null
    private var activityId: Int = -1
    /**
     * Picks every branch in this screen: 0 and 2 get the fundraising layout and buttons, 1 gets
     * the sign-up-only layout, and any other value falls through to mostly empty defaults.
     */
    private var type: Int = -1
    private var price: String = ""
    private var raisePrice: String = ""
    /**
     * Sent to NetworkUtils as the delete flag, and matched by the handler against msg.what; with
     * value 0 it differs from CLOSE, so the two replies can be told apart.
     */
    private var DEL: Int = 0
    private var surplusDay: String = ""
    /**
     * TIME and MONEY only tell toModify which field is being changed; TIME shares the value 1 with
     * CLOSE, but the two are never compared with each other.
     */
    private val TIME = 1
    private val MONEY = 2
    private val CLOSE = 1
    /**
     * Request codes for the edit screen and the progress screen; onActivityResult tells the two
     * results apart by these.
     */
    private val EDITINFO = 1365
    private val UPDATE = 1622
    /**
     * Backing list for the grid adapter, filled once by initBtnData.
     */
    private var data: ArrayList<AssistantBtn> = ArrayList()

    override fun findViewByIDS(){
        top_tv_title.text = "小助手";
    }

    /**
     * Reads the launch extras into fields. The non-null assertion throws if the intent is null,
     * and each cast to a non-null bean type throws if that extra is missing.
     */
    override fun getIntent(intent: Intent?) {

        activityId = intent!!.getIntExtra("activityId", -1 )
        type = intent.getIntExtra("type",-1)
        dataActivity = intent.getSerializableExtra("activity") as Activity
        dataInfo = intent.getSerializableExtra("info") as Info
        dataReceive = intent.getSerializableExtra("receive") as Receive
        dataReason = intent.getSerializableExtra("reason") as Reason
        dataShare = intent.getSerializableExtra("shareInfo") as ShareInfo
        // These three strings are copied here, and copied again when onActivityResult later
        // replaces dataActivity.
        price = dataActivity!!.price
        raisePrice = dataActivity!!.raisePrice
        surplusDay = dataActivity!!.surplusDay
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assistant)
        initView()
    }

    /**
     * initBtnData must run before initBtnRecyclerView, so the adapter's list already holds the
     * buttons when it is attached.
     */
    private fun initView(){
        initTopBtn()
        initTotalData()
        initBtnData()
        initBtnRecyclerView()
        initTvService()
        initBottomBtn()
    }

    /**
     * For types 0 and 2 the tip text follows auditState 0 to 3; any other auditState keeps the
     * layout's default text.
     */
    private fun initTopBtn(){
        when(type){
            0,2->{
                when(dataActivity!!.auditState){
                    0->{
                        assistant_tv_top_tip.text = "您尚未完善材料,"
                        assistant_tv_top_tip_btn.text = "去完善"
                    }
                    1->{
                        assistant_tv_top_tip.text = "您完善的材料在审核中,"
                        assistant_tv_top_tip_btn.text = "去查看"
                    }
                    2->{
                        assistant_tv_top_tip.text = "您提交的材料存在问题,"
                        assistant_tv_top_tip_btn.text = "去查看"
                    }
                    3->{
                        assistant_tv_top_tip.text = "项目材料审核通过,"
                        assistant_tv_top_tip_btn.text = "去查看"
                    }
                }
            }
            // Type 1 hides the button, so the click listener set below can only be reached for
            // types 0 and 2.
            1->{
                assistant_tv_top_tip!!.text = "转发，邀请好友参与活动，就是这么简单"
                assistant_tv_top_tip_btn.visibility = View.GONE
            }
        }
        assistant_tv_top_tip_btn.setOnClickListener { toPerfect() }
    }

    /**
     * Also called again after a successful edit to redraw the totals; for type 1 the target label
     * keeps its layout text, and the panel is hidden anyway by initBottomBtn.
     */
    private fun initTotalData(){
        when(type){
            0->{
                assistant_tv_total_target!!.text = "目标筹款"
            }
            2->{
                assistant_tv_total_target!!.text = "预计筹款"
            }
        }
        // Uses the copied strings rather than dataActivity directly, which is why onActivityResult
        // updates these copies before calling this again.
        assistant_tv_total_target_num!!.text = price + "元"
        assistant_tv_total_get_num!!.text = raisePrice + "元"
        assistant_rl_raise_manage.setOnClickListener({
            val intent: Intent = Intent(mContext,RaiseManageActivity::class.java)
            intent.putExtra("type",type)
            intent.putExtra("activityId",activityId)
            startActivity(intent)
        })
    }

    /**
     * Each cell shows a label and an icon loaded with Glide; a tap hands the whole item to
     * toNextPage.
     */
    private fun initBtnRecyclerView(){
        adapter = object : BaseAdapter<AssistantBtn>(this,R.layout.item_assistant_btn, data) {
            override fun convert(holder: ViewHolder, position: Int, t: AssistantBtn) {
                val text = t.text
                holder.text(R.id.item_assistant_btn_tv_text,text)
                val imageView = holder.getView(R.id.item_assistant_btn_iv_icon) as ImageView
                Glide.with(context).load(t.icon).into(imageView)
                // Hides the divider on the last four cells, which form the bottom row of the
                // four-column grid; with 12 items, positions 8 to 11 hide it, and with 8 items,
                // positions 4 to 7 do.
                if(position > data.size-5 && position < data.size){
                    holder.v(R.id.item_assistant_btn_divide_line,View.INVISIBLE)
                }else{
                    holder.v(R.id.item_assistant_btn_divide_line,View.VISIBLE)
                }
                holder.itemView.setOnClickListener{
                    toNextPage(t)
                }
            }
        }
        assistant_recyclerView.layoutManager = GridLayoutManager(mContext,4)
        assistant_recyclerView.adapter = adapter
    }

    /**
     * Builds the button list from two parallel arrays indexed by the same position, so both arrays
     * must keep the same length.
     */
    private fun initBtnData(){
        var dataText = arrayOf("")
        var dataIcon = intArrayOf(0)
        when(type){
            0->{
                // The trailing blank label with icon 0 pads the list to 12 items, so the
                // four-column grid fills complete rows.
                dataText = arrayOf("编辑项目","完善材料","帮我证实","申请提现","申请退款","修改时间","修改金额","提前结束","删除项目","筹款攻略","常见问题","")
                dataIcon = intArrayOf(R.drawable.icon_assistant_project,R.drawable.icon_assistant_perfect,R.drawable.icon_assistant_confirm,R.drawable.icon_assistant_withdraw,R.drawable.icon_assistant_refund,R.drawable.icon_assistant_time,R.drawable.icon_assistant_change,R.drawable.icon_assistant_finish,R.drawable.icon_assistant_del,R.drawable.icon_assistant_raiders,R.drawable.icon_assistant_questions,0)
            }
            1->{
                // Padded to 8 items, two full rows, in the same way.
                dataText = arrayOf("编辑项目","报名详情","活动进展","呼朋唤友","提前结束","删除项目","常见问题","")
                dataIcon = intArrayOf(R.drawable.icon_assistant_project,R.drawable.icon_assistant_apply,R.drawable.icon_assistant_progress,R.drawable.icon_assistant_share,R.drawable.icon_assistant_finish,R.drawable.icon_assistant_del,R.drawable.icon_assistant_questions,0)
            }
            2->{
                // Already 12 items, so no padding entry is added.
                dataText = arrayOf("编辑项目","完善材料" ,"邀请参与","报名详情","申请提现","申请退款","修改时间","修改金额","提前结束","删除项目","筹款攻略","常见问题")
                dataIcon = intArrayOf(R.drawable.icon_assistant_project,R.drawable.icon_assistant_perfect,R.drawable.icon_assistant_invite,R.drawable.icon_assistant_apply,R.drawable.icon_assistant_withdraw,R.drawable.icon_assistant_refund,R.drawable.icon_assistant_time,R.drawable.icon_assistant_change,R.drawable.icon_assistant_finish,R.drawable.icon_assistant_del,R.drawable.icon_assistant_raiders,R.drawable.icon_assistant_questions)
            }
        }
        // For an unknown type both arrays keep their single default entry, so one blank button is
        // added.
        for(i in 0..(dataText.size-1)){
            val info: AssistantBtn = AssistantBtn()
            info.text = dataText[i]
            info.icon = dataIcon[i]
            data!!.add(info)
        }
    }

    /**
     * Both service-phone views are given the same argument, 2.
     */
    private fun initTvService(){
        setServicePhoneTip(assistant_tv_service,2)
        setServicePhoneTip(assistant_tv_service2,2)
    }

    /**
     * Type 1 swaps the bottom button bar and totals for the single sign-up panel; every other type
     * shows the bar and totals.
     */
    private fun initBottomBtn(){
        when(type){
            1->{
                assistant_ll_btn.visibility = View.GONE
                assistant_ll_total.visibility = View.GONE
                assistant_rl_only_apply.visibility = View.VISIBLE
            }
            else ->{
                assistant_ll_btn.visibility = View.VISIBLE
                assistant_ll_total.visibility = View.VISIBLE
                assistant_rl_only_apply.visibility = View.GONE
            }
        }
        // The progress button opens the update screen with pageType 0, the price button with
        // pageType 1.
        assistant_tv_update_progress.setOnClickListener({
            toUpdateProgress(0)
        })
        assistant_tv_update_price.setOnClickListener({
            toUpdateProgress(1)
        })
    }

    /**
     * Dispatches on the button label within the current type; the blank padding label matches no
     * branch, so tapping it does nothing.
     */
    private fun toNextPage(t: AssistantBtn){
       when(type){
           0->{
               when(t.text){
                   "编辑项目"->toEditProjectInfo()
                   "完善材料"->toPerfect()
                   "修改时间"->toModify(TIME)
                   "修改金额"->toModify(MONEY)
                   "申请提现"->toWithdraw()
                   "申请退款"->toRefund()
                   "提前结束"->closeActivity()
                   "帮我证实"->showShareWindow()
                   "删除项目"->delActivity()
                   "常见问题"->toQuestion()
                   "筹款攻略"->toReadMeText()
               }
           }
           1->{
               when(t.text){
                   "编辑项目"->toEditProjectInfo()
                   "报名详情"->toEnrollList()
                   "活动进展"->toUpdateProgress(0)
                   "呼朋唤友"->showShareWindow()
                   "提前结束"->closeActivity()
                   "删除项目"->delActivity()
                   "常见问题"->toQuestion()
               }
           }
           2->{
               when(t.text){
                   "编辑项目"->toEditProjectInfo()
                   "完善材料"->toPerfect()
                   "修改时间"->toModify(TIME)
                   "修改金额"->toModify(MONEY)
                   "提前结束"->closeActivity()
                   "邀请参与"->showShareWindow()
                   "申请提现"->toWithdraw()
                   "申请退款"->toRefund()
                   "删除项目"->delActivity()
                   "常见问题"->toQuestion()
                   "筹款攻略"->toReadMeText()
                   "报名详情"->toEnrollList()
               }
           }
       }
    }

    /**
     * Returns true only for the delete, FAQ and guide labels, and false for every other label,
     * including unknown ones.
     */
    private fun checkisCanGo(t: String): Boolean {
        return when(t){
            "编辑项目"->false

            "完善材料"->false

            "修改时间"->false
            "修改金额"->false
            "申请提现"->false
            "申请退款"->false
            "提前结束"->false

            "删除项目"->true
            "常见问题"->true
            "筹款攻略"->true

            "报名详情"->false
            "活动进展"->false
            "呼朋唤友"->false

            "邀请参与"->false
            "帮我证实"->false

            else ->false
        }
    }

    /**
     * Editing needs state 2. For types 0 and 2 it is also refused once auditState is 3, while type
     * 1 skips the audit check.
     */
    private fun toEditProjectInfo(){
        if(dataActivity!!.state!=2){
            showTipDialog("抱歉，项目已结束，不能操作编辑项目了。")
        }else{
            when(type){
                0,2->{
                    if(dataActivity!!.auditState != 3){//不等于已审核
                        toEditActivity()
                    }else{
                        showTipDialog("已有审核通过的材料，不能编辑项目。")
                    }
                }
                1->{
                    toEditActivity()
                }
            }
        }
    }

    /**
     * Repeats the state-2 check, then opens the person editor for type 0 (extra "type" = 1) or the
     * organization editor for types 1 and 2 (extra "typeEdit" = 1). Either one reports back under
     * EDITINFO.
     */
    private fun toEditActivity(){
        if(dataActivity!!.state!=2){
            showTipDialog("抱歉，项目已结束或暂停，不能操作编辑项目了。")
        }else{
            when(type){
                0->{
                    val intent = Intent(this, IssuePersonActivity::class.java)
                    intent.putExtra("activity",dataActivity)
                    intent.putExtra("type",1)//1编辑项目
                    startActivityForResult(intent,EDITINFO)
                }
                1,2->{
                    val intent = Intent(this, IssueOrganizationActivity::class.java)
                    intent.putExtra("activity",dataActivity)
                    intent.putExtra("typeEdit",1)//1编辑项目
                    startActivityForResult(intent,EDITINFO)
                }
            }
        }
    }

    private fun toPerfect(){
        val intent = Intent(this, PerfectActivity::class.java)
        intent.putExtra("activityId",activityId)
        intent.putExtra("type",type)
        startActivity(intent)
    }

    /**
     * The list screen is always opened with type 2, whatever this screen's own type is.
     */
    private fun toEnrollList(){
       val intent = Intent(this,EnrollListActivity::class.java)
                    .putExtra("type",2)
                    .putExtra("activityId",activityId)
       startActivity(intent)
    }

    /**
     * Checks run in order: auditState must be 3, then state must not be 2 (still running), 7 to 9
     * (refund pending) or 10 (refunded), and finally the raised amount must be non-zero. Only then
     * does the withdraw screen open.
     */
    private fun toWithdraw(){
        if(dataActivity!!.auditState!=3){
            showTipDialog("您的筹款未经过验证，无法申请提现。")
        }else{
            when(dataActivity!!.state){
                2->showTipDialog("项目结束后才能申请提现，如有需要，可提前结束项目。")
                7,8,9->showTipDialog("项目申请退款中，不能操作申请提现。")
                10->showTipDialog("项目已退款，不能操作申请提现。")
                else-> if(dataActivity!!.raisePrice.toInt()==0){
                    showTipDialog(" 抱歉，项目已筹金额为0，不能申请提现。")
                }else{
                    val intent = Intent(this,WithdrawActivity::class.java)
                    intent.putExtra("activityId",activityId)
                    // Sends the copied raisePrice string; it equals dataActivity.raisePrice after
                    // both getIntent and a successful edit.
                    intent.putExtra("raisePrice",raisePrice!!)
                    intent.putExtra("activity",dataActivity)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * A zero raised amount is rejected before priceState is looked at, so a project with nothing
     * raised always gets the zero-amount tip.
     */
    private fun toRefund(){
        if(dataActivity!!.raisePrice.toInt()==0){
            showTipDialog("抱歉，项目已筹金额为0，不能申请退款。")
        }else if(dataActivity!!.priceState==1||dataActivity!!.priceState==2){// 审核中,审核通过
            showTipDialog("项目已申请提现，不能申请退款！")
        }else{
            val intent = Intent(this,RefundActivity::class.java)
            intent.putExtra("activityId",activityId)
            startActivity(intent)
        }
    }

    /**
     * Only state 2 may be modified. For example, type 2 with MONEY sends type1 = 2 and type2 = 2,
     * along with the current price and surplusDay copies.
     */
    private fun toModify(timeOrMoney:Int){
        if(dataActivity!!.state!=2){
            var msg = ""
            if(timeOrMoney == TIME){
                msg = "修改时间"
            }else if(timeOrMoney == MONEY){
                msg = "修改金额"
            }
            showTipDialog("抱歉，项目已结束或暂停，不能操作"+msg+"了。")
        }else{
            val intent = Intent(this,ModifyActivity::class.java)
            intent.putExtra("type1",timeOrMoney)
            intent.putExtra("type2",type)
            intent.putExtra("activityId",activityId)
            intent.putExtra("price",price)
            intent.putExtra("surplusDay",surplusDay)
            intent.putExtra("dataActivity",dataActivity)
            startActivity(intent)
        }
    }

    /**
     * Started for a result; any RESULT_OK reply under UPDATE closes this screen in
     * onActivityResult.
     */
    private fun toUpdateProgress(pageType:Int){
        val intent = Intent(mContext,UpdateProgressActivity::class.java)
        intent.putExtra("pageType",pageType)
        intent.putExtra("type",type)
        intent.putExtra("activityId",activityId)
        startActivityForResult(intent,UPDATE)
    }

    private fun toReadMeText(){
        val intent = Intent(mContext,ReadMeTextActivity::class.java)
        // referId 9 selects the fundraising guide text, as the inline note says.
        intent.putExtra("referId",9)//由于是筹款攻略详情，是9
        startActivity(intent)
    }

    private fun toQuestion(){
        startActivity(QuestionActivity::class.java)
    }

    /**
     * Anchored at the bottom of the root layout with no offset.
     */
    private fun showShareWindow(){
        val popwindows:SharePopwindows = SharePopwindows(mContext,this,dataShare!!)
        popwindows.showAtLocation(assistant_ll_parent, Gravity.BOTTOM,0,0)
    }

    /**
     * Asks for confirmation first; only the confirm button sends the delete request.
     */
    private fun delActivity(){
         val dialog: CustomDialog = CustomDialog(mContext)
         dialog.builder()
                 .setMsgTip("确定删除项目？")
                 .showDivideLine()
                 .setButton1("取消", View.OnClickListener { })
                 .setButton2("确定", View.OnClickListener { postDataDelActivity() } ).show()
    }

    /**
     * For types 0 and 2, a state other than 2 shows a tip and returns with no confirm dialog. An
     * auditState below 3 shows a dialog whose confirm button goes to toPerfect instead of closing.
     * For an unknown type, tip stays empty and isCanClose false, so the dialog shows no message
     * and confirming opens toPerfect.
     */
    private fun closeActivity(){
         var tip = ""
         var isCanClose = false
        when(type){
            0,2->{
                if(dataActivity!!.state != 2){
                    showTipDialog("抱歉，项目已结束或暂停，不能操作提前结束了。")
                    return
                }else{
                    if(dataActivity!!.auditState < 3){
                        tip = "项目审核还未通过，不能提前结束项目，请尽快完善材料，提交审核。"
                        isCanClose = false
                    }else{
                        tip = "确定申请提前结束？结束后，您可申请提现。"
                        isCanClose = true
                    }
                }
            }
            1->{
                tip = "确定申请提前结束？结束后，项目不能继续报名。"
                isCanClose = true
            }
        }

        // isCanClose is captured by the confirm listener, so it is decided here, before the dialog
        // is shown.
        val dialog: CustomDialog = CustomDialog(mContext)
        dialog.builder()
                .setMsgTip(tip)
                .showDivideLine()
                .setButton1("取消", View.OnClickListener { })
                .setButton2("确定", View.OnClickListener {
                    if(isCanClose){
                        closeEvent()
                    }else{
                        toPerfect()
                    }
                } ).show()
    }

    /**
     * Reached from closeActivity only when state is 2 for types 0 and 2, so on that path the
     * state-below-2 branch does not fire and the close request is posted.
     */
    private fun closeEvent(){
        when(type){
            0,2->{
                if(dataActivity!!.state < 2){
                    toPerfect()
                }else{
                    postDataCloseActivity()
                }
            }
            1->{
                postDataCloseActivity()
            }
        }
    }


    /**
     * The reply comes back through handler with DEL as the code to match.
     */
    private fun postDataDelActivity(){
        NetworkUtils.del_activity(mContext,activityId,DEL,handler)
    }

    private fun postDataCloseActivity(){
        NetworkUtils.close_activity(mContext,activityId,CLOSE,handler)
    }

    /**
     * Handles replies from both network calls. It reads the JSON text stored under "result" in the
     * message bundle and picks the branch by msg.what.
     */
    internal var handler: Handler = object : Handler(){

        override fun handleMessage(msg: Message) {
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)

            when(msg.what){
                DEL->{
                    // getBoolean gives a nullable Boolean, so a reply without "success" matches
                    // neither branch and shows no toast. The progress dialog is still dismissed.
                    val b1 = jsonObject.getBoolean("success")
                    if(b1 == true){
                        toast(jsonObject.getString("info"))
                        // On a successful delete it posts the integer event, closes the details
                        // screen for this project, then finishes this screen.
                        EventBus.getDefault().post(1878)
                        ActivityManager.finishSingleActivityByClass(TrendsDetailsActivity::class.java)
                        finish()
                    }else if (b1 == false) {
                        toast(jsonObject.getString("info"))
                    }
                    dismissProgressDialog()
                }
                CLOSE->{
                    val b2 = jsonObject.getBoolean("success")
                    // A successful close only finishes this screen; the details screen stays open.
                    if(b2 == true){
                        toast(jsonObject.getString("info"))
                        finish()
                    }else if (b2 == false) {
                        toast(jsonObject.getString("info"))
                    }
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * Only requests started here under EDITINFO or UPDATE are acted on, and only with RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == EDITINFO) {
            // Replaces the whole record with the edited one; the cast throws if data is null or
            // the extra is missing.
            dataActivity = data?.getSerializableExtra("activity") as Activity
            // Each copy is updated only when the returned field is non-null; otherwise it keeps
            // its previous value.
            dataActivity.price?.let { price = it }
            dataActivity.raisePrice?.let { raisePrice = it }
            dataActivity.surplusDay?.let { surplusDay = it }
            // Only the totals are redrawn here; the tip bar and the button grid keep what they
            // showed before the edit.
            initTotalData()
        }
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == UPDATE) {
           finish()
        }
    }

}
