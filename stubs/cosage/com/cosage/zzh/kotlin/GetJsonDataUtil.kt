/*
 * Stand-in for the com.cosage.zzh.kotlin library, which no registry here serves: reads a file of
 * the app's assets as UTF-8 text.
 */
package com.cosage.zzh.kotlin

import android.content.Context

class GetJsonDataUtil {
    fun getJson(context: Context, fileName: String): String =
            context.assets.open(fileName).bufferedReader().use { it.readText() }
}
