/*
 * Stand-in for the WeChat SDK's SendAuth (package com.tencent.mm.sdk.modelmsg), which no registry
 * here serves: the sign-in request (scope, state) and its response carrying the code.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public static final String KEY_CODE = "wx_auth_code";
        public static final String KEY_STATE = "wx_auth_state";

        public String code;
        public String state;

        @Override
        public int getType() {
            return SendAuth.TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_CODE, code);
            bundle.putString(KEY_STATE, state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString(KEY_CODE);
            state = bundle.getString(KEY_STATE);
        }
    }
}
