/*
 * Builds a three-tab pager holding a message page and two copies of the same trends page, set up
 * with 0 and 1. onCreateViews inflates the layout and runs initView, which wires the pager to the
 * tab strip and sets pageHasStarted. setUserVisibleHint reads that flag before using the view.
 * When the fragment turns visible on the first tab, it reloads the message page.
 */
package com.welleno.weicharity.ui.trends.fragment

import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.ui.home.adapter.LayoutAdapter
import kotlinx.android.synthetic.main.fragment_trends.view.*

class TrendsFragment : BaseFragment() {

    var adapter: LayoutAdapter? = null
    // Guards view!! in setUserVisibleHint; visibility hints that arrive before initView has run
    // skip the reload.
    private var pageHasStarted: Boolean = false
    var fragmentList: ArrayList<Fragment> = arrayListOf()
    private var messageTab = MessageFragment()
    private var trendsTabSupport = MyTrendsFragment()
    private var trendsTabInitiate = MyTrendsFragment()

    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {
        val view = inflater!!.inflate(R.layout.fragment_trends, container, false)
        initView(view)
        return view
    }

    /**
     * 可见时
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only tab 0 (messages) reloads here; the other two tabs reload through
        // refreshTrendsFragmentData.
        if (isVisibleToUser && pageHasStarted
                && view!!.fragment_trends_viewPager.currentItem ==0) {
            messageTab.getData()
        }
    }


    private fun initView(v: View) {
        fragmentList.add(messageTab)
        fragmentList.add(trendsTabSupport.init(0))
        fragmentList.add(trendsTabInitiate.init(1))
        // Tab titles must stay in the same order as fragmentList.
        adapter = LayoutAdapter(childFragmentManager, context, fragmentList, arrayOf("消息", "我支持的", "我发起的"))
        v.fragment_trends_viewPager.adapter = adapter
        v.fragment_trends_tabLayout.setViewPager(v.fragment_trends_viewPager)
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // recreate them.
        v.fragment_trends_viewPager.offscreenPageLimit = 3
        pageHasStarted = true

    }

    /**
     * 切回第一项
     */
    fun setCurrent() {
        Log.e("devtag", "s==22")

        // view!! throws if this is called before onCreateViews has produced a view.
        view!!.fragment_trends_viewPager.currentItem = 0
    }


    /**
     * 再次获取数据
     */
    fun refreshTrendsFragmentData() {
        trendsTabSupport.refreshData()
        trendsTabInitiate.refreshData()
    }

}
