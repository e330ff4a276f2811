/*
 * The stand-in server's endpoints of the mine, settings, account and store screens (ui/mine, ui/appreciation).
 *
 * Tables and keys read and written here:
 * - users (shared): id, phone, bindPhone, password, token, type 0 person/1 company/2 org/3 government,
 *   typeStr, name, picUrl, userLevelName, balance (VV coins, a number), auditState 0 none/1 in review/
 *   2 refused/3 passed, authenName, authenAddress, linkMan, linkPhone, cardNumber, authenCode,
 *   authenPic (saveNames, comma separated), authenPics [saveName], authenPicUrl [url],
 *   wxOpenId/wxName/wxPicUrl (third-party type 1), qqOpenId/qqName/qqPicUrl (type 2). Register adds a
 *   row with these and userCode, sign, content, isStar, isAuthen, isOn, isPush, province, city, area.
 * - codes: {id, kind "img"/"sms"/"voice", key (the image key or the phone), type (the purpose the app
 *   sends: "0" register/bind/change phone, "1" forgotten password), code, createTimeStr}. Each code is
 *   also printed to the log.
 * - goods (shared): id, name, productTypeId, storeUserId, storeName, storePicUrl, cityStr, price (yuan),
 *   exchangePrice (VV coins), picUrls [url], content, productRule, phone, quantity (left in stock),
 *   exchangeQuantity (exchanged so far), maxQuantity (per user, 0 or missing for no limit), beginTimeStr,
 *   endTimeStr ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm"), shareCount, isHot (1 shows it on the store page).
 * - goodsTypes {id, name}; storeAds {id, adType, link, picUrl}; goodsAddresses {id, productId, province,
 *   city, area, address, name, phone, lat, lng}.
 * - orders: {id, userId, productId, orderNumber, quantity, price, totalPrice, createTimeStr,
 *   items [{exchangeNumber, state "0" unused/"1" used, storeName, exchangeTimeStr}]}; the order's state
 *   (0 unused, 1 expiring within 7 days, 2 used, 3 expired) and commentState (0 none, 1 can rate,
 *   2 rated) are computed from its items, the goods' end time and goodsComments.
 * - goodsComments {id, orderId, productId, userId, content, star, pic, picUrl [url], createTimeStr}.
 * - coinRecords {id, userId, type "0" gained/"1" spent, remark, balance (the amount), createTimeStr}.
 * - collections (shared): id, userId, type 0 project/1 goods, referId. projects (shared) are read for
 *   the collected-projects list.
 * - questionTypes {id, name}; questions {id, questionTypeId, title, content (HTML)}.
 * - suggestions {id, userId, suggestion, contact, picStr, picUrl [url], createTimeStr}.
 * - authentications {id, userId, title, content, createTimeStr, state 0 in review/1 refused/2 passed}.
 * - about (an object, not a table): showGovernment, whether registering as a government is offered.
 */
