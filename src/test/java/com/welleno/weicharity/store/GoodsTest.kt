/*
 * Tests the goods detail screen against the StandIn tables. User 1, with 70 coins, opens goods 7,
 * sees its price, rating and review, collects it, exchanges two tickets through the quantity
 * sheet, and follows on to the success screen and the exchange records. A second test opens goods
 * 8, which costs more than the balance, and checks that no sheet opens and no order is written.
 * The mine2 Screens helper starts every activity and closes them after each test. A @Before clears
 * CommonTools.lastClickTime by reflection, so a click time stored by an earlier test does not
 * carry over.
 */
package com.welleno.weicharity.store

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.mine2.layOut
import com.welleno.weicharity.mine2.shownTexts
import com.welleno.weicharity.mine2.viewWithText
import com.welleno.weicharity.ui.appreciation.activity.ExchangeSuccessActivity
import com.welleno.weicharity.ui.appreciation.activity.MyGoodsDetailActivity
import com.welleno.weicharity.ui.mine.activity.MyHasChangedRecordActivity
import com.welleno.weicharity.utils.CommonTools
import com.welleno.weicharity.mine2.Screens
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A goods' detail (MyGoodsDetailActivity and its three tabs), collecting and exchanging it. */
@RunWith(RobolectricTestRunner::class)
class GoodsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @After
    fun closeScreens() = screens.close()

    /** A new app process remembers no click (the test clock starts again at each test). */
    @Before
    fun noClickYet() = CommonTools::class.java.getDeclaredField("lastClickTime").run { isAccessible = true; setLong(null, 0) }

    /**
     * User 1 holds 70 coins. Goods 7 exchanges for 30 with maxQuantity 2, goods 8 for 80, and
     * goods 9 for 20. The single comment is user 2's five-star review of goods 7.
     */
    private val data = """{
      "users":[{"id":1,"phone":"13800000001","token":"t1","name":"小明","balance":70,"userLevelName":"爱心大使"},
               {"id":2,"phone":"13800000002","token":"t2","name":"小红","userLevelName":"新手"}],
      "goods":[{"id":7,"name":"电影票","productTypeId":"1","storeName":"星光影院","cityStr":"杭州市","price":"40","exchangePrice":"30",
                "picUrls":[],"quantity":5,"maxQuantity":2,"productRule":"<p>凭券入场</p>","content":"<p>2D 场次</p>",
                "beginTimeStr":"2024-01-01","endTimeStr":"2099-12-31","shareCount":3},
               {"id":8,"name":"咖啡券","productTypeId":"2","storeName":"豆子咖啡","cityStr":"杭州市","price":"90","exchangePrice":"80",
                "picUrls":[],"quantity":9,"productRule":"","content":"","beginTimeStr":"2024-01-01","endTimeStr":"2099-12-31"},
               {"id":9,"name":"蛋糕券","productTypeId":"1","storeName":"甜甜","cityStr":"宁波市","price":"30","exchangePrice":"20",
                "picUrls":[],"quantity":9,"productRule":"","content":"","beginTimeStr":"2024-01-01","endTimeStr":"2099-12-31"}],
      "goodsComments":[{"id":1,"orderId":0,"productId":7,"userId":2,"content":"画面很清楚","star":5,"picUrl":[],"createTimeStr":"2024-05-01 10:00"}],
      "orders":[], "collections":[], "coinRecords":[]
    }"""

    /**
     * Reloads the tables and logs in user 1 before each open, so both tests start from the same
     * rows.
     */
    private fun open(productId: String): MyGoodsDetailActivity {
        StandIn.load(data)
        StandIn.loginAs(1)
        val intent = Intent(app, MyGoodsDetailActivity::class.java).putExtra("productId", productId)
        return screens.start(MyGoodsDetailActivity::class.java, intent)
    }

    /**
     * Takes the next started intent, checks its class, and starts that screen through screens so
     * it is closed after the test.
     */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return screens.start(cls, next)
    }

    @Test
    fun collectsExchangesAndSeesTheExchangeInTheRecords() {
        val detail = open("7")
        val root = detail.window.decorView
        val buy = detail.findViewById<TextView>(R.id.rtv_buy)
        // The buy label changes to show the balance only after the user reply, so the test polls
        // for it.
        StandIn.until { buy.text.startsWith("立即兑换(") }
        assertEquals("立即兑换(可用:70币)", buy.text.toString())
        root.layOut()
        assertEquals("电影票", detail.findViewById<TextView>(R.id.tv_movie_name_goods_detail).text.toString())
        assertEquals("30币", detail.findViewById<TextView>(R.id.tv_money_goods_detail).text.toString())
        assertEquals("星光影院", detail.findViewById<TextView>(R.id.tv_store_name).text.toString())
        // the reviews tab
        StandIn.until { detail.findViewById<TextView>(R.id.tv_good_evaluate).text.toString() == "100%" }
        // Page 2 is the reviews tab, and the root is laid out on every poll so the list's rows
        // exist before their texts are read.
        detail.findViewById<ViewPager>(R.id.fragment_goods_detail_viewPager).currentItem = 2
        StandIn.until { root.layOut(); detail.findViewById<RecyclerView>(R.id.evaluate_recycleView).shownTexts().contains("画面很清楚") }

        detail.findViewById<ViewPager>(R.id.fragment_goods_detail_viewPager).currentItem = 0
        // Back on page 0, collecting raises the count to 1 and writes one collections row.
        detail.findViewById<View>(R.id.rl_collection).performClick()
        StandIn.until { ShadowToast.getTextOfLatestToast() == "收藏成功" }
        assertEquals("1", detail.findViewById<TextView>(R.id.tv_collect_count).text.toString())
        assertEquals(1, StandIn.server.table("collections").size)

        // two tickets: 60 of the 70 coins
        buy.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // Plus raises the quantity from 1 to 2, so the total is 2 × 30 = 60 coins.
        sheet.findViewById<View>(R.id.exchanged_tv_plus).performClick()
        assertEquals("60币", sheet.findViewById<TextView>(R.id.exchanged_tv_total).text.toString())
        sheet.findViewById<View>(R.id.exchanged_tv_confirm).performClick()
        // Peek leaves the started intent queued, so follow can take it below.
        StandIn.until { shadowOf(detail).peekNextStartedActivity() != null }

        val user = StandIn.server.table("users").map { it as JSONObject }.first { it.getIntValue("id") == 1 }
        // 70 − 60 leaves 10 coins in the user's row, and the single order holds quantity 2.
        assertEquals(10, user.getIntValue("balance"))
        assertEquals(2, (StandIn.server.table("orders").single() as JSONObject).getIntValue("quantity"))

        val success = follow(detail, ExchangeSuccessActivity::class.java)
        success.window.decorView.layOut()
        val recommended = success.findViewById<RecyclerView>(R.id.img_commend_goods).shownTexts()
        // The first recommended card reads goods 9's name, its city, its exchangePrice 20 with the
        // coin unit, and its price 30 with the yuan unit.
        assertEquals(listOf("蛋糕券", "宁波市", "20币", "30元"), recommended.subList(0, 4))

        // the records, from the goods tab
        detail.findViewById<View>(R.id.rl_has_changed).performClick()
        val records = follow(detail, MyHasChangedRecordActivity::class.java)
        StandIn.until { records.window.decorView.layOut(); records.window.decorView.viewWithText("小明") != null }
        assertTrue(records.window.decorView.shownTexts().containsAll(listOf("小明", "爱心大使", "2")))
    }

    @Test
    fun goodsDearerThanTheBalanceCannotBeExchanged() {
        val detail = open("8")
        val buy = detail.findViewById<TextView>(R.id.rtv_buy)
        // Goods 8 costs 80 against a balance of 70, so the label switches to the not-enough text.
        StandIn.until { buy.text.toString() == "VV币不足" }
        buy.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // An older dialog may still be the latest, so a dialog counts only if it is showing and
        // holds the quantity sheet's confirm button.
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.window!!.decorView.findViewById<View>(R.id.exchanged_tv_confirm) != null })
        assertEquals(0, StandIn.server.table("orders").size)
    }
}
