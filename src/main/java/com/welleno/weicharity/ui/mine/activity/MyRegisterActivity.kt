/*
 * Hosts the register or bind-phone screen in one pager page. getIntent reads the type and
 * isAccredit extras, and findViewByIDS uses isAccredit to choose the title. initView hands both
 * values to a single MyRegistFragment and ties the view pager to a sliding tab layout with one tab
 * title. If getIntent has not run before initView, the fragment gets the defaults, 0 and false.
 */
package com.welleno.weicharity.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.TextView

import com.flyco.tablayout.SlidingTabLayout
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.ui.home.adapter.LayoutAdapter
import com.welleno.weicharity.ui.mine.fragment.MyRegistFragment
import com.welleno.weicharity.views.OrderViewPager

class MyRegisterActivity : BaseActivity() {
     var adapter: LayoutAdapter? = null
     var type = 0
     var isAccredit=false
    var fragmentList = ArrayList<Fragment>()
    override fun getIntent(intent: Intent?) {
        // The !! throws if a null Intent is passed in.
        type=intent!!.getIntExtra("type",0)
        isAccredit=intent.getBooleanExtra("isAccredit",false)
    }

    override fun findViewByIDS() {
        // isAccredit true gives the bind-phone title; false gives the register title.
        if (isAccredit)
        (findViewById(R.id.top_tv_title) as TextView).text="绑定手机号"
        else
            (findViewById(R.id.top_tv_title) as TextView).text="注册"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initView()
    }

    private fun initView() {

        // The fragment list holds this one page, matching the single tab title passed to
        // LayoutAdapter.
        fragmentList.add(MyRegistFragment().init(type,isAccredit))

        adapter = LayoutAdapter(supportFragmentManager, this, fragmentList, arrayOf("个人"))

        (findViewById(R.id.fragment_regist_viewPager) as OrderViewPager).setAdapter(adapter)
        (findViewById(R.id.fragment_regist_tabLayout) as SlidingTabLayout).setViewPager(findViewById(R.id.fragment_regist_viewPager) as OrderViewPager)
        (findViewById(R.id.fragment_regist_viewPager) as OrderViewPager).setOffscreenPageLimit(4)
        (findViewById(R.id.fragment_regist_viewPager) as OrderViewPager).setCurrentItem(0, false)

    }
}
