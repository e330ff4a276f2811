package com.welleno.weicharity.mine2

import android.app.Activity
import android.content.Intent
import com.welleno.weicharity.StandIn
import com.zhy.http.okhttp.OkHttpUtils
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * Starts screens for a test and closes them after it (close()), once the replies on their way
 * have landed, so that none stays subscribed to the app's EventBus or gets a reply in the next test.
 */
class Screens {
    private val started = mutableListOf<ActivityController<out Activity>>()

    fun <T : Activity> start(cls: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        started.add(controller)
        return controller.get()
    }

    fun close() {
        var quiet = 0
        StandIn.until { if (OkHttpUtils.client().dispatcher().runningCallsCount() == 0) quiet++ else quiet = 0; quiet > 2 }
        started.asReversed().forEach { it.pause().stop().destroy() }
        started.clear()
    }
}
