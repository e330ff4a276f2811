/*
 * Drives the personal help form (IssuePersonActivity) under Robolectric, against the StandIn
 * tables that the @Before login sets up. A logged-in person fills in the title, amount and story,
 * picks one picture and confirms the dialog. The test then checks the stored project row and the
 * detail screen started with its id, and reopens the form in edit mode with the project as the
 * server returns it. A second test submits incomplete forms one step at a time and checks each
 * toast, and that no project row was written.
 */
package com.welleno.weicharity.publish

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.issue.activity.IssuePersonActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import kotlinx.android.synthetic.main.activity_issue_person.*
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
import com.welleno.weicharity.bean.trendsDetails.Activity as Project

@RunWith(RobolectricTestRunner::class)
class IssuePersonTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun aPersonLogsIn() {
        StandIn.load("""{"users":[{"id":1,"phone":"13800000001","bindPhone":"13800000001","token":"t1","type":0,"name":"张三"}],
            "authentications":[{"id":1,"userId":1,"state":2}]}""")
        StandIn.loginAs(1)
    }

    /**
     * setup() takes the screen through create, start and resume. The default intent opens an empty
     * form, and the edit path passes its own intent with extras.
     */
    private fun start(intent: Intent = Intent(app, IssuePersonActivity::class.java)) =
            Robolectric.buildActivity(IssuePersonActivity::class.java, intent).setup().get()

    /**
     * The test data has no projects, so after a publish the first row of the projects table is the
     * one just created.
     */
    private fun project() = StandIn.server.table("projects").getJSONObject(0)

    @Test
    fun anIllnessHelpIsPublishedShownAndEdited() {
        val form = start()
        form.issue_person_et_price.setText("50000")
        form.issue_person_et_title.setText("小明患白血病急需救助")
        form.issue_person_et_content.setText("小明今年八岁，确诊白血病，家中已无力承担治疗费用。")
        Screens.pickPicture(form, form.issue_person_recycleView)
        form.issue_person_tv_submit.performClick()
        // The first illness help is confirmed first.
        assertTrue(Screens.dialogMessage().endsWith("及《发起人承诺书》相关内容，并明确自己应尽的责任和义务。"))
        // The project is read only after btn2 is tapped and the form finishes, because publishing
        // goes on past this dialog.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn2).performClick()
        // Screens.later moves the main looper's clock on while it polls, because the form finishes
        // a moment after the reply arrives.
        Screens.later { form.isFinishing }

        val p = project()
        assertEquals("小明患白血病急需救助", p.getString("name"))
        assertEquals(0, p.getIntValue("type"))
        // The amount is stored as the text typed, so it is compared as the string "50000".
        assertEquals("50000", p.getString("price"))
        // The single picture from Screens.pickPicture gives a pics array of size 1.
        assertEquals(1, p.getJSONArray("pics").size)
        val details = shadowOf(form).nextStartedActivity
        assertEquals(TrendsDetailsActivity::class.java.name, details.component!!.className)
        // The detail screen finds the project by the activityId extra, which must equal the new
        // row's id.
        assertEquals(p.getIntValue("id"), details.getIntExtra("activityId", -1))
        val shown = Robolectric.buildActivity(TrendsDetailsActivity::class.java, details).setup().get()
        StandIn.until { shown.findViewById<TextView>(R.id.trends_details_tv_title).text.toString() == "小明患白血病急需救助" }

        // Editing it, as its assistant opens the form with the project's details.
        val replies = StandIn.Replies()
        // Fetches the project as user 1 with token t1. The Serializable activity object in the
        // reply becomes the edit form's extra.
        NetworkUtils.detail_activity2(app, p.getIntValue("id"), 1, "t1", 5, replies)
        val activity = replies.await().second!!.getObject("activity", Project::class.java)
        // The type 1 extra together with the activity extra opens the form prefilled from that
        // object, as the title check shows.
        val edit = start(Intent(app, IssuePersonActivity::class.java).putExtra("type", 1).putExtra("activity", activity))
        assertEquals("小明患白血病急需救助", edit.issue_person_et_title.text.toString())
        edit.issue_person_et_price.setText("60000")
        edit.issue_person_tv_submit.performClick()
        Screens.later { edit.isFinishing }
        assertEquals("60000", project().getString("price"))
        // No picture was picked again, so the edit must keep the pics array saved at publish.
        assertEquals(p.getJSONArray("pics"), project().getJSONArray("pics"))
        // The edit form returns the changed project as a RESULT_OK result carrying the new price.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertEquals("60000", (shadowOf(edit).resultIntent.getSerializableExtra("activity") as Project).price)
    }

    @Test
    fun anEmptyOrZeroAmountAndNoPictureAreSaid() {
        val form = start()
        // With every field empty, the amount is the first thing checked.
        form.issue_person_tv_submit.performClick()
        assertEquals("请填写目标金额", ShadowToast.getTextOfLatestToast())
        form.issue_person_et_price.setText("0")
        form.issue_person_tv_submit.performClick()
        assertEquals("目标金额不能为0", ShadowToast.getTextOfLatestToast())
        form.issue_person_et_price.setText(".")   // a lone decimal point
        form.issue_person_tv_submit.performClick()
        assertEquals("目标金额不能为0", ShadowToast.getTextOfLatestToast())
        form.issue_person_et_price.setText("50000")
        form.issue_person_et_title.setText("标题")
        form.issue_person_et_content.setText("说明")
        // The text fields are filled but no picture is chosen, so the picture check answers last.
        form.issue_person_tv_submit.performClick()
        assertEquals("请选择图片上传", ShadowToast.getTextOfLatestToast())
        // None of the refused submits reached the server.
        assertTrue(StandIn.server.table("projects").isEmpty())
    }
}
