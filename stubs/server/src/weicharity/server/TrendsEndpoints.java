/*
 * The stand-in server's endpoints of the trends, project, donation and assistant screens (ui/trends,
 * and MySupportActivity in ui/mine).
 *
 * Tables read: users {id, name, picUrl, userLevelName, sign, type, isStar, isAuthen "0"/"1", phone},
 * projects (below), comments {id, type 0 project/1 user profile, referId, userId, content,
 * createTimeStr, parentId: the comment replied to, when one}, praises {id, type, referId, userId},
 * fans {userId, fansId: the follower}, goods {id, name, picUrl [], cityStr, price (VV coins),
 * exchangePrice}.
 * Tables read and written:
 * - projects: rows with the app's Activity keys {id, userId, type 0 重病加急/1 需要招募/2 公益筹款,
 *   activityType 0 大病求助/1 爱心活动, name, content, pics [saveName], picUrls [url], price and
 *   raisePrice (whole-number strings), state 2 in progress/3 ended/7 refund asked/10 refunded,
 *   auditState 0 none/1 waiting/2 failed/3 passed, priceState 0 none/1 withdraw asked/2 paid/3 refused,
 *   isTime 0 fixed/1 long-term, isJoin 0 quota/1 open, joinCount, beginTimeStr, endTimeStr, stopTimeStr,
 *   surplusDay, address, activityRule, executeNameList, shareCount, createTimeStr, priceRemark,
 *   refundRemark}. Replies add computed keys (userName, userPicUrl, progress, supportCount,
 *   joinedCount, collectCount, stateStr, ..., activityInfoId/ReasonId/ReceiveId) to a copy.
 * - notices {id, userId, type 0 system/1 goods, title, content (HTML), referId, isRead, createTimeStr}.
 * - notifyReads {userId, type 2 replies/3 praises/4 fans, seen [comment id | praise id | fansId]}.
 * - collections {id, userId, type 0 project/1 goods, referId, createTimeStr}.
 * - donations {id, activityId, userId, type 0 new_userDon/2 new_support, price, evaluateContent, isAnon,
 *   name, phone, content, createTimeStr}; payOrders {id, outTradeNo, userId, activityId, type, price,
 *   evaluateContent, isAnon, name, phone, content, payWay, state 0 unpaid/1 paid, createTimeStr}.
 * - users.balance (VV coins, a donation adds its amount) and coinRecords {id, userId, type "0" gain,
 *   remark, balance (the amount), createTimeStr}.
 * - joins {id, activityId, userId, name, phone, content, createTimeStr}.
 * - confirms {id, activityId, userId, relationship 0-9, relationshipStr, name, content, cardNumber,
 *   pics, picUrls, createTimeStr}.
 * - activityInfos / activityReceives / activityReasons: one per project {id, activityId, the fields of
 *   audit_new_info / audit_new_receive / audit_new_reason, pics [saveName], picUrl [url]}.
 * - activityLogs {id, activityId, kind audit/withdraw/refund/modify, title, content, state 0 waiting/
 *   1 failed/2 passed, createTimeStr}.
 * - activityProgress {id, activityId, content, isVideo, pics, picUrls, createTimeStr}; activityPrices
 *   (funds notices) the same.
 * - quickReplies {id, type 0 owner's replies/1 donors' encouragements, value}.
 * - projectAds {id, activityId (0 = every project), place 0 details top/1 pay page, picUrl, adType, link}.
 */
