/*
 * Shows one system notification in detail. The id comes from the launching intent's "id" extra and
 * goes to NetworkUtils.detail_userNotify along with the request code DETAILS and this activity's
 * handler. The handler parses the reply's "result" JSON string. On success it replaces dataMessage
 * with the "notify" object and fills the title, time and web view; on failure it toasts the
 * server's "info" text.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import com.alibaba.fastjson.JSON
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.MessageInfo
import com.welleno.weicharity.network.NetworkUtils
import kotlinx.android.synthetic.main.activity_message_details.*
import org.jetbrains.anko.toast

class MessageDetailsActivity : BaseActivity() {
    private var DETAILS = 0

    private var dataMessage: MessageInfo = MessageInfo()
    private var id_2 = -1

    override fun findViewByIDS() {
        top_tv_title.text = "系统消息详情"
    }

    override fun getIntent(intent: Intent?) {
        // When the extra is absent this falls back to -1, and getData still sends that value to
        // the server.
        id_2 = intent!!.getIntExtra("id", -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_details)

        getData()
    }

    private fun changeUI() {
        message_details_tv_title.text = dataMessage.title
        message_details_tv_time.text = dataMessage.createTimeStr
        // The content goes through getHtmlData and is loaded as inline UTF-8 HTML with a null base
        // URL, so no base is set for relative references inside it.
        message_details_webview.loadDataWithBaseURL(null, getHtmlData(dataMessage.content), "text/html", "utf-8", null)
        message_details_rl_time.visibility = View.VISIBLE

    }

    private fun getData() {
        NetworkUtils.detail_userNotify(mContext, id_2, DETAILS, handler)
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {
                DETAILS -> {
                    val b = jsonObject.getBoolean("success")
                    // b is a nullable Boolean, so if the "success" key is missing, neither branch
                    // runs.
                    if (b == true) {
                        dataMessage = jsonObject.getObject("notify", MessageInfo::class.java)
                        changeUI()
                    } else if (b == false) {
                        val string = jsonObject.getString("info")
                        toast(string)
                    }
                }
            }
        }
    }

}
