/*
 * Exercises the settings screen for one logged-in personal account: renaming, changing the avatar
 * from the gallery, choosing a region, opening a newer version's download and logging out. Each
 * step goes through the screen's dialogs, then waits for the server's user row and the login user
 * saved by MyApplication to agree with what the screen shows. The first test sets the static
 * Constants version fields before the screen starts, and forgetVersion clears them afterwards.
 */
package com.welleno.weicharity.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.mine.MineScreens.click
import com.welleno.weicharity.mine.MineScreens.clickText
import com.welleno.weicharity.mine.MineScreens.dialog
import com.welleno.weicharity.mine.MineScreens.picture
import com.welleno.weicharity.mine.MineScreens.text
import com.welleno.weicharity.mine.MineScreens.toast
import com.welleno.weicharity.ui.mine.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Loads one user with empty sign and picUrl, logs in as that user and starts the settings
     * screen through setup().
     */
    private fun settings(): SettingActivity {
        StandIn.load("""{"users":[{"id":1,"token":"t1","phone":"13800000001","bindPhone":"13800000001","type":0,
            "name":"小明","sign":"","picUrl":""}]}""")
        StandIn.loginAs(1)
        return Robolectric.buildActivity(SettingActivity::class.java, Intent(app, SettingActivity::class.java)).setup().get()
    }

    private fun user() = StandIn.server.table("users")[0] as JSONObject

    /** The splash's version values stay with this test. */
    @After
    fun forgetVersion() {
        // Constants fields are static, so without this reset the version values set by the first
        // test would still be set in later tests.
        Constants.VersionCode = ""
        Constants.androidAddress = ""
    }

    private fun rename(activity: SettingActivity, name: String) {
        // Opens the nickname dialog, types the name and presses its btn2 button.
        click(activity, R.id.rl_nick_name)
        dialog().findViewById<EditText>(R.id.et_edit).setText(name)
        dialog().findViewById<android.view.View>(R.id.btn2).performClick()
    }

    @Test
    fun nicknameAvatarRegionVersionAndLogout() {
        // as the splash leaves them from about_us
        Constants.VersionCode = "1.0.1"
        Constants.androidAddress = "http://127.0.0.1:9/app.apk"
        val activity = settings()
        // Waits for the unverified label, which appears once the profile request has answered.
        StandIn.until { text(activity, R.id.mine_setting_renzheng) == "未认证" }
        // The phone is shown masked: "13800000001" keeps its first three and last four digits and
        // becomes "138****0001".
        assertEquals("138****0001", text(activity, R.id.mine_setting_tv_phone))

        rename(activity, "小明同学")
        StandIn.until { text(activity, R.id.mine_setting_tv_nick_name) == "小明同学" }
        assertEquals("小明同学", user().getString("name"))

        // the avatar from the gallery
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(activity, R.id.rl_setting_head)
        clickText(dialog().window!!.decorView, "我的相册")
        val pick = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        // Hands the screen a picked picture as the gallery result, which it uploads.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picture()))
        // Waits for both the server row's pic and the saved login user's picUrl, since they are
        // updated by separate steps.
        StandIn.until { user().getString("pic") != null && MyApplication.getInstance().readLoginUser().picUrl != "" }
        // Downloads the stored picUrl to show the uploaded picture is actually served and not
        // empty.
        assertTrue(java.net.URL(user().getString("picUrl")).readBytes().isNotEmpty())
        assertEquals(user().getString("picUrl"), MyApplication.getInstance().readLoginUser().picUrl)

        // the region
        StandIn.until { MyApplication.isLoaded }
        click(activity, R.id.rl_address)
        clickText(dialog().window!!.decorView, "确定")
        StandIn.until { user().getString("area") != null }
        // The screen joins province, city and area with dashes, matching the three server fields
        // checked next.
        assertEquals("北京市-北京市-东城区", text(activity, R.id.mine_setting_tv_address))
        assertEquals(listOf("北京市", "北京市", "东城区"), listOf(user()["province"], user()["city"], user()["area"]))

        // a newer version opens its download address
        assertEquals("有新版", text(activity, R.id.tv_check_update))
        click(activity, R.id.rl_check)
        clickText(dialog().window!!.decorView, "确定")
        val download = shadowOf(activity).nextStartedActivity
        // Confirming the update dialog starts an intent whose data is the download address set at
        // the top of the test.
        assertEquals("http://127.0.0.1:9/app.apk", download.dataString)

        click(activity, R.id.tv_out)
        clickText(dialog().window!!.decorView, "确定")
        // Logging out clears both the saved login user and Constants.userId, then closes the
        // screen.
        assertNull(MyApplication.getInstance().readLoginUser())
        assertNull(Constants.userId)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptyOrLongNicknameIsRefused() {
        val activity = settings()
        // A single space is refused with the empty-name toast, so a whitespace-only name counts as
        // empty.
        rename(activity, " ")
        assertEquals("昵称不为空", toast())
        // Eleven characters, one over the ten-character limit.
        rename(activity, "一二三四五六七八九十一")
        assertEquals("昵称不能超过10个字", toast())
        // Neither refused name reaches the server.
        assertEquals("小明", user().getString("name"))
    }
}
