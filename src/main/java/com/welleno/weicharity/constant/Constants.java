/*
 * Holds process-wide values in public static fields that any class reads and assigns directly, and
 * builds the server's endpoint URLs once, when the nested ServerUrl class is first used. Nothing
 * here resets the mutable fields, so userId, token and the rest keep their last value until the
 * process ends or some caller overwrites them. ThridBindActivity reads WX_CODE on each resume and
 * sets it back to the empty string after use. Every ServerUrl string hangs off HOST, so the
 * weicharity.server property decides all endpoints together and has to be set before ServerUrl
 * loads.
 */
package com.welleno.weicharity.constant;

/**
 * Values shared across the app: the logged-in user's id and token (sent as request headers), the
 * push client id, the screen size, what about_us told (version, service phone, download address),
 * the WeChat login code, and the server's endpoints.
 */
public class Constants {
    /**
     * A boxed Integer that is null until assigned; unboxing it into an int before then throws
     * NullPointerException.
     */
    public static Integer userId;
    /**
     * Null, not empty, until assigned, unlike the strings below that start empty, so a login check
     * on it has to test for null.
     */
    public static String token;
    /**
     * Starts empty rather than null, so it can be compared or concatenated before anything assigns
     * it.
     */
    public static String pushToken = "";
    /**
     * Both sizes are 0 until assigned; an int division by either before then throws
     * ArithmeticException.
     */
    public static int VmWidth;
    public static int VmHeight;
    /**
     * These start as the empty string, so TextUtils.isEmpty on any of them is true until a value
     * is stored.
     */
    public static String VersionCode = "";
    public static String ServicePhone = "";
    public static String androidAddress = "";
    /**
     * Has to go back to the empty string once used: ThridBindActivity.onResume checks it on every
     * resume, so a leftover code would be sent for a token again.
     */
    public static String WX_CODE = "";
    /** The home page's dialog ad shows once per process. */
    public static boolean isCanShowDialogAd = true;

