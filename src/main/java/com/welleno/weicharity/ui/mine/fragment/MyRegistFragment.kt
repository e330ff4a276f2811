/*
 * Drives a phone-number registration screen: it collects the phone number, an image captcha, an
 * SMS or voice code and a password, and sends each request through NetworkUtilsHYY with a message
 * code and the shared handler. Every server reply comes back to that handler as a JSON string
 * under "result", and the handler branches on msg.what. The image captcha is requested as soon as
 * the view is built, and the key it returns in imgKey must arrive before the SMS request can carry
 * it. The flags isCountingDown, isSendBitmap and isSendVoiceCode are set by click listeners and
 * cleared by handler replies or the timer, which keeps one request of each kind in flight. A
 * successful registration stores the returned user and finishes the host activity.
 */
package com.welleno.weicharity.ui.mine.fragment

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.ui.home.activity.LoginActivity
import com.welleno.weicharity.ui.trends.assistant.activity.ReadMeTextActivity
import com.welleno.weicharity.utils.RegValidateUtil
import com.welleno.weicharity.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

class MyRegistFragment : BaseFragment() {

    /**
     * True while the 60 second SMS countdown runs; reset by the timer's onFinish and by
     * onDestroyView.
     */
    private var isCountingDown: Boolean = false
    var state = 0
    val SUPPORT = 1
    val INITIATE = 2
    val MESSAGE = 3
    /**
     * Set true when an image captcha request goes out and false when its reply is handled, so a
     * tap on the image only refreshes it when no request is pending.
     */
    private var isSendBitmap: Boolean = false//是否已经发送图形验证码

    var beginTime = ""
    var endTime = ""
    private var tv_send: TextView? = null
    var type = 0
    var filter_type = 0
    /**
     * The next three values and SEND_VOICE_CODE are msg.what codes that NetworkUtilsHYY hands back
     * to the handler, and each selects a branch there.
     */
    val NEXT_SUCCESS = 101
    val GET_IMGCODE_SUCCSE = 102
    val ACCREDIT_REGIST_SUCCESS = 103

    private var ll_voice: LinearLayout? = null
    val SEND_VOICE_CODE = 104
    private var userInfo: UserInfo? = null
    /**
     * Blocks repeated voice-code requests; after a successful reply it stays true until the
     * fragment is recreated, and only a failed reply clears it.
     */
    private var isSendVoiceCode: Boolean = false
    private var send_bitmap: ImageView? = null

    /**
     * Stores type and isAccredit in the arguments bundle and returns this so it can be chained
     * after construction; call it before the fragment is added, because onCreateViews reads type
     * from arguments without a null check.
     */
    fun init(type: Int, isAccredit: Boolean): MyRegistFragment {
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putBoolean("isAccredit", isAccredit)
        this.arguments = bundle
        return this
    }

    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {
        var view = inflater!!.inflate(R.layout.fragment_my_regist, container, false)
        type = arguments.getInt("type")
        initView(view)
        return view
    }

