/*
 * Packs a result into an android.os.Message and sends it to a Handler, so the handler's thread
 * reads it through msg.what and the Bundle key "result". The success overloads carry the JSON
 * text, and the error forms carry either an empty Bundle or a built failure JSON.
 */
package com.welleno.weicharity.network.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class JSONAnalysisUtils {
	/**
	 * 成功
	 * @param jsonObject
	 * @param mcontext
	 * @param handler
	 * @param code
	 */
	
    public static void jsonUtils(JSONObject jsonObject, Context mcontext,Handler handler,Integer code) {
    	    // The Context parameter is not read, so this overload behaves the same as the
    	    // three-argument one below.
    	    android.util.Log.e("test", code+"请求传达");
            Bundle b = new Bundle();
        b.putString("result", jsonObject.toString());
        Message msg = new Message();
        // Auto-unboxing means a null code throws NullPointerException before the message is sent.
        msg.what = code;
        msg.setData(b);
        handler.sendMessage(msg);
    }
    
    public static void jsonUtils(JSONObject jsonObject, Handler handler,Integer code) {
    	    android.util.Log.e("test", code+"请求传达");
        Bundle b = new Bundle();
        b.putString("result", jsonObject.toString());
        Message msg = new Message();
        msg.what = code;
        msg.setData(b);
        handler.sendMessage(msg);
    }
    
    /**
     * Sends only the code with an empty Bundle, so a receiver reading "result" gets null and must
     * tell this case apart by what alone.
     */
    public static void errorJsonUtils(Handler handler,Integer code) {
        Bundle b = new Bundle();
        Message msg = new Message();
        msg.what = code;
        msg.setData(b);
        handler.sendMessage(msg);
    }
    
    /**
     * 错误
     * @param mcontext
     * @param handler
     * @param code
     */
    public static void jsonUtilsError(Context mcontext, Handler handler,Integer code) {
              Bundle b = new Bundle();
              Map<String, Object> map = new HashMap();
               map.put("success", false);
              map.put("info", "错误，请检查网络");
              // Serialises the two keys success=false and info into JSON text, so the receiver
              // reads the failure through the same "result" key that the success overloads fill.
              b.putString("result",JSONObject.toJSONString(map));
              Message msg = new Message();
              msg.what = code;
              msg.setData(b);
              handler.sendMessage(msg);
      }
    
    
}
