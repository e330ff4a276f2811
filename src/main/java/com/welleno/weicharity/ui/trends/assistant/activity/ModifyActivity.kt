/*
 * Screen for editing one activity's remaining days, its target or pre-raised amount, or its
 * schedule (begin, end and sign-up deadline). getIntent fills the shared fields from intent
 * extras, and initView then reads type1, type2 and dataActivity to pick a layout and wire the
 * listeners, so the extras must be read first. The time picker and the fixed/unfixed rows share
 * beginTime, endTime, deadTime and isTime, which submission checks again. Submit runs
 * checkIsEmpty, then one of the postData methods, and the handler receives the result.
 */
package com.welleno.weicharity.ui.trends.assistant.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.Html
import android.view.View
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.TimePickerView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.trendsDetails.Activity
import com.welleno.weicharity.network.NetworkUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_modify.*
import org.jetbrains.anko.toast

class ModifyActivity : BaseActivity() {

    /**
     * type1 is compared against TIME (1) and MONEY (2); type2 selects mode 0 or 2. Any other type2
     * value skips both branches in initView, so the layout keeps its default visibility.
     */
    private var type1:Int = 0
    private var type2:Int = 0
    /**
     * Starts from dataActivity.isTime and is changed by the two time rows. postDataTime sends it
     * as is.
     */
    private var isTime:Int = 0 //0:有固定时间， 1：无固定时间

    private var dataActivity = Activity()
    /**
     * Stays -1 when the intent carries no activityId.
     */
    private var activityId:Int = -1
    private var price:String = ""
    private var surplusDay:String = ""
    /**
     * These hold times as strings that compareTwoDate parses with the pattern yyyy-MM-dd HH:mm.
     * Null means no time has been chosen, and the ordering checks that involve it are skipped.
     */
    private var beginTime:String? = null //有固定时间的开始、结束时间
    private var endTime:String? = null
    private var deadTime:String? = null //截止时间


    /**
     * TIME and MONEY are used both as type1 values and as the message codes passed to NetworkUtils
     * and matched in the handler.
     */
    private val TIME = 1 //修改时间
    private val MONEY = 2 //修改金额

    override fun findViewByIDS() {
        initView()
    }

