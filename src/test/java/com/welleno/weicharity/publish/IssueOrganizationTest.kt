/*
 * Tests the form an organisation account uses to publish an activity, logged in as user 2 with an
 * inline fixture of three organisations and two activity rules. pick() answers the
 * IssueRulesActivity picker the form opens, first for executing organisations and then for rules.
 * It builds the picker from the form's request, filters by typing, taps the first row, confirms
 * and passes the picker's result back. The first test publishes, checks the stored projects row
 * and the details screen started next, then reloads the activity and edits its address. The second
 * checks the refusals for no organisation, a past time and an end before the start.
 */
package com.welleno.weicharity.publish

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.issue.activity.IssueOrganizationActivity
import com.welleno.weicharity.ui.issue.activity.IssueRulesActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import kotlinx.android.synthetic.main.activity_issue_organization.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import com.welleno.weicharity.bean.trendsDetails.Activity as Project

@RunWith(RobolectricTestRunner::class)
class IssueOrganizationTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The next calendar year, so every time picked through at() lies in the future whichever day
     * the tests run.
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR) + 1

    @Before
    fun anOrganisationLogsIn() {
        StandIn.load("""{"users":[
              {"id":2,"phone":"13800000002","bindPhone":"13800000002","token":"t2","type":2,"name":"爱心社","authenName":"爱心社"},
              {"id":4,"phone":"13800000004","type":2,"name":"蓝天","authenName":"蓝天救援队"},
              {"id":5,"phone":"13800000005","type":2,"name":"红十字","authenName":"红十字会"}],
            "authentications":[{"id":1,"userId":2,"state":2}],
            "activityRules":[{"id":1,"name":"实名报名"},{"id":2,"name":"需缴押金"}]}""")
        StandIn.loginAs(2)
    }

    private fun start(intent: Intent = Intent(app, IssueOrganizationActivity::class.java)) =
            Robolectric.buildActivity(IssueOrganizationActivity::class.java, intent).setup().get()

    /**
     * clear() empties every field first, so minutes, seconds and milliseconds are 0. month is 1 to
     * 12 and is lowered by one for Calendar. For example, at(3, 10, 9) sets month field 2, day 10
     * and hour 9.
     */
    private fun at(month: Int, day: Int, hour: Int) = Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, 0) }

    /** Opens the picker the form started, searches, picks the row shown and hands the choice back. */
    private fun pick(form: IssueOrganizationActivity, search: String, expectedRows: List<String>) {
        val started = shadowOf(form).nextStartedActivityForResult
        assertEquals(IssueRulesActivity::class.java.name, started.intent.component!!.className)
        val picker = Robolectric.buildActivity(IssueRulesActivity::class.java, started.intent).setup().get()
        val list = picker.findViewById<android.support.v7.widget.RecyclerView>(R.id.issue_rules_recycleView)
        // More than one row means the unfiltered list has loaded.
        StandIn.until { list.adapter!!.itemCount > 1 }
        picker.findViewById<EditText>(R.id.issue_rules_et_search).setText(search)
        // Typing filters the list. Waiting for the expected count lets the filter finish before
        // the rows are laid out.
        StandIn.until { list.adapter!!.itemCount == expectedRows.size }
        val rows = Screens.rows(list)
        assertEquals(expectedRows, rows.map { it.findViewById<TextView>(R.id.item_issue_rules_tv_name).text.toString() })
        rows[0].performClick()
        picker.findViewById<View>(R.id.issue_rules_rl_right).performClick()
        assertTrue(picker.isFinishing)
        // The picker's own result code and intent are passed back, so the form receives exactly
        // what the picker set.
        shadowOf(form).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun aFundraisingActivityIsPublishedThenEdited() {
        val form = start()
        assertEquals("爱心社", form.issue_org_tv_sponsor.text.toString())
        // Row 0 of the organisation grid opens the picker. After the pick, the same row shows the
        // chosen name.
        Screens.rows(form.issue_org_orgName_recycleView)[0].performClick()
        pick(form, "蓝天", listOf("蓝天救援队"))
        assertEquals("蓝天救援队", Screens.rows(form.issue_org_orgName_recycleView)[0]
                .findViewById<TextView>(R.id.item_issue_orgName_tv_name).text.toString())
        form.issue_org_et_price.setText("10000")
        form.issue_org_et_title.setText("冬日送温暖")
        form.issue_org_rl_beginTime.performClick()
        // Begin, end and deadline are picked in this order. The deadline lies before the begin
        // time and is accepted, and the stored strings below use the yyyy-MM-dd HH:mm form.
        Screens.pickTime(at(3, 10, 9))
        form.issue_org_rl_endTime.performClick()
        Screens.pickTime(at(3, 12, 18))
        form.issue_org_rl_deadTime.performClick()
        Screens.pickTime(at(3, 8, 12))
        form.issue_org_et_address.setText("市民广场")
        // Three taps on the add icon are stored as joinCount 3.
        repeat(3) { form.issue_org_iv_add.performClick() }
        form.issue_org_et_content.setText("为山区孩子送去冬衣。")
        form.issue_org_rl_rules.performClick()
        pick(form, "实名", listOf("实名报名"))
        assertEquals("实名报名", form.issue_org_tv_rules.text.toString())
        Screens.pickPicture(form, form.issue_org_pic_recycleView)
        form.issue_org_tv_submit.performClick()
        // Submitting opens a dialog, and btn2 is the button that carries the publish on to
        // finishing the form.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn2).performClick()
        Screens.later { form.isFinishing }

        val p = StandIn.server.table("projects").getJSONObject(0)
        assertEquals("冬日送温暖", p.getString("name"))
        // This form stores its projects with type 2.
        assertEquals(2, p.getIntValue("type"))
        assertEquals("10000", p.getString("price"))
        assertEquals("$year-03-10 09:00", p.getString("beginTimeStr"))
        assertEquals("$year-03-12 18:00", p.getString("endTimeStr"))
        assertEquals("$year-03-08 12:00", p.getString("stopTimeStr"))
        assertEquals("3", p.getString("joinCount"))
        assertEquals(listOf("蓝天救援队"), p.getJSONArray("executeNameList"))
        assertEquals("实名报名", p.getString("activityRule"))
        assertEquals(1, p.getJSONArray("pics").size)
        // After publishing, the form starts the details screen with the new project's id as
        // activityId.
        val details = shadowOf(form).nextStartedActivity
        assertEquals(TrendsDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(p.getIntValue("id"), details.getIntExtra("activityId", -1))

        val replies = StandIn.Replies()
        // The project is fetched again from the server, so the edit form is given the same
        // Activity object a details reply carries.
        NetworkUtils.detail_activity2(app, p.getIntValue("id"), 2, "t2", 5, replies)
        val activity = replies.await().second!!.getObject("activity", Project::class.java)
        // typeEdit 1 together with the activity opens the form prefilled, as an edit.
        val edit = start(Intent(app, IssueOrganizationActivity::class.java).putExtra("typeEdit", 1).putExtra("activity", activity))
        assertEquals("市民广场", edit.issue_org_et_address.text.toString())
        edit.issue_org_et_address.setText("体育馆")
        edit.issue_org_tv_submit.performClick()
        Screens.later { edit.isFinishing }
        assertEquals("体育馆", StandIn.server.table("projects").getJSONObject(0).getString("address"))
        // The edit changed the same projects row instead of adding one, and it ends with
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
    }

    @Test
    fun noOrganisationAPastTimeAndAnEndBeforeTheStartAreSaid() {
        val form = start()
        // On an empty form, the organisation check fires first.
        form.issue_org_tv_submit.performClick()
        assertEquals("请至少选择一个执行机构", ShadowToast.getTextOfLatestToast())
        form.issue_org_rl_beginTime.performClick()
        // A time two days back is refused, and the begin line stays empty.
        Screens.pickTime(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -2) })
        assertEquals("所选时间须晚于当前时间", ShadowToast.getTextOfLatestToast())
        assertEquals("", form.issue_org_tv_beginTime.text.toString())
        form.issue_org_rl_beginTime.performClick()
        Screens.pickTime(at(3, 10, 9))
        form.issue_org_rl_endTime.performClick()
        // An end one day before the begin time is refused, and the end line stays empty.
        Screens.pickTime(at(3, 9, 9))
        assertEquals("活动结束时间须晚于活动开始时间", ShadowToast.getTextOfLatestToast())
        assertEquals("", form.issue_org_tv_endTime.text.toString())
    }
}
