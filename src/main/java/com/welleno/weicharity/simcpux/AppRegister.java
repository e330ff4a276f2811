/*
 * Registers WXConstants.APP_ID with a fresh IWXAPI each time the receiver gets any broadcast; the
 * intent's action and extras are not read.
 */
package com.welleno.weicharity.simcpux;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp(WXConstants.APP_ID);
	}
}
