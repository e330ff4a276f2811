/*
 * Drives a donation or fundraising payment screen: it reads the activity, ad and mode from the
 * launching Intent, collects an amount, encouragement text and optional payer details, and pays
 * through Alipay or WeChat Pay. One Handler receives every asynchronous result, and the message's
 * what code picks the step: quick-reply and enrollment data, the server order for either payment
 * SDK, the Alipay SDK result, and the final record call whose reply opens PaySuccessActivity.
 * Alipay's outcome returns on a background thread posted into the Handler, while WeChat's returns
 * as an EventBus BaseResp event. The payment request object, the chosen payment type and the
 * anonymity flag are shared fields read when the request is built.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.modelpay.PayReq
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory
import com.welleno.weicharity.R
import com.welleno.weicharity.alipay.PayResult
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.HotInfo
import com.welleno.weicharity.bean.PageTopAd
import com.welleno.weicharity.bean.trendsDetails.Activity
import com.welleno.weicharity.bean.trendsDetails.EnrollInfo
import com.welleno.weicharity.bean.trendsDetails.QuickReply
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.simcpux.MD5
import com.welleno.weicharity.ui.appreciation.activity.MyGoodsDetailActivity
import com.welleno.weicharity.ui.home.activity.DetailsActivity
import com.welleno.weicharity.ui.home.activity.WebActivity
import com.welleno.weicharity.ui.mine.activity.MyVideoActivity
import com.welleno.weicharity.views.CustomDialog

import java.util.Random

import org.apache.http.NameValuePair
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast

/**
 * Screen state is filled by getIntent before initView runs, because initView computes the
 * remaining amount from activityInfo.
 */
class PayActivity : BaseActivity() {
    /**
     * Anonymity flag sent to the server: 0 named, 1 anonymous, toggled by the anonymous row.
     */
    private var isAnon: Int = 0
    private var isHasAd: Boolean = false
    internal var msgApi: IWXAPI? = null
    private var activityInfo: Activity = Activity()
    private var adInfo: PageTopAd = PageTopAd()
    private var enrollInfo: EnrollInfo = EnrollInfo()
    private var dataQuickReply: ArrayList<QuickReply> = ArrayList()
    /**
     * Screen mode from the Intent: 0 is a plain donation, 2 is joining a fundraiser with name,
     * phone and message; -1 means no extra was given.
     */
    private var type = -1
    private var activityId = -1
    /**
     * Remaining target (price minus raisePrice), set in initView; -1 only before that runs.
     */
    private var restMoney = -1
    /**
     * 支付类型：0代表阿里支付，1代表微信支付(默认为微信支付)
     */
    private var payment = 1
    private var tradeNo = ""
    /**
     * Default encouragement text, replaced at submit time only when the pep-talk field is
     * non-blank; clearing the field later keeps the earlier value.
     */
    private var pepTalk = "支持"
    /**
     * These values are Handler what codes and must stay distinct from each other and from 0 and 2;
     * the WeChat and Alipay order codes evaluate to 17 and 34.
     */
    private val QUICKREPLY = 1
    private val ENROLLINFO = 4
    private val SDK_PAY_FLAG = 10
    private val SDK_CHECK_FLAG = 200
    private val PAY_INFO = 30
    /**
     * 微信支付
     */
    private val WEI_CHAT_PAY = 1 * 17
    /**
     * 支付宝支付
     */
    private val ZHI_FU_BAO_PAY = 2 * 17

