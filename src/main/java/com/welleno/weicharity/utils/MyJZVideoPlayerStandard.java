package com.welleno.weicharity.utils;

import android.content.Context;
import android.util.AttributeSet;

import org.greenrobot.eventbus.EventBus;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * The app's video player: posts the event 1586 on EventBus each time a video starts playing
 * (once prepared). Subscribers find the video through JZVideoPlayerManager.getCurrentJzvd()'s
 * URL.
 */
public class MyJZVideoPlayerStandard extends JZVideoPlayerStandard {

    private static final int EVENT_VIDEO_PLAY = 1586;

    public MyJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public MyJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        EventBus.getDefault().post(EVENT_VIDEO_PLAY);
    }
}
