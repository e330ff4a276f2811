/*
 * Checks when a push message delivered through PushManager.deliver becomes a notification. Each
 * test logs in a user whose isPush flag it picks, then sets what the shadow ActivityManager
 * reports as the top task or the process importance before delivering. notifications is a getter,
 * so every read counts all notifications posted so far in the test; the last test makes three
 * deliveries in a row and expects the count to stay at zero after each.
 */
package com.welleno.weicharity.mine2

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.ui.home.activity.MainActivity
import com.igexin.sdk.PushManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Getui push: DemoIntentService, which the application registers with PushManager. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Re-read on each use, so a count taken after a delivery includes it.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * The title and content become the notification's texts, and type 1 and id 5 must come back as
     * extras on the intent its tap opens.
     */
    private val message = """{"title":"兑换提醒","content":"您的电影票即将过期","type":1,"id":5}"""

    /**
     * Replaces the data with a single user whose isOn is "1" and isPush is the given flag, then
     * logs that user in; calling it again mid-test swaps the flag.
     */
    private fun loginWithPush(isPush: String) {
        StandIn.load("""{"users":[{"id":1,"phone":"13800000001","token":"t1","name":"小明","isOn":"1","isPush":"$isPush"}]}""")
        StandIn.loginAs(1)
    }

    /** This screen is on top of the running tasks. */
    private fun onTop(screen: ComponentName) {
        // Only topActivity is set; it is the field the screen-on-top check is given here.
        val task = ActivityManager.RunningTaskInfo().apply { topActivity = screen }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setTasks(listOf(task))
    }

    /** Another app's screen (the launcher) is on top. */
    private fun inBackground() = onTop(ComponentName("com.android.launcher", "com.android.launcher.Launcher"))

    @Test
    fun aMessageInTheBackgroundIsNotifiedAndItsTapOpensMainWithThePush() {
        // A non-empty push token shows the client id was already obtained when the app started.
        assertTrue(Constants.pushToken.isNotEmpty())   // the client id the app start got from Getui
        loginWithPush("1")
        inBackground()
        PushManager.deliver(app, message)

        // single() also fails if more than one notification was posted for one message.
        val shown = notifications.single()
        assertEquals("兑换提醒", shadowOf(shown).contentTitle.toString())
        assertEquals("您的电影票即将过期", shadowOf(shown).contentText.toString())
        // Fires the notification's PendingIntent; the started activity is then caught from the
        // application's shadow.
        shown.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // isPush marks the launch as coming from a push, and type and id are copied from the
        // message.
        assertEquals(true, opened.getBooleanExtra("isPush", false))
        assertEquals(1, opened.getIntExtra("type", -1))
        assertEquals(5, opened.getIntExtra("id", -1))
    }

    @Test
    fun aMessageWhileTheAppsProcessIsCachedIsNotified() {
        loginWithPush("1")
        onTop(ComponentName(app, MainActivity::class.java))   // on 5.0+ a device lists only the app's own task
        // pid 1 and no package list; IMPORTANCE_CACHED marks the process as not in the foreground
        // even though its own task is on top.
        val process = ActivityManager.RunningAppProcessInfo(app.packageName, 1, null).apply {
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(process))
        PushManager.deliver(app, message)
        assertEquals(1, notifications.size)
    }

    @Test
    fun noNotificationWhileTheAppIsOnTopWithPushesTurnedOffOrForTheConsoleTestMessage() {
        loginWithPush("1")
        // With the app's own screen on top and no cached process reported, the message is not
        // notified.
        onTop(ComponentName(app, MainActivity::class.java))
        PushManager.deliver(app, message)
        assertEquals(0, notifications.size)

        // Pushes are off for the user, so even in the background nothing is posted.
        loginWithPush("0")
        inBackground()
        PushManager.deliver(app, message)
        assertEquals(0, notifications.size)

        // The launcher is still on top from the step before, so only the non-JSON body can explain
        // the missing notification.
        loginWithPush("1")
        PushManager.deliver(app, "收到一条透传测试消息")   // plain text, not JSON
        assertEquals(0, notifications.size)
    }
}
