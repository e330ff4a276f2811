/*
 * Robolectric tests that drive TrendsDetailsActivity for project 5 against the tables StandIn.load
 * seeds, once logged in as user 2, a viewer, and once as user 1, who owns the project. Each test
 * opens the screen through open(), which waits until the project has loaded. It then clicks views
 * and waits for the toast that follows with untilToast. It checks both what the screen shows and
 * the rows in StandIn.server's tables, such as collections, comments and projects.
 */
package com.welleno.weicharity.trends

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.trends.Screens.app
import com.welleno.weicharity.trends.Screens.dialogView
import com.welleno.weicharity.trends.Screens.row
import com.welleno.weicharity.trends.Screens.tap
import com.welleno.weicharity.trends.Screens.texts
import com.welleno.weicharity.trends.Screens.untilToast
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A project's details, as a viewer and as its owner: collect, share by passphrase, reply to and delete comments. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Screens.TALL)
class ProjectDetailsTest {
    /**
     * Project 5 belongs to user 1 and has price 10000 and raisePrice 2000. It has one donation and
     * one comment (id 1, by user 2, parentId 0, so a top-level comment). One quick reply and one
     * share row are for type 0 and referId 5.
     */
    private val data = """{
      "users": [{"id": 1, "name": "小明", "token": "t1", "phone": "13800000001", "type": 0},
                {"id": 2, "name": "小红", "token": "t2", "phone": "13800000002", "type": 0}],
      "projects": [{"id": 5, "userId": 1, "type": 0, "activityType": 0, "name": "救救小明", "content": "<p>小明今年八岁，急需治疗。</p>",
                    "price": "10000", "raisePrice": "2000", "state": 2, "surplusDay": "15", "auditState": 3, "shareCount": 0,
                    "createTimeStr": "2024-01-01 09:00"}],
      "activityInfos": [{"id": 1, "activityId": 5, "name": "小明", "isSafe": 1, "isBuy": 0, "houseCount": "0", "housePrice": "0",
                         "houseState": 0, "cartCount": "0", "cartPrice": "0", "cartState": 0}],
      "activityReasons": [{"id": 1, "activityId": 5, "name": "市儿童医院", "address": "市中心", "disease": "白血病"}],
      "activityReceives": [{"id": 1, "activityId": 5, "type": 0, "name": "小明妈妈"}],
      "donations": [{"id": 1, "activityId": 5, "userId": 2, "type": 0, "price": "100", "evaluateContent": "加油", "isAnon": 0, "createTimeStr": "2024-01-02 10:00"}],
      "comments": [{"id": 1, "type": 0, "referId": 5, "userId": 2, "parentId": 0, "content": "早日康复", "createTimeStr": "2024-01-02 11:00"}],
      "quickReplies": [{"id": 1, "type": 0, "value": "谢谢您的支持"}],
      "shares": [{"id": 1, "type": 0, "referId": 5, "mark": "￥救救小明￥", "address": "http://127.0.0.1:1/s/5", "title": "救救小明", "content": "一起帮帮他"}]
    }"""

    /**
     * Runs before each test, since both tests need the single comment row with id 1, which the
     * first test deletes.
     */
    @Before
    fun load() {
        StandIn.load(data)
    }

    /**
     * Starts the activity through its whole start-up with setup(), as the system would, passing
     * the project id as the activityId extra.
     */
    private fun open(): TrendsDetailsActivity {
        val intent = Intent(app, TrendsDetailsActivity::class.java).putExtra("activityId", 5)
        val details = Robolectric.buildActivity(TrendsDetailsActivity::class.java, intent).setup().get()
        // The title reading the project's name shows that project 5's data has reached the screen,
        // so the assertions that follow need not wait for it.
        StandIn.until { details.findViewById<TextView>(R.id.trends_details_tv_title).text.toString() == "救救小明" }
        return details
    }

    private fun text(details: TrendsDetailsActivity, id: Int) = details.findViewById<TextView>(id).text.toString()

    private fun comments(details: TrendsDetailsActivity) = details.findViewById<RecyclerView>(R.id.trends_details_message_recycleView)

