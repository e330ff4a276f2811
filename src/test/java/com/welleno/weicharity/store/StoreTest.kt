/*
 * Robolectric tests of the store tab of MainActivity, run against data loaded into StandIn, with
 * the Hangzhou geocoder shadow. openStore loads the data, logs in user 1, grants the location
 * permissions, optionally sets a last known GPS location, starts MainActivity through screens and
 * taps the store tab. untilShown then advances the main looper and lays out views until a
 * condition holds. The tests cover city detection, the price and type filters, the banner's click
 * and refresh, the nationwide default with the city picker, and search with paging; closeScreens
 * closes whatever was started after each test.
 */
package com.welleno.weicharity.store

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.mine2.all
import com.welleno.weicharity.mine2.layOut
import com.welleno.weicharity.mine2.shownTexts
import com.welleno.weicharity.mine2.turnTo
import com.welleno.weicharity.mine2.viewWithText
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.ui.appreciation.activity.MyGoodsDetailActivity
import com.welleno.weicharity.ui.appreciation.activity.SearchGoodsActivity
import com.welleno.weicharity.ui.appreciation.fragment.AppreciationFragment
import com.welleno.weicharity.ui.home.activity.MainActivity
import com.youth.banner.Banner
import com.welleno.weicharity.mine2.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The store tab (AppreciationFragment) of MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HangzhouGeocoder::class])
class StoreTest {
    /**
     * A getter, so each access reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @After
    fun closeScreens() = screens.close()

    /**
     * User 1 holds a balance of 50. Only 电影票 (exchangePrice 30) fits within it, while 咖啡券 (80)
     * does not, and 蛋糕券 is the only goods in 宁波市. The single ad links to goods "8".
     */
    private val data = """{
      "users":[{"id":1,"phone":"13800000001","token":"t1","name":"小明","balance":50}],
      "goodsTypes":[{"id":"1","name":"电影"},{"id":"2","name":"餐饮"}],
      "goods":[{"id":7,"name":"电影票","productTypeId":"1","cityStr":"杭州市","price":"40","exchangePrice":"30","picUrls":[],"isHot":1},
               {"id":8,"name":"咖啡券","productTypeId":"2","cityStr":"杭州市","price":"90","exchangePrice":"80","picUrls":[]},
               {"id":9,"name":"蛋糕券","productTypeId":"2","cityStr":"宁波市","price":"30","exchangePrice":"20","picUrls":[]}],
      "storeAds":[{"id":1,"adType":2,"link":"8","picUrl":""}]
    }"""