    private fun initView(view: View) {
        tv_send = view.findViewById(R.id.tv_send) as TextView
        ll_voice = view.findViewById(R.id.fragment_my_regist_ll_voice) as LinearLayout
        send_bitmap = view.findViewById(R.id.tv_send_bitmap) as ImageView
        (view.findViewById(R.id.fragment_myregist_rl_nick) as RelativeLayout).visibility = View.GONE
        (view.findViewById(R.id.tv_login) as TextView).text = "已有账号,直接登录"
        (view.findViewById(R.id.fragment_regist_protocol) as LinearLayout).visibility = View.VISIBLE
        (view.findViewById(R.id.fragment_my_regist_tv_voice) as TextView).setOnClickListener {
            // Checks run in order: already sent, empty number, then format; the flag is set before
            // the reply arrives, so a second tap during the request is refused.
            if (isSendVoiceCode) {
                this@MyRegistFragment.activity.toast("语音验证码已发送")
            } else
                if ((view.findViewById(R.id.et_phone_regist) as EditText).text.toString().length == 0) {
                    this@MyRegistFragment.activity.toast("请输入正确的手机号码")
                } else if (RegValidateUtil.validatePhone((view.findViewById(R.id.et_phone_regist) as EditText).text.toString())) {
                    isSendVoiceCode = true
                    // The number is trimmed of leading and trailing whitespace and control
                    // characters before sending, and the reply is routed to the SEND_VOICE_CODE
                    // branch.
                    NetworkUtilsHYY.SendVoiceCode(this@MyRegistFragment.activity, (view.findViewById(R.id
                            .et_phone_regist) as EditText).text.toString().trim { it <= ' ' }, "0", SEND_VOICE_CODE, handler)
                } else {
                    this@MyRegistFragment.activity.toast("请输入正确的手机号码")
                }
        }
        (view.findViewById(R.id.tv_login) as TextView).setOnClickListener {
            // Opens the login screen and finishes the current activity, so back does not return
            // here.
            val intent = Intent(this@MyRegistFragment.activity, LoginActivity::class.java)
            this@MyRegistFragment.startActivity(intent)
            this@MyRegistFragment.activity.finish()
        }
        (view.findViewById(R.id.tvss) as TextView).setOnClickListener {
            // Toggles the agreement flag and greys out or recolours the register button to match;
            // the img listener below repeats the same toggle, so both views stay in sync.
            if (isCheck) {//点击非同意
                (view.findViewById(R.id.img) as ImageView).setImageResource(R.drawable.icon_thank_complete_normal)
                isCheck = false
                (view.findViewById(R.id.rtv_regist) as RoundTextView).getDelegate().setBackgroundColor(ContextCompat.getColor
                (this@MyRegistFragment.activity, R.color.colorGray))
            } else {
                (view.findViewById(R.id.img) as ImageView).setImageResource(R.drawable.icon_thank_complete)
                isCheck = true
                (view.findViewById(R.id.rtv_regist) as RoundTextView).getDelegate().setBackgroundColor(ContextCompat.getColor
                (this@MyRegistFragment.activity, R.color.themeColor))
            }
        }
        (view.findViewById(R.id.tv_xieyi) as TextView).setOnClickListener {
            val intent = Intent(this@MyRegistFragment.activity, ReadMeTextActivity::class.java)
            intent.putExtra("referId", 5)
            this@MyRegistFragment.startActivity(intent)
        }
        // Requests the first captcha immediately; the reply fills imgKey and loads the image into
        // send_bitmap.
        NetworkUtilsHYY.GetImgcode(activity, handler, GET_IMGCODE_SUCCSE)
        isSendBitmap = true
        (view.findViewById(R.id.tv_send_bitmap) as ImageView).setOnClickListener {
            if (!isSendBitmap) {
                NetworkUtilsHYY.GetImgcode(activity, handler, GET_IMGCODE_SUCCSE)
                isSendBitmap = true
            }
        }
        (view.findViewById(R.id.tv_send) as TextView).setOnClickListener({
            // isCountingDown stays true from a successful SMS reply until the countdown ends or the
            // view is destroyed.
            if (isCountingDown) {
                this@MyRegistFragment.activity.toast("验证码已发送，请稍后再试")
            } else {

                if ((view.findViewById(R.id.et_phone_regist) as EditText).text.toString().length == 0) {
                    this@MyRegistFragment.activity.toast("请输入正确的手机号码")
                } else if (RegValidateUtil.validatePhone((view.findViewById(R.id.et_phone_regist) as EditText).text.toString())) {


                    // The image captcha text is required here because the SMS request sends it
                    // together with imgKey; 21 is the msg.what that the handler's first branch
                    // answers.
                    if ((view.findViewById(R.id.et_code_bitmap) as EditText).text.toString().length == 0) {
                        this@MyRegistFragment.activity.toast("您还未输入图形验证码")
                    } else
                        NetworkUtilsHYY.MyCode(this@MyRegistFragment.activity,
                                (view.findViewById(R.id.et_phone_regist) as EditText).text.toString(),
                                (view.findViewById(R.id.et_code_bitmap) as EditText).text.toString().trim { it <= ' ' },
                                imgKey, 0, 21, handler)

                } else {
                    this@MyRegistFragment.activity.toast("请输入正确的手机号码")
                }
            }
        })

        // Same toggle as the tvss listener, bound to the checkbox image itself.
        val img: ImageView = view.findViewById(R.id.img) as ImageView
        img.setOnClickListener {
            if (isCheck) {//点击非同意
                (view.findViewById(R.id.img) as ImageView).setImageResource(R.drawable.icon_thank_complete_normal)
                isCheck = false
                (view.findViewById(R.id.rtv_regist) as RoundTextView).getDelegate().setBackgroundColor(ContextCompat.getColor
                (this@MyRegistFragment.activity, R.color.colorGray))
            } else {
                (view.findViewById(R.id.img) as ImageView).setImageResource(R.drawable.icon_thank_complete)
                isCheck = true
                (view.findViewById(R.id.rtv_regist) as RoundTextView).getDelegate().setBackgroundColor(ContextCompat.getColor
                (this@MyRegistFragment.activity, R.color.themeColor))
            }


        }

        // Sets the hint and maximum length of the nickname field from type, for example 10
        // characters for 0 and 30 for 1 or 2; 3 sets only the hint, and any other value leaves the
        // layout defaults.
        when (type) {
            0 -> {
                (view.findViewById(R.id.et_nick_name) as EditText).hint = "昵称(不超过10个字)"
                (view.findViewById(R.id.et_nick_name) as EditText).filters = arrayOf(InputFilter.LengthFilter(10))
            }
            1 -> {
                (view.findViewById(R.id.et_nick_name) as EditText).hint = "企业名称"
                (view.findViewById(R.id.et_nick_name) as EditText).filters = arrayOf(InputFilter.LengthFilter(30))
            }
            2 -> {
                (view.findViewById(R.id.et_nick_name) as EditText).hint = "机构名称"
                (view.findViewById(R.id.et_nick_name) as EditText).filters = arrayOf(InputFilter.LengthFilter(30))
            }
            3 -> {
                (view.findViewById(R.id.et_nick_name) as EditText).hint = "政府部门名称"
            }
        }
        (view.findViewById(R.id.rtv_regist) as RoundTextView).setOnClickListener {
            // With the agreement unchecked the tap does nothing and no toast is shown, which the
            // grey button signals.
            if (isCheck) {
                if ((view.findViewById(R.id.et_phone_regist) as EditText).text.trim().length == 0
                        || !RegValidateUtil.validatePhone((view.findViewById(R.id.et_phone_regist) as EditText).text.toString())) {
                    this@MyRegistFragment.activity.toast("请输入正确的手机号")
                } else if ((view.findViewById(R.id.et_code) as EditText).text.trim().length == 0) {
                    this@MyRegistFragment.activity.toast("请输入验证码")
                } else if ((view.findViewById(R.id.et_login_pw) as EditText).text.trim().length == 0) {
                    this@MyRegistFragment.activity.toast("请输入密码")
                } else if ((view.findViewById(R.id.et_login_pw) as EditText).text.trim().length < 6) {
                    this@MyRegistFragment.activity.toast("密码长度至少为6位")
                } else if ((view.findViewById(R.id.et_login_repw) as EditText).text.toString().trim { it <= ' ' } != (view.findViewById
                (R.id.et_login_pw) as EditText).text.toString().trim { it <= ' ' }) {
                    this@MyRegistFragment.activity.toast("两次输入的密码不同")
                } else {
                    val nick_name = (view.findViewById(R.id.et_nick_name) as EditText).text.toString().trim { it <= ' ' }
                    val phones = (view.findViewById(R.id.et_phone_regist) as EditText).text.toString().trim { it <= ' ' }
                    val code = (view.findViewById(R.id.et_code) as EditText).text.toString().trim { it <= ' ' }
                    val pw = (view.findViewById(R.id.et_login_pw) as EditText).text.toString().trim { it <= ' ' }
                    val repw = (view.findViewById(R.id.et_login_repw) as EditText).text.toString().trim { it <= ' ' }
                    Log.i("regist", "nickName = " + nick_name + "   phone = " + phones + "   code = " + code)
                    // The request carries the phone, password, code and account type, and its
                    // reply comes back as ACCREDIT_REGIST_SUCCESS.
                    NetworkUtilsHYY.Register(this@MyRegistFragment.activity, phones, pw, code, type, ACCREDIT_REGIST_SUCCESS, handler)
                }
            }
        }
    }

