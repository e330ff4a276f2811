/*
 * Drives the authentication screen for each user type from 0 to 3. The authenticate helper seeds
 * one user and optional authentication records, logs in as user 1 and opens the screen with the
 * login's type as its "type" extra, keeping the order load, loginAs, afterMain, build, and then
 * waits for the form before returning. A submission is checked by the activity finishing and by
 * reading the server's users row back through user(), which fetches the row again on each call so
 * that later reads see the saved fields.
 */
package com.welleno.weicharity.mine

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.mine.MineScreens.afterMain
import com.welleno.weicharity.mine.MineScreens.click
import com.welleno.weicharity.mine.MineScreens.pickPictures
import com.welleno.weicharity.mine.MineScreens.picture
import com.welleno.weicharity.mine.MineScreens.text
import com.welleno.weicharity.mine.MineScreens.toast
import com.welleno.weicharity.ui.mine.activity.AuthenticateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

// Real pictures, as on the app's host (a saved picture's URL does not decode as a file).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class AuthenticateActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun user() = StandIn.server.table("users")[0] as JSONObject

    /** The screen as Settings opens it for the login user's type, once my_state has answered. */
    private fun authenticate(user: String, records: String = "[]"): AuthenticateActivity {
        StandIn.load("""{"users":[$user],"authentications":$records}""")
        val type = StandIn.loginAs(1).type
        // The activity is built without the main screen, so afterMain first puts the display width
        // into Constants.VmWidth the way the main screen would.
        afterMain()
        val activity = Robolectric.buildActivity(AuthenticateActivity::class.java,
                Intent(app, AuthenticateActivity::class.java).putExtra("type", type)).setup().get()
        StandIn.until { activity.findViewById<View>(R.id.auth_ll_parent).visibility == View.VISIBLE }
        return activity
    }

    private fun type(activity: AuthenticateActivity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    @Test
    fun personSubmitsNameCardAndHandHeldPhoto() {
        val activity = authenticate("""{"id":1,"token":"t1","phone":"13800000001","type":0,"name":"小明"}""")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.auth_ll_person_info).visibility)
        type(activity, R.id.auth_et_person_name, "王小明")
        type(activity, R.id.auth_et_person_cardNumber, "330102199001011234")
        // A single picture comes back through the result's data; two or more would come back as
        // clip data.
        pickPictures(activity, R.id.auth_person_recyclerView, 0, picture())
        click(activity, R.id.auth_tv_submit)
        StandIn.until { activity.isFinishing }
        assertEquals("提交成功，请等待审核", toast())
        assertEquals("王小明", user().getString("linkMan"))
        assertEquals("330102199001011234", user().getString("cardNumber"))
        assertEquals(1, user().getJSONArray("authenPics").size)
        assertEquals(1, user().getIntValue("auditState"))
        // Opening the saved URL and reading bytes from it shows the picture was uploaded and is
        // served back, not just named.
        assertTrue(java.net.URL(user().getJSONArray("authenPicUrl").getString(0)).readBytes().isNotEmpty())
    }

    @Test
    fun refusedCompanyResubmitsWithItsSavedLicence() {
        // The licence is already saved as old.jpg, with a URL on the server's upload path, so this
        // resubmission picks no new picture.
        val pics = """"authenPics":["old.jpg"],"authenPicUrl":["${StandIn.server.baseUrl()}upload/old.jpg"]"""
        val activity = authenticate("""{"id":1,"token":"t1","phone":"13800000001","type":1,"name":"善行公司","auditState":2,
            "authenName":"旧公司","linkMan":"王五","linkPhone":"13800000009","authenCode":"91330000X",$pics}""",
                """[{"id":1,"userId":1,"title":"审核未通过","content":"营业执照不清晰","createTimeStr":"2024-01-02 10:00","state":1}]""")
        assertEquals("旧公司", text(activity, R.id.auth_et_company_name))
        // A refused account (auditState 2) gets its saved fields back in editable inputs, keeps
        // the submit button and has its refusal record listed.
        assertEquals("提交", text(activity, R.id.auth_tv_submit))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.auth_ll_record).visibility)
        type(activity, R.id.auth_et_company_name, "新公司")
        click(activity, R.id.auth_tv_submit)
        StandIn.until { activity.isFinishing }
        assertEquals("新公司", user().getString("authenName"))
        assertEquals("old.jpg", user().getString("authenPic"))
        // The saved file name is sent again as authenPic, and the one seeded record grows to two,
        // so each submission adds a record.
        assertEquals(2, StandIn.server.table("authentications").size)
    }

    @Test
    fun organisationInReviewIsShownReadOnly() {
        val activity = authenticate("""{"id":1,"token":"t1","phone":"13800000001","type":2,"name":"善行协会","auditState":1,
            "authenName":"善行协会","linkMan":"赵六","linkPhone":"13800000008","authenCode":"5133X","authenPics":[],"authenPicUrl":[]}""",
                """[{"id":1,"userId":1,"title":"提交认证","content":"认证资料已提交，等待审核","createTimeStr":"2024-01-02 10:00","state":0}]""")
        assertEquals("善行协会", text(activity, R.id.auth_et_org_name))
        // With auditState 1 the form is filled but disabled and has no submit button.
        assertFalse(activity.findViewById<View>(R.id.auth_et_org_name).isEnabled)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.auth_tv_submit).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.auth_ll_record).visibility)
    }

    @Test
    fun governmentSubmitsTwoProofs() {
        val activity = authenticate("""{"id":1,"token":"t1","phone":"13800000001","type":3,"name":"民政局","auditState":0}""")
        type(activity, R.id.auth_et_gov_name, "某区民政局")
        type(activity, R.id.auth_et_gov_address, "人民路1号")
        type(activity, R.id.auth_et_gov_linkPhone, "0571-88888888")
        // Both pictures come back as clip data, and both end up in authenPics.
        pickPictures(activity, R.id.auth_pic_recycleView, 0, picture("a.png"), picture("b.png"))
        click(activity, R.id.auth_tv_submit)
        StandIn.until { activity.isFinishing }
        assertEquals("某区民政局", user().getString("authenName"))
        assertEquals("人民路1号", user().getString("authenAddress"))
        assertEquals(2, user().getJSONArray("authenPics").size)
    }

    @Test
    fun shortCardNumberAndMissingPhotoAreRefused() {
        val activity = authenticate("""{"id":1,"token":"t1","phone":"13800000001","type":0,"name":"小明"}""")
        type(activity, R.id.auth_et_person_name, "王小明")
        // Seventeen digits fail the length check first. With eighteen digits the missing photo is
        // reported next, and auditState stays 0 because nothing was submitted.
        type(activity, R.id.auth_et_person_cardNumber, "33010219900101123")
        click(activity, R.id.auth_tv_submit)
        assertEquals("身份证号不得少于18位", toast())
        type(activity, R.id.auth_et_person_cardNumber, "330102199001011234")
        click(activity, R.id.auth_tv_submit)
        assertEquals("请上传手持身份证照", toast())
        assertEquals(0, user().getIntValue("auditState"))
    }
}
