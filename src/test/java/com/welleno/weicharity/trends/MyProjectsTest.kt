/*
 * Robolectric tests of the 我支持的 and 我发起的 pages inside the trends tab of MainActivity, as user 1.
 * Before each test the data is loaded, MainActivity is set up and the trends tab tapped, and the
 * views of fragmentList[1] and [2] are kept as supported and started. titles reads the project
 * titles of a page's laid-out rows. The tests check the totals, keyword search, an empty result,
 * the state filter, opening a project or its picture, and that destroying the screen during a
 * pending search does not crash.
 */
package com.welleno.weicharity.trends

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.cosage.zzh.kotlin.PhotoView.PhotoViewActivity
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.trends.Screens.tap
import com.welleno.weicharity.trends.Screens.texts
import com.welleno.weicharity.ui.home.activity.MainActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.weicharity.ui.trends.fragment.TrendsFragment
import com.zhy.http.okhttp.OkHttpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The projects I supported and started (我支持的 / 我发起的), searched, filtered, opened. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Screens.TALL)
class MyProjectsTest {
    /**
     * User 1 started projects 5 and 6, donated 50 to project 7 and joined project 8. So supported
     * holds 7 and 8, and started holds 5 and 6.
     */
    private val data = """{
      "users": [{"id": 1, "name": "小明", "token": "t1", "phone": "13800000001", "type": 0},
                {"id": 2, "name": "爱心社", "token": "t2", "phone": "13800000002", "type": 2}],
      "projects": [
        {"id": 5, "userId": 1, "type": 0, "activityType": 0, "name": "救救小明", "price": "1000", "raisePrice": "300", "state": 2, "surplusDay": "10", "createTimeStr": "2024-01-01 09:00"},
        {"id": 6, "userId": 1, "type": 1, "activityType": 1, "name": "周末植树", "joinCount": "20", "isJoin": 0, "state": 3, "createTimeStr": "2024-01-02 09:00",
         "picUrls": ["http://127.0.0.1:1/tree1.jpg", "http://127.0.0.1:1/tree2.jpg"]},
        {"id": 7, "userId": 2, "type": 0, "activityType": 0, "name": "助学小芳", "price": "5000", "raisePrice": "50", "state": 2, "surplusDay": "20", "createTimeStr": "2024-01-03 09:00"},
        {"id": 8, "userId": 2, "type": 1, "activityType": 1, "name": "社区义诊", "joinCount": "10", "isJoin": 0, "state": 2, "createTimeStr": "2024-01-03 10:00"}],
      "donations": [{"id": 1, "activityId": 7, "userId": 1, "type": 0, "price": "50", "isAnon": 0, "createTimeStr": "2024-01-05 10:00"}],
      "joins": [{"id": 1, "activityId": 8, "userId": 1, "name": "小明", "phone": "13800000001", "createTimeStr": "2024-01-04 10:00"}]
    }"""

    /**
     * Kept so that a test can pause, stop and destroy the activity.
     */
    private lateinit var screen: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var supported: View
    private lateinit var started: View

    @Before
    fun openTheTrendsTab() {
        StandIn.load(data)
        StandIn.loginAs(1)
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = screen.get()
        main.findViewById<View>(R.id.bottom_tab_2).performClick()
        val trends = main.supportFragmentManager.fragments.filterIsInstance<TrendsFragment>().single()
        // view!! throws if these fragments have not created their views yet.
        supported = trends.fragmentList[1].view!!
        started = trends.fragmentList[2].view!!
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children.
     */
    private fun titles(tab: View): List<String> {
        val list = tab.findViewById<RecyclerView>(R.id.trends_recycleView)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_project_tv_title).text.toString() }
    }

    @Test
    fun supportedProjectsShowMyTotalsAndSearchFindsAndOpensOne() {
        StandIn.until { titles(supported) == listOf("助学小芳", "社区义诊") }
        // For this data the three counters read 50, 1 and 2; 50 is the price of the one donation.
        assertEquals(listOf("50", "1", "2"), listOf(R.id.trends_tv_num1, R.id.trends_tv_num2, R.id.trends_tv_num3)
                .map { supported.findViewById<TextView>(it).text.toString() })

        val search = supported.findViewById<EditText>(R.id.trends_et_search)
        search.setText("义诊")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        StandIn.until { titles(supported) == listOf("社区义诊") }
        // 报名上限 shows project 8's joinCount of 10, and 已报名人数 shows its one join.
        assertTrue(texts(supported).containsAll(listOf("报名上限", "10", "已报名人数", "1")))

        supported.findViewById<RecyclerView>(R.id.trends_recycleView).getChildAt(0).findViewById<View>(R.id.item_project_ll_parent).performClick()
        // The project id is passed as the activityId extra.
        assertEquals(8, Screens.next(main, TrendsDetailsActivity::class.java).getIntExtra("activityId", -1))
    }

    @Test
    fun leavingBeforeASearchIsAnsweredIsNoCrash() {
        StandIn.until { titles(supported) == listOf("助学小芳", "社区义诊") }
        // The request is sent, and the activity torn down, while the server's lock is held. Any
        // answer therefore arrives only after destroy.
        synchronized(StandIn.server) {   // the server answers once the screen is gone
            val search = supported.findViewById<EditText>(R.id.trends_et_search)
            search.setText("义诊")
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            screen.pause().stop().destroy()
        }
        // Waits for OkHttp to finish the call, then runs the main looper, so the late answer is
        // handled. The test passes if nothing throws.
        StandIn.until { OkHttpUtils.client().dispatcher().runningCallsCount() == 0 }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aSearchThatFindsNothingSaysSo() {
        StandIn.until { titles(supported).size == 2 }
        val search = supported.findViewById<EditText>(R.id.trends_et_search)
        search.setText("没有这个项目")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // No title matches, so the list is empty and the empty view shows 暂无数据.
        StandIn.until { titles(supported).isEmpty() }
        assertEquals(View.VISIBLE, supported.findViewById<View>(R.id.empty_view_ll_parent).visibility)
        assertEquals("暂无数据", supported.findViewById<TextView>(R.id.empty_view_tv_notify).text.toString())
    }

    @Test
    fun startedProjectsFilterByStateAndShowTheirPictures() {
        StandIn.until { titles(started) == listOf("周末植树", "救救小明") }
        // For this data the counters read 300 and 2; 300 is project 5's raisePrice.
        assertEquals(listOf("300", "2"), listOf(R.id.trends_tv_num1, R.id.trends_tv_num2).map { started.findViewById<TextView>(it).text.toString() })

        started.findViewById<View>(R.id.trends_rl_filter).performClick()
        // The filter dialog is tapped only once it is showing.
        StandIn.until { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(Screens.dialogView, "已结束")
        tap(Screens.dialogView, "确定")
        // 已结束 leaves 周末植树, the one started project with state 3.
        StandIn.until { titles(started) == listOf("周末植树") }

        val pics = started.findViewById<RecyclerView>(R.id.trends_recycleView).getChildAt(0).findViewById<RecyclerView>(R.id.item_project_rv_pics)
        // The second picture is tapped, so currentPosition is 1, and the whole picUrls list is
        // passed as data.
        pics.getChildAt(1).findViewById<View>(R.id.item_project_iv_pics).performClick()
        val photos = Screens.next(main, PhotoViewActivity::class.java)
        assertEquals(listOf("http://127.0.0.1:1/tree1.jpg", "http://127.0.0.1:1/tree2.jpg"), photos.getSerializableExtra("data"))
        assertEquals(1, photos.getIntExtra("currentPosition", -1))
    }
}
