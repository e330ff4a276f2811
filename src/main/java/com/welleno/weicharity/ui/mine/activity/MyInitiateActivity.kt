/*
 * Shows the "my initiated" screen: onCreate inflates its layout and calls initView, and
 * findViewByIDS sets the top title.
 */
package com.welleno.weicharity.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity

class MyInitiateActivity : BaseActivity() {
    override fun getIntent(intent: Intent?) {

    }

    override fun findViewByIDS() {
        (findViewById(R.id.top_tv_title) as TextView).text="我发起的"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_initiate)
        initView()
    }

    fun initView() {
    }
}
