/*
 * Shows a form that lets an organization publish a new charity activity or edit an existing one,
 * either fundraising (type 2) or sign-up (type 1), and sends it to the server. Intent extras
 * choose new mode (typeEdit 0) or edit mode (typeEdit 1), and in edit mode fillData copies the
 * passed Activity into the views and fields. Click handlers and the time picker keep the mode
 * fields (type, isTime, isJoin) and the chosen times in step with the views. Submitting runs
 * checkIsEmpty, which validates the form and stores the values postData sends, then an optional
 * first-time confirmation, then upLoadPic, which builds the comma-joined image names and calls
 * postData. The first-time query and the publish request both receive handler.
 */
package com.welleno.weicharity.ui.issue.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.TimePickerView
import com.cosage.zzh.kotlin.BaseAdapter
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.PicInfo
import com.welleno.weicharity.bean.RulesInfo
import com.welleno.weicharity.bean.trendsDetails.Activity
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.network.base.ZsOkHttpCallBack
import com.welleno.weicharity.network.base.ZsOkHttpUtils
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapter
import com.welleno.weicharity.ui.trends.assistant.activity.ReadMeTextActivity
import com.welleno.weicharity.utils.CommonTools
import com.welleno.weicharity.utils.MatisseImageSelectorUtils
import com.welleno.weicharity.views.CustomDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_issue_organization.*

import okhttp3.Call

import org.jetbrains.anko.toast

/**
 * 发起机构活动
 */
class IssueOrganizationActivity : BaseActivity() {

    /**
     * Starts true, so the submit button begins enabled; the agreement row toggles it, and
     * checkIsEmpty rejects submission while it is false.
     */
    private var isAgree = true
    /**
     * Holds an empty Activity in new mode; getIntent replaces it in edit mode, and fillData,
     * postData (its id) and upLoadPic (its pics names) read it.
     */
    private var dataActivity = Activity()
    /**
     * Rows of the executing-organization list shown by orgNameAdapter; checkIsEmpty treats a
     * single row whose name is null as "none chosen".
     */
    internal var data_orgName: ArrayList<RulesInfo> = ArrayList()
    /**
     * Image entries shown by picAdapter: local file paths from the picker, or http URLs of already
     * stored images in edit mode; upLoadPic tells the two apart by the "http" prefix.
     */
    private var data_pic: ArrayList<String> = ArrayList()
    /**
     * 2 = fundraising with a target amount, 1 = sign-up only; checkIsEmpty forces price to "0" for
     * 1.
     */
    private var type = 2
    private var orgNameAdapter: BaseAdapter<RulesInfo>? = null
    private var picAdapter: PicSelectorAdapter? = null
    /**
     * The three times are "yyyy-MM-dd HH:mm" strings, null until picked; showTimePicker compares
     * new picks against them.
     */
    private var beginTime: String? = null
    private var endTime: String? = null
    private var deadTime: String? = null
    /**
     * 0 = limited head count taken from issue_org_et_peopleNum, 1 = unlimited, sent with joinCount
     * "0".
     */
    private var isJoin: Int = 0
    private var joinCount: String? = null
    /**
     * 0 = the activity has begin/end times, 1 = no time limit, in which case checkIsEmpty sends
     * both times as null.
     */
    private var isTime: Int = 0
    private var price: String? = null
    /**
     * onActivityResult indexes data_orgName with this when an ORGNAME_RESULT reply arrives, so it
     * must hold a valid row index by then; -1 would throw.
     */
    internal var item_position = -1
    private var address: String? = null

    /**
     * Request codes matched in onActivityResult; image-picker results use the literal 1346
     * instead.
     */
    internal val ORGNAME_RESULT = 291
    private val RULES_RESULT = 564
    /**
     * ISFIRST is the argument to the first-time query, and ISSUE_ORG is passed to both publish
     * requests.
     */
    internal val ISFIRST = 1
    internal var ISSUE_ORG = 0

    /**
     * Comma-joined stored image names sent by postData; submitData and showFirstDialog replace it
     * before each upload, so a retry does not append onto an earlier attempt.
     */
    private var stringBufferPic = StringBuffer()
    /**
     * Comma-joined organization names, rebuilt by checkIsEmpty on every submit attempt.
     */
    private var stringBufferOrgName = StringBuffer()
    /**
     * Receives the replies of the NetworkUtils requests started in getDataIsFirst and postData.
     */
    internal var handler: Handler = IssueOrganizationHandler(this)

    //0：新建，1：编辑
    internal var typeEdit = 0
    /**
     * While true, submitData shows the confirmation from showFirstDialog before uploading instead
     * of uploading straight away.
     */
    internal var isFirst = false

