/*
 * Binds each RulesInfo row of the organization-name list. It hides the divider on the last row,
 * shows a plus icon on row 0 and a minus icon on every other row, and fills in the name. Each bind
 * attaches an IssueOrganizationOrgNameConvertAction to the control area, which adds or removes
 * rows. It also attaches an IssueOrganizationOrgNameClickListener to the whole row, which opens
 * the rules picker. Both capture the bound position.
 */
package com.welleno.weicharity.ui.issue.activity

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.bean.RulesInfo

class IssueOrganizationOrgNameAdapter(val activity:IssueOrganizationActivity, context: Context, layoutId: Int, data: ArrayList<RulesInfo>) : BaseAdapter<RulesInfo>(context,layoutId,data) {
    override fun convert(holder: ViewHolder, position: Int, t: RulesInfo) {
        // 分割线
        holder.v(R.id.item_issue_orgName_divide_line, if (position == activity.data_orgName.size - 1) View.INVISIBLE else View.VISIBLE)
        // 控制按钮
        if (t.isLast) {
            holder.getView<ImageView>(R.id.item_issue_orgName_iv_control).setImageResource(R.drawable.icon_release_less)
            holder.getView<ImageView>(R.id.item_issue_orgName_iv_control).setImageResource(if (position == 0) R.drawable.icon_release_plus else R.drawable.icon_release_less)
            // On the row flagged isLast, a null or empty name is shown as an empty string.
            holder.getView<TextView>(R.id.item_issue_orgName_tv_name).text = if (!TextUtils.isEmpty(t.name)) t.name else ""
        } else {
            holder.getView<ImageView>(R.id.item_issue_orgName_iv_control).setImageResource(if (position == 0) R.drawable.icon_release_plus else R.drawable.icon_release_less)
            holder.getView<TextView>(R.id.item_issue_orgName_tv_name).text = t.name
        }
        // The listeners are rebuilt on every bind, so after rows are added or removed each one
        // holds its row's current position.
        holder.click(R.id.item_issue_orgName_rl_control, IssueOrganizationOrgNameConvertAction(this,position))
        holder.itemView.setOnClickListener(IssueOrganizationOrgNameClickListener(this,position))

    }
}
