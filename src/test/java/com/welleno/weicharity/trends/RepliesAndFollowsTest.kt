/*
 * Robolectric tests that start MainActivity logged in as user 1 and open its message tab before
 * each test, waiting for the reply dot. From that tab they open the reply, praise and follow
 * screens with Screens.follow, which checks which activity was started and then starts it. They
 * check rows, taps and toasts on those screens and the fans table on the server. They read badge
 * counts through unread(), which calls the app's own get_userNotify.
 */
package com.welleno.weicharity.trends

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.trends.Screens.tap
import com.welleno.weicharity.trends.Screens.texts
import com.welleno.weicharity.trends.Screens.untilToast
import com.welleno.weicharity.ui.home.activity.MainActivity
import com.welleno.weicharity.ui.trends.activity.AttentionActivity
import com.welleno.weicharity.ui.trends.activity.ReplyPraiseActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Replies and praises received, and the follow lists with their follow buttons. */
@RunWith(RobolectricTestRunner::class)
class RepliesAndFollowsTest {
    /**
     * Each fans row means fansId follows userId. So user 2 follows user 1 and user 1 follows user
     * 3, which gives one row in each of user 1's two follow lists. Comment 1 by user 2 is on user
     * 1's project 5. Praise 1, by user 3, has referId 1.
     */
    private val data = """{
      "users": [{"id": 1, "name": "小明", "token": "t1", "phone": "13800000001", "type": 0},
                {"id": 2, "name": "小红", "token": "t2", "phone": "13800000002", "type": 0, "sign": "爱笑", "userLevelName": "爱心大使"},
                {"id": 3, "name": "小刚", "token": "t3", "phone": "13800000003", "type": 0, "sign": "跑步", "userLevelName": "爱心新人"}],
      "projects": [{"id": 5, "userId": 1, "type": 0, "name": "救救小明", "price": "1000", "raisePrice": "0", "state": 2, "surplusDay": "10"}],
      "comments": [{"id": 1, "type": 0, "referId": 5, "userId": 2, "parentId": 0, "content": "加油，早日康复", "createTimeStr": "2024-01-02 11:00"}],
      "praises": [{"id": 1, "type": 1, "referId": 1, "userId": 3, "createTimeStr": "2024-01-02 12:00"}],
      "fans": [{"userId": 1, "fansId": 2, "createTimeStr": "2024-01-02 13:00"},
               {"userId": 3, "fansId": 1, "createTimeStr": "2024-01-02 14:00"}]
    }"""

    private lateinit var main: MainActivity

    @Before
    fun openTheMessageTab() {
        StandIn.load(data)
        StandIn.loginAs(1)
        // setup() runs the whole start-up before the message tab, bottom_tab_2, is clicked.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.bottom_tab_2).performClick()
        // The reply dot showing marks that the message tab has loaded its counts, so each test
        // starts from loaded badges.
        StandIn.until { main.findViewById<View>(R.id.fragment_message_point_reply).visibility == View.VISIBLE }
    }

    @Test
    fun repliesAndPraisesListWhoAndOpenTheProjectAndAreThenSeen() {
        main.findViewById<View>(R.id.fragment_message_rl_reply).performClick()
        // follow fails the test unless main's next started activity is ReplyPraiseActivity, and
        // then starts it with the same intent.
        val replies = Screens.follow(main, ReplyPraiseActivity::class.java).get()
        val list = replies.findViewById<RecyclerView>(R.id.reply_praise_recycleView)
        StandIn.until { list.childCount == 1 }
        assertEquals("留言回复", replies.findViewById<TextView>(R.id.top_tv_title).text.toString())
        // The one row shows comment 1's author, content and time.
        assertTrue(texts(list).containsAll(listOf("小红", "加油，早日康复", "2024-01-02 11:00")))
        // a reply on my project opens the project
        list.getChildAt(0).performClick()
        // The started intent's activityId is 5, the referId of the comment that was tapped.
        assertEquals(5, Screens.next(replies, TrendsDetailsActivity::class.java).getIntExtra("activityId", -1))

        // Started from main again; the same activity class lists praises, reached through the
        // praise row.
        main.findViewById<View>(R.id.fragment_message_rl_praise).performClick()
        val praises = Screens.follow(main, ReplyPraiseActivity::class.java).get()
        val praiseList = praises.findViewById<RecyclerView>(R.id.reply_praise_recycleView)
        StandIn.until { praiseList.childCount == 1 }
        // 小刚 is user 3, the author of the seeded praise.
        assertTrue(texts(praiseList).containsAll(listOf("小刚", "给你点赞了！")))

        // having seen them, their badges are gone
        StandIn.until { unread("evaluateCount") == 0 && unread("praiseCount") == 0 }
    }

    @Test
    fun followListsShowMyFansAndWhomIFollowAndTheButtonFollowsAndUnfollows() {
        main.findViewById<View>(R.id.fragment_message_rl_attention).performClick()
        val attention = Screens.follow(main, AttentionActivity::class.java).get()
        val fans = attention.fragmentList[0].view!!.findViewById<RecyclerView>(R.id.attention_recycleView)
        val following = attention.fragmentList[1].view!!.findViewById<RecyclerView>(R.id.attention_recycleView)
        // Each list has one row, matching the two seeded fans rows.
        StandIn.until { fans.childCount == 1 && following.childCount == 1 }

        // 关注我的: 小红 follows me, I don't follow her yet
        assertTrue(texts(fans).containsAll(listOf("小红", "爱笑", "关注")))
        // Following 小红 back adds a fans row with userId 2 and fansId 1, checked below.
        tap(fans.getChildAt(0), "关注")
        untilToast("关注成功")
        StandIn.until { texts(fans).contains("已关注") }
        assertTrue(StandIn.server.table("fans").map { it as JSONObject }.any { it.getIntValue("userId") == 2 && it.getIntValue("fansId") == 1 })

        // 我关注的: 小刚, whom I stop following
        assertTrue(texts(following).containsAll(listOf("小刚", "跑步", "已关注")))
        // Tapping 已关注 stops following 小刚, so the row with userId 3 and fansId 1 must be gone.
        tap(following.getChildAt(0), "已关注")
        untilToast("取消关注")
        StandIn.until { texts(following).contains("关注") }
        assertTrue(StandIn.server.table("fans").map { it as JSONObject }.none { it.getIntValue("userId") == 3 && it.getIntValue("fansId") == 1 })
        // Visiting the follow screens brings the fans badge count to 0.
        StandIn.until { unread("fansCount") == 0 }
    }

    /** What the badges count now, as the message tab asks for it. */
    private fun unread(key: String): Int {
        // Replies collects what the request's callback receives, and await() blocks until it has
        // arrived.
        val replies = StandIn.Replies()
        com.welleno.weicharity.network.NetworkUtils.get_userNotify(main, 0, replies)
        // The second part of the answer is the JSON body; !! fails the test if none came, and
        // getIntValue reads the named count.
        return replies.await().second!!.getIntValue(key)
    }
}
