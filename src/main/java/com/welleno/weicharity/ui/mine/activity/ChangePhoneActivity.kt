/*
 * Lets a signed-in user move the account to a new phone number by firing four kinds of server
 * request from button clicks and routing every reply into one Handler. During setup the screen
 * requests an image captcha at once; that reply stores imgKey and shows the image, and the key
 * then travels with the SMS-code request. A successful SMS-code reply starts a 60-second
 * CountDownTimer and reveals the voice-code row. The bind reply saves the returned user and closes
 * the screen, while flags shared by the click listeners, the handler and the timer block repeat
 * requests.
 */
package com.welleno.weicharity.ui.mine.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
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

import kotlinx.android.synthetic.main.activity_change_phone.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

class ChangePhoneActivity : BaseActivity() {
    /**
     * Set when an SMS-code reply reports success and cleared only by the timer's onFinish, so the
     * get-code button stays locked for the 60 seconds.
     */
    private var isCountingDown = false//是否已经发送验证码
    /**
     * True from the moment a captcha request is sent until its reply arrives in the handler,
     * whether it succeeded or not; taps on the image do nothing meanwhile.
     */
    private var isSendBitmap = false//图片验证码是否正在请求
    /**
     * Raised before the voice request goes out and lowered by the handler only when the server
     * reports failure, so after a successful send no further voice request leaves this screen.
     */
    private var isSendVoiceCode = false//是否已经发送语音验证码
    private var userInfo: UserInfo? = null

    /**
     * Message codes that the handler switches on; the network helpers tag their replies with them.
     * The SMS-code and bind replies use the literal codes 21 and 200 instead.
     */
    val GET_IMGCODE_SUCCSE = 101//图片验证码
    val SEND_VOICE_CODE = 104//语音验证码

