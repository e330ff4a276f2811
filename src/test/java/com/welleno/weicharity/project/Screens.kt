package com.welleno.weicharity.project

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import java.time.Duration

/** Helpers of the project tests: start a screen, lay out a list, answer the picture picker. */
object Screens {
    val app get() = RuntimeEnvironment.getApplication()

    fun <T : Activity> start(cls: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(app, cls)
        for ((key, value) in extras) {
            when (value) {
                is Int -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
            }
        }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Starts the activity that this one started last (its intent as it was sent). */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Lets this much time pass on the main looper (delayed posts run). */
    fun later(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Lays the list out so its rows exist as child views. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** In the picker dialog open now, turns each wheel to the given row and taps 确定 (linked wheels refill only on a first-wheel turn by hand, so pass 0 to the later ones). */
    fun choose(vararg rows: Int) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val wheels = views(root).filterIsInstance<NumberPicker>()
        rows.forEachIndexed { i, row -> wheels[i].value = row }
        views(root).filterIsInstance<TextView>().first { it.text.toString() == "确定" }.performClick()
    }

    /** Taps the button with this text in the dialog open now. */
    fun tapInDialog(text: String) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        views(root).filterIsInstance<TextView>().first { it.text.toString() == text && it.isShown }.performClick()
    }

    /** The texts shown in the dialog open now. */
    fun dialogTexts(): List<String> {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        return views(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }
    }

    private fun views(view: View): List<View> =
            if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
            else listOf(view)

    /** The user lets the app use the camera and storage (the picture grids ask before the picker). */
    fun allowPictures() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** The system picker's answer to the picker the screen opened last (request 1346): a picture file. */
    fun pickPicture(screen: Activity, name: String = "pic") {
        val asked = shadowOf(screen).nextStartedActivityForResult
        assertEquals(1346, asked.requestCode)
        val file = File(app.cacheDir, "$name.png")
        FileOutputStream(file).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}
