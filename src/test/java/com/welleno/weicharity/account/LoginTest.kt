/*
 * Drives the login screen with Robolectric against StandIn's server. Each test starts logged out,
 * with one phone user and one WeChat sign-in record loaded. It taps the screen's views and waits
 * with StandIn.until while the server's replies reach the main looper. Success is read from the
 * static Constants.userId and token, from the user MyApplication saved, and from the toasts and
 * the activities started or finished. In the WeChat path, WXEntryActivity stores the code and
 * LoginActivity exchanges it only once it resumes, so the test pauses and resumes the screen after
 * the entry activity has run.
 */
package com.welleno.weicharity.account

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import com.alibaba.fastjson.JSONObject
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.ui.home.activity.LoginActivity
import com.welleno.weicharity.ui.mine.activity.SelectIdentityActivity
import com.welleno.weicharity.wxapi.WXEntryActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class LoginTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Constants keeps the login in static fields that outlive a test, so they are reset before
     * each load. The user row carries no token: the server hands one out on login, and the phone
     * test reads it back from the users table.
     */
    @Before
    fun loggedOut() {
        Constants.userId = null
        Constants.token = null
        // WX_CODE is reset as well, because WXEntryActivity writes it and LoginActivity reads it
        // on resume.
        Constants.WX_CODE = ""
        StandIn.load("""{"users":[{"id":1,"phone":"13800000001","password":"secret1","type":0,"name":"张三"}],
            "wechat":[{"code":"wx-code-1","openid":"o-1","unionid":"u-1","nickname":"微信用户","headimgurl":"http://127.0.0.1/h.png"}]}""")
    }

    /** The app's EventBus events, as MainActivity receives them. */
    class Events {
        val got = mutableListOf<Int>()
        /**
         * Records each Int posted on the default EventBus while this object is registered; the
         * phone test counts how many of them equal 836.
         */
        @Subscribe
        fun onEvent(event: Int?) {
            got.add(event!!)
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so its views can be found and
     * clicked straight away.
     */
    private fun start() = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup()

    @Test
    fun phoneAndPasswordLogIn() {
        // Registered before the screen starts, so any event the login posts is caught.
        val events = Events().also { EventBus.getDefault().register(it) }
        val activity = start().get()
        activity.findViewById<EditText>(R.id.et_login_phone).setText("13800000001")
        activity.findViewById<EditText>(R.id.et_login_password).setText("secret1")
        activity.findViewById<android.view.View>(R.id.btn_login).performClick()
        // The click only sends the request. The reply is handled on the main looper, which until
        // keeps idling, so a set token is the sign that the login reply was handled.
        StandIn.until { Constants.token != null }

        val token = StandIn.server.table("users").getJSONObject(0).getString("token")
        assertEquals(1, Constants.userId)
        assertEquals(token, Constants.token)
        assertEquals("张三", MyApplication.getInstance().readLoginUser()!!.name)
        assertEquals("13800000001", MyApplication.getInstance().readLoginName())
        // The assertions expect the screen to finish only after its clock has moved on, so the
        // main looper is advanced half a second before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(activity.isFinishing)
        EventBus.getDefault().unregister(events)
        assertEquals(1, events.got.count { it == 836 })   // the login is told once
    }

    @Test
    fun aBadPhoneNoPasswordOrAWrongOneIsSaid() {
        val activity = start().get()
        val phone = activity.findViewById<EditText>(R.id.et_login_phone)
        val password = activity.findViewById<EditText>(R.id.et_login_password)
        val login = activity.findViewById<android.view.View>(R.id.btn_login)
        // A 7-digit phone fails the check on the device and the toast is there at once, with no
        // wait. An empty password is caught the same way. Only the wrong password goes to the
        // server, hence the wait on its toast.
        phone.setText("1380000")
        login.performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        phone.setText("13800000001")
        login.performClick()
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        password.setText("wrong1")
        login.performClick()
        StandIn.until { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertNull(Constants.token)
    }

    @Test
    fun weChatAndQqSayWhatTheirStandInsAnswer() {
        val controller = start()
        val activity = controller.get()
        activity.findViewById<android.view.View>(R.id.rl_weichat_login).performClick()
        // Under Robolectric no WeChat client is installed, so the button stops at this toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())

        // WeChat hands its sign-in answer to the app's entry activity, then the login screen resumes.
        val resp = SendAuth.Resp().apply { code = "wx-code-1" }
        // toBundle writes the response's fields the way the WeChat SDK reads them back.
        // WXEntryActivity's handleIntent therefore sees a sign-in answer with errCode 0 and stores
        // its code.
        val extras = Bundle().also { resp.toBundle(it) }
        Robolectric.buildActivity(WXEntryActivity::class.java, Intent(app, WXEntryActivity::class.java).putExtras(extras)).create()
        assertEquals("wx-code-1", Constants.WX_CODE)
        // Pausing and resuming runs LoginActivity.onResume, which sends the stored code to the
        // server; the success toast (授权成功！) marks the reply.
        controller.pause().resume()
        StandIn.until { ShadowToast.getTextOfLatestToast() == "授权成功！" }

        // The new user is found by a wxOpenId equal to the record's unionid u-1, not its openid
        // o-1, and it takes the WeChat nickname as its name.
        val user = StandIn.server.table("users").map { it as JSONObject }.first { it.getString("wxOpenId") == "u-1" }
        assertEquals("微信用户", user.getString("name"))
        assertEquals(user.getIntValue("id"), Constants.userId)
        // After this WeChat sign-in the screen goes on to identity selection, with isAccredit set
        // to true.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SelectIdentityActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isAccredit", false))

        // A fresh login screen for QQ. With no QQ answer given, its sign-in ends in the error
        // toast 授权出错！.
        val qq = start().get()
        qq.findViewById<android.view.View>(R.id.rl_qq_login).performClick()
        StandIn.until { ShadowToast.getTextOfLatestToast() == "授权出错！" }
    }
}