    /**
     * The !! throws if no Intent is supplied; any nonzero typeEdit requires an "activity" extra
     * that casts to Activity, or the cast throws.
     */
    override fun getIntent(intent: Intent?) {
        typeEdit = intent!!.getIntExtra("typeEdit", 0)
        if (typeEdit != 0) {
            dataActivity = intent.getSerializableExtra("activity") as Activity
        }
    }

    /**
     * The sponsor name starts as the logged-in user's authenticated name; fillData overwrites it
     * with the activity's userName in edit mode.
     */
    override fun findViewByIDS() {
        top_tv_title.text = "爱心活动"
        issue_org_tv_sponsor.text = loginuser.authenName
    }


    /**
     * The layout must be set before initView because the synthetic view properties need the
     * inflated views; the first-time query is sent before the form is built, and its reply arrives
     * later through handler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_organization)
        getDataIsFirst()
        initView()
    }

    /**
     * Both recycler views are set up before fillData, which pushes edit-mode data into picAdapter
     * and orgNameAdapter; if either adapter were still null those updates would be skipped.
     */
    private fun initView() {
        initTvAgreement()
        initTvService()
        initClickEvent()
        initPicRecycleView()
        initOrgNameRecycleView()
        fillData()
    }

    /**
     * 同意发布条款
     */
    private fun initTvAgreement() {
        // Span ranges are character offsets into this text: "已阅读并同意" fills 0..5, the first
        // bracketed title including 《》 fills 6..17 (end 18 exclusive), "及" is 18, and the second
        // title fills 19..27 (end 28). Changing the wording means recounting both ranges.
        val span = SpannableString("已阅读并同意《微微互助爱心活动条款》及《发起机构承诺书》")
        val flag = SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        //《微微互助爱心活动条款》
        span.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                // Draws the clickable titles in the theme color without an underline, in place of
                // the default link look.
                ds?.color = ContextCompat.getColor(mContext, R.color.themeColor)//设置文字颜色
                ds?.isUnderlineText = false//去掉下划线
            }

