package com.welleno.weicharity.mine2

import android.app.Activity
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * Starts screens for a test and closes them after it (close()), so that none stays subscribed
 * to the app's EventBus into the next test.
 */
class Screens {
    private val started = mutableListOf<ActivityController<out Activity>>()

    fun <T : Activity> start(cls: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        started.add(controller)
        return controller.get()
    }

    fun close() {
        started.asReversed().forEach { it.pause().stop().destroy() }
        started.clear()
    }
}
