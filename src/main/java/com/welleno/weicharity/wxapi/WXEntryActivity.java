package com.welleno.weicharity.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welleno.weicharity.constant.Constants;
import com.welleno.weicharity.simcpux.WXConstants;

/**
 * WeChat returns here after sign-in. A granted sign-in leaves its code in Constants.WX_CODE, which
 * LoginActivity exchanges for a token in onResume.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0: the user granted sign-in
        if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
            Constants.WX_CODE = ((SendAuth.Resp) resp).code;
        }
    }
}
