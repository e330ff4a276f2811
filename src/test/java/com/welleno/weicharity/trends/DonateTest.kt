/*
 * Robolectric tests of the pay screen reached from a project's details page, using the TALL screen
 * qualifier, with StandIn data loaded and user 2 logged in before each test. donateTo opens
 * TrendsDetailsActivity, waits for its bottom bar, taps the donate button and follows the started
 * intent into PayActivity. confirmPay taps pay and accepts the exchange notice dialog. The tests
 * check that WeChat and an unanswered Alipay record no donation, that a paid Alipay answer records
 * one and raises the project's total, and that the amount, name and phone are checked before any
 * order is made.
 */
package com.welleno.weicharity.trends

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.trends.Screens.app
import com.welleno.weicharity.trends.Screens.dialogView
import com.welleno.weicharity.trends.Screens.row
import com.welleno.weicharity.trends.Screens.tap
import com.welleno.weicharity.trends.Screens.texts
import com.welleno.weicharity.trends.Screens.untilToast
import com.welleno.weicharity.ui.trends.activity.PayActivity
import com.welleno.weicharity.ui.trends.activity.PaySuccessActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Donating from a project's page: the amount checks, WeChat and Alipay (neither here, so
 * unpaid) and an Alipay payment the test makes succeed, which the app records.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Screens.TALL)
class DonateTest {
    /**
     * Project 5 has raised 2000 of 10000. Project 9 has raised 480 of 500, which leaves 20: a
     * donation of 30 is refused, while 20 is accepted and brings the total to 500.
     */
    private val data = """{
      "users": [{"id": 1, "name": "小明", "token": "t1", "phone": "13800000001", "type": 0},
                {"id": 2, "name": "小红", "token": "t2", "phone": "13800000002", "type": 0, "balance": 0}],
      "projects": [{"id": 5, "userId": 1, "type": 0, "activityType": 0, "name": "救救小明", "content": "<p>急需治疗</p>",
                    "price": "10000", "raisePrice": "2000", "state": 2, "surplusDay": "15", "auditState": 3, "shareCount": 1},
                   {"id": 9, "userId": 1, "type": 2, "activityType": 1, "name": "山区图书角", "content": "<p>为山区学校建图书角</p>",
                    "price": "500", "raisePrice": "480", "state": 2, "surplusDay": "30", "isTime": 1, "isJoin": 1, "address": "青山小学", "shareCount": 1}],
      "quickReplies": [{"id": 1, "type": 1, "value": "早日康复"}],
      "goods": [{"id": 3, "name": "爱心围巾", "picUrl": [], "cityStr": "杭州", "price": "80", "exchangePrice": "40"},
                {"id": 4, "name": "保温杯", "picUrl": [], "cityStr": "宁波", "price": "500", "exchangePrice": "200"}],
      "shares": [{"id": 1, "type": 0, "referId": 5, "mark": "￥救救小明￥", "address": "http://127.0.0.1:1/s/5", "title": "救救小明", "content": "一起帮帮他"}]
    }"""

    @Before
    fun load() {
        StandIn.load(data)
        // User 2 (小红, 13800000002) is the donor, whose details the 公益筹款 form is prefilled with.
        StandIn.loginAs(2)
    }

    /** The project's page, its donate button tapped: the pay screen it opens. */
    private fun donateTo(activityId: Int, button: Int): PayActivity {
        val intent = Intent(app, TrendsDetailsActivity::class.java).putExtra("activityId", activityId)
        val details = Robolectric.buildActivity(TrendsDetailsActivity::class.java, intent).setup().get()
        // The bottom bar becomes visible once the details have loaded; only then is the button
        // tapped.
        StandIn.until { details.findViewById<View>(R.id.trends_details_ll_bottom).visibility == View.VISIBLE }
        details.findViewById<View>(button).performClick()
        // Waits until the details activity has started another activity, then follows that intent
        // into PayActivity.
        StandIn.until { org.robolectric.Shadows.shadowOf(details).peekNextStartedActivity() != null }
        return Screens.follow(details, PayActivity::class.java).get()
    }

    private fun confirmPay(pay: PayActivity) {
        // Clears earlier toasts, so that a later toast check cannot match one from a previous
        // attempt.
        ShadowToast.reset()
        pay.findViewById<View>(R.id.pay_tv_pay).performClick()
        // Every pay tap first shows this exchange notice, and 确定 goes on to payment.
        assertTrue(texts(dialogView).contains("所支持的金额可以通过本平台获得等值商品或服务，请到答谢中心兑换。"))
        tap(dialogView, "确定")
    }

    private fun donations() = StandIn.server.table("donations").map { it as JSONObject }

