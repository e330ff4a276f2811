/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler (package com.tencent.mm.sdk.openapi), which no
 * registry here serves: what IWXAPI.handleIntent hands a response (or a request) to.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
