package com.welleno.weicharity

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.constant.Constants
import org.junit.Assert.fail
import org.robolectric.shadows.ShadowLooper
import weicharity.server.StandInServer
import java.net.ServerSocket

/**
 * The stand-in server in-process for the tests: one per test class loader, on a free loopback
 * port that Constants.ServerUrl takes from the weicharity.server property.
 */
object StandIn {
    val port: Int = ServerSocket(0).use { it.localPort }
    val server = StandInServer()

    init {
        System.setProperty("weicharity.server", "http://127.0.0.1:$port/")
        server.start(port)
    }

    /** Starts (if need be) and loads the test's own data. */
    fun load(data: String): StandInServer {
        server.load(JSON.parseObject(data))
        return server
    }

    /**
     * Logs in as the data's user with this id, as the login screen leaves it: the user saved and
     * Constants.userId/token set (its token must be in the data).
     */
    fun loginAs(id: Int): UserInfo {
        val row = server.table("users").map { it as JSONObject }.first { it.getIntValue("id") == id }
        val user = JSON.parseObject(row.toJSONString(), UserInfo::class.java)
        MyApplication.getInstance().saveUserInfo(user)
        Constants.userId = user.id
        Constants.token = user.token
        return user
    }

    /** Idles the main looper until the condition holds (replies arrive there). */
    fun until(seconds: Int = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting")
            Thread.sleep(10)
        }
    }

    /** A Handler that keeps each message's what and "result" reply. */
    class Replies : Handler(Looper.getMainLooper()) {
        val got = mutableListOf<Pair<Int, JSONObject?>>()
        override fun handleMessage(msg: Message) {
            got.add(msg.what to msg.data.getString("result")?.let { JSON.parseObject(it) })
        }
        fun await(): Pair<Int, JSONObject?> {
            until { got.isNotEmpty() }
            return got.removeAt(0)
        }
    }
}