    /**
     * Key of the current image captcha; it forms the image URL and is sent with the SMS-code
     * request so the server can match the typed captcha against it.
     */
    private var imgKey: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)
    }

    override fun onDestroy() {
        // Cancelled first so a pending tick cannot write to the button after the activity is gone.
        timer.cancel()
        super.onDestroy()
    }

    override fun getIntent(intent: Intent?) {


    }


    override fun findViewByIDS() {
        top_tv_title.text="换绑手机号"
        activity_change_tv_voice1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (isSendVoiceCode) {
                    toast("语音验证码已发送")
                    return
                }
                // Both numbers must pass RegValidateUtil.validatePhone, et_now_phone22 first and
                // et_now_phone21 second; either failure gives the same toast and sends nothing.
                if (et_now_phone22.text.toString().isEmpty() || !RegValidateUtil.validatePhone(et_now_phone22.text.toString())) {
                    toast("请输入正确的的手机号码")
                } else {
                    if (et_now_phone21.text.toString().isEmpty() || !RegValidateUtil.validatePhone(et_now_phone21.text.toString())) {
                        toast("请输入正确的的手机号码")
                    } else {
                        isSendVoiceCode = true
                        // The voice code goes to et_now_phone21, the number the bind request
                        // treats as the new phone.
                        NetworkUtilsHYY.SendVoiceCode(this@ChangePhoneActivity,et_now_phone21.text.toString().trim(),"0",SEND_VOICE_CODE,handler)
                    }
                }
            }
        })
        /*图片验证码*/
        NetworkUtilsHYY.GetImgcode(this, handler, GET_IMGCODE_SUCCSE)
        // Marks the first captcha load as pending so a tap on the image before its reply arrives
        // is ignored.
        isSendBitmap = true
        tv_get_code11.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                /*重新获取验证码*/
                if (!isSendBitmap) {
                    NetworkUtilsHYY.GetImgcode(this@ChangePhoneActivity, handler, GET_IMGCODE_SUCCSE)
                    isSendBitmap = true
                }
            }
        })
        /*获取验证码*/
        tv_get_code21.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                if (isCountingDown) {
                    toast("验证码已发送，请稍后再试")
                    return
                }
                if (et_now_phone22.text.toString().isEmpty() || !RegValidateUtil.validatePhone(et_now_phone22.text.toString())) {
                    toast("请输入正确的的手机号码")
                } else {
                    if (et_now_phone21.text.toString().isEmpty() || !RegValidateUtil.validatePhone(et_now_phone21.text.toString())) {
                        toast("请输入正确的的手机号码")
                    } else {
                        if (et_code_change_phone21.text.toString().isEmpty()) {
                            toast("请先输入图片验证码")
                        } else {
                            // Tagged 21 so the reply lands in the handler's first branch; imgKey
                            // keeps its initial value until the first captcha reply has been
                            // handled.
                            NetworkUtilsHYY.MyCode(this@ChangePhoneActivity,
                                    et_now_phone21.text.toString(), et_code_change_phone21.text.toString().trim(), imgKey, 0, 21, handler)
                        }
                    }
                }

            }
        })

        /*绑定手机号码*/
        rtv_sure21.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Checks run in the order old number, new number, image captcha, SMS code; the
                // first failure shows its toast and stops.
                if (et_now_phone22.text.toString().isEmpty() || !RegValidateUtil.validatePhone(et_now_phone22.text.toString())) {
                    toast("请输入正确的手机号码")
                } else {
                    if (et_now_phone21.text.toString().isEmpty() || !RegValidateUtil.validatePhone(et_now_phone21.text.toString())) {
                        toast("请输入正确的手机号码")
                    } else {
                        if (et_code_change_phone21.text.toString().isEmpty()) {
                            toast("请先输入图片验证码")
                        } else {
                            if (et_code_change_phone31.text.toString().isEmpty()) {
                                toast("请输入手机验证码")
                            } else {
                                val oldphone = et_now_phone22.text.toString().trim()
                                val newPhone = et_now_phone21.text.toString().trim()
                                val codeNew = et_code_change_phone31.text.toString().trim()
                                val password = ""
                                val repassword = ""
                                // The old number comes from et_now_phone22 and the new one from
                                // et_now_phone21, both trimmed; the reply is tagged 200.
                                NetworkUtilsHYY.BindPhone(this@ChangePhoneActivity,
                                        newPhone,codeNew,oldphone,"false",password,repassword,200,handler)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Each reply carries its JSON text under the bundle key "result", which is parsed once before
     * the switch so every branch reads from the same jsonObject.
     */
    internal var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            val b: Bundle
            b = msg.data
            val result = b.getString("result")
            var jsonObject = JSON.parseObject(result)
            Log.e("huang", "what==" + msg.what + " length==" + result!!.length)
            when (msg.what) {
                // SMS code accepted: start the 60-second lock and show the voice-code row as a
                // second way to receive the code; on failure the server's info text is shown.
                21 -> {
                    if (jsonObject.getBoolean("success")) {
                        if (timer == null) return
                        timer.start()
                        isCountingDown = true
                        activity_change_ll_voice1.visibility= View.VISIBLE
                    } else {
                        toast(jsonObject.getString("info"))
                    }
                }
                // On success the returned user becomes the session: its id and token go into
                // Constants, its phone becomes the saved login name, and the integer 836 is posted
                // on the default EventBus before the screen closes. On failure the server's info
                // text is shown.
                200 -> {
                    val success = jsonObject.getBoolean("success")!!
                    if (success) {
                        userInfo = jsonObject.getObject("user", UserInfo::class.java)
                        Constants.userId = userInfo!!.getId()
                        Constants.token = userInfo!!.getToken()
                        MyApplication.getInstance().saveLoginName( userInfo!!.phone)
                        MyApplication.getInstance().saveUserInfo(userInfo)
                        EventBus.getDefault().post(836)
                        ToastUtils.shortToast(this@ChangePhoneActivity,"绑定手机号成功")
                        finish()
                    } else {
                        var errorInfo = jsonObject.getString("info")
                        ToastUtils.shortToast(this@ChangePhoneActivity,errorInfo)
                    }

                }

                // On success the key is stored and the GIF at create_img_code plus the key is
                // loaded with disk caching off, so each refresh fetches a new picture. The pending
                // flag is cleared either way, so a tap can request another.
                GET_IMGCODE_SUCCSE -> {
                    var body = jsonObject.getBoolean("success")
                    if (body) {
                        imgKey = jsonObject.getString("key");
                        Glide.with(this@ChangePhoneActivity).load(Constants.ServerUrl.create_img_code + imgKey).asGif()
                                .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(tv_get_code11)
                    }
                    isSendBitmap = false

                }
                // Failure resets the flag so the user can ask for a voice code again; success
                // leaves it set.
                SEND_VOICE_CODE -> {
                     var success = jsonObject.getBoolean("success")!!
                        if(success){
                            ToastUtils.shortToast(this@ChangePhoneActivity,"语音验证码发送成功，请稍等")
                            isSendVoiceCode = true
                        }else{
                            var errorInfo = jsonObject.getString("info")
                            ToastUtils.shortToast(this@ChangePhoneActivity,errorInfo)
                            isSendVoiceCode = false
                        }

                }
            }
        }
    }

    /**
     * Runs 60 seconds in 1-second ticks and shows whole seconds left, e.g. 42,500 ms left gives
     * 42. When it finishes it unlocks the get-code button and restores its text.
     */
    private val timer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tv_get_code21.setText("已发送" + millisUntilFinished / 1000 + "秒")
        }

        override fun onFinish() {
            isCountingDown = false
            tv_get_code21.setText("获取验证码")
        }
    }
}
