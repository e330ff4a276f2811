/*
 * One Robolectric test walks through the message tab of MainActivity as user 1. It waits for all
 * five unread badges, opens the system notice list and then one notice, deletes that notice
 * through its swipe menu, marks the rest read and returns to the tab. After each step the server
 * rows are checked through row.
 */
package com.welleno.weicharity.trends

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.trends.Screens.row
import com.welleno.weicharity.trends.Screens.untilToast
import com.welleno.weicharity.trends.Screens.tap
import com.welleno.weicharity.ui.home.activity.MainActivity
import com.welleno.weicharity.ui.trends.activity.MessageActivity
import com.welleno.weicharity.ui.trends.activity.MessageDetailsActivity
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The unread badges of the message tab, the notice list, a notice, swipe-delete and read-all. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    /**
     * User 1 has two type 0 notices and one type 1 notice; notice 4 belongs to user 2 and must
     * never be listed. User 2's comment on project 5, praise and follow give user 1 the remaining
     * unread items.
     */
    private val data = """{
      "users": [{"id": 1, "name": "小明", "token": "t1", "phone": "13800000001", "type": 0},
                {"id": 2, "name": "小红", "token": "t2", "phone": "13800000002", "type": 0}],
      "projects": [{"id": 5, "userId": 1, "type": 0, "name": "救救小明", "price": "1000", "raisePrice": "0", "state": 2, "surplusDay": "10"}],
      "notices": [{"id": 1, "userId": 1, "type": 0, "title": "欢迎", "content": "<p>欢迎使用</p>", "referId": 0, "isRead": 0, "createTimeStr": "2024-01-01 10:00"},
                  {"id": 2, "userId": 1, "type": 0, "title": "审核通过", "content": "<p>您的项目已通过审核</p>", "referId": 0, "isRead": 0, "createTimeStr": "2024-01-02 10:00"},
                  {"id": 3, "userId": 1, "type": 1, "title": "兑换成功", "content": "商品已发出", "referId": 7, "isRead": 0, "createTimeStr": "2024-01-03 10:00"},
                  {"id": 4, "userId": 2, "type": 0, "title": "别人的消息", "content": "x", "referId": 0, "isRead": 0, "createTimeStr": "2024-01-03 10:00"}],
      "comments": [{"id": 1, "type": 0, "referId": 5, "userId": 2, "parentId": 0, "content": "加油", "createTimeStr": "2024-01-02 11:00"}],
      "praises": [{"id": 1, "type": 1, "referId": 1, "userId": 2, "createTimeStr": "2024-01-02 12:00"}],
      "fans": [{"userId": 1, "fansId": 2, "createTimeStr": "2024-01-02 13:00"}]
    }"""

    /**
     * The badges, in order: notification, goods, reply, praise, attention.
     */
    private val badges = intArrayOf(R.id.fragment_message_point_notification, R.id.fragment_message_point_goods,
            R.id.fragment_message_point_reply, R.id.fragment_message_point_praise, R.id.fragment_message_point_attention)

    @Test
    fun badgesShowWhatIsUnreadAndNoticesOpenDeleteAndMarkRead() {
        StandIn.load(data)
        StandIn.loginAs(1)
        // The controller is kept so the test can pause and resume MainActivity later.
        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainController.get()
        main.findViewById<View>(R.id.bottom_tab_2).performClick()
        StandIn.until { badges.all { main.findViewById<View>(it).visibility == View.VISIBLE } }

        // the system notices: newest first, mine only
        main.findViewById<View>(R.id.fragment_message_rl_notification).performClick()
        val notices = Screens.follow(main, MessageActivity::class.java).get()
        val list = notices.findViewById<SwipeMenuRecyclerView>(R.id.message_recycleView)
        // Only notices 1 and 2 are listed: notice 3 is type 1 and notice 4 is not user 1's.
        StandIn.until { list.childCount == 2 }
        assertEquals("系统消息", notices.findViewById<TextView>(R.id.top_tv_title).text.toString())
        // Sorted by createTimeStr, newest first: 01-02 before 01-01.
        assertEquals(listOf("审核通过", "欢迎"), (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.item_message_tv_title).text.toString() })
        // the content is HTML, shown as its text
        assertEquals("您的项目已通过审核", list.getChildAt(0).findViewById<TextView>(R.id.item_message_tv_content).text.toString().trim())

        // opening one shows it and marks it read
        list.getChildAt(0).performClick()
        val details = Screens.follow(notices, MessageDetailsActivity::class.java).get()
        val title = details.findViewById<TextView>(R.id.message_details_tv_title)
        StandIn.until { title.text.toString() == "审核通过" }
        assertEquals("2024-01-02 10:00", details.findViewById<TextView>(R.id.message_details_tv_time).text.toString())
        // Opening the notice sets its isRead to 1 on the server.
        assertEquals(1, row("notices", 2)!!.getIntValue("isRead"))

        // swiping it open and tapping 删除 deletes it
        list.smoothOpenRightMenu(0)
        // smoothOpenRightMenu animates, so the list is settled before the menu state is read.
        Screens.settle(list)
        assertTrue((list.getChildAt(0) as SwipeMenuLayout).isRightMenuOpen)
        tap(list.getChildAt(0), "删除")
        untilToast("删除成功")
        assertNull(row("notices", 2))
        StandIn.until { list.childCount == 1 }

        // 全部已读 marks the rest read
        notices.findViewById<View>(R.id.top_rl_right).performClick()
        untilToast("全部已读操作成功！")
        assertEquals(1, row("notices", 1)!!.getIntValue("isRead"))
        // Notice 3 is type 1, which 全部已读 in the system list leaves unread.
        assertEquals(0, row("notices", 3)!!.getIntValue("isRead"))

        // back on the message tab only the goods, reply, praise and fans badges are left
        mainController.pause().resume()
        StandIn.until { main.findViewById<View>(R.id.fragment_message_point_notification).visibility == View.INVISIBLE }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fragment_message_point_goods).visibility)
    }
}
