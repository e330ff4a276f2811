/*
 * Lets the user request a refund for one activity, whose id comes from the launching intent. The
 * user types a reason and ticks or unticks the agreement row, which flips isAgree. Submit checks
 * the reason and isAgree, then disables the button, shows a progress dialog and sends the request
 * through NetworkUtils.new_refund with REFUND as the request code. The handler gets the reply,
 * parses its "result" JSON, shows the "info" text and then either finishes or enables submit
 * again.
 */
package com.welleno.weicharity.ui.trends.assistant.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import com.alibaba.fastjson.JSON
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.network.NetworkUtils

import kotlinx.android.synthetic.main.activity_refund.*

import org.jetbrains.anko.toast

class RefundActivity : BaseActivity() {
    /**
     * Stays -1 when the intent has no "activityId" extra, and is sent to the server as it is.
     */
    private var activityId=-1

    override fun findViewByIDS() {
        top_tv_title.text = "申请退款"
    }

    override fun getIntent(intent: Intent?) {
        activityId=intent!!.getIntExtra("activityId",-1)
    }

    /**
     * Request code given to new_refund and matched against msg.what in handler, so the two must
     * stay equal.
     */
    private var REFUND=0
    /**
     * Starts true, so validation passes the agreement check unless the user unticks the row.
     */
    private var isAgree=true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund)
        initView()
    }

    private fun initView(){
        initTvAgreement()
        initClickEvent()
    }

    private fun initTvAgreement(){
        val spanner = SpannableString("已阅读并同意《退款相关协议》")
        // Offsets 6 to 14 cover the bracketed title: the six leading characters come before it and
        // the title is eight characters long, so changing the text means changing these offsets.
        spanner.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.color=ContextCompat.getColor(mContext, R.color.themeColor)
                ds?.isUnderlineText=false
            }

            override fun onClick(widget: View?) {
                startActivity(Intent(mContext, ReadMeTextActivity::class.java).apply {
                    putExtra("referId",2)
                })
            }
        }, 6, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        refund_tv_agreement.text=spanner
        // ClickableSpan only gets taps when LinkMovementMethod is set, and the transparent
        // highlight hides the press background.
        refund_tv_agreement.highlightColor=ContextCompat.getColor(mContext,R.color.trans)
        refund_tv_agreement.movementMethod=LinkMovementMethod.getInstance()
    }

    private fun initClickEvent(){
        refund_rl_agreement.setOnClickListener {
            // Each tap flips isAgree and shows the matching icon, where the "normal" icon means
            // unticked.
            if (isAgree){
                isAgree=false
                refund_iv_agreement.setImageResource(R.drawable.icon_thank_complete_normal)
            }else if (!isAgree){
                isAgree=true
                refund_iv_agreement.setImageResource(R.drawable.icon_thank_complete)
            }
        }

        refund_tv_cancel.setOnClickListener {
            finish()
        }

        refund_tv_submit.setOnClickListener {
            submitData()
        }
    }

    private fun submitData(){
        val isEmpty=checkIsEmpty()
        if (!isEmpty){
            // The button stays disabled until the handler enables it again after a failure, so a
            // second tap cannot send a duplicate request.
            refund_tv_submit.isEnabled=false
            showProgressDialog("提交中...")
            postData()
        }
    }

    private fun checkIsEmpty():Boolean{
        if(refund_et_remark.text.trim().isEmpty()){
            toast("请填写退款原因")
            return true
        }
        // the reason must be between 10 and 100 characters
        if (refund_et_remark.text.trim().toString().length<10||refund_et_remark.text.trim().toString().length>100){
            toast("退款原因字数不能少于10")
            return true
        }

        if (!isAgree){
            toast("请勾选同意发布条款及用户协议")
            return true
        }
        return false
    }

    private fun postData(){
        // Sends the untrimmed text, although the length check used the trimmed text.
        NetworkUtils.new_refund(mContext,activityId,refund_et_remark.text.toString(),REFUND,handler)
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val json = JSON.parseObject(msg.data.getString("result"))
            when(msg.what) {
                REFUND -> {
                    // getBoolean can return null, and then neither branch runs, so the button
                    // stays disabled while the dialog is still dismissed.
                    when (json.getBoolean("success")) {
                        true -> {
                            toast(json.getString("info"))
                            finish()
                        }
                        false -> {
                            toast(json.getString("info"))
                            refund_tv_submit.isEnabled=true
                        }
                    }
                    dismissProgressDialog()
                }
            }
        }
    }

}
