/*
 * Plays the video whose address comes in the "videoUrl" intent extra, using the
 * JZVideoPlayer-based player in the video_banner layout. Setup and the thumbnail only happen when
 * the address contains "mp4"; the thumbnail is read on a background thread and applied on the UI
 * thread. Both back actions offer the event to JZVideoPlayer first and close the screen only when
 * it returns false, and onPause releases all players.
 */
package com.welleno.weicharity.ui.mine.activity

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.widget.RelativeLayout

import cn.jzvd.JZVideoPlayer

import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.utils.MyJZVideoPlayerStandard

class MyVideoActivity : BaseActivity() {

    override fun getIntent(intent: Intent?) {
    }

    override fun findViewByIDS() {
        val intent = getIntent()
        val videoUrl = intent.getStringExtra("videoUrl")
        if(videoUrl.contains("mp4")){
            val player = findViewById<MyJZVideoPlayerStandard>(R.id.video_banner_player)
            player.setUp(videoUrl, 1)
            // MediaMetadataRetriever may read the remote file, so this runs off the main thread;
            // the bitmap is applied through runOnUiThread because views may only be changed there.
            Thread {
                val videoThumbnail = getVideoThumbnail(videoUrl)
                runOnUiThread { player.thumbImageView.setImageBitmap(videoThumbnail) }
            }.start()
        }

        findViewById<RelativeLayout>(R.id.rl_backs).setOnClickListener {
            if (!JZVideoPlayer.backPress()) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_banner)
    }

    override fun onPause() {
        super.onPause()
        JZVideoPlayer.releaseAllVideos()
    }

    override fun onBackPressed() {
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed()
        }
    }

    /**
     * Tries frames at 0, 1, 2, 3 and 4 seconds (i is milliseconds, times 1000 gives microseconds)
     * and returns the first non-null one. It returns null when none is found or setDataSource
     * rejects the address, and the retriever is released in every case, including the early
     * return.
     */
    fun getVideoThumbnail(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(url, java.util.HashMap())
            var i: Long = 0
            while (i < 5000) {
                bitmap = retriever.getFrameAtTime(i * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                if (bitmap != null) {
                    return bitmap
                }
                i += 1000
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } finally {
            retriever.release()
        }
        return bitmap
    }
}
