/*
 * Resets a forgotten password in two steps: request an SMS code, then submit the phone number,
 * code and new password. Each request carries a message code, and `handler` branches on it once
 * the JSON reply arrives. A code reply of 21 starts a 60-second countdown on the send button, and
 * `isCountingDown` blocks resending until the countdown ends. A successful reset reply of 22
 * closes the activity. `onDestroy` cancels the timer.
 */
package com.welleno.weicharity.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.util.Log

import com.alibaba.fastjson.JSON
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.utils.RegValidateUtil

import kotlinx.android.synthetic.main.activity_my_forget_pw.*
import org.jetbrains.anko.toast

class ForgetPassWord : BaseActivity() {
    /**
     * Ticks once a second for 60 s and shows whole seconds left, e.g. 59999 ms shows 59.
     */
    private val timer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tv_sends.text = "已发送" + millisUntilFinished / 1000 + "秒"
        }

        override fun onFinish() {
            isCountingDown = false
            tv_sends.text = "获取验证码"
        }
    }
    /**
     * Set to true when the timer starts and to false in `onFinish`, so a code can be requested
     * again only after the countdown ends.
     */
    private var isCountingDown = false
    internal var handler: Handler = object : Handler() {
        // Reads the reply JSON string from the `result` key of `msg.data`, then branches on
        // `msg.what`, the code passed with the request.
        override fun handleMessage(msg: Message) {
            val data = msg.data
            val result = data.getString("result")
            val jsonObject = JSON.parseObject(result)
            Log.e("huang", "result==" + result!!)
            when (msg.what) {
                // On success the countdown starts; on failure the server's `info` text is shown.
                21//获取验证码
                -> {
                    val success = jsonObject.getBoolean("success")
                    if (success) {
                        if (timer != null) {

                            timer.start()
                            isCountingDown = true
                        }
                    } else {
                        toast(jsonObject.getString("info"))
                    }
                }
                22//忘记密码
                -> {
                    val success1 = jsonObject.getBoolean("success")
                    // Leaves the screen only when the server reports success; otherwise the user
                    // stays to correct the input.
                    if (success1) {
                        toast("操作成功")
                        finish()
                    } else {
                        toast(jsonObject.getString("info"))
                    }
                }
                // Handled the same way as 21.
                100 -> {

                    val success1 = jsonObject.getBoolean("success")
                    if (success1) {
                        if (timer != null) {
                            timer.start()
                            isCountingDown = true
                        }
                    } else {
                        toast(jsonObject.getString("info"))
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_forget_pw)
    }

    override fun onDestroy() {
        // Stops further ticks from writing to `tv_sends` after the activity is destroyed.
        timer.cancel()
        super.onDestroy()
    }


    override fun findViewByIDS() {
        top_tv_title.text = "忘记密码"
        tv_sends.setOnClickListener {
            if (isCountingDown) {
                toast("验证码已发送，请稍后再试")
            } else {
                // The code 21 routes this reply to the code branch of `handler`.
                NetworkUtilsHYY.MyCode1(mContext, et_nick_names.text.toString(), 1, 0, 21, handler)
            }
        }
        rtv_complete.setOnClickListener {
            // Trimming with `it <= ' '` strips spaces and control characters from both ends.
            val phone = et_nick_names.text.toString().trim { it <= ' ' }
            val cord = et_codes.text.toString().trim { it <= ' ' }
            val confirmPw = et_phone_regists.text.toString().trim { it <= ' ' }
            val loginPw = et_login_pws.text.toString().trim { it <= ' ' }
            if (et_nick_names.text.isEmpty() || !RegValidateUtil.validatePhone(phone)) {
                toast("请输入正确的手机号")
                return@setOnClickListener
            }
            if (et_codes.text.isEmpty()) {
                toast("请输入验证码")
                return@setOnClickListener
            }
            // The length check uses the trimmed value, so "   " passes `isEmpty` but fails with
            // length 0.
            if (et_phone_regists.text.isEmpty() || confirmPw.length < 6) {
                toast("新密码至少为6位")
                return@setOnClickListener
            }
            if (et_login_pws.text.isEmpty() || loginPw.length < 6) {
                toast("确认密码至少为6位")
                return@setOnClickListener
            }
            // After the match check, both password fields and the code are sent; 22 routes the
            // reply to the reset branch.
            if (confirmPw != loginPw) {
                toast("新密码和确认密码不一致")
                return@setOnClickListener
            } else {
                NetworkUtilsHYY.ForgetPw(this, phone, confirmPw, loginPw, cord, 22, handler)
            }
        }
    }

    override fun getIntent(data: Intent?) {
    }
}
