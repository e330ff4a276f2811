/*
 * Drives the love ranking screen under Robolectric against seeded JSON data. The data holds five
 * users, one project owned by user 2, and four donations to that project: three dated today, built
 * from the current date, and one dated 2020. The first test walks the personal tab through its sum
 * order, its count order and the today filter, then switches to the organisation tab and checks
 * the support counts. The second test checks that the filter dialog refuses a start date later
 * than the end date. The helpers find a tab fragment by its "type" argument, read nickname texts
 * only after queued work has settled, and open the filter dialog by its tag.
 */
package com.welleno.weicharity.home

import android.app.DialogFragment
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.ui.home.activity.LoveListActivity
import com.welleno.weicharity.ui.home.fragment.LoveListFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp") // a screen tall enough for the whole ranking
class LoveListTest {
    /**
     * A getter, so each access reads the application of the current test run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Formatted at run time, so donations 1, 3 and 4 count as today whenever the suite runs. The
     * pattern must match the date part of createTimeStr.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())

    @Before
    fun data() {
        StandIn.load("""{
          "users": [
            {"id": 1, "token": "t1", "type": 0, "name": "张三", "sign": "日行一善", "userLevelName": "爱心大使"},
            {"id": 3, "type": 0, "name": "李四"},
            {"id": 4, "type": 0, "name": "王五"},
            {"id": 2, "type": 2, "name": "爱心机构"},
            {"id": 5, "type": 2, "name": "助老机构"}
          ],
          "projects": [{"id": 1, "userId": 2, "type": 2, "name": "助学筹款", "state": 2, "pics": []}],
          "donations": [
            {"id": 1, "userId": 3, "activityId": 1, "price": 500, "createTimeStr": "$today 09:00"},
            {"id": 2, "userId": 1, "activityId": 1, "price": 200, "createTimeStr": "2020-01-01 09:00"},
            {"id": 3, "userId": 1, "activityId": 1, "price": 100, "createTimeStr": "$today 10:00"},
            {"id": 4, "userId": 4, "activityId": 1, "price": 50, "createTimeStr": "$today 11:00"}
          ]
        }""")
        // Logs in user 1, 张三, whose totals and rank the header block is checked for.
        StandIn.loginAs(1)
    }

    /**
     * Settles first so the adapter has bound its rows. It then keeps only the nickname TextViews,
     * in the order Screens.all returns them.
     */
    private fun names(list: RecyclerView): List<String> {
        Screens.settle()
        return Screens.all(list, TextView::class.java).filter { it.id == R.id.item_lovelist_tv_nickname }.map { it.text.toString() }
    }

    /**
     * The tabs are LoveListFragment instances told apart by their int "type" argument: 0 is
     * personal and 2 is organisation. first() throws if no tab matches, and view!! requires the
     * fragment's view to exist.
     */
    private fun tab(activity: LoveListActivity, type: Int): View =
            activity.supportFragmentManager.fragments.filterIsInstance<LoveListFragment>().first { it.arguments.getInt("type") == type }.view!!

    /**
     * The dialog lives in the framework fragmentManager, not the support one, under the tag
     * "lovelist_filter". The cast fails if the dialog is not shown after settling.
     */
    private fun openFilter(activity: LoveListActivity, root: View): DialogFragment {
        root.findViewById<View>(R.id.lovelist_rl_filter).performClick()
        Screens.settle()
        return activity.fragmentManager.findFragmentByTag("lovelist_filter") as DialogFragment
    }

