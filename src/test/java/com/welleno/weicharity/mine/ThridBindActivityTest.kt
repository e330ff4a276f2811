/*
 * Covers the third-party binding screen's WeChat row: unbinding an account through its popup,
 * binding a new one through a WeChat sign-in answer, and the message shown when WeChat is not
 * installed. The server's wechat table links an auth code to a WeChat identity. The test builds
 * the SendAuth response WeChat would deliver, hands it to WXEntryActivity, then pauses and resumes
 * the bind screen so it shows the new state.
 */
package com.welleno.weicharity.mine

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import com.alibaba.fastjson.JSONObject
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.mine.MineScreens.click
import com.welleno.weicharity.mine.MineScreens.text
import com.welleno.weicharity.mine.MineScreens.toast
import com.welleno.weicharity.ui.mine.activity.ThridBindActivity
import com.welleno.weicharity.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThridBindActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun user() = StandIn.server.table("users")[0] as JSONObject

    /**
     * Returns the controller rather than the activity, so the test can later pause and resume the
     * same screen.
     */
    private fun bindScreen() = Robolectric.buildActivity(ThridBindActivity::class.java,
            Intent(app, ThridBindActivity::class.java)).setup()

    @Test
    fun weChatIsUnboundThenBoundAgain() {
        // The user starts bound to an old WeChat account; the wechat row tells the server which
        // identity code "c1" stands for.
        StandIn.load("""{"users":[{"id":1,"token":"t1","phone":"13800000001","type":0,"name":"小明",
            "wxOpenId":"u-old","wxName":"旧微信","wxPicUrl":""}],
            "wechat":[{"code":"c1","openid":"o1","unionid":"u-new","nickname":"新微信","headimgurl":"http://127.0.0.1:9/h.png"}]}""")
        StandIn.loginAs(1)
        val screen = bindScreen()
        val activity = screen.get()
        assertEquals("已绑定", text(activity, R.id.thrid_bind_tv_wx_state))
        assertEquals("未绑定", text(activity, R.id.thrid_bind_tv_qq_state))

        click(activity, R.id.thrid_bind_rl_wx)
        // The unbind confirmation is a popup window, not a dialog, and shows the bound account's
        // wxName.
        val popup = shadowOf(app).latestPopupWindow
        assertEquals("旧微信", text(popup.contentView, R.id.dialog_unbind_tv))
        popup.contentView.findViewById<android.view.View>(R.id.dialog_unbind_jb).performClick()
        StandIn.until { text(activity, R.id.thrid_bind_tv_wx_state) == "未绑定" }
        // Unbinding removes wxOpenId from the server row.
        assertNull(user().getString("wxOpenId"))
        assertEquals("解绑成功", toast())

        // WeChat installed: the user signs in there, and WeChat answers the entry activity
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        click(activity, R.id.thrid_bind_rl_wx)
        // Packs a SendAuth response carrying code "c1" into a bundle, the form in which WeChat
        // answers the entry activity.
        val answer = Bundle().also { SendAuth.Resp().apply { code = "c1" }.toBundle(it) }
        Robolectric.buildActivity(WXEntryActivity::class.java, Intent(app, WXEntryActivity::class.java).putExtras(answer)).setup()
        // The bind screen only shows the new binding after pausing and resuming.
        screen.pause().resume()
        StandIn.until { text(activity, R.id.thrid_bind_tv_wx_state) == "已绑定" }
        // wxOpenId takes the wechat row's unionid "u-new", not its openid "o1".
        assertEquals("u-new", user().getString("wxOpenId"))
        assertEquals("新微信", user().getString("wxName"))
        assertEquals("新微信", MyApplication.getInstance().readLoginUser().wxName)
    }

    @Test
    fun weChatNotInstalledIsTold() {
        StandIn.load("""{"users":[{"id":1,"token":"t1","phone":"13800000001","type":0,"name":"小明"}]}""")
        StandIn.loginAs(1)
        val activity = bindScreen().get()
        click(activity, R.id.thrid_bind_rl_wx)
        assertEquals("您还未安装微信客户端", toast())
    }
}
