/*
 * Checks the policy texts a viewer reaches from project 1's details screen. These are the report
 * notice, whose confirm button leads on to the report form; the starter's promise, shown without
 * that button; and the audit note. The page helper reads the HTML last loaded into
 * ReadMeTextActivity's WebView through Robolectric's shadow. This lets the test wait for the text
 * served from ProjectData's contents table.
 */
package com.welleno.weicharity.project

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.ui.home.activity.ReportActivity
import com.welleno.weicharity.ui.trends.activity.AuditStatementActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.weicharity.ui.trends.assistant.activity.ReadMeTextActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PoliciesTest {
    private fun page(screen: ReadMeTextActivity): String? =
            shadowOf(screen.findViewById<WebView>(R.id.readme_text_webview)).lastLoadDataWithBaseURL?.data

    @Test
    fun aViewerReadsTheReportNoticeThenThePromiseAndTheAuditNote() {
        StandIn.load(ProjectData.json)
        StandIn.loginAs(2)
        val details = Screens.start(TrendsDetailsActivity::class.java, "activityId" to 1)
        val report = details.findViewById<TextView>(R.id.top_tv_right)
        // Waits for the top-right 举报 label, so the tap lands after the details have loaded for
        // user 2.
        StandIn.until { report.text.toString() == "举报" }
        details.findViewById<View>(R.id.top_rl_right).performClick()
        val notice = Screens.next(details, ReadMeTextActivity::class.java)
        assertEquals("举报须知", notice.findViewById<TextView>(R.id.top_tv_title).text.toString())
        // The notice text loads asynchronously from the contents row with referId 11, so the test
        // polls the WebView's last loaded data.
        StandIn.until { page(notice)?.contains("请如实举报") == true }
        notice.findViewById<View>(R.id.readme_text_tv_confirm).performClick()
        val toReport = shadowOf(notice).nextStartedActivity
        assertEquals(ReportActivity::class.java.name, toReport.component!!.className)
        // The report screen receives type 3, and project 1's id under the key id.
        assertEquals(3, toReport.getIntExtra("type", -1))
        assertEquals(1, toReport.getIntExtra("id", -1))
        // The notice finishes itself when it hands over to the report screen.
        assertTrue(notice.isFinishing)

        details.findViewById<View>(R.id.trends_details_materials_rl_to_undertaking).performClick()
        val promise = Screens.next(details, ReadMeTextActivity::class.java)
        assertEquals("发起人承诺书", promise.findViewById<TextView>(R.id.top_tv_title).text.toString())
        StandIn.until { page(promise)?.contains("本人承诺") == true }
        // The same ReadMeTextActivity shows the promise with its confirm button hidden.
        assertEquals(View.GONE, promise.findViewById<View>(R.id.readme_text_tv_confirm).visibility)

        details.findViewById<View>(R.id.trends_details_materials_rl_more).performClick()
        val audit = Screens.next(details, AuditStatementActivity::class.java)
        assertEquals("审核说明", audit.findViewById<TextView>(R.id.top_tv_title).text.toString())
    }
}
