/*
 * The stand-in server's endpoints of the home, profile, login and publishing screens (ui/home, ui/issue),
 * with the comment, praise, follow and share endpoints they share with the other areas.
 *
 * Tables read and written here (besides the shared ones of Db):
 * - users: also phone, password, token, pushToken, type, name, sign, picUrl (URL), pic (saveName),
 *   backgroundPicUrl, backgroundPic, content, contentPic (saveNames, comma list), contentPicUrl,
 *   userLevelName, userCode, isStar 0/1, starPicUrl (home banner picture of a star), isPublic,
 *   volunteerCount, servicePhone, authenName, authenAddress, linkMan, linkPhone, authenPicUrl [],
 *   authenPics [], bindPhone, province, city, area, isOn, isPush, balance, auditState,
 *   wxOpenId / qqOpenId (the id the app sends to my_login_third_platform: WeChat unionid, QQ openid),
 *   wxName, wxPicUrl, qqName, qqPicUrl. isAuthen and typeStr are computed, never stored.
 * - projects: {id, userId, type 0 illness help / 1 sign-up / 2 fundraising, name, content, price,
 *   raisePrice, state (2 running, below 2 pending, above 2 ended), stateStr, auditState, pics [saveNames],
 *   picUrls [URLs], picUrl, isJoin, joinCount, joinCountStr, joinedCount, isTime, beginTimeStr,
 *   endTimeStr, stopTimeStr, address, executeNameList [], activityRule, createTimeStr, shareCount, ...}.
 * - donations: {id, userId, activityId (project id), price, isAnon 0/1, createTimeStr} (written by the
 *   pay endpoints): love ranking, carousels, totals, comment donPrice.
 * - comments: {id, type 0 project / 1 user profile, referId, userId, parentId (0 top level, else the
 *   top-level comment), referUserId (the user answered), content, createTimeStr, isRead}.
 * - praises {id, type, referId, userId, createTimeStr, isRead}; fans {userId (followed), fansId
 *   (follower), createTimeStr, isRead}.
 * - authentications {id, userId, title, content, createTimeStr, state 0 checking / 1 refused / 2 passed}
 *   (written by my_identify): my_state's list; a user with a passed one has isAuthen "1".
 * - ads {id, place "index" (top ad) | "indexDialog" (dialog ad), picUrl, adType, link}.
 * - videos {id, linkAddressUrl, picUrl, remark, color "#RRGGBB", typeName, views}.
 * - sections {key person|join|dynamic, name, state 0 shown / 1 hidden} (the three home sections, in order).
 * - settings (an object, not a table): isSearch (home search button, shown unless false).
 * - shares {id, type, referId, mark, address, title, content, name, picUrl, adPicUrl, storeName};
 *   shareLogs {id, userId, type, referId, createTimeStr}.
 * - reports {id, userId, type, referId, realName, cardNumber, linkWay, picStr, content, createTimeStr}.
 * - companies {id, userId, name, contact, phone, province, city, area, address, pics [], picUrls [],
 *   intro, state 0, createTimeStr} (company thanks applications).
 * - activityRules {id, name}; contents {referId, content, ...} (texts by referId).
 * - goods {id, name, picUrls [], content, storeName, storeUserId, exchangeQuantity, shareCount};
 *   orders {userId, ...}; collections; notices {userId, isRead}: read for counts only.
 * - wechat {code, openid, unionid, nickname, headimgurl}, plus accessToken once the code is exchanged.
 */
