/*
 * Shows two follow-list pages in a tabbed ViewPager and, on creation, sends a read-all request
 * whose reply is only logged. onCreate builds the pages through initView, then calls
 * NetworkUtils.read_all with handler; handleMessage parses the reply's "result" string as JSON and
 * checks its success flag only when msg.what equals READALL.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.util.Log
import com.alibaba.fastjson.JSON
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.home.adapter.LayoutAdapter
import com.welleno.weicharity.ui.trends.fragment.AttentionFragment
import kotlinx.android.synthetic.main.activity_attention.*

class AttentionActivity : BaseActivity() {
    var fragmentList: ArrayList<Fragment> = ArrayList()
    var adapter: LayoutAdapter? = null
    // Message code that handleMessage matches against; a reply with any other what is parsed but
    // otherwise ignored.
    private var READALL = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attention)
        initView()
        postDataReadAll()
    }

    private fun initView() {
        // Page order must match the tab titles below: list_fans type 1 (粉丝) backs "关注我的" and
        // type 0 (关注的人) backs "我关注的".
        fragmentList.add(AttentionFragment().init(1))
        fragmentList.add(AttentionFragment().init(0))
        adapter = LayoutAdapter(supportFragmentManager, this, fragmentList, arrayOf("关注我的","我关注的"))
        attention_viewPager.adapter = adapter
        attention_trends_tabLayout.setViewPager(attention_viewPager)
        // With only two pages, a limit of 2 keeps the off-screen page alive instead of destroying
        // and rebuilding it on every swipe.
        attention_viewPager.offscreenPageLimit = 2
    }
    override fun findViewByIDS() {
    }

    override fun getIntent(intent: Intent?) {
    }

    private fun postDataReadAll() {
        // The reply is expected back on handler tagged with READALL, which is how handleMessage
        // picks it out.
        NetworkUtils.read_all(mContext, 4 ,READALL, handler)
    }
    internal var handler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            var result = msg.data.getString("result")
            val mJson = JSON.parseObject(result)
            when {
                msg.what == READALL ->{
                    // Read as a nullable Boolean, so a reply without a success key matches neither
                    // branch and logs nothing.
                    val suc : Boolean? = mJson.getBoolean("success")
                    when {
                        suc == true -> Log.i("readAll", "一键已读——成功")
                        suc == false -> Log.i("readAll", "一键已读——失败")
                    }
                }
            }
        }
    }
}
