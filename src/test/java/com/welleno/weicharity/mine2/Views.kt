package com.welleno.weicharity.mine2

import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView

/** The texts of the shown text views under this view, in layout order. */
fun View.shownTexts(): List<String> = when {
    !isShown -> emptyList()
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    this is TextView && text.isNotBlank() -> listOf(text.toString())
    else -> emptyList()
}

/** The shown text view under this view whose text is [text]. */
fun View.viewWithText(text: String): TextView? = when {
    !isShown -> null
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).viewWithText(text) }.firstOrNull()
    else -> null
}

/** This view and every view under it, in layout order. */
fun View.descendants(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).descendants() } else emptyList()

/** The views of this type under this view, in layout order. */
inline fun <reified T : View> View.all(): List<T> = descendants().filterIsInstance<T>()

/** Lays the view out at a phone's size, as the window would, so that lists bind their rows. */
fun View.layOut(width: Int = 720, height: Int = 1280) {
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, width, height)
}

/** Turns a laid-out wheel down a step at a time, as a finger would, until it shows [value]. */
fun NumberPicker.turnTo(value: Int) {
    var steps = 0
    while (this.value < value && steps++ < 10000) scrollBy(0, -1)
}
