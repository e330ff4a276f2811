/*
 * Builds the profile tab: it inflates the layout, binds the views and gives most entries a click
 * handler that opens the matching screen, or, when readLoginUser() returns null, shows a login
 * prompt and opens LoginActivity. On each resume, a logged-in user starts a profile request whose
 * reply comes back to handler as message what 22. A logged-out user gets the placeholder state
 * from ChangeUI1 instead. The reply fills userInfo and levelStr, and then ChangeUI copies userInfo
 * into the views. Editing the signature sends a second request, answered as what 23, which updates
 * the label and the stored login user.
 */
package com.welleno.weicharity.ui.mine.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.PhotoView.PhotoViewActivity
import com.flyco.roundview.RoundRelativeLayout
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.ui.home.activity.DetailsActivity
import com.welleno.weicharity.ui.home.activity.LoginActivity
import com.welleno.weicharity.ui.mine.activity.MyCollectionsActivity
import com.welleno.weicharity.ui.mine.activity.MyHasChangedActivity
import com.welleno.weicharity.ui.mine.activity.MySupportActivity
import com.welleno.weicharity.ui.mine.activity.MyTrendsActivity
import com.welleno.weicharity.ui.mine.activity.MyVVMoneyActivity
import com.welleno.weicharity.ui.mine.activity.QuestionActivity
import com.welleno.weicharity.ui.mine.activity.SettingActivity
import com.welleno.weicharity.views.CustomDialog

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

/**
 * Implements View.OnClickListener, but every click in this screen is wired through the lambdas set
 * in initView.
 */
class MineFragment : BaseFragment(), View.OnClickListener {

    var sign: TextView? = null
    var name: TextView? = null
    var raiseCount: TextView? = null
    var supportCount: TextView? = null
    var balance: TextView? = null
    var exchangeCount: TextView? = null
    var collectCount: TextView? = null
    var typeStr: RoundTextView? = null
    var isStar: RoundTextView? = null
    var contents: TextView? = null
    var userLevelName: RoundTextView? = null

    /**
     * Avatar view that Glide loads into; ChangeUI loads the user's picture and ChangeUI1 loads the
     * default icon.
     */
    var picUrl: CircleImageView? = null
    /**
     * Unread-message badge; handler shows it only when the reply's notifyCount is above zero.
     */
    var notifyCount: RoundTextView? = null
    /**
     * Image list passed to PhotoViewActivity when the avatar is tapped; ChangeUI and ChangeUI1
     * each reset it to hold exactly one URL.
     */
    var picList: ArrayList<String> = arrayListOf()
    /**
     * Level description from the last what-22 reply, shown when the level label is tapped; it
     * stays empty until a reply succeeds.
     */
    var levelStr: String = ""
    var tv_phone: TextView? = null
    /**
     * When false, the next onResume skips the profile request; onResume sets it back to true, so
     * isChange(false) suppresses only one refresh.
     */
    var isChange = true

    var ll_id: LinearLayout? = null
    var tv_id: TextView? = null
    var item_user_iv_level: ImageView? = null


    /**
     * Inflates with attachToRoot false so the fragment framework attaches the view itself.
     * initView must bind every field here before onResume, because ChangeUI and ChangeUI1
     * dereference those fields with !!.
     */
    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {
        val view = inflater!!.inflate(R.layout.fragment_mine, container, false)

        initView(view)
        return view
    }