    @Test
    fun wechatAndAlipayLeaveItUnpaidUntilAlipayPaysThenTheDonationIsRecordedAndShown() {
        val pay = donateTo(5, R.id.trends_details_bottom_btn3)
        assertEquals("帮助TA", pay.findViewById<TextView>(R.id.top_tv_title).text.toString())
        // words of encouragement from the quick replies, anonymously, 100 yuan
        val words = Screens.dialogList { pay.findViewById<View>(R.id.pay_rl_choose_msg).performClick() }
        tap(words, "早日康复")
        tap(dialogView, "确定")
        assertEquals("早日康复", pay.findViewById<EditText>(R.id.pay_et_pep_talk).text.toString())
        pay.findViewById<View>(R.id.pay_ll_anonymous).performClick()
        pay.findViewById<EditText>(R.id.pay_et_money).setText("100")
        // An entry of 100 yuan shows as 100 VV币 on the button.
        assertEquals("确认支付\n(可获100VV币)", pay.findViewById<TextView>(R.id.pay_tv_pay).text.toString())

        // WeChat (the default): the order is made, but there is no WeChat to pay it
        confirmPay(pay)
        StandIn.until { StandIn.server.table("payOrders").size == 1 }
        // Gives the app time to react further before the test checks that no donation followed the
        // WeChat order.
        Screens.idle(300)
        assertEquals("weixin", (StandIn.server.table("payOrders")[0] as JSONObject).getString("payWay"))
        assertTrue(donations().isEmpty())
        assertFalse(pay.isFinishing)

        // Alipay answers unpaid
        pay.findViewById<View>(R.id.pay_rl_zfb).performClick()
        confirmPay(pay)
        untilToast("支付失敗")
        assertTrue(donations().isEmpty())
        // The failed payment leaves the project's raisePrice at 2000.
        assertEquals("2000", row("projects", 5)!!.getString("raisePrice"))

        // until Alipay answers paid: the donation is recorded and the success page shows it
        PayTask.answerForTest("9000")
        confirmPay(pay)
        untilToast("支持成功")
        val donation = donations().single()
        // isAnon is "1" from the anonymous tap, and evaluateContent is the chosen quick reply.
        assertEquals(listOf("5", "100", "早日康复", "1"), listOf("activityId", "price", "evaluateContent", "isAnon").map { donation.getString(it) })
        // 2000 raised plus 100 donated gives 2100.
        assertEquals("2100", row("projects", 5)!!.getString("raisePrice"))
        val success = Screens.follow(pay, PaySuccessActivity::class.java).get()
        assertEquals("捐款成功，获得 100 VV币", success.findViewById<TextView>(R.id.pay_success_tv_success).text.toString())
        val goods = success.findViewById<RecyclerView>(R.id.pay_success_recycleView)
        StandIn.until { goods.childCount == 1 }
        // The goods price of 80 shows as 80币, and its exchangePrice of 40 shows as 40元.
        assertTrue(texts(goods).containsAll(listOf("爱心围巾", "80币", "40元")))
    }

    @Test
    fun amountsAndTheDonorsDetailsAreCheckedBeforePaying() {
        // a 公益筹款 project asks who donates, prefilled from my account
        val pay = donateTo(9, R.id.trends_details_bottom_btn3)
        assertEquals("参与筹款", pay.findViewById<TextView>(R.id.top_tv_title).text.toString())
        val name = pay.findViewById<EditText>(R.id.pay_et_name)
        StandIn.until { name.text.toString() == "小红" }
        assertEquals("13800000002", pay.findViewById<EditText>(R.id.pay_et_phone).text.toString())

        val money = pay.findViewById<EditText>(R.id.pay_et_money)
        val payButton = pay.findViewById<View>(R.id.pay_tv_pay)
        // Each invalid amount (empty, zero, or over the 20 left) shows its own toast, and no order
        // is made.
        for ((amount, toast) in listOf("" to "请填写支持金额", "0" to "支持金额不能为0", "30" to "填写的金额不能超过剩余筹款金额20元!")) {
            money.setText(amount)
            payButton.performClick()
            assertEquals(toast, Screens.toast)
        }
        money.setText("20")
        name.setText("")
        payButton.performClick()
        // Once the amount is valid, an empty name is refused, and after it an empty phone.
        assertEquals("请输入您的姓名", Screens.toast)
        name.setText("王小红")
        pay.findViewById<EditText>(R.id.pay_et_phone).setText("")
        payButton.performClick()
        assertEquals("请输入您的联系电话", Screens.toast)
        assertTrue(StandIn.server.table("payOrders").isEmpty())

        // filled in, paid by Alipay: recorded with the donor's details
        pay.findViewById<EditText>(R.id.pay_et_phone).setText("13900000000")
        pay.findViewById<EditText>(R.id.pay_et_msg).setText("周末可以来帮忙")
        pay.findViewById<View>(R.id.pay_rl_zfb).performClick()
        PayTask.answerForTest("9000")
        confirmPay(pay)
        untilToast("支持成功")
        val donation = donations().single()
        assertEquals(listOf("9", "2", "20", "王小红", "13900000000", "周末可以来帮忙", "支持"),
                listOf("activityId", "type", "price", "name", "phone", "content", "evaluateContent").map { donation.getString(it) })
        // 480 plus 20 gives 500, the project's full price.
        assertEquals("500", row("projects", 9)!!.getString("raisePrice"))
        Screens.next(pay, PaySuccessActivity::class.java)
    }
}
