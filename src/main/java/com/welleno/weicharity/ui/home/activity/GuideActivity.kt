/*
 * Shows the onboarding pages only when the stored flag isNotFirstInstall does not read true. When
 * the flag is set, it opens MainActivity and finishes. On the first-install path, init builds one
 * GuideFragment per image resource and passes the list to GuideAdapter. It then binds the adapter
 * to the start_pager ViewPager and registers the activity as page listener, but its three page
 * callbacks are empty.
 */
package com.welleno.weicharity.ui.home.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager

import com.welleno.weicharity.R
import com.welleno.weicharity.ui.home.adapter.GuideAdapter
import com.welleno.weicharity.ui.home.fragment.GuideFragment
import com.welleno.weicharity.utils.SharedDataTool
import com.welleno.weicharity.utils.StatusBarUtil

import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : FragmentActivity(), ViewPager.OnPageChangeListener {
    private var fragments: MutableList<Fragment>? = null
    private var adapter: GuideAdapter? = null
    private val images = intArrayOf(R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        StatusBarUtil.transparencyBar(this)
        // The layout is inflated before this check, so it is built even on the redirect path;
        // finish keeps the guide out of the back stack.
        if (SharedDataTool.getBoolean(this, "isNotFirstInstall")) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            init()
        }
    }

    private fun init() {
        fragments = ArrayList()
        // Pages follow the order of images, so adding a resource to that array adds a page: three
        // entries give three pages.
        for (i in images.indices) {
            val guide = GuideFragment.newInstance(images[i])
            fragments!!.add(guide)
        }
        adapter = GuideAdapter(supportFragmentManager, fragments)
        start_pager.setAdapter(adapter)
        start_pager.addOnPageChangeListener(this)
    }

    override fun onPageSelected(arg0: Int) {}
    override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
    override fun onPageScrollStateChanged(arg0: Int) {}
}
