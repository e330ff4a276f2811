/*
 * Drives the phone binding and phone change screens under Robolectric against the tables loaded
 * through StandIn, checking both the server's user row and the login user saved by MyApplication.
 * Each test loads its users, logs in as user 1, and reaches the screen either through the settings
 * phone row or by starting it directly. In the successful flows no code is typed from a fixed
 * value: code() and imageCode() read each one back from the server's codes table after the screen
 * has asked for it. So the image code is read before the SMS or voice code is requested, and each
 * of those only after its send button is pressed.
 */
package com.welleno.weicharity.mine

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.mine.MineScreens.click
import com.welleno.weicharity.mine.MineScreens.text
import com.welleno.weicharity.mine.MineScreens.toast
import com.welleno.weicharity.ui.mine.activity.BindPhoneActivity
import com.welleno.weicharity.ui.mine.activity.ChangePhoneActivity
import com.welleno.weicharity.ui.mine.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneActivitiesTest {
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric
     * created for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Every test here loads exactly one user, so row 0 is always the logged-in account.
     */
    private fun user() = StandIn.server.table("users")[0] as JSONObject

    /** The last code of this kind the server "sent" (printed to its log), for the phone if given. */
    private fun code(kind: String, phone: String? = null): String {
        // A lambda rather than a list, so each call re-reads the codes table as it grows; with a
        // phone only rows keyed by it match, e.g. code("sms", "13900000002") skips image rows and
        // codes sent to other numbers.
        val sent = { StandIn.server.table("codes").map { it as JSONObject }.filter { it["kind"] == kind && (phone == null || it["key"] == phone) } }
        // Blocks until at least one matching code exists, so last() below cannot fail on an empty
        // list; the most recent one wins when a code was requested more than once.
        StandIn.until { sent().isNotEmpty() }
        return sent().last().getString("code")
    }

    /** The image code, once the screen holds the key it was drawn for. */
    private fun imageCode(activity: android.app.Activity): String {
        // Reads the screen's private imgKey by reflection; while it is still empty the image code
        // has not been requested, and code("img") without a phone would find nothing or a stale
        // one.
        val key = activity.javaClass.getDeclaredField("imgKey").apply { isAccessible = true }
        StandIn.until { (key.get(activity) as String).isNotEmpty() }
        return code("img")
    }

    private fun type(activity: android.app.Activity, id: Int, value: String) {
        activity.findViewById<EditText>(id).setText(value)
    }

    /** The phone row of the settings screen, once its profile has loaded: the screen it opens. */
    private fun fromSettings(): Intent {
        // setup() runs the settings screen through create, start and resume so its profile request
        // goes out.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, Intent(app, SettingActivity::class.java)).setup().get()
        StandIn.until { text(settings, R.id.mine_setting_renzheng) == "未认证" }
        click(settings, R.id.rl_bind_phone)
        // The launched screen depends on the account: an empty bindPhone opens BindPhoneActivity
        // (first test) and an existing phone opens ChangePhoneActivity (second test).
        return shadowOf(settings).nextStartedActivity
    }

    @Test
    fun companyBindsAPhoneWithTheImageAndSmsCodes() {
        // A company account (type 1) with empty phone and bindPhone, which is what sends the
        // settings row to the binding screen.
        StandIn.load("""{"users":[{"id":1,"token":"t1","phone":"","bindPhone":"","type":1,"name":"善行公司","wxOpenId":"u1","wxName":"善行"}]}""")
        StandIn.loginAs(1)
        val intent = fromSettings()
        assertEquals(BindPhoneActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(BindPhoneActivity::class.java, intent).setup().get()

        type(activity, R.id.et_now_phone2, "13900000002")
        type(activity, R.id.et_code_change_phone2, imageCode(activity))
        click(activity, R.id.tv_get_code2)
        // The code button's label starting with the sent text is the sign that the SMS request
        // succeeded.
        StandIn.until { text(activity, R.id.tv_get_code2).startsWith("已发送") }
        // The voice-code row appears only once an SMS code has been requested.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activity_change_ll_voice).visibility)
        type(activity, R.id.et_code_change_phone3, code("sms", "13900000002"))
        type(activity, R.id.et_now_password, "secret1")
        type(activity, R.id.et_now_repasswrod, "secret1")
        click(activity, R.id.rtv_sure2)
        StandIn.until { toast() == "绑定手机号成功" }
        // Advances the main looper's clock by 600 ms on each check, so work posted with a delay
        // after the success toast, such as finishing the screen, gets to run.
        StandIn.until { shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(600)); activity.isFinishing }
        assertEquals("13900000002", user().getString("bindPhone"))
        // Binding also sets the account password typed in both password fields.
        assertEquals("secret1", user().getString("password"))
        // the account stays a company
        assertEquals(1, user().getIntValue("type"))
        // The locally saved login user must be updated as well as the server row, and it too keeps
        // type 1.
        assertEquals(1, MyApplication.getInstance().readLoginUser().type)
        assertEquals("13900000002", MyApplication.getInstance().readLoginUser().bindPhone)
    }

    @Test
    fun phoneIsChangedWithTheVoiceCode() {
        StandIn.load("""{"users":[{"id":1,"token":"t1","phone":"13800000001","bindPhone":"13800000001","type":0,"name":"小明"}]}""")
        StandIn.loginAs(1)
        val intent = fromSettings()
        assertEquals(ChangePhoneActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(ChangePhoneActivity::class.java, intent).setup().get()

        // et_now_phone22 holds the current phone and et_now_phone21 the new one; codes are sent to
        // the new number.
        type(activity, R.id.et_now_phone22, "13800000001")
        type(activity, R.id.et_now_phone21, "13900000003")
        type(activity, R.id.et_code_change_phone21, imageCode(activity))
        click(activity, R.id.tv_get_code21)
        // The voice-code row becomes visible after the SMS request, and only then can the voice
        // code be asked for.
        StandIn.until { activity.findViewById<View>(R.id.activity_change_ll_voice1).visibility == View.VISIBLE }
        click(activity, R.id.activity_change_tv_voice1)
        StandIn.until { toast() == "语音验证码发送成功，请稍等" }
        // The code typed is the voice code for the new number, not an SMS code.
        type(activity, R.id.et_code_change_phone31, code("voice", "13900000003"))
        click(activity, R.id.rtv_sure21)
        StandIn.until { activity.isFinishing }
        // The toast is read after the screen finishes; it is still the latest one shown.
        assertEquals("绑定手机号成功", toast())
        assertEquals("13900000003", user().getString("phone"))
        assertEquals("13900000003", MyApplication.getInstance().readLoginUser().phone)
    }

    @Test
    fun badPhoneAndDifferentPasswordsAreRefused() {
        StandIn.load("""{"users":[{"id":1,"token":"t1","phone":"","bindPhone":"","type":0,"name":"小明"}]}""")
        StandIn.loginAs(1)
        // Started directly, without going through settings, since this test only checks the
        // screen's own input checks.
        val activity = Robolectric.buildActivity(BindPhoneActivity::class.java, Intent(app, BindPhoneActivity::class.java)).setup().get()
        type(activity, R.id.et_now_phone2, "1390000")
        // A seven-digit number is refused before any code is requested.
        click(activity, R.id.tv_get_code2)
        assertEquals("请输入正确的的手机号码", toast())
        type(activity, R.id.et_now_phone2, "13900000002")
        // The image and SMS codes are arbitrary: the differing passwords are refused before they
        // are checked.
        type(activity, R.id.et_code_change_phone2, "1234")
        type(activity, R.id.et_code_change_phone3, "123456")
        type(activity, R.id.et_now_password, "secret1")
        type(activity, R.id.et_now_repasswrod, "secret2")
        click(activity, R.id.rtv_sure2)
        assertEquals("两次输入的密码不同", toast())
        // Runs any work still queued on the main looper before checking that the server row was
        // left unbound.
        ShadowLooper.idleMainLooper()
        assertEquals("", user().getString("bindPhone"))
    }
}
