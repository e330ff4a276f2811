/*
 * Walks the vouchers flow: the redeemed-vouchers list with its five state tabs, an order's detail
 * and store addresses, rating a used voucher and viewing that rating, and the checks on rating
 * text. The shared data has two users and four orders; order 4 belongs to user 2 and must never
 * appear for user 1. Orders 1 and 2 are for a product still on sale and order 3 for one whose sale
 * has ended. Screens that need an order are started with its id in an extra, and each test waits
 * for the server's answer before reading views.
 */
package com.welleno.weicharity.mine

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.mine.MineScreens.afterMain
import com.welleno.weicharity.mine.MineScreens.click
import com.welleno.weicharity.mine.MineScreens.clickText
import com.welleno.weicharity.mine.MineScreens.dialog
import com.welleno.weicharity.mine.MineScreens.pickPictures
import com.welleno.weicharity.mine.MineScreens.picture
import com.welleno.weicharity.mine.MineScreens.row
import com.welleno.weicharity.mine.MineScreens.rows
import com.welleno.weicharity.mine.MineScreens.text
import com.welleno.weicharity.mine.MineScreens.toast
import com.welleno.weicharity.ui.mine.activity.CheckEvaluateActivity
import com.welleno.weicharity.ui.mine.activity.MyAdressActivity
import com.welleno.weicharity.ui.mine.activity.MyEvaluateActivity
import com.welleno.weicharity.ui.mine.activity.MyHasChangedActivity
import com.welleno.weicharity.ui.mine.activity.MyHasChangedDetailActivity
import com.welleno.weicharity.ui.mine.fragment.MyHasChangedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VouchersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Order 2 holds one used and one unused code, order 1 only an unused one, which is what lets
     * order 2 be rated while order 1 is refused.
     */
    private val data = """{
        "users":[{"id":1,"token":"t1","phone":"13800000001","type":0,"name":"小明"},
                 {"id":2,"token":"t2","phone":"13800000002","type":0,"name":"小红"}],
        "goods":[{"id":1,"name":"电影票","storeName":"星光影院","storePicUrl":"","cityStr":"杭州","picUrls":["http://127.0.0.1:9/g1.png"],
                  "beginTimeStr":"2024-01-01","endTimeStr":"2099-12-31","exchangePrice":"30"},
                 {"id":2,"name":"咖啡券","storeName":"咖啡馆","cityStr":"杭州","picUrls":[],"beginTimeStr":"2019-01-01","endTimeStr":"2020-01-01"}],
        "goodsAddresses":[{"id":1,"productId":1,"province":"浙江省","city":"杭州市","area":"西湖区","address":"文三路1号",
                  "name":"星光影院文三店","phone":"0571-1234567","lat":"30.28","lng":"120.15"}],
        "orders":[
          {"id":1,"userId":1,"productId":1,"orderNumber":"A1","quantity":1,"price":"30","totalPrice":"30","createTimeStr":"2024-03-01 10:00",
           "items":[{"exchangeNumber":"111","state":"0"}]},
          {"id":2,"userId":1,"productId":1,"orderNumber":"A2","quantity":2,"price":"30","totalPrice":"60","createTimeStr":"2024-03-02 10:00",
           "items":[{"exchangeNumber":"222","state":"1","exchangeTimeStr":"2024-03-05 12:00"},{"exchangeNumber":"223","state":"0"}]},
          {"id":3,"userId":1,"productId":2,"orderNumber":"B3","quantity":1,"price":"10","totalPrice":"10","createTimeStr":"2019-06-01 10:00",
           "items":[{"exchangeNumber":"333","state":"0"}]},
          {"id":4,"userId":2,"productId":1,"orderNumber":"C4","quantity":1,"price":"30","totalPrice":"30","createTimeStr":"2024-03-03 10:00",
           "items":[{"exchangeNumber":"444","state":"0"}]}]}"""

    /**
     * The order id travels in the extra named "productId"; the detail screen is ready once its
     * order number is shown.
     */
    private fun detail(orderId: String): MyHasChangedDetailActivity {
        val activity = Robolectric.buildActivity(MyHasChangedDetailActivity::class.java,
                Intent(app, MyHasChangedDetailActivity::class.java).putExtra("productId", orderId)).setup().get()
        StandIn.until { text(activity, R.id.orderNumbers) != "" }
        return activity
    }

    @Test
    fun vouchersByTabThenADetailAndItsAddresses() {
        StandIn.load(data)
        StandIn.loginAs(1)
        val vouchers = Robolectric.buildActivity(MyHasChangedActivity::class.java, Intent(app, MyHasChangedActivity::class.java)).setup().get()
        // tabs 全部, 即将过期, 未使用, 已使用, 已过期
        val lists = vouchers.supportFragmentManager.fragments.filterIsInstance<MyHasChangedFragment>().sortedBy { listOf(4, 1, 0, 2, 3).indexOf(it.arguments!!.getInt("state")) }
                .map { it.view!!.findViewById<RecyclerView>(R.id.my_has_changed_recycleView) }
        // An item count of -1 marks a list without an adapter yet; the expected counts are three
        // orders in all, none expiring, two unused, none used and one expired, with user 2's order
        // left out.
        StandIn.until { lists.map { it.adapter?.itemCount ?: -1 } == listOf(3, 0, 2, 0, 1) }
        // Row 0 of the unused tab is order 2, the one with quantity 2.
        val unused = row(lists[2], 0)
        assertEquals("电影票", text(unused, R.id.tv_product_name))
        assertEquals("×2", text(unused, R.id.tv_number))
        assertEquals("未使用", text(unused, R.id.item_project_tv_typesl))
        assertEquals("已过期", text(row(lists[4], 0), R.id.item_project_tv_typesl))
        unused.performClick()
        val opened = shadowOf(vouchers).nextStartedActivity
        // The row passes the order id, "2", under the "productId" extra.
        assertEquals("2", opened.getStringExtra("productId"))

        val activity = detail("2")
        assertEquals("A2", text(activity, R.id.orderNumbers))
        // Order 2's totalPrice of 60 shown with the coin suffix.
        assertEquals("60币", text(activity, R.id.tv_moneys3))
        // Product 1 has one store address.
        assertEquals("1", text(activity, R.id.tv_address_num))
        assertEquals("评价", text(activity, R.id.tv_bottom))
        // One row per exchange code: order 2 has two.
        assertEquals(2, rows(activity, R.id.recyclerview_exchange_detail))
        val used = row(activity, R.id.recyclerview_exchange_detail, 0)
        assertEquals("222", text(used, R.id.tv_codes))
        // The first code, "222", is used, and its row shows the extra content block.
        assertEquals(View.VISIBLE, used.findViewById<View>(R.id.rl_content).visibility)

        click(activity, R.id.rl_check_address)
        val addresses = Robolectric.buildActivity(MyAdressActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        StandIn.until { rows(addresses, R.id.address_recycleView) == 1 }
        val address = row(addresses, R.id.address_recycleView, 0)
        assertEquals("星光影院文三店", text(address, R.id.tv_place))
        // Province, city and area run together, then a space and the street address.
        assertEquals("浙江省杭州市西湖区 文三路1号", text(address, R.id.tv_address))
        address.findViewById<View>(R.id.rl_call).performClick()
        val dial = shadowOf(addresses).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Calling opens the dialer with "tel:" followed by the store's phone.
        assertEquals("tel:0571-1234567", dial.dataString)
        address.findViewById<View>(R.id.rl_guide).performClick()
        clickText(dialog().window!!.decorView, "百度地图")
        // Choosing that map app without it installed only shows a toast.
        assertEquals("请先安装百度地图~", toast())
    }

    @Test
    fun aUsedVoucherIsRatedAndTheRatingViewed() {
        StandIn.load(data)
        StandIn.loginAs(1)
        afterMain()
        val activity = detail("2")
        click(activity, R.id.tv_bottom)
        val rate = shadowOf(activity).nextStartedActivity
        val evaluate = Robolectric.buildActivity(MyEvaluateActivity::class.java, rate).setup().get()
        // Clicking the fourth star gives a rating of 4, checked on the stored comment below.
        click(evaluate, R.id.ig_evaluat4)
        evaluate.findViewById<EditText>(R.id.et_content_evaluate).setText("画面清晰，座位舒服")
        // Adds one picture in the first slot of the picture list, so the comment stores one
        // picture URL.
        pickPictures(evaluate, R.id.recyclerview_evaluate_pic, 0, picture())
        click(evaluate, R.id.rtv_evaluate)
        StandIn.until { toast() == "评论成功" }
        // Advances the main looper 600 ms per check so the delayed finish after the success toast
        // can run.
        StandIn.until { shadowOf(evaluate.mainLooper).idleFor(Duration.ofMillis(600)); evaluate.isFinishing }
        // The rating screen returns result code 200, which the detail screen reacts to.
        assertEquals(200, shadowOf(evaluate).resultCode)
        val comment = StandIn.server.table("goodsComments")[0] as JSONObject
        assertEquals(4, comment.getIntValue("star"))
        assertEquals(1, comment.getJSONArray("picUrl").size)

        // Feeding that result back to the detail screen switches its bottom button from rating to
        // viewing the rating.
        shadowOf(activity).receiveResult(rate, 200, null)
        assertEquals("查看评价", text(activity, R.id.tv_bottom))
        click(activity, R.id.tv_bottom)
        val check = Robolectric.buildActivity(CheckEvaluateActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        StandIn.until { text(check, R.id.et_content_evaluate) == "画面清晰，座位舒服" }
        fun star(id: Int) = shadowOf(check.findViewById<ImageView>(id).drawable).createdFromResId
        // Four stars were given, so star 4 is lit and star 5 is not.
        assertEquals(R.drawable.thank_xing_pressed, star(R.id.ig_evaluat4))
        assertEquals(R.drawable.thank_xing_normal1, star(R.id.ig_evaluat5))
        assertEquals(1, rows(check, R.id.recyclerview_check_evaluate_pic))
    }

    @Test
    fun emptyOrTooLongRatingIsRefused() {
        StandIn.load(data)
        StandIn.loginAs(1)
        // Order 2 can be rated; the empty picUrl extra means no pictures.
        val evaluate = Robolectric.buildActivity(MyEvaluateActivity::class.java, Intent(app, MyEvaluateActivity::class.java)
                .putExtra("orderId", "2").putExtra("picUrl", "")).setup().get()
        click(evaluate, R.id.rtv_evaluate)
        assertEquals("请输入评论内容", toast())
        // Whitespace-only text is refused like empty text.
        evaluate.findViewById<EditText>(R.id.et_content_evaluate).setText("   ")
        click(evaluate, R.id.rtv_evaluate)
        assertEquals("请输入评论内容", toast())
        // 101 characters, one over the 100-character limit.
        evaluate.findViewById<EditText>(R.id.et_content_evaluate).setText("好".repeat(101))
        click(evaluate, R.id.rtv_evaluate)
        assertEquals("评论内容最多100字", toast())
        // None of the refused attempts stored a comment.
        assertTrue(StandIn.server.table("goodsComments").isEmpty())

        // an order not used yet is refused by the server: the dialog closes and says so
        val unused = Robolectric.buildActivity(MyEvaluateActivity::class.java, Intent(app, MyEvaluateActivity::class.java)
                .putExtra("orderId", "1").putExtra("picUrl", "")).setup().get()
        unused.findViewById<EditText>(R.id.et_content_evaluate).setText("画面清晰")
        click(unused, R.id.rtv_evaluate)
        StandIn.until { toast() == "评论失败" }
        assertFalse(dialog().isShowing)
    }
}
