package com.welleno.weicharity.mine

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.app.Dialog
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.welleno.weicharity.R
import com.welleno.weicharity.constant.Constants
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

    /** The list's row at this position, the list laid out as on screen. */
    fun row(activity: Activity, list: Int, position: Int): View = row(activity.findViewById<RecyclerView>(list), position)

    fun row(recycler: RecyclerView, position: Int): View {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        recycler.layout(0, 0, 480, recycler.measuredHeight)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun rows(activity: Activity, list: Int): Int = activity.findViewById<RecyclerView>(list).adapter?.itemCount ?: 0

    /** Screen sizes as the main screen leaves them in Constants. */
    fun afterMain() {
        Constants.VmWidth = RuntimeEnvironment.getApplication().resources.displayMetrics.widthPixels
    }

    /**
     * Taps the picture cell at this position of the picker grid (the user has allowed the camera
     * and storage) and answers the system picker the app opens with these pictures.
     */
    fun pickPictures(activity: Activity, grid: Int, position: Int, vararg pictures: Uri) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        row(activity, grid, position).findViewById<View>(R.id.item_gv_iv_pic).performClick()
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        val result = Intent()
        if (pictures.size == 1) {
            result.data = pictures[0]
        } else {
            result.clipData = ClipData.newRawUri("", pictures[0]).apply { pictures.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result)
    }

    /** A picture file, as the camera or the gallery leaves one, and its file Uri. */
    fun picture(name: String = "pic.png"): Uri {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(0xff3399cc.toInt())
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }
}
