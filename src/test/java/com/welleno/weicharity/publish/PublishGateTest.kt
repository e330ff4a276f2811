/*
 * Checks the gate the app puts in front of each publish form, using the StandIn tables in data:
 * three users who differ in type, bound phone and authentication state, and one finished project.
 * The publish panel opens from the main screen's middle action bar button, and the test waits for
 * the login user's authentication before tapping its entries. An entry either shows a dialog about
 * the user's type or starts IssueGuideActivity, and the guide then checks for a bound phone and a
 * running help before opening the form. One test destroys the main screen before the server
 * answers, and expects no screen to be started.
 */
package com.welleno.weicharity.publish

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.ui.home.activity.MainActivity
import com.welleno.weicharity.ui.issue.activity.IssueCompanyActivity
import com.welleno.weicharity.ui.issue.activity.IssueGuideActivity
import com.welleno.weicharity.ui.issue.activity.IssueOrganizationActivity
import com.welleno.weicharity.ui.issue.activity.IssuePersonActivity
import com.zhy.http.okhttp.OkHttpUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PublishGateTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * User 1 (type 0) and user 3 (type 1) have authentication state 2, while user 2 (type 2) has
     * state 0 and no bound phone. The only project belongs to user 3 and has state 3.
     */
    private val data = """{
        "users":[
          {"id":1,"phone":"13800000001","bindPhone":"13800000001","token":"t1","type":0,"name":"张三"},
          {"id":2,"phone":"13800000002","bindPhone":"","token":"t2","type":2,"name":"爱心社","authenName":"爱心社"},
          {"id":3,"phone":"13800000003","bindPhone":"13800000003","token":"t3","type":1,"name":"善企","authenName":"善企有限公司","linkMan":"王五","linkPhone":"13800000003"}],
        "authentications":[{"id":1,"userId":1,"state":2},{"id":2,"userId":2,"state":0},{"id":3,"userId":3,"state":2}],
        "projects":[{"id":1,"userId":3,"type":0,"name":"旧的求助","state":3,"pics":[]}]}"""

    private fun main() = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()

    @Test
    fun thePublishPanelChecksTheIdentityThenTheGuideOpensTheForm() {
        StandIn.load(data)
        StandIn.loginAs(1)
        val main = main()
        // Tapping opens the panel, and the test waits until the stored state 2 shows up as
        // isAuthen "1" on the saved login user, so every entry below is judged with that answer.
        main.findViewById<View>(R.id.actionBar_iv_middle).performClick()
        StandIn.until { MyApplication.getInstance().readLoginUser()!!.isAuthen == "1" }
        main.findViewById<View>(R.id.fragment_issue_rl_organization).performClick()
        // User 1 is not an organisation, company or government user, so the activity entry only
        // shows this dialog.
        assertEquals("只有机构、企业、政府部门身份用户可以发布爱心活动信息！", Screens.dialogMessage())
        main.findViewById<View>(R.id.fragment_issue_rl_company).performClick()
        assertEquals("只有企业身份用户可以进行“企业答谢”发布申请！", Screens.dialogMessage())
        main.findViewById<View>(R.id.fragment_issue_rl_person).performClick()
        // nextStartedActivity removes the intent it returns, so the polled value is kept in next
        // rather than read again.
        val guideIntent = StandIn.run { var next: Intent? = null; until { next = shadowOf(main).nextStartedActivity; next != null }; next!! }
        assertEquals(IssueGuideActivity::class.java.name, guideIntent.component!!.className)
        assertEquals(1, guideIntent.getIntExtra("type", 0))

        // Type 1 gives the guide the illness help title, and its next button finishes the guide
        // and opens the person form.
        val guide = Robolectric.buildActivity(IssueGuideActivity::class.java, guideIntent).setup().get()
        assertEquals("大病求助", guide.findViewById<TextView>(R.id.top_tv_title).text.toString())
        guide.findViewById<View>(R.id.issue_guide_tv_go_next).performClick()
        StandIn.until { guide.isFinishing }
        assertEquals(IssuePersonActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
    }

    @Test
    fun leavingBeforeTheIdentityReplyOpensNothing() {
        StandIn.load(data)
        StandIn.loginAs(3)
        // Runs twice, each time on a new main screen: first through the panel's company entry,
        // then through the home card's action button.
        for (fromPanel in listOf(true, false)) {
            val screen = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
            val main = screen.get()
            if (fromPanel) {
                main.findViewById<View>(R.id.actionBar_iv_middle).performClick()
                StandIn.until { MyApplication.getInstance().readLoginUser()!!.isAuthen == "1" }
            } else {
                StandIn.until { Screens.withText(main.window.decorView, "立即加入").isNotEmpty() }
            }
            // The lock is held across both the tap and the full pause, stop and destroy, so the
            // reply can only arrive at a destroyed screen.
            synchronized(StandIn.server) {   // the server answers once the screen is gone
                if (fromPanel) main.findViewById<View>(R.id.fragment_issue_rl_company).performClick()
                else Screens.action(main.window.decorView, "企业答谢").performClick()
                screen.pause().stop().destroy()
            }
            // Waits for OkHttp's dispatcher to have no running calls, then drains the main looper
            // so any late callback has run before checking that nothing was started.
            StandIn.until { OkHttpUtils.client().dispatcher().runningCallsCount() == 0 }
            ShadowLooper.idleMainLooper()
            assertEquals(null, shadowOf(main).nextStartedActivity)
        }
    }

    @Test
    fun theHomeCardsGoThroughTheSameGate() {
        StandIn.load(data)
        StandIn.loginAs(3)
        val main = main()
        StandIn.until { Screens.withText(main.window.decorView, "立即加入").isNotEmpty() }
        // User 3 has type 1, so the card opens IssueCompanyActivity directly, with the saved user
        // info carrying authenName.
        Screens.action(main.window.decorView, "企业答谢").performClick()
        val next = StandIn.run { var n: Intent? = null; until { n = shadowOf(main).nextStartedActivity; n != null }; n!! }
        assertEquals(IssueCompanyActivity::class.java.name, next.component!!.className)
        assertEquals("善企有限公司", (next.getSerializableExtra("userInfo") as com.welleno.weicharity.bean.UserInfo).authenName)
    }

    @Test
    fun unauthenticatedUnboundAndBusyUsersAreTold() {
        StandIn.load(data)
        StandIn.loginAs(2)
        val main = main()
        main.findViewById<View>(R.id.actionBar_iv_middle).performClick()
        // The panel's views exist only once it has opened, so the test polls for them before
        // tapping.
        StandIn.until { main.findViewById<View>(R.id.fragment_issue_rl_organization) != null }
        main.findViewById<View>(R.id.fragment_issue_rl_organization).performClick()
        StandIn.until { Screens.popupHint() != null }
        // User 2's authentication row has state 0, so the tap shows the authenticate popup instead
        // of a form.
        assertEquals("您尚未进行认证，认证后，才能进行发布操作，是否立即认证？", Screens.popupHint())

        // An organisation without a bound phone
        val guide = Robolectric.buildActivity(IssueGuideActivity::class.java,
                Intent(app, IssueGuideActivity::class.java).putExtra("type", 2)).setup().get()
        assertEquals("爱心活动", guide.findViewById<TextView>(R.id.top_tv_title).text.toString())
        guide.findViewById<View>(R.id.issue_guide_tv_go_next).performClick()
        assertEquals("您尚未绑定手机号，绑定后，才能进行发布操作，是否立即绑定？", Screens.popupHint())
        assertEquals(null, shadowOf(guide).nextStartedActivity)

        // A person with an illness help still running
        StandIn.server.table("projects").getJSONObject(0).apply { put("userId", 1); put("state", 2) }
        StandIn.loginAs(1)
        val busy = Robolectric.buildActivity(IssueGuideActivity::class.java,
                Intent(app, IssueGuideActivity::class.java).putExtra("type", 1)).setup().get()
        busy.findViewById<View>(R.id.issue_guide_tv_go_next).performClick()
        // Polls for the toast, because the running help check waits on a server reply.
        StandIn.until { ShadowToast.getTextOfLatestToast() == "您有正在进行中的求助项目，暂不能发起新的求助" }
        assertEquals(null, shadowOf(busy).nextStartedActivity)
    }
}
