/*
 * Stand-in for the WeChat SDK's PayReq (package com.tencent.mm.sdk.modelpay), which no registry
 * here serves: the fields of a payment request, as the app fills them from its order reply.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
