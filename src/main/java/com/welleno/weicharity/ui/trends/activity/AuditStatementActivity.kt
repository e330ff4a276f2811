/*
 * Static screen that inflates its layout and sets the shared top bar title; it reads no extras and
 * loads no data.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity

class AuditStatementActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audit_statement)
    }

    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).text = "审核说明"
    }

    override fun getIntent(intent: Intent?) {
    }


}