    @Test
    fun aViewerSeesTheProjectCollectsItSharesItsPassphraseAndRepliesToAndDeletesComments() {
        // User 2 is not the project's owner (its userId is 1), which is why the top-right action
        // reads 举报 and the bottom button reads 帮助TA.
        StandIn.loginAs(2)
        val details = open()
        assertEquals("小明", text(details, R.id.trends_details_tv_username))
        assertEquals("剩余15天", text(details, R.id.trends_details_tv_state))
        // Worked check: 10000 and 2000 are the price and raisePrice, the seed has one donation
        // row, and 2000 is 20% of 10000.
        assertEquals(listOf("10000", "2000", "1", "20%"), listOf(R.id.trends_details_tv_num1, R.id.trends_details_tv_num2,
                R.id.trends_details_tv_num3, R.id.trends_details_tv_progressbar).map { text(details, it) })
        assertEquals("举报", text(details, R.id.top_tv_right))
        assertEquals("帮助TA(可获VV币)", text(details, R.id.trends_details_bottom_btn3))
        assertEquals("患者姓名：小明", text(details, R.id.trends_details_materials_tv_name))
        assertEquals("所患疾病：白血病", text(details, R.id.trends_details_materials_tv_disease))
        // Comments come in after the title, so the test waits for the one seeded row before
        // reading it.
        StandIn.until { comments(details).childCount == 1 }
        assertTrue(texts(comments(details)).contains("早日康复"))

        // collect
        assertEquals("收藏0", text(details, R.id.trends_details_bottom_tv_collect))
        // A tap both raises the shown count from 收藏0 to 收藏1 and adds a row on the server, and both
        // are checked.
        details.findViewById<View>(R.id.trends_details_bottom_rl_collect).performClick()
        untilToast("收藏成功")
        assertEquals("收藏1", text(details, R.id.trends_details_bottom_tv_collect))
        // The new collections row must pair user 2 with project 5; any other row would not match.
        assertTrue(StandIn.server.table("collections").map { it as JSONObject }.any { it.getIntValue("userId") == 2 && it.getIntValue("referId") == 5 })

        // share (a moment later: taps within 500 ms count as one): no WeChat here, the passphrase is copied and the share counted
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The share panel is a PopupWindow, not a dialog, so it is read from Robolectric's latest
        // popup window.
        details.findViewById<View>(R.id.trends_details_bottom_rl_share).performClick()
        val share = shadowOf(app).latestPopupWindow.contentView
        Screens.settle(share)
        tap(share, "微信好友")
        untilToast("该手机尚未安装微信，请先安装微信")
        tap(share, "口令分享")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The passphrase is the share row's mark followed directly by its address, with nothing
        // between them.
        assertEquals("￥救救小明￥http://127.0.0.1:1/s/5", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(texts(dialogView).contains("口令已复制成功"))
        // The share count on project 5 goes from 0 to 1 on the server after the copy, so it is
        // polled rather than read at once.
        StandIn.until { row("projects", 5)!!.getIntValue("shareCount") == 1 }

        // reply to the comment
        comments(details).getChildAt(0).performClick()
        // The comment row's click opens the comment dialog, which is now the latest dialog, so
        // dialogView reaches its edit box.
        dialogView.findViewById<EditText>(R.id.view_comment_dialog_et_edit).setText("谢谢大家")
        dialogView.findViewById<View>(R.id.view_comment_dialog_rl_send).performClick()
        untilToast("回复成功")
        // single() fails the test unless exactly one comment has parentId 1, that is, exactly one
        // reply to comment 1 exists.
        val reply = StandIn.server.table("comments").map { it as JSONObject }.single { it.getIntValue("parentId") == 1 }
        // The reply's author is the logged-in user 2; getString turns the number into text, which
        // is why "2" is compared.
        assertEquals(listOf("谢谢大家", "2"), listOf(reply.getString("content"), reply.getString("userId")))

        // a long press deletes my own comment, its replies with it
        comments(details).getChildAt(0).performLongClick()
        // Confirms the delete in the dialog the long press opens.
        tap(dialogView, "确定")
        untilToast("删除成功")
        // An empty comments table means the reply went with its parent, not only the comment
        // pressed.
        assertTrue(StandIn.server.table("comments").isEmpty())
        // Once nothing is left, the list's no-data view shows.
        StandIn.until { details.findViewById<View>(R.id.trends_details_message_tv_noData).visibility == View.VISIBLE }
    }

    @Test
    fun theOwnerIsOfferedToShareAndAnswersWithAQuickReplyButNotAnEmptyOne() {
        // User 1 owns project 5, so the same screen offers 常见问题 and 小助手 instead of the viewer's
        // actions.
        StandIn.loginAs(1)
        val details = open()
        assertEquals("常见问题", text(details, R.id.top_tv_right))
        assertEquals("小助手", text(details, R.id.trends_details_bottom_btn1))
        // never shared yet: the share panel opens by itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // The seeded shareCount is 0, and 400 ms of main-looper clock are enough for the panel to
        // have opened.
        assertTrue(shadowOf(app).latestPopupWindow.isShowing)
        shadowOf(app).latestPopupWindow.dismiss()

        StandIn.until { comments(details).childCount == 1 }
        // As owner, tapping a comment opens a dialog whose list holds the quick replies;
        // dialogList reopens it until that list has rows.
        val quick = Screens.dialogList { comments(details).getChildAt(0).performClick() }
        assertTrue(texts(dialogView).contains("回复TA的评论"))
        // 确定 with nothing chosen or typed sends nothing
        tap(dialogView, "确定")
        // The dialog is still showing after that empty 确定, and the server still holds only the
        // seeded comment.
        StandIn.until { Screens.dialog.isShowing }
        assertEquals(1, StandIn.server.table("comments").size)
        // a quick reply is chosen and sent
        tap(quick, "谢谢您的支持")
        assertEquals("谢谢您的支持", dialogView.findViewById<EditText>(R.id.et_msgWithNum).text.toString())
        tap(dialogView, "确定")
        untilToast("回复成功")
        // Exactly one reply to comment 1 now exists, and its content is the quick reply's value.
        assertEquals("谢谢您的支持", StandIn.server.table("comments").map { it as JSONObject }.single { it.getIntValue("parentId") == 1 }.getString("content"))
        // the row shows its author, and the reply under it
        StandIn.until { texts(comments(details)).any { it.startsWith("小明回复小红") && it.contains("谢谢您的支持") } }
        // The comment's author, 小红, still shows as a text of its own beside the reply line.
        assertTrue(texts(comments(details)).contains("小红"))
    }
}