    /** Opens the store tab as the logged-in user; with a fix, the device was last located (in Hangzhou). */
    private fun openStore(located: Boolean): MainActivity {
        StandIn.load(data)
        StandIn.loginAs(1)
        // Both location permissions are granted in either case, so without a location only the
        // last known position is missing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (located) {
            // Any coordinates would resolve to Hangzhou through HangzhouGeocoder. The time is set
            // to now, so the location is current.
            val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.26; longitude = 120.13; time = System.currentTimeMillis() }
            shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        }
        // Started through screens, so that closeScreens closes it after the test.
        val main = screens.start(MainActivity::class.java, Intent(app, MainActivity::class.java))
        main.findViewById<View>(R.id.bottom_tab_4).performClick()
        return main
    }

    /** Lets the location client report again (each second) while waiting. */
    private fun untilShown(main: MainActivity, condition: () -> Boolean) = StandIn.until {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        main.window.decorView.layOut()
        condition()
    }

    /**
     * single() throws unless exactly one AppreciationFragment is attached, and view!! throws if
     * its view has not been created.
     */
    private fun store(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<AppreciationFragment>().single().view!!

    /**
     * Keeps only the texts ending in 券 or 票, that is the goods names in shown order, and drops
     * prices and other labels.
     */
    private fun goods(main: MainActivity) = main.findViewById<RecyclerView>(R.id.recyclerview_thank_two).shownTexts()
            .filter { it.endsWith("券") || it.endsWith("票") }

    /** Picks the row with this text in the popup the filter opened. */
    private fun choose(text: String) {
        // The popup is laid out at 720×600 so its rows have text and size. The click goes to the
        // row, which is the parent of the matched text view.
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.layOut(720, 600)
        (popup.viewWithText(text)!!.parent as View).performClick()
    }

    @Test
    fun storeListsTheLocatedCitysGoodsFiltersThemAndOpensTheAdvertisedGoods() {
        val main = openStore(located = true)
        val city = main.findViewById<TextView>(R.id.tv_city)
        untilShown(main) { city.text.toString() == "杭州市" && goods(main).isNotEmpty() }
        // Only the two 杭州市 goods are listed; 蛋糕券 in 宁波市 is left out.
        assertEquals(listOf("咖啡券", "电影票"), goods(main))
        // 电影票 is the only goods with isHot 1.
        assertEquals(listOf("电影票"), main.findViewById<RecyclerView>(R.id.recyclerview_thank_one).shownTexts().filter { it == "电影票" })

        main.findViewById<View>(R.id.rl_no_limit).performClick()
        choose("我能兑换")
        // 我能兑换 keeps 电影票, because its exchangePrice of 30 is within the balance of 50, and drops
        // 咖啡券, whose 80 is not.
        untilShown(main) { goods(main) == listOf("电影票") }
        assertEquals("我能兑换", main.findViewById<TextView>(R.id.tl2_money).text.toString())

        main.findViewById<View>(R.id.rl_all_type).performClick()
        choose("餐饮")
        // With 我能兑换 still set, type 餐饮 leaves only 咖啡券, which is over the balance, so the list is
        // empty.
        untilShown(main) { goods(main).isEmpty() }
        assertEquals("暂无数据", store(main).findViewById<TextView>(R.id.empty_view_tv_notify).text.toString())

        val banner = main.findViewById<Banner>(R.id.thank_banner)
        // The first page of the banner is the single ad, and its link "8" arrives as the productId
        // extra.
        banner.all<ViewPager>().single().getChildAt(0).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(MyGoodsDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("8", opened.getStringExtra("productId"))

        // a pull-to-refresh hides the banner without ads, and shows it again once they are back
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_appreciate)
        // Calls the SwipeRefreshLayout's private mListener by reflection, as a pull gesture would.
        fun pull() = ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        // toList copies the rows, so the clear on the next line does not empty the copy that is
        // later put back.
        val ads = StandIn.server.table("storeAds").toList()
        StandIn.server.table("storeAds").clear()
        pull()
        untilShown(main) { banner.visibility == View.GONE }
        StandIn.server.table("storeAds").addAll(ads)
        pull()
        untilShown(main) { banner.visibility == View.VISIBLE }
    }

    @Test
    fun withoutAFixTheStoreIsNationwideUntilACityIsPicked() {
        val main = openStore(located = false)
        val city = main.findViewById<TextView>(R.id.tv_city)
        // Without a location, all three goods of both cities are listed.
        untilShown(main) { goods(main).size == 3 }
        assertEquals("全国", city.text.toString())

        // The city row is only tapped once MyApplication.isLoaded is true.
        untilShown(main) { MyApplication.isLoaded }
        main.findViewById<View>(R.id.rl_city).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // The dialog is laid out so its wheels are measured. It is laid out again after the first
        // turn, before the second wheel is turned.
        picker.window!!.decorView.layOut(720, 800)
        val wheels = picker.window!!.decorView.all<NumberPicker>()
        wheels[0].turnTo(3)   // 浙江省
        picker.window!!.decorView.layOut(720, 800)
        wheels[1].turnTo(2)   // 宁波市
        picker.window!!.decorView.viewWithText("确定")!!.performClick()

        // 蛋糕券 is the only goods in 宁波市.
        untilShown(main) { goods(main) == listOf("蛋糕券") }
        assertEquals("宁波市", city.text.toString())
    }

    @Test
    fun searchFindsGoodsByKeywordInTheLocatedCity() {
        val main = openStore(located = true)
        store(main).findViewById<View>(R.id.rl_search_goods).performClick()
        // The search screen is started from the intent the store tab fired.
        val search = screens.start(SearchGoodsActivity::class.java, shadowOf(main).nextStartedActivity)
        val list = search.findViewById<RecyclerView>(R.id.recyclerview_search_goods)
        fun found() = list.shownTexts().filter { it.endsWith("券") || it.endsWith("票") }
        // Unlike untilShown, this only lays out the search window and checks the condition; it
        // does not advance the main looper.
        val shown = { condition: () -> Boolean -> StandIn.until { search.window.decorView.layOut(); condition() } }
        shown { found().isNotEmpty() }
        assertEquals("杭州市", search.findViewById<TextView>(R.id.tv_citys).text.toString())
        assertEquals(listOf("咖啡券", "电影票"), found())

        val keyWord = search.findViewById<EditText>(R.id.search_et_search2)
        keyWord.setText("券")
        keyWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Of the Hangzhou goods, only 咖啡券 contains 券.
        shown { found() == listOf("咖啡券") }

        search.findViewById<View>(R.id.rl_no_limit1).performClick()
        choose("我能兑换")
        // 咖啡券 costs 80, which is over the balance of 50, so 我能兑换 empties the list.
        shown { found().isEmpty() }
        assertEquals("我能兑换", search.findViewById<TextView>(R.id.tv_money_s).text.toString())

        // a list paged to its end, then a new search of two pages: its page 2 loads too
        for (i in 1..25) StandIn.server.table("goods").add(JSONObject.parseObject(
                """{"id":${100 + i},"name":"${if (i <= 13) "礼品" else "礼盒"}$i","cityStr":"杭州市","price":"10","exchangePrice":"10","picUrls":[]}"""))
        // The 25 added goods cost 10, so they pass the 我能兑换 filter that is still set. 礼 matches
        // all 25, loaded in steps of 10, 20 and 25. 礼盒 matches ids 14–25, which is 12 goods,
        // loaded as 10 and then 12.
        for ((word, pages) in listOf("礼" to listOf(10, 20, 25), "礼盒" to listOf(10, 12))) {
            keyWord.setText(word)
            keyWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            for (count in pages) {
                shown { list.adapter!!.itemCount == count }
                // Scrolling to the last loaded item is what brings the next page in.
                list.scrollToPosition(count - 1)
            }
        }
    }
}