    @Test
    fun theRankingsOrderAndFilterTheDonors() {
        val activity = Robolectric.buildActivity(LoveListActivity::class.java, Intent(app, LoveListActivity::class.java)).setup().get()
        val persons = tab(activity, 0)
        val list = persons.findViewById<RecyclerView>(R.id.lovelist_recyclerView)
        // 个人 by the sum given, with the logged-in user's own place
        Screens.until { names(list) == listOf("李四", "张三", "王五") }
        // Value and count texts alternate per row: 李四 gave 500 once, 张三 gave 200 + 100 = 300
        // twice, and 王五 gave 50 once.
        assertEquals(listOf("500元", "1次", "300元", "2次", "50元", "1次"),
                Screens.all(list, TextView::class.java).filter { it.id == R.id.item_lovelist_tv_loveValue || it.id == R.id.item_lovelist_tv_loveTime }.map { it.text.toString() })
        // The header repeats the user's own 300 and 2, joined by three no-break spaces, with rank
        // 2 behind 李四's 500.
        assertEquals(listOf("张三", "爱心大使", "日行一善", "爱心值：300.0元\u00a0\u00a0\u00a0爱心次数：2次", "排名：2"),
                Screens.texts(persons.findViewById(R.id.lovelist_rl_userinfo)))

        // by the number of donations
        persons.findViewById<View>(R.id.lovelist_rl_condition2).performClick()
        // 张三's two donations put 张三 first. 李四 and 王五 tie at one each and keep this order.
        Screens.until { names(list) == listOf("张三", "李四", "王五") }

        // today only
        val dialog = openFilter(activity, persons)
        dialog.view!!.findViewById<View>(R.id.lovelist_filter_rl_today).performClick()
        dialog.view!!.findViewById<View>(R.id.lovelist_filter_tv_confirm).performClick()
        // Waits on the header rather than on the names, since the name order does not change. The
        // 2020 donation of 200 drops out, leaving 张三 with 100 and a count of 1.
        Screens.until { Screens.texts(persons.findViewById(R.id.lovelist_rl_userinfo)).contains("爱心值：100.0元\u00a0\u00a0\u00a0爱心次数：1次") }
        assertEquals(listOf("张三", "李四", "王五"), names(list))
        // All of 李四's and 王五's donations are dated today, so their 500 and 50 stay the same.
        assertEquals(listOf("100元", "1次", "500元", "1次", "50元", "1次"),
                Screens.all(list, TextView::class.java).filter { it.id == R.id.item_lovelist_tv_loveValue || it.id == R.id.item_lovelist_tv_loveTime }.map { it.text.toString() })

        // 机构 by support: the donations to their projects
        Screens.tap(activity.findViewById(R.id.love_list_tabLayout), "机构")
        // Looks up the organisation tab only after the tap has switched to it.
        val orgs = tab(activity, 2).findViewById<RecyclerView>(R.id.lovelist_recyclerView)
        Screens.until { names(orgs) == listOf("爱心机构", "助老机构") }
        // 爱心机构 owns project 1, which received all four donations. 助老机构 owns no project, so its
        // support is 0.
        assertEquals(listOf("支持度：4", "支持度：0"),
                Screens.all(orgs, TextView::class.java).filter { it.id == R.id.item_lovelist_tv_support }.map { it.text.toString() })
    }

    @Test
    fun aStartDateAfterTheEndDateIsRefused() {
        val activity = Robolectric.buildActivity(LoveListActivity::class.java, Intent(app, LoveListActivity::class.java)).setup().get()
        // Lets the fragments attach before the filter button is looked up.
        Screens.settle()
        val dialog = openFilter(activity, tab(activity, 0))
        dialog.view!!.findViewById<View>(R.id.lovelist_filter_rl_endTime).performClick()
        // The end date is set first, so the later begin date is checked against it.
        Screens.pickDate(2024, 5, 1)
        dialog.view!!.findViewById<View>(R.id.lovelist_filter_rl_beginTime).performClick()
        Screens.pickDate(2024, 6, 1)
        assertEquals("开始时间须早于结束时间", ShadowToast.getTextOfLatestToast())
        // The begin field stays empty, so the refused date is not kept.
        assertEquals("", dialog.view!!.findViewById<TextView>(R.id.lovelist_filter_tv_beginTime).text.toString())
    }
}
