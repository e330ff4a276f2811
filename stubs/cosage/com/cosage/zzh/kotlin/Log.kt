/*
 * Stand-in for the com.cosage.zzh.kotlin library, which no registry here serves: debug logging
 * through android.util.Log.
 */
package com.cosage.zzh.kotlin

import android.util.Log

fun log(msg: String) {
    Log.d("log", msg)
}

/** Logs under the class name of who (an activity, a handler...). */
fun log(who: Any, msg: String) {
    Log.d(who.javaClass.name, msg)
}
