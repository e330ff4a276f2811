package com.welleno.weicharity.network.base;

import com.alibaba.fastjson.JSONObject;

import okhttp3.Call;

/**
 * onSuccess receives the reply already parsed into a fastjson object.
 */
public interface ZsOkHttpCallBack {
    void onError(Call call, Exception e, int id);

    void onSuccess(JSONObject response);
}
