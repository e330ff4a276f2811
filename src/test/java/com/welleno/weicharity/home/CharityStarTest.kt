/*
 * Runs the charity-star list against StandIn's server while logged in as user 1. The list holds
 * only users marked isStar, and each row shows whether user 1 follows that star. A row's follow
 * button adds or removes a fans row on the server, and tapping the row opens the star's profile.
 * The test then adds ten more stars and checks that reloading on resume and paging by scrolling
 * show each star exactly once.
 */
package com.welleno.weicharity.home

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.ui.home.activity.CharityStarActivity
import com.welleno.weicharity.ui.home.activity.DetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CharityStarTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun starsAreFollowedAndUnfollowed() {
        // User 1 is not a star, so the list has two rows. The one fans row makes user 1 a follower
        // of user 2, which is why row 0 starts as followed.
        StandIn.load("""{
          "users": [
            {"id": 1, "token": "t1", "type": 0, "name": "张三"},
            {"id": 2, "type": 2, "name": "爱心机构", "sign": "助学助老", "userLevelName": "爱心大使", "isStar": 1},
            {"id": 3, "type": 0, "name": "公益明星", "sign": "一起行善", "userLevelName": "爱心天使", "isStar": 1}
          ],
          "fans": [{"userId": 2, "fansId": 1}]
        }""")
        StandIn.loginAs(1)
        val controller = Robolectric.buildActivity(CharityStarActivity::class.java, Intent(app, CharityStarActivity::class.java)).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.star_recycleView)
        // The rows arrive with the server's reply, hence the wait for two items.
        Screens.until { list.adapter!!.itemCount == 2 }
        fun row(i: Int): View = list.layoutManager!!.findViewByPosition(i)!!
        fun follow(i: Int) = row(i).findViewById<TextView>(R.id.item_user_tv_star_follow).text.toString()
        // The first three texts of a row are the name, the sign and the level name.
        assertEquals(listOf("爱心机构", "助学助老", "爱心大使"), Screens.texts(row(0)).take(3))
        assertEquals("已关注", follow(0))
        assertEquals("关注", follow(1))

        // follow the second, unfollow the first
        row(1).findViewById<View>(R.id.item_user_rl_star_follow).performClick()
        Screens.until { follow(1) == "已关注" }
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast())
        row(0).findViewById<View>(R.id.item_user_rl_star_follow).performClick()
        Screens.until { follow(0) == "关注" }
        assertEquals("取消关注", ShadowToast.getTextOfLatestToast())
        // After the two taps, the only fans row left is user 1 following user 3.
        assertEquals(listOf(3), StandIn.server.table("fans").map { (it as JSONObject).getIntValue("userId") })

        // a row opens the star's profile
        row(1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, started.component!!.className)
        // The profile opens with the row's user id and that user's type, 0.
        assertEquals(3, started.getIntExtra("id", -1))
        assertEquals(0, started.getIntExtra("type", -1))

        // twelve stars, paged to page 2: each return to the list shows each star once
        for (id in 4..13) StandIn.server.table("users").add(JSONObject.parseObject("""{"id":$id,"type":0,"name":"明星$id","isStar":1}"""))
        repeat(2) {
            // Each resume loads from page 1 again, so the count falls back to ten. The list goes
            // to the top and settles, and the jump to row 9, the last of page 1, then asks for
            // page 2.
            controller.pause().resume()
            Screens.until { list.adapter!!.itemCount == 10 }
            list.scrollToPosition(0)
            Screens.settle()
            list.scrollToPosition(9)
            Screens.until { list.adapter!!.itemCount == 12 }
        }
        // Twelve distinct names in the activity's data show that no page was added twice across
        // the reloads.
        assertEquals(12, activity.data.map { it.userName }.distinct().size)
    }
}