    /**
     * The extras are required: a null intent fails the !!, a missing price or surplusDay fails the
     * non-null String assignment, and a missing dataActivity fails the cast.
     */
    override fun getIntent(intent: Intent?) {
        type1 = intent!!.getIntExtra("type1", 0)
        type2 = intent.getIntExtra("type2", 0)
        activityId = intent.getIntExtra("activityId", -1)
        price = intent.getStringExtra("price")
        surplusDay = intent.getStringExtra("surplusDay")
        dataActivity = intent.getSerializableExtra("dataActivity") as Activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify)
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    private fun initView() {
        // Mode 0 edits a single number in the text field. Mode 2 edits either the schedule,
        // through the time rows, or the pre-raised amount, through the text field.
        when(type2){
            0 -> { //剩余
                modify_ll_modify.visibility = View.VISIBLE //填写修改
                modify_ll_choose_time.visibility = View.GONE

                when(type1){
                    TIME -> { //修改剩余时间
                        top_tv_title.setText("修改时间")
                        modify_ll_reason.visibility = View.GONE //修改原因Gone，隐藏

                        // The current value appears both in the colored header and as the input
                        // hint, so an empty field still shows what it would replace.
                        modify_tv_top.text = Html.fromHtml("<font color='#909090'>目前距离截止时间剩余</font>" + "<font color='#ff7d0f'>$surplusDay" + "天</font>")
                        modify_tv_type.text = "剩余时间修改为"
                        modify_et_number.hint = surplusDay
                        modify_tv_units.text = "天"
                    }
                    MONEY -> { //修改目标金额
                        top_tv_title.setText("修改金额")
                        modify_ll_reason.visibility = View.VISIBLE

                        modify_tv_top.text = Html.fromHtml("<font color='#909090'>当前目标金额</font>" + "<font color='#ff7d0f'>$price" + "元</font>")
                        modify_tv_type.text = "目标金额修改为"
                        modify_et_number.hint = price
                        modify_tv_units.text = "元"
                    }
                }
            }
            2 -> { //预筹
                when(type1){
                    TIME -> { //修改有固定时间
                        top_tv_title.setText("修改时间")
                        modify_ll_choose_time.visibility = View.VISIBLE
                        modify_ll_modify.visibility = View.GONE

                        // A fixed schedule (0) fills all three labels and fields from the record.
                        // Otherwise only the deadline is filled, and beginTime and endTime stay
                        // null.
                        isTime = dataActivity!!.isTime
                        if (isTime == 0){ //有固定时间
                            modify_iv_begin_time.setImageResource(R.drawable.icon_thank_complete)
                            modify_iv_no_time.setImageResource(R.drawable.icon_thank_complete_normal)
                            modify_tv_beginTime.text = dataActivity!!.beginTimeStr
                            modify_tv_endTime.text = dataActivity!!.endTimeStr
                            modify_tv_deadTime.text = dataActivity!!.stopTimeStr

                            beginTime = dataActivity!!.beginTimeStr
                            endTime = dataActivity!!.endTimeStr
                            deadTime = dataActivity!!.stopTimeStr
                        }else{ //无固定时间
                            modify_iv_begin_time.setImageResource(R.drawable.icon_thank_complete_normal)
                            modify_iv_no_time.setImageResource(R.drawable.icon_thank_complete)
                            modify_tv_deadTime.text = dataActivity!!.stopTimeStr
                            deadTime = dataActivity!!.stopTimeStr
                        }
                    }
                    MONEY -> { //修改预筹目标金额
                        modify_ll_choose_time.visibility = View.GONE
                        modify_ll_modify.visibility = View.VISIBLE

                        top_tv_title.setText("修改金额")
                        modify_ll_reason.visibility = View.VISIBLE

                        modify_tv_top.text = Html.fromHtml("<font color='#909090'>当前预筹款金额</font>" + "<font color='#ff7d0f'>$price" + "元</font>")
                        modify_tv_type.text = "预筹款金额修改为"
                        modify_et_number.hint = price
                        modify_tv_units.text = "元"
                    }
                }
            }
        }

        modify_tv_submit.setOnClickListener {
            submitData()
        }

        //固定的开始、结束时间
        modify_rl_limitTime.setOnClickListener {
            modify_iv_begin_time.setImageResource(R.drawable.icon_thank_complete)
            modify_iv_no_time.setImageResource(R.drawable.icon_thank_complete_normal)

            modify_rl_beginTime.isEnabled = true //可点击
            modify_rl_endTime.isEnabled = true

            isTime = 0
        }

        //无固定开始、结束时间
        modify_rl_unlimitTime.setOnClickListener {
            modify_iv_begin_time.setImageResource(R.drawable.icon_thank_complete_normal)
            modify_iv_no_time.setImageResource(R.drawable.icon_thank_complete)

            modify_rl_beginTime.isEnabled = false
            modify_rl_endTime.isEnabled = false

            isTime = 1
        }

        modify_rl_beginTime.setOnClickListener {
            showTimePicker(modify_tv_beginTime)
        }

        modify_rl_endTime.setOnClickListener {
            showTimePicker(modify_tv_endTime)
        }

        //截止时间
        modify_rl_deadTime.setOnClickListener {
            showTimePicker(modify_tv_deadTime)
        }
    }

