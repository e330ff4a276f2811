/*
 * When a name row is tapped, it stores the row's position in activity.item_position, then opens
 * IssueRulesActivity with type 1 for a result under ORGNAME_RESULT.
 */
package com.welleno.weicharity.ui.issue.activity

import android.content.Intent
import android.view.View

class IssueOrganizationOrgNameClickListener : View.OnClickListener {
    private val adapter: IssueOrganizationOrgNameAdapter
    private val position:Int
    constructor(adapter:IssueOrganizationOrgNameAdapter, position:Int) {
        this.adapter = adapter
        this.position = position
    }

    override fun onClick(v: View?) {
        adapter.activity.item_position = position
        val intent = Intent(adapter.activity, IssueRulesActivity::class.java)
        intent.putExtra("type",1)
        adapter.activity.startActivityForResult(intent, adapter.activity.ORGNAME_RESULT)
    }
}
