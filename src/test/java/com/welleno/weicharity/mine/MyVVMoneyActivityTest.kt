/*
 * Checks the coin screen for user 1, who has balance 80 and three coin records, one of which
 * belongs to user 2. MainActivity is built before the coin screen and destroyed in finally. That
 * gives the store link a main screen whose pager it can switch, and the main screen is taken down
 * even when an assertion fails.
 */
package com.welleno.weicharity.mine

import android.content.Intent
import android.support.v4.view.ViewPager
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.mine.MineScreens.click
import com.welleno.weicharity.mine.MineScreens.row
import com.welleno.weicharity.mine.MineScreens.rows
import com.welleno.weicharity.mine.MineScreens.text
import com.welleno.weicharity.ui.home.activity.MainActivity
import com.welleno.weicharity.ui.mine.activity.MyHasChangedActivity
import com.welleno.weicharity.ui.mine.activity.MyVVMoneyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyVVMoneyActivityTest {
    @Test
    fun coinsAndTheirRecordsAreShownAndTheStoreOpens() {
        val app = RuntimeEnvironment.getApplication()
        // Type "0" records are gains and type "1" records are spending. The third record is user
        // 2's and is not listed.
        StandIn.load("""{"users":[{"id":1,"token":"t1","phone":"13800000001","type":0,"name":"小明","balance":80}],
            "coinRecords":[{"id":1,"userId":1,"type":"0","remark":"助学行动","balance":"10","createTimeStr":"2024-01-01 10:00"},
                           {"id":2,"userId":1,"type":"1","remark":"电影票","balance":"30","createTimeStr":"2024-01-05 10:00"},
                           {"id":3,"userId":2,"type":"0","remark":"别人的","balance":"99","createTimeStr":"2024-01-06 10:00"}]}""")
        StandIn.loginAs(1)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val activity = Robolectric.buildActivity(MyVVMoneyActivity::class.java, Intent(app, MyVVMoneyActivity::class.java)).setup().get()
            StandIn.until { rows(activity, R.id.recyclerview_my_vv_money) == 2 }
            assertEquals("80", text(activity, R.id.tv_my_vv_money))
            // 30 is the sum of user 1's type "1" records, here just the one.
            assertEquals("已兑换VV币:30", text(activity, R.id.tv_has_used_money))
            // Row 0 is the January 5 spending, which is newer than the January 1 gain. Spending
            // shows its amount with a minus sign and a gain shows it with a plus.
            val spent = row(activity, R.id.recyclerview_my_vv_money, 0)
            assertEquals("兑换商品  商品：电影票", text(spent, R.id.tv_title))
            assertEquals("-30", text(spent, R.id.tv_my_vv_money_money))
            val gained = row(activity, R.id.recyclerview_my_vv_money, 1)
            assertEquals("捐款赠送  项目：助学行动", text(gained, R.id.tv_title))
            assertEquals("+10", text(gained, R.id.tv_my_vv_money_money))

            click(activity, R.id.exchange_goods)
            assertEquals(MyHasChangedActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            // the store link goes back to the main screen's store tab
            click(activity, R.id.thanks_store)
            assertTrue(activity.isFinishing)
            assertEquals(3, main.get().findViewById<ViewPager>(R.id.main_vp).currentItem)
        } finally {
            main.pause().stop().destroy()
        }
    }
}
