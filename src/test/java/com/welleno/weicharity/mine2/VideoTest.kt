/*
 * Plays clips in the video screen and in the home video banner under Robolectric, which has no
 * decoder or display. device() runs before each test, reporting an active Wi-Fi network and
 * registering the clip with ShadowMediaPlayer; play() then supplies the surface and the
 * rendering-start event itself. After each test, closeScreens waits for OkHttp calls to settle and
 * destroys every screen started through Screens.
 */
package com.welleno.weicharity.mine2

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.media.MediaPlayer
import cn.jzvd.JZMediaManager
import cn.jzvd.JZMediaSystem
import cn.jzvd.JZVideoPlayer
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.StandIn
import com.welleno.weicharity.ui.home.activity.MainActivity
import com.welleno.weicharity.ui.mine.activity.MyVideoActivity
import com.welleno.weicharity.utils.MyJZVideoPlayerStandard
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** Video playback: the video screen (MyVideoActivity) and the home video banner. */
@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    /**
     * Screens.close waits for three straight checks with no running OkHttp call before destroying
     * screens, so no late reply lands in the next test.
     */
    @After
    fun closeScreens() = screens.close()
    /**
     * Built on each use from StandIn.port, so it always names the port the server runs on.
     */
    private val clip get() = "http://127.0.0.1:${StandIn.port}/upload/clip.mp4"

    @Before
    fun device() {
        // on Wi-Fi, and the clip is a 10 s video that the media player prepares at once
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        // An active, connected Wi-Fi network info for the connectivity manager's shadow.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(wifi)
        // ShadowMediaPlayer finds media by data source, so the key must be built from the same URL
        // the player sets, with an empty headers map.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip, HashMap()), ShadowMediaPlayer.MediaInfo(10000, 0))
    }

    /**
     * Taps play. No display or decoder here, so the test does their part: it hands the player's
     * view its surface, and once the media player has started, reports the first frame rendered.
     */
    private fun play(player: MyJZVideoPlayerStandard) {
        // The click makes the player start preparing; the steps below stand in for the surface and
        // the first frame.
        player.startButton.performClick()
        // 720×405 is a 16:9 size for the texture the player renders into.
        JZMediaManager.textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 720, 405)
        // A lambda rather than a value: the media player may not exist yet when the wait starts,
        // so each poll reads it again.
        val media = { (JZMediaManager.instance().jzMediaInterface as JZMediaSystem).mediaPlayer }
        // Waits for both a media player and its STARTED state.
        StandIn.until { media() != null && shadowOf(media()).state == ShadowMediaPlayer.State.STARTED }
        // MEDIA_INFO_VIDEO_RENDERING_START tells the player the first frame is shown.
        shadowOf(media()).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
    }

    @Test
    fun theVideoScreenShowsTheClipsFrameAndPlaysIt() {
        val frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888)
        // A 16×9 bitmap registered as the clip's frame at time 0, so the thumbnail must be this
        // exact bitmap.
        ShadowMediaMetadataRetriever.addFrame(clip, HashMap(), 0, frame)
        val screen = screens.start(MyVideoActivity::class.java, Intent(app, MyVideoActivity::class.java).putExtra("videoUrl", clip))
        val player = screen.findViewById<MyJZVideoPlayerStandard>(R.id.video_banner_player)
        val thumb = (player.thumbImageView.drawable as BitmapDrawable).bitmap
        // Comparing width and height checks the thumbnail came from the registered frame.
        assertEquals(listOf(16, 9), listOf(thumb.width, thumb.height))

        play(player)
        // PLAYING is reached only after the rendering-start event sent in play().
        StandIn.until { player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING }
        assertEquals(clip, player.currentUrl)
    }

    @Test
    fun aLinkThatIsNoMp4IsNotPlayed() {
        val screen = screens.start(MyVideoActivity::class.java,
                Intent(app, MyVideoActivity::class.java).putExtra("videoUrl", "http://127.0.0.1/live/stream.m3u8"))
        val player = screen.findViewById<MyJZVideoPlayerStandard>(R.id.video_banner_player)
        player.startButton.performClick()
        // The player toasts its no_url string instead of playing.
        assertEquals(app.getString(cn.jzvd.R.string.no_url), ShadowToast.getTextOfLatestToast())
        // No data source was kept for the refused link.
        assertNull(player.dataSourceObjects)
    }

    @Test
    fun playingTheHomeBannersVideoCountsAPlay() {
        // The video starts with 4 views, so one counted play makes 5.
        StandIn.load("""{"users":[],"videos":[{"id":3,"linkAddressUrl":"$clip","picUrl":"","remark":"助学纪实","color":"#FF8631","typeName":"公益","views":4}]}""")
        val main = screens.start(MainActivity::class.java, Intent(app, MainActivity::class.java))
        // the player of the banner page that shows the video's title
        fun bannerPlayer(): MyJZVideoPlayerStandard? {
            // Laid out on each call so the banner pages are bound before the search.
            main.window.decorView.layOut()
            // Starts from the parent of the title text view, which is only found while shown.
            var page = main.window.decorView.viewWithText("助学纪实")?.parent as android.view.View?
            while (page != null && page.findViewById<MyJZVideoPlayerStandard>(R.id.item_video_banner_player) == null) page = page.parent as? android.view.View
            return page?.findViewById(R.id.item_video_banner_player)
        }
        // The banner binds only after the video list reply, so the player is looked for on each
        // poll.
        StandIn.until { bannerPlayer() != null }

        play(bannerPlayer()!!)
        val video = StandIn.server.table("videos").single() as JSONObject
        // Waits for views to go from 4 to 5.
        StandIn.until { video.getIntValue("views") == 5 }
    }
}
