/*
 * Adds or removes organization-name rows when a row's control icon is tapped, then has the adapter
 * redraw. Position 0, the plus icon, appends a blank RulesInfo flagged isLast after clearing the
 * flag on all other rows. Any later position removes its own row, so row 0 is never removed.
 */
package com.welleno.weicharity.ui.issue.activity

import com.welleno.weicharity.bean.RulesInfo

class IssueOrganizationOrgNameConvertAction : Function0<Unit>{
    private val adapter: IssueOrganizationOrgNameAdapter
    private val position:Int
    constructor(adapter:IssueOrganizationOrgNameAdapter, position:Int) {
        this.adapter = adapter
        this.position = position
    }

    override fun invoke() {
        if (position == 0) {
            for(x in adapter.activity.data_orgName.indices){
                adapter.activity.data_orgName[x].isLast = false
            }
            val rulesInfo = RulesInfo()
            rulesInfo.isLast = true
            adapter.activity.data_orgName.add(rulesInfo)
        }else if(position > 0 && position < adapter.activity.data_orgName.size -1){
            adapter.activity.data_orgName.removeAt(position)
        }else if(position ==  adapter.activity.data_orgName.size-1){
            adapter.activity.data_orgName.removeAt(position)
            for(x in adapter.activity.data_orgName.indices){
                adapter.activity.data_orgName[x].isLast = false
            }
            adapter.activity.data_orgName[adapter.activity.data_orgName.size-1].isLast = true
        }
        adapter.notifyDataSetChanged()
    }
}
