package com.welleno.weicharity.project

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.ui.trends.activity.EnrollActivity
import com.welleno.weicharity.ui.trends.activity.EnrollListActivity
import com.welleno.weicharity.ui.trends.activity.EnrollSuccessActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EnrollTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun enrollPrefilledThenListedForTheOwner() {
        StandIn.load(ProjectData.json)
        StandIn.loginAs(2)
        val enroll = Robolectric.buildActivity(EnrollActivity::class.java,
                Intent(app, EnrollActivity::class.java).putExtra("activityId", 2)).setup().get()
        val name = enroll.findViewById<EditText>(R.id.enroll_et_name)
        StandIn.until { name.text.toString() == "李四" }
        assertEquals("13900000002", enroll.findViewById<EditText>(R.id.enroll_et_phone).text.toString())
        enroll.findViewById<EditText>(R.id.enroll_et_msg).setText("准时到")
        enroll.findViewById<TextView>(R.id.enroll_tv_enroll).performClick()
        StandIn.until { enroll.isFinishing }
        val next = shadowOf(enroll).nextStartedActivity
        assertEquals(EnrollSuccessActivity::class.java.name, next.component!!.className)
        val success = Robolectric.buildActivity(EnrollSuccessActivity::class.java, next).setup().get()
        assertEquals("公园东门", success.findViewById<TextView>(R.id.enroll_success_tv_address).text.toString())
        assertEquals("2030-05-01 09:00至2030-05-01 12:00", success.findViewById<TextView>(R.id.enroll_success_tv_time).text.toString())

        StandIn.loginAs(1)
        val list = Robolectric.buildActivity(EnrollListActivity::class.java, Intent(app, EnrollListActivity::class.java)
                .putExtra("activityId", 2).putExtra("type", 2)).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.enroll_list_recycleView)
        StandIn.until { rows.adapter!!.itemCount == 1 }
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        val row = rows.getChildAt(0)
        assertEquals("李四", row.findViewById<TextView>(R.id.item_enroll_tv_nickname).text.toString())
        assertEquals("13900000002", row.findViewById<TextView>(R.id.item_enroll_details_tv_phone).text.toString())
        assertEquals("1位爱心人士报名参与", list.findViewById<TextView>(R.id.enroll_list_tv_total).text.toString())
    }

    @Test
    fun enrollWithoutAPhoneIsRefused() {
        StandIn.load(ProjectData.json)
        StandIn.loginAs(3)
        val enroll = Robolectric.buildActivity(EnrollActivity::class.java,
                Intent(app, EnrollActivity::class.java).putExtra("activityId", 2)).setup().get()
        StandIn.until { enroll.findViewById<EditText>(R.id.enroll_et_name).text.isNotEmpty() }
        enroll.findViewById<EditText>(R.id.enroll_et_phone).setText(" ")
        enroll.findViewById<TextView>(R.id.enroll_tv_enroll).performClick()
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast())
        assertEquals(0, StandIn.server.table("joins").size)
    }
}