    /**
     * 倒计时
     */
    private val timer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
        // Shows whole seconds left, rounded down: 45,300 ms remaining displays 45.
        override fun onTick(millisUntilFinished: Long) {
            tv_send!!.text = "已发送" + millisUntilFinished / 1000 + "秒"
        }
        // Clears the countdown flag so the next tap on tv_send can request a new code, and
        // restores the button text.
        override fun onFinish() {
            isCountingDown = false
            tv_send!!.text = "获取验证码"
        }
    }

    /**
     * 图形验证码信息
     */
    var imgKey: String = ""
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // With no activity attached, every reply except registration is dropped; the
            // registration reply is still handled so the login data is saved, and its delayed UI
            // steps use safe calls.
            if (activity == null && msg.what != ACCREDIT_REGIST_SUCCESS) return
            val result = msg.data.getString("result")
            // Each branch reads "success" from this object, and failure branches show its "info"
            // text.
            val jsonObject = JSON.parseObject(result)
            var success: Boolean
            Log.e("huang", "what==" + msg.what + " length==" + result!!.length)
            when (msg.what) {
                // Replies to the SMS code request sent with what 21 from tv_send. On success the
                // 60 second countdown starts, isCountingDown blocks further taps on tv_send, and
                // the voice code row is shown as a second way to get the code.
                21 -> {
                    success = jsonObject.getBoolean("success")
                    if (success) {
                        //验证码发送成功并走计时器
                        if (timer != null) {
                            timer.start()
                            isCountingDown = true
                            ll_voice!!.visibility = View.VISIBLE
                        }
                    } else {
                        this@MyRegistFragment.activity.toast(jsonObject.getString("info"))
                    }
                }
                // Handles a reply with what 100 the same way as 21, except that the voice code row
                // is not revealed.
                100 -> {
                    success = jsonObject.getBoolean("success")!!
                    if (success) {
                        //验证码发送成功并走计时器
                        if (timer != null) {
                            timer.start()
                            isCountingDown = true
                        }
                    } else {
                        this@MyRegistFragment.activity.toast(jsonObject.getString("info"))
                    }
                }
                GET_IMGCODE_SUCCSE//获取图形验证码
                -> {
                    success = jsonObject.getBoolean("success")
                    if (success) {
                        // The key is kept in imgKey for the SMS request and is also appended to
                        // the captcha URL to fetch the image.
                        imgKey = jsonObject.getString("key")
                        val imgPath = Constants.ServerUrl.create_img_code + imgKey

                        // The image is loaded as a GIF with disk caching disabled, so each new key
                        // fetches a fresh picture into send_bitmap.
                        Glide.with(activity)
                                .load(imgPath)
                                .asGif()
                                .skipMemoryCache(false)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(send_bitmap)
                    }
                    // Cleared whether or not the request succeeded, so a failed load can be
                    // retried by tapping the image.
                    isSendBitmap = false
                }
                // On success the user id and token are stored in Constants and persisted, and
                // event 836 is posted. 500 ms later the activity finishes with result code 101, the
                // same value as NEXT_SUCCESS.
                ACCREDIT_REGIST_SUCCESS//标准注册成功
                -> {
                    success = jsonObject.getBoolean("success")!!
                    if (success) {
                        // The user object sets the global userId and token, and MyApplication
                        // saves the phone as the login name, stores the full user, and records
                        // that this was not a third-party login.
                        userInfo = jsonObject.getObject("user", UserInfo::class.java)
                        Constants.userId = userInfo!!.id
                        Constants.token = userInfo!!.token
                        MyApplication.getInstance().saveLoginName(userInfo!!.phone)
                        MyApplication.getInstance().saveUserInfo(userInfo)
                        MyApplication.getInstance().updataIsThridLogin(false)
                        // Posts the Int 836 on the default EventBus for any subscriber registered
                        // for it.
                        EventBus.getDefault().post(836)
                        ((view?.findViewById(R.id.tv_login) as TextView?)?.postDelayed({
                            this@MyRegistFragment.activity?.toast("注册成功")
                            this@MyRegistFragment.activity?.setResult(101)
                            this@MyRegistFragment.activity?.finish()
                        }, 500))
                    } else if (activity != null) {
                        val info = jsonObject.getString("info")
                        ToastUtils.shortToast(activity, info)
                    }
                }
                SEND_VOICE_CODE//语音验证码

                -> {
                    // The flag was already set at tap time; a success keeps it, and a failure
                    // clears it so the user can ask again.
                    success = jsonObject.getBoolean("success")!!
                    if (success) {
                        ToastUtils.shortToast(activity, "语音验证码发送成功，请稍等")
                        isSendVoiceCode = true
                    } else {
                        val info = jsonObject.getString("info")
                        ToastUtils.shortToast(activity, info)
                        isSendVoiceCode = false
                    }
                }
            }
        }
    }

    /**
     * Starts as true, so the agreement begins checked and the register button is active until the
     * user unchecks it.
     */
    private var isCheck: Boolean = true//是否同意政策

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops onTick from writing into tv_send of the destroyed view, and clearing
        // the flag lets a recreated view send a code at once.
        timer.cancel()
        isCountingDown = false
    }

}
