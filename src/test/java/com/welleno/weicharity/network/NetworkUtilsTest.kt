/*
 * Calls NetworkUtils.about_us directly with a request code and a StandIn.Replies handler, then
 * reads the code and JSON the handler got. One test answers from loaded about data; the other
 * stops the server first.
 */
package com.welleno.weicharity.network

import com.welleno.weicharity.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkUtilsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun aboutUsReplyReachesTheHandlerWithTheCallersCode() {
        StandIn.load("""{"about":{"android":"1.0.1","phone":"400-100-2000","androidAddress":"http://127.0.0.1/app.apk"}}""")
        val replies = StandIn.Replies()
        // 17 is an arbitrary code; it must come back unchanged with the reply.
        NetworkUtils.about_us(context, 17, replies)
        // await gives the code and the JSON reply handed to the handler.
        val (code, reply) = replies.await()
        assertEquals(17, code)
        assertEquals(true, reply!!.getBoolean("success"))
        assertEquals("1.0.1", reply.getString("android"))
        assertEquals("400-100-2000", reply.getString("phone"))
    }

    @Test
    fun nothingListeningReachesTheHandlerAsANetworkError() {
        // With the server stopped, the request fails and the error reply still carries the
        // caller's code.
        StandIn.server.stop()
        try {
            val replies = StandIn.Replies()
            NetworkUtils.about_us(context, 23, replies)
            val (code, reply) = replies.await()
            assertEquals(23, code)
            assertEquals(false, reply!!.getBoolean("success"))
            assertEquals("错误，请检查网络", reply.getString("info"))
        } finally {
            // Restarted on the same port in finally, so a failed assertion does not leave later
            // tests without a server.
            StandIn.server.start(StandIn.port)
        }
    }
}
