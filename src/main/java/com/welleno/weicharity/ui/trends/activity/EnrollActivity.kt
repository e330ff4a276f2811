/*
 * Lets a user sign up for an activity with a name, phone and message. getIntent stores activityId,
 * and onCreate wires the submit button and requests any existing sign-up tagged ENROLLINFO, whose
 * reply prefills the three fields. Submitting validates name and phone, disables the button, shows
 * a progress dialog and posts the form tagged ENROLL. On success the reply's sign-in details go to
 * EnrollSuccessActivity and this screen finishes; on failure the server's info text is toasted and
 * the button is re-enabled.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.trendsDetails.EnrollInfo
import com.welleno.weicharity.network.NetworkUtils
import kotlinx.android.synthetic.main.activity_enroll.*
import org.jetbrains.anko.toast

class EnrollActivity : BaseActivity() {
    /**
     * ENROLL and ENROLLINFO are the msg.what values handler uses to route replies, so the two must
     * stay distinct.
     */
    private var ENROLL = 0
    /**
     * Replaced wholesale by the "join" object of a successful ENROLLINFO reply and then copied
     * into the fields by changeUI.
     */
    private var enrollInfo = EnrollInfo()
    /**
     * Stays -1 when the intent carries no activityId, and that value is still sent in both
     * requests.
     */
    private var activityId: Int = -1
    private val ENROLLINFO = 1
    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).text = "报名"
    }

    override fun getIntent(intent: Intent?) {
        // The !! throws if this is called with a null intent.
        activityId = intent!!.getIntExtra("activityId", -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enroll)
        initView()
        getDataEnroll()
    }


    private fun initView() {
        enroll_tv_enroll.setOnClickListener { submitData() }
    }

    private fun submitData() {
        if (checkIsEmpty()) {
            return
        }
        // Disabling first stops a second tap from posting a duplicate sign-up; only the failure
        // branch re-enables it, because success finishes the screen.
        enroll_tv_enroll.isEnabled = false
        showProgressDialog("提交中...")
        postData()
    }

    /**
     * Returns true when something is missing, checking in order, so with both blank only the name
     * toast shows. Trimming means a field of spaces counts as empty, though postData sends the
     * untrimmed text.
     */
    private fun checkIsEmpty(): Boolean {
        when {
            enroll_et_name.text.trim().isEmpty() -> {
                toast("请填写姓名")
                return true
            }
            enroll_et_phone.text.trim().isEmpty() -> {
                toast("请填写联系电话")
                return true
            }
            else -> return false
        }
    }

    internal var handler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            var result = msg.data.getString("result")
            val mJson = JSON.parseObject(result)
            when {
                msg.what == ENROLL -> {
                    // The progress dialog is dismissed below whatever success holds, including a
                    // missing key.
                    val suc: Boolean? = mJson.getBoolean("success")
                    when {
                        suc == true -> {
                            Log.i("hong", "成功")
                            val address = mJson.getString("address") //签到地址
                            val beginTime = mJson.getString("beginTimeStr") //开始时间
                            val endTime = mJson.getString("endTimeStr") //结束时间
                            val isTime = mJson.getIntValue("isTime") //是否限制时间内签到
                            var intent = Intent(mContext, EnrollSuccessActivity::class.java)
                            intent.putExtra("address", address)
                            intent.putExtra("beginTime", beginTime)
                            intent.putExtra("endTime", endTime)
                            intent.putExtra("isTime", isTime)
                            intent.putExtra("activityId", activityId)
                            startActivity(intent)
                            // Finishing removes the form from the back stack, so Back from the
                            // success screen does not return here.
                            finish()
                        }
                        suc == false -> {
                            var toast = mJson.getString("info")
                            toast(toast)
                            enroll_tv_enroll.isEnabled = true
                        }
                    }
                    dismissProgressDialog()
                }
                // A failed or missing prefill is ignored and leaves the fields as typed.
                msg.what == ENROLLINFO -> {
                    val suc: Boolean? = mJson.getBoolean("success")
                    when {
                        suc == true -> {
                            enrollInfo = mJson.getObject("join", EnrollInfo::class.java)
                            changeUI()
                        }
                    }
                }
            }


        }
    }

    private fun getDataEnroll() {
        NetworkUtils.get_activityJoin(mContext, activityId, ENROLLINFO, handler)
    }

    private fun postData() {
        // All three fields are sent as raw text; only name and phone were checked, so the message
        // may be empty.
        NetworkUtils.new_activityJoin(mContext, activityId, enroll_et_name.text.toString(), enroll_et_phone.text.toString(), enroll_et_msg.text.toString(), ENROLL, handler)

    }

    private fun changeUI() {
        enroll_et_name.setText(enrollInfo.name)
        enroll_et_phone.setText(enrollInfo.phone)
        enroll_et_msg.setText(enrollInfo.content)
    }


}
