/*
 * The stand-in server's endpoints, one register call per area of the app.
 */
package weicharity.server;

import com.alibaba.fastjson.JSONObject;

class Endpoints {
    static void register(StandInServer s) {
        // about_us: the app's current version, the service phone and the download address.
        s.on("about_us", r -> {
            JSONObject about = s.data().getJSONObject("about");
            JSONObject reply = new JSONObject();
            reply.put("android", about == null ? "" : about.getString("android"));
            reply.put("phone", about == null ? "" : about.getString("phone"));
            reply.put("androidAddress", about == null ? "" : about.getString("androidAddress"));
            return reply;
        });
    }
}
