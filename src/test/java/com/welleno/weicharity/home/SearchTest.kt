/*
 * Checks the search screen and a section list against twelve seeded projects. Each test builds its
 * activity with Robolectric, then waits through Screens.until for the list's row count or titles
 * to reach the expected value, because rows only arrive once replies are handled on the main
 * looper. The filter helper drives the "search_filter" dialog fragment: it opens the dialog, taps
 * option views in the order given, runs an optional date step and then confirms. A project the
 * test opens is checked through the started intent's component and its "activityId" extra.
 */
package com.welleno.weicharity.home

import android.app.DialogFragment
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.ui.home.activity.ExhibitionActivity
import com.welleno.weicharity.ui.home.activity.SearchActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Ten type 0 projects of user 1 have ids 1 to 10, and each is created on the January day equal
     * to its id, so id 3 gives "2024-01-03 10:00". Project 11 (type 1, state 2, May 2) and project
     * 12 (type 2, state 3, June 3) belong to user 2 and only appear after the first ten rows have
     * paged.
     */
    @Before
    fun data() {
        // ten illness helps in January, a sign-up activity in May, an ended fundraising in June
        val helps = (1..10).joinToString(",") {
            """{"id": $it, "userId": 1, "type": 0, "name": "求助$it", "content": "", "price": "10000", "raisePrice": "100", "state": 2, "createTimeStr": "2024-01-${"%02d".format(it)} 10:00", "pics": []}"""
        }
        StandIn.load("""{
          "users": [{"id": 1, "type": 0, "name": "张三"}, {"id": 2, "type": 2, "name": "爱心机构"}],
          "projects": [$helps,
            {"id": 11, "userId": 2, "type": 1, "name": "敬老院志愿活动", "content": "", "joinCountStr": "30", "joinedCount": "5", "state": 2, "createTimeStr": "2024-05-02 10:00", "pics": []},
            {"id": 12, "userId": 2, "type": 2, "name": "助学筹款", "content": "", "price": "5000", "raisePrice": "5000", "state": 3, "createTimeStr": "2024-06-03 10:00", "pics": []}
          ]
        }""")
    }

    /**
     * Settles first so the list has laid out its rows, then keeps only the title views, which
     * gives one title per shown row in screen order.
     */
    private fun titles(list: RecyclerView): List<String> {
        Screens.settle()
        return Screens.all(list, TextView::class.java).filter { it.id == R.id.item_project_tv_title }.map { it.text.toString() }
    }

    /**
     * The dates step runs after the option taps and before confirm, so any dates picked there are
     * part of the confirmed filter.
     */
    private fun filter(activity: SearchActivity, vararg taps: Int, dates: () -> Unit = {}) {
        activity.findViewById<View>(R.id.top_rl_right).performClick()
        Screens.settle()
        val dialog = activity.fragmentManager.findFragmentByTag("search_filter") as DialogFragment
        for (id in taps) dialog.view!!.findViewById<View>(id).performClick()
        dates()
        dialog.view!!.findViewById<View>(R.id.search_filter_tv_confirm).performClick()
    }

    @Test
    fun searchPagesFindsAndFilters() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java, Intent(app, SearchActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.search_recycleView)
        Screens.until { list.adapter!!.itemCount == 10 }
        // scrolling to the end loads page 2
        list.scrollToPosition(9)
        Screens.until { list.adapter!!.itemCount == 12 }

        // a keyword
        val box = activity.findViewById<EditText>(R.id.search_et_search)
        box.setText("助学")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Only project 12 has this keyword in its name. Its row reads publisher, time, type label
        // and title, then each amount followed by its label.
        Screens.until { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("爱心机构", "2024-06-03 10:00", "爱心活动", "助学筹款", "5000", "预计筹款", "5000", "已筹金额", "0", "参与人数"),
                Screens.texts(list))

        // no keyword, the filter: 爱心活动 that are running
        box.setText("")
        filter(activity, R.id.search_filter_rl_type_activity, R.id.search_filter_rl_state_doing)
        Screens.until { titles(list) == listOf("敬老院志愿活动") }
        // then any type, any state, created in May
        filter(activity, R.id.search_filter_rl_type_all, R.id.search_filter_rl_state_all) {
            val dialog = activity.fragmentManager.findFragmentByTag("search_filter") as DialogFragment
            dialog.view!!.findViewById<View>(R.id.search_filter_rl_beginTime).performClick()
            Screens.pickDate(2024, 5, 1)
            dialog.view!!.findViewById<View>(R.id.search_filter_rl_endTime).performClick()
            Screens.pickDate(2024, 5, 31)
            // Runs before confirm and shows the picked month 5 written with two digits.
            assertEquals("2024-05-01", dialog.view!!.findViewById<TextView>(R.id.search_filter_tv_beginTime).text.toString())
        }
        Screens.until { titles(list) == listOf("敬老院志愿活动") }
        // a keyword that finds nothing
        box.setText("没有这个")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Screens.until { list.adapter!!.itemCount == 0 && activity.findViewById<View>(R.id.empty_view_ll_parent).isShown }
        assertEquals("暂无数据", activity.findViewById<TextView>(R.id.empty_view_tv_notify).text.toString())

        // a row opens the project
        box.setText("敬老")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Screens.until { titles(list) == listOf("敬老院志愿活动") }
        Screens.tap(list, "敬老院志愿活动")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TrendsDetailsActivity::class.java.name, started.component!!.className)
        assertEquals(11, started.getIntExtra("activityId", -1))
    }

    /**
     * The end date is set first, to May 1, so a May 2 start comes later than the end. The toast
     * refuses it and the start field keeps its empty text.
     */
    @Test
    fun aStartDateAfterTheEndDateIsRefused() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java, Intent(app, SearchActivity::class.java)).setup().get()
        Screens.settle()
        activity.findViewById<View>(R.id.top_rl_right).performClick()
        Screens.settle()
        val dialog = activity.fragmentManager.findFragmentByTag("search_filter") as DialogFragment
        dialog.view!!.findViewById<View>(R.id.search_filter_rl_endTime).performClick()
        Screens.pickDate(2024, 5, 1)
        dialog.view!!.findViewById<View>(R.id.search_filter_rl_beginTime).performClick()
        Screens.pickDate(2024, 5, 2)
        assertEquals("开始时间须早于结束时间", ShadowToast.getTextOfLatestToast())
        assertEquals("", dialog.view!!.findViewById<TextView>(R.id.search_filter_tv_beginTime).text.toString())
    }

    @Test
    fun aSectionListShowsItsProjects() {
        // Type 3 picks the section. Only user 2's two projects are listed, the June project 12
        // before the May project 11.
        val activity = Robolectric.buildActivity(ExhibitionActivity::class.java,
                Intent(app, ExhibitionActivity::class.java).putExtra("type", 3)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.exhibition_recycleView)
        Screens.until { list.adapter!!.itemCount == 2 }
        assertEquals("轻松参与", activity.findViewById<TextView>(R.id.top_tv_title).text.toString())
        assertEquals(listOf("助学筹款", "敬老院志愿活动"), titles(list))
        Screens.tap(list, "助学筹款")
        assertEquals(12, shadowOf(activity).nextStartedActivity.getIntExtra("activityId", -1))
    }
}