    /**
     * 时间选择器
     */
    @SuppressLint("SimpleDateFormat")
    private fun showTimePicker(textView: TextView){
        // The current time is formatted with the same pattern, so compareTwoDate can parse both
        // strings.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm") //24小时制
        val pvTime =TimePickerView.Builder(this,object : TimePickerView.OnTimeSelectListener{
            override fun onTimeSelect(date: Date?, v: View?) {
                val time = getTime(date)
                val currentTime = format.format(Calendar.getInstance().time)
                //修改时间必须晚于当前时间
                if(compareTwoDate(time,currentTime)<0){
                    toast("所选时间需晚于当前时间")
                }else {
                    // The enforced order is deadline < begin < end, each strictly. A failed check
                    // shows a message and returns, so neither the field nor the label changes. For
                    // example, a begin time equal to deadTime compares as 0, matches >=0 and is
                    // refused.
                    when(textView.id){
                        R.id.modify_tv_beginTime -> { //开始时间,必须晚于报名截止时间，早于活动结束日期
                            if(deadTime != null){
                                if(compareTwoDate(deadTime.toString(),time)>=0){
                                    toast("活动开始时间须晚于报名截止日期")
                                    return
                                }
                            }
                            if(endTime != null){
                                if(compareTwoDate(endTime.toString(),time)<=0){
                                    toast("活动开始时间须早于活动结束日期")
                                    return
                                }
                            }
                            beginTime = time
                        }
                        R.id.modify_tv_endTime -> { //结束时间,必须晚于报名截止时间，晚于活动开始日期
                            if(beginTime != null){
                                if(compareTwoDate(beginTime.toString(),time)>=0){
                                    toast("活动结束时间须晚于活动开始时间")
                                    return
                                }
                            }
                            if(deadTime != null){
                                if(compareTwoDate(deadTime.toString(),time)>=0){
                                    toast("活动结束时间须晚于报名截止时间")
                                    return
                                }
                            }
                            endTime = time
                        }
                        // With no fixed schedule the deadline only has to be later than now.
                        R.id.modify_tv_deadTime -> {
                            if (isTime == 0) { //有固定时间,必须早于活动开始日期，早于活动结束日期
                                if(beginTime != null){
                                    if(compareTwoDate(beginTime.toString(),time)<=0){
                                        toast("报名截止日期须早于活动开始时间")
                                        return
                                    }
                                }
                                if(endTime != null){
                                    if(compareTwoDate(endTime.toString(),time)<=0){
                                        toast("报名截止日期须早于活动结束时间")
                                        return
                                    }
                                }
                                deadTime = time

                            }else{ //无固定时间，无限制
                                deadTime = time
                            }
                        }
                    }
                    // The label is updated only after every check for its field has passed, so it
                    // stays in step with the stored field.
                    textView!!.text = time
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
        // The picker always opens at the current time, not at the value the label already shows.
        pvTime.setDate(Calendar.getInstance())
        pvTime.show()
    }

    @SuppressLint("SimpleDateFormat")
    private fun compareTwoDate(DateStr1:String,DateStr2:String):Int{
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val dt1 = sdf.parse(DateStr1)
        val dt2 = sdf.parse(DateStr2)
        if (dt1.compareTo(dt2)<0) {
            return -1 // dt1 在dt2前
        } else if (dt1.compareTo(dt2)>0) {
            return 1 // dt1在dt2后
        } else {
            return 0  // 相等
        }
    }

    /**
     * 请求修改
     */
    private fun submitData() {
        // checkIsEmpty returns true when input is invalid, and then nothing is sent. Otherwise the
        // button is disabled and a progress dialog shown before the request. The handler
        // re-enables the button only on a reported failure.
        if(!checkIsEmpty()){
            modify_tv_submit.isEnabled = false
            showProgressDialog("提交中...")

            when(type2){
                0 -> { //剩余
                    when(type1){
                        TIME -> { //剩余时间
                            // Remaining-day edits are sent by postDataDay, which tags its reply
                            // with TIME.
                            postDataDay()
                        }
                        MONEY -> { //目标金额
                            postDataMoney()
                        }
                    }
                }
                2 -> { //预筹
                    when(type1){
                        TIME -> { //修改时间
                            postDataTime()
                        }
                        MONEY -> { //预筹款金额
                            postDataMoney()
                        }
                    }
                }
            }

        }
    }

    /**
     * 判空
     */
    private fun checkIsEmpty():Boolean {
        // Each failed rule shows its own message and returns true. Valid input falls through to
        // the amount check at the end.
        when(type2){
            0 -> {
                if(type1 == TIME){ //剩余时间
                    if(modify_et_number.text.trim().isEmpty()){
                        toast("请修改剩余时间")
                        return true
                    }else if(modify_et_number.text.trim().toString().toInt()>=surplusDay.toInt()){
                        toast("修改的剩余天数只能小于$surplusDay")
                        return true
                    }
                }
            }
            2 -> {
                if(type1 == TIME){ //预筹
                    when(isTime){
                        0 -> { //有固定的开始、结束时间
                            if(beginTime == null){
                                toast("请选择活动开始时间")
                                return true
                            }
                            if(endTime == null){
                                toast("请选择活动结束时间")
                                return true
                            }

                            // This copies the label text back into the fields. The picker already
                            // keeps the two equal after a successful pick.
                            beginTime = modify_tv_beginTime.text.toString()
                            endTime = modify_tv_endTime.text.toString()
                        }
                        // Clearing these means that later picks of the deadline skip the begin and
                        // end ordering checks.
                        1 -> { //无固定开始、结束时间
                            beginTime = null
                            endTime = null
                        }
                    }

                    if(modify_tv_deadTime.text.isEmpty()){
                        toast("请选择截止日期")
                        return true
                    }

                    // deadTime is refreshed from the label, which postDataTime also reads.
                    deadTime = modify_tv_deadTime.text.toString()
                }
            }
        }

        // Both modes require an amount and a reason of at least 5 characters after trimming. For
        // example, "  abcd " trims to 4 characters and is rejected.
        if(type1 == MONEY){ //两种模式都有金额
            if(modify_et_number.text.trim().isEmpty()){
                toast("请填写修改金额")
                return true
            }else if(modify_et_remark.text.trim().isEmpty()){
                toast("请填写修改原因")
                return true
            }else if(modify_et_remark.text.trim().length<5){
                toast("修改原因不得少于5个字")
                return true
            }
        }
        return false
    }

    /**
     * Reads the "result" string from the message data as JSON. The TIME and MONEY branches react
     * the same way: a true "success" shows "info" and closes the screen, and a false one shows
     * "info" and re-enables submit. In both cases the progress dialog is dismissed.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            when(msg.what){
                MONEY -> {
                    // getBoolean can return null. Comparing with == true and == false means a
                    // missing "success" matches neither branch, and only the dialog is dismissed.
                    if (jsonObject.getBoolean("success") == true) {
                        toast(jsonObject.getString("info"))
                        finish()
                    } else if (jsonObject.getBoolean("success") == false) {
                        toast(jsonObject.getString("info"))
                        modify_tv_submit.isEnabled = true
                    }
                    dismissProgressDialog()
                }
                TIME -> {
                    if (jsonObject.getBoolean("success") == true) {
                        toast(jsonObject.getString("info"))

                        finish()
                    } else if (jsonObject.getBoolean("success") == false) {
                        toast(jsonObject.getString("info"))
                        modify_tv_submit.isEnabled = true
                    }
                    dismissProgressDialog()
                }
            }

        }
    }

    private fun postDataMoney() {
        // The amount and reason are sent as raw field text, untrimmed. The MONEY code makes the
        // reply reach the MONEY branch of the handler.
        NetworkUtils.mod_price(mContext,activityId, modify_et_number.text.toString(),modify_et_remark.text.toString(), MONEY, handler)
    }

    private fun postDataTime() {
        // Begin and end times come from the labels and are sent even when isTime is 1. In that
        // case they hold whatever the labels last showed.
        NetworkUtils.mod_time(mContext,activityId,isTime,modify_tv_beginTime.text.toString(),modify_tv_endTime.text.toString()
                ,modify_tv_deadTime.text.toString(), TIME, handler)
    }

    private fun postDataDay() {
        // The new day count is sent with the TIME code, so its reply is handled by the TIME
        // branch.
        NetworkUtils.mod_day(mContext,activityId, modify_et_number.text.toString(), TIME, handler)
    }
}