    @SuppressLint("SetTextI18n")
    private fun initView(view: View) {
        tv_phone = view.findViewById(R.id.tv_phone)

        tv_phone?.text = "客服热线" + Constants.ServicePhone
        contents = view.findViewById(R.id.mine_setting_tv_edit)
        sign = view.findViewById(R.id.tv_edit)
        typeStr = view.findViewById(R.id.item_user_tv_label)
        isStar = view.findViewById(R.id.item_user_tv_label2)
        userLevelName = view.findViewById(R.id.item_user_tv_levels)
        picUrl = view.findViewById(R.id.img_my)
        name = view.findViewById(R.id.tv_my_name)
        supportCount = view.findViewById(R.id.mine_setting_tv_up)
        raiseCount = view.findViewById(R.id.mine_setting_tv_nick_names)
        balance = view.findViewById(R.id.mine_setting_tv_vv_money)
        exchangeCount = view.findViewById(R.id.mine_setting_tv_goods)
        collectCount = view.findViewById(R.id.mine_setting_tv_favorite)
        notifyCount = view.findViewById(R.id.item_user_tv_messages)
        tv_id = view.findViewById(R.id.fragment_mine_tv_id)
        ll_id = view.findViewById(R.id.fragment_mine_ll_id)

        // The id row is shown at creation only for a logged-in user. The text comes from userInfo,
        // which is still the default UserInfo until a what-22 reply replaces it.
        val loginuser = MyApplication.getInstance().readLoginUser()
        if (loginuser != null) {
            ll_id?.visibility = View.VISIBLE
            tv_id?.text = userInfo.userCode
        }


        view.findViewById<TextView>(R.id.tv_phone).setOnClickListener {
            CallPhone(Constants.ServicePhone)// 客服热线
        }
        view.findViewById<CircleImageView>(R.id.img_my).setOnClickListener {
            if (MyApplication.getInstance().readLoginUser() == null) {
                activity?.toast("请先登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                val intent = Intent(context, PhotoViewActivity::class.java)
                // The viewer receives picList, which holds the single avatar URL, and opens at
                // position 0.
                intent.putExtra("data", picList)
                intent.putExtra("currentPosition", 0)
                startActivity(intent)
            }

        }
        // This area reacts only while logged out; for a logged-in user a tap does nothing.
        view.findViewById<RoundRelativeLayout>(R.id.rrl_login).setOnClickListener {
            // 登录注册
            if (MyApplication.getInstance().readLoginUser() == null) {
                activity?.toast("请先登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }
        view.findViewById<RelativeLayout>(R.id.rl_my_edit).setOnClickListener {
             //编辑
            val user = MyApplication.getInstance().readLoginUser()
            if (user != null) {
                // Opens DetailsActivity for the logged-in user's own id, converted to Int, with
                // type 1 and isEdit set to true.
                val intent = Intent(context, DetailsActivity::class.java)
                intent.putExtra("id", user.id.toInt())
                intent.putExtra("type", 1)
                intent.putExtra("isEdit", true)
                startActivity(intent)
            } else {
                activity?.toast("请先登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            }

        }
        view.findViewById<RelativeLayout>(R.id.rl_my_settings).setOnClickListener {
            // 设置
            if (MyApplication.getInstance().readLoginUser() != null) {
                startActivity(Intent(activity, SettingActivity::class.java))
            } else {
                activity?.toast("请先登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            }

        }
        view.findViewById<RelativeLayout>(R.id.rl_my_initiate).setOnClickListener {
            // 我发起的投票
            if (MyApplication.getInstance().readLoginUser() != null) {
                startActivity(Intent(activity, MyTrendsActivity::class.java))
            } else {
                activity?.toast("请先登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }
        view.findViewById<RelativeLayout>(R.id.rl_my_often_question).setOnClickListener {
            // 常见问题
            if (MyApplication.getInstance().readLoginUser() != null) {
                startActivity(Intent(activity, QuestionActivity::class.java))
            } else {
                activity?.toast("请先登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            }

        }



        view.findViewById<RelativeLayout>(R.id.rl_my_up).setOnClickListener {
            //己挺过
            if (MyApplication.getInstance().readLoginUser() != null) {
                startActivity(Intent(activity, MySupportActivity::class.java))
            } else {
                activity?.toast("请先登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            }

        }


        view.findViewById<RelativeLayout>(R.id.rl_my_vv_money).setOnClickListener {
            //我的VV币
            if (MyApplication.getInstance().readLoginUser() != null) {
                startActivity(Intent(activity, MyVVMoneyActivity::class.java))
            } else {
                activity?.toast("请先登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            }

        }


        view.findViewById<RelativeLayout>(R.id.rl_my_goods).setOnClickListener {
            // 已兑换
            if (MyApplication.getInstance().readLoginUser() != null) {
                startActivity(Intent(activity, MyHasChangedActivity::class.java))
            } else {
                activity?.toast("请先登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            }

        }
        view.findViewById<RelativeLayout>(R.id.rl_my_favorite).setOnClickListener {
            if (MyApplication.getInstance().readLoginUser() != null) {
                startActivity(Intent(activity, MyCollectionsActivity::class.java))
            } else {
                activity?.toast("请先登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }
        view.findViewById<ImageView>(R.id.img_message).setOnClickListener {
            //消息
            if (MyApplication.getInstance().readLoginUser() != null) {
                // Posts the Integer 900 on the default EventBus instead of starting an activity,
                // so whichever subscriber handles 900 decides what happens.
                EventBus.getDefault().post(900)
            } else {
                activity?.toast("请先登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }

        view.findViewById<RelativeLayout>(R.id.rl_edit).setOnClickListener {
            // 修改个性签名
            val user = MyApplication.getInstance().readLoginUser()
            if (user != null) {
                //    初始化自定义dialog
                val dialog = CustomDialog(activity, object : CustomDialog.DataListener {
                    override fun getData(bundle: Bundle) {
                        person_sign = bundle.getString("data")!!
                    }
                })
                dialog.builder()
                        .setTitle("修改个性签名")
                        .setEditTextHint("请输入个性签名", user.sign, user.type.toInt())
                        .setButton1("取消", View.OnClickListener {
                        })
                        .setButton2("确定", View.OnClickListener {

                            // Validation happens before any request. An empty entry or one longer
                            // than 10 characters only shows a toast; for example, 11 characters is
                            // rejected and 10 is sent. The request uses message what 23, so the
                            // reply lands in the 23 branch of handler.
                            if (person_sign.isEmpty()) {
                                activity?.toast("个性签名不为空")
                            } else if (person_sign.length > 10) {
                                activity?.toast("个性签名不能超过10个字")
                            } else {
                                NetworkUtilsHYY.Modify_my_info(activity, person_sign, 3, 23, handler)
                            }


                        })
                        .show()

            } else {
                activity?.toast("请先登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }

        view.findViewById<RoundTextView>(R.id.item_user_tv_levels).setOnClickListener {
            // Shows levelStr, which is an empty string if no profile reply has arrived yet.
            showTipDialog(levelStr)
        }

    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }


    /**
     * The request runs only when a user is logged in and isChange is true. The reply is applied
     * later in handler, not here.
     */
    override fun onResume() {
        super.onResume()
        val user = MyApplication.getInstance().readLoginUser()
        if (user != null) {
            if (isChange) {
                NetworkUtilsHYY.MyInfoDetail(activity, 22, handler)
            }

        } else {
            ChangeUI1()
        }
        isChange = true
    }

    /**
     * Always sets isChange to false, whatever b is, so only the next resume skips the refresh.
     */
    fun isChange(b: Boolean) {
        isChange = false
    }


    @SuppressLint("SetTextI18n")
    fun ChangeUI() {
        // isStar 0 hides the star label and 1 shows it. Null or any other value leaves its
        // visibility as it was.
        if (userInfo.isStar != null && userInfo.isStar.toInt() == 0) {
            isStar!!.visibility = View.GONE
        } else if (userInfo.isStar != null && userInfo.isStar.toInt() == 1) {
            isStar!!.visibility = View.VISIBLE

        }
        // Only whether content is empty is shown, as the words "已设置" or "未设置", not the content
        // itself.
        if (TextUtils.isEmpty(userInfo.content)) {
            contents!!.text = "未设置"
            contents?.setTextColor(resources.getColor(R.color.colorGray))

        } else {
            contents!!.text = "已设置"
            contents?.setTextColor(resources.getColor(R.color.themeColor))
        }

        sign!!.text = userInfo.sign

        typeStr!!.visibility = View.VISIBLE
        typeStr!!.text = userInfo.typeStr

        userLevelName!!.visibility = View.VISIBLE
        userLevelName!!.text = userInfo.userLevelName

        Glide.with(context)
                .load(userInfo.picUrl)
                .error(R.drawable.bg_pic_empty_1_1)
                .into(picUrl)

        // Names over 7 characters are cut to 7 plus "...". For example, a 9-character name shows
        // its first 7 characters followed by "...", while a 7-character name is shown whole.
        val userName = userInfo.name
        if (userName.length > 7) {
            name!!.text = userName.substring(0, 7) + "..."
        } else {
            name!!.text = userName
        }

        raiseCount!!.text = userInfo.raiseCount
        supportCount!!.text = userInfo.supportCount
        balance!!.text = userInfo.balance// vv币数量
        exchangeCount!!.text = userInfo.exchangeCount // 已兑换
        collectCount!!.text = userInfo.collectCount

        // Replaces rather than appends, so the viewer always gets one picture.
        picList.clear()
        picList.add(userInfo.picUrl)

        tv_id!!.text = userInfo.userCode // vvid

        ll_id?.visibility = View.VISIBLE

    }

    @SuppressLint("SetTextI18n")
    fun ChangeUI1() {
        isStar!!.visibility = View.GONE
        contents!!.text = "未设置"
        sign!!.text = "登录后才能设置个性签名～"
        typeStr!!.visibility = View.GONE
        typeStr!!.text = ""
        userLevelName!!.visibility = View.GONE
        userLevelName!!.text = ""
        Glide.with(context).load(R.drawable.my_tx_icon).error(R.drawable.my_tx_icon).into(picUrl)
        name!!.text = "请先登录"
        raiseCount!!.text = ""
        supportCount!!.text = ""
        balance!!.text = ""
        exchangeCount!!.text = ""
        collectCount!!.text = ""

        // picList still receives userInfo.picUrl, which is whatever the last successful reply
        // stored, or the default UserInfo's value if none has arrived.
        picList.clear()
        picList.add(userInfo.picUrl)

        notifyCount!!.visibility = View.GONE

        ll_id?.visibility = View.GONE
        tv_id?.text = "0000000"

    }

    /**
     * Starts as an empty UserInfo and is replaced only by a successful what-22 reply.
     */
    var userInfo = UserInfo()
    /**
     * Signature text from the dialog. It is shown in the sign view and saved to the login user
     * once the what-23 reply succeeds.
     */
    var person_sign: String = ""

    /**
     * Handler() binds to the looper of the thread that creates the fragment, so replies are
     * handled on that thread and may touch views. Every message is expected to carry its JSON
     * reply as the "result" string in its data bundle.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {

            val bundle = msg.data
            val result = bundle.getString("result")
            val jsonObject = JSON.parseObject(result)
            Log.e("huang", "result==" + result!!)
            when (msg.what) {
                22//用户信息
                -> {
                    val success = jsonObject.getBoolean("success")!!
                    if (success) {
                        userInfo = jsonObject.getObject("user", UserInfo::class.java)
                        levelStr = jsonObject.getString("levelStr")
                        // notifyCount arrives as a string. "0" or a negative value hides the
                        // badge, while "3" shows it.
                        val notifyCount = Integer.valueOf(jsonObject.getString("notifyCount"))
                        if (notifyCount.toInt() <= 0) {
                            this@MineFragment.notifyCount!!.visibility = View.GONE
                        } else {
                            this@MineFragment.notifyCount!!.visibility = View.VISIBLE
                        }

                        // The reply can arrive after the fragment is detached. In that case
                        // userInfo is still updated, but ChangeUI, which needs resources and
                        // context, is skipped.
                        if (isAdded) ChangeUI()
                    }
                }
                23//修改个性签名
                -> {
                    val success1 = jsonObject.getBoolean("success")
                    // On success, the new signature is shown at once without refetching the
                    // profile.
                    if (success1) {
                        sign!!.text = person_sign
                        val user = MyApplication.getInstance().readLoginUser()
                        // Saving the updated login user means later readLoginUser() calls,
                        // including the prefill in the signature dialog, return the new signature.
                        user.setSign(person_sign)
                        MyApplication.getInstance().saveUserInfo(user)
                    }
                }
            }
        }
    }
}
