package com.welleno.weicharity.publish

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.welleno.weicharity.R
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.Calendar

/** What the publish tests read off the screen: the shown dialog's and popup's texts, views by text. */
object Screens {
    /** Like StandIn.until, with the screen's clock running on (for what it does a moment later). */
    fun later(condition: () -> Boolean) = com.welleno.weicharity.StandIn.until {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    /** The message of the CustomDialog shown last. */
    fun dialogMessage(): String = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_msg).text.toString()

    /** The two lines of the AuthenticationDialog popup, if it shows. */
    fun popupHint(): String? {
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow ?: return null
        if (!popup.isShowing) return null
        val view = popup.contentView
        val second = view.findViewById<TextView>(R.id.dialog_authentiacation_tv2)
        return view.findViewById<TextView>(R.id.dialog_authentiacation_tv1).text.toString() +
                (if (second.visibility == View.VISIBLE) second.text.toString() else "")
    }

    /** The action button of the home card with this title. */
    fun action(root: View, title: String): View {
        var card: View = withText(root, title).first { it.id == R.id.view_total_viewpager_tv_title }
        while (card.findViewById<View>(R.id.view_total_viewpager_tv_action) == null) card = card.parent as View
        return card.findViewById(R.id.view_total_viewpager_tv_action)
    }

    /**
     * Taps the picture grid's add cell and hands the screen what the system picker answers: a
     * picture file the user chose.
     */
    fun pickPicture(activity: Activity, grid: RecyclerView) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 1000)
        grid.getChildAt(grid.childCount - 1).findViewById<View>(R.id.item_gv_iv_pic).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1346, picker.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val file = File.createTempFile("photo", ".jpg", activity.cacheDir)
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** The rows a list shows, laid out. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Turns the shown time picker's wheels (year, month, day, hour, minute) to the time and confirms. */
    fun pickTime(time: Calendar) = turnWheels(time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1,
            time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE))

    /** Turns the shown picker's wheels, left to right, to these values and confirms. */
    fun turnWheels(vararg values: Int) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val wheels = mutableListOf<NumberPicker>()
        fun walk(v: View) {
            if (v is NumberPicker) wheels.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        for (i in values.indices) wheels[i].value = values[i]
        withText(root, "确定").first().performClick()
    }

    /** The shown TextViews under root with exactly this text. */
    fun withText(root: View, text: String): List<TextView> {
        val found = mutableListOf<TextView>()
        fun walk(v: View) {
            if (v is TextView && v.text.toString() == text) found.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return found
    }
}
