/*
 * Runs as an Anko doAsync task after a successful submit and schedules a step that leaves
 * IssueOrganizationActivity. With typeEdit 0 it opens TrendsDetailsActivity with the returned id
 * and posts 582 on the default EventBus. With typeEdit 1 it returns the parsed "activity" object
 * as an OK result. The activity then finishes for every typeEdit value, including ones neither
 * branch matches.
 */
package com.welleno.weicharity.ui.issue.activity

import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.bean.trendsDetails.Activity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoAsyncContext

class IssueOrganizationDoAsync(
        private val handler: IssueOrganizationHandler,
        private val jsonObject: JSONObject
) : (AnkoAsyncContext<IssueOrganizationHandler>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<IssueOrganizationHandler>) {
        val runnable = Runnable {
          when(handler.activity.typeEdit){
              0->{
                  val id: Int = jsonObject.getIntValue("id")
                  handler.activity.startActivity(Intent(handler.activity.mContext, TrendsDetailsActivity::class.java).apply {
                      putExtra("activityId", id)
                  })
                  EventBus.getDefault().post(582)
              }

              1->{
                  val activity1 = jsonObject.getObject("activity", Activity::class.java)
                  val intent = Intent()
                  intent.putExtra("activity",activity1)
                  handler.activity.setResult(android.app.Activity.RESULT_OK,intent)
              }
          }
            handler.activity.finish()
        }
        // Posting through the handler moves the activity work from the doAsync background thread
        // onto the handler's looper thread, 500 ms later.
        handler.postDelayed(runnable,500)
    }

}