package weicharity.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class HomeEndpoints {
    private static final String[] TYPE_NAMES = {"个人", "企业", "机构", "政府"};
    /** User keys the app reads as non-null text: sent as "" when a row lacks them. */
    private static final String[] USER_TEXTS = {"phone", "bindPhone", "name", "sign", "picUrl", "backgroundPicUrl",
            "content", "userLevelName", "userCode", "servicePhone", "authenName",
            "authenAddress", "linkMan", "linkPhone", "province", "city", "area", "isOn", "isPush"};

    private final StandInServer s;
    private final Db db;
    private final Random random = new Random();

    private HomeEndpoints(StandInServer s, Db db) {
        this.s = s;
        this.db = db;
    }

    static void register(StandInServer s, Db db) {
        new HomeEndpoints(s, db).register();
    }

    private void register() {
        // ---------------------------------------------------------------- home and lists
        s.on("index", r -> {
            JSONObject reply = Db.ok(null);
            JSONObject ad = db.first("ads", row -> "index".equals(row.getString("place")));
            JSONObject dialogAd = db.first("ads", row -> "indexDialog".equals(row.getString("place")));
            JSONObject settings = s.data().getJSONObject("settings");
            reply.put("isHasAd", ad != null);
            reply.put("isHasDailogAd", dialogAd != null);
            reply.put("isSearch", settings == null || !Boolean.FALSE.equals(settings.getBoolean("isSearch")));
            if (ad != null) reply.put("ad", adView(ad));
            if (dialogAd != null) reply.put("dailogAd", adView(dialogAd));
            putTotals(reply);
            reply.put("carousels", carousels());
            JSONArray videos = new JSONArray();
            for (Object video : db.table("videos")) {
                if (videos.size() < 5) videos.add(video);
            }
            reply.put("videos", videos);
            JSONArray stars = new JSONArray();
            for (JSONObject star : db.where("users", u -> u.getIntValue("isStar") == 1)) {
                JSONObject banner = new JSONObject();
                banner.put("id", star.getIntValue("id"));
                banner.put("picUrl", empty(star.getString("starPicUrl")) ? text(star, "picUrl") : star.getString("starPicUrl"));
                stars.add(banner);
            }
            reply.put("stars", stars);
            reply.put("sections", sections());
            return reply;
        });
        // Projects by keyword, state (0 all, 1 running, 2 ended), activityType ("" all, 0 illness help,
        // 1 charity activity) and creation date range (yyyy-MM-dd, inclusive), newest first.
        s.on("search", r -> {
            String keyWord = r.get("keyWord");
            int state = r.getInt("state", 0);
            int activityType = r.getInt("activityType", -1);
            String beginTime = r.get("beginTime");
            String endTime = r.get("endTime");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : newestFirst(db.where("projects", p -> true))) {
                if (state == 1 && p.getIntValue("state") > 2) continue;
                if (state == 2 && p.getIntValue("state") <= 2) continue;
                if (activityType != -1 && activityType(p) != activityType) continue;
                String day = left(text(p, "createTimeStr"), 10);
                if (!empty(beginTime) && day.compareTo(beginTime) < 0) continue;
                if (!empty(endTime) && day.compareTo(endTime) > 0) continue;
                if (!empty(keyWord) && !text(p, "name").contains(keyWord) && !text(p, "content").contains(keyWord)
                        && !text(ownerOf(p), "name").contains(keyWord)) continue;
                rows.add(projectInfo(p));
            }
            return db.page(rows, r);
        });
        // 项目展示: every project, newest first.
        s.on("list_dynamic", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : newestFirst(db.where("projects", p -> true))) rows.add(projectInfo(p));
            return db.page(rows, r);
        });
        s.on("list_love_index", r -> loveIndex(r));
        s.on("list_videos", r -> db.page(db.where("videos", v -> true), r));
        s.on("add_video", r -> {
            JSONObject video = db.byId("videos", r.getInt("id", -1));
            if (video == null) return Db.fail("视频不存在");
            video.put("views", video.getIntValue("views") + 1);
            JSONObject reply = Db.ok(null);
            reply.put("views", video.getIntValue("views"));
            return reply;
        });
        // Charity stars are the users marked isStar; a row's id is the user's, as the profile screen takes.
        s.on("list_star", r -> {
            JSONObject me = db.user(r);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject star : db.where("users", u -> u.getIntValue("isStar") == 1)) {
                JSONObject row = new JSONObject();
                row.put("id", star.getIntValue("id"));
                row.put("userId", star.getIntValue("id"));
                row.put("userName", text(star, "name"));
                row.put("sign", text(star, "sign"));
                row.put("userLevelName", text(star, "userLevelName"));
                row.put("userPicUrl", text(star, "picUrl"));
                row.put("isFans", me != null && isFans(star.getIntValue("id"), me.getIntValue("id")));
                rows.add(row);
            }
            return db.page(rows, r);
        });

        // ---------------------------------------------------------------- profile
        s.on("new_fans", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int id = r.getInt("id", -1);
            int myId = me.getIntValue("id");
            if (db.byId("users", id) == null) return Db.fail("用户不存在");
            if (id == myId) return Db.fail("自己不能关注自己");
            JSONObject fan = db.first("fans", f -> f.getIntValue("userId") == id && f.getIntValue("fansId") == myId);
            JSONObject reply;
            if (fan != null) {
                db.table("fans").remove(fan);
                reply = Db.ok("取消关注");
                reply.put("isFans", false);
            } else {
                fan = new JSONObject();
                fan.put("userId", id);
                fan.put("fansId", myId);
                fan.put("createTimeStr", Db.now());
                fan.put("isRead", 0);
                db.table("fans").add(fan);
                reply = Db.ok("关注成功");
                reply.put("isFans", true);
            }
            reply.put("fansCount", String.valueOf(db.where("fans", f -> f.getIntValue("userId") == id).size()));
            return reply;
        });
        // A user's profile: id is a user id (type 1 is sent by the profile pages, other callers leave it out).
        s.on("detail_star", r -> {
            JSONObject user = db.byId("users", r.getInt("id", -1));
            if (user == null) return Db.fail("用户不存在");
            JSONObject me = db.user(r);
            int id = user.getIntValue("id");
            JSONObject view = userView(user);
            view.put("fansCount", String.valueOf(db.where("fans", f -> f.getIntValue("userId") == id).size()));
            view.put("isFans", me != null && isFans(id, me.getIntValue("id")));
            view.put("isStar", user.getIntValue("isStar"));
            view.put("isPublic", user.getIntValue("isPublic"));
            view.put("evaluateCount", String.valueOf(evaluateCount(1, id)));
            view.put("praiseCount", String.valueOf(praiseCount(1, id)));
            List<JSONObject> donations = db.where("donations", d -> d.getIntValue("userId") == id);
            String count1;
            String count2;
            int type = user.getIntValue("type");
            if (type == 2) {
                // 机构志愿者 / 参与次数: the volunteer count it set, the projects it published or executes.
                count1 = String.valueOf(user.getIntValue("volunteerCount"));
                String authenName = text(user, "authenName");
                count2 = String.valueOf(db.where("projects", p -> p.getIntValue("userId") == id
                        || (!authenName.isEmpty() && p.getJSONArray("executeNameList") != null
                        && p.getJSONArray("executeNameList").contains(authenName))).size());
            } else if (type == 1) {
                // 善企答谢累计 / 爱心兑换次数: its donations, the exchanges of its goods.
                count1 = money(sum(donations));
                int exchanges = 0;
                for (JSONObject g : db.where("goods", g -> g.getIntValue("storeUserId") == id)) {
                    exchanges += g.getIntValue("exchangeQuantity");
                }
                count2 = String.valueOf(exchanges);
            } else {
                // 累计爱心 / 参与活动次数
                count1 = money(sum(donations));
                count2 = String.valueOf(donations.size());
            }
            JSONObject reply = Db.ok(null);
            reply.put("count1", count1);
            reply.put("count2", count2);
            reply.put("isPraise", me != null && praiseOf(1, id, me.getIntValue("id")) != null);
            reply.put("user", view);
            return reply;
        });
        // Top-level comments on a project (type 0) or a profile (type 1), newest first, each with its replies.
        s.on("list_evaluate", r -> {
            int type = r.getInt("type", 0);
            int referId = r.getInt("referId", -1);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : newestFirst(db.where("comments", c -> c.getIntValue("type") == type
                    && c.getIntValue("referId") == referId && c.getIntValue("parentId") == 0))) {
                JSONObject author = db.byId("users", c.getIntValue("userId"));
                JSONObject row = new JSONObject();
                row.put("id", c.getIntValue("id"));
                row.put("userId", c.getIntValue("userId"));
                row.put("userName", text(author, "name"));
                row.put("userLevelName", text(author, "userLevelName"));
                row.put("userPicUrl", text(author, "picUrl"));
                row.put("content", text(c, "content"));
                row.put("createTimeStr", text(c, "createTimeStr"));
                row.put("donPrice", type == 0 ? money(sum(db.where("donations", d -> d.getIntValue("activityId") == referId
                        && d.getIntValue("userId") == c.getIntValue("userId")))) : "0");
                JSONArray childs = new JSONArray();
                for (JSONObject reply : db.where("comments", x -> x.getIntValue("parentId") == c.getIntValue("id"))) {
                    JSONObject child = new JSONObject();
                    child.put("id", reply.getIntValue("id"));
                    child.put("userId", reply.getIntValue("userId"));
                    child.put("userName", text(db.byId("users", reply.getIntValue("userId")), "name"));
                    child.put("referUserName", text(db.byId("users", reply.getIntValue("referUserId")), "name"));
                    child.put("content", text(reply, "content"));
                    child.put("createTimeStr", text(reply, "createTimeStr"));
                    childs.add(child);
                }
                row.put("childs", childs);
                rows.add(row);
            }
            return db.page(rows, r);
        });
        // Praises of a thing (type 1: a user's profile, so also the praises a user received), newest first.
        s.on("list_praise", r -> {
            int type = r.getInt("type", 0);
            int referId = r.getInt("referId", -1);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : newestFirst(db.where("praises", p -> p.getIntValue("type") == type
                    && p.getIntValue("referId") == referId))) {
                JSONObject praiser = db.byId("users", p.getIntValue("userId"));
                JSONObject row = new JSONObject();
                row.put("userId", p.getIntValue("userId"));
                row.put("userName", text(praiser, "name"));
                row.put("userLevelName", text(praiser, "userLevelName"));
                row.put("userPicUrl", text(praiser, "picUrl"));
                row.put("content", "");
                row.put("createTimeStr", text(p, "createTimeStr"));
                row.put("type", type);
                row.put("referId", referId);
                rows.add(row);
            }
            return db.page(rows, r);
        });
        s.on("new_praise", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int type = r.getInt("type", 0);
            int referId = r.getInt("id", -1);
            JSONObject praise = praiseOf(type, referId, me.getIntValue("id"));
            JSONObject reply;
            if (praise != null) {
                db.table("praises").remove(praise);
                reply = Db.ok("取消点赞");
                reply.put("isPraise", false);
            } else {
                praise = new JSONObject();
                praise.put("type", type);
                praise.put("referId", referId);
                praise.put("userId", me.getIntValue("id"));
                praise.put("createTimeStr", Db.now());
                praise.put("isRead", 0);
                db.insert("praises", praise);
                reply = Db.ok("点赞成功");
                reply.put("isPraise", true);
            }
            reply.put("praiseCount", praiseCount(type, referId));
            return reply;
        });
        // type 0: a new comment on thing id of evaluateType (0 project, 1 profile); type 1: a reply to comment id.
        s.on("new_evaluate", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int type = r.getInt("type", 0);
            int id = r.getInt("id", -1);
            JSONObject comment = new JSONObject();
            if (type == 1) {
                JSONObject parent = db.byId("comments", id);
                if (parent == null) return Db.fail("评论不存在");
                comment.put("type", parent.getIntValue("type"));
                comment.put("referId", parent.getIntValue("referId"));
                comment.put("parentId", parent.getIntValue("parentId") == 0 ? id : parent.getIntValue("parentId"));
                comment.put("referUserId", parent.getIntValue("userId"));
            } else {
                int evaluateType = r.getInt("evaluateType", 0);
                JSONObject owner = evaluateType == 1 ? db.byId("users", id) : db.byId("projects", id);
                if (owner == null) return Db.fail("评论对象不存在");
                comment.put("type", evaluateType);
                comment.put("referId", id);
                comment.put("parentId", 0);
                comment.put("referUserId", evaluateType == 1 ? id : owner.getIntValue("userId"));
            }
            comment.put("userId", me.getIntValue("id"));
            comment.put("content", r.get("content") == null ? "" : r.get("content"));
            comment.put("createTimeStr", Db.now());
            comment.put("isRead", 0);
            db.insert("comments", comment);
            JSONObject reply = Db.ok(type == 1 ? "回复成功" : "留言成功");
            reply.put("type", type);
            reply.put("evaluateCount", evaluateCount(comment.getIntValue("type"), comment.getIntValue("referId")));
            return reply;
        });
        // Deletes one's own comment; a top-level one takes its replies with it.
        s.on("del_evaluate", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int id = r.getInt("id", -1);
            JSONObject comment = db.byId("comments", id);
            if (comment == null) return Db.fail("评论不存在");
            if (comment.getIntValue("userId") != me.getIntValue("id")) return Db.fail("只能删除自己的评论");
            db.table("comments").remove(comment);
            db.table("comments").removeAll(db.where("comments", c -> c.getIntValue("parentId") == id));
            JSONObject reply = Db.ok("删除成功");
            reply.put("evaluateCount", evaluateCount(comment.getIntValue("type"), comment.getIntValue("referId")));
            return reply;
        });
        s.on("new_report", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject report = new JSONObject();
            report.put("userId", me.getIntValue("id"));
            report.put("type", r.getInt("type", 0));
            report.put("referId", r.getInt("referId", -1));
            for (String key : new String[]{"realName", "cardNumber", "linkWay", "picStr", "content"}) {
                report.put(key, r.get(key) == null ? "" : r.get(key));
            }
            report.put("createTimeStr", Db.now());
            db.insert("reports", report);
            return Db.ok("举报成功，我们会尽快处理");
        });

        // ---------------------------------------------------------------- share
        s.on("get_shareInfo", r -> {
            JSONObject share = share(r.getInt("type", -1), r.getInt("referId", -1));
            if (share == null) return Db.fail("分享内容不存在");
            JSONObject reply = Db.ok(null);
            for (String key : new String[]{"address", "mark", "name", "picUrl", "title", "content", "adPicUrl", "storeName"}) {
                reply.put(key, text(share, key));
            }
            reply.put("referId", share.getIntValue("referId"));
            reply.put("type", share.getIntValue("type"));
            return reply;
        });
        s.on("share_success", r -> {
            int type = r.getInt("type", -1);
            int referId = r.getInt("referId", -1);
            JSONObject me = db.user(r);
            JSONObject log = new JSONObject();
            log.put("userId", me == null ? 0 : me.getIntValue("id"));
            log.put("type", type);
            log.put("referId", referId);
            log.put("createTimeStr", Db.now());
            db.insert("shareLogs", log);
            JSONObject shared = type == 0 ? db.byId("projects", referId) : type == 3 ? db.byId("goods", referId) : null;
            if (shared != null) shared.put("shareCount", shared.getIntValue("shareCount") + 1);
            return Db.ok("分享成功");
        });
        // The text a user copied from a share (mark + address): the share it names.
        s.on("explain_shareInfo", r -> {
            String text = r.get("mark") == null ? "" : r.get("mark").trim();
            JSONObject share = db.first("shares", sh -> !text(sh, "mark").isEmpty()
                    && (text.startsWith(text(sh, "mark") + text(sh, "address")) || text.startsWith(text(sh, "mark"))));
            if (share == null) return Db.fail("没有找到分享内容");
            JSONObject info = new JSONObject();
            info.put("type", share.getIntValue("type"));
            info.put("referId", share.getIntValue("referId"));
            for (String key : new String[]{"title", "content", "adPicUrl", "name", "picUrl", "mark", "address"}) {
                info.put(key, text(share, key));
            }
            JSONObject reply = Db.ok(null);
            reply.put("shareInfo", info);
            return reply;
        });

        // ---------------------------------------------------------------- login and the user's own data
        s.on("my_login_app", r -> {
            String phone = r.get("phone");
            JSONObject user = db.first("users", u -> phone != null && phone.equals(u.getString("phone")));
            if (user == null) return Db.fail("该手机号未注册");
            if (!String.valueOf(r.get("password")).equals(user.getString("password"))) return Db.fail("密码错误");
            return login(user, r.get("pushToken"));
        });
        // type 1 WeChat (openId is the unionid), 2 QQ: an unknown id makes a new user and answers isFirst.
        s.on("my_login_third_platform", r -> {
            int type = r.getInt("type", 0);
            String openId = r.get("openId");
            if (empty(openId)) return Db.fail("授权信息有误");
            String idKey = type == 1 ? "wxOpenId" : "qqOpenId";
            JSONObject user = db.first("users", u -> openId.equals(u.getString(idKey)));
            boolean isFirst = user == null;
            if (isFirst) {
                String name = r.get("name") == null ? "" : r.get("name");
                if (type == 1) name = StandInServer.decode(name);
                user = new JSONObject();
                user.put("type", 0);
                user.put("name", name);
                user.put("picUrl", r.get("pic") == null ? "" : r.get("pic"));
                user.put("phone", "");
                user.put("bindPhone", "");
                user.put(idKey, openId);
                user.put(type == 1 ? "wxName" : "qqName", name);
                user.put(type == 1 ? "wxPicUrl" : "qqPicUrl", user.getString("picUrl"));
                db.insert("users", user);
            }
            JSONObject reply = login(user, r.get("pushToken"));
            reply.put("isFirst", isFirst);
            return reply;
        });
        s.on("my_state", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int myId = me.getIntValue("id");
            List<JSONObject> records = db.where("authentications", a -> a.getIntValue("userId") == myId);
            boolean canSubmit = true;
            for (JSONObject a : records) {
                if (a.getIntValue("state") != 1) canSubmit = false;
            }
            JSONObject reply = Db.ok(null);
            reply.put("user", userView(me));
            reply.put("list", new JSONArray(new ArrayList<Object>(records)));
            reply.put("isCanSubmit", canSubmit);
            return reply;
        });
        s.on("my_info_detail", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int myId = me.getIntValue("id");
            JSONObject view = userView(me);
            List<JSONObject> donations = db.where("donations", d -> d.getIntValue("userId") == myId);
            List<JSONObject> projects = db.where("projects", p -> p.getIntValue("userId") == myId);
            double raised = 0;
            for (JSONObject p : projects) raised += p.getDoubleValue("raisePrice");
            view.put("donPrice", money(sum(donations)));
            view.put("donCount", String.valueOf(donations.size()));
            view.put("supportCount", String.valueOf(donations.size()));
            view.put("projectCount", String.valueOf(projects.size()));
            view.put("raiseCount", String.valueOf(projects.size()));
            view.put("raisePrice", money(raised));
            view.put("balance", me.getString("balance") == null ? "0" : me.getString("balance"));
            view.put("exchangeCount", String.valueOf(db.where("orders", o -> o.getIntValue("userId") == myId).size()));
            view.put("collectCount", String.valueOf(db.where("collections", c -> c.getIntValue("userId") == myId).size()));
            JSONObject reply = Db.ok(null);
            reply.put("user", view);
            reply.put("levelStr", "您当前的等级：" + (text(me, "userLevelName").isEmpty() ? "暂无" : text(me, "userLevelName"))
                    + "，累计爱心" + view.getString("donPrice") + "元，爱心次数" + donations.size() + "次");
            reply.put("notifyCount", String.valueOf(db.where("notices", n -> n.getIntValue("userId") == myId
                    && n.getIntValue("isRead") == 0).size()));
            return reply;
        });
        // Modify_my_info: colunms names the column(s) by the app's type codes, params holds the value(s).
        s.on("my_new_mod_user", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            String colunms = r.get("colunms");
            if (empty(colunms)) return Db.fail("没有要修改的内容");
            String value = r.get("params") == null ? "" : r.get("params");
            String[] columns = colunms.split(",");
            String[] values = columns.length == 1 ? new String[]{value} : value.split(",", -1);
            if (values.length != columns.length) return Db.fail("参数有误");
            for (int i = 0; i < columns.length; i++) {
                String v = values[i];
                switch (columns[i]) {
                    case "pic":
                        me.put("pic", v);
                        me.put("picUrl", url(v));
                        break;
                    case "background_pic":
                        me.put("backgroundPic", v);
                        me.put("backgroundPicUrl", url(v));
                        break;
                    case "volunteer_count":
                        try {
                            me.put("volunteerCount", Integer.parseInt(v.trim()));
                        } catch (NumberFormatException e) {
                            return Db.fail("请输入正确的人数");
                        }
                        break;
                    case "is_on":
                        me.put("isOn", v);
                        break;
                    case "is_push":
                        me.put("isPush", v);
                        break;
                    case "service_phone":
                        me.put("servicePhone", v);
                        break;
                    case "authen_address":
                        me.put("authenAddress", v);
                        break;
                    case "type":
                        try {
                            me.put("type", Integer.parseInt(v.trim()));
                        } catch (NumberFormatException e) {
                            return Db.fail("身份类型有误");
                        }
                        break;
                    case "name":
                    case "sign":
                    case "content":
                    case "province":
                    case "city":
                    case "area":
                        me.put(columns[i], v);
                        break;
                    default:
                        return Db.fail("不能修改" + columns[i]);
                }
            }
            return Db.ok("修改成功");
        });
        // The profile introduction: text and pictures (saveNames, comma list; the first is shown).
        s.on("mod_content", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            String contentPic = r.get("contentPic") == null ? "" : r.get("contentPic");
            me.put("content", r.get("content") == null ? "" : r.get("content"));
            // No picture: no contentPic/contentPicUrl keys (the editor takes any URL it is given for a picture).
            me.put("contentPic", contentPic.isEmpty() ? null : contentPic);
            me.put("contentPicUrl", contentPic.isEmpty() ? null : url(contentPic.split(",")[0]));
            return Db.ok("保存成功");
        });
        s.on("get_content", r -> {
            int referId = r.getInt("referId", -1);
            JSONObject content = db.first("contents", c -> c.getIntValue("referId") == referId);
            if (content == null) return Db.fail("内容不存在");
            JSONObject reply = new JSONObject(new LinkedHashMap<String, Object>(content));
            reply.put("success", true);
            return reply;
        });

        // ---------------------------------------------------------------- publishing
        // An illness help can be started only when none of the user's is pending or running.
        s.on("get_doing", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject doing = db.first("projects", p -> p.getIntValue("userId") == me.getIntValue("id")
                    && p.getIntValue("type") == 0 && p.getIntValue("state") <= 2);
            if (doing != null) return Db.fail("您有正在进行中的求助项目，暂不能发起新的求助");
            return Db.ok(null);
        });
        s.on("get_isFirst", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int myId = me.getIntValue("id");
            JSONObject reply = Db.ok(null);
            reply.put("isFirstPerson", db.first("projects", p -> p.getIntValue("userId") == myId && p.getIntValue("type") == 0) == null);
            reply.put("isFirstClub", db.first("projects", p -> p.getIntValue("userId") == myId && p.getIntValue("type") != 0) == null);
            return reply;
        });
        s.on("new_activity", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            int type = r.getInt("type", -1);
            if (type < 0 || type > 2) return Db.fail("项目类型有误");
            JSONObject p = new JSONObject();
            p.put("userId", me.getIntValue("id"));
            p.put("type", type);
            p.put("activityType", type == 0 ? 0 : 1);
            p.put("activityTypeStr", type == 0 ? "大病求助" : "爱心活动");
            p.put("price", "0");
            p.put("raisePrice", "0");
            p.put("state", 2);
            p.put("stateStr", type == 1 ? "报名中" : "筹款中");
            p.put("auditState", 0);
            p.put("isJoin", 1);
            p.put("isTime", 1);
            p.put("joinedCount", "0");
            p.put("supportCount", "0");
            p.put("collectCount", "0");
            p.put("shareCount", 0);
            p.put("activityInfoId", 0);
            p.put("activityReasonId", 0);
            p.put("activityReceiveId", 0);
            p.put("beginTimeStr", "");
            p.put("endTimeStr", "");
            p.put("stopTimeStr", "");
            p.put("address", "");
            p.put("activityRule", "");
            p.put("executeNameList", new JSONArray());
            p.put("createTimeStr", Db.now());
            fillProject(p, r);
            db.insert("projects", p);
            JSONObject reply = Db.ok("发布成功");
            reply.put("id", p.getIntValue("id"));
            return reply;
        });
        s.on("mod_activity", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject p = db.byId("projects", r.getInt("id", -1));
            if (p == null) return Db.fail("项目不存在");
            if (p.getIntValue("userId") != me.getIntValue("id")) return Db.fail("只能修改自己的项目");
            fillProject(p, r);
            JSONObject activity = new JSONObject(new LinkedHashMap<String, Object>(p));
            activity.put("userName", text(me, "name"));
            activity.put("userPicUrl", text(me, "picUrl"));
            JSONObject reply = Db.ok("修改成功");
            reply.put("activity", activity);
            return reply;
        });
        // Executing organisations to pick: authenticated companies, organisations and governments by name.
        s.on("list_user", r -> {
            String name = r.get("name");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : db.where("users", u -> u.getIntValue("type") != 0 && !text(u, "authenName").isEmpty()
                    && (empty(name) || text(u, "authenName").contains(name)))) {
                JSONObject row = new JSONObject();
                row.put("id", u.getIntValue("id"));
                row.put("name", text(u, "name"));
                row.put("authenName", text(u, "authenName"));
                row.put("picUrl", text(u, "picUrl"));
                rows.add(row);
            }
            return db.page(rows, r);
        });
        // Sign-up rules to pick; the screen shows each under authenName.
        s.on("list_activityRule", r -> {
            String name = r.get("name");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject rule : db.where("activityRules", x -> empty(name) || text(x, "name").contains(name))) {
                JSONObject row = new JSONObject();
                row.put("id", rule.getIntValue("id"));
                row.put("name", text(rule, "name"));
                row.put("authenName", text(rule, "name"));
                rows.add(row);
            }
            return db.page(rows, r);
        });
        s.on("new_company", r -> {
            JSONObject me = db.user(r);
            if (me == null) return Db.fail("请先登录");
            JSONObject company = new JSONObject();
            company.put("userId", me.getIntValue("id"));
            for (String key : new String[]{"name", "contact", "phone", "province", "city", "area", "address", "intro"}) {
                company.put(key, r.get(key) == null ? "" : r.get(key));
            }
            JSONArray pics = list(r.get("pic"));
            company.put("pics", pics);
            company.put("picUrls", urls(pics));
            company.put("state", 0);
            company.put("createTimeStr", Db.now());
            db.insert("companies", company);
            return Db.ok("提交成功，请等待审核");
        });

        // ---------------------------------------------------------------- WeChat OAuth stand-in
        s.on("access_token", r -> {
            String code = r.get("code");
            JSONObject account = db.first("wechat", w -> code != null && !code.isEmpty() && code.equals(w.getString("code")));
            // An unknown, empty or already exchanged code gets errcode 40029. The error object
            // here also carries success and info keys, whereas WeChat's own error replies hold
            // only errcode and errmsg.
            if (account == null) return wechatError(40029, "invalid code");
            // A code is good for one exchange.
            account.put("code", "");
            account.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
            // Unlike WeChat's reply, this one has no refresh_token. expires_in is always 7200, but
            // the stub never expires the token: it stays valid until a later exchange for the same
            // row replaces it.
            JSONObject reply = new JSONObject();
            reply.put("access_token", account.getString("accessToken"));
            reply.put("expires_in", 7200);
            reply.put("openid", text(account, "openid"));
            reply.put("scope", "snsapi_userinfo");
            // WeChat includes unionid only for apps bound to an open platform account. This stub
            // always sends the key, as "" when the row has no unionid.
            reply.put("unionid", text(account, "unionid"));
            return reply;
        });
        s.on("userinfo", r -> {
            String token = r.get("access_token");
            String openid = r.get("openid");
            JSONObject account = db.first("wechat", w -> token != null && token.equals(w.getString("accessToken")));
            if (account == null) return wechatError(40001, "invalid credential, access_token is invalid");
            if (!text(account, "openid").equals(openid)) return wechatError(40003, "invalid openid");
            // WeChat's userinfo reply also gives sex, province, city, country and privilege. This
            // stub returns only openid, unionid, nickname and headimgurl, and any lang parameter
            // has no effect.
            JSONObject reply = new JSONObject();
            reply.put("openid", openid);
            reply.put("unionid", text(account, "unionid"));
            reply.put("nickname", text(account, "nickname"));
            reply.put("headimgurl", text(account, "headimgurl"));
            return reply;
        });
    }

    // ---------------------------------------------------------------- replies built from rows

    /** A user as others may see it: no password, token or login ids; text keys never null. */
    private JSONObject userView(JSONObject user) {
        JSONObject view = new JSONObject(new LinkedHashMap<String, Object>(user));
        for (String secret : new String[]{"password", "token", "pushToken", "wxOpenId", "qqOpenId"}) view.remove(secret);
        for (String key : USER_TEXTS) {
            if (view.get(key) == null) view.put(key, "");
        }
        if (view.get("authenPicUrl") == null) view.put("authenPicUrl", new JSONArray());
        if (view.get("authenPics") == null) view.put("authenPics", new JSONArray());
        if (view.get("auditState") == null) view.put("auditState", 0);
        int type = user.getIntValue("type");
        view.put("type", type);
        view.put("typeStr", type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "");
        int id = user.getIntValue("id");
        view.put("isAuthen", db.first("authentications", a -> a.getIntValue("userId") == id && a.getIntValue("state") == 2) != null ? "1" : "0");
        return view;
    }

    /** A login: a new token each time; the reply's user carries it. */
    private JSONObject login(JSONObject user, String pushToken) {
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        if (!empty(pushToken)) user.put("pushToken", pushToken);
        JSONObject view = userView(user);
        view.put("token", user.getString("token"));
        JSONObject reply = Db.ok("登录成功");
        reply.put("user", view);
        return reply;
    }

    /** A project as the lists show it (ProjectInfo): referId is the project's id. */
    private JSONObject projectInfo(JSONObject p) {
        JSONObject owner = ownerOf(p);
        int id = p.getIntValue("id");
        JSONArray pics = urls(p.getJSONArray("pics"));
        JSONObject info = new JSONObject();
        info.put("referId", id);
        info.put("title", text(p, "name"));
        info.put("userName", text(owner, "name"));
        info.put("userPic", text(owner, "picUrl"));
        info.put("createDate", text(p, "createTimeStr"));
        info.put("activityType", activityType(p));
        info.put("activityTypeStr", activityType(p) == 0 ? "大病求助" : "爱心活动");
        info.put("joinType", p.getIntValue("type"));
        info.put("price", p.getString("price") == null ? "0" : p.getString("price"));
        info.put("raisePrice", p.getString("raisePrice") == null ? "0" : p.getString("raisePrice"));
        info.put("donCount", String.valueOf(db.where("donations", d -> d.getIntValue("activityId") == id).size()));
        info.put("joinCount", text(p, "joinCountStr"));
        info.put("joinedCount", p.getString("joinedCount") == null ? "0" : p.getString("joinedCount"));
        info.put("isHasDetail", 1);
        info.put("pics", pics);
        info.put("pics2", new JSONArray(new ArrayList<Object>(pics)));
        info.put("state", String.valueOf(p.getIntValue("state")));
        return info;
    }

    /** Sets a project's keys from the new_activity / mod_activity params that were sent. */
    private void fillProject(JSONObject p, Request r) {
        if (r.get("name") != null) p.put("name", r.get("name"));
        if (r.get("content") != null) p.put("content", r.get("content"));
        if (r.get("price") != null) p.put("price", r.get("price"));
        if (r.get("picStr") != null) {
            JSONArray pics = list(r.get("picStr"));
            p.put("pics", pics);
            p.put("picUrls", urls(pics));
            p.put("picUrl", pics.isEmpty() ? "" : url(pics.getString(0)));
        }
        if (r.get("isJoin") != null) p.put("isJoin", r.getInt("isJoin", 1));
        if (r.get("joinCount") != null) p.put("joinCount", r.get("joinCount"));
        p.put("joinCountStr", p.getIntValue("isJoin") == 0 ? text(p, "joinCount") : "不限");
        if (r.get("isTime") != null) p.put("isTime", r.getInt("isTime", 1));
        if (r.get("beginTime") != null) p.put("beginTimeStr", r.get("beginTime"));
        if (r.get("endTime") != null) p.put("endTimeStr", r.get("endTime"));
        if (r.get("stopTime") != null) p.put("stopTimeStr", r.get("stopTime"));
        if (r.get("address") != null) p.put("address", r.get("address"));
        if (r.get("executeName") != null) p.put("executeNameList", list(r.get("executeName")));
        if (r.get("activityRule") != null) p.put("activityRule", r.get("activityRule"));
    }

    private JSONObject adView(JSONObject ad) {
        JSONObject view = new JSONObject();
        view.put("picUrl", text(ad, "picUrl"));
        view.put("adType", ad.getIntValue("adType"));
        view.put("link", text(ad, "link"));
        return view;
    }

    /** The home totals: four lists of {name, sumCount}, nine entries in the order the home screen reads. */
    private void putTotals(JSONObject reply) {
        Set<Integer> companyUsers = new HashSet<>();
        for (Object c : db.table("companies")) companyUsers.add(((JSONObject) c).getIntValue("userId"));
        int thanks = db.table("companies").size();
        List<JSONObject> helps = db.where("projects", p -> p.getIntValue("type") == 0);
        double helpRaised = 0;
        for (JSONObject p : helps) helpRaised += p.getDoubleValue("raisePrice");
        List<JSONObject> activities = db.where("projects", p -> p.getIntValue("type") != 0);
        int joins = 0;
        for (JSONObject p : activities) {
            int id = p.getIntValue("id");
            joins += p.getIntValue("joinedCount") + db.where("donations", d -> d.getIntValue("activityId") == id).size();
        }
        Set<Integer> donors = new HashSet<>();
        double donated = 0;
        for (Object o : db.table("donations")) {
            donors.add(((JSONObject) o).getIntValue("userId"));
            donated += ((JSONObject) o).getDoubleValue("price");
        }
        reply.put("companyDataSets", totals("答谢企业", companyUsers.size(), "答谢次数", thanks));
        reply.put("personDataSets", totals("求助次数", helps.size(), "筹款金额", helpRaised));
        reply.put("clubDataSets", totals("爱心活动", activities.size(), "参与次数", joins));
        JSONArray dataSets = totals("爱心人数", donors.size(), "爱心善款", donated);
        dataSets.addAll(totals("企业答谢", thanks, null, 0));
        reply.put("dataSets", dataSets);
    }

    private static JSONArray totals(String name1, double count1, String name2, double count2) {
        JSONArray list = new JSONArray();
        JSONObject first = new JSONObject();
        first.put("name", name1);
        first.put("sumCount", count1);
        list.add(first);
        if (name2 != null) {
            JSONObject second = new JSONObject();
            second.put("name", name2);
            second.put("sumCount", count2);
            list.add(second);
        }
        return list;
    }

    /** The latest donations as the home flipper's lines. */
    private JSONArray carousels() {
        JSONArray list = new JSONArray();
        for (JSONObject d : newestFirst(db.where("donations", d -> true))) {
            if (list.size() == 10) break;
            JSONObject donor = db.byId("users", d.getIntValue("userId"));
            JSONObject project = db.byId("projects", d.getIntValue("activityId"));
            boolean anon = d.getIntValue("isAnon") == 1 || donor == null;
            String name = anon ? "爱心人士" : text(donor, "name");
            JSONObject line = new JSONObject();
            line.put("fullUserName", name);
            line.put("userName", name.length() > 5 ? name.substring(0, 5) + "..." : name);
            line.put("content", "支持了" + (project == null ? "公益项目" : "“" + text(project, "name") + "”")
                    + money(d.getDoubleValue("price")) + "元");
            line.put("type", anon ? 4 : donor.getIntValue("type"));
            list.add(line);
        }
        return list;
    }

    /** The three home sections with their first three projects, as their "more" lists give them. */
    private JSONArray sections() {
        List<JSONObject> rows = db.where("sections", x -> true);
        if (rows.isEmpty()) {
            rows.add(section("person", "大病求助"));
            rows.add(section("join", "轻松参与"));
            rows.add(section("dynamic", "项目展示"));
        }
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            String key = text(row, "key");
            JSONArray projects = new JSONArray();
            for (JSONObject p : newestFirst(db.where("projects", p -> "dynamic".equals(key)
                    || ("person".equals(key) && activityType(p) == 0) || ("join".equals(key) && activityType(p) == 1)))) {
                if (projects.size() < 3) projects.add(projectInfo(p));
            }
            JSONObject section = new JSONObject();
            section.put("key", key);
            section.put("name", text(row, "name"));
            section.put("state", row.getIntValue("state"));
            section.put("projects", projects);
            list.add(section);
        }
        return list;
    }

    private static JSONObject section(String key, String name) {
        JSONObject section = new JSONObject();
        section.put("key", key);
        section.put("name", name);
        section.put("state", 0);
        return section;
    }

    /**
     * The love ranking of one user type (type 0 person, 1 company, 2 organisation) by orderBy 0 the sum
     * donated, 1 the number of donations, 2 support (donations to the user's projects), in the window of
     * timeIndex (0 today, 1 this week, 2 this month, 3 this year, 4 all) and beginTime/endTime. rank 1 is
     * the highest; sort 1 lists the ranks backwards.
     */
    private JSONObject loveIndex(Request r) {
        int type = r.getInt("type", 0);
        int orderBy = r.getInt("orderBy", 0);
        String[] window = window(r.getInt("timeIndex", -1));
        String from = max(window[0], r.get("beginTime"));
        String to = min(window[1], r.get("endTime"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : db.where("users", u -> u.getIntValue("type") == type)) {
            int id = u.getIntValue("id");
            List<JSONObject> made = db.where("donations", d -> d.getIntValue("userId") == id && inWindow(d, from, to));
            int support = 0;
            for (JSONObject p : db.where("projects", p -> p.getIntValue("userId") == id)) {
                int pid = p.getIntValue("id");
                support += db.where("donations", d -> d.getIntValue("activityId") == pid && inWindow(d, from, to)).size();
            }
            JSONObject row = new JSONObject();
            row.put("userId", id);
            row.put("name", text(u, "name"));
            row.put("sign", text(u, "sign"));
            row.put("userLevelName", text(u, "userLevelName"));
            row.put("picUrl", text(u, "picUrl"));
            row.put("donPrice", sum(made));
            row.put("donCount", made.size());
            row.put("count", String.valueOf(support));
            rows.add(row);
        }
        String key = orderBy == 1 ? "donCount" : orderBy == 2 ? "count" : "donPrice";
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byValue = Double.compare(b.getDoubleValue(key), a.getDoubleValue(key));
                return byValue != 0 ? byValue : Integer.compare(a.getIntValue("userId"), b.getIntValue("userId"));
            }
        });
        for (int i = 0; i < rows.size(); i++) rows.get(i).put("rank", String.valueOf(i + 1));
        JSONObject own = null;
        int userId = r.getInt("userId", -1);
        for (JSONObject row : rows) {
            if (row.getIntValue("userId") == userId) own = row;
        }
        if (r.getInt("sort", 0) == 1) Collections.reverse(rows);
        JSONObject reply = db.page(rows, r);
        reply.put("isHasUser", own != null);
        if (own != null) reply.put("user", new JSONObject(new LinkedHashMap<String, Object>(own)));
        return reply;
    }

    /** [from, to] dates (yyyy-MM-dd, null for open) of a love ranking timeIndex. */
    private static String[] window(int timeIndex) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar now = Calendar.getInstance();
        String today = day.format(now.getTime());
        Calendar start = Calendar.getInstance();
        switch (timeIndex) {
            case 0:
                return new String[]{today, today};
            case 1:
                start.setFirstDayOfWeek(Calendar.MONDAY);
                start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                if (start.after(now)) start.add(Calendar.DAY_OF_MONTH, -7);
                return new String[]{day.format(start.getTime()), today};
            case 2:
                start.set(Calendar.DAY_OF_MONTH, 1);
                return new String[]{day.format(start.getTime()), today};
            case 3:
                start.set(Calendar.DAY_OF_YEAR, 1);
                return new String[]{day.format(start.getTime()), today};
            default:
                return new String[]{null, null};
        }
    }

    private static boolean inWindow(JSONObject row, String from, String to) {
        String day = left(text(row, "createTimeStr"), 10);
        return (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0);
    }

    /** The share of a project (0), a profile (1, 2) or goods (3), made once with its own mark and address. */
    private JSONObject share(int type, int referId) {
        JSONObject share = new JSONObject();
        if (type == 0) {
            JSONObject p = db.byId("projects", referId);
            if (p == null) return null;
            JSONArray pics = urls(p.getJSONArray("pics"));
            share.put("title", text(p, "name"));
            share.put("content", left(text(p, "content"), 60));
            share.put("name", text(ownerOf(p), "name"));
            share.put("picUrl", pics.isEmpty() ? "" : pics.getString(0));
            share.put("adPicUrl", share.getString("picUrl"));
            share.put("storeName", "");
        } else if (type == 1 || type == 2) {
            JSONObject u = db.byId("users", referId);
            if (u == null) return null;
            share.put("title", text(u, "name") + "的爱心主页");
            share.put("content", text(u, "sign"));
            share.put("name", text(u, "name"));
            share.put("picUrl", text(u, "picUrl"));
            share.put("adPicUrl", text(u, "picUrl"));
            share.put("storeName", "");
        } else if (type == 3) {
            JSONObject g = db.byId("goods", referId);
            if (g == null) return null;
            JSONArray pics = g.getJSONArray("picUrls");
            String storeName = text(g, "storeName").isEmpty() ? text(db.byId("users", g.getIntValue("storeUserId")), "name") : text(g, "storeName");
            share.put("title", text(g, "name"));
            share.put("content", left(text(g, "content"), 60));
            share.put("name", text(g, "name"));
            share.put("picUrl", pics == null || pics.isEmpty() ? "" : pics.getString(0));
            share.put("adPicUrl", share.getString("picUrl"));
            share.put("storeName", storeName);
        } else {
            return null;
        }
        JSONObject row = db.first("shares", sh -> sh.getIntValue("type") == type && sh.getIntValue("referId") == referId);
        if (row == null) {
            String mark;
            do {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 6; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
                mark = "#VV" + code + "#";
            } while (markTaken(mark));
            row = new JSONObject();
            row.put("type", type);
            row.put("referId", referId);
            row.put("mark", mark);
            row.put("address", s.baseUrl() + "share/" + mark.substring(1, mark.length() - 1));
            db.insert("shares", row);
        }
        row.putAll(share);
        return row;
    }

    private boolean markTaken(String mark) {
        return db.first("shares", sh -> mark.equals(sh.getString("mark"))) != null;
    }

    private static JSONObject wechatError(int code, String message) {
        JSONObject reply = new JSONObject();
        reply.put("errcode", code);
        reply.put("errmsg", message);
        reply.put("success", false);
        reply.put("info", "微信授权失败");
        return reply;
    }

    // ---------------------------------------------------------------- small helpers

    private JSONObject ownerOf(JSONObject project) {
        return db.byId("users", project.getIntValue("userId"));
    }

    private static int activityType(JSONObject project) {
        return project.getIntValue("type") == 0 ? 0 : 1;
    }

    private boolean isFans(int userId, int fansId) {
        return db.first("fans", f -> f.getIntValue("userId") == userId && f.getIntValue("fansId") == fansId) != null;
    }

    private JSONObject praiseOf(int type, int referId, int userId) {
        return db.first("praises", p -> p.getIntValue("type") == type && p.getIntValue("referId") == referId
                && p.getIntValue("userId") == userId);
    }

    private int praiseCount(int type, int referId) {
        return db.where("praises", p -> p.getIntValue("type") == type && p.getIntValue("referId") == referId).size();
    }

    /** Top-level comments on a thing. */
    private int evaluateCount(int type, int referId) {
        return db.where("comments", c -> c.getIntValue("type") == type && c.getIntValue("referId") == referId
                && c.getIntValue("parentId") == 0).size();
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(b.getIntValue("id"), a.getIntValue("id"));
            }
        });
        return rows;
    }

    private static double sum(List<JSONObject> donations) {
        double total = 0;
        for (JSONObject d : donations) total += d.getDoubleValue("price");
        return total;
    }

    /** An amount as text: 12.0 → "12", 12.5 → "12.5". */
    private static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(Math.round(amount * 100) / 100.0);
    }

    /** A comma list as an array ("" gives none). */
    private static JSONArray list(String csv) {
        JSONArray list = new JSONArray();
        if (csv == null) return list;
        for (String item : csv.split(",")) {
            if (!item.trim().isEmpty()) list.add(item.trim());
        }
        return list;
    }

    /** The URL an upload's saveName is served at (a URL stays as it is). */
    private String url(String saveName) {
        return saveName == null || saveName.isEmpty() || saveName.startsWith("http") ? (saveName == null ? "" : saveName)
                : s.baseUrl() + "upload/" + saveName;
    }

    private JSONArray urls(JSONArray saveNames) {
        JSONArray urls = new JSONArray();
        if (saveNames != null) {
            for (Object name : saveNames) urls.add(url(String.valueOf(name)));
        }
        return urls;
    }

    private static String text(JSONObject row, String key) {
        return row == null || row.getString(key) == null ? "" : row.getString(key);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String left(String s, int n) {
        return s.length() > n ? s.substring(0, n) : s;
    }

    private static String max(String a, String b) {
        if (empty(a)) return empty(b) ? null : b;
        return empty(b) || a.compareTo(b) >= 0 ? a : b;
    }

    private static String min(String a, String b) {
        if (empty(a)) return empty(b) ? null : b;
        return empty(b) || a.compareTo(b) <= 0 ? a : b;
    }
}