package weicharity.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TrendsEndpoints {
    private static final String[] RELATIONS = {"亲属", "朋友", "同事", "同学", "师生", "邻居", "病友", "战友", "志愿者", "其他"};

    private final StandInServer s;
    private final Db db;

    private TrendsEndpoints(StandInServer s, Db db) {
        this.s = s;
        this.db = db;
    }

    static void register(StandInServer s, Db db) {
        TrendsEndpoints t = new TrendsEndpoints(s, db);
        t.messages();
        t.projects();
        t.donations();
        t.joinsAndConfirms();
        t.materials();
        t.assistant();
    }

    // ---------------------------------------------------------------- messages (消息 tab)

    private void messages() {
        // Unread counts of the five rows of the message tab.
        s.on("get_userNotify", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int id = me.getIntValue("id");
            JSONObject reply = Db.ok(null);
            reply.put("sysCount", unreadNotices(id, 0));
            reply.put("productCount", unreadNotices(id, 1));
            reply.put("evaluateCount", unseen(id, 2, replyKeys(id)));
            reply.put("praiseCount", unseen(id, 3, praiseKeys(id)));
            reply.put("fansCount", unseen(id, 4, fanKeys(id)));
            return reply;
        });
        s.on("list_userNotify", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int type = r.getInt("type", 0);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject n : newestFirst(db.where("notices", n -> n.getIntValue("userId") == me.getIntValue("id")
                    && n.getIntValue("type") == type))) {
                rows.add(notice(n));
            }
            return db.page(rows, r);
        });
        // Opening a notice marks it read.
        s.on("detail_userNotify", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject n = db.byId("notices", r.getInt("id", -1));
            if (n == null || n.getIntValue("userId") != me.getIntValue("id")) return Db.fail("消息不存在");
            n.put("isRead", 1);
            JSONObject reply = Db.ok(null);
            reply.put("notify", notice(n));
            return reply;
        });
        s.on("del_userNotify", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject n = db.byId("notices", r.getInt("id", -1));
            if (n == null || n.getIntValue("userId") != me.getIntValue("id")) return Db.fail("消息不存在");
            db.table("notices").remove(n);
            return Db.ok("删除成功");
        });
        // type 0/1: notices of that type; 2 replies, 3 praises, 4 fans: everything there now is seen.
        s.on("read_all", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int id = me.getIntValue("id");
            int type = r.getInt("type", -1);
            if (type == 0 || type == 1) {
                for (JSONObject n : db.where("notices", n -> n.getIntValue("userId") == id && n.getIntValue("type") == type)) {
                    n.put("isRead", 1);
                }
            } else if (type >= 2 && type <= 4) {
                Set<Integer> keys = type == 2 ? replyKeys(id) : type == 3 ? praiseKeys(id) : fanKeys(id);
                reads(id, type).put("seen", new JSONArray(new ArrayList<Object>(keys)));
            } else {
                return Db.fail("类型错误");
            }
            return Db.ok("操作成功");
        });
        // Comments others left on my projects and my profile, and replies to my comments.
        s.on("user_evaluate", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : replies(me.getIntValue("id"))) {
                JSONObject target = c.getIntValue("parentId") > 0 ? db.byId("comments", c.getIntValue("parentId")) : c;
                JSONObject u = user(c.getIntValue("userId"));
                JSONObject row = new JSONObject();
                row.put("userName", str(u, "name"));
                row.put("userLevelName", str(u, "userLevelName"));
                row.put("userPicUrl", str(u, "picUrl"));
                row.put("content", str(c, "content"));
                row.put("createTimeStr", str(c, "createTimeStr"));
                row.put("type", target.getIntValue("type"));
                row.put("referId", target.getIntValue("referId"));
                rows.add(row);
            }
            return db.page(rows, r);
        });
        // type 0: the people I follow; 1: my fans. isFans: whether I follow that person.
        s.on("list_fans", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int id = me.getIntValue("id");
            int type = r.getInt("type", 0);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : db.where("fans", f -> type == 0 ? f.getIntValue("fansId") == id : f.getIntValue("userId") == id)) {
                JSONObject u = user(type == 0 ? f.getIntValue("userId") : f.getIntValue("fansId"));
                if (u == null) continue;
                int other = u.getIntValue("id");
                JSONObject row = new JSONObject();
                row.put("id", other);
                row.put("name", str(u, "name"));
                row.put("sign", str(u, "sign"));
                row.put("userLevelName", str(u, "userLevelName"));
                row.put("picUrl", str(u, "picUrl"));
                row.put("isFans", db.first("fans", g -> g.getIntValue("userId") == other && g.getIntValue("fansId") == id) != null);
                rows.add(row);
            }
            return db.page(rows, r);
        });
    }

    private JSONObject notice(JSONObject n) {
        JSONObject row = new JSONObject();
        row.put("id", n.getIntValue("id"));
        row.put("referId", n.getIntValue("referId"));
        row.put("title", str(n, "title"));
        row.put("content", str(n, "content"));
        row.put("createTimeStr", str(n, "createTimeStr"));
        return row;
    }

    private int unreadNotices(int userId, int type) {
        return db.where("notices", n -> n.getIntValue("userId") == userId && n.getIntValue("type") == type
                && n.getIntValue("isRead") == 0).size();
    }

    private List<JSONObject> replies(int userId) {
        return newestFirst(db.where("comments", c -> {
            if (c.getIntValue("userId") == userId) return false;
            if (c.getIntValue("parentId") > 0) {
                JSONObject parent = db.byId("comments", c.getIntValue("parentId"));
                return parent != null && parent.getIntValue("userId") == userId;
            }
            if (c.getIntValue("type") == 1) return c.getIntValue("referId") == userId;
            JSONObject p = db.byId("projects", c.getIntValue("referId"));
            return c.getIntValue("type") == 0 && p != null && p.getIntValue("userId") == userId;
        }));
    }

    private Set<Integer> replyKeys(int userId) {
        Set<Integer> keys = new LinkedHashSet<>();
        for (JSONObject c : replies(userId)) keys.add(c.getIntValue("id"));
        return keys;
    }

    private Set<Integer> praiseKeys(int userId) {
        Set<Integer> keys = new LinkedHashSet<>();
        for (JSONObject p : db.where("praises", p -> p.getIntValue("type") == 1 && p.getIntValue("referId") == userId
                && p.getIntValue("userId") != userId)) {
            keys.add(p.getIntValue("id"));
        }
        return keys;
    }

    private Set<Integer> fanKeys(int userId) {
        Set<Integer> keys = new LinkedHashSet<>();
        for (JSONObject f : db.where("fans", f -> f.getIntValue("userId") == userId)) keys.add(f.getIntValue("fansId"));
        return keys;
    }

    private JSONObject reads(int userId, int type) {
        JSONObject row = db.first("notifyReads", n -> n.getIntValue("userId") == userId && n.getIntValue("type") == type);
        if (row == null) {
            row = new JSONObject();
            row.put("userId", userId);
            row.put("type", type);
            row.put("seen", new JSONArray());
            db.table("notifyReads").add(row);
        }
        return row;
    }

    private int unseen(int userId, int type, Set<Integer> keys) {
        JSONArray seen = reads(userId, type).getJSONArray("seen");
        int count = 0;
        for (Integer key : keys) {
            if (!seen.contains(key)) count++;
        }
        return count;
    }

    // ---------------------------------------------------------------- projects

    private void projects() {
        // Projects I supported (type 0: donated to or enrolled in) or started (type 1), searched and filtered.
        s.on("list_activity", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int id = me.getIntValue("id");
            List<JSONObject> projects = new ArrayList<>();
            if (r.getInt("type", 0) == 1) {
                projects = newestFirst(db.where("projects", p -> p.getIntValue("userId") == id));
            } else {
                for (JSONObject support : supports(id)) {
                    JSONObject p = db.byId("projects", support.getIntValue("activityId"));
                    if (p != null && !projects.contains(p)) projects.add(p);
                }
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : projects) {
                if (matches(p, r, str(p, "createTimeStr"))) rows.add(projectInfo(p));
            }
            JSONObject reply = db.page(rows, r);
            reply.put("joinState", supports(id).isEmpty() ? 0 : 1);
            reply.put("user", userTotals(id));
            return reply;
        });
        s.on("detail_activity", r -> detail(r));
        s.on("detail_activity2", r -> detail(r));
        // Collect or uncollect a project (type 0); state 1 when now collected.
        s.on("new_collect", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int type = r.getInt("type", 0);
            int referId = r.getInt("id", -1);
            if (type == 0 && db.byId("projects", referId) == null) return Db.fail("项目不存在");
            JSONObject c = db.first("collections", x -> x.getIntValue("userId") == me.getIntValue("id")
                    && x.getIntValue("type") == type && x.getIntValue("referId") == referId);
            JSONObject reply;
            if (c != null) {
                db.table("collections").remove(c);
                reply = Db.ok("取消收藏");
                reply.put("state", 0);
            } else {
                c = new JSONObject();
                c.put("userId", me.getIntValue("id"));
                c.put("type", type);
                c.put("referId", referId);
                c.put("createTimeStr", Db.now());
                db.insert("collections", c);
                reply = Db.ok("收藏成功");
                reply.put("state", 1);
            }
            return reply;
        });
        // Whether the user may now raise money for (type 0) or enroll in (type 1) the project.
        s.on("testing_activity", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = db.byId("projects", r.getInt("id", -1));
            if (p == null) return Db.fail("项目不存在");
            String why = r.getInt("type", 0) == 1 ? cannotEnroll(p, me) : cannotRaise(p);
            return why == null ? Db.ok("可以参与") : Db.fail(why);
        });
        // Quick replies: type 0 the owner's answers to comments, 1 a donor's words.
        s.on("list_ruickReply", r -> {
            int type = r.getInt("type", 0);
            JSONArray list = new JSONArray();
            for (JSONObject q : db.where("quickReplies", q -> q.getIntValue("type") == type)) {
                JSONObject row = new JSONObject();
                row.put("id", q.getIntValue("id"));
                row.put("value", str(q, "value"));
                list.add(row);
            }
            JSONObject reply = Db.ok(null);
            reply.put("list", list);
            return reply;
        });
        s.on("list_activityProgress", r -> updates("activityProgress", r));
        s.on("list_activityPrice", r -> updates("activityPrices", r));
        // Donor ranking of a project: one row per donor, the largest total first.
        s.on("list_love_activity", r -> {
            JSONObject p = db.byId("projects", r.getInt("id", -1));
            if (p == null) return Db.fail("项目不存在");
            List<JSONObject> ranking = ranking(p.getIntValue("id"));
            JSONObject reply = db.page(ranking, r);
            JSONObject me = viewer(r);
            JSONObject mine = null;
            for (JSONObject row : ranking) {
                if (me != null && row.getIntValue("userId") == me.getIntValue("id")) mine = row;
            }
            reply.put("isHasUser", mine != null);
            // A copy: one object twice in a reply would go out as a "$ref".
            reply.put("user", mine == null ? new JSONObject() : JSON.parseObject(mine.toJSONString()));
            return reply;
        });
    }

    private JSONObject detail(Request r) {
        JSONObject p = db.byId("projects", r.getInt("id", -1));
        if (p == null) return Db.fail("项目不存在");
        int id = p.getIntValue("id");
        int type = p.getIntValue("type");
        JSONObject me = viewer(r);
        JSONObject reply = Db.ok(null);
        reply.put("isShowJoin", type != 0);
        reply.put("isShowLove", type != 1);
        reply.put("isShowconfirm", type == 0);
        reply.put("isCollect", me != null && db.first("collections", c -> c.getIntValue("userId") == me.getIntValue("id")
                && c.getIntValue("type") == 0 && c.getIntValue("referId") == id) != null);
        reply.put("isComment", me != null);
        reply.put("isEnter", cannotEnroll(p, me) == null);
        JSONObject ad = ad(id, 0);
        JSONObject payAd = ad(id, 1);
        reply.put("isHasAd", ad != null);
        reply.put("isHasPayAd", payAd != null);
        reply.put("ad", ad == null ? new JSONObject() : ad);
        reply.put("payAd", payAd == null ? new JSONObject() : payAd);
        reply.put("activity", activity(p));
        reply.put("info", material("activityInfos", id));
        reply.put("reason", material("activityReasons", id));
        reply.put("receive", material("activityReceives", id));
        List<JSONObject> ranking = ranking(id);
        reply.put("loveList", new JSONArray(new ArrayList<Object>(ranking.subList(0, Math.min(3, ranking.size())))));
        boolean owner = me != null && me.getIntValue("id") == p.getIntValue("userId");
        JSONArray joinList = new JSONArray();
        for (JSONObject j : newestFirst(db.where("joins", j -> j.getIntValue("activityId") == id))) {
            if (joinList.size() < 5) joinList.add(enrollRow(j, owner));
        }
        reply.put("joinList", joinList);
        List<JSONObject> confirms = newestFirst(db.where("confirms", c -> c.getIntValue("activityId") == id));
        JSONArray confirmList = new JSONArray();
        for (JSONObject c : confirms) {
            if (confirmList.size() < 5) confirmList.add(confirmRow(c));
        }
        reply.put("confirmList", confirmList);
        reply.put("confirmTotal", confirms.size());
        JSONArray userdons = new JSONArray();
        for (JSONObject d : newestFirst(db.where("donations", d -> d.getIntValue("activityId") == id))) {
            if (userdons.size() >= 10) break;
            JSONObject row = new JSONObject();
            row.put("price", str(d, "price"));
            row.put("evaluateContent", str(d, "evaluateContent"));
            row.put("userPicUrl", d.getIntValue("isAnon") == 1 ? "" : str(user(d.getIntValue("userId")), "picUrl"));
            userdons.add(row);
        }
        reply.put("userdons", userdons);
        return reply;
    }

    private JSONObject updates(String table, Request r) {
        int id = r.getInt("activityId", -1);
        if (db.byId("projects", id) == null) return Db.fail("项目不存在");
        JSONArray list = new JSONArray();
        for (JSONObject u : newestFirst(db.where(table, u -> u.getIntValue("activityId") == id))) {
            JSONObject row = new JSONObject();
            row.put("id", u.getIntValue("id"));
            row.put("content", str(u, "content"));
            row.put("createTimeStr", str(u, "createTimeStr"));
            row.put("isVideo", u.getIntValue("isVideo"));
            row.put("picUrls", list(u, "picUrls"));
            list.add(row);
        }
        JSONObject reply = Db.ok(null);
        reply.put("list", list);
        return reply;
    }

    /** Donors of a project, one row each (TrendsLoveList keys), the largest total first, with rank. */
    private List<JSONObject> ranking(int activityId) {
        Map<Integer, List<JSONObject>> byUser = new LinkedHashMap<>();
        for (JSONObject d : db.where("donations", d -> d.getIntValue("activityId") == activityId)) {
            byUser.computeIfAbsent(d.getIntValue("userId"), k -> new ArrayList<>()).add(d);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<Integer, List<JSONObject>> e : byUser.entrySet()) {
            JSONObject u = user(e.getKey());
            int total = 0;
            boolean anonymous = true;
            JSONArray dons = new JSONArray();
            for (JSONObject d : e.getValue()) {
                total += toInt(d.get("price"));
                anonymous &= d.getIntValue("isAnon") == 1;
                JSONObject don = new JSONObject();
                don.put("price", str(d, "price"));
                don.put("evaluateContent", str(d, "evaluateContent"));
                don.put("userPicUrl", d.getIntValue("isAnon") == 1 ? "" : str(u, "picUrl"));
                dons.add(don);
            }
            JSONObject row = new JSONObject();
            row.put("userId", e.getKey());
            row.put("userName", anonymous ? "匿名爱心人士" : str(u, "name"));
            row.put("userPicUrl", anonymous ? "" : str(u, "picUrl"));
            row.put("userLevelName", str(u, "userLevelName"));
            row.put("isStar", u == null ? 0 : u.getIntValue("isStar"));
            row.put("type", u == null ? 0 : u.getIntValue("type"));
            row.put("price", String.valueOf(total));
            row.put("userDons", dons);
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt((JSONObject row) -> toInt(row.get("price"))).reversed());
        for (int i = 0; i < rows.size(); i++) rows.get(i).put("rank", String.valueOf(i + 1));
        return rows;
    }

    private JSONObject ad(int activityId, int place) {
        JSONObject ad = db.first("projectAds", a -> a.getIntValue("activityId") == activityId && a.getIntValue("place") == place);
        if (ad == null) ad = db.first("projectAds", a -> a.getIntValue("activityId") == 0 && a.getIntValue("place") == place);
        if (ad == null) return null;
        JSONObject row = new JSONObject();
        row.put("picUrl", str(ad, "picUrl"));
        row.put("adType", ad.getIntValue("adType"));
        row.put("link", str(ad, "link"));
        return row;
    }

    // ---------------------------------------------------------------- donations

    private void donations() {
        s.on("app_weixinOrder_pay", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = db.byId("projects", r.getInt("activityId", -1));
            String why = cannotPay(p, r);
            if (why != null) return Db.fail(why);
            JSONObject order = order(me, r, "weixin");
            JSONObject reply = Db.ok(null);
            reply.put("appId", "YOUR_WECHAT_APP_ID");
            reply.put("prepayId", "wx" + order.getString("outTradeNo"));
            reply.put("packageStr", "Sign=WXPay");
            reply.put("nonceStr", md5(order.getString("outTradeNo") + System.nanoTime()));
            reply.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            reply.put("paySign", md5("appid=" + reply.getString("appId") + "&noncestr=" + reply.getString("nonceStr")
                    + "&package=" + reply.getString("packageStr") + "&prepayid=" + reply.getString("prepayId")
                    + "&timestamp=" + reply.getString("timestamp") + "&key=stand-in").toUpperCase());
            return reply;
        });
        s.on("get_alipayOrder_sign", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = db.byId("projects", r.getInt("activityId", -1));
            String why = cannotPay(p, r);
            if (why != null) return Db.fail(why);
            JSONObject order = order(me, r, "alipay");
            JSONObject biz = new JSONObject(true);
            biz.put("out_trade_no", order.getString("outTradeNo"));
            biz.put("total_amount", order.getString("price"));
            biz.put("subject", str(p, "name"));
            String content = "biz_content=" + biz.toJSONString() + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA&timestamp=" + Db.now();
            // The content declares sign_type=RSA, but this sign is an unkeyed MD5 hex digest of
            // that content. Alipay expects a Base64 RSA signature made with the merchant's private
            // key.
            String sign = md5(content);
            JSONObject reply = Db.ok(null);
            reply.put("orderInfoStr", content + "&sign=" + sign);
            reply.put("sign", sign);
            return reply;
        });
        // A paid donation to a 重病加急 project (PayActivity type 0).
        s.on("new_userDon", r -> donate(r, 0));
        // A paid donation with the donor's name and phone to a 公益筹款 project (type 2).
        s.on("new_support", r -> donate(r, 2));
        // My donations and enrollments, one row each, newest first, with my totals.
        s.on("list_support", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int id = me.getIntValue("id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject support : supports(id)) {
                JSONObject p = db.byId("projects", support.getIntValue("activityId"));
                if (p == null || !matches(p, r, str(support, "createTimeStr"))) continue;
                JSONObject row = projectInfo(p);
                row.put("supportPrice", support.containsKey("price") ? str(support, "price") : "0");
                row.put("supportTime", str(support, "createTimeStr"));
                rows.add(row);
            }
            JSONObject reply = db.page(rows, r);
            reply.put("joinState", supports(id).isEmpty() ? 0 : 1);
            reply.put("user", userTotals(id));
            return reply;
        });
    }

    private String cannotPay(JSONObject p, Request r) {
        if (p == null) return "项目不存在";
        String why = cannotRaise(p);
        if (why != null) return why;
        int price = amount(r.get("price"));
        if (price <= 0) return "请填写正确的支持金额";
        int rest = toInt(p.get("price")) - toInt(p.get("raisePrice"));
        if (price > rest) return "填写的金额不能超过剩余筹款金额" + rest + "元!";
        return null;
    }

    private JSONObject order(JSONObject me, Request r, String payWay) {
        JSONObject order = new JSONObject();
        order.put("userId", me.getIntValue("id"));
        order.put("activityId", r.getInt("activityId", -1));
        order.put("type", r.getInt("type", 0));
        order.put("price", String.valueOf(amount(r.get("price"))));
        order.put("evaluateContent", r.get("evaluateContent") == null ? "" : r.get("evaluateContent"));
        order.put("isAnon", r.getInt("isAnon", 0));
        order.put("name", r.get("name") == null ? "" : r.get("name"));
        order.put("phone", r.get("phone") == null ? "" : r.get("phone"));
        order.put("content", r.get("content") == null ? "" : r.get("content"));
        order.put("payWay", payWay);
        order.put("state", 0);
        order.put("createTimeStr", Db.now());
        db.insert("payOrders", order);
        order.put("outTradeNo", String.format("%d%06d", System.currentTimeMillis() / 1000, order.getIntValue("id")));
        return order;
    }

    private JSONObject donate(Request r, int type) {
        JSONObject me = db.user(r);
        if (me == null) return Db.fail("请先登录");
        JSONObject p = db.byId("projects", r.getInt("activityId", -1));
        if (p != null && p.getIntValue("type") != type) return Db.fail("项目类型不符");
        String why = cannotPay(p, r);
        if (why != null) return Db.fail(why);
        if (type == 2 && (empty(r.get("name")) || empty(r.get("phone")))) return Db.fail("请填写姓名和联系电话");
        int price = amount(r.get("price"));
        int userId = me.getIntValue("id");
        JSONObject d = new JSONObject();
        d.put("activityId", p.getIntValue("id"));
        d.put("userId", userId);
        d.put("type", type);
        d.put("price", String.valueOf(price));
        d.put("evaluateContent", r.get("evaluateContent") == null ? "" : r.get("evaluateContent"));
        d.put("isAnon", r.getInt("isAnon", 0));
        d.put("name", type == 2 ? r.get("name") : "");
        d.put("phone", type == 2 ? r.get("phone") : "");
        d.put("content", type == 2 && r.get("content") != null ? r.get("content") : "");
        d.put("createTimeStr", Db.now());
        db.insert("donations", d);
        p.put("raisePrice", String.valueOf(toInt(p.get("raisePrice")) + price));
        // The order this payment was for, if it was made here.
        JSONObject order = db.first("payOrders", o -> o.getIntValue("userId") == userId && o.getIntValue("state") == 0
                && o.getIntValue("activityId") == p.getIntValue("id") && toInt(o.get("price")) == price);
        if (order != null) order.put("state", 1);
        // The amount comes back as VV coins.
        int balance = toInt(me.get("balance")) + price;
        me.put("balance", balance);
        JSONObject vv = new JSONObject();
        vv.put("userId", userId);
        vv.put("type", "0");
        vv.put("remark", "支持项目：" + str(p, "name"));
        vv.put("balance", String.valueOf(price));
        vv.put("createTimeStr", Db.now());
        db.insert("coinRecords", vv);
        // Goods the donor can now exchange.
        JSONArray list = new JSONArray();
        for (JSONObject g : db.where("goods", g -> toInt(g.get("price")) <= balance)) {
            if (list.size() < 4) list.add(hotInfo(g));
        }
        JSONObject reply = Db.ok("支持成功");
        reply.put("list", list);
        return reply;
    }

    private JSONObject hotInfo(JSONObject g) {
        JSONObject row = new JSONObject();
        row.put("id", str(g, "id"));
        row.put("name", str(g, "name"));
        row.put("cityStr", str(g, "cityStr"));
        row.put("price", str(g, "price"));
        row.put("exchangePrice", str(g, "exchangePrice"));
        Object pic = g.get("picUrl");
        JSONArray pics = new JSONArray();
        if (pic instanceof List) pics.addAll((List<?>) pic);
        else if (pic != null && !pic.toString().isEmpty()) pics.add(pic.toString());
        row.put("picUrl", pics);
        return row;
    }

    /** The user's donations and enrollments (rows of donations and joins), newest first. */
    private List<JSONObject> supports(int userId) {
        List<JSONObject> rows = new ArrayList<>(db.where("donations", d -> d.getIntValue("userId") == userId));
        rows.addAll(db.where("joins", j -> j.getIntValue("userId") == userId));
        rows.sort(Comparator.comparing((JSONObject row) -> str(row, "createTimeStr")).reversed());
        return rows;
    }

    private JSONObject userTotals(int userId) {
        int donPrice = 0;
        List<JSONObject> dons = db.where("donations", d -> d.getIntValue("userId") == userId);
        for (JSONObject d : dons) donPrice += toInt(d.get("price"));
        Set<Integer> supported = new LinkedHashSet<>();
        for (JSONObject support : supports(userId)) supported.add(support.getIntValue("activityId"));
        int raisePrice = 0;
        List<JSONObject> mine = db.where("projects", p -> p.getIntValue("userId") == userId);
        for (JSONObject p : mine) raisePrice += toInt(p.get("raisePrice"));
        JSONObject totals = new JSONObject();
        totals.put("donPrice", String.valueOf(donPrice));
        totals.put("donCount", String.valueOf(dons.size()));
        totals.put("projectCount", String.valueOf(supported.size()));
        totals.put("raisePrice", String.valueOf(raisePrice));
        totals.put("raiseCount", String.valueOf(mine.size()));
        return totals;
    }

    /** keyWord (project or starter name), state 1 in progress/2 ended, activityType, and a date range on the given time. */
    private boolean matches(JSONObject p, Request r, String time) {
        String keyWord = r.get("keyWord");
        if (!empty(keyWord) && !str(p, "name").contains(keyWord) && !str(user(p.getIntValue("userId")), "name").contains(keyWord)) {
            return false;
        }
        int state = r.getInt("state", 0);
        if (state == 1 && state(p) != 2 || state == 2 && state(p) == 2) return false;
        String activityType = r.get("activityType");
        if (!empty(activityType) && !activityType.equals(String.valueOf(activityType(p)))) return false;
        String day = time.length() >= 10 ? time.substring(0, 10) : time;
        if (!empty(r.get("beginTime")) && day.compareTo(r.get("beginTime")) < 0) return false;
        if (!empty(r.get("endTime")) && day.compareTo(r.get("endTime")) > 0) return false;
        return true;
    }

    // ---------------------------------------------------------------- enrollments and vouching

    private void joinsAndConfirms() {
        // What to prefill the enroll and support forms with: my last enrollment here, else anywhere, else my account.
        s.on("get_activityJoin", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int id = me.getIntValue("id");
            int activityId = r.getInt("activityId", -1);
            List<JSONObject> mine = newestFirst(db.where("joins", j -> j.getIntValue("userId") == id));
            JSONObject last = null;
            for (JSONObject j : mine) {
                if (last == null && j.getIntValue("activityId") == activityId) last = j;
            }
            if (last == null && !mine.isEmpty()) last = mine.get(0);
            JSONObject join = new JSONObject();
            join.put("name", last == null ? str(me, "name") : str(last, "name"));
            join.put("phone", last == null ? str(me, "phone") : str(last, "phone"));
            join.put("content", last == null ? "" : str(last, "content"));
            JSONObject reply = Db.ok(null);
            reply.put("join", join);
            return reply;
        });
        s.on("new_activityJoin", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = db.byId("projects", r.getInt("activityId", -1));
            if (p == null) return Db.fail("项目不存在");
            String why = cannotEnroll(p, me);
            if (why != null) return Db.fail(why);
            if (empty(r.get("name"))) return Db.fail("请填写姓名");
            if (empty(r.get("phone"))) return Db.fail("请填写联系电话");
            JSONObject j = new JSONObject();
            j.put("activityId", p.getIntValue("id"));
            j.put("userId", me.getIntValue("id"));
            j.put("name", r.get("name"));
            j.put("phone", r.get("phone"));
            j.put("content", r.get("content") == null ? "" : r.get("content"));
            j.put("createTimeStr", Db.now());
            db.insert("joins", j);
            JSONObject reply = Db.ok("报名成功");
            reply.put("address", str(p, "address"));
            reply.put("beginTimeStr", str(p, "beginTimeStr"));
            reply.put("endTimeStr", str(p, "endTimeStr"));
            reply.put("isTime", p.containsKey("isTime") ? p.getIntValue("isTime") : 1);
            return reply;
        });
        // Who enrolled; the name, phone and message only for the project's owner.
        s.on("list_activityJoin", r -> {
            JSONObject p = db.byId("projects", r.getInt("activityId", -1));
            if (p == null) return Db.fail("项目不存在");
            JSONObject me = db.user(r);
            boolean owner = me != null && me.getIntValue("id") == p.getIntValue("userId");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject j : newestFirst(db.where("joins", j -> j.getIntValue("activityId") == p.getIntValue("id")))) {
                rows.add(enrollRow(j, owner));
            }
            JSONObject reply = db.page(rows, r);
            reply.put("total", String.valueOf(rows.size()));
            return reply;
        });
        // Whether the user may vouch for the project.
        s.on("isExist", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            String why = cannotConfirm(db.byId("projects", r.getInt("activityId", -1)), me);
            return why == null ? Db.ok("可以证实") : Db.fail(why);
        });
        s.on("new_activityConfirm", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = db.byId("projects", r.getInt("activityId", -1));
            String why = cannotConfirm(p, me);
            if (why != null) return Db.fail(why);
            int relationship = r.getInt("relationship", -1);
            if (relationship < 0 || relationship >= RELATIONS.length) return Db.fail("请选择与受助人关系");
            if (empty(r.get("content"))) return Db.fail("请填写证实的内容");
            List<String> pics = split(r.get("picStr"));
            JSONObject c = new JSONObject();
            c.put("activityId", p.getIntValue("id"));
            c.put("userId", me.getIntValue("id"));
            c.put("relationship", relationship);
            c.put("relationshipStr", RELATIONS[relationship]);
            c.put("name", empty(r.get("name")) ? str(me, "name") : r.get("name"));
            c.put("content", r.get("content"));
            c.put("cardNumber", r.get("cardNumber") == null ? "" : r.get("cardNumber"));
            c.put("pics", pics);
            c.put("picUrls", urls(pics));
            c.put("createTimeStr", Db.now());
            db.insert("confirms", c);
            return Db.ok("证实成功");
        });
        s.on("list_activityConfirm", r -> {
            int id = r.getInt("activityId", -1);
            if (db.byId("projects", id) == null) return Db.fail("项目不存在");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : newestFirst(db.where("confirms", c -> c.getIntValue("activityId") == id))) rows.add(confirmRow(c));
            JSONObject reply = db.page(rows, r);
            reply.put("total", String.valueOf(rows.size()));
            return reply;
        });
    }

    private JSONObject enrollRow(JSONObject j, boolean owner) {
        JSONObject u = user(j.getIntValue("userId"));
        JSONObject row = new JSONObject();
        row.put("id", j.getIntValue("id"));
        row.put("userName", str(u, "name"));
        row.put("userPicUrl", str(u, "picUrl"));
        row.put("createTimeStr", str(j, "createTimeStr"));
        row.put("name", owner ? str(j, "name") : "");
        row.put("phone", owner ? str(j, "phone") : "");
        row.put("content", owner ? str(j, "content") : "");
        return row;
    }

    /** A VerifyList row; userName goes URL-encoded (the details screen decodes it). */
    private JSONObject confirmRow(JSONObject c) {
        JSONObject u = user(c.getIntValue("userId"));
        JSONObject row = new JSONObject();
        row.put("id", c.getIntValue("id"));
        row.put("userName", encode(str(u, "name")));
        row.put("name", str(c, "name"));
        row.put("userPicUrl", str(u, "picUrl"));
        row.put("content", str(c, "content"));
        row.put("relation", str(c, "relationshipStr"));
        row.put("relationshipStr", str(c, "relationshipStr"));
        row.put("isAuthen", u != null && !empty(u.getString("isAuthen")) && !"0".equals(u.getString("isAuthen")) ? 1 : 0);
        row.put("createTimeStr", str(c, "createTimeStr"));
        row.put("picUrls", list(c, "picUrls"));
        return row;
    }

    private String cannotConfirm(JSONObject p, JSONObject me) {
        if (p == null) return "项目不存在";
        if (p.getIntValue("type") != 0) return "该项目不需要证实";
        if (p.getIntValue("userId") == me.getIntValue("id")) return "不能为自己的项目证实";
        if (db.first("confirms", c -> c.getIntValue("activityId") == p.getIntValue("id") && c.getIntValue("userId") == me.getIntValue("id")) != null) {
            return "您已为TA证实过了";
        }
        return null;
    }

    // ---------------------------------------------------------------- audit materials (owner)

    private void materials() {
        s.on("audit_info", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = db.byId("projects", r.getInt("id", -1));
            if (p == null) return Db.fail("项目不存在");
            if (p.getIntValue("userId") != me.getIntValue("id")) return Db.fail("没有权限");
            int id = p.getIntValue("id");
            JSONObject reply = Db.ok(null);
            reply.put("isCanSubmit", canEditMaterials(p));
            reply.put("isInfo", materialRow("activityInfos", id) != null);
            reply.put("isReceive", materialRow("activityReceives", id) != null);
            reply.put("isReason", materialRow("activityReasons", id) != null);
            reply.put("info", material("activityInfos", id));
            reply.put("receive", material("activityReceives", id));
            reply.put("reason", material("activityReasons", id));
            reply.put("list", logs(id, "audit"));
            return reply;
        });
        s.on("audit_new_info", r -> saveMaterial(r, "activityInfos", new String[]{"name", "cardNumber", "phone", "area", "address",
                "houseCount", "housePrice", "cartCount", "cartPrice"}, new String[]{"isSafe", "isBuy", "houseState", "cartState"}));
        s.on("audit_new_receive", r -> saveMaterial(r, "activityReceives", new String[]{"name", "cardNumber", "phone", "bankName",
                "bankNumber", "branch"}, new String[]{"type"}));
        s.on("audit_new_reason", r -> saveMaterial(r, "activityReasons", new String[]{"name", "address", "disease"}, new String[0]));
        s.on("audit_new_audit", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = owned(r, me);
            if (p == null) return Db.fail("没有权限");
            if (!canEditMaterials(p)) return Db.fail("材料已提交审核");
            int id = p.getIntValue("id");
            if (materialRow("activityInfos", id) == null || materialRow("activityReceives", id) == null
                    || materialRow("activityReasons", id) == null) {
                return Db.fail("请先完善全部材料");
            }
            p.put("auditState", 1);
            log(id, "audit", "提交审核", "材料已提交，等待审核", 0);
            return Db.ok("提交成功，请等待审核");
        });
    }

    private boolean canEditMaterials(JSONObject p) {
        int auditState = p.getIntValue("auditState");
        return auditState == 0 || auditState == 2;
    }

    /** Creates or changes the project's one row of a materials table from the form; pic is a list of saveNames. */
    private JSONObject saveMaterial(Request r, String table, String[] texts, String[] numbers) {
        JSONObject me = db.user(r);
        if (me == null) return Db.fail("请先登录");
        JSONObject p = owned(r, me);
        if (p == null) return Db.fail("没有权限");
        if (!canEditMaterials(p)) return Db.fail("材料审核中，不能修改");
        if (empty(r.get("name"))) return Db.fail("请填写姓名");
        JSONObject row = materialRow(table, p.getIntValue("id"));
        if (row == null) {
            row = new JSONObject();
            row.put("activityId", p.getIntValue("id"));
            db.insert(table, row);
        }
        for (String key : texts) row.put(key, r.get(key) == null ? "" : r.get(key));
        for (String key : numbers) {
            if (r.get(key) != null) row.put(key, r.getInt(key, 0));
        }
        if (r.get("pic") != null) {
            List<String> pics = split(r.get("pic"));
            row.put("pics", pics);
            row.put("picUrl", urls(pics));
        }
        return Db.ok("保存成功");
    }

    private JSONObject materialRow(String table, int activityId) {
        return db.first(table, m -> m.getIntValue("activityId") == activityId);
    }

    /** A copy of a materials row for replies ({} when there is none), picture lists never missing. */
    private JSONObject material(String table, int activityId) {
        JSONObject row = materialRow(table, activityId);
        JSONObject copy = new JSONObject();
        if (row == null) return copy;
        copy.putAll(row);
        copy.put("pics", list(row, "pics"));
        copy.put("picUrl", list(row, "picUrl"));
        return copy;
    }

    // ---------------------------------------------------------------- the owner's assistant

    private void assistant() {
        s.on("raise_activity", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = owned(r, me);
            if (p == null) return Db.fail("没有权限");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject d : newestFirst(db.where("donations", d -> d.getIntValue("activityId") == p.getIntValue("id")))) {
                JSONObject u = user(d.getIntValue("userId"));
                boolean anonymous = d.getIntValue("isAnon") == 1;
                JSONObject row = new JSONObject();
                row.put("userName", anonymous ? "匿名爱心人士" : str(u, "name"));
                row.put("userLevelName", str(u, "userLevelName"));
                row.put("userPicUrl", anonymous ? "" : str(u, "picUrl"));
                row.put("createTimeStr", str(d, "createTimeStr"));
                row.put("price", str(d, "price"));
                rows.add(row);
            }
            JSONObject reply = db.page(rows, r);
            reply.put("activity", activity(p));
            return reply;
        });
        // Remaining days of a 重病加急 project, fewer than now.
        s.on("mod_day", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = owned(r, me);
            if (p == null) return Db.fail("没有权限");
            if (state(p) != 2) return Db.fail("项目已结束，不能修改");
            int day = amount(r.get("day"));
            if (day <= 0) return Db.fail("请修改剩余时间");
            if (day >= toInt(p.get("surplusDay"))) return Db.fail("修改的剩余天数只能小于" + toInt(p.get("surplusDay")));
            p.put("surplusDay", String.valueOf(day));
            log(p.getIntValue("id"), "modify", "修改剩余时间", "剩余" + day + "天", 2);
            return Db.ok("修改成功");
        });
        s.on("mod_price", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = owned(r, me);
            if (p == null) return Db.fail("没有权限");
            if (state(p) != 2) return Db.fail("项目已结束，不能修改");
            int price = amount(r.get("price"));
            if (price <= 0) return Db.fail("请填写修改金额");
            if (price < toInt(p.get("raisePrice"))) return Db.fail("目标金额不能低于已筹金额");
            if (empty(r.get("remark"))) return Db.fail("请填写修改原因");
            p.put("price", String.valueOf(price));
            log(p.getIntValue("id"), "modify", "修改金额", price + "元，" + r.get("remark"), 2);
            return Db.ok("修改成功");
        });
        // Times of a 公益筹款 activity: isTime 0 with begin and end, or 1 long-term; the enroll deadline always.
        s.on("mod_time", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = owned(r, me);
            if (p == null) return Db.fail("没有权限");
            if (state(p) != 2) return Db.fail("项目已结束，不能修改");
            int isTime = r.getInt("isTime", -1);
            if (isTime != 0 && isTime != 1) return Db.fail("请选择时间类型");
            if (empty(r.get("stopTime"))) return Db.fail("请选择截止日期");
            if (isTime == 0) {
                if (empty(r.get("beginTime")) || empty(r.get("endTime"))) return Db.fail("请选择活动时间");
                if (r.get("beginTime").compareTo(r.get("endTime")) >= 0) return Db.fail("活动结束时间须晚于活动开始时间");
                p.put("beginTimeStr", r.get("beginTime"));
                p.put("endTimeStr", r.get("endTime"));
            }
            p.put("isTime", isTime);
            p.put("stopTimeStr", r.get("stopTime"));
            log(p.getIntValue("id"), "modify", "修改时间", "报名截止" + r.get("stopTime"), 2);
            return Db.ok("修改成功");
        });
        s.on("close_activity", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = owned(r, me);
            if (p == null) return Db.fail("没有权限");
            if (state(p) != 2) return Db.fail("项目已结束");
            if (p.getIntValue("type") != 1 && p.getIntValue("auditState") != 3) return Db.fail("项目审核还未通过，不能提前结束项目");
            p.put("state", 3);
            return Db.ok("项目已结束");
        });
        // Deletes the project and what hangs on it; donations stay as the donors' records.
        s.on("del_activity", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = owned(r, me);
            if (p == null) return Db.fail("没有权限");
            int id = p.getIntValue("id");
            db.table("projects").remove(p);
            for (String table : new String[]{"joins", "confirms", "activityProgress", "activityPrices", "activityInfos",
                    "activityReceives", "activityReasons", "activityLogs", "projectAds"}) {
                db.table(table).removeAll(db.where(table, row -> row.getIntValue("activityId") == id));
            }
            db.table("collections").removeAll(db.where("collections", c -> c.getIntValue("type") == 0 && c.getIntValue("referId") == id));
            return Db.ok("删除成功");
        });
        s.on("new_refund", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = owned(r, me);
            if (p == null) return Db.fail("没有权限");
            if (toInt(p.get("raisePrice")) == 0) return Db.fail("抱歉，项目已筹金额为0，不能申请退款。");
            int priceState = p.getIntValue("priceState");
            if (priceState == 1 || priceState == 2) return Db.fail("项目已申请提现，不能申请退款！");
            if (state(p) >= 7 && state(p) <= 10) return Db.fail("项目已申请退款");
            String remark = r.get("remark") == null ? "" : r.get("remark").trim();
            if (remark.length() < 10 || remark.length() > 100) return Db.fail("退款原因字数应在10到100之间");
            p.put("state", 7);
            p.put("refundRemark", remark);
            log(p.getIntValue("id"), "refund", "申请退款", remark, 0);
            return Db.ok("退款申请已提交");
        });
        // Withdrawal: the payee's account, whether it can be asked for now, and what happened so far.
        s.on("audit_info_activity", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = owned(r, me);
            if (p == null) return Db.fail("没有权限");
            JSONObject receive = material("activityReceives", p.getIntValue("id"));
            for (String key : new String[]{"name", "bankName", "bankNumber", "branch"}) {
                if (!receive.containsKey(key)) receive.put(key, "");
            }
            receive.put("remark", str(p, "priceRemark"));
            JSONObject reply = Db.ok(null);
            reply.put("isCanSubmit", cannotWithdraw(p) == null);
            reply.put("receive", receive);
            reply.put("list", logs(p.getIntValue("id"), "withdraw"));
            return reply;
        });
        s.on("new_price", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = owned(r, me);
            if (p == null) return Db.fail("没有权限");
            String why = cannotWithdraw(p);
            if (why != null) return Db.fail(why);
            if (empty(r.get("priceRemark"))) return Db.fail("请填写开户支行");
            p.put("priceState", 1);
            p.put("priceRemark", r.get("priceRemark"));
            log(p.getIntValue("id"), "withdraw", "申请提现", "提现" + toInt(p.get("raisePrice")) + "元，" + r.get("priceRemark"), 0);
            return Db.ok("提现申请已提交");
        });
        s.on("new_activityProgress", r -> addUpdate(r, "activityProgress", r.getInt("isVideo", 0)));
        s.on("new_activityPrice", r -> addUpdate(r, "activityPrices", 0));
    }

    private String cannotWithdraw(JSONObject p) {
        if (p.getIntValue("auditState") != 3) return "您的筹款未经过验证，无法申请提现。";
        int state = state(p);
        if (state == 2) return "项目结束后才能申请提现，如有需要，可提前结束项目。";
        if (state >= 7 && state <= 9) return "项目申请退款中，不能操作申请提现。";
        if (state == 10) return "项目已退款，不能操作申请提现。";
        if (toInt(p.get("raisePrice")) == 0) return "抱歉，项目已筹金额为0，不能申请提现。";
        int priceState = p.getIntValue("priceState");
        if (priceState == 1) return "提现申请审核中";
        if (priceState == 2) return "项目已提现";
        if (materialRow("activityReceives", p.getIntValue("id")) == null) return "请先完善收款人信息";
        return null;
    }

    private JSONObject addUpdate(Request r, String table, int isVideo) {
        JSONObject me = db.user(r);
        if (me == null) return Db.fail("请先登录");
        JSONObject p = owned(r, me);
        if (p == null) return Db.fail("没有权限");
        if (empty(r.get("content"))) return Db.fail("请填写更新内容");
        List<String> pics = split(r.get("picStr"));
        JSONObject row = new JSONObject();
        row.put("activityId", p.getIntValue("id"));
        row.put("content", r.get("content"));
        row.put("isVideo", pics.isEmpty() ? 0 : isVideo);
        row.put("pics", pics);
        row.put("picUrls", urls(pics));
        row.put("createTimeStr", Db.now());
        db.insert(table, row);
        return Db.ok("更新成功");
    }

    private void log(int activityId, String kind, String title, String content, int state) {
        JSONObject row = new JSONObject();
        row.put("activityId", activityId);
        row.put("kind", kind);
        row.put("title", title);
        row.put("content", content);
        row.put("state", state);
        row.put("createTimeStr", Db.now());
        db.insert("activityLogs", row);
    }

    private JSONArray logs(int activityId, String kind) {
        JSONArray list = new JSONArray();
        for (JSONObject l : newestFirst(db.where("activityLogs", l -> l.getIntValue("activityId") == activityId && kind.equals(l.getString("kind"))))) {
            JSONObject row = new JSONObject();
            row.put("title", str(l, "title"));
            row.put("content", str(l, "content"));
            row.put("createTimeStr", str(l, "createTimeStr"));
            row.put("state", l.getIntValue("state"));
            list.add(row);
        }
        return list;
    }

    // ---------------------------------------------------------------- project rows

    /** The project of the activityId param when the user owns it, else null. */
    private JSONObject owned(Request r, JSONObject me) {
        JSONObject p = db.byId("projects", r.getInt("activityId", -1));
        return p != null && p.getIntValue("userId") == me.getIntValue("id") ? p : null;
    }

    private static int state(JSONObject p) {
        return p.containsKey("state") ? p.getIntValue("state") : 2;
    }

    private static int activityType(JSONObject p) {
        return p.containsKey("activityType") ? p.getIntValue("activityType") : p.getIntValue("type") == 0 ? 0 : 1;
    }

    private String cannotRaise(JSONObject p) {
        if (p.getIntValue("type") == 1) return "该活动不需要筹款";
        if (state(p) != 2) return "项目已结束";
        if (toInt(p.get("raisePrice")) >= toInt(p.get("price"))) return "项目已筹满";
        return null;
    }

    private String cannotEnroll(JSONObject p, JSONObject me) {
        int id = p.getIntValue("id");
        if (p.getIntValue("type") == 0) return "该项目不需要报名";
        if (state(p) != 2) return "活动已结束";
        if (!empty(p.getString("stopTimeStr")) && p.getString("stopTimeStr").compareTo(Db.now()) < 0) return "报名已截止";
        if (p.getIntValue("isJoin") == 0 && p.containsKey("isJoin")
                && db.where("joins", j -> j.getIntValue("activityId") == id).size() >= toInt(joinCount(p))) {
            return "报名人数已满";
        }
        if (me != null && db.first("joins", j -> j.getIntValue("activityId") == id && j.getIntValue("userId") == me.getIntValue("id")) != null) {
            return "您已报名";
        }
        return null;
    }

    private static String joinCount(JSONObject p) {
        return p.containsKey("joinCountStr") ? str(p, "joinCountStr") : str(p, "joinCount");
    }

    /** A copy of a project row with every key of the app's Activity, the computed ones filled in. */
    private JSONObject activity(JSONObject p) {
        int id = p.getIntValue("id");
        JSONObject owner = user(p.getIntValue("userId"));
        JSONObject a = new JSONObject();
        a.putAll(p);
        a.put("id", id);
        a.put("userId", p.getIntValue("userId"));
        a.put("type", p.getIntValue("type"));
        a.put("activityType", activityType(p));
        a.put("activityTypeStr", activityType(p) == 0 ? "大病求助" : "爱心活动");
        a.put("state", state(p));
        a.put("stateStr", stateStr(p));
        a.put("isTime", p.containsKey("isTime") ? p.getIntValue("isTime") : 1);
        a.put("isJoin", p.containsKey("isJoin") ? p.getIntValue("isJoin") : 1);
        a.put("auditState", p.getIntValue("auditState"));
        a.put("auditStateStr", new String[]{"未提交材料", "材料审核中", "审核未通过", "审核通过"}[Math.max(0, Math.min(3, p.getIntValue("auditState")))]);
        a.put("priceState", p.getIntValue("priceState"));
        a.put("priceStateStr", new String[]{"未申请提现", "提现审核中", "提现成功", "提现未通过"}[Math.max(0, Math.min(3, p.getIntValue("priceState")))]);
        a.put("shareCount", p.getIntValue("shareCount"));
        a.put("userName", owner != null ? str(owner, "name") : str(p, "userName"));
        a.put("userPicUrl", owner != null ? str(owner, "picUrl") : str(p, "userPicUrl"));
        for (String key : new String[]{"name", "content", "address", "activityRule", "createTimeStr", "beginTimeStr",
                "endTimeStr", "stopTimeStr"}) {
            a.put(key, str(p, key));
        }
        int price = toInt(p.get("price"));
        int raised = toInt(p.get("raisePrice"));
        a.put("price", String.valueOf(price));
        a.put("raisePrice", String.valueOf(raised));
        a.put("progress", price <= 0 ? 0 : Math.min(100, (int) (raised * 100L / price)));
        a.put("surplusDay", String.valueOf(toInt(p.get("surplusDay"))));
        a.put("supportCount", String.valueOf(db.where("donations", d -> d.getIntValue("activityId") == id).size()));
        a.put("joinedCount", String.valueOf(db.where("joins", j -> j.getIntValue("activityId") == id).size()));
        a.put("joinCountStr", joinCount(p));
        a.put("collectCount", String.valueOf(db.where("collections", c -> c.getIntValue("type") == 0 && c.getIntValue("referId") == id).size()));
        List<String> pics = list(p, "pics");
        List<String> picUrls = list(p, "picUrls");
        if (picUrls.isEmpty()) picUrls = urls(pics);
        a.put("pics", pics);
        a.put("picUrls", picUrls);
        a.put("picUrl", picUrls.isEmpty() ? "" : picUrls.get(0));
        a.put("executeNameList", list(p, "executeNameList"));
        JSONObject info = materialRow("activityInfos", id);
        JSONObject reason = materialRow("activityReasons", id);
        JSONObject receive = materialRow("activityReceives", id);
        a.put("activityInfoId", info == null ? 0 : info.getIntValue("id"));
        a.put("activityReasonId", reason == null ? 0 : reason.getIntValue("id"));
        a.put("activityReceiveId", receive == null ? 0 : receive.getIntValue("id"));
        return a;
    }

    private static String stateStr(JSONObject p) {
        switch (state(p)) {
            case 2: return "进行中";
            case 3: return "已结束";
            case 7: case 8: case 9: return "申请退款";
            case 10: return "退款成功";
            default: return str(p, "stateStr");
        }
    }

    /** A ProjectInfo row of the lists; the title goes plain (MyTrendsFragment decodes it, the mine screens show it as is). */
    private JSONObject projectInfo(JSONObject p) {
        JSONObject a = activity(p);
        JSONObject row = new JSONObject();
        row.put("referId", a.getIntValue("id"));
        row.put("title", a.getString("name"));
        row.put("userName", a.getString("userName"));
        row.put("userPic", a.getString("userPicUrl"));
        row.put("createDate", a.getString("createTimeStr"));
        row.put("activityType", a.getIntValue("activityType"));
        row.put("activityTypeStr", a.getString("activityTypeStr"));
        row.put("joinType", a.getIntValue("type"));
        row.put("price", a.getString("price"));
        row.put("raisePrice", a.getString("raisePrice"));
        row.put("donCount", a.getString("supportCount"));
        row.put("joinCount", a.getString("joinCountStr"));
        row.put("joinedCount", a.getString("joinedCount"));
        row.put("pics", list(a, "picUrls"));
        row.put("pics2", list(a, "picUrls"));
        row.put("isHasDetail", 1);
        row.put("state", a.getString("stateStr"));
        row.put("supportPrice", "");
        row.put("supportTime", "");
        return row;
    }

    // ---------------------------------------------------------------- small helpers

    private JSONObject user(int id) {
        return db.byId("users", id);
    }

    /** The logged-in user from the headers, or from the userId and token params detail_activity2 sends. */
    private JSONObject viewer(Request r) {
        JSONObject me = db.user(r);
        if (me != null || r.get("userId") == null || r.get("token") == null) return me;
        JSONObject u = user(r.getInt("userId", -1));
        return u != null && r.get("token").equals(u.getString("token")) ? u : null;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparingInt((JSONObject row) -> row.getIntValue("id")).reversed());
        return rows;
    }

    private static String str(JSONObject o, String key) {
        Object v = o == null ? null : o.get(key);
        return v == null ? "" : v.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A list value of a row as strings ([] when missing). */
    private static List<String> list(JSONObject o, String key) {
        List<String> list = new ArrayList<>();
        Object v = o.get(key);
        if (v instanceof List) {
            for (Object item : (List<?>) v) list.add(String.valueOf(item));
        }
        return list;
    }

    /** Whole-number strings (raisePrice, price, surplusDay); anything else counts 0. */
    private static int toInt(Object v) {
        try {
            return v == null ? 0 : new BigDecimal(v.toString().trim()).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An amount the user typed: a whole number, else -1. */
    private static int amount(String v) {
        try {
            return v == null ? -1 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static List<String> split(String picStr) {
        List<String> names = new ArrayList<>();
        if (picStr == null) return names;
        for (String name : picStr.split(",")) {
            if (!name.trim().isEmpty()) names.add(name.trim());
        }
        return names;
    }

    /** The URLs the uploads of these saveNames are served back from. */
    private List<String> urls(List<String> saveNames) {
        List<String> urls = new ArrayList<>();
        for (String name : saveNames) urls.add(name.startsWith("http") ? name : s.baseUrl() + "upload/" + name);
        return urls;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
