package com.welleno.weicharity.trends

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What the trends tests share: starting the screens the app starts, finding views by their text. */
object Screens {
    /** A phone screen tall enough to show a whole list or page without scrolling. */
    const val TALL = "w360dp-h3000dp"

    val app get() = RuntimeEnvironment.getApplication()

    /** Starts the activity an intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): ActivityController<T> =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()

    /** The next activity this one started, checked to be of that class, started in turn. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): ActivityController<T> {
        return start(next(from, cls))
    }

    fun next(from: Activity, cls: Class<*>): Intent {
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull("nothing started from ${from.javaClass.simpleName}", intent)
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    /** Lets replies that may come arrive for this long. */
    fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    /** Lets a second of the clock pass, the view drawn each frame as on screen (scrollers and animations run). */
    fun settle(view: View) {
        for (i in 0 until 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            view.draw(Canvas(Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)))
        }
    }

    /** Every shown text under a view, in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** The shown view whose text is exactly this. */
    fun withText(root: View, text: String): View = find(root, text)
            ?: throw AssertionError("no \"$text\" among ${texts(root)}")

    /** Taps the text as a finger would: the nearest clickable view holding it takes the click. */
    fun tap(root: View, text: String) {
        var view = withText(root, text)
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    private fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** The dialog showing last (a CustomDialog, CommentDialog, ...) and its views. */
    val dialog: Dialog get() = ShadowDialog.getLatestDialog()
    val dialogView: View get() = dialog.window!!.decorView

    /**
     * The list of a CustomDialog that open() shows, once the list has rows: the rows are the quick
     * replies at hand when it opens, so until they have arrived it is closed and opened again.
     */
    fun dialogList(open: () -> Unit): RecyclerView {
        lateinit var list: RecyclerView
        StandIn.until {
            open()
            list = dialogView.findViewById(R.id.recycleView)
            (list.adapter!!.itemCount > 0).also { if (!it) dialog.dismiss() }
        }
        settle(list)
        return list
    }

    val toast: String? get() = ShadowToast.getTextOfLatestToast()?.toString()

    /** Waits until this toast shows. */
    fun untilToast(text: String) = StandIn.until { toast == text }

    fun row(table: String, id: Int): JSONObject? =
            StandIn.server.table(table).map { it as JSONObject }.firstOrNull { it.getIntValue("id") == id }
}
