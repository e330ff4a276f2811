/*
 * Stand-in for ShareSDK's QZone platform (package cn.sharesdk.tencent.qzone), which no registry
 * here serves: its name (Platform says what sharing does).
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }
}
