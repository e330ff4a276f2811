/*
 * Stand-in for the QQ SDK's UserInfo (package com.tencent.connect), which no registry here serves.
 * No QQ service is reachable here: getUserInfo reports that to the listener's onError on the main
 * thread.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    /** UiError code: no QQ service to ask. */
    public static final int ERROR_NO_SERVICE = -2;

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NO_SERVICE, "no QQ service here", null));
            }
        });
    }
}
