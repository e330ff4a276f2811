/*
 * Stand-in for ShareSDK's WechatFavorite platform (package cn.sharesdk.wechat.favorite), which no
 * registry here serves: its name (Platform says what sharing does).
 */
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {
    public static final String NAME = "WechatFavorite";

    public WechatFavorite() {
        super(NAME);
    }
}
