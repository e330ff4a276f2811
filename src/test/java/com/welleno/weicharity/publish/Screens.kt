package com.welleno.weicharity.publish

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welleno.weicharity.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the publish tests read off the screen: the shown dialog's and popup's texts, views by text. */
object Screens {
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
