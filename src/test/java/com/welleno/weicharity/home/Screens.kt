package com.welleno.weicharity.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.welleno.weicharity.StandIn
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Helpers of the home area's tests: let replies and frames arrive, read and find what a screen shows. */
object Screens {
    /** Idles the main looper, a few frames on, so layouts and lists are drawn. */
    fun settle() {
        for (i in 0 until 5) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    /** Waits (settling) until the condition holds. */
    fun until(condition: () -> Boolean) = StandIn.until {
        settle()
        condition()
    }

    /** The texts of the shown text views under the view, in order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** The shown text view under the view whose text is this. */
    fun find(view: View, text: String): TextView? = when {
        !view.isShown -> null
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        view is TextView && view.text.toString() == text -> view
        else -> null
    }

    /** Clicks the nearest clickable view around the shown text. */
    fun tap(root: View, text: String) {
        var view: View? = find(root, text) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        settle()
    }

    /** The shown views of this type under the view, in order. */
    fun <V : View> all(view: View, type: Class<V>): List<V> = when {
        !view.isShown -> emptyList()
        type.isInstance(view) -> listOf(type.cast(view))
        view is ViewGroup -> (0 until view.childCount).flatMap { all(view.getChildAt(it), type) }
        else -> emptyList()
    }

    /** Picks the date in the date picker that is open and confirms it. */
    fun pickDate(year: Int, month: Int, day: Int) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val pickers = all(root, NumberPicker::class.java)
        pickers[0].value = year
        pickers[1].value = month
        pickers[2].value = day
        tap(root, "确定")
    }
}
