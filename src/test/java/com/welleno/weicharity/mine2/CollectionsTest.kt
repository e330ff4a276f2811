/*
 * Checks the favourites screen: deleting a checked goods from the goods page, and managing when no
 * project is collected. The user has two goods collections and no projects, so the default
 * projects page is empty. Screens started through Screens are closed after each test. Views are
 * found by their text after laying out the window, since the goods rows sit inside a ViewPager
 * page.
 */
package com.welleno.weicharity.mine2

import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.ui.mine.activity.MyCollectionsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CollectionsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Keeps each screen started here so closeScreens can close it after the test.
     */
    private val screens = Screens()

    @After
    fun closeScreens() = screens.close()

    private val data = """{
      "users":[{"id":1,"phone":"13800000001","token":"t1","name":"小明","balance":50}],
      "goods":[{"id":7,"name":"电影票","price":"40","exchangePrice":"30","cityStr":"杭州","picUrls":[]},
               {"id":8,"name":"咖啡券","price":"20","exchangePrice":"15","cityStr":"杭州","picUrls":[]}],
      "projects":[],
      "collections":[{"id":1,"userId":1,"type":1,"referId":7},{"id":2,"userId":1,"type":1,"referId":8}]
    }"""

    private fun open(): MyCollectionsActivity {
        // Loads the data and logs in before starting the screen, so its first requests already see
        // user 1's collections.
        StandIn.load(data)
        StandIn.loginAs(1)
        return screens.start(MyCollectionsActivity::class.java, Intent(app, MyCollectionsActivity::class.java))
    }

    @Test
    fun deletesACheckedGoodsFromTheFavourites() {
        val activity = open()
        val root = activity.window.decorView
        // Page 1 is the goods page; page 0 holds the empty projects list.
        activity.findViewById<ViewPager>(R.id.fragment_collection_viewPager).currentItem = 1
        StandIn.until { root.layOut(); root.viewWithText("咖啡券") != null }
        // The later collection (id 2) is listed above the earlier one (id 1).
        assertEquals(listOf("咖啡券", "电影票"), root.shownTexts().filter { it == "咖啡券" || it == "电影票" })

        activity.findViewById<View>(R.id.top_rl_right).performClick()   // 管理
        // While managing, the right label changes to the cancel text.
        assertEquals("取消", activity.findViewById<android.widget.TextView>(R.id.top_tv_right).text.toString())
        root.layOut()
        (root.viewWithText("电影票")!!.parent.parent as View).performClick()   // check its row
        activity.findViewById<View>(R.id.my_goods_btn_delete).performClick()
        StandIn.until { ShadowToast.getTextOfLatestToast() == "删除成功" }

        // Only collection 2 remains after deleting the goods with id 7.
        assertEquals(listOf(2), StandIn.server.table("collections").map { (it as JSONObject).getIntValue("id") })
        StandIn.until { root.layOut(); root.viewWithText("电影票") == null }
        // After deleting, the screen leaves managing and the label returns to the manage text.
        assertEquals("管理", activity.findViewById<android.widget.TextView>(R.id.top_tv_right).text.toString())
    }

    @Test
    fun managingWithNoCollectedProjectsSaysSo() {
        val activity = open()
        // Waits for the projects page to load: either its empty view shows or a toast has
        // appeared.
        StandIn.until { ShadowToast.shownToastCount() > 0 || activity.findViewById<View>(R.id.empty_view_ll_parent)?.visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.top_rl_right).performClick()
        // With no collected project, pressing manage only shows a toast.
        assertEquals("您还没有收藏的项目", ShadowToast.getTextOfLatestToast())
    }
}
