/*
 * Stand-in for the WeChat SDK's BaseResp (package com.tencent.mm.sdk.modelbase), which no registry
 * here serves: a response with its error code (0 = done), carried in an Intent's extras. toBundle
 * writes those extras (a run or a test builds the intent for a wxapi entry activity with it);
 * IWXAPI.handleIntent reads them back with fromBundle.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public class BaseResp {
    /** Extras keys of a response in an Intent. */
    public static final String KEY_TYPE = "wx_resp_type";
    public static final String KEY_ERR_CODE = "wx_resp_err_code";
    public static final String KEY_ERR_STR = "wx_resp_err_str";

    /** Type of a plain response (a payment's); SendAuth.Resp has its own. */
    public static final int TYPE = 0;

    public int errCode;
    public String errStr;

    public int getType() {
        return TYPE;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
    }
}
