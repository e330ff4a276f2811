/*
 * Stand-in for the QQ SDK's QQToken (package com.tencent.connect.auth), which no registry here
 * serves: the access token and open id of a QQ session.
 */
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
    private String accessToken;
    private String openId;
    private long expiresAt;

    /** expiresIn: seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expiresAt;
    }
}
