/*
 * Lets a user bind a phone number and set a password. It loads an image captcha on start, requests
 * an SMS or voice code for the entered phone, then submits the phone, SMS code and password. Every
 * network call goes through NetworkUtilsHYY with a Handler and a what-code, and the reply comes
 * back as a JSON string under the "result" key, where it is dispatched by msg.what. After a
 * successful bind, the returned user is stored and a second request carrying type is sent to
 * handler1, which updates the stored user's type label and closes the screen. When isAccredit is
 * set, back and tv_next send only that type request.
 */
package com.welleno.weicharity.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.welleno.weicharity.R
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.utils.RegValidateUtil
import com.welleno.weicharity.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_change_phone1.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

class BindPhoneActivity : BaseActivity() {

    /**
     * Set true only when the SMS code reply succeeds and the timer starts, and cleared in the
     * timer's onFinish. While it is true, tapping tv_get_code2 only shows a toast.
     */
    private var isCountingDown: Boolean = false
    /**
     * Read from the intent extra in getIntent. It decides whether tv_next is shown and whether
     * back closes the screen or sends the type request.
     */
    private var isAccredit: Boolean = false

    private var userInfo: UserInfo? = null

    /**
     * Taken from the "type" extra, default 0, and sent as a string to Modify_my_info. Values 0 to
     * 3 map to a user type and label; any other value leaves the stored user's type unchanged.
     */
    private var type: Int = 0

    /**
     * True while a captcha request is outstanding, so tapping the image does nothing. It is reset
     * when the GET_IMGCODE_SUCCSE reply arrives, whether or not that reply succeeded, so a failed
     * load can be retried by tapping.
     */
    private var isSendBitmap: Boolean = false
    /**
     * These are what-codes for handler. The SMS code request (21) and the bind request (200) use
     * literal codes instead.
     */
    val GET_IMGCODE_SUCCSE = 101
    val NEXT_SUCCESS = 102

    val SEND_VOICE_CODE = 104

    private var isSendVoiceCode = false

    /**
     * Holds the key from the last captcha reply. It is used both in the captcha image URL and in
     * the MyCode request, so an SMS code request only matches the captcha shown after a successful
     * load.
     */
    private var imgKey: String = ""

    /**
     * In accredit mode back does not close at once. It sends the type request, and handler's
     * NEXT_SUCCESS branch closes the screen only on success; on failure it shows a toast and the
     * screen stays open.
     */
    override fun backClick(view: View?) {
        if (isAccredit)
            NetworkUtilsHYY.Modify_my_info(this,type.toString(),12,NEXT_SUCCESS,handler)
        else
            finish()
    }


