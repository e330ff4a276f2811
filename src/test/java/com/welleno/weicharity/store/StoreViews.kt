package com.welleno.weicharity.store

import android.location.Address
import android.location.Geocoder
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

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

/** The views of this type under this view, in layout order. */
inline fun <reified T : View> View.all(): List<T> = descendants().filterIsInstance<T>()

/** This view and every view under it, in layout order. */
fun View.descendants(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).descendants() } else emptyList()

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

/** A geocoder that places every location in Hangzhou. */
@Implements(Geocoder::class)
class HangzhouGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.CHINA).apply { adminArea = "浙江省"; locality = "杭州市"; subLocality = "西湖区" })

    companion object {
        @JvmStatic
        @Implementation
        fun isPresent() = true
    }
}
