/*
 * Loads twelve videos and registers playable media only for video1's URL, one minute long with its
 * first frame at 100 ms. The test then checks that RecommendVideoActivity's list pages in as 10
 * rows and then 12, binds each row's title and views, and counts a play. After the network warning
 * and a surface handed over by hand, video 1's views go from 10 to 11, both on the row and in the
 * server's "videos" table.
 */
package com.welleno.weicharity.home

import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.support.v7.widget.RecyclerView
import android.view.TextureView
import android.view.View
import android.widget.TextView
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.ui.home.activity.RecommendVideoActivity
import com.welleno.weicharity.utils.MyJZVideoPlayerStandard
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class RecommendVideoTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun data() {
        // views is id × 10, so video 1 starts at 10 and a counted play makes it 11.
        val videos = (1..12).joinToString(",") {
            """{"id": $it, "linkAddressUrl": "http://127.0.0.1/video$it.mp4", "picUrl": "", "remark": "公益短片$it", "color": "#FF7D0F", "typeName": "公益", "views": ${it * 10}}"""
        }
        StandIn.load("""{"videos": [$videos]}""")
        // the device can play the first video (a minute long; its first frame shows after 100 ms)
        val video = ShadowMediaPlayer.MediaInfo(60000, 0)
        video.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
        // Only this URL gets media info, and only the first row is played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/video1.mp4"), video)
    }

    @Test
    fun videosPageAndAPlayIsCounted() {
        val activity = Robolectric.buildActivity(RecommendVideoActivity::class.java, Intent(app, RecommendVideoActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.video_recycleView)
        // The first page holds 10 rows. Scrolling to row 9 triggers the load of the remaining 2.
        Screens.until { list.adapter!!.itemCount == 10 }
        list.scrollToPosition(9)
        Screens.until { list.adapter!!.itemCount == 12 }
        // Returns to the top and settles so that row 0 is laid out; findViewByPosition returns
        // null for rows that are not laid out.
        list.scrollToPosition(0)
        Screens.settle()
        val row = list.layoutManager!!.findViewByPosition(0)!!
        assertEquals("公益短片1", row.findViewById<TextView>(R.id.item_video_title).text.toString())
        assertEquals("10", row.findViewById<TextView>(R.id.item_video_tv_views).text.toString())

        // play the first video: past the mobile network warning, the player starts and the play is counted
        val player = row.findViewById<MyJZVideoPlayerStandard>(R.id.item_video_player)
        // The start button's id comes from the jzvd library's resources.
        player.findViewById<View>(cn.jzvd.R.id.start).performClick()
        // Dismisses the mobile network warning through its "Resume" option.
        Screens.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Resume")
        // the screen hands the player its surface (Robolectric draws nothing, so none comes by itself)
        Screens.all(player, TextureView::class.java).first().surfaceTextureListener!!
                .onSurfaceTextureAvailable(SurfaceTexture(false), 100, 100)
        Screens.until { row.findViewById<TextView>(R.id.item_video_tv_views).text == "11" }
        // Row 0 of the table is video id 1, since the videos were loaded in id order.
        assertEquals(11, StandIn.server.table("videos").getJSONObject(0).getIntValue("views"))
    }
}
