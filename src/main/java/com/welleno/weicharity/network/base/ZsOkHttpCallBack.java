/*
 * Callback contract that ZsOkHttpUtils calls with either the transport failure or the reply parsed
 * into a JSONObject.
 */
package com.welleno.weicharity.network.base;

import com.alibaba.fastjson.JSONObject;

import okhttp3.Call;

public abstract class ZsOkHttpCallBack {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onSuccess(JSONObject response);
}