package weicharity.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class MineEndpoints {
    private static final Random random = new Random();
    private static final String[] TYPE_NAMES = {"个人", "企业", "机构", "政府"};
    private static final String[] ORDER_STATES = {"未使用", "即将过期", "已使用", "已过期"};
    /** The image key is handed to the app with this prefix, which the app appends to create_img_code. */
    private static final String KEY_PREFIX = "?key=";

    static void register(StandInServer s, Db db) {
        // ---- verification codes ----
        // get_img_code: a new image code under a new key; the picture is served by create_img_code.
        s.on("get_img_code", r -> {
            String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            String code = digits(4);
            saveCode(db, "img", key, "", code);
            System.out.println("[stand-in server] code for image " + key + ": " + code);
            JSONObject reply = Db.ok(null);
            reply.put("key", KEY_PREFIX + key);
            return reply;
        });
        s.on("create_img_code", r -> {
            JSONObject row = code(db, "img", imageKey(r.get("key")), "");
            if (row == null) return Db.fail("图形验证码已失效");
            return Db.raw(picture(row.getString("code")), "image/gif");
        });
        // my_Code: an SMS code, after the image code typed for the key.
        s.on("my_Code", r -> {
            String phone = r.get("phone");
            JSONObject img = code(db, "img", imageKey(r.get("key")), "");
            String imgCode = r.get("imgCode");
            if (img == null || imgCode == null || !img.getString("code").equalsIgnoreCase(imgCode.trim())) {
                return Db.fail("图形验证码错误");
            }
            return sendCode(db, "sms", phone, type(r));
        });
        s.on("send_validate_code", r -> sendCode(db, "sms", r.get("phone"), type(r)));
        s.on("send_voice_code", r -> sendCode(db, "voice", r.get("phone"), type(r)));

        // ---- account ----
        s.on("get_user_type", r -> {
            JSONObject about = s.data().getJSONObject("about");
            JSONObject reply = Db.ok(null);
            reply.put("isShow", about != null && about.getBooleanValue("showGovernment"));
            return reply;
        });
        s.on("my_register", r -> {
            String phone = r.get("phone");
            String password = r.get("password");
            if (!isPhone(phone)) return Db.fail("请输入正确的手机号");
            if (password == null || password.length() < 6) return Db.fail("密码长度至少为6位");
            if (byPhone(db, phone) != null) return Db.fail("该手机号已注册");
            if (!checkCode(db, phone, "0", r.get("code"))) return Db.fail("验证码错误");
            int type = Math.max(0, Math.min(3, r.getInt("type", 0)));
            JSONObject user = new JSONObject();
            user.put("phone", phone);
            user.put("bindPhone", phone);
            user.put("password", password);
            user.put("token", UUID.randomUUID().toString().replace("-", ""));
            user.put("type", type);
            user.put("typeStr", TYPE_NAMES[type]);
            user.put("name", "用户" + phone.substring(phone.length() - 4));
            user.put("sign", "");
            user.put("content", "");
            user.put("picUrl", "");
            user.put("userLevelName", "");
            user.put("isStar", 0);
            user.put("balance", 0);
            user.put("isAuthen", "0");
            user.put("auditState", 0);
            user.put("isOn", "1");
            user.put("isPush", "1");
            user.put("province", "");
            user.put("city", "");
            user.put("area", "");
            user.put("createTimeStr", Db.now());
            db.insert("users", user);
            user.put("userCode", String.valueOf(100000 + user.getIntValue("id")));
            useCode(db, phone, "0");
            JSONObject reply = Db.ok("注册成功");
            reply.put("user", publicUser(user));
            return reply;
        });
        s.on("my_forget_pw", r -> {
            String phone = r.get("phone");
            String password = r.get("password");
            if (!isPhone(phone)) return Db.fail("请输入正确的手机号");
            JSONObject user = byPhone(db, phone);
            if (user == null) return Db.fail("该手机号未注册");
            if (!checkCode(db, phone, "1", r.get("code"))) return Db.fail("验证码错误");
            if (password == null || password.length() < 6) return Db.fail("新密码至少为6位");
            if (!password.equals(r.get("rePassword"))) return Db.fail("新密码和确认密码不一致");
            user.put("password", password);
            useCode(db, phone, "1");
            return Db.ok("操作成功");
        });
        // bind_phone: the first phone of an account (isFirst "true", with a password) or a new one
        // in place of oldPhone (isFirst "false").
        s.on("bind_phone", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            String phone = r.get("phone");
            boolean first = "true".equals(r.get("isFirst"));
            if (!isPhone(phone)) return Db.fail("请输入正确的手机号");
            if (!checkCode(db, phone, "0", r.get("code"))) return Db.fail("验证码错误");
            if (first) {
                String password = r.get("password");
                if (password == null || password.length() < 6) return Db.fail("密码长度至少为6位");
                if (!password.equals(r.get("rePassword"))) return Db.fail("两次输入的密码不同");
            } else if (r.get("oldPhone") == null || !r.get("oldPhone").equals(user.getString("phone"))) {
                return Db.fail("原手机号不正确");
            }
            JSONObject other = byPhone(db, phone);
            if (other != null && other != user) return Db.fail("该手机号已被绑定");
            user.put("phone", phone);
            user.put("bindPhone", phone);
            if (first) user.put("password", r.get("password"));
            useCode(db, phone, "0");
            JSONObject reply = Db.ok("绑定手机号成功");
            reply.put("user", publicUser(user));
            return reply;
        });
        s.on("my_change_phone", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            String phone = r.get("phone");
            if (!isPhone(phone)) return Db.fail("请输入正确的手机号");
            if (!checkCode(db, phone, "0", r.get("code"))) return Db.fail("验证码错误");
            JSONObject other = byPhone(db, phone);
            if (other != null && other != user) return Db.fail("该手机号已被绑定");
            user.put("phone", phone);
            user.put("bindPhone", phone);
            useCode(db, phone, "0");
            JSONObject reply = Db.ok("更换手机号成功");
            reply.put("user", publicUser(user));
            return reply;
        });
        // Third-party accounts: type 1 WeChat, 2 QQ.
        s.on("bind_thrid", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            String prefix = thirdPrefix(r.get("type"));
            String openId = r.get("openId");
            if (prefix == null || openId == null || openId.isEmpty()) return Db.fail("参数错误");
            JSONObject other = db.first("users", u -> openId.equals(u.getString(prefix + "OpenId")));
            if (other != null && other != user) return Db.fail("该账号已绑定其他用户");
            user.put(prefix + "OpenId", openId);
            user.put(prefix + "Name", r.get("name") == null ? "" : r.get("name"));
            user.put(prefix + "PicUrl", r.get("pic") == null ? "" : r.get("pic"));
            JSONObject reply = Db.ok("绑定成功");
            reply.put("user", publicUser(user));
            return reply;
        });
        s.on("unbind_thrid", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            String prefix = thirdPrefix(r.get("type"));
            if (prefix == null || user.getString(prefix + "OpenId") == null) return Db.fail("未绑定该账号");
            user.remove(prefix + "OpenId");
            user.put(prefix + "Name", "");
            user.put(prefix + "PicUrl", "");
            JSONObject reply = Db.ok("解绑成功");
            reply.put("user", publicUser(user));
            return reply;
        });
        // my_identify: the verification form; it goes into review (auditState 1) with a record.
        s.on("my_identify", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            int state = user.getIntValue("auditState");
            if (state == 1) return Db.fail("认证审核中，请耐心等待");
            if (state == 3) return Db.fail("已通过认证");
            String[] keys = {"authenName", "authenAddress", "linkMan", "linkPhone", "cardNumber", "authenCode"};
            for (String key : keys) {
                user.put(key, r.get(key) == null ? "" : r.get(key));
            }
            JSONArray pics = new JSONArray();
            JSONArray urls = new JSONArray();
            for (String name : csv(r.get("authenPic"))) {
                pics.add(name);
                urls.add(s.baseUrl() + "upload/" + name);
            }
            user.put("authenPic", r.get("authenPic") == null ? "" : r.get("authenPic"));
            user.put("authenPics", pics);
            user.put("authenPicUrl", urls);
            user.put("auditState", 1);
            JSONObject record = new JSONObject();
            record.put("userId", user.getIntValue("id"));
            record.put("title", "提交认证");
            record.put("content", "认证资料已提交，等待审核");
            record.put("createTimeStr", Db.now());
            record.put("state", 0);
            db.insert("authentications", record);
            return Db.ok("提交成功，请等待审核");
        });

        // ---- store ----
        s.on("appreciate", r -> {
            List<JSONObject> hot = db.where("goods", g -> g.getIntValue("isHot") == 1);
            sortNewest(hot);
            JSONArray list = new JSONArray();
            for (JSONObject g : hot) list.add(goodsItem(g));
            JSONObject reply = Db.ok(null);
            reply.put("list", list);
            reply.put("ads", new JSONArray(new ArrayList<Object>(db.table("storeAds"))));
            return reply;
        });
        s.on("appreciateClassify", r -> {
            JSONObject reply = Db.ok(null);
            reply.put("types", new JSONArray(new ArrayList<Object>(db.table("goodsTypes"))));
            return reply;
        });
        // appreciateAll: the store's list by its filters; list_goods asks it for one store's goods.
        s.on("appreciateAll", r -> {
            String keyWord = r.get("keyWord");
            String typeId = r.get("productTypeId");
            String city = r.get("city");
            String storeUserId = r.get("storeUserId");
            boolean canExchange = r.getInt("isCanExchange", 0) == 1;
            JSONObject user = db.user(r);
            double balance = user == null ? 0 : user.getDoubleValue("balance");
            List<JSONObject> rows = db.where("goods", g ->
                    (keyWord == null || keyWord.isEmpty() || text(g, "name").contains(keyWord))
                            && (typeId == null || typeId.isEmpty() || typeId.equals(text(g, "productTypeId")))
                            && (city == null || city.isEmpty() || text(g, "cityStr").contains(city))
                            && (storeUserId == null || storeUserId.isEmpty() || storeUserId.equals(text(g, "storeUserId")))
                            && (!canExchange || g.getDoubleValue("exchangePrice") <= balance));
            sortNewest(rows);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : rows) list.add(goodsItem(g));
            return db.page(list, r);
        });
        // my_has_changed_detail: one goods' detail, with what this user may still exchange.
        s.on("my_has_changed_detail", r -> {
            JSONObject g = db.byId("goods", r.getInt("productId", -1));
            if (g == null) return Db.fail("商品不存在");
            JSONObject user = db.user(r);
            JSONObject product = copy(g);
            product.put("picUrls", list(g, "picUrls"));
            for (String key : new String[]{"name", "content", "productRule", "phone", "storeName", "cityStr",
                    "beginTimeStr", "endTimeStr"}) {
                product.put(key, text(g, key));
            }
            product.put("quantity", String.valueOf(g.getIntValue("quantity")));
            product.put("exchangeQuantity", String.valueOf(g.getIntValue("exchangeQuantity")));
            product.put("addressCount", String.valueOf(db.where("goodsAddresses", a -> a.getIntValue("productId") == g.getIntValue("id")).size()));
            product.put("collectCount", String.valueOf(collectors(db, 1, g.getIntValue("id")).size()));
            product.put("shareCount", String.valueOf(g.getIntValue("shareCount")));
            int bought = 0;
            if (user != null) {
                for (JSONObject o : db.where("orders", o -> o.getIntValue("userId") == user.getIntValue("id")
                        && o.getIntValue("productId") == g.getIntValue("id"))) {
                    bought += o.getIntValue("quantity");
                }
            }
            int left = g.getIntValue("quantity");
            int max = g.getIntValue("maxQuantity");
            JSONObject reply = Db.ok(null);
            reply.put("product", product);
            reply.put("isCollect", user != null && !db.where("collections", c -> c.getIntValue("userId") == user.getIntValue("id")
                    && c.getIntValue("type") == 1 && c.getIntValue("referId") == g.getIntValue("id")).isEmpty());
            reply.put("maxQuantity", max > 0 ? max : left);
            reply.put("buyQuantity", bought);
            reply.put("canBuyQuantity", Math.max(0, max > 0 ? Math.min(left, max - bought) : left));
            reply.put("overBuyInfo", max > 0 && max - bought < left
                    ? "每人限兑" + max + "件，您已兑换" + bought + "件" : "库存仅剩" + left + "件");
            reply.put("balance", number(user == null ? 0 : user.getDoubleValue("balance")));
            return reply;
        });
        s.on("my_goods_comment", r -> {
            int productId = r.getInt("productId", -1);
            List<JSONObject> rows = db.where("goodsComments", c -> c.getIntValue("productId") == productId);
            sortNewest(rows);
            List<JSONObject> list = new ArrayList<>();
            int good = 0;
            int stars = 0;
            for (JSONObject c : rows) {
                JSONObject item = new JSONObject();
                JSONObject author = db.byId("users", c.getIntValue("userId"));
                item.put("userPicUrl", author == null ? "" : text(author, "picUrl"));
                item.put("userName", author == null ? "" : text(author, "name"));
                item.put("userLevelName", author == null ? "" : text(author, "userLevelName"));
                item.put("content", text(c, "content"));
                item.put("createTimeStr", text(c, "createTimeStr"));
                item.put("star", String.valueOf(c.getIntValue("star")));
                item.put("picUrl", list(c, "picUrl"));
                list.add(item);
                stars += c.getIntValue("star");
                if (c.getIntValue("star") >= 4) good++;
            }
            JSONObject reply = db.page(list, r);
            reply.put("goodRate", rows.isEmpty() ? "暂无" : Math.round(good * 100.0 / rows.size()) + "%");
            reply.put("star", rows.isEmpty() ? "0" : String.valueOf(Math.round((float) stars / rows.size())));
            return reply;
        });
        s.on("getMy_has_changed_record", r -> {
            int productId = r.getInt("productId", -1);
            List<JSONObject> rows = db.where("orders", o -> o.getIntValue("productId") == productId);
            sortNewest(rows);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : rows) {
                JSONObject item = new JSONObject();
                JSONObject buyer = db.byId("users", o.getIntValue("userId"));
                item.put("userPicUrl", buyer == null ? "" : text(buyer, "picUrl"));
                item.put("userName", buyer == null ? "" : text(buyer, "name"));
                item.put("userLevelName", buyer == null ? "" : text(buyer, "userLevelName"));
                item.put("quantity", String.valueOf(o.getIntValue("quantity")));
                item.put("createTimeStr", text(o, "createTimeStr"));
                list.add(item);
            }
            return db.page(list, r);
        });
        s.on("my_address", r -> {
            int productId = r.getInt("productId", -1);
            JSONObject reply = Db.ok(null);
            reply.put("list", new JSONArray(new ArrayList<Object>(db.where("goodsAddresses", a -> a.getIntValue("productId") == productId))));
            return reply;
        });
        // my_goods_collect: collects the goods (type 1) or the project (type 2), or uncollects it.
        s.on("my_goods_collect", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            int type = r.getInt("type", 1) == 2 ? 0 : 1;
            int id = r.getInt("id", -1);
            if (db.byId(type == 1 ? "goods" : "projects", id) == null) return Db.fail(type == 1 ? "商品不存在" : "项目不存在");
            List<JSONObject> mine = db.where("collections", c -> c.getIntValue("userId") == user.getIntValue("id")
                    && c.getIntValue("type") == type && c.getIntValue("referId") == id);
            if (!mine.isEmpty()) {
                db.table("collections").removeAll(mine);
                return Db.ok("取消收藏成功");
            }
            JSONObject c = new JSONObject();
            c.put("userId", user.getIntValue("id"));
            c.put("type", type);
            c.put("referId", id);
            db.insert("collections", c);
            return Db.ok("收藏成功");
        });
        // my_new_orderInfo: exchanges quantity of the goods for VV coins; answers goods to recommend.
        s.on("my_new_orderInfo", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            JSONObject g = db.byId("goods", r.getInt("productId", -1));
            if (g == null) return Db.fail("商品不存在");
            int quantity = r.getInt("quantity", 0);
            if (quantity < 1) return Db.fail("请选择兑换数量");
            if (expired(g, 0)) return Db.fail("该商品已过期");
            if (quantity > g.getIntValue("quantity")) return Db.fail("库存不足");
            int bought = 0;
            for (JSONObject o : db.where("orders", o -> o.getIntValue("userId") == user.getIntValue("id")
                    && o.getIntValue("productId") == g.getIntValue("id"))) {
                bought += o.getIntValue("quantity");
            }
            int max = g.getIntValue("maxQuantity");
            if (max > 0 && bought + quantity > max) return Db.fail("每人限兑" + max + "件，您已兑换" + bought + "件");
            BigDecimal price = new BigDecimal(number(g.getDoubleValue("exchangePrice")));
            BigDecimal total = price.multiply(BigDecimal.valueOf(quantity));
            BigDecimal balance = new BigDecimal(number(user.getDoubleValue("balance")));
            if (balance.compareTo(total) < 0) return Db.fail("VV币不足");
            user.put("balance", balance.subtract(total));
            g.put("quantity", g.getIntValue("quantity") - quantity);
            g.put("exchangeQuantity", g.getIntValue("exchangeQuantity") + quantity);
            JSONObject order = new JSONObject();
            order.put("userId", user.getIntValue("id"));
            order.put("productId", g.getIntValue("id"));
            order.put("quantity", quantity);
            order.put("price", number(price.doubleValue()));
            order.put("totalPrice", number(total.doubleValue()));
            order.put("createTimeStr", Db.now());
            JSONArray items = new JSONArray();
            for (int i = 0; i < quantity; i++) {
                JSONObject item = new JSONObject();
                item.put("exchangeNumber", digits(10));
                item.put("state", "0");
                item.put("storeName", text(g, "storeName"));
                item.put("exchangeTimeStr", "");
                items.add(item);
            }
            order.put("items", items);
            db.insert("orders", order);
            order.put("orderNumber", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.getIntValue("id"));
            JSONObject record = new JSONObject();
            record.put("userId", user.getIntValue("id"));
            record.put("type", "1");
            record.put("remark", text(g, "name"));
            record.put("balance", number(total.doubleValue()));
            record.put("createTimeStr", Db.now());
            db.insert("coinRecords", record);
            // Recommended: the other goods, those of the same type first, at most four.
            List<JSONObject> others = db.where("goods", o -> o.getIntValue("id") != g.getIntValue("id"));
            sortNewest(others);
            List<JSONObject> sameType = new ArrayList<>();
            for (JSONObject o : others) {
                if (text(o, "productTypeId").equals(text(g, "productTypeId"))) sameType.add(o);
            }
            others.removeAll(sameType);
            sameType.addAll(others);
            JSONArray list = new JSONArray();
            for (JSONObject o : sameType.subList(0, Math.min(4, sameType.size()))) list.add(goodsItem(o));
            JSONObject reply = Db.ok("兑换成功");
            reply.put("list", list);
            return reply;
        });

        // ---- my exchanges ----
        s.on("my_has_changed", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            String state = r.get("state");
            List<JSONObject> rows = new ArrayList<>();
            List<JSONObject> orders = db.where("orders", o -> o.getIntValue("userId") == user.getIntValue("id"));
            sortNewest(orders);
            for (JSONObject o : orders) {
                JSONObject row = orderRow(db, s, o);
                if (state == null || state.isEmpty() || state.equals(row.getString("state"))) rows.add(row);
            }
            return db.page(rows, r);
        });
        s.on("my_has_detail", r -> orderDetail(db, s, r, r.getInt("id", -1)));
        s.on("my_order_detail", r -> orderDetail(db, s, r, r.getInt("orderId", -1)));
        s.on("my_new_comment", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            JSONObject o = db.byId("orders", r.getInt("orderId", -1));
            if (o == null || o.getIntValue("userId") != user.getIntValue("id")) return Db.fail("订单不存在");
            String commentState = orderRow(db, s, o).getString("commentState");
            if ("2".equals(commentState)) return Db.fail("该订单已评价");
            if (!"1".equals(commentState)) return Db.fail("使用后才能评价");
            String content = r.get("content");
            if (content == null || content.trim().isEmpty()) return Db.fail("请输入评论内容");
            JSONObject c = new JSONObject();
            c.put("orderId", o.getIntValue("id"));
            c.put("productId", o.getIntValue("productId"));
            c.put("userId", user.getIntValue("id"));
            c.put("content", content);
            c.put("star", Math.max(0, Math.min(5, r.getInt("star", 0))));
            c.put("pic", r.get("pic") == null ? "" : r.get("pic"));
            JSONArray urls = new JSONArray();
            for (String name : csv(r.get("pic"))) urls.add(s.baseUrl() + "upload/" + name);
            c.put("picUrl", urls);
            c.put("createTimeStr", Db.now());
            db.insert("goodsComments", c);
            return Db.ok("评论成功");
        });
        s.on("my_check_evalu", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            int orderId = r.getInt("orderId", -1);
            JSONObject c = db.first("goodsComments", x -> x.getIntValue("orderId") == orderId
                    && x.getIntValue("userId") == user.getIntValue("id"));
            if (c == null) return Db.fail("暂无评价");
            JSONObject g = db.byId("goods", c.getIntValue("productId"));
            JSONObject comment = new JSONObject();
            comment.put("productPicUrl", g == null ? "" : firstPic(g));
            comment.put("content", text(c, "content"));
            comment.put("star", String.valueOf(c.getIntValue("star")));
            comment.put("picUrl", list(c, "picUrl"));
            JSONObject reply = Db.ok(null);
            reply.put("comment", comment);
            return reply;
        });
        s.on("my_vv_money", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            List<JSONObject> rows = db.where("coinRecords", c -> c.getIntValue("userId") == user.getIntValue("id"));
            sortNewest(rows);
            BigDecimal used = BigDecimal.ZERO;
            for (JSONObject c : rows) {
                if ("1".equals(text(c, "type"))) used = used.add(new BigDecimal(number(c.getDoubleValue("balance"))));
            }
            JSONObject reply = db.page(rows, r);
            reply.put("balance", number(user.getDoubleValue("balance")));
            reply.put("useBalance", number(used.doubleValue()));
            return reply;
        });

        // ---- collections ----
        s.on("my_collections_list_project", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : myCollections(db, user, 0)) {
                JSONObject p = db.byId("projects", c.getIntValue("referId"));
                if (p != null) rows.add(projectRow(db, p, c));
            }
            return db.page(rows, r);
        });
        s.on("my_collections_list_goods", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : myCollections(db, user, 1)) {
                JSONObject g = db.byId("goods", c.getIntValue("referId"));
                if (g == null) continue;
                JSONObject row = new JSONObject();
                row.put("id", String.valueOf(g.getIntValue("id")));
                row.put("collectId", c.getIntValue("id"));
                row.put("name", text(g, "name"));
                row.put("price", text(g, "price"));
                row.put("exchangePrice", text(g, "exchangePrice"));
                row.put("cityStr", text(g, "cityStr"));
                row.put("picUrl", firstPic(g));
                rows.add(row);
            }
            return db.page(rows, r);
        });
        // del_collect: removes the user's collections (by collection id) of the type, 0 projects/1 goods.
        s.on("del_collect", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            int type = r.getInt("type", 0);
            Set<Integer> ids = new HashSet<>();
            for (String id : csv(r.get("ids"))) {
                try {
                    ids.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    // not a collection id
                }
            }
            List<JSONObject> gone = db.where("collections", c -> ids.contains(c.getIntValue("id"))
                    && c.getIntValue("userId") == user.getIntValue("id") && c.getIntValue("type") == type);
            if (gone.isEmpty()) return Db.fail("请选择要删除的收藏");
            db.table("collections").removeAll(gone);
            return Db.ok("删除成功");
        });

        // ---- help and feedback ----
        s.on("my_question1", r -> {
            JSONObject reply = Db.ok(null);
            reply.put("list", new JSONArray(new ArrayList<Object>(db.table("questionTypes"))));
            return reply;
        });
        s.on("my_question2", r -> {
            String typeId = r.get("questionTypeId");
            return db.page(db.where("questions", q -> typeId == null || typeId.equals(text(q, "questionTypeId"))), r);
        });
        s.on("my_question_detail", r -> {
            JSONObject q = db.byId("questions", r.getInt("id", -1));
            if (q == null) return Db.fail("问题不存在");
            JSONObject reply = Db.ok(null);
            reply.put("question", q);
            return reply;
        });
        s.on("my_vv_suggset", r -> {
            JSONObject user = db.user(r);
            if (user == null) return Db.fail("请先登录");
            String suggestion = r.get("suggestion");
            if (suggestion == null || suggestion.trim().isEmpty()) return Db.fail("请填写反馈内容");
            JSONObject row = new JSONObject();
            row.put("userId", user.getIntValue("id"));
            row.put("suggestion", suggestion);
            row.put("contact", r.get("contact") == null ? "" : r.get("contact"));
            row.put("picStr", r.get("picStr") == null ? "" : r.get("picStr"));
            JSONArray urls = new JSONArray();
            for (String name : csv(r.get("picStr"))) urls.add(s.baseUrl() + "upload/" + name);
            row.put("picUrl", urls);
            row.put("createTimeStr", Db.now());
            db.insert("suggestions", row);
            return Db.ok("反馈成功");
        });
    }

    // ---- codes ----

    private static String type(Request r) {
        return r.get("type") == null ? "0" : r.get("type");
    }

    /** Sends an SMS or voice code: type "1" (forgotten password) needs a registered phone, others a new one. */
    private static JSONObject sendCode(Db db, String kind, String phone, String type) {
        if (!isPhone(phone)) return Db.fail("请输入正确的手机号");
        boolean registered = byPhone(db, phone) != null;
        if ("1".equals(type) && !registered) return Db.fail("该手机号未注册");
        if (!"1".equals(type) && registered) return Db.fail("该手机号已注册");
        String code = digits(6);
        saveCode(db, kind, phone, type, code);
        // This stub sends no SMS and places no voice call. The code is only stored in codes and
        // printed here, so whoever tests the app has to read it from the log.
        System.out.println("[stand-in server] " + kind + " code for " + phone + ": " + code);
        return Db.ok("验证码已发送");
    }

    /** Keeps one code per kind, key and type: a new one replaces the old. */
    private static void saveCode(Db db, String kind, String key, String type, String code) {
        JSONObject old = code(db, kind, key, type);
        if (old != null) db.table("codes").remove(old);
        JSONObject row = new JSONObject();
        row.put("kind", kind);
        row.put("key", key);
        row.put("type", type);
        row.put("code", code);
        row.put("createTimeStr", Db.now());
        db.insert("codes", row);
    }

    private static JSONObject code(Db db, String kind, String key, String type) {
        return key == null ? null : db.first("codes", c -> kind.equals(c.getString("kind"))
                && key.equals(c.getString("key")) && type.equals(c.getString("type")));
    }

    /** Whether code is the SMS or the voice code last sent to the phone for the purpose. */
    private static boolean checkCode(Db db, String phone, String type, String code) {
        if (code == null) return false;
        for (String kind : new String[]{"sms", "voice"}) {
            JSONObject row = code(db, kind, phone, type);
            if (row != null && row.getString("code").equals(code.trim())) return true;
        }
        return false;
    }

    /** A code that did its work is gone. */
    private static void useCode(Db db, String phone, String type) {
        db.table("codes").removeAll(db.where("codes", c -> phone.equals(c.getString("key")) && type.equals(c.getString("type"))
                && !"img".equals(c.getString("kind"))));
    }

    private static String imageKey(String key) {
        return key != null && key.startsWith(KEY_PREFIX) ? key.substring(KEY_PREFIX.length()) : key;
    }

    private static String digits(int n) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < n; i++) code.append(random.nextInt(10));
        return code.toString();
    }

    /** Segments a to g of each digit (a top, b top right, c bottom right, d bottom, e bottom left, f top left, g middle). */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    /** The code drawn as seven-segment digits on noise, as a GIF (the app loads it with asGif()). */
    private static byte[] picture(String code) throws java.io.IOException {
        int w = 20 * code.length() + 10;
        BufferedImage img = new BufferedImage(w, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF3F8));
        g.fillRect(0, 0, w, 36);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(w), random.nextInt(36), random.nextInt(w), random.nextInt(36));
        }
        for (int i = 0; i < code.length(); i++) {
            int mask = SEGMENTS[code.charAt(i) - '0'];
            int x = 8 + 20 * i;
            int y = 5 + random.nextInt(5);
            g.setColor(new Color(random.nextInt(100), random.nextInt(100), 80 + random.nextInt(120)));
            if ((mask & 0x01) != 0) g.fillRect(x, y, 12, 3);
            if ((mask & 0x02) != 0) g.fillRect(x + 10, y, 3, 13);
            if ((mask & 0x04) != 0) g.fillRect(x + 10, y + 12, 3, 13);
            if ((mask & 0x08) != 0) g.fillRect(x, y + 22, 12, 3);
            if ((mask & 0x10) != 0) g.fillRect(x, y + 12, 3, 13);
            if ((mask & 0x20) != 0) g.fillRect(x, y, 3, 13);
            if ((mask & 0x40) != 0) g.fillRect(x, y + 11, 12, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "gif", out);
        return out.toByteArray();
    }

    // ---- users ----

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static JSONObject byPhone(Db db, String phone) {
        return db.first("users", u -> phone.equals(u.getString("phone")));
    }

    /** The user as the app may see it: all but the password. */
    private static JSONObject publicUser(JSONObject user) {
        JSONObject copy = copy(user);
        copy.remove("password");
        return copy;
    }

    private static String thirdPrefix(String type) {
        return "1".equals(type) ? "wx" : "2".equals(type) ? "qq" : null;
    }

    // ---- goods and orders ----

    /** A goods row as the store's lists show it (HotInfo): picUrl is the list of pictures. */
    private static JSONObject goodsItem(JSONObject g) {
        JSONObject item = new JSONObject();
        item.put("id", String.valueOf(g.getIntValue("id")));
        item.put("name", text(g, "name"));
        item.put("cityStr", text(g, "cityStr"));
        item.put("price", text(g, "price"));
        item.put("exchangePrice", text(g, "exchangePrice"));
        item.put("picUrl", list(g, "picUrls"));
        return item;
    }

    private static String firstPic(JSONObject g) {
        JSONArray pics = list(g, "picUrls");
        return pics.isEmpty() ? "" : pics.getString(0);
    }

    private static JSONObject orderDetail(Db db, StandInServer s, Request r, int id) {
        JSONObject user = db.user(r);
        if (user == null) return Db.fail("请先登录");
        JSONObject o = db.byId("orders", id);
        if (o == null || o.getIntValue("userId") != user.getIntValue("id")) return Db.fail("订单不存在");
        JSONObject reply = Db.ok(null);
        reply.put("order", orderRow(db, s, o));
        return reply;
    }

    /** An order with its goods' keys, its vouchers' shown states and its computed states. */
    private static JSONObject orderRow(Db db, StandInServer s, JSONObject o) {
        JSONObject g = db.byId("goods", o.getIntValue("productId"));
        if (g == null) g = new JSONObject();
        boolean ended = expired(g, 0);
        int unused = 0;
        int used = 0;
        JSONArray items = new JSONArray();
        for (Object x : list(o, "items")) {
            JSONObject item = copy((JSONObject) x);
            String state = text(item, "state");
            if ("1".equals(state)) used++;
            else if (ended) state = "2";
            else unused++;
            item.put("state", state);
            item.put("storeName", item.containsKey("storeName") ? text(item, "storeName") : text(g, "storeName"));
            item.put("exchangeNumber", text(item, "exchangeNumber"));
            item.put("exchangeTimeStr", text(item, "exchangeTimeStr"));
            items.add(item);
        }
        int state = unused > 0 ? (expired(g, 7) ? 1 : 0) : used > 0 ? 2 : 3;
        int orderId = o.getIntValue("id");
        boolean rated = db.first("goodsComments", c -> c.getIntValue("orderId") == orderId) != null;
        JSONObject row = new JSONObject();
        row.put("id", String.valueOf(orderId));
        row.put("productId", String.valueOf(o.getIntValue("productId")));
        row.put("orderNumber", text(o, "orderNumber"));
        row.put("productName", text(g, "name"));
        row.put("storeName", text(g, "storeName"));
        row.put("storePicUrl", text(g, "storePicUrl"));
        row.put("picUrl", firstPic(g));
        row.put("price", text(o, "price"));
        row.put("quantity", String.valueOf(o.getIntValue("quantity")));
        row.put("totalPrice", text(o, "totalPrice"));
        row.put("cityStr", text(g, "cityStr"));
        row.put("addressCount", String.valueOf(db.where("goodsAddresses", a -> a.getIntValue("productId") == o.getIntValue("productId")).size()));
        row.put("beginTimeStr", text(g, "beginTimeStr"));
        row.put("endTimeStr", text(g, "endTimeStr"));
        row.put("createTimeStr", text(o, "createTimeStr"));
        row.put("state", String.valueOf(state));
        row.put("stateStr", ORDER_STATES[state]);
        row.put("commentState", rated ? "2" : used > 0 ? "1" : "0");
        row.put("items", items);
        return row;
    }

    /** Whether the goods' end time is past, or will be within the days given. */
    private static boolean expired(JSONObject g, int days) {
        String end = text(g, "endTimeStr");
        Date endTime;
        try {
            endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(end);
        } catch (ParseException e) {
            try {
                endTime = new Date(new SimpleDateFormat("yyyy-MM-dd").parse(end).getTime() + 24L * 3600 * 1000);
            } catch (ParseException e2) {
                return false;
            }
        }
        return endTime.getTime() < System.currentTimeMillis() + days * 24L * 3600 * 1000;
    }

    // ---- collections ----

    private static List<JSONObject> myCollections(Db db, JSONObject user, int type) {
        List<JSONObject> rows = db.where("collections", c -> c.getIntValue("userId") == user.getIntValue("id")
                && c.getIntValue("type") == type);
        sortNewest(rows);
        return rows;
    }

    private static List<JSONObject> collectors(Db db, int type, int referId) {
        return db.where("collections", c -> c.getIntValue("type") == type && c.getIntValue("referId") == referId);
    }

    /** A collected project as the project lists show it (ProjectInfo), with its collectId. */
    private static JSONObject projectRow(Db db, JSONObject p, JSONObject c) {
        JSONObject row = copy(p);
        JSONObject owner = db.byId("users", p.getIntValue("userId"));
        row.put("referId", p.getIntValue("id"));
        row.put("collectId", c.getIntValue("id"));
        row.put("title", p.containsKey("title") ? text(p, "title") : text(p, "name"));
        row.put("userName", p.containsKey("userName") ? text(p, "userName") : owner == null ? "" : text(owner, "name"));
        row.put("userPic", p.containsKey("userPic") ? text(p, "userPic") : owner == null ? "" : text(owner, "picUrl"));
        row.put("createDate", p.containsKey("createDate") ? text(p, "createDate") : text(p, "createTimeStr"));
        row.put("activityType", p.containsKey("activityType") ? p.getIntValue("activityType") : p.getIntValue("type"));
        row.put("joinType", p.getIntValue("joinType"));
        row.put("isHasDetail", p.containsKey("isHasDetail") ? p.getIntValue("isHasDetail") : 1);
        for (String key : new String[]{"activityTypeStr", "price", "raisePrice", "donCount", "joinCount", "joinedCount", "state"}) {
            row.put(key, text(p, key));
        }
        row.put("pics", list(p, "pics"));
        row.put("pics2", p.containsKey("pics2") ? list(p, "pics2") : list(p, "pics"));
        return row;
    }

    // ---- rows ----

    private static JSONObject copy(JSONObject row) {
        return (JSONObject) row.clone();
    }

    private static String text(JSONObject row, String key) {
        String value = row.getString(key);
        return value == null ? "" : value;
    }

    private static JSONArray list(JSONObject row, String key) {
        JSONArray value = row.getJSONArray(key);
        return value == null ? new JSONArray() : value;
    }

    private static List<String> csv(String text) {
        List<String> parts = new ArrayList<>();
        if (text == null) return parts;
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) parts.add(part.trim());
        }
        return parts;
    }

    /** Newest first: by id, highest first. */
    private static void sortNewest(List<JSONObject> rows) {
        Collections.sort(rows, (a, b) -> Integer.compare(b.getIntValue("id"), a.getIntValue("id")));
    }

    /** A number as the app shows it: 100 rather than 100.0. */
    private static String number(double value) {
        BigDecimal d = new BigDecimal(String.valueOf(value)).stripTrailingZeros();
        return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
    }
}
