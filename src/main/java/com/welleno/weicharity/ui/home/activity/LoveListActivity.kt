/*
 * Hosts three LoveListFragment tabs titled 个人, 企业 and 机构, created with init indexes 0, 1 and 2.
 * initView runs from onCreate after the layout is set. It wraps the fragments and titles in a
 * LayoutAdapter and binds the adapter to the OrderViewPager. It then links the SlidingTabLayout to
 * that pager.
 */
package com.welleno.weicharity.ui.home.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.TextView

import com.flyco.tablayout.SlidingTabLayout
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.ui.home.adapter.LayoutAdapter
import com.welleno.weicharity.ui.home.fragment.LoveListFragment
import com.welleno.weicharity.views.OrderViewPager

/**
 * 爱心榜单界面
 */
class LoveListActivity : BaseActivity() {
    var adapter: LayoutAdapter? = null
    var fragmentList = ArrayList<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_love_list)
        initView()
    }

    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).setText("爱心榜单")
    }

    override fun getIntent(intent: Intent?) {
    }

    private fun initView() {
        // 1.构造要显示的Fragment
        fragmentList.add(LoveListFragment().init(0))
        fragmentList.add(LoveListFragment().init(1))
        fragmentList.add(LoveListFragment().init(2))
        // 2.构造适配器
        var titleArr = arrayOf<String>("个人", "企业", "机构")
        // The adapter is set on the pager before setViewPager, since the tab layout builds its
        // tabs from the pager's adapter.
        adapter = LayoutAdapter(supportFragmentManager, this, fragmentList, titleArr)
       // 3. 设置适配器
        findViewById<OrderViewPager>(R.id.love_list_viewPager).adapter = adapter
        // 4. tablayout与viewpager关联
        findViewById<SlidingTabLayout>(R.id.love_list_tabLayout).setViewPager(findViewById<OrderViewPager>(R.id.love_list_viewPager))
        // 5.缓存在内存中的页面数
        findViewById<OrderViewPager>(R.id.love_list_viewPager).offscreenPageLimit = 3
    }
  
}
