/*
 * Shows exchanged goods as five tabbed pages, each a MyHasChangedFragment built with its own code,
 * paged by a ViewPager bound to the tab layout. onCreate sets the layout and then builds the
 * pages, and findViewByIDS sets the title.
 */
package com.welleno.weicharity.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.ui.home.adapter.LayoutAdapter
import com.welleno.weicharity.ui.mine.fragment.MyHasChangedFragment
import kotlinx.android.synthetic.main.activity_my_has_changed.*

/**
 * 我的已经兑换的商品
 */
class MyHasChangedActivity : BaseActivity() {

    override fun findViewByIDS() {
        top_tv_title.text = "VV币兑换商品"

    }

    override fun getIntent(intent: Intent?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_has_changed)
        initView()
    }


    var adapter: LayoutAdapter? = null
    var fragmentList = ArrayList<Fragment>()

    private fun initView() {
        // Fragment order must match mTitles by index, so codes 4, 1, 0, 2 and 3 pair with the five
        // titles in turn.
        fragmentList.add(MyHasChangedFragment().init(4))
        fragmentList.add(MyHasChangedFragment().init(1))
        fragmentList.add(MyHasChangedFragment().init(0))
        fragmentList.add(MyHasChangedFragment().init(2))
        fragmentList.add(MyHasChangedFragment().init(3))
        val mTitles = arrayOf("全部", "即将过期", "未使用", "已使用", "已过期")
        adapter = LayoutAdapter(supportFragmentManager, this, fragmentList, mTitles)
        fragment_vv_viewPager.adapter = adapter
        fragment_vv_tabLayout.setViewPager(fragment_vv_viewPager)
        // With five pages, a limit of 5 keeps every page loaded instead of recreating it when
        // swiped away.
        fragment_vv_viewPager.offscreenPageLimit = 5
    }
}
