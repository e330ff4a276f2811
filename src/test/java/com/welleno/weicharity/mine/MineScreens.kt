package com.welleno.weicharity.mine

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** Small helpers shared by the mine screens' tests. */
object MineScreens {
    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Clicks the view under root that shows this text (a sheet item, a dialog button). */
    fun clickText(root: View, text: String) {
        val found = ArrayList<View>()
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.first { (it as TextView).text.toString() == text }.performClick()
        ShadowLooper.idleMainLooper()
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** A picture file, as the camera or the gallery leaves one, and its file Uri. */
    fun picture(name: String = "pic.png"): Uri {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(0xff3399cc.toInt())
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }
}
