/*
 * Checks the donor row on a project's details: a logged-in viewer opens the ranking and sees every
 * donor plus their own place, and a guest's tap opens login instead. Both tests wait for the row
 * to become visible, which happens once the details have loaded.
 */
package com.welleno.weicharity.project

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.ui.home.activity.LoginActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.weicharity.ui.trends.activity.TrendsLoveListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DonorRankingTest {
    @Test
    fun theDonorRowOpensTheRankingWithTheViewersOwnPlace() {
        StandIn.load(ProjectData.json)
        // User 2 is the viewer, whose own donation ranks second.
        StandIn.loginAs(2)
        val details = Screens.start(TrendsDetailsActivity::class.java, "activityId" to 1)
        val row = details.findViewById<View>(R.id.trends_details_rl_lovelist)
        // The row is hidden until the details load, so the tap waits for it.
        StandIn.until { row.visibility == View.VISIBLE }
        row.performClick()
        val ranking = Screens.next(details, TrendsLoveListActivity::class.java)
        val list = ranking.findViewById<RecyclerView>(R.id.trends_lovelist_recycleView)
        // Two donors are expected before rows are read.
        StandIn.until { list.adapter!!.itemCount == 2 }
        val rows = Screens.rows(list)
        assertEquals("王五", rows[0].findViewById<TextView>(R.id.item_lovelist_trends_tv_nickname).text.toString())
        // The top donor's 200元 is above the viewer's 100元, so the viewer is second.
        assertEquals("200元", rows[0].findViewById<TextView>(R.id.item_lovelist_trends_tv_num).text.toString())
        assertEquals("李四", rows[1].findViewById<TextView>(R.id.item_lovelist_trends_tv_nickname).text.toString())
        // the viewer's own place: second, with its medal
        assertEquals("李四", ranking.findViewById<TextView>(R.id.trends_lovelist_tv_nickname).text.toString())
        // The bar under the list shows the viewer's own amount.
        assertEquals("100元", ranking.findViewById<TextView>(R.id.trends_lovelist_tv_num).text.toString())
        // For second place the medal image is shown and the text rank is hidden.
        assertEquals(View.VISIBLE, ranking.findViewById<View>(R.id.trends_lovelist_iv_rank).visibility)
        assertEquals(View.GONE, ranking.findViewById<View>(R.id.trends_lovelist_tv_rank).visibility)
    }

    @Test
    fun aGuestIsAskedToLogInFirst() {
        StandIn.load(ProjectData.json)
        // No loginAs here, so the viewer is a guest.
        val details = Screens.start(TrendsDetailsActivity::class.java, "activityId" to 1)
        val row = details.findViewById<View>(R.id.trends_details_rl_lovelist)
        StandIn.until { row.visibility == View.VISIBLE }
        row.performClick()
        // The tap starts the login screen instead of the ranking.
        assertEquals(LoginActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
    }
}
