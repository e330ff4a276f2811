/*
 * Shows the screen that confirms an enrollment: it displays the time and address passed in the
 * launching Intent and fetches share data for the activity in the background. onCreate inflates
 * the layout, fills the views from the fields that getIntent set, and then requests share info.
 * The reply reaches handler, which replaces dataShare. The three buttons close this screen
 * together with EnrollListActivity, go back home by finishing the other activities, or open a
 * share popup built from the current dataShare.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.flyco.roundview.RoundRelativeLayout
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.ShareInfo
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.utils.ActivityManager
import com.welleno.weicharity.views.SharePopwindows

import org.greenrobot.eventbus.EventBus

class EnrollSuccessActivity : BaseActivity() {
    /**
     * Starts as an empty ShareInfo, so the share popup has an object even when it is opened before
     * the share reply arrives; it is replaced only on a successful reply.
     */
    private var dataShare: ShareInfo = ShareInfo()
    private var beginTime: String = ""
    private var endTime: String = ""
    private var address: String = ""
    /**
     * Selects how the time line is shown: 0 shows beginTime to endTime, 1 shows a fixed
     * unlimited-time text, and any other value, including the -1 default, leaves the TextView as
     * the layout defines it.
     */
    private var isTime: Int = -1
    /**
     * Sent with the share request; it is -1 when the Intent carries no activityId.
     */
    private var activityId: Int = -1
    /**
     * Request code given to NetworkUtils and matched against msg.what in handler.
     */
    private val SHAREINFO = 1

    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).text = "报名成功"
    }

    override fun getIntent(intent: Intent?) {
        // Reads every launch parameter into the fields that initView uses later; the Intent must
        // not be null here.
        isTime = intent!!.getIntExtra("isTime", -1)
        beginTime = intent.getStringExtra("beginTime")
        endTime = intent.getStringExtra("endTime")
        address = intent.getStringExtra("address")
        activityId = intent.getIntExtra("activityId", -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enroll_success)
        initView()
        getDataShareInfo()
    }

    private fun initView() {
        when (isTime) {
            0 -> findViewById<TextView>(R.id.enroll_success_tv_time).text = "$beginTime" + "至" + "$endTime"
            1 -> findViewById<TextView>(R.id.enroll_success_tv_time).text = "不限时间"
        }
        findViewById<TextView>(R.id.enroll_success_tv_address).text = address
        findViewById<RoundTextView>(R.id.enroll_success_tv_to_trends_details).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ActivityManager.finishSingleActivityByClass(EnrollListActivity::class.java)
                finish()
            }
        })
        findViewById<RoundTextView>(R.id.enroll_success_tv_to_home_page).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Posts the integer 563 on the default EventBus, then finishes every other
                // activity through ActivityManager.
                EventBus.getDefault().post(563)
                ActivityManager.finishOtherActivity()
            }
        })

        findViewById<RoundRelativeLayout>(R.id.enroll_success_rl_to_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A new popup is built on each tap from whatever dataShare holds at that moment.
                var popwindows: SharePopwindows = SharePopwindows(mContext, this@EnrollSuccessActivity, dataShare)
                popwindows.showAtLocation(findViewById<LinearLayout>(R.id.enroll_success_ll_parent), Gravity.BOTTOM, 0, 0)


            }
        })
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {

                SHAREINFO -> {
                    // fastjson's getBoolean yields a nullable Boolean, so comparing with true
                    // skips both false and a missing field; on either, dataShare stays as it was.
                    if (jsonObject.getBoolean("success") == true) {
                        dataShare = ShareInfo()
                        dataShare.address = jsonObject.getString("address")
                        dataShare.mark = jsonObject.getString("mark")
                        dataShare.name = jsonObject.getString("name")
                        dataShare.picUrl = jsonObject.getString("picUrl")
                        // getIntValue returns 0 when the field is absent, so referId and type
                        // default to 0, while missing string fields stay null.
                        dataShare.referId = jsonObject.getIntValue("referId")
                        dataShare.type = jsonObject.getIntValue("type")
                        dataShare.title = jsonObject.getString("title")
                        dataShare.content = jsonObject.getString("content")
                        dataShare.adPicUrl = jsonObject.getString("adPicUrl")
                        dataShare.storeName = jsonObject.getString("storeName")

                    }
                }

            }

        }
    }

    private fun getDataShareInfo() {
        NetworkUtils.get_shareInfo(mContext, 0, activityId, SHAREINFO, handler)
    }
}
