/*
 * Checks the share passphrase offer. When a screen is set up, text on the clipboard is matched by
 * its mark against StandIn's shares table, a dialog offers the match, and its button opens the
 * item named by the share's referId. The unknown-text test gives the app a second of idled main
 * looper to show that no dialog comes up.
 */
package com.welleno.weicharity.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.ui.home.activity.WebActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A share passphrase copied to the clipboard is offered when a screen comes up, and opens what it names. */
@RunWith(RobolectricTestRunner::class)
class SharePassphraseTest {
    private fun copy(text: String) {
        // Writes the text into the application's clipboard, which the screen reads when it comes
        // up.
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", text))
    }

    @Test
    fun aCopiedPassphraseOpensTheSharedProject() {
        // A share of type 0 with referId 5. The copied text is its mark followed by its address.
        val server = StandIn.load("""{"shares":[{"id":1,"type":0,"referId":5,"mark":"#VVAB12CD#",
            "address":"http://127.0.0.1/share/AB12CD","title":"山区图书角","content":"一起来"}]}""")
        copy("#VVAB12CD#http://127.0.0.1/share/AB12CD")
        val screen = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        // The offer comes after the server's answer, so the test waits until a dialog is showing.
        StandIn.until { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_passphrase_tv_toNext).performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(TrendsDetailsActivity::class.java.name, opened.component!!.className)
        // The share's referId 5 is handed on as activityId.
        assertEquals(5, opened.getIntExtra("activityId", -1))
        // the same copy is not offered again on the next screen
        val before = server.data().toJSONString()
        Robolectric.buildActivity(WebActivity::class.java).setup()
        assertEquals(before, server.data().toJSONString())
    }

    @Test
    fun unknownTextOffersNothing() {
        StandIn.load("""{"shares":[]}""")
        copy("#VVZZZZZZ#somewhere")
        Robolectric.buildActivity(WebActivity::class.java).setup()
        // until's condition here is only the clock, so the main looper is idled for about a second
        // before the test checks that no dialog was ever created.
        val end = System.currentTimeMillis() + 1000
        StandIn.until { System.currentTimeMillis() > end }
        assertNull(ShadowDialog.getLatestDialog())
    }
}
