/*
 * Runs the app's entry screens under Robolectric against the StandIn tables in data. The loading
 * screen copies the about row into Constants and opens GuideActivity, either two seconds later
 * when location permission is held or on the permission answer. The guide starts MainActivity from
 * its last page once, and on later starts it forwards straight on. Other tests check which bottom
 * tabs need a login, pressing back twice to exit, a main screen destroyed before its requests
 * return, the upgrade dialog, and push intents that pick a screen by type. Constants fields are
 * static, so a value one test sets stays for the tests after it.
 */
package com.welleno.weicharity.start

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v4.view.ViewPager
import android.widget.Button
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.ui.home.activity.GuideActivity
import com.welleno.weicharity.ui.home.activity.LoadingActivity
import com.welleno.weicharity.ui.home.activity.LoginActivity
import com.welleno.weicharity.ui.home.activity.MainActivity
import com.welleno.weicharity.ui.mine.activity.MyHasChangedDetailActivity
import com.welleno.weicharity.ui.trends.activity.MessageDetailsActivity
import com.zhy.http.okhttp.OkHttpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The app's start: splash, first-run guide, the tabs, the push path. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The about row gives the version, service phone and download address that the splash copies
     * into Constants.
     */
    private val data = """{"about":{"android":"9.9.9","phone":"400-100-2000","androidAddress":"http://127.0.0.1/a.apk"},
        "users":[{"id":1,"phone":"13800000001","password":"123456","token":"t1","type":0,"name":"李明"}]}"""

    @Test
    fun splashTakesAboutUsAndOpensTheGuide() {
        StandIn.load(data)
        // With both location permissions granted up front, the splash takes the timed path instead
        // of asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val splash = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        StandIn.until { Constants.ServicePhone == "400-100-2000" }
        assertEquals("9.9.9", Constants.VersionCode)
        assertEquals("http://127.0.0.1/a.apk", Constants.androidAddress)
        // with the permission held, the guide opens 2 s later
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // Moving the main looper two seconds ahead runs the delayed start of the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(GuideActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun withoutThePermissionTheGuideOpensOnTheAnswer() {
        StandIn.load(data)
        val splash = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        // Without grants, the splash asks during create. The request's code and permissions are
        // then handed back as all denied.
        val asked = shadowOf(splash).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION))
        // the only screen started so far is the system's permission question
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).nextStartedActivity.action)
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // A denied answer still opens the guide.
        assertEquals(GuideActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun guideStartsTheAppOnceThenIsSkipped() {
        StandIn.load(data)
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.start_pager)
        // Several page fragments can hold a toStartBtn once the pager moves to the last page, so
        // the button that is actually shown is picked.
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 2
        // Idling lets the pager build the fragment for the new page.
        shadowOf(Looper.getMainLooper()).idle()
        val start = guide.supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<Button>(R.id.toStartBtn) }
                .first { it.isShown }
        start.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        // a later start goes straight on
        val again = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun tabsNeedALoginWhereTheCodeSaysAndBackTwiceExits() {
        StandIn.load(data)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.main_vp)
        // While logged out, tab 2 opens the login screen and leaves page 0 in place, but tab 5
        // switches to page 4 without a login.
        main.findViewById<android.view.View>(R.id.bottom_tab_2).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(0, pager.currentItem)
        main.findViewById<android.view.View>(R.id.bottom_tab_5).performClick()
        assertEquals(4, pager.currentItem)

        // After logging in, tabs 2 and 4 switch pages, and no further screen is started.
        StandIn.loginAs(1)
        main.findViewById<android.view.View>(R.id.bottom_tab_2).performClick()
        assertEquals(1, pager.currentItem)
        main.findViewById<android.view.View>(R.id.bottom_tab_4).performClick()
        assertEquals(3, pager.currentItem)
        assertNull(shadowOf(main).nextStartedActivity)

        // The first back press only shows the exit toast, and a second press right after it
        // finishes the screen.
        main.onBackPressed()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"))
        assertTrue(!main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun leavingBeforeTheTabsLoadIsNoCrash() {
        StandIn.load(data)
        // The whole lifecycle runs under the lock. The test then waits for OkHttp to drain and
        // idles the looper, so late replies reach a destroyed screen, and the test passes if
        // nothing throws.
        synchronized(StandIn.server) {   // the server answers once the screen is gone
            Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        }
        StandIn.until { OkHttpUtils.client().dispatcher().runningCallsCount() == 0 }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aNewerVersionIsOffered() {
        // A version set before the main screen starts makes it show the upgrade dialog.
        Constants.VersionCode = "9.9.9"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("是否升级？", shadowOf(dialog).message)
        // Changed back so that later tests in the same process do not start with the offered
        // version.
        Constants.VersionCode = ""
    }

    @Test
    fun aPushOpensTheScreenItNames() {
        StandIn.load(data)
        // Each call builds a new main screen with isPush, the given type and id 7, and returns the
        // screen it started.
        fun open(type: Int) = shadowOf(Robolectric.buildActivity(MainActivity::class.java,
                Intent(app, MainActivity::class.java).putExtra("isPush", true).putExtra("type", type).putExtra("id", 7))
                .setup().get()).nextStartedActivity
        // nobody has logged in on this device
        assertEquals(LoginActivity::class.java.name, open(0).component!!.className)
        // Until a login name is saved, a push opens the login screen. Afterwards, type 0 opens the
        // message detail.
        MyApplication.getInstance().saveLoginName("13800000001")
        val notice = open(0)
        assertEquals(MessageDetailsActivity::class.java.name, notice.component!!.className)
        // Type 0 passes the id as an int extra, while type 1 passes it as the string productId.
        assertEquals(7, notice.getIntExtra("id", -1))
        val voucher = open(1)
        assertEquals(MyHasChangedDetailActivity::class.java.name, voucher.component!!.className)
        assertEquals("7", voucher.getStringExtra("productId"))
    }
}