    /**
     * Sets the title and tv_next visibility from isAccredit, wires every click listener, and fires
     * the first captcha request.
     */
    override fun findViewByIDS() {
        top_tv_title.text = "绑定手机号"

        if (isAccredit)
            tv_next.visibility = View.VISIBLE
        else
            tv_next.visibility = View.GONE

        tv_next.setOnClickListener {
            NetworkUtilsHYY.Modify_my_info(this,type.toString(),12,NEXT_SUCCESS,handler)
        }

        activity_change_tv_voice.setOnClickListener {
            if (isSendVoiceCode){
                toast("语音验证码已发送")
            }else{
                if (et_now_phone2.text.toString() != "" && RegValidateUtil.validatePhone(et_now_phone2.text.toString())) {
                    // The flag is set before the request, so a second tap while it is in flight
                    // shows the "already sent" toast. Only a failed reply clears it again.
                    isSendVoiceCode = true
                    NetworkUtilsHYY.SendVoiceCode(this,
                            et_now_phone2.text.toString().trim(),
                            "0",
                            SEND_VOICE_CODE, handler)
                } else {
                    toast("请输入正确的手机号码")
                }
            }
        }

        // The initial captcha fetch. Marking it as sent stops a tap on the image from starting a
        // second request before this reply arrives.
        NetworkUtilsHYY.GetImgcode(this,
                handler, GET_IMGCODE_SUCCSE)
        isSendBitmap = true

        tv_get_code1.setOnClickListener {
            if (!isSendBitmap) {
                NetworkUtilsHYY.GetImgcode(this, handler, GET_IMGCODE_SUCCSE)
                isSendBitmap = true
            }
        }

        tv_get_code2.setOnClickListener {
            if (isCountingDown) {
                toast("验证码已发送，请稍后再试")
            } else {
                // A phone is accepted only if it is non-empty and passes
                // RegValidateUtil.validatePhone, and the captcha text must be non-blank after
                // trimming.
                if (et_now_phone2.text.toString() != "" && RegValidateUtil.validatePhone(et_now_phone2.text.toString())) {
                    if (TextUtils.isEmpty(et_code_change_phone2.text.toString().trim())) {
                        toast("请先输入图片验证码")
                    } else {
                        // Sends the phone, the captcha text and imgKey. The 21 is the what-code
                        // whose reply starts the countdown in handler.
                        NetworkUtilsHYY.MyCode(this@BindPhoneActivity, et_now_phone2.text.toString(),
                                et_code_change_phone2.text.toString().trim(),
                                imgKey, 0, 21, handler)
                    }
                } else {
                    toast("请输入正确的的手机号码")
                }
            }

        }

        rtv_sure2.setOnClickListener {
            // Checks run in this order: valid phone, SMS code present, password non-blank, trimmed
            // password length at least 6, then match. For example, " abc12 " trims to 5 characters
            // and gets the length toast.
            if (et_now_phone2.text.toString() != "" && RegValidateUtil.validatePhone(et_now_phone2.text.toString())) {

                if (et_code_change_phone2.text.toString().isEmpty()) {
                    toast("请先输入图片验证码")
                }

                if (et_code_change_phone3.text.toString().isEmpty()) {
                    toast("请输入手机验证码")
                } else {
                    if (et_now_password.text.toString().trim() == "") {
                        toast("请输入密码")
                    } else if (et_now_password.text.toString().trim().length < 6) {
                        toast("密码长度至少为6位")
                    } else if (et_now_repasswrod.text.toString().trim() != et_now_password.text.toString().trim()) {
                        toast("两次输入的密码不同")
                    } else {
                        val phone = et_now_phone2.text.toString().trim()
                        val code = et_code_change_phone3.text.toString().trim()
                        val pw = et_now_password.text.toString().trim()
                        val repw = et_now_repasswrod.text.toString().trim()
                        // All fields are trimmed before sending. The reply arrives in handler
                        // under what-code 200.
                        NetworkUtilsHYY.BindPhone(this@BindPhoneActivity, phone, code, null, "true",pw,repw, 200, handler)
                    }
                }
            } else {
                toast("请输入正确的手机号码")
            }

        }

    }

