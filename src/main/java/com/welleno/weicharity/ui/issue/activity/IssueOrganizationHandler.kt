/*
 * Handles replies that arrive as a JSON string under the "result" key of the message data, and
 * dispatches on msg.what against the activity's ISSUE_ORG and ISFIRST codes. For a submit reply it
 * hides the progress dialog and toasts the "info" text. On success it then hands the parsed JSON
 * to IssueOrganizationDoAsync; on failure it turns the submit button back on. For an ISFIRST reply
 * it copies "isFirstClub" into activity.isFirst.
 */
package com.welleno.weicharity.ui.issue.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.util.Log
import com.alibaba.fastjson.JSON
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast

@SuppressLint("HandlerLeak")
class IssueOrganizationHandler(val activity: IssueOrganizationActivity) : Handler() {
    override fun handleMessage(msg: Message) {
        val result = msg.data.getString("result")
        Log.i("mira",result)
        val jsonObject = JSON.parseObject(result)
        when (msg.what){
            // The when branches compare msg.what by equality with the activity's properties, so
            // those codes need not be compile-time constants.
            activity.ISSUE_ORG->{
                val b = jsonObject.getBoolean("success")
                if (b){
                    // 操作成功
                    Log.i("mira","成功")
                    activity.dismissProgressDialog()
                    val string = jsonObject.getString("info")
                    activity.toast(string)
                    doAsync(task = IssueOrganizationDoAsync(this,jsonObject))
                }else{
                    // 操作失败
                    val string = jsonObject.getString("info")
                    activity.toast(string)
                    // Re-enabling the submit button lets the user try again after a rejected
                    // request.
                    activity.findViewById<RoundTextView>(R.id.issue_org_tv_submit).isEnabled = true
                    activity.dismissProgressDialog()
                }
            }
            activity.ISFIRST->{
                val b = jsonObject.getBoolean("success")
                if (b){
                    // 操作成功
                    val b1 = jsonObject.getBoolean("isFirstClub")
                    activity.isFirst = b1
                }
            }
        }
    }
}