    /**
     * Created without a Looper argument, so it binds to the thread constructing the activity and
     * runs every branch on the UI thread, including results posted from the Alipay worker thread.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {

            // Network replies carry their JSON in the "result" data entry; only the network
            // branches read jsonObject, while the SDK result branch reads msg.obj.
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)

            if (msg.what == SDK_PAY_FLAG) {

                // msg.obj is the raw result string returned by PayTask.pay in doSign.
                val payResult = PayResult(msg.obj as? String)
                Log.e("huang", "(String) msg.obj===" + (msg.obj as? String))
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                val resultInfo = payResult.result// 同步返回需要验证的信息
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    Toast.makeText(this@PayActivity, "支付成功", Toast.LENGTH_SHORT).show()

                    // Records the donation on the server; its reply arrives later through this
                    // same Handler.
                    postData()


                    finish()
                    val intent = Intent(this@PayActivity, PaySuccessActivity::class.java)
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // "支付结果确认中"
                    Toast.makeText(this@PayActivity, "支付结果确认中", Toast.LENGTH_SHORT).show()
                } else {
                    // Re-enables the pay button so the user can try again after a failed or
                    // cancelled payment.
                    findViewById<TextView>(R.id.pay_tv_pay).isEnabled = true
                    // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                    Toast.makeText(this@PayActivity, "支付失敗", Toast.LENGTH_SHORT).show()
                }
            } else if (msg.what == SDK_CHECK_FLAG) {
                Toast.makeText(this@PayActivity, "检查结果为：" + msg.obj, Toast.LENGTH_LONG).show()
            } else if (msg.what == ZHI_FU_BAO_PAY) {
                // Server's Alipay order reply: on success the order string and signature go to
                // doSign; on failure only the pay button is re-enabled.
                val b = jsonObject.getBoolean("success")
                if (b == true) {
                    doSign(jsonObject.getString("orderInfoStr"), jsonObject.getString("sign"))
                } else if (b == false) {
                    findViewById<TextView>(R.id.pay_tv_pay).isEnabled = true
                }
            } else if (msg.what == WEI_CHAT_PAY) {
                // Fills the shared PayReq from the server's WeChat order reply; sendPayReq must
                // run after these assignments, and the outcome comes back through onEvent.
                req.prepayId = jsonObject.getString("prepayId")
                req.appId = jsonObject.getString("appId")
                req.partnerId = "YOUR_WECHAT_PARTNER_ID"
                req.packageValue = jsonObject.getString("packageStr")
                req.nonceStr = jsonObject.getString("nonceStr")
                req.timeStamp = jsonObject.getString("timestamp")
                req.sign = jsonObject.getString("paySign")
                sendPayReq()
            } else if (msg.what == 0) {
                // Reply to the final record call: on success it forwards the entered amount, the
                // recommended HotInfo list and the activity id to PaySuccessActivity and closes
                // this screen.
                val b = jsonObject.getBoolean("success")

                if (b == true) {
                    toast(jsonObject.getString("info"))

                    val commendList = JSON.parseArray(jsonObject.getString("list"), HotInfo::class.java) as ArrayList<HotInfo>
                    val intent = Intent(mContext, PaySuccessActivity::class.java)
                    intent.putExtra("price", findViewById<EditText>(R.id.pay_et_money).text.toString())
                    intent.putExtra("commendList", commendList)
                    intent.putExtra("activityId", activityId)
                    startActivity(intent)
                    finish()

                } else if (b == false) {
                    toast(jsonObject.getString("info"))
                    findViewById<TextView>(R.id.pay_tv_pay).isEnabled = true
                }
            } else if (msg.what == 2) {
                // Handled identically to code 0, so either reply code leads to the success screen.
                val b = jsonObject.getBoolean("success")
                if (b == true) {
                    toast(jsonObject.getString("info"))
                    val commendList = JSON.parseArray(jsonObject.getString("list"), HotInfo::class.java) as ArrayList<HotInfo>
                    val intent = Intent(mContext, PaySuccessActivity::class.java)
                    intent.putExtra("price", findViewById<EditText>(R.id.pay_et_money).text.toString())
                    intent.putExtra("commendList", commendList)
                    intent.putExtra("activityId", activityId)
                    startActivity(intent)
                    finish()

                } else if (b == false) {
                    toast(jsonObject.getString("info"))
                    findViewById<TextView>(R.id.pay_tv_pay).isEnabled = true
                }
            } else if (msg.what == QUICKREPLY) {
                // Replaces the cached quick replies wholesale, so a repeated load does not
                // duplicate entries; doComment reads this list.
                if (jsonObject.getBoolean("success") == true) {
                    dataQuickReply.clear()
                    val infoList = JSON.parseArray(jsonObject.getString("list"), QuickReply::class.java) as ArrayList<QuickReply>
                    dataQuickReply.addAll(infoList)
                }
            } else if (msg.what == ENROLLINFO) {
                // Pre-fills the payer fields with an existing enrollment for this activity.
                if (jsonObject.getBoolean("success") == true) {
                    enrollInfo = jsonObject.getObject("join", EnrollInfo::class.java)
                    changeUI()
                }
            }
        }
    }
    /**
     * Shared WeChat request, replaced in initView and populated only by the WEI_CHAT_PAY branch.
     */
    internal var req = PayReq()
    /**
     * Text buffer that genPayReq and genAppSign append signing details to.
     */
    internal var sb = StringBuffer()


