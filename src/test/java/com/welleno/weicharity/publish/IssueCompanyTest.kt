/*
 * Tests the form a company uses to apply to thank donors, logged in as company user 3 from an
 * inline fixture. start() builds the form the way the publish panel does. It asks the server for
 * the user through NetworkUtilsHYY.GetMystate, waits for the reply and passes the UserInfo in the
 * intent, so company name, contact and phone arrive prefilled. One test fills area, address,
 * description and a picture and checks the saved companies row. The other checks the missing-area
 * message and the 200-character cap on the description.
 */
package com.welleno.weicharity.publish

import android.content.Intent
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.ui.issue.activity.IssueCompanyActivity
import kotlinx.android.synthetic.main.activity_issue_company.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IssueCompanyTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun aCompanyLogsIn() {
        // User 3 carries authenName, linkMan and linkPhone, the values the form is expected to
        // prefill, and has an authentication with state 2.
        StandIn.load("""{"users":[{"id":3,"phone":"13800000003","bindPhone":"13800000003","token":"t3","type":1,"name":"善企",
              "authenName":"善企有限公司","linkMan":"王五","linkPhone":"13800000003"}],
            "authentications":[{"id":1,"userId":3,"state":2}]}""")
        StandIn.loginAs(3)
    }

    /** The form as the publish panel opens it: with the user my_state answers. */
    private fun start(): IssueCompanyActivity {
        val replies = StandIn.Replies()
        NetworkUtilsHYY.GetMystate(app, 1, replies)
        // The second element of the reply is the parsed JSON. Its user object is read as UserInfo.
        val user = replies.await().second!!.getObject("user", UserInfo::class.java)
        return Robolectric.buildActivity(IssueCompanyActivity::class.java,
                Intent(app, IssueCompanyActivity::class.java).putExtra("userInfo", user)).setup().get()
    }

    @Test
    fun aCompanyAppliesToThankWithItsAreaAndAPicture() {
        val form = start()
        assertEquals("善企有限公司", form.issue_company_et_company_name.text.toString())
        assertEquals("王五", form.issue_company_et_contacts.text.toString())
        assertEquals("13800000003", form.issue_company_et_phone.text.toString())
        // The area picker is opened only after MyApplication reports its loading done.
        StandIn.until { MyApplication.isLoaded }
        form.issue_company_rl_area.performClick()
        Screens.turnWheels(0, 0, 2)
        // Wheels at rows 0, 0 and 2 give this area text. Its first and last parts are stored below
        // as province and area.
        assertEquals("北京市-北京市-朝阳区", form.issue_company_tv_area.text.toString())
        form.issue_company_et_address.setText("建国路1号")
        form.issue_company_et_des.setText("为每位爱心人士赠送咖啡一杯。")
        Screens.pickPicture(form, form.issue_company_recycleView)
        form.issue_company_tv_submit.performClick()
        Screens.later { form.isFinishing }
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast())

        val c = StandIn.server.table("companies").getJSONObject(0)
        assertEquals(3, c.getIntValue("userId"))
        assertEquals("善企有限公司", c.getString("name"))
        assertEquals("王五", c.getString("contact"))
        assertEquals("北京市", c.getString("province"))
        assertEquals("朝阳区", c.getString("area"))
        assertEquals("建国路1号", c.getString("address"))
        assertEquals("为每位爱心人士赠送咖啡一杯。", c.getString("intro"))
        assertEquals(1, c.getJSONArray("pics").size)
    }

    @Test
    fun noAreaAndTooLongADescriptionAreSaid() {
        val form = start()
        form.issue_company_tv_submit.performClick()
        // With no area chosen, the area check is the first to fire.
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast())
        form.issue_company_et_des.setText("善".repeat(200))
        // one more character typed at the end
        form.issue_company_et_des.setSelection(200)
        form.issue_company_et_des.text.insert(200, "善")
        assertEquals("已达到最大字数(200字)~", ShadowToast.getTextOfLatestToast())
        // The 201st character is rejected with the limit toast, and the text stays at 200.
        assertEquals(200, form.issue_company_et_des.text.length)
        assertTrue(StandIn.server.table("companies").isEmpty())
    }
}
