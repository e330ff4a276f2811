/*
 * A Robolectric shadow of Geocoder that answers every reverse lookup, whatever the coordinates or
 * maxResults, with one Chinese-locale address in 浙江省 / 杭州市 / 西湖区. It records the calling thread,
 * and it reports a geocoder as present.
 */
package com.welleno.weicharity.store

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** A geocoder that places every location in Hangzhou. */
@Implements(Geocoder::class)
class HangzhouGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        // @Volatile makes a write from the lookup thread visible to whichever thread reads it
        // afterwards.
        lookedUpOn = Thread.currentThread()
        return listOf(Address(Locale.CHINA).apply { adminArea = "浙江省"; locality = "杭州市"; subLocality = "西湖区" })
    }

    companion object {
        /** The thread of the last lookup. */
        @Volatile
        var lookedUpOn: Thread? = null

        @JvmStatic
        @Implementation
        fun isPresent() = true
    }
}
