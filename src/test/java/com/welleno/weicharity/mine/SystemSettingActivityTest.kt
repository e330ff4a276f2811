/*
 * Checks that the system settings screen shows the two switches from the saved login user, saves
 * each toggle to both the server row and the local login user, and clears the cache with a size
 * shown before and after. The login user is saved with the same isOn and isPush as the server row
 * before the screen starts, and a 2048-byte file is written into the cache directory so the cache
 * size is known.
 */
package com.welleno.weicharity.mine

import android.content.Intent
import android.widget.ImageView
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.mine.MineScreens.click
import com.welleno.weicharity.mine.MineScreens.clickText
import com.welleno.weicharity.mine.MineScreens.dialog
import com.welleno.weicharity.mine.MineScreens.text
import com.welleno.weicharity.mine.MineScreens.toast
import com.welleno.weicharity.ui.mine.activity.SystemSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SystemSettingActivityTest {
    @Test
    fun switchesAreSavedAndTheCacheCleared() {
        val app = RuntimeEnvironment.getApplication()
        StandIn.load("""{"users":[{"id":1,"token":"t1","phone":"13800000001","type":0,"name":"小明","isOn":"1","isPush":"0"}]}""")
        // loginAs returns the login user; its isOn and isPush are set to match the server row and
        // saved, since the switches start from this saved copy.
        StandIn.loginAs(1).also { it.isOn = "1"; it.isPush = "0"; MyApplication.getInstance().saveUserInfo(it) }
        File(app.cacheDir, "old.bin").writeBytes(ByteArray(2048))
        val activity = Robolectric.buildActivity(SystemSettingActivity::class.java,
                Intent(app, SystemSettingActivity::class.java)).setup().get()
        // Reads which drawable resource an image switch was created from, which is how its on or
        // off state shows.
        fun switch(id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId
        // isOn "1" drives img_isDisplay and shows the pressed icon; isPush "0" drives img_isNews
        // and shows the normal icon.
        assertEquals(R.drawable.my_switch_pressed_icon, switch(R.id.img_isDisplay))
        assertEquals(R.drawable.my_switch_normal_icon, switch(R.id.img_isNews))

        click(activity, R.id.img_isDisplay)
        // Each click waits for its icon to flip before the next click, so the two updates do not
        // overlap.
        StandIn.until { switch(R.id.img_isDisplay) == R.drawable.my_switch_normal_icon }
        click(activity, R.id.img_isNews)
        StandIn.until { switch(R.id.img_isNews) == R.drawable.my_switch_pressed_icon }
        val user = StandIn.server.table("users")[0] as JSONObject
        assertEquals("0", user.getString("isOn"))
        assertEquals("1", user.getString("isPush"))
        assertEquals("0", MyApplication.getInstance().readLoginUser().isOn)
        assertEquals("1", MyApplication.getInstance().readLoginUser().isPush)

        // The 2048-byte file gives 2048 / 1024 = 2.00 KB.
        assertEquals("2.00KB", text(activity, R.id.system_setting_tv_cache))
        click(activity, R.id.system_setting_rl_cache)
        clickText(dialog().window!!.decorView, "确定")
        StandIn.until { toast() == "清除缓存成功" }
        // After clearing, the size shows zero bytes and the file is gone.
        assertEquals("0.00B", text(activity, R.id.system_setting_tv_cache))
        assertFalse(File(app.cacheDir, "old.bin").exists())
    }
}
