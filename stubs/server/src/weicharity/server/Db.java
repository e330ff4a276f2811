/*
 * Helpers of the stand-in server's endpoints over its data: the tables are JSON arrays of rows
 * (JSON objects) whose keys are the ones the app reads, so rows go into replies as they are.
 * Shared tables: users {id, phone, password, token, type 0 person/1 company/2 org/3 government,
 * name, sign, picUrl, ...}, projects {id, userId, type, name, content, price, raisePrice, state,
 * pics, ...}, comments {id, type, referId, userId, content, ...}, praises {id, type, referId,
 * userId}, fans {userId, fansId}, collections {id, userId, type, referId}, goods {id, ...},
 * notices {id, userId, type, title, content, referId, isRead, ...}.
 */
package weicharity.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

class Db {
    private final StandInServer s;

    Db(StandInServer s) {
        this.s = s;
    }

    JSONArray table(String name) {
        return s.table(name);
    }

    /** The logged-in user of a request (userId and token headers), or null. */
    JSONObject user(Request r) {
        if (r.userIdHeader == null || r.tokenHeader == null) return null;
        JSONObject user = byId("users", Integer.parseInt(r.userIdHeader));
        return user != null && r.tokenHeader.equals(user.getString("token")) ? user : null;
    }

    JSONObject byId(String table, int id) {
        return first(table, row -> row.getIntValue("id") == id);
    }

    JSONObject first(String table, Predicate<JSONObject> test) {
        for (Object row : table(table)) {
            if (test.test((JSONObject) row)) return (JSONObject) row;
        }
        return null;
    }

    List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object row : table(table)) {
            if (test.test((JSONObject) row)) rows.add((JSONObject) row);
        }
        return rows;
    }

    /** Adds a row with the next id of its table. */
    JSONObject insert(String table, JSONObject row) {
        int id = 0;
        for (Object o : table(table)) id = Math.max(id, ((JSONObject) o).getIntValue("id"));
        row.put("id", id + 1);
        table(table).add(row);
        return row;
    }

    /** One page of rows by the pageNo (from 1) and pageSize params: list, hasNextPage, totalCount. */
    JSONObject page(List<?> rows, Request r) {
        int pageNo = Math.max(1, r.getInt("pageNo", 1));
        int pageSize = Math.max(1, r.getInt("pageSize", 10));
        int from = Math.min(rows.size(), (pageNo - 1) * pageSize);
        int to = Math.min(rows.size(), from + pageSize);
        JSONObject reply = ok(null);
        reply.put("list", new JSONArray(new ArrayList<Object>(rows.subList(from, to))));
        reply.put("hasNextPage", to < rows.size());
        reply.put("totalCount", rows.size());
        return reply;
    }

    static JSONObject ok(String info) {
        JSONObject reply = new JSONObject();
        reply.put("success", true);
        if (info != null) reply.put("info", info);
        return reply;
    }

    static JSONObject fail(String info) {
        JSONObject reply = new JSONObject();
        reply.put("success", false);
        reply.put("info", info);
        return reply;
    }

    /** A reply that is sent as these bytes rather than as JSON (e.g. a picture). */
    static JSONObject raw(byte[] body, String type) {
        JSONObject reply = new JSONObject();
        reply.put("rawBody", body);
        reply.put("rawType", type);
        return reply;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
