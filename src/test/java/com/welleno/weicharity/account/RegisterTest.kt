/*
 * Walks the registration and password-reset screens against StandIn's server. The server records
 * every verification code it issues in its codes table, and the tests read a code from there where
 * a user would read it off the picture, SMS or call. The person flow starts at
 * SelectIdentityActivity and follows its for-result start into MyRegisterActivity. It registers
 * with the image code and then a voice code, and feeds the register screen's result back so that
 * the identity screen closes. Mistakes caught on the device show their toast at once, while those
 * the server refuses need StandIn.until.
 */
package com.welleno.weicharity.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.ui.mine.activity.ForgetPassWord
import com.welleno.weicharity.ui.mine.activity.MyRegisterActivity
import com.welleno.weicharity.ui.mine.fragment.MyRegistFragment
import com.welleno.weicharity.ui.mine.activity.SelectIdentityActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Clears the static login. about.showGovernment is loaded for the identity screen, whose
     * government option the person test waits to see.
     */
    @Before
    fun loggedOut() {
        Constants.userId = null
        Constants.token = null
        StandIn.load("""{"about":{"showGovernment":true},
            "users":[{"id":1,"phone":"13800000001","password":"secret1","type":0,"name":"张三"}]}""")
    }

    /** The last code the server "sent" of this kind (what the user reads off the picture, SMS or call). */
    private fun code(kind: String) = StandIn.server.table("codes").map { it as JSONObject }
            .last { it.getString("kind") == kind }.getString("code")

    /** Waits until the register form holds the key of its image code. */
    private fun MyRegisterActivity.awaitImageKey() = StandIn.until {
        // The image code exists in the codes table only after the fragment has fetched its picture
        // and key. code("img") must therefore come after this wait, which ends once some
        // MyRegistFragment holds a non-empty imgKey.
        supportFragmentManager.fragments.filterIsInstance<MyRegistFragment>().any { it.imgKey.isNotEmpty() }
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun registerAsAPersonWithTheImageSmsAndVoiceCodes() {
        // isAccredit false is the plain registration, as opposed to the one the WeChat login
        // starts with true.
        val select = Robolectric.buildActivity(SelectIdentityActivity::class.java,
                Intent(app, SelectIdentityActivity::class.java).putExtra("isAccredit", false)).setup().get()
        val government = select.findViewById<View>(R.id.activity_select_identity_government)
        // Waiting for the government option makes sure the screen has its server data before the
        // tap.
        StandIn.until { government.visibility == View.VISIBLE }
        select.tap(R.id.activity_select_identity_personage)
        // The identity screen starts registration for a result, which is why that result is fed
        // back to it at the end.
        val forRegister = shadowOf(select).nextStartedActivityForResult
        assertEquals(MyRegisterActivity::class.java.name, forRegister.intent.component!!.className)

        // Built from the very intent the identity screen started, so it carries that screen's
        // extras.
        val register = Robolectric.buildActivity(MyRegisterActivity::class.java, forRegister.intent).setup().get()
        assertEquals("注册", register.findViewById<TextView>(R.id.top_tv_title).text.toString())
        register.awaitImageKey()
        register.type(R.id.et_phone_regist, "13900000002")
        // code() takes the last code of its kind, so a resend reads the newest one; with none
        // issued, last() throws.
        register.type(R.id.et_code_bitmap, code("img"))
        // Sending checks the image code with the server. An accepted send brings up the voice-code
        // row, which the next wait relies on before the voice code is asked for.
        register.tap(R.id.tv_send)
        StandIn.until { register.findViewById<View>(R.id.fragment_my_regist_ll_voice).visibility == View.VISIBLE }
        register.tap(R.id.fragment_my_regist_tv_voice)
        StandIn.until { ShadowToast.getTextOfLatestToast() == "语音验证码发送成功，请稍等" }
        // The newest voice code is typed here, not the SMS code that was sent first.
        register.type(R.id.et_code, code("voice"))
        register.type(R.id.et_login_pw, "secret2")
        register.type(R.id.et_login_repw, "secret2")
        register.tap(R.id.rtv_regist)
        // Registering also logs the new user in, so a set token is the sign that the reply was
        // handled.
        StandIn.until { Constants.token != null }

        val user = StandIn.server.table("users").map { it as JSONObject }.first { it.getString("phone") == "13900000002" }
        assertEquals("secret2", user.getString("password"))
        // The server keeps the password as typed and type 0 for the personage choice.
        assertEquals(0, user.getIntValue("type"))
        assertEquals(user.getIntValue("id"), Constants.userId)
        assertEquals("13900000002", MyApplication.getInstance().readLoginUser()!!.phone)
        // The success toast and the finish are checked only after the clock has moved on half a
        // second. The screen ends with result 101, and handing 101 back makes the identity screen
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast())
        assertTrue(register.isFinishing)
        assertEquals(101, shadowOf(register).resultCode)
        shadowOf(select).receiveResult(forRegister.intent, 101, null)
        assertTrue(select.isFinishing)
    }

    @Test
    fun registerMistakesAreSaid() {
        // Started directly with type 0, without going through the identity screen.
        val register = Robolectric.buildActivity(MyRegisterActivity::class.java,
                Intent(app, MyRegisterActivity::class.java).putExtra("type", 0)).setup().get()
        register.awaitImageKey()
        // A 7-digit phone is refused on the device with no wait, while the wrong image code needs
        // the server's answer.
        register.type(R.id.et_phone_regist, "1390000")
        register.tap(R.id.tv_send)
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        register.type(R.id.et_phone_regist, "13900000002")
        register.type(R.id.et_code_bitmap, "wrong")
        register.tap(R.id.tv_send)
        StandIn.until { ShadowToast.getTextOfLatestToast() == "图形验证码错误" }
        // The two passwords are compared on the device before any request. Once they match, the
        // server refuses the made-up code, and the users table keeps its single row.
        register.type(R.id.et_code, "123456")
        register.type(R.id.et_login_pw, "secret2")
        register.type(R.id.et_login_repw, "secret3")
        register.tap(R.id.rtv_regist)
        assertEquals("两次输入的密码不同", ShadowToast.getTextOfLatestToast())
        register.type(R.id.et_login_repw, "secret2")
        register.tap(R.id.rtv_regist)
        StandIn.until { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertEquals(1, StandIn.server.table("users").size)
    }

    @Test
    fun forgottenPasswordIsSetAnewWithAnSmsCode() {
        val forget = Robolectric.buildActivity(ForgetPassWord::class.java, Intent(app, ForgetPassWord::class.java)).setup().get()
        // Sending asks the server for an SMS code. The button text turning to 已发送… shows the reply
        // has come, and only then is the code in the codes table.
        forget.type(R.id.et_nick_names, "13800000001")
        forget.tap(R.id.tv_sends)
        StandIn.until { forget.findViewById<TextView>(R.id.tv_sends).text.startsWith("已发送") }
        forget.type(R.id.et_codes, code("sms"))
        forget.type(R.id.et_phone_regists, "newpass1")
        forget.type(R.id.et_login_pws, "newpass2")
        // The mismatched pair is refused on the device. The matching one is saved on row 0 of the
        // users table, the only user loaded.
        forget.tap(R.id.rtv_complete)
        assertEquals("新密码和确认密码不一致", ShadowToast.getTextOfLatestToast())
        forget.type(R.id.et_login_pws, "newpass1")
        forget.tap(R.id.rtv_complete)
        StandIn.until { forget.isFinishing }
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        assertEquals("newpass1", StandIn.server.table("users").getJSONObject(0).getString("password"))
    }
}
