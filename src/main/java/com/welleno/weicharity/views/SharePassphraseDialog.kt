/*
 * Shows a share dialog built from a ShareInfo, with a title, text, a centre-cropped image, and
 * cancel and confirm buttons. Calls must go builder(), then setConfirmBtn(), then show().
 * setConfirmBtn searches the view that builder stored and does nothing before builder has run.
 * show also does nothing until builder has created the dialog. The display is read once at
 * construction and sets the panel width.
 */
package com.welleno.weicharity.views

import android.app.Dialog
import android.content.Context
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.flyco.roundview.RoundLinearLayout
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.bean.ShareInfo

class SharePassphraseDialog(
        private val context: Context,
        private val dataShare: ShareInfo
) {
    /**
     * These stay null until builder runs.
     */
    private var dialog: Dialog? = null
    private var viewAll: View? = null
    private var display: Display? = null

    init {
        display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    }

    fun builder(): SharePassphraseDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.view_share_passphrase_dialog, null)
        viewAll = view
        view.findViewById<TextView>(R.id.share_passphrase_tv_title).text = dataShare.title
        view.findViewById<TextView>(R.id.share_passphrase_tv_content).text = dataShare?.content
        Glide.with(context).load(dataShare.adPicUrl).centerCrop().into(view.findViewById<ImageView>(R.id.share_passphrase_iv_pic))
        view.findViewById<RoundTextView>(R.id.share_passphrase_tv_cancel).setOnClickListener {
            // dialog is read at click time, so this dismisses the dialog that builder creates just
            // below.
            dialog?.dismiss()
        }
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog?.setContentView(view)
        // The panel takes 77% of the display width and wraps its height; for example, a width of
        // 1080 becomes 1080 × 0.77 = 831.6, which truncates to 831.
        view.findViewById<RoundLinearLayout>(R.id.share_passphrase_ll_parent).layoutParams = FrameLayout.LayoutParams((display?.width?.times(0.77))?.toInt()
                ?: throw NullPointerException(), ViewGroup.LayoutParams.WRAP_CONTENT)
        return this
    }

    fun setConfirmBtn(listener: View.OnClickListener): SharePassphraseDialog {
        viewAll?.let {
            it.findViewById<RoundTextView?>(R.id.share_passphrase_tv_toNext)?.setOnClickListener {
                // The caller's listener runs before dismiss, so the dialog is still showing while
                // it runs.
                listener.onClick(it)
                dialog?.dismiss()
            }
        }
        return this
    }

    fun show() {
        dialog?.show()
    }

}