    /**
     * Endpoints of the app's server. Their base is the system property weicharity.server, by
     * default the stand-in server on this machine's loopback.
     */
    public static class ServerUrl {
        public static final String HOST = System.getProperty("weicharity.server", "http://127.0.0.1:8080/");
        /**
         * HOST must stay declared above this line, since static initializers run top to bottom.
         * Because HOST comes from a runtime call, neither BASE nor any string built on it is a
         * compile-time constant, so none can serve as a switch case label and each is computed
         * when ServerUrl initializes.
         */
        public static final String BASE = HOST + "app/";
        /** WeChat's OAuth endpoints, reached through the same host. */
        public static final String WEIXIN = HOST + "weixin/";
        public static final String about_us = BASE + "about_us";
        public static final String add_video = BASE + "add_video";
        public static final String app_weixinOrder_pay = BASE + "app_weixinOrder_pay";
        public static final String appreciate = BASE + "appreciate";
        /**
         * appreciate, appreciateAll and appreciateClassify share a prefix, as do audit_info and
         * audit_info_activity, so code matching a URL with startsWith would confuse them; compare
         * whole strings.
         */
        public static final String appreciateAll = BASE + "appreciateAll";
        public static final String appreciateClassify = BASE + "appreciateClassify";
        public static final String audit_info = BASE + "audit_info";
        public static final String audit_info_activity = BASE + "audit_info_activity";
        public static final String audit_new_audit = BASE + "audit_new_audit";
        public static final String audit_new_info = BASE + "audit_new_info";
        public static final String audit_new_reason = BASE + "audit_new_reason";
        public static final String audit_new_receive = BASE + "audit_new_receive";
        public static final String bind_phone = BASE + "bind_phone";
        /**
         * bind_thrid and unbind_thrid keep the spelling thrid, as does ThridBindActivity; the
         * literal must match the server path character for character.
         */
        public static final String bind_thrid = BASE + "bind_thrid";
        public static final String close_activity = BASE + "close_activity";
        public static final String create_img_code = BASE + "create_img_code";
        public static final String del_activity = BASE + "del_activity";
        public static final String del_collect = BASE + "del_collect";
        public static final String del_evaluate = BASE + "del_evaluate";
        public static final String del_userNotify = BASE + "del_userNotify";
        public static final String detail_activity = BASE + "detail_activity";
        public static final String detail_activity2 = BASE + "detail_activity2";
        public static final String detail_star = BASE + "detail_star";
        public static final String detail_userNotify = BASE + "detail_userNotify";
        public static final String explain_shareInfo = BASE + "explain_shareInfo";
        public static final String getMy_has_changed_record = BASE + "getMy_has_changed_record";
        public static final String get_activityJoin = BASE + "get_activityJoin";
        public static final String get_alipayOrder_sign = BASE + "get_alipayOrder_sign";
        public static final String get_content = BASE + "get_content";
        public static final String get_doing = BASE + "get_doing";
        public static final String get_img_code = BASE + "get_img_code";
        public static final String get_isFirst = BASE + "get_isFirst";
        public static final String get_shareInfo = BASE + "get_shareInfo";
        public static final String get_userNotify = BASE + "get_userNotify";
        public static final String get_user_type = BASE + "get_user_type";
        public static final String index = BASE + "index";
        public static final String isExist = BASE + "isExist";
        public static final String list_activity = BASE + "list_activity";
        public static final String list_activityConfirm = BASE + "list_activityConfirm";
        public static final String list_activityJoin = BASE + "list_activityJoin";
        public static final String list_activityPrice = BASE + "list_activityPrice";
        public static final String list_activityProgress = BASE + "list_activityProgress";
        public static final String list_activityRule = BASE + "list_activityRule";
        public static final String list_dynamic = BASE + "list_dynamic";
        public static final String list_evaluate = BASE + "list_evaluate";
        public static final String list_fans = BASE + "list_fans";
        public static final String list_love_activity = BASE + "list_love_activity";
        public static final String list_love_index = BASE + "list_love_index";
        public static final String list_praise = BASE + "list_praise";
        /**
         * The literal list_ruickReply is kept exactly as written, since the server path is matched
         * character for character.
         */
        public static final String list_ruickReply = BASE + "list_ruickReply";
        public static final String list_star = BASE + "list_star";
        public static final String list_support = BASE + "list_support";
        public static final String list_user = BASE + "list_user";
        public static final String list_userNotify = BASE + "list_userNotify";
        public static final String list_videos = BASE + "list_videos";
        public static final String mod_activity = BASE + "mod_activity";
        public static final String mod_content = BASE + "mod_content";
        public static final String mod_day = BASE + "mod_day";
        public static final String mod_price = BASE + "mod_price";
        public static final String mod_time = BASE + "mod_time";
        public static final String my_Code = BASE + "my_Code";
        public static final String my_address = BASE + "my_address";
        public static final String my_change_phone = BASE + "my_change_phone";
        public static final String my_check_evalu = BASE + "my_check_evalu";
        public static final String my_collections_list_goods = BASE + "my_collections_list_goods";
        public static final String my_collections_list_project = BASE + "my_collections_list_project";
        public static final String my_forget_pw = BASE + "my_forget_pw";
        public static final String my_goods_collect = BASE + "my_goods_collect";
        public static final String my_goods_comment = BASE + "my_goods_comment";
        public static final String my_has_changed = BASE + "my_has_changed";
        public static final String my_has_changed_detail = BASE + "my_has_changed_detail";
        public static final String my_has_detail = BASE + "my_has_detail";
        public static final String my_identify = BASE + "my_identify";
        public static final String my_info_detail = BASE + "my_info_detail";
        public static final String my_login_app = BASE + "my_login_app";
        public static final String my_login_third_platform = BASE + "my_login_third_platform";
        public static final String my_new_comment = BASE + "my_new_comment";
        public static final String my_new_mod_user = BASE + "my_new_mod_user";
        public static final String my_new_orderInfo = BASE + "my_new_orderInfo";
        public static final String my_order_detail = BASE + "my_order_detail";
        /**
         * my_question1 and my_question2 are two separate paths; the digit is part of each literal.
         */
        public static final String my_question1 = BASE + "my_question1";
        public static final String my_question2 = BASE + "my_question2";
        public static final String my_question_detail = BASE + "my_question_detail";
        public static final String my_register = BASE + "my_register";
        public static final String my_state = BASE + "my_state";
        public static final String my_vv_money = BASE + "my_vv_money";
        public static final String my_vv_suggset = BASE + "my_vv_suggset";
        /**
         * Fields run in ASCII order of their names, which puts getMy_has_changed_record before
         * get_activityJoin and my_Code before my_address; keeping that order gives a new endpoint
         * one predictable place.
         */
        public static final String new_activity = BASE + "new_activity";
        public static final String new_activityConfirm = BASE + "new_activityConfirm";
        public static final String new_activityJoin = BASE + "new_activityJoin";
        public static final String new_activityPrice = BASE + "new_activityPrice";
        public static final String new_activityProgress = BASE + "new_activityProgress";
        public static final String new_collect = BASE + "new_collect";
        public static final String new_company = BASE + "new_company";
        public static final String new_evaluate = BASE + "new_evaluate";
        public static final String new_fans = BASE + "new_fans";
        public static final String new_praise = BASE + "new_praise";
        public static final String new_price = BASE + "new_price";
        public static final String new_refund = BASE + "new_refund";
        public static final String new_report = BASE + "new_report";
        public static final String new_support = BASE + "new_support";
        public static final String new_userDon = BASE + "new_userDon";
        public static final String raise_activity = BASE + "raise_activity";
        public static final String read_all = BASE + "read_all";
        public static final String search = BASE + "search";
        public static final String send_validate_code = BASE + "send_validate_code";
        public static final String send_voice_code = BASE + "send_voice_code";
        public static final String share_success = BASE + "share_success";
        public static final String testing_activity = BASE + "testing_activity";
        public static final String unbind_thrid = BASE + "unbind_thrid";
        public static final String uploadImage = BASE + "uploadImage";
        public static final String uploadImage_more = BASE + "uploadImage_more";
        /**
         * Like every field here, built during ServerUrl's initialization; if System.getProperty
         * throws there, such as a SecurityException, the first use of any endpoint fails with
         * ExceptionInInitializerError.
         */
        public static final String user_evaluate = BASE + "user_evaluate";
    }
}
