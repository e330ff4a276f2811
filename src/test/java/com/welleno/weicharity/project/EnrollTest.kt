/*
 * Drives enrolment in project 2 of ProjectData through the app's own screens under Robolectric,
 * with StandIn supplying the data and the logged-in user. The first test has user 2 enrol from the
 * details screen and checks the success screen. It then logs in as the owner, user 1, and reads
 * that enrolment back through the quota row and the enrolment list. The second test shows that
 * user 3, whose phone is blank, is refused. Each screen is built from the intent the one before it
 * sent, so the steps must run in the order written.
 */
package com.welleno.weicharity.project

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.ui.trends.activity.EnrollActivity
import com.welleno.weicharity.ui.trends.activity.EnrollListActivity
import com.welleno.weicharity.ui.trends.activity.EnrollSuccessActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EnrollTest {
    @Test
    fun enrollPrefilledThenListedForTheOwner() {
        StandIn.load(ProjectData.json)
        StandIn.loginAs(2)
        val details = Screens.start(TrendsDetailsActivity::class.java, "activityId" to 2)
        val button = details.findViewById<TextView>(R.id.trends_details_bottom_btn3)
        // Waits for the loaded label on the bottom button, so the click acts on the loaded state
        // and not on the button's initial text.
        StandIn.until { button.text.toString() == "报名" }
        button.performClick()
        StandIn.until { shadowOf(details).peekNextStartedActivity() != null }
        val enroll = Screens.next(details, EnrollActivity::class.java)
        val name = enroll.findViewById<EditText>(R.id.enroll_et_name)
        // The name and phone arrive prefilled from user 2's record after an asynchronous load, so
        // the phone is read only once the name has appeared.
        StandIn.until { name.text.toString() == "李四" }
        assertEquals("13900000002", enroll.findViewById<EditText>(R.id.enroll_et_phone).text.toString())
        enroll.findViewById<EditText>(R.id.enroll_et_msg).setText("准时到")
        enroll.findViewById<TextView>(R.id.enroll_tv_enroll).performClick()
        // Submitting finishes the form and starts the success screen, so the started intent can be
        // read only after this wait.
        StandIn.until { enroll.isFinishing }
        val next = shadowOf(enroll).nextStartedActivity
        assertEquals(EnrollSuccessActivity::class.java.name, next.component!!.className)
        val success = Robolectric.buildActivity(EnrollSuccessActivity::class.java, next).setup().get()
        assertEquals("公园东门", success.findViewById<TextView>(R.id.enroll_success_tv_address).text.toString())
        // The time line is the fixture's beginTimeStr and endTimeStr joined by 至.
        assertEquals("2030-05-01 09:00至2030-05-01 12:00", success.findViewById<TextView>(R.id.enroll_success_tv_time).text.toString())

        // the owner opens the quota row of the details: who enrolled, with their names and phones
        StandIn.loginAs(1)
        val mine = Screens.start(TrendsDetailsActivity::class.java, "activityId" to 2)
        // One enrolment and no cap: the join stored by user 2 above now counts in the owner's view
        // of the same project.
        StandIn.until { mine.findViewById<TextView>(R.id.trends_details_enroll_tv_num).text.toString() == "已报名1/不限人数" }
        mine.findViewById<View>(R.id.trends_details_enroll_rl_num).performClick()
        val list = Screens.next(mine, EnrollListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.enroll_list_recycleView)
        StandIn.until { rows.adapter!!.itemCount == 1 }
        val row = Screens.rows(rows)[0]
        assertEquals("李四", row.findViewById<TextView>(R.id.item_enroll_tv_nickname).text.toString())
        assertEquals("13900000002", row.findViewById<TextView>(R.id.item_enroll_details_tv_phone).text.toString())
        assertEquals("1位爱心人士报名参与", list.findViewById<TextView>(R.id.enroll_list_tv_total).text.toString())
    }

    @Test
    fun enrollWithoutAPhoneIsRefused() {
        StandIn.load(ProjectData.json)
        StandIn.loginAs(3)
        val enroll = Screens.start(EnrollActivity::class.java, "activityId" to 2)
        StandIn.until { enroll.findViewById<EditText>(R.id.enroll_et_name).text.isNotEmpty() }
        // A single space, not an empty string, so this refusal shows that the check treats a blank
        // phone as missing.
        enroll.findViewById<EditText>(R.id.enroll_et_phone).setText(" ")
        enroll.findViewById<TextView>(R.id.enroll_tv_enroll).performClick()
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast())
        // The joins table is still empty, which shows the refusal happens before any request is
        // sent.
        assertEquals(0, StandIn.server.table("joins").size)
    }
}