    /**
     * Created with no Looper argument, so it uses the looper of the thread that constructs the
     * activity. Views are touched directly in every branch.
     */
    internal var handler: Handler = object : Handler() {

        // Receives only the type request sent after a successful bind. Unlike handler's
        // NEXT_SUCCESS branch, it schedules finish after 500 ms whether or not that request
        // succeeded.
        internal var handler1: Handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                val result = msg.data.getString("result")
                val jsonObject = JSON.parseObject(result)
                Log.e("huang", "what==${msg.what}")
                if (msg.what == NEXT_SUCCESS) {
                    val b = jsonObject.getBoolean("success")
                    if (b) {

                        val user =
                                MyApplication.getInstance().readLoginUser()
                        // Maps type 0 to 3 onto the numeric type and a display label on the stored
                        // user; other values fall through without change.
                        when (type) {
                            0 -> {
                                user.type = 0
                                user.typeStr = "个人"
                            }
                            1 -> {
                                user.type = 1
                                user.typeStr = "企业"
                            }
                            2 -> {
                                user.type = 2
                                user.typeStr = "机构"
                            }
                            3 -> {
                                user.type = 3
                                user.typeStr = "政府"
                            }
                        }

                        // Refreshes the global userId and token from the stored user, saves the
                        // phone as the login name, persists the user and posts the integer 836 on
                        // the default EventBus.
                        Constants.userId = user.id
                        Constants.token = user.token
                        MyApplication.getInstance().saveLoginName(user.phone)
                        MyApplication.getInstance().saveUserInfo(user)
                        EventBus.getDefault().post(836)

                        MyApplication.getInstance().saveUserInfo(user)
                    } else {
                        val error = jsonObject.getString("info")
                        ToastUtils.shortToast(this@BindPhoneActivity, error)
                    }

                    // The 500 ms delay, scheduled on a view, lets the toast and event settle
                    // before the activity closes.
                    et_now_phone2.postDelayed({
                        finish()
                    },500)
                }
            }
        }

        // 60 second countdown on the "get code" button after an SMS code was sent
        private val timer = object : CountDownTimer(60000, 1000) {
            // Shows the remaining whole seconds by integer division: 59400 ms left gives 59.
            override fun onTick(millisUntilFinished: Long) {

                tv_get_code2.text = "已发送" + millisUntilFinished / 1000 + "秒"
            }

            // At 60 s the flag clears and the button label is restored, so another SMS code can be
            // requested.
            override fun onFinish() {
                isCountingDown = false
                tv_get_code2.text = "获取验证码"
            }
        }

        override fun handleMessage(msg: Message) {
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            Log.e("huang", "what==${msg.what}")

            val what = msg.what
            // 21: SMS code request, 200: bind phone request
            if (what == 21) {
                val b = jsonObject.getBoolean("success")
                if (b) {
                    if (timer != null) {
                        // The countdown, the busy flag and the voice-code option all start only
                        // after a successful SMS code reply.
                        timer.start()
                        isCountingDown = true
                        activity_change_ll_voice.visibility = View.VISIBLE
                    }
                } else {
                    toast(jsonObject.getString("info"))

                }
            } else if (what == 200) {
                val success = jsonObject.getBoolean("success")
                if (success) {
                    // The bound user comes from the reply's "user" object and replaces the stored
                    // login data (userId, token, login name and user info) before the event and
                    // toast.
                    userInfo = jsonObject.getObject("user", UserInfo::class.java)
                    Constants.userId = userInfo!!.id
                    Constants.token = userInfo!!.token
                    MyApplication.getInstance().saveLoginName(userInfo!!.phone)
                    MyApplication.getInstance().saveUserInfo(userInfo)
                    EventBus.getDefault().post(836)
                    ToastUtils.shortToast(this@BindPhoneActivity, "绑定手机号成功")
                    // The follow-up type request is routed to handler1, not handler, so its reply
                    // closes the screen even if it fails.
                    NetworkUtilsHYY.Modify_my_info(this@BindPhoneActivity,type.toString(),12,NEXT_SUCCESS,
                            handler1)
                } else {
                    ToastUtils.shortToast(this@BindPhoneActivity, jsonObject.getString("info"))
                }

            }  else if (what==GET_IMGCODE_SUCCSE){
                val b = jsonObject.getBoolean("success")
                if (b){
                    imgKey = jsonObject.getString("key")
                    // The key is appended to the captcha URL. Glide loads it as a GIF with disk
                    // caching off, so each new key is fetched fresh.
                    Glide.with(this@BindPhoneActivity)
                            .load(Constants.ServerUrl.create_img_code+imgKey)
                            .asGif()
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(tv_get_code1)

                }
                // Reset on success or failure so the image tap can request a new captcha.
                isSendBitmap = false

            } else if (what==NEXT_SUCCESS){
                // Reached from backClick or tv_next in accredit mode; the screen closes only when
                // success is true.
                val b = jsonObject.getBoolean("success")
                if (b){
                    val user =
                            MyApplication.getInstance().readLoginUser()
                    when (type) {
                        0 -> {
                            user.type = 0
                            user.typeStr = "个人"
                        }
                        1 -> {
                            user.type = 1
                            user.typeStr = "企业"
                        }
                        2 -> {
                            user.type = 2
                            user.typeStr = "机构"
                        }
                        3 -> {
                            user.type = 3
                            user.typeStr = "政府"
                        }
                    }

                    Constants.userId = user.id
                    Constants.token = user.token
                    MyApplication.getInstance().saveLoginName(user.phone)
                    MyApplication.getInstance().saveUserInfo(user)
                    EventBus.getDefault().post(836)

                    MyApplication.getInstance().saveUserInfo(user)

                    et_now_phone2.postDelayed({
                        finish()
                    },500)

                }else{
                    ToastUtils.shortToast(this@BindPhoneActivity, jsonObject.getString("info"))
                }
            }else if (what==SEND_VOICE_CODE){
                val success = jsonObject.getBoolean("success")
                // Success keeps the voice flag set. Failure clears it so the user can tap again.
                if (success){
                    ToastUtils.shortToast(this@BindPhoneActivity, "语音验证码发送成功，请稍等")
                    isSendVoiceCode = true
                }else{
                    ToastUtils.shortToast(this@BindPhoneActivity, jsonObject.getString("info"))
                    isSendVoiceCode = false
                }
            }
        }
    }


    override fun getIntent(intent: Intent?) {
        // Throws if the intent is null. isAccredit must be set before findViewByIDS runs, or
        // tv_next visibility will not reflect it.
        isAccredit = intent!!.getBooleanExtra("isAccredit", false)
        type = intent.getIntExtra("type", 0)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates activity_change_phone1, whose synthetic view properties every listener and
        // handler branch uses.
        setContentView(R.layout.activity_change_phone1)

    }
}