    /**
     * Sets the title and payer-detail visibility by mode; mode 2 also requests existing enrollment
     * data, and any other mode leaves the layout unchanged.
     */
    override fun findViewByIDS() {
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.top_tv_title).text = "帮助TA"
                findViewById<LinearLayout>(R.id.pay_ll_payer_info).visibility = View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.top_tv_title).text = "参与筹款"
                findViewById<LinearLayout>(R.id.pay_ll_payer_info).visibility = View.VISIBLE
                getDataEnroll()
            }
        }
    }

    /**
     * 获取intent传来的数据
     *
     * @param intent
     */
    override fun getIntent(intent: android.content.Intent?) {
        // Precondition: the Intent must carry payAd and activityInfo as serializable extras,
        // because both casts are non-null and throw when an extra is absent.
        if (intent == null) {
            throw NullPointerException()
        }
        type = intent.getIntExtra("type", -1)
        activityId = intent.getIntExtra("activityId", -1)
        adInfo = intent.getSerializableExtra("payAd") as PageTopAd
        isHasAd = intent.getBooleanExtra("isHasPayAd", false)
        activityInfo = intent.getSerializableExtra("activityInfo") as Activity
    }

    /**
     * The layout is set before initView, which looks up its views, and the quick replies are
     * requested after the listeners exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        initView()
        getDataQuickReply()
    }

    /**
     * Wires the screen once: registers for EventBus, computes the remaining amount, creates the
     * WeChat API, shows the ad and attaches every listener.
     */
    private fun initView() {
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this)
        }
        // Example: price 1000 with raisePrice 400 gives restMoney 600, so checkIsEmpty rejects
        // 700.
        restMoney = (activityInfo.price.toInt() - activityInfo.raisePrice.toInt())
        req = PayReq()
        sb = StringBuffer()
        // Created with a null app id; sendPayReq registers the app id right before each request.
        msgApi = WXAPIFactory.createWXAPI(this, null)
        initTopAd()

        //监听
        findViewById<EditText>(R.id.pay_et_money).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Mirrors the amount into the summary and pay button, e.g. "50" shows 50元 and 可获50VV币;
            // the font tag is rendered by Html.fromHtml.
            override fun afterTextChanged(s: Editable?) {
                var str1 = "支持：<font color='#ff7d0f'>" + s + "元</font>"
                var str2 = "确认支付\n(可获" + s + "VV币)"
                // Empty text or a leading 0 both show 0, matching the checks in checkIsEmpty.
                if (s.toString() == "" || s.toString().startsWith("0")) {
                    str1 = "支持：<font color='#ff7d0f'>0元</font>"
                    str2 = "确认支付\n(可获0VV币)"
                }
                findViewById<TextView>(R.id.pay_tv_money).text = Html.fromHtml(str1)
                findViewById<TextView>(R.id.pay_tv_pay).text = str2
            }
        })
        findViewById<RelativeLayout>(R.id.pay_rl_choose_msg).setOnClickListener(View.OnClickListener { doComment() })
        // Flips isAnon between 0 and 1 and swaps the check icon to match.
        findViewById<LinearLayout>(R.id.pay_ll_anonymous).setOnClickListener(View.OnClickListener {
            when (isAnon) {
                0 -> {
                    isAnon = 1
                    findViewById<ImageView>(R.id.pay_iv_anonymous).setImageResource(R.drawable.icon_thank_complete)
                }
                1 -> {
                    isAnon = 0
                    findViewById<ImageView>(R.id.pay_iv_anonymous).setImageResource(R.drawable.icon_thank_complete_normal)
                }
            }
        })
        // The pay button only opens validation and confirmation; the payment starts from the
        // dialog's confirm button.
        findViewById<TextView>(R.id.pay_tv_pay).setOnClickListener(View.OnClickListener { submitData() })
        // The two payment rows are exclusive: each shows its own check mark, hides the other and
        // sets payment (1 WeChat, 0 Alipay).
        findViewById<RelativeLayout>(R.id.pay_rl_wx).setOnClickListener(View.OnClickListener {
            findViewById<ImageView>(R.id.pay_iv_wx_gou).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.pay_iv_zfb_gou).visibility = View.INVISIBLE
            payment = 1
        })
        findViewById<RelativeLayout>(R.id.pay_rl_zfb).setOnClickListener(View.OnClickListener {
            findViewById<ImageView>(R.id.pay_iv_wx_gou).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.pay_iv_zfb_gou).visibility = View.VISIBLE
            payment = 0
        })
    }

    /**
     * Shows the top ad only when the Intent said one exists; otherwise the ad area keeps its
     * layout visibility and gets no click handler.
     */
    private fun initTopAd() {
        if (isHasAd) {
            Glide.with(mContext).load(adInfo.picUrl).centerCrop().into(findViewById<View>(R.id.pay_iv_top_ad) as ImageView)
            findViewById<RelativeLayout>(R.id.pay_rl_top_ad).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.pay_rl_top_ad).setOnClickListener {
                // adType picks the destination, and link is reused as a URL, activity id, product
                // id, topic id or video URL; type 4 and unknown types do nothing.
                when (adInfo.adType) {
                    0 -> {
                        //图文
                        val intent = Intent(mContext, WebActivity::class.java)
                        intent.putExtra("url",adInfo.link)
                        startActivity(intent)
                    }
                    1 -> {
                        //故事
                        val intent = Intent(mContext, TrendsDetailsActivity::class.java)
                        // Story ads store a numeric activity id in link, parsed with toInt.
                        intent.putExtra("activityId", adInfo.link.toInt())
                        startActivity(intent)
                    }
                    2 -> {
                        //商品
                        val intent = Intent(mContext, MyGoodsDetailActivity::class.java)
                        intent.putExtra("productId",adInfo.link)
                        startActivity(intent)
                    }
                    3 -> {
                        //首页话题
                        val intent = Intent(mContext, DetailsActivity::class.java)
                        intent.putExtra("id",adInfo.link)
                        startActivity(intent)
                    }
                    4 -> {
                        //首页推广
                    }
                    5 -> {
                        //小视频
                        val intent = Intent(mContext, MyVideoActivity::class.java)
                        intent.putExtra("videoUrl",adInfo.link)
                        startActivity(intent)
                    }
                    // Posts the integer 901 on EventBus for another subscriber to act on, then
                    // closes this screen.
                    6 -> {
                        //发送901事件并关闭当前页
                        EventBus.getDefault().post(901)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Builds the choice list from the quick replies cached by the QUICKREPLY reply; if they have
     * not arrived yet, the dialog shows an empty list.
     */
    private fun doComment() {
        val strings = ArrayList<String>()
        for (i in 0 until dataQuickReply.size) {
            strings.add(dataQuickReply[i].getValue())
        }
        CustomDialog(mContext, object : CustomDialog.DataListener {
            override fun getData(bundle: Bundle) {
                // A chosen phrase overwrites the pep-talk field only when it is non-empty.
                if (bundle.getString("data").length > 0) {
                    findViewById<EditText>(R.id.pay_et_pep_talk).setText(bundle.getString("data"))
                }

            }
        }).builder().setTitle("选择鼓励的话")
                .setRecycleView(strings)
                .showDivideLine()
                .setButton1("取消", View.OnClickListener {  })
                .setButton2("确定", View.OnClickListener {  })
                .show()
    }

    /**
     * Runs the field checks, then asks for confirmation; the confirm button starts the payment
     * type selected at that moment.
     */
    private fun submitData() {
        if (!checkIsEmpty()) {
            CustomDialog(mContext).builder()
                    .setMsgTip("所支持的金额可以通过本平台获得等值商品或服务，请到答谢中心兑换。")
                    .showDivideLine()
                    .setButton1("取消", View.OnClickListener {  })
                    .setButton2("确定", View.OnClickListener {
                        when (payment) {
                            0 -> toAliPay()
                            1 -> toWeChatPay()
                        }
                    })
                    .show()

        }
    }

    /**
     * Returns true when a check fails, after showing a toast; false means the input is usable. As
     * a side effect it also captures pepTalk.
     */
    private fun checkIsEmpty(): Boolean {
        if (findViewById<EditText>(R.id.pay_et_money).text.trim { it <= ' ' }.length == 0) {
            toast("请填写支持金额")
            return true
        }
        // Any leading 0 is rejected, so "05" fails as well as "0".
        if (findViewById<EditText>(R.id.pay_et_money).text.toString().startsWith("0")) {
            toast("支持金额不能为0")
            return true
        }
        // Compares the whole-yuan amount against restMoney, e.g. 600 remaining rejects 601 and
        // accepts 600.
        if (findViewById<EditText>(R.id.pay_et_money).text.trim().toString().toInt() > restMoney) {
            toast("填写的金额不能超过剩余筹款金额" + restMoney + "元!")
            return true
        }

        if (findViewById<EditText>(R.id.pay_et_pep_talk).text.trim().isNotEmpty()) {
            pepTalk = findViewById<EditText>(R.id.pay_et_pep_talk).text.toString()
        }
        // Name and phone are required only when joining a fundraiser.
        if (type == 2) {
            if (findViewById<EditText>(R.id.pay_et_name).text.trim().isEmpty()) {
                toast("请输入您的姓名")
                return true
            }
            if (findViewById<EditText>(R.id.pay_et_phone).text.trim().isEmpty()) {
                toast("请输入您的联系电话")
                return true
            }
        }
        return false
    }

    /**
     * Copies the loaded enrollment into the name, phone and message fields.
     */
    private fun changeUI() {

        findViewById<EditText>(R.id.pay_et_name).setText(enrollInfo.name)
        findViewById<EditText>(R.id.pay_et_phone).setText(enrollInfo.phone)
        findViewById<EditText>(R.id.pay_et_msg).setText(enrollInfo.content)
    }

    /**
     * Loads the quick-reply list; the reply comes back as QUICKREPLY.
     */
    private fun getDataQuickReply() {
        NetworkUtils.list_ruickReply(mContext, 1, QUICKREPLY, handler)

    }
    /**
     * Loads the user's enrollment for activityId; the reply comes back as ENROLLINFO.
     */
    private fun getDataEnroll() {
        NetworkUtils.get_activityJoin(mContext, activityId, ENROLLINFO, handler)

    }

    /**
     * Records a paid support on the server: mode 0 sends the amount, text and anonymity, mode 2
     * adds name, phone and message; other modes send nothing.
     */
    private fun postData() {
        when (type) {
            0 -> NetworkUtils.new_userDon(mContext, activityId, findViewById<EditText>(R.id.pay_et_money).text.toString(), pepTalk, isAnon, type, handler)
            2 -> NetworkUtils.new_support(mContext, activityId, findViewById<EditText>(R.id.pay_et_money).text.toString(), pepTalk, isAnon, findViewById<EditText>(R.id.pay_et_name).text.toString(), findViewById<EditText>(R.id.pay_et_phone).text.toString(), findViewById<EditText>(R.id.pay_et_msg).text.toString(), type, handler)

        }
    }

    /**
     * Sends whatever the shared PayReq holds, without requesting a new server order.
     */
    private fun toWechatPay() {
        sendPayReq()
    }

    /**
     * Appends the current request signature to the text buffer.
     */
    private fun genPayReq() {
        sb.append("sign\n" + req.sign + "\n\n")
    }

    /**
     * Returns the MD5 digest of a random integer from 0 to 9999 as a nonce.
     */
    private fun genNonceStr(): String {
        val random = Random()
        return MD5.getMessageDigest((random.nextInt(10000)).toString().toByteArray())
    }

    /**
     * Unix time in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
     */
    private fun genTimeStamp(): Long {
        return System.currentTimeMillis() / 1000
    }

    /**
     * Joins the parameters in the given order as name=value&, appends the key= entry, and returns
     * the uppercase MD5 digest; for example a=1 and b=2 give "a=1&b=2&key=…" before hashing.
     */
    private fun genAppSign(params: List<NameValuePair>): String {
        val sb = StringBuilder()

        for (i in params.indices) {
            sb.append(params[i].name)
            sb.append('=')
            sb.append(params[i].value)
            sb.append('&')
        }
        sb.append("key=")
        sb.append("YOUR_WECHAT_API_KEY")

        // this.sb is the shared field buffer, while the local sb holds only the string being
        // signed.
        this.sb.append("sign str\n" + sb.toString() + "\n\n")
        val appSign = MD5.getMessageDigest(sb.toString().toByteArray()).toUpperCase()
        Log.e("orion", appSign)
        return appSign
    }

    /**
     * Registers the app id and then sends the filled PayReq; if msgApi is null both calls are
     * skipped.
     */
    private fun sendPayReq() {

        msgApi?.registerApp("YOUR_WECHAT_APP_ID")
        msgApi?.sendReq(req)
    }


    /**
     * Only signStr is passed to the SDK; sign is logged here.
     */
    private fun doSign(signStr: String, sign: String) {
        Log.e("huang", "sign===========" + sign)
        val payInfo = signStr
        Log.e("huang", "payInfo====" + payInfo)

        // PayTask.pay blocks until the user finishes, so it runs off the UI thread and returns its
        // result through the Handler.
        val payRunnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(this@PayActivity)
            // 调用支付接口，获取支付结果
            val result = alipay.pay(payInfo)

            // Sets only what and obj, so the SDK_PAY_FLAG branch reads the result from msg.obj.
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            handler.sendMessage(msg)
        }

        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * 获取签名方式 sign_type="RSA"
     *
     * @return
     */
    val signType: String
        get() = "sign_type=\"RSA\""


    /**
     * Requests a signed Alipay order with every form field; the reply arrives as ZHI_FU_BAO_PAY.
     */
    private fun toAliPay() {
        NetworkUtilsHYY.get_alipayOrder_sign(mContext, type, activityId, findViewById<EditText>(R.id.pay_et_money).text.toString(), pepTalk, isAnon, findViewById<EditText>(R.id.pay_et_name).text.toString(), findViewById<EditText>(R.id.pay_et_phone).text.toString(), findViewById<EditText>(R.id.pay_et_msg).text.toString(), ZHI_FU_BAO_PAY, handler)
    }

    /**
     * Requests a WeChat order with the same fields; the reply arrives as WEI_CHAT_PAY.
     */
    private fun toWeChatPay() {
        NetworkUtilsHYY.app_weixinOrder_pay(mContext, type, activityId, findViewById<EditText>(R.id.pay_et_money).text.toString(), pepTalk, isAnon, findViewById<EditText>(R.id.pay_et_name).text.toString(), findViewById<EditText>(R.id.pay_et_phone).text.toString(), findViewById<EditText>(R.id.pay_et_msg).text.toString(), WEI_CHAT_PAY, handler)
    }

    /**
     * Receives the WeChat payment result on the main thread; errCode 0 triggers the same postData
     * record step as an Alipay success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(resp: BaseResp) {
        if (resp.errCode === 0) {
            postData()
        }
    }

    /**
     * Unregisters from EventBus so a finished screen gets no more payment events.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
        }
    }

}
