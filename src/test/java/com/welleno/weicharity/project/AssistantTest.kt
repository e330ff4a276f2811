/*
 * Exercises the project owner's assistant screen and the screens it opens: raise records, changes
 * to the target amount and remaining days, early close and withdrawal, refund, progress update,
 * editing and deletion. assistant() logs in user 1, opens a project's details, and taps the bottom
 * button once it reads 小助手; Screens.next then yields the screen each tap starts. menu() taps a
 * grid cell by label. Results are checked in StandIn.server's projects table through project(), so
 * every test loads ProjectData.json first.
 */
package com.welleno.weicharity.project

import android.Manifest
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.ui.home.activity.MainActivity
import com.welleno.weicharity.ui.issue.activity.IssuePersonActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.weicharity.ui.trends.assistant.activity.AssistantActivity
import com.welleno.weicharity.ui.trends.assistant.activity.ModifyActivity
import com.welleno.weicharity.ui.trends.assistant.activity.RaiseManageActivity
import com.welleno.weicharity.ui.trends.assistant.activity.RefundActivity
import com.welleno.weicharity.ui.trends.assistant.activity.UpdateProgressActivity
import com.welleno.weicharity.ui.trends.assistant.activity.WithdrawActivity
import com.welleno.weicharity.ui.trends.fragment.TrendsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AssistantTest {
    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()
    /**
     * first throws when no project has this id, which is why the deletion check uses firstOrNull
     * instead.
     */
    private fun project(id: Int): JSONObject = StandIn.server.table("projects").map { it as JSONObject }.first { it.getIntValue("id") == id }

    /** The owner opens the project and its 小助手 from the details' bottom bar. */
    private fun assistant(activityId: Int): Pair<TrendsDetailsActivity, AssistantActivity> {
        // User 1 is the owner; the assistant button is tapped only after it reads 小助手.
        StandIn.loginAs(1)
        val details = Screens.start(TrendsDetailsActivity::class.java, "activityId" to activityId)
        StandIn.until { text(details, R.id.trends_details_bottom_btn1) == "小助手" }
        details.findViewById<View>(R.id.trends_details_bottom_btn1).performClick()
        // Both screens are returned so callers can check that the details finish too.
        return details to Screens.next(details, AssistantActivity::class.java)
    }

    /** Taps the assistant's menu cell with this label. */
    private fun menu(assistant: AssistantActivity, label: String) {
        // Finds the bound row whose label matches; first throws if none does.
        Screens.rows(assistant.findViewById<RecyclerView>(R.id.assistant_recyclerView))
                .first { it.findViewById<TextView>(R.id.item_assistant_btn_tv_text).text.toString() == label }.performClick()
    }

    @Test
    fun theOwnerSeesTheRaisedMoneyAndChangesTheAmountAndTheDays() {
        StandIn.load(ProjectData.json)
        val (_, assistant) = assistant(1)
        // The raised total shown on the assistant screen.
        assertEquals("300元", text(assistant, R.id.assistant_tv_total_get_num))
        assertEquals("您尚未完善材料,", text(assistant, R.id.assistant_tv_top_tip))

        assistant.findViewById<View>(R.id.assistant_rl_raise_manage).performClick()
        val records = Screens.next(assistant, RaiseManageActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.raise_manage_recyclerView)
        // Two donation records are expected before the rows are read.
        StandIn.until { list.adapter!!.itemCount == 2 }
        val first = Screens.rows(list)[0]
        assertEquals("王五", first.findViewById<TextView>(R.id.item_raise_manage_tv_nickname).text.toString())
        assertEquals("200 元", first.findViewById<TextView>(R.id.item_raise_manage_tv_num).text.toString())
        assertEquals("300 元", text(records, R.id.raise_manage_tv_num2))
        // Two records summing to 300 元, the first being 200, so the second is 100.
        assertEquals("2 次", text(records, R.id.raise_manage_tv_num3))

        menu(assistant, "修改金额")
        val amount = Screens.next(assistant, ModifyActivity::class.java)
        // Raises the target from its loaded 10000 to 20000; the reason given is above five
        // characters.
        amount.findViewById<EditText>(R.id.modify_et_number).setText("20000")
        amount.findViewById<EditText>(R.id.modify_et_remark).setText("后续治疗费用增加")
        amount.findViewById<View>(R.id.modify_tv_submit).performClick()
        StandIn.until { amount.isFinishing }
        // The price is stored as the text that was typed.
        assertEquals("20000", project(1).getString("price"))

        menu(assistant, "修改时间")
        val days = Screens.next(assistant, ModifyActivity::class.java)
        // The loaded project has 20 days left; the test sets 10.
        assertEquals("目前距离截止时间剩余20天", text(days, R.id.modify_tv_top))
        days.findViewById<EditText>(R.id.modify_et_number).setText("10")
        days.findViewById<View>(R.id.modify_tv_submit).performClick()
        StandIn.until { days.isFinishing }
        assertEquals("10", project(1).getString("surplusDay"))
    }

    @Test
    fun aChangeWithTooShortAReasonIsRefused() {
        StandIn.load(ProjectData.json)
        val (_, assistant) = assistant(1)
        menu(assistant, "修改金额")
        val amount = Screens.next(assistant, ModifyActivity::class.java)
        amount.findViewById<EditText>(R.id.modify_et_number).setText("20000")
        // Two characters, fewer than the 5 required, so the toast appears and nothing is sent.
        amount.findViewById<EditText>(R.id.modify_et_remark).setText("涨价")
        amount.findViewById<View>(R.id.modify_tv_submit).performClick()
        assertEquals("修改原因不得少于5个字", ShadowToast.getTextOfLatestToast())
        // The price keeps its loaded value of 10000.
        assertEquals("10000", project(1).getString("price"))
    }

    @Test
    fun anAuditedProjectIsClosedEarlyThenItsMoneyWithdrawn() {
        StandIn.load(ProjectData.json)
        // Project 3 has not ended yet, so withdrawal is refused at first.
        val (_, assistant) = assistant(3)
        menu(assistant, "申请提现")
        assertTrue(Screens.dialogTexts().contains("项目结束后才能申请提现，如有需要，可提前结束项目。"))
        // Dismisses the notice before the next menu tap.
        Screens.tapInDialog("知道了")
        menu(assistant, "提前结束")
        // Confirming the early close finishes the assistant and sets the project's state to 3.
        Screens.tapInDialog("确定")
        StandIn.until { assistant.isFinishing }
        assertEquals(3, project(3).getIntValue("state"))

        // The assistant is opened again for project 3, now ended, so the same menu cell starts the
        // withdrawal screen.
        val (_, again) = assistant(3)
        menu(again, "申请提现")
        val withdraw = Screens.next(again, WithdrawActivity::class.java)
        // The bank name arrives with the withdrawal reply, so the texts are read after it.
        StandIn.until { text(withdraw, R.id.withdraw_tv_bank) == "招商银行" }
        assertEquals("提现金额500元", text(withdraw, R.id.withdraw_tv_top))
        assertEquals("未申请提现", text(withdraw, R.id.withdraw_tv_state))
        withdraw.findViewById<EditText>(R.id.withdraw_et_msg).setText("请打到北京分行账户")
        withdraw.findViewById<View>(R.id.withdraw_tv_submit).performClick()
        StandIn.until { withdraw.isFinishing }
        // After submitting, priceState goes to 1.
        assertEquals(1, project(3).getIntValue("priceState"))
    }

    @Test
    fun aRefundIsAskedWithAReasonOfTenCharactersAtLeast() {
        StandIn.load(ProjectData.json)
        val (_, assistant) = assistant(1)
        menu(assistant, "申请退款")
        val refund = Screens.next(assistant, RefundActivity::class.java)
        val remark = refund.findViewById<EditText>(R.id.refund_et_remark)
        // Three characters; the limit is 10, so the first submit is refused.
        remark.setText("不筹了")
        refund.findViewById<View>(R.id.refund_tv_submit).performClick()
        assertEquals("退款原因字数不能少于10", ShadowToast.getTextOfLatestToast())
        // Fourteen characters, enough to pass.
        remark.setText("病情好转，不再需要这笔善款了")
        refund.findViewById<View>(R.id.refund_tv_submit).performClick()
        StandIn.until { refund.isFinishing }
        // The refund request sets the project's state to 7.
        assertEquals(7, project(1).getIntValue("state"))
    }

    @Test
    fun aProgressUpdateWithAPictureIsPostedAndClosesTheAssistant() {
        StandIn.load(ProjectData.json)
        Screens.allowPictures()
        // Audio and storage permissions are granted before the update screen starts.
        shadowOf(Screens.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (_, assistant) = assistant(1)
        assistant.findViewById<View>(R.id.assistant_tv_update_progress).performClick()
        val update = Screens.next(assistant, UpdateProgressActivity::class.java)
        update.findViewById<EditText>(R.id.update_progress_et_content).setText("今天完成了第一次化疗，一切顺利")
        update.findViewById<View>(R.id.update_progress_rl_choose_type).performClick()
        // Picks the picture option in the type dialog before a picture is chosen.
        Screens.tapInDialog("上传图片")
        Screens.pickPicture(update)
        update.findViewById<View>(R.id.update_progress_tv_submit).performClick()
        StandIn.until { update.isFinishing }
        // The first progress row, with one picture in pics.
        val progress = StandIn.server.table("activityProgress").getJSONObject(0)
        assertEquals(1, progress.getJSONArray("pics").size)
        // Hands the update's result back to the assistant, which then finishes.
        shadowOf(assistant).receiveResult(shadowOf(assistant).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(update).resultIntent)
        assertTrue(assistant.isFinishing)
    }

    @Test
    fun theProjectIsEditedThroughTheIssueForm() {
        StandIn.load(ProjectData.json)
        val (_, assistant) = assistant(1)
        menu(assistant, "编辑项目")
        val edit = Screens.next(assistant, IssuePersonActivity::class.java)
        val title = edit.findViewById<EditText>(R.id.issue_person_et_title)
        assertEquals("救救小明", title.text.toString())
        title.setText("救救小明，他才十岁")
        edit.findViewById<View>(R.id.issue_person_tv_submit).performClick()
        // Screens.later(100) runs in each poll before the finish check.
        StandIn.until { Screens.later(100); edit.isFinishing }
        assertEquals("救救小明，他才十岁", project(1).getString("name"))
        // Only the title changed, so the stored pictures stay as loaded.
        assertEquals(listOf("p1.jpg"), project(1).getJSONArray("pics").toJavaList(String::class.java))
        // Returns the edit form's result to the assistant.
        shadowOf(assistant).receiveResult(shadowOf(assistant).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
    }

    @Test
    fun deletingTheProjectClosesItsDetailsAndTakesItOffTheStartedTab() {
        StandIn.load(ProjectData.json)
        StandIn.loginAs(1)
        // Opens the main screen first so its trends tab is alive to react to the deletion.
        val main = Screens.start(MainActivity::class.java)
        main.findViewById<View>(R.id.bottom_tab_2).performClick()
        val trends = main.supportFragmentManager.fragments.filterIsInstance<TrendsFragment>().first()
        // fragmentList[2] is the tab listing the user's started projects, which holds 3 before
        // deletion.
        val started = trends.fragmentList[2].view!!.findViewById<RecyclerView>(R.id.trends_recycleView)
        StandIn.until { started.adapter?.itemCount == 3 }

        // The details screen is kept to check that it closes along with the assistant.
        val (details, assistant) = assistant(1)
        menu(assistant, "删除项目")
        // Confirms the deletion in the dialog.
        Screens.tapInDialog("确定")
        StandIn.until { assistant.isFinishing }
        assertTrue(details.isFinishing)
        // The project row for id 1 is gone from the table.
        assertEquals(null, StandIn.server.table("projects").map { it as JSONObject }.firstOrNull { it.getIntValue("id") == 1 })
        // EventBus 1878 reaches the main screen, which reloads the trends tabs
        StandIn.until { started.adapter?.itemCount == 2 }
    }
}
