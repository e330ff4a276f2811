/*
 * Sends form POSTs and multipart file uploads through OkHttpUtils and turns each text reply into a
 * fastjson JSONObject handed to a ZsOkHttpCallBack. doPost adds userId and token headers from
 * Constants, while upFileLoad sends no headers and uses ten-minute timeouts. Both methods are
 * static and use no instance state.
 */
package com.welleno.weicharity.network.base;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welleno.weicharity.constant.Constants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

public class ZsOkHttpUtils {
    /**
     * Static, so setContext on any instance replaces the value seen by every instance.
     */
    private static Context context;

    /**
     * Returns a new object on each call rather than a shared one; only the static context is
     * common to them.
     */
    public static ZsOkHttpUtils myInstant() {
        ZsOkHttpUtils zsOkHttpUtils = new ZsOkHttpUtils();
        return zsOkHttpUtils;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        ZsOkHttpUtils.context = context;
    }

    // post请求 返回数据为JSONObject
    public static void doPost(String url, HashMap<String, String> hashMap, final ZsOkHttpCallBack zsOk) {
        Integer userId = Constants.userId;
        String token = Constants.token;
        PostFormBuilder okb;
        // Both headers are sent only when both values are non-null; with either one missing, the
        // request carries neither header.
        if (userId != null && token != null){
            okb = OkHttpUtils.post().url(url)
                    .addHeader("userId", "" + userId)
                    .addHeader("token", token);
          }else {
            okb = OkHttpUtils.post().url(url);
          }
        Log.i("hong-user", "userId=" + userId);
        // A null map throws NullPointerException here, before any request is built.
        for (HashMap.Entry<String, String> entry : hashMap.entrySet()) {
            okb.addParams(entry.getKey(), entry.getValue());
        }
        okb.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                zsOk.onError(call, e, id);
            }
            @Override
            public void onResponse(String response, int id) {
                android.util.Log.e("返回数据", response);
                // A reply that is not JSON makes parseObject throw inside this callback, so
                // onSuccess is not called for it.
                com.alibaba.fastjson.JSONObject JSresult = JSON.parseObject(response);
                zsOk.onSuccess(JSresult);
            }
        });
    }

    // 文件请求 返回数据为JSONObject
    public static void upFileLoad(String url, HashMap<String, File> fileHashMap, final ZsOkHttpCallBack zsOkHttpCallBack){
        PostFormBuilder post = OkHttpUtils.post().url(url);
        Log.e("upload_list:", "......................................");
        Set<Map.Entry<String, File>> entries = fileHashMap.entrySet();
        int i = 0;
        for (Map.Entry<String, File> entry : fileHashMap.entrySet()) {
            i++;
            Log.e("upload_list:", i + " : " + entry.getValue().getAbsolutePath());
            // Every file goes under the same form field "file", with its own file name as the
            // part's file name; the map keys are not sent.
            post.addFile("file", entry.getValue().getName() + "", entry.getValue());// //TODO 此处添加了“""内容。
        }

        // 600000 ms is ten minutes for connect, write and read, applied to this call only.
        post.build().connTimeOut(600000).writeTimeOut(600000).readTimeOut(600000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        zsOkHttpCallBack.onError(call, e, id);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        com.alibaba.fastjson.JSONObject JSresult = JSON.parseObject(response);
                        zsOkHttpCallBack.onSuccess(JSresult);
                    }
                });
    }



}
