/*
 * The stand-in server's endpoints: the shared ones here, the others one class per area of the app.
 */
package weicharity.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Endpoints {
    static void register(StandInServer s) {
        Db db = new Db(s);
        // about_us: the app's current version, the service phone and the download address.
        s.on("about_us", r -> {
            JSONObject about = s.data().getJSONObject("about");
            JSONObject reply = new JSONObject();
            reply.put("android", about == null ? "" : about.getString("android"));
            reply.put("phone", about == null ? "" : about.getString("phone"));
            reply.put("androidAddress", about == null ? "" : about.getString("androidAddress"));
            return reply;
        });
        // Uploads: each file is stored and served back; saveName is what the app sends on.
        s.on("uploadImage", r -> {
            if (r.files.isEmpty()) return Db.fail("没有文件");
            JSONObject reply = Db.ok(null);
            reply.put("saveName", save(s, r, 0));
            reply.put("url", s.baseUrl() + "upload/" + reply.getString("saveName"));
            return reply;
        });
        s.on("uploadImage_more", r -> {
            if (r.files.isEmpty()) return Db.fail("没有文件");
            JSONArray list = new JSONArray();
            for (int i = 0; i < r.files.size(); i++) {
                JSONObject pic = new JSONObject();
                pic.put("saveName", save(s, r, i));
                pic.put("url", s.baseUrl() + "upload/" + pic.getString("saveName"));
                list.add(pic);
            }
            JSONObject reply = Db.ok(null);
            reply.put("list", list);
            return reply;
        });
        HomeEndpoints.register(s, db);
        TrendsEndpoints.register(s, db);
        MineEndpoints.register(s, db);
    }

    private static String save(StandInServer s, Request r, int i) {
        String name = System.nanoTime() + "_" + r.fileNames.get(i).replaceAll("[^A-Za-z0-9._-]", "");
        s.store(name, r.files.get(i));
        return name;
    }
}
