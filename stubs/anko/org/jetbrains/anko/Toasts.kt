/*
 * Stand-in for the Anko library (package org.jetbrains.anko), which no registry here serves:
 * toast on a Context and on a support Fragment, handing on to android.widget.Toast.
 */
package org.jetbrains.anko

import android.content.Context
import android.support.v4.app.Fragment
import android.widget.Toast

/** Shows [message] as a short toast. */
fun Context.toast(message: CharSequence): Toast =
        Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/** Shows [message] as a short toast on the fragment's activity. */
fun Fragment.toast(message: CharSequence): Toast = activity.toast(message)
