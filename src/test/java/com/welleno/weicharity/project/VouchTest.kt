/*
 * Tests vouching for project 1. User 2 opens the verify screen from the details, picks a relation,
 * writes a statement, adds a picture and submits. The test then checks the confirms table, a
 * freshly loaded details screen and the full vouch list. The second test checks the two refusals,
 * a missing relation and a statement that is too short, and that nothing is sent. Results from the
 * relation screen are handed back by hand with receiveResult, because the screens are built as
 * separate Robolectric activities.
 */
package com.welleno.weicharity.project

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.weicharity.ui.trends.activity.VerifyHelpActivity
import com.welleno.weicharity.ui.trends.activity.VerifyListActivity
import com.welleno.weicharity.ui.trends.activity.VerifyRelationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VouchTest {
    @Test
    fun aVerifiedUserVouchesWithAPictureAndIsListed() {
        StandIn.load(ProjectData.json)
        StandIn.loginAs(2)
        Screens.allowPictures()
        val details = Screens.start(TrendsDetailsActivity::class.java, "activityId" to 1)
        // The title starting with 已有0人 shows the details loaded with no vouches. The same line
        // later starts with 已有1人.
        StandIn.until { details.findViewById<TextView>(R.id.trends_details_verify_tv_title).text.startsWith("已有0人") }
        details.findViewById<TextView>(R.id.trends_details_verify_to_help).performClick()
        // The verify screen is not started at once on the click, so the test waits for the intent
        // before Screens.next reads it.
        StandIn.until { shadowOf(details).peekNextStartedActivity() != null }
        val help = Screens.next(details, VerifyHelpActivity::class.java)

        help.findViewById<View>(R.id.verify_help_rl_relation).performClick()
        val relation = Screens.next(help, VerifyRelationActivity::class.java)
        val relations = relation.findViewById<RecyclerView>(R.id.verify_relation_recycleView)
        // Row 1 of the relation list. The help screen then shows it as 朋友 and stores it as
        // relationship 1.
        Screens.rows(relations)[1].performClick()
        // The row tap alone finishes the relation screen. The test waits for that before taking
        // its result intent.
        StandIn.until { relation.isFinishing }
        val asked = shadowOf(help).nextStartedActivityForResult
        shadowOf(help).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(relation).resultIntent)
        assertEquals("朋友", help.findViewById<TextView>(R.id.verify_help_tv_relation).text.toString())

        help.findViewById<EditText>(R.id.verify_help_et_content).setText("我是他的同学，情况属实，请大家帮帮他")
        // Cell 0 of the still empty picture grid opens the picker.
        Screens.rows(help.findViewById(R.id.verify_help_recycleView))[0].findViewById<View>(R.id.item_gv_iv_pic).performClick()
        Screens.pickPicture(help)
        help.findViewById<TextView>(R.id.verify_help_tv_submit).performClick()
        // Saving is asynchronous, so the test polls the confirms table rather than the screen.
        StandIn.until { StandIn.server.table("confirms").size == 1 }
        val confirm = StandIn.server.table("confirms").getJSONObject(0)
        assertEquals(1, confirm.getIntValue("relationship"))
        assertEquals(1, confirm.getJSONArray("pics").size)
        // Each poll moves the main looper on by 100 ms, so a delayed finish of the help screen
        // gets to run.
        StandIn.until { Screens.later(100); help.isFinishing }

        // back on the details: the vouch shows, and the grid's last cell opens the full list
        val again = Screens.start(TrendsDetailsActivity::class.java, "activityId" to 1)
        StandIn.until { again.findViewById<TextView>(R.id.trends_details_verify_tv_title).text.startsWith("已有1人") }
        assertEquals("朋友", again.findViewById<TextView>(R.id.trends_details_verify_tv_relation).text.toString())
        // With one vouch in the grid, index 1 is the grid's last cell.
        Screens.rows(again.findViewById(R.id.trends_details_verify_recycleView))[1].performClick()
        val list = Screens.next(again, VerifyListActivity::class.java)
        StandIn.until { list.findViewById<TextView>(R.id.verify_list_tv_total).text.toString() == "1位爱心人士为TA证实" }
        val row = Screens.rows(list.findViewById(R.id.verify_list_recycleView))[0]
        assertEquals("朋友", row.findViewById<TextView>(R.id.item_verify_list_tv_relation).text.toString())
        assertEquals("李四", row.findViewById<TextView>(R.id.item_verify_list_tv_name).text.toString())
    }

    @Test
    fun aShortVouchIsRefused() {
        StandIn.load(ProjectData.json)
        StandIn.loginAs(2)
        val help = Screens.start(VerifyHelpActivity::class.java, "activityId" to 1)
        // With nothing filled in, the relation check fires before the length check.
        help.findViewById<TextView>(R.id.verify_help_tv_submit).performClick()
        assertEquals("请选择与受助人关系", ShadowToast.getTextOfLatestToast())
        help.findViewById<View>(R.id.verify_help_rl_relation).performClick()
        // The result intent is built by hand with relation 亲属, so this test never opens the
        // relation screen.
        shadowOf(help).receiveResult(shadowOf(help).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("relation", "亲属"))
        help.findViewById<EditText>(R.id.verify_help_et_content).setText("属实")
        help.findViewById<TextView>(R.id.verify_help_tv_submit).performClick()
        // 属实 is two characters, fewer than the ten the form asks for.
        assertEquals("证实的内容要求至少10个字", ShadowToast.getTextOfLatestToast())
        assertEquals(0, StandIn.server.table("confirms").size)
    }
}
