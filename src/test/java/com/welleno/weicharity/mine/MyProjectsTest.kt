/*
 * Lists, on two screens, the projects user 1 started and the projects it supported. In the seeded
 * data user 1 started projects 1 and 2, user 2 started project 3, and user 1 gave 50 to project 3
 * and signed up for project 2. Each test loads the data, logs in, builds the screen and waits for
 * two rows before reading the header figures and the rows. Rows are read through MineScreens.row,
 * which lays the list out first so that its view holders exist.
 */
package com.welleno.weicharity.mine

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.mine.MineScreens.afterMain
import com.welleno.weicharity.mine.MineScreens.row
import com.welleno.weicharity.mine.MineScreens.rows
import com.welleno.weicharity.mine.MineScreens.text
import com.welleno.weicharity.ui.mine.activity.MySupportActivity
import com.welleno.weicharity.ui.mine.activity.MyTrendsActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyProjectsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private val data = """{
        "users":[{"id":1,"token":"t1","phone":"13800000001","type":2,"name":"善行协会"},
                 {"id":2,"token":"t2","phone":"13800000002","type":0,"name":"小红"}],
        "projects":[
          {"id":1,"userId":1,"type":2,"name":"助学行动","price":"1000","raisePrice":"200","state":2,"createTimeStr":"2024-01-01 10:00"},
          {"id":2,"userId":1,"type":1,"name":"植树报名","price":"0","raisePrice":"0","state":2,"joinCountStr":"50","createTimeStr":"2024-01-02 10:00"},
          {"id":3,"userId":2,"type":0,"name":"病友求助","price":"5000","raisePrice":"300","state":2,"createTimeStr":"2024-01-03 10:00"}],
        "donations":[{"id":1,"userId":1,"activityId":3,"price":"50","createTimeStr":"2024-02-01 09:00"}],
        "joins":[{"id":1,"userId":1,"activityId":2,"name":"善行协会","phone":"13800000001","createTimeStr":"2024-02-02 09:00"}]}"""

    @Test
    fun projectsIStartedAreListedSearchedAndOpened() {
        StandIn.load(data)
        StandIn.loginAs(1)
        // Only this screen gets the display width set in Constants first, as the main screen would
        // set it.
        afterMain()
        val activity = Robolectric.buildActivity(MyTrendsActivity::class.java, Intent(app, MyTrendsActivity::class.java)).setup().get()
        // Project 3 belongs to user 2, which leaves two rows for user 1's projects.
        StandIn.until { rows(activity, R.id.trends_recycleView_my) == 2 }
        // 200 matches project 1's raised amount, since project 2 has raised 0, and 2 is the count
        // of those projects.
        assertEquals("200", text(activity, R.id.trends_tv_num23))
        assertEquals("2", text(activity, R.id.trends_tv_num33))

        val search = activity.findViewById<EditText>(R.id.trends_et_searchs)
        search.setText("助学")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Only project 1's name contains the keyword, which leaves one row.
        StandIn.until { rows(activity, R.id.trends_recycleView_my) == 1 }
        val first = row(activity, R.id.trends_recycleView_my, 0)
        assertEquals("助学行动", text(first, R.id.item_project_tv_title))
        assertEquals("1000", text(first, R.id.item_project_tv_num1))
        // The click goes to the row's parent layout, which opens the details with the project's
        // id.
        first.findViewById<android.view.View>(R.id.item_project_ll_parent).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(TrendsDetailsActivity::class.java.name, detail.component!!.className)
        assertEquals(1, detail.getIntExtra("activityId", -1))
    }

    @Test
    fun projectsISupportedShowWhatIGaveAndOpen() {
        StandIn.load(data)
        StandIn.loginAs(1)
        val activity = Robolectric.buildActivity(MySupportActivity::class.java, Intent(app, MySupportActivity::class.java)).setup().get()
        StandIn.until { rows(activity, R.id.trends_recycleView_my) == 2 }
        // 50 is the price of the one donation.
        assertEquals("50", text(activity, R.id.trends_tv_num11))
        assertEquals("1", text(activity, R.id.trends_tv_num23))
        assertEquals("2", text(activity, R.id.trends_tv_num33))
        // newest first: the sign-up, then the donation
        assertEquals("报名", text(row(activity, R.id.trends_recycleView_my, 0), R.id.tv_support_price))
        val donation = row(activity, R.id.trends_recycleView_my, 1)
        assertEquals("病友求助", text(donation, R.id.tv_titlse))
        // Project 3 is type 0 and is shown with that type's label.
        assertEquals("大病求助", text(donation, R.id.tv_types))
        assertEquals("50元", text(donation, R.id.tv_support_price))
        assertEquals("2024-02-01 09:00", text(donation, R.id.tv_support_time))
        // In this list the whole row takes the click and opens project 3.
        donation.performClick()
        assertEquals(3, shadowOf(activity).nextStartedActivity.getIntExtra("activityId", -1))
    }
}
