/*
 * Checks the profile tab of the main screen for a seeded user. mineTab loads the data, logs in as
 * user 1, builds MainActivity, taps the fifth bottom tab and waits until the tab's id field shows
 * the user's userCode, which marks the profile as loaded. The controller is kept in screen so that
 * close can take the main screen through pause, stop and destroy after each test.
 */
package com.welleno.weicharity.mine

import android.view.View
import android.widget.EditText
import com.alibaba.fastjson.JSONObject
import com.cosage.zzh.kotlin.PhotoView.PhotoViewActivity
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.mine.MineScreens.dialog
import com.welleno.weicharity.mine.MineScreens.text
import com.welleno.weicharity.mine.MineScreens.toast
import com.welleno.weicharity.ui.home.activity.MainActivity
import com.welleno.weicharity.ui.mine.fragment.MineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    /**
     * One user with a nine-character name, a signature, a level name and balance 120, plus one
     * project, one donation, one order, two collections and one unread notice to be counted on the
     * card.
     */
    private val data = """{
        "users":[{"id":1,"token":"t1","phone":"13800000001","bindPhone":"13800000001","type":0,"name":"一二三四五六七八九",
          "sign":"行善","userCode":"100001","isStar":1,"userLevelName":"爱心大使","picUrl":"http://127.0.0.1:9/a.png",
          "balance":120,"content":"我的简介"}],
        "projects":[{"id":1,"userId":1,"type":2,"name":"助学","price":"1000","raisePrice":"200","state":2}],
        "donations":[{"id":1,"userId":1,"activityId":1,"price":"50","createTimeStr":"2024-01-01 10:00"}],
        "orders":[{"id":1,"userId":1,"productId":1,"quantity":1,"items":[]}],
        "collections":[{"id":1,"userId":1,"type":0,"referId":1},{"id":2,"userId":1,"type":1,"referId":1}],
        "notices":[{"id":1,"userId":1,"isRead":0}]}"""

    /**
     * Stays null until mineTab runs, so close does nothing in a test that never opened the screen.
     */
    private var screen: ActivityController<MainActivity>? = null

    /** The main screen leaves EventBus when it goes. */
    @After
    fun close() {
        screen?.pause()?.stop()?.destroy()
    }

    /** The "我的" tab of the main screen, once its profile has loaded. */
    private fun mineTab(): Pair<MainActivity, View> {
        StandIn.load(data)
        StandIn.loginAs(1)
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen!!.get()
        main.findViewById<View>(R.id.bottom_tab_5).performClick()
        val mine = main.supportFragmentManager.fragments.last { it is MineFragment }.view!!
        StandIn.until { text(mine, R.id.fragment_mine_tv_id) == "100001" }
        return main to mine
    }

    @Test
    fun profileCardShowsTheCountsTheLevelTipAndTheAvatar() {
        val (main, mine) = mineTab()
        // The nine-character name is cut to its first seven characters followed by three dots.
        assertEquals("一二三四五六七...", text(mine, R.id.tv_my_name))
        assertEquals("行善", text(mine, R.id.tv_edit))
        assertEquals("个人", text(mine, R.id.item_user_tv_label))
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.item_user_tv_label2).visibility)
        assertEquals("1", text(mine, R.id.mine_setting_tv_nick_names))
        assertEquals("1", text(mine, R.id.mine_setting_tv_up))
        // 120 is the seeded balance, and 2 matches the two collections rows.
        assertEquals("120", text(mine, R.id.mine_setting_tv_vv_money))
        assertEquals("1", text(mine, R.id.mine_setting_tv_goods))
        assertEquals("2", text(mine, R.id.mine_setting_tv_favorite))
        assertEquals("已设置", text(mine, R.id.mine_setting_tv_edit))
        // Shown while the one seeded notice has isRead 0.
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.item_user_tv_messages).visibility)

        mine.findViewById<View>(R.id.item_user_tv_levels).performClick()
        // The level tip dialog names the user's userLevelName.
        assertTrue(dialog().findViewById<android.widget.TextView>(R.id.tv_msg).text.contains("爱心大使"))

        mine.findViewById<View>(R.id.img_my).performClick()
        val photos = shadowOf(main).nextStartedActivity
        assertEquals(PhotoViewActivity::class.java.name, photos.component!!.className)
        // The avatar opens PhotoViewActivity with a one-item list that holds picUrl as "data".
        assertEquals(arrayListOf("http://127.0.0.1:9/a.png"), photos.getSerializableExtra("data"))
    }

    @Test
    fun signatureIsSavedAndAnEmptyOrLongOneRefused() {
        val (_, mine) = mineTab()
        mine.findViewById<View>(R.id.rl_edit).performClick()
        val edit = dialog().findViewById<EditText>(R.id.et_edit)
        assertEquals("行善", edit.text.toString())

        // An empty signature and an eleven-character one are each refused with a toast, the limit
        // being ten characters. Four characters are saved, shown on the card and written to the
        // server row.
        edit.setText("")
        dialog().findViewById<View>(R.id.btn2).performClick()
        assertEquals("个性签名不为空", toast())
        edit.setText("一二三四五六七八九十一")
        dialog().findViewById<View>(R.id.btn2).performClick()
        assertEquals("个性签名不能超过10个字", toast())

        edit.setText("乐于助人")
        dialog().findViewById<View>(R.id.btn2).performClick()
        StandIn.until { text(mine, R.id.tv_edit) == "乐于助人" }
        assertEquals("乐于助人", (StandIn.server.table("users")[0] as JSONObject).getString("sign"))
    }
}
