/*
 * Shows one text document fetched from the server in a WebView, chosen by the "referId" extra,
 * with a screen title picked from that same id. onCreate requests the content. On a successful
 * reply tagged CONTENT, handler stores the content and renders it through getHtmlData. For referId
 * 11 the screen also shows a confirm button that forwards the report type and id it received to
 * ReportActivity and closes itself.
 */
package com.welleno.weicharity.ui.trends.assistant.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.home.activity.ReportActivity

class ReadMeTextActivity : BaseActivity() {
    private var content = ""
    /**
     * -1 until getIntent reads the extra; it selects both the title and the content requested.
     */
    private var referId = -1
    /**
     * reportType and reportId are read from the intent only when referId is 11; otherwise they
     * stay -1.
     */
    private var reportType = -1
    private var reportId = -1
    private var CONTENT = 0

    override fun findViewByIDS() {
        // Relies on referId already being set; an id with no branch, including -1, leaves the
        // layout's default title.
        when (referId) {
            2 -> {
                findViewById<TextView>(R.id.top_tv_title).text = "退款相关协议"
            }
            3 -> {
                findViewById<TextView>(R.id.top_tv_title).text = "大病求助信息发布条款"
            }
            4 -> {
                findViewById<TextView>(R.id.top_tv_title).text = "爱心活动条款"
            }
            5 -> {
                findViewById<TextView>(R.id.top_tv_title).text = "用户注册协议及隐私条款"
            }
            9 -> {
                findViewById<TextView>(R.id.top_tv_title).text = "筹款攻略"
            }
            11 -> {
                findViewById<TextView>(R.id.top_tv_title).text = "举报须知"
                findViewById<TextView>(R.id.readme_text_tv_confirm).visibility = View.VISIBLE
                findViewById<TextView>(R.id.readme_text_tv_confirm).setOnClickListener {
                    val intent = Intent(mContext, ReportActivity::class.java)
                    intent.putExtra("type", reportType)
                    intent.putExtra("id", reportId)
                    startActivity(intent)
                    // finish removes this screen, so going back from the report form skips the
                    // notice.
                    finish()
                }
            }
            12 -> {
                findViewById<TextView>(R.id.top_tv_title).text = "发起人承诺书"
            }
            13 -> {
                findViewById<TextView>(R.id.top_tv_title).text = "发起机构承诺书"
            }
        }
    }

    override fun getIntent(intent: Intent?) {
        referId = intent!!.getIntExtra("referId", -1)
        if (referId == 11) {
            reportType = intent!!.getIntExtra("reportType", -1)
            reportId = intent!!.getIntExtra("reportId", -1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_readme_test)
        getData()
    }

    private fun changeUI() {
        // The stored content is passed through getHtmlData and loaded with no base URL.
        findViewById<WebView>(R.id.readme_text_webview).loadDataWithBaseURL(null, getHtmlData(content), "text/html", "utf-8", null)
    }

    private fun getData() {
        // CONTENT is the tag the reply returns as msg.what.
        NetworkUtils.get_content(mContext, referId, CONTENT, handler)
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            if (msg.what == CONTENT) {
                when (jsonObject.getBoolean("success")) {
                    true -> {
                        // changeUI reads this field, so it must be set before the call.
                        content = jsonObject.getString("content")
                        changeUI()
                    }
                    // A failed reply leaves the WebView without content.
                    false -> {

                    }
                }
            }
        }
    }
}
