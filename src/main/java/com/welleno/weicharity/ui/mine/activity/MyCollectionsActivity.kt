/*
 * Hosts two collection lists, projects and goods, as tabbed pages and drives one top-right button
 * that toggles a management mode for whichever page is showing. Each page has its own flag, so
 * switching pages only relabels the button through checkManageState, while changeManageState flips
 * the current page's flag and forwards it to that fragment. Between registering in initView and
 * unregistering in onDestroy, the activity also receives Int events from EventBus, which can close
 * it or toggle the mode.
 */
package com.welleno.weicharity.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.flyco.tablayout.SlidingTabLayout
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.ui.home.adapter.LayoutAdapter
import com.welleno.weicharity.ui.mine.fragment.MyCollectionFragment1
import com.welleno.weicharity.ui.mine.fragment.MyCollectionFragment2
import com.welleno.weicharity.views.OrderViewPager

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast

class MyCollectionsActivity : BaseActivity() {

    private var adapter: LayoutAdapter? = null
    /**
     * 0 is the project page and 1 the goods page, following the order the fragments are added to
     * fragmentList.
     */
    private var currentPage = 0//记录当前的ViewPager的page
    private var isManageStateProject = false//记录是不是管理状态
    private var isManageStateGoods = false//记录是不是管理状态

    private var fragmentList: ArrayList<Fragment> = arrayListOf()
    /**
     * changeManageState reads these instances' data and pushes state to them directly, so they
     * must be the same objects handed to the adapter.
     */
    private var projectFragment = MyCollectionFragment1()
    private var goodsFragment = MyCollectionFragment2()

    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).text = "收藏"
        findViewById<TextView>(R.id.top_tv_right).text = "管理"
        findViewById<RelativeLayout>(R.id.top_rl_right).visibility = View.VISIBLE
        // The button only toggles; its label is kept in step by changeManageState and
        // checkManageState.
        findViewById<RelativeLayout>(R.id.top_rl_right).setOnClickListener { changeManageState() }
    }

    override fun getIntent(intent: Intent?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collection)
        initView()
    }

    /**
     * Registers with EventBus first; EventBus rejects registering the same subscriber twice, hence
     * the isRegistered check.
     */
    private fun initView() {
        //绑定当前的EventBus管理
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        fragmentList.add(projectFragment)
        fragmentList.add(goodsFragment)
        // Tab titles are matched to fragments by position, so their order must follow
        // fragmentList.
        adapter = LayoutAdapter(supportFragmentManager, this, fragmentList, arrayOf("项目", "商品"))
        findViewById<OrderViewPager>(R.id.fragment_collection_viewPager).adapter = adapter
        findViewById<SlidingTabLayout>(R.id.fragment_collection_tabLayout).setViewPager(findViewById<OrderViewPager>(R.id.fragment_collection_viewPager))
        // With only two pages, a limit of 2 keeps both fragments alive, so their lists and
        // management state survive tab switches.
        findViewById<OrderViewPager>(R.id.fragment_collection_viewPager).offscreenPageLimit = 2
        findViewById<OrderViewPager>(R.id.fragment_collection_viewPager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // The stored page must change before relabeling, because checkManageState picks
                // the flag by currentPage.
                currentPage = position
                checkManageState()
            }
        })

    }

    /**
     * 针对不同的Fragment，在不同的情况下遍历刷新顶部按钮上的文字
     */
    private fun checkManageState() {
        // The four branches cover every flag combination for pages 0 and 1; e.g. with projects
        // managing and goods not, moving to page 1 shows 管理 and returning to page 0 shows 取消.
        if (currentPage == 0 && isManageStateProject) {
            // 当前为项目页面，并在管理状态中
            findViewById<TextView>(R.id.top_tv_right).text = "取消"
        } else if (currentPage == 1 && isManageStateGoods) {
            // 当前为商品页面，并在管理状态中
            findViewById<TextView>(R.id.top_tv_right).text = "取消"
        } else if (currentPage == 0 && !isManageStateProject) {
            // 当前为项目页面，不在管理状态中
            findViewById<TextView>(R.id.top_tv_right).text = "管理"
        } else if (currentPage == 1 && !isManageStateGoods) {
            // 当前为商品页面，不在管理状态中
            findViewById<TextView>(R.id.top_tv_right).text = "管理"
        }
    }

    /**
     * 改变管理状态
     */
    private fun changeManageState() {
        when (currentPage) {
            // An empty list blocks the toggle entirely: the flag and the label stay as they are
            // and only a toast is shown.
            0 -> {
                // 当前为项目页面
                if (projectFragment.data.size == 0) {
                    toast("您还没有收藏的项目")
                } else {
                    if (isManageStateProject) {
                        //管理中，点击换成->管理
                        isManageStateProject = false
                        findViewById<TextView>(R.id.top_tv_right).text = "管理"
                        // The label and the fragment are both updated from the same new flag
                        // value, so they always agree with isManageStateProject.
                        projectFragment.changeManageState(isManageStateProject)
                    } else if (!isManageStateProject) {
                        //非管理，点击换成->取消
                        isManageStateProject = true
                        findViewById<TextView>(R.id.top_tv_right).text = "取消"
                        projectFragment.changeManageState(isManageStateProject)
                    }
                }
            }
            // Same rule as page 0, applied to the goods fragment and its own flag.
            1 -> {
                // 当前为商品页面
                if (goodsFragment.data.size == 0) {
                    toast("您还没有收藏的商品")
                } else {
                    if (isManageStateGoods) {
                        //管理中，点击换成->管理
                        isManageStateGoods = false
                        findViewById<TextView>(R.id.top_tv_right).text = "管理"
                        goodsFragment.changeManageState(isManageStateGoods)
                    } else if (!isManageStateGoods) {
                        //非管理，点击换成->取消
                        isManageStateGoods = true
                        findViewById<TextView>(R.id.top_tv_right).text = "取消"
                        goodsFragment.changeManageState(isManageStateGoods)
                    }
                }
            }
        }
    }

    /**
     * Mirrors the registration in initView so events stop reaching this activity once it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        //注销EventBus广播
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }


    /**
     * Delivered on the main thread, so finish and the view updates inside changeManageState run
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(s: Int?) {
        // Null and any other value are ignored; 1314 behaves exactly like tapping the top-right
        // button, including the toast when the current list is empty.
        if (s != null && s == 902) {
            // 902: 结束当前Activity
            finish()
        } else if (s != null && s == 1314) {
            // 1314: 切换管理状态
            changeManageState()
        }

    }

}
