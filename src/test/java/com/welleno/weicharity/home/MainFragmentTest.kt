/*
 * Checks the home fragment of MainActivity against seeded data: two users, projects of types 0, 1
 * and 2, one donation of 200 to project 3, one video, and two ads. The top "index" ad has adType 3
 * and link "2", and the second ad is placed in "indexDialog". home() builds the activity and waits
 * until the total charity money reads 200, so every later check runs on loaded data. The long test
 * covers the counters, the flipper line, the dialog ad shown once per run, the section rows, the
 * intents each tap starts, the top ad, the video carousel, the star banner and pull-to-refresh.
 * The second test checks that a guest tapping the top ad is sent to login.
 */
package com.welleno.weicharity.home

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.ui.home.activity.DetailsActivity
import com.welleno.weicharity.ui.home.activity.ExhibitionActivity
import com.welleno.weicharity.ui.home.activity.LoginActivity
import com.welleno.weicharity.ui.home.activity.MainActivity
import com.welleno.weicharity.ui.home.activity.SearchActivity
import com.welleno.weicharity.ui.home.fragment.MainFragment
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.weicharity.views.AdDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun data() {
        StandIn.load("""{
          "users": [
            {"id": 1, "phone": "13800000001", "password": "123456", "token": "t1", "type": 0, "name": "张三"},
            {"id": 2, "phone": "13800000002", "token": "t2", "type": 2, "name": "爱心机构", "isStar": 1}
          ],
          "projects": [
            {"id": 1, "userId": 1, "type": 0, "name": "小明的救命钱", "content": "求助", "price": "100000", "raisePrice": "2000", "state": 2, "createTimeStr": "2024-05-01 10:00", "pics": []},
            {"id": 2, "userId": 2, "type": 1, "name": "敬老院志愿活动", "content": "报名", "joinCountStr": "30", "joinedCount": "5", "state": 2, "createTimeStr": "2024-05-02 10:00", "pics": []},
            {"id": 3, "userId": 2, "type": 2, "name": "助学筹款", "content": "筹款", "price": "5000", "raisePrice": "1200", "state": 2, "createTimeStr": "2024-05-03 10:00", "pics": []}
          ],
          "donations": [{"id": 1, "userId": 1, "activityId": 3, "price": 200, "isAnon": 0, "createTimeStr": "2024-05-04 10:00"}],
          "videos": [{"id": 1, "linkAddressUrl": "http://127.0.0.1/v.mp4", "picUrl": "", "remark": "公益短片", "color": "#FF7D0F", "typeName": "公益", "views": 0}],
          "ads": [
            {"id": 1, "place": "index", "picUrl": "", "adType": 3, "link": "2"},
            {"id": 2, "place": "indexDialog", "picUrl": "", "adType": 1, "link": "1"}
          ]
        }""")
        // A static flag, set before each test because a home opened again in the same run must not
        // show the dialog ad, as the end of the first test checks.
        Constants.isCanShowDialogAd = true
    }

    private fun home(): Pair<MainActivity, MainFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()
        // 200 is the price of the only donation, so this text proves the data has arrived.
        Screens.until { fragment.view!!.findViewById<TextView>(R.id.main_tv_total_charity_money).text == "200" }
        return activity to fragment
    }

    @Test
    fun homeShowsTheFeedAndOpensWhatIsTapped() {
        val (activity, fragment) = home()
        val root = fragment.view!!
        // counters, the flipper line, the dialog ad (once)
        assertEquals("1", root.findViewById<TextView>(R.id.main_tv_total_people_num).text.toString())
        assertEquals("0", root.findViewById<TextView>(R.id.main_tv_total_acknowledge_num).text.toString())
        // The flipper line is built from the donor's name, the quoted project name and the amount.
        assertTrue(Screens.texts(root).contains("张三支持了“助学筹款”200元"))
        assertTrue(ShadowDialog.getLatestDialog() is AdDialog)
        // the sections bind their rows: 大病求助 (target, raised), 轻松参与 (a sign-up row)
        val sections1 = root.findViewById<android.view.View>(R.id.main_ll_sections1)
        // This is project 1's row: owner 张三, creation time, name, the price 100000 as the target
        // and raisePrice 2000 as the raised amount. The support count is 0 because no donation
        // points at project 1.
        assertEquals(listOf("大病求助", "更多 >", "张三", "2024-05-01 10:00", "小明的救命钱", "100000", "目标金额", "2000", "已筹金额", "0", "支持次数"),
                Screens.texts(sections1))
        val sections2 = root.findViewById<android.view.View>(R.id.main_ll_sections2)
        // The sign-up project binds joinCountStr as its limit and joinedCount as its sign-ups.
        assertTrue(Screens.texts(sections2).containsAll(listOf("敬老院志愿活动", "报名上限", "30", "已报名人数", "5")))

        // a project row opens its details; a section's more opens its list
        Screens.tap(sections2, "敬老院志愿活动")
        // nextStartedActivity pops one intent at a time, so each tap must be checked before the
        // next.
        var started = shadowOf(activity).nextStartedActivity
        assertEquals(TrendsDetailsActivity::class.java.name, started.component!!.className)
        assertEquals(2, started.getIntExtra("activityId", -1))
        Screens.tap(sections2, "更多 >")
        started = shadowOf(activity).nextStartedActivity
        assertEquals(ExhibitionActivity::class.java.name, started.component!!.className)
        assertEquals(3, started.getIntExtra("type", -1))

        // the search button
        root.findViewById<android.view.View>(R.id.top_rl_right).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // the top ad (type 3: a profile) opens the profile of its link's user once logged in
        StandIn.loginAs(1)
        // The user is logged in first; the guest case is the second test.
        root.findViewById<android.view.View>(R.id.main_rl_top_ad).performClick()
        started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, started.component!!.className)
        // The id 2 comes from the ad's link string "2".
        assertEquals(2, started.getIntExtra("id", -1))
        // the video carousel, and the charity star banner that opens the star's profile
        assertTrue(Screens.texts(root.findViewById(R.id.main_video_viewPager)).containsAll(listOf("公益", "公益短片")))
        // single() requires exactly one clickable ImageView, the one for user 2 with isStar 1.
        Screens.all(root.findViewById(R.id.main_banner_charity_star), ImageView::class.java).single { it.hasOnClickListeners() }.performClick()
        started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, started.component!!.className)
        assertEquals(listOf(2, 0), listOf(started.getIntExtra("id", -1), started.getIntExtra("type", -1)))

        // a pull-to-refresh keeps the flipper's one page
        val flipper = root.findViewById<ViewFlipper>(R.id.main_viewFlipper)
        val swipe = root.findViewById<SwipeRefreshLayout>(R.id.main_swipeRefresh)
        assertEquals(1, flipper.childCount)
        swipe.isRefreshing = true
        // SwipeRefreshLayout has no getter for its listener, so the field is read by reflection.
        // isRefreshing is set true first, so waiting for false means the refresh has finished.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        Screens.until { !swipe.isRefreshing }
        // Still one child after the refresh, so the flipper line is not added a second time.
        assertEquals(1, flipper.childCount)

        // the home opened again in this run does not show the dialog ad again
        ShadowDialog.reset()
        home()
        assertTrue(ShadowDialog.getShownDialogs().none { it is AdDialog })
    }

    @Test
    fun theTopAdAsksAGuestToLogIn() {
        // Saves the user info as null and calls no loginAs, so the home runs as a guest.
        MyApplication.getInstance().saveUserInfo(null)
        val (activity, fragment) = home()
        fragment.view!!.findViewById<android.view.View>(R.id.main_rl_top_ad).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
