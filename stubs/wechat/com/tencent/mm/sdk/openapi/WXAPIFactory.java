/*
 * Stand-in for the WeChat SDK's WXAPIFactory (package com.tencent.mm.sdk.openapi), which no
 * registry here serves. No WeChat app is here: the API it makes registers the app id, reports
 * WeChat as not installed, sends no request (no sign-in, no payment), and hands a response that
 * an Intent carries (BaseResp.toBundle's extras) to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(appId);
    }

    private static class Api implements IWXAPI {
        private String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        /** Nothing to send a request to: no WeChat app. */
        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
                return false;
            }
            BaseResp resp = extras.getInt(BaseResp.KEY_TYPE) == SendAuth.TYPE
                    ? new SendAuth.Resp() : new BaseResp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