            override fun onClick(widget: View?) {
                // Opens the same reader screen for both titles; only the referId extra differs (4
                // here, 13 below).
                startActivity(Intent(mContext, ReadMeTextActivity::class.java).putExtra("referId", 4))
            }
        }, 6, 18, flag)
        //《发起机构承诺书》
        span.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.color = ContextCompat.getColor(mContext, R.color.themeColor)//设置文字颜色
                ds?.isUnderlineText = false//去掉下划线
            }

            override fun onClick(widget: View?) {
                startActivity(Intent(mContext, ReadMeTextActivity::class.java).putExtra("referId", 13))
            }
        }, 19, 28, flag)

        issue_org_tv_tip.text = span
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpans, so
        // neither title would open.
        issue_org_tv_tip.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initTvService() {
        setServicePhoneTip(issue_org_tv_service, 1)
    }

    /**
     * 初始化点击事件
     */
    private fun initClickEvent() {
        //标题填写注意事项
        issue_org_tv_hint1.setOnClickListener {
            CustomDialog(mContext).builder()
                    .setTitle("如何写好标题")
                    .setMsg("作为组织机构的发布板块，可以在这里发布公益活动和救助筹款类信息。\n" +
                            "如何写好标题？\n" +
                            "公益活动类发布标题应明确活动主旨，涵盖活动主要内容，应该易读易懂，并能快速引起参与者兴趣。\n" +
                            "例：“冰桶挑战”体验三九寒冬天留守儿童的艰辛上学路，用你的行动来证明炙热的爱心吧！\n" +
                            "救助筹款类发布应写明筹款对象的相关个人特征信息，有助于得到更多人的关注和转发。 \n" +
                            "例：\n" +
                            "1. xx快递公司员工送快递途中发生意外生命垂危，请大家施以援手。\n" +
                            "2. 山区支教十余载，如今癌症却让顽强的他倒在了讲台上，望大家帮帮他，让他回到孩子们的身边。\n" +
                            "3. XX市xx小学李XX患上了白血病，请大家救救这个可爱的孩子。")
                    .showDivideLine()
                    .setTip("标题请尽量突出特点，好标题，加快筹款速度")
                    .setButton2("知道了", View.OnClickListener { })
                    .show()
        }
        //内容填写注意事项
        issue_org_tv_hint2.setOnClickListener {
            CustomDialog(mContext).builder()
                    .setTitle("如何写好详情")
                    .setMsg("公益活动发布需包括活动的详情、活动的主办方、时间、地点、参与活动的主要对象、注意事项等等。\n" +
                            "救助筹款类发布应该包括三方面的内容\n" +
                            "1. 个人信息\n" +
                            "例：我叫李XX，今年40岁，家住xx地，从事xxx行业，月收入xxx钱和患者是xx关系…\n" +
                            "2. 患者患病及治疗情况\n" +
                            "例：今年年初，患者开始反复的发烧和各种身体不适，6月10号在XX医院进行检查，最终被确诊为XX病，经过了一个月的治疗，已经花费了20多万元，若要继续治疗后续还需要20万元，面对巨额的医疗费，家庭的经济已经无法支撑下去….\n" +
                            "3. 感恩和呼吁的话\n" +
                            "例：希望大家能够多多帮助转发，大家对我的帮助和恩情，我会一直铭记于心，我希望在出院后也能够帮助更多困难的人，谢谢大家，好人一生平安….\n" +
                            "组织机构应帮助筹款的对象附有核实查证的责任和义务，以及对所有发布信息承担责任。并在详情开头文字说明已经核实为真实情况并对所有发布信息承担责任。")
                    .showDivideLine()
                    .setTip("详情要突出关键信息，条理清楚")
                    .setButton2("知道了", View.OnClickListener { })
                    .show()
        }
        //上传指南
        issue_org_tv_hint3.setOnClickListener {
            CustomDialog(mContext).builder()
                    .setTitle("上传指南")
                    .setMsg("活动照片应突出主题，具有公益感染力，忌血腥、暴力等令人反感的元素出现。\n" +
                            "求助筹款照片要是清晰有感染力的人物照片，如患者积极与病魔抗争的照片或阳光的生活照；忌血腥等引起他人不适的照片。 " +
                            "注：上传的第一张照片将会显示在分享卡片中。 \n" +
                            "其他照片建议上传增加可信度的照片。如：医疗证明、家庭情况，治疗过程等。")
                    .showDivideLine()
                    .setButton2("知道了", View.OnClickListener { })
                    .show()
        }
        //同意发送用户协议
        issue_org_rl_agreement.setOnClickListener {
            // Greys out and disables the submit button while unchecked, and restores the theme
            // color when checked again; the press color is set as well so the button gives no
            // pressed feedback while disabled.
            if (isAgree) {
                isAgree = false
                issue_org_iv_tip.setImageResource(R.drawable.icon_thank_complete_normal)
                issue_org_tv_submit.isEnabled = false
                issue_org_tv_submit.delegate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGray))
                issue_org_tv_submit.delegate.backgroundPressColor = ContextCompat.getColor(mContext, R.color.colorGray)
            } else if (!isAgree) {
                isAgree = true
                issue_org_iv_tip.setImageResource(R.drawable.icon_thank_complete)
                issue_org_tv_submit.isEnabled = true
                issue_org_tv_submit.delegate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.themeColor))
                issue_org_tv_submit.delegate.backgroundPressColor = ContextCompat.getColor(mContext, R.color.themeColor)
            }
        }
        //【筹款募集】字体改变
        issue_org_rl_fundraising.setOnClickListener {
            // Selecting fundraising shows the amount row and changes the deadline label; in edit
            // mode fillData disables both type rows, so the type cannot change.
            issue_org_iv_fundraising.setImageResource(R.drawable.icon_thank_complete)
            issue_org_iv_apply.setImageResource(R.drawable.icon_thank_complete_normal)
            issue_org_rl_set_money.visibility = View.VISIBLE
            issue_org_tv_tip7.text = "报名、筹款截止日期"
            type = 2
        }
        //【报名】文字改变
        issue_org_rl_apply.setOnClickListener {
            issue_org_iv_fundraising.setImageResource(R.drawable.icon_thank_complete_normal)
            issue_org_iv_apply.setImageResource(R.drawable.icon_thank_complete)
            issue_org_rl_set_money.visibility = View.GONE
            issue_org_tv_tip7.text = "报名截止日期"
            type = 1
        }
        //限时字体改变
        issue_org_rl_limitTime.setOnClickListener {
            // Re-enables the begin/end pickers; any times picked earlier remain in beginTime and
            // endTime.
            issue_org_iv_begin_time.setImageResource(R.drawable.icon_thank_complete)
            issue_org_iv_no_time.setImageResource(R.drawable.icon_thank_complete_normal)
            issue_org_rl_beginTime.isEnabled = true
            issue_org_rl_endTime.isEnabled = true
            isTime = 0
        }
        //不限时字体改变
        issue_org_rl_unlimitTime.setOnClickListener {
            // Only disables the begin/end rows; the stored times are cleared later by checkIsEmpty
            // when isTime is 1.
            issue_org_iv_begin_time.setImageResource(R.drawable.icon_thank_complete_normal)
            issue_org_iv_no_time.setImageResource(R.drawable.icon_thank_complete)
            issue_org_rl_beginTime.isEnabled = false
            issue_org_rl_endTime.isEnabled = false
            isTime = 1
        }
        //开始、结束、截止日期
        issue_org_rl_beginTime.setOnClickListener { showTimePicker(issue_org_tv_beginTime) }
        issue_org_rl_endTime.setOnClickListener { showTimePicker(issue_org_tv_endTime) }
        issue_org_rl_deadTime.setOnClickListener { showTimePicker(issue_org_tv_deadTime) }
        //人数限制
        issue_org_rl_limit_peopleNum.setOnClickListener {
            // Enables manual entry and the +/− buttons; isJoin 0 makes checkIsEmpty require a
            // non-empty count.
            issue_org_iv_limit_peopleNum.setImageResource(R.drawable.icon_thank_complete)
            issue_org_iv_unlimit_peopleNum.setImageResource(R.drawable.icon_thank_complete_normal)
            issue_org_iv_add.isEnabled = true
            issue_org_iv_subtract.isEnabled = true
            issue_org_et_peopleNum.isEnabled = true
            isJoin = 0
        }
        //人数不限制
        issue_org_rl_unlimit_peopleNum.setOnClickListener {
            issue_org_iv_limit_peopleNum.setImageResource(R.drawable.icon_thank_complete_normal)
            issue_org_iv_unlimit_peopleNum.setImageResource(R.drawable.icon_thank_complete)
            issue_org_iv_add.isEnabled = false
            issue_org_iv_subtract.isEnabled = false
            issue_org_et_peopleNum.isEnabled = false
            isJoin = 1
        }
        //参与人数设置+——
        issue_org_iv_add.setOnClickListener {
            // An empty field counts as 0, so the first tap shows "1"; typing "3" then tapping
            // gives "4". toInt throws if the text is not a plain integer.
            var num = 0
            if (issue_org_et_peopleNum.text.toString().length == 0) {
                num = 0
            } else {
                num = issue_org_et_peopleNum.text.toString().toInt()
            }
            num++
            issue_org_et_peopleNum.setText(num.toString())
            // Hides the cursor after a button change; the touch listener below shows it again.
            issue_org_et_peopleNum.isCursorVisible = false
        }
        issue_org_iv_subtract.setOnClickListener {
            var num = 0
            if (issue_org_et_peopleNum.text.toString().length == 0) {
                num = 0
            } else {
                num = issue_org_et_peopleNum.text.toString().toInt()
            }
            // Clamps at zero: "0" becomes -1 and is reset to 0, so the count never goes negative
            // through this button.
            num--
            if (num < 0) {
                num = 0
            }
            issue_org_et_peopleNum.setText(num.toString())
            issue_org_et_peopleNum.isCursorVisible = false
        }
        // Shows the cursor again when the field is pressed; returning false leaves the touch to
        // the EditText's normal handling, so focus and typing still work.
        issue_org_et_peopleNum.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        issue_org_et_peopleNum.isCursorVisible = true
                    }
                }
                return false
            }
        })
        //活动规则
        issue_org_rl_rules.setOnClickListener {
            // The rules screen returns its text under "rules", which onActivityResult writes to
            // issue_org_tv_rules.
            val intent = Intent(this@IssueOrganizationActivity, IssueRulesActivity::class.java)
            intent.putExtra("type",2)
            startActivityForResult(intent, RULES_RESULT)
        }
        //多行可滑动
        fixEditTextOnScrollView(issue_org_et_title)
        fixEditTextOnScrollView(issue_org_et_content)
        //发起活动
        issue_org_tv_submit.setOnClickListener { submitData() }
    }

    /**
     * 发布图片
     */
    private fun initPicRecycleView() {
        // A four-column grid that does not scroll by itself, so it scrolls with the page around
        // it.
        picAdapter = PicSelectorAdapter(this, 8)
        issue_org_pic_recycleView.layoutManager = GridLayoutManager(this, 4)
        issue_org_pic_recycleView.isNestedScrollingEnabled = false
        issue_org_pic_recycleView.itemAnimator = DefaultItemAnimator()
        issue_org_pic_recycleView.adapter = picAdapter
        //删除图片的监听
        picAdapter!!.setOnItemClickListen(object : PicSelectorAdapter.onItemClickListen {
            override fun onItemClick(view: View, positon: Int) {
                when (view.id) {
                    R.id.item_gv_iv_delete -> {
                        data_pic.removeAt(positon)
                    }
                }
            }
        })
    }

    private fun initOrgNameRecycleView() {
        // A placeholder row marked last gives the list its first entry; it keeps a null name until
        // a name comes back, which is how checkIsEmpty detects that no organization was chosen.
        val rulesInfo = RulesInfo()
        rulesInfo.last = true
        data_orgName.add(rulesInfo)
        orgNameAdapter = IssueOrganizationOrgNameAdapter(this, mContext, R.layout.item_issue_org_name, data_orgName)
        issue_org_orgName_recycleView.layoutManager = LinearLayoutManager(this)
        issue_org_orgName_recycleView.itemAnimator = DefaultItemAnimator()
        issue_org_orgName_recycleView.adapter = orgNameAdapter
    }

    /**
     * Each branch also requires RESULT_OK, so a cancelled screen changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //图片选择返回
        if (resultCode == RESULT_OK && requestCode == 1346) {
            val images = MatisseImageSelectorUtils.obtainPathResult(data)
            // Running the paths through a HashSet removes duplicates within this batch only;
            // HashSet does not keep the picker's order.
            val img_temp = HashSet<String>()
            img_temp.addAll(images)
            images.clear()
            images.addAll(img_temp)
            if (images != null && images.size > 0) {
                // New paths are appended to data_pic, and the whole list is then handed to
                // picAdapter.addList.
                data_pic.addAll(images)
                if (picAdapter != null) {
                    picAdapter!!.addList(data_pic)
                }
            }
        }
        //执行机构返回
        if (resultCode == RESULT_OK && requestCode == ORGNAME_RESULT) {
            // Writes the returned name into the row chosen by item_position, then refreshes the
            // adapter with the full list.
            val info = data_orgName[item_position]
            info.name = data!!.getStringExtra("orgName")
            if (orgNameAdapter != null) {
                orgNameAdapter!!.setInfoList(data_orgName)
            }
            if (orgNameAdapter != null) {
                orgNameAdapter!!.notifyDataSetChanged()
            }
        }
        //活动规则返回
        if (resultCode == RESULT_OK && requestCode == RULES_RESULT) {
            // The !! makes a RESULT_OK reply without an Intent throw.
            issue_org_tv_rules.text = data!!.getStringExtra("rules")
        }
    }

    /**
     * 填充活动信息
     */
    private fun fillData() {
        // Only edit mode (1) fills the form; new mode keeps the defaults set by the click handlers
        // and the placeholder row.
        when (typeEdit) {
            1 -> {
                //发起人名称
                issue_org_tv_sponsor.text = dataActivity.userName
                //执行机构
                if (dataActivity.executeNameList.size != 0) {
                    data_orgName.clear()
                    for (i in 0..dataActivity.executeNameList.size - 1) {
                        var rulesInfo = RulesInfo()
                        rulesInfo.name = dataActivity.executeNameList.get(i)
                        data_orgName.add(rulesInfo)
                    }
                    if (orgNameAdapter != null) {
                        orgNameAdapter!!.setInfoList(data_orgName)
                    }
                    if (orgNameAdapter != null) {
                        orgNameAdapter!!.notifyDataSetChanged()
                    }
                }
                //活动类型
                when (dataActivity.type) {
                    1 -> {//【报名】
                        issue_org_rl_fundraising.isEnabled = false
                        issue_org_rl_apply.isEnabled = false
                        issue_org_iv_fundraising.setImageResource(R.drawable.icon_thank_complete_normal)
                        issue_org_iv_apply.setImageResource(R.drawable.icon_thank_complete)
                        issue_org_rl_set_money.visibility = View.GONE
                        issue_org_tv_tip7.text = "报名截止日期"
                        type = 1
                    }
                    2 -> {//【筹款募集】
                        issue_org_rl_fundraising.isEnabled = false
                        issue_org_rl_apply.isEnabled = false
                        issue_org_iv_fundraising.setImageResource(R.drawable.icon_thank_complete)
                        issue_org_iv_apply.setImageResource(R.drawable.icon_thank_complete_normal)
                        issue_org_rl_set_money.visibility = View.VISIBLE
                        issue_org_tv_tip7.text = "报名、筹款截止日期"
                        // Only fundraising activities carry a price into the amount field.
                        issue_org_et_price.setText(dataActivity.price)
                        type = 2
                    }
                }
                //标题
                issue_org_et_title.setText(dataActivity.name)
                //活动时间
                when (dataActivity.isTime) {
                    0 -> {
                        issue_org_iv_begin_time.setImageResource(R.drawable.icon_thank_complete)
                        issue_org_iv_no_time.setImageResource(R.drawable.icon_thank_complete_normal)
                        issue_org_rl_beginTime.isEnabled = true
                        issue_org_rl_endTime.isEnabled = true
                        // Copies the stored times into both the TextViews and the fields, so
                        // showTimePicker's comparisons and checkIsEmpty see the same values.
                        issue_org_tv_beginTime.text = dataActivity.beginTimeStr
                        issue_org_tv_endTime.text = dataActivity.endTimeStr
                        beginTime = dataActivity.beginTimeStr
                        endTime = dataActivity.endTimeStr
                        isTime = 0
                    }
                    1 -> {
                        issue_org_iv_begin_time.setImageResource(R.drawable.icon_thank_complete_normal)
                        issue_org_iv_no_time.setImageResource(R.drawable.icon_thank_complete)
                        issue_org_rl_beginTime.isEnabled = false
                        issue_org_rl_endTime.isEnabled = false
                        isTime = 1
                    }
                }
                //截止日期
                issue_org_tv_deadTime.text = dataActivity.stopTimeStr
                deadTime = dataActivity.stopTimeStr
                //活动地点
                issue_org_et_address.setText(dataActivity.address)
                //参与人数
                when (dataActivity.isJoin) {
                    0 -> {
                        issue_org_iv_limit_peopleNum.setImageResource(R.drawable.icon_thank_complete)
                        issue_org_iv_unlimit_peopleNum.setImageResource(R.drawable.icon_thank_complete_normal)
                        issue_org_iv_add.isEnabled = true
                        issue_org_iv_subtract.isEnabled = true
                        issue_org_et_peopleNum.isEnabled = true
                        issue_org_et_peopleNum.setText(dataActivity.joinCountStr)
                        isJoin = 0
                    }
                    1 -> {
                        issue_org_iv_limit_peopleNum.setImageResource(R.drawable.icon_thank_complete_normal)
                        issue_org_iv_unlimit_peopleNum.setImageResource(R.drawable.icon_thank_complete)
                        issue_org_iv_add.isEnabled = false
                        issue_org_iv_subtract.isEnabled = false
                        issue_org_et_peopleNum.isEnabled = false
                        isJoin = 1
                    }
                }
                //活动详情
                issue_org_et_content.setText(dataActivity.content)
                //活动规则
                issue_org_tv_rules.text = dataActivity.activityRule
                //图片
                data_pic = dataActivity.picUrls
                if (picAdapter != null) {
                    picAdapter!!.addList(data_pic)
                }
            }
        }
    }

    /**
     * getTime's result is parsed by compareTwoDate with the same "yyyy-MM-dd HH:mm" pattern, so it
     * must produce that format or parse throws.
     */
    private fun showTimePicker(textView: TextView) {
        val simpleDate = SimpleDateFormat("yyyy-MM-dd HH:mm")
        CommonTools.closeKeyboard(this@IssueOrganizationActivity)
        val pvTime = TimePickerView.Builder(this@IssueOrganizationActivity, object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {
                val time = getTime(date)
                val current = simpleDate.format(Calendar.getInstance().time)
                // Rejects a past time; because both strings have minute precision, picking the
                // current minute gives 0 and is accepted.
                if (compareTwoDate(time, current) < 0) {
                    this@IssueOrganizationActivity.toast("所选时间须晚于当前时间")
                } else {
                    when (textView.id) {
                        R.id.issue_org_tv_beginTime -> {
                            // The start must be strictly before a known end: a start equal to the
                            // end gives 0 and is refused. Each rejection returns before the label
                            // is written, so the field keeps its previous value.
                            if (endTime != null && compareTwoDate(endTime.toString(), time) <= 0) {
                                this@IssueOrganizationActivity.toast("活动开始时间须早于活动结束日期")
                                return
                            } else {
                                beginTime = time
                            }
                        }
                        R.id.issue_org_tv_deadTime -> {
                            // The deadline is checked against the end only for limited activities;
                            // with no time limit any future time is accepted.
                            if (isTime == 0) {//限时
                                if (endTime != null && compareTwoDate(endTime.toString(), time) <= 0) {
                                    this@IssueOrganizationActivity.toast("报名截止日期须早于活动结束时间")
                                    return
                                } else {
                                    deadTime = time
                                }
                            } else {//不限时
                                deadTime = time
                            }
                        }
                        R.id.issue_org_tv_endTime -> {
                            // The end must be later than both the start and the deadline; equal
                            // times are refused (>= 0).
                            if (beginTime != null && compareTwoDate(beginTime.toString(), time) >= 0) {
                                this@IssueOrganizationActivity.toast("活动结束时间须晚于活动开始时间")
                                return
                            } else {
                                if (deadTime != null && compareTwoDate(deadTime.toString(), time) >= 0) {
                                    this@IssueOrganizationActivity.toast("活动结束时间须晚于报名截止时间")
                                    return
                                } else {
                                    endTime = time
                                }
                            }
                        }
                    }
                    // Reached only when the pick passed every check, so the label and the matching
                    // field stay equal.
                    textView.text = time
                }
            }
        })
                .setTitleBgColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                .setCancelColor(Color.parseColor("#909090"))
                .setSubmitColor(ContextCompat.getColor(mContext, R.color.themeColor))
                .setDividerColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                .setTextColorCenter(ContextCompat.getColor(mContext, R.color.themeColor))
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .build()
        // The wheels open at the current time, not at the value already in the label.
        pvTime.setDate(Calendar.getInstance())
        pvTime.show()
    }

    @SuppressLint("SimpleDateFormat")
    private fun compareTwoDate(DateStr1: String, DateStr2: String): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        var d1: Date = sdf.parse(DateStr1)
        var d2: Date = sdf.parse(DateStr2)
        val diff = d1.compareTo(d2)//比较两个时间的大小
        if (diff < 0)
            return -1
        else if (diff > 0)
            return 1
        else
            return 0
    }

    /**
     * 发布信息
     */
    private fun submitData() {
        // checkIsEmpty returns true when it found a problem, and it has already shown the message
        // for it.
        if (!checkIsEmpty()) {
            if (isFirst) {
                showFirstDialog()
            } else {
                // Disables submit and shows progress before the upload to block repeat taps; only
                // the upload failure paths re-enable it.
                issue_org_tv_submit.isEnabled = false
                showProgressDialog("提交中...")
                stringBufferPic = StringBuffer()
                //上传图片
                upLoadPic(data_pic, stringBufferPic)
            }
        }
    }

    /**
     * The button repeats the normal submit steps; isFirst is not changed here, so the dialog
     * appears on every submit while it stays true.
     */
    private fun showFirstDialog() {
        CustomDialog(mContext).builder()
                .setMsg("我已认真阅读《微微互助用户协议》及《发起人承诺书》相关内容，并明确自己应尽的责任和义务。")
                .setButton2("知道了", object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        issue_org_tv_submit.isEnabled = false
                        showProgressDialog("提交中...")
                        stringBufferPic = StringBuffer()
                        //上传图片
                        upLoadPic(data_pic, stringBufferPic)
                    }
                })
                .show()
    }

    /**
     * 判断是否首次发布信息
     */
    private fun getDataIsFirst() {
        // The answer comes back through handler rather than as a return value.
        NetworkUtils.get_isFirst(mContext, ISFIRST, handler)
    }

    /**
     * 发布信息
     */
    private fun postData() {
        // Both requests send the fields checkIsEmpty prepared (price, times, address, joinCount,
        // organization names) and the image names collected by upLoadPic; only the new request
        // includes type.
        when (typeEdit) {
            0 -> {
                //新建机构活动
                NetworkUtils.new_activity(mContext,
                        issue_org_et_title.text.toString(),
                        type,
                        price,
                        issue_org_et_content.text.toString(),
                        stringBufferPic.toString(),
                        isJoin,
                        joinCount,
                        isTime,
                        beginTime,
                        endTime,
                        address,
                        deadTime,
                        stringBufferOrgName.toString(),
                        issue_org_tv_rules.text.toString(),
                        ISSUE_ORG,
                        handler)
            }
            1 -> {
                //修改机构活动信息
                NetworkUtils.mod_activity(mContext,
                        dataActivity.id,
                        issue_org_et_title.text.toString(),
                        price,
                        issue_org_et_content.text.toString(),
                        stringBufferPic.toString(),
                        isJoin,
                        joinCount,
                        isTime,
                        beginTime,
                        endTime,
                        address,
                        deadTime,
                        stringBufferOrgName.toString(),
                        issue_org_tv_rules.text.toString(),
                        ISSUE_ORG,
                        handler)
            }
        }
    }

    /**
     * 判断是否为空
     */
    private fun checkIsEmpty(): Boolean {
        // Besides validating, this fills stringBufferOrgName, price, the times, deadTime, address
        // and joinCount, which postData sends, so it has to run before every postData. Checks run
        // in form order and stop at the first failure, through either an early return or the
        // nested else chain, so only one message shows.
        var boo = false
        if (data_orgName.size == 1 && data_orgName[0].name == null) {
            toast("请至少选择一个执行机构")
            boo = true
        } else {
            stringBufferOrgName = StringBuffer()
            // Joins names with commas and no trailing comma: rows "A" and "B" give "A,B".
            for (i in 0..data_orgName.size - 1) {
                if (i != data_orgName.size - 1) {
                    stringBufferOrgName.append(data_orgName[i].name + ",")
                } else {
                    stringBufferOrgName.append(data_orgName[i].name)
                }
            }
            when (type) {
                1 -> {
                    price = "0"
                }
                2 -> {
                    if (issue_org_et_price.text.length == 0) {
                        toast("请填写预筹款金额")
                        return true
                    } else if ((issue_org_et_price.text.toString().toFloatOrNull() ?: 0f) < 1) {
                        toast("预筹款金额不能为0")
                        return true
                    } else if (issue_org_et_price.text.toString().toFloat() > 10000000) {
                        toast("预筹款金额不能大于1000万")
                        return true
                    } else {
                        price = issue_org_et_price.text.toString()
                    }
                }
            }
            if (issue_org_et_title.text.length == 0) {
                boo = true
                toast("请填写活动标题")
            } else {
                when (isTime) {
                    0 -> {//限时
                        if (beginTime == null) {
                            toast("请选择活动开始时间")
                            return true
                        } else if (endTime == null) {
                            toast("请选择活动结束时间")
                            return true
                        } else {
                            // Re-reads the labels, which showTimePicker keeps equal to the fields.
                            beginTime = issue_org_tv_beginTime.text.toString()
                            endTime = issue_org_tv_endTime.text.toString()
                        }
                    }
                    1 -> {//不限时
                        // With no time limit the times are sent as null even if some were picked
                        // before switching.
                        beginTime = null
                        endTime = null
                    }
                }
                // The deadline is checked through its label, which only showTimePicker or fillData
                // fill.
                if (issue_org_tv_deadTime.text.length == 0) {
                    boo = true
                    toast("请选择截止日期")
                } else {
                    deadTime = issue_org_tv_deadTime.text.toString()
                    if (issue_org_et_address.text.length == 0) {
                        boo = true
                        toast("请填写活动地点")
                    } else {
                        address = issue_org_et_address.text.toString()
                        when (isJoin) {
                            0 -> {
                                if (issue_org_et_peopleNum.text.length == 0) {
                                    toast("请设置人数")
                                    return true
                                } else {
                                    joinCount = issue_org_et_peopleNum.text.toString()
                                }
                            }
                            1 -> {
                                // An unlimited head count is sent as "0".
                                joinCount = "0"
                            }
                        }
                        if (issue_org_et_content.text.length == 0) {
                            boo = true
                            toast("请输入活动详情200-400字")
                        } else {
                            if (issue_org_tv_rules.text.length == 0) {
                                boo = true
                                toast("请选择报名规则")
                            } else {
                                if (data_pic.size == 0) {
                                    boo = true
                                    toast("请选择图片上传")
                                } else {
                                    // Checked last even though the submit button is disabled while
                                    // unchecked.
                                    if (!isAgree) {
                                        boo = true
                                        toast("请勾选同意发布条款及用户协议")
                                    } else {
                                        boo = false
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return boo
    }

    /**
     * 上传多张照片的方法
     */
    private fun upLoadPic(picList: List<String>, stringBuffer: StringBuffer) {
        // checkIsEmpty requires at least one picture, so submits reach this with a non-empty list.
        if (picList.isNotEmpty()) {
            // LinkedHashMap keeps the "file0", "file1", … keys in list order, so the upload is
            // sent in the order shown in the grid.
            val fileList = LinkedHashMap<String, File>()
            when (typeEdit) {
                0 -> {
                    for (i in 0 until picList.size) {
                        fileList["file$i"] = File(MatisseImageSelectorUtils.obtainCompressPic(picList[i]))
                    }
                }
                1 -> {
                    // In edit mode, an http entry is matched to stored names by substring and
                    // those names go straight into the buffer; only local paths are compressed and
                    // uploaded, keeping their list index in the key. For example, a stored URL
                    // containing "a.jpg" followed by one local photo gives "a.jpg," here, and an
                    // upload returning "x.jpg" completes it as "a.jpg,x.jpg".
                    var pics = dataActivity.pics
                    for (i in 0..picList.size - 1) {
                        if (picList.get(i).startsWith("http")) {
                            // 已上传的网络图片直接沿用原文件名
                            var indexArr = pics.indices.filter { picList.get(i).contains(pics[it]) }
                            indexArr.forEach { i1 ->
                                if (i != picList.size - 1) {
                                    stringBuffer.append(pics[i1] + ",")
                                } else {
                                    stringBuffer.append(pics[i1])
                                }
                            }
                        } else {
                            fileList["file$i"] = File(MatisseImageSelectorUtils.obtainCompressPic(picList[i]))
                        }
                    }
                }
            }
            Log.e("list---file", fileList.size.toString() + "====" + fileList.toString())
            // When every picture is already stored there is nothing to upload, and the request is
            // sent right away.
            if (fileList.size == 0) {
                postData()
            } else {
                ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, object : ZsOkHttpCallBack() {
                    override fun onSuccess(result: JSONObject) {
                        Log.e("list", result.toString())
                        // The reply's "list" holds one PicInfo per uploaded file; their saveNames
                        // are appended comma-joined after any reused names.
                        val picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo::class.java)
                        if (picInfoList != null) {
                            for (i in 0..picInfoList.size - 1) {
                                if (i != picInfoList.size - 1) {
                                    stringBuffer.append(picInfoList[i].saveName + ",")
                                } else {
                                    stringBuffer.append(picInfoList[i].saveName)
                                }
                            }
                            postData()
                        } else {
                            dismissProgressDialog()
                            issue_org_tv_submit.isEnabled = true
                        }
                    }

                    // A failed upload leaves the activity unsent and lets the user submit again;
                    // the next attempt starts from a fresh stringBufferPic.
                    override fun onError(call: Call, e: Exception, id: Int) {
                        Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request())
                        dismissProgressDialog()
                        toast("图片上传失败，请重试")
                        issue_org_tv_submit.isEnabled = true
                    }
                })
            }
        }
    }
}
