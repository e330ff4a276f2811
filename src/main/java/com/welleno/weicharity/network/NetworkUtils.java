/*
 * Builds the form fields for each server endpoint and posts them through ZsOkHttpUtils, with
 * results delivered through an Android Handler. Every public method runs in the same order: clear
 * the one static params map, put its string entries, then call the private doPost with a ServerUrl
 * constant and the caller's resultCode. doPost wraps the request in a ZsOkHttpCallBack. On success
 * it passes the JSONObject to JSONAnalysisUtils.jsonUtils; on error it passes only context,
 * handler and resultCode to JSONAnalysisUtils.jsonUtilsError. Integers become text through "" +
 * value, and some methods leave optional fields out while others send every field as given.
 */
package com.welleno.weicharity.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.cjj.MaterialRefreshLayout;
import com.welleno.weicharity.constant.Constants.ServerUrl;
import com.welleno.weicharity.network.base.JSONAnalysisUtils;
import com.welleno.weicharity.network.base.ZsOkHttpCallBack;
import com.welleno.weicharity.network.base.ZsOkHttpUtils;

import java.util.HashMap;

import okhttp3.Call;

import org.apache.commons.lang.StringUtils;

/**
 * Every member is static, so callers use the class without an instance, and the params map is the
 * only state the methods share.
 */
public class NetworkUtils {

    /**
     * One map reused by every request method. Each method calls clear() before its puts so that
     * keys from the previous request, such as pageNo left by a list call, are not sent again;
     * removing a clear would send stale fields. This same instance, not a copy made here, is what
     * doPost passes on to ZsOkHttpUtils.doPost.
     */
    private static HashMap<String, String> params = new HashMap<String, String>();

    /**
     * Common sender for every public method. context, handler and resultCode are final because the
     * anonymous callback captures them, and the same three values reach JSONAnalysisUtils on both
     * outcomes. resultCode is never read in this class; it is only forwarded. mRefreshLayout may
     * be null.
     */
    private static void doPost(final Context context, String url, HashMap<String, String> params, final Handler handler, final int resultCode, final MaterialRefreshLayout mRefreshLayout) {
        Log.i("test", "有请求");
        // Only the url is logged. The map itself is what goes to
        // ZsOkHttpUtils.doPost.
        Log.i("test_doPost", "url=" + url);
        // The anonymous callback is the only route by which this class passes a response on;
        // doPost itself returns nothing.
        ZsOkHttpUtils.doPost(url, params, new ZsOkHttpCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                // The parsed JSONObject goes on with the handler and resultCode; this class does
                // no checking of the response body itself.
                JSONAnalysisUtils.jsonUtils(object, context, handler, resultCode);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The exception text is logged here and nowhere else, because the error hand-off
                // below does not receive the exception.
                Log.i("test", e.toString());
                // A layout is optional. When one is given, both its refresh and load-more states
                // are finished, and this happens before the error is forwarded.
                if (mRefreshLayout!=null){ //刷新控件
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishRefreshLoadMore();
                }
                // Only context, handler and resultCode are passed, so whatever receives the error
                // sees which request failed but not why.
                JSONAnalysisUtils.jsonUtilsError(context,handler, resultCode);
            }
        });
    }

    /**
     * referId is joined to "" so that, for example, an Integer 12 becomes "12"; a null referId
     * would become the text "null" rather than being left out.
     */
    public static void get_content(Context context, Integer referId, final int resultCode, Handler handler) {
        params.clear();
        // The key name must match what the get_content endpoint reads; this is the only field
        // sent.
        params.put("referId", "" + referId);
        doPost(context, ServerUrl.get_content, params, handler, resultCode,null);
    }


    /**
     * No fields are sent. clear() still runs so that the request carries an empty map and not the
     * fields of whichever call came before.
     */
    public static void about_us(Context context, final int resultCode, Handler handler) {
        params.clear();
        doPost(context, ServerUrl.about_us, params, handler, resultCode,null);
    }

    /**
     * type and referId are both always sent; this method and share_success fill the map the same
     * way and differ only in the ServerUrl constant.
     */
    public static void get_shareInfo(Context context, Integer type, Integer referId, final int resultCode, Handler handler) {
        params.clear();
        params.put("type", "" + type);
        params.put("referId", "" + referId);
        doPost(context, ServerUrl.get_shareInfo, params, handler, resultCode,null);
    }

    /**
     * Same two fields as get_shareInfo, posted to the share_success endpoint.
     */
    public static void share_success(Context context, Integer type, Integer referId, final int resultCode, Handler handler) {
        params.clear();
        params.put("type", "" + type);
        params.put("referId", "" + referId);
        doPost(context, ServerUrl.share_success, params, handler, resultCode,null);
    }

    /**
     * mark is a String and is put as given; a null mark is stored as a null value, which HashMap
     * allows.
     */
    public static void explain_shareInfo(Context context, String mark, final int resultCode, Handler handler) {
        params.clear();
        params.put("mark", mark);
        doPost(context, ServerUrl.explain_shareInfo, params, handler, resultCode,null);
    }

    /**
     * Sends an empty map after clearing it, like about_us and index.
     */
    public static void get_isFirst(Context context, final int resultCode, Handler handler) {
        params.clear();
        doPost(context, ServerUrl.get_isFirst, params, handler, resultCode,null);
    }

    /**
     * Sends an empty map after clearing it.
     */
    public static void index(Context context, final int resultCode, Handler handler) {
        params.clear();
        doPost(context, ServerUrl.index, params, handler, resultCode,null);
    }

    /**
     * Paged search. keyWord, beginTime and endTime are put as given even when null or empty,
     * unlike list_love_index, which drops empty times.
     */
    public static void search(Context context, Integer pageNo,Integer pageSize,String keyWord,Integer state,Integer activityType,String beginTime,String endTime,final int resultCode, Handler handler) {
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        params.put("keyWord", keyWord);
        params.put("state", "" + state);
        // activityType is unboxed for the comparison, so it must not be null. The value -1 keeps
        // the key with an empty value: -1 sends activityType as "", while 3 sends "3".
        if (activityType==-1){  //全部
            params.put("activityType", "");
        }else {
            params.put("activityType", "" + activityType);
        }
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        doPost(context, ServerUrl.search, params, handler, resultCode,null);
    }


    /**
     * pageNo and pageSize become decimal text; for example, 1 and 20 are sent as "1" and "20".
     */
    public static void list_dynamic(Context context, Integer pageNo,Integer pageSize,final int resultCode, Handler handler) {
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, ServerUrl.list_dynamic, params, handler, resultCode,null);
    }

    /**
     * 爱心榜
     * @param type 0:捐款排行榜 1:电影票搜索榜
     * @param orderBy 0:最新捐款 1:实时热榜
     * @param sort 0:升序 1:降序
     * @param userId 我的爱心排行
     * @param beginTime 开始时间
     * @param endTime 结束时间
     * @param timeIndex 时间 0:昨天 1:今天 2:本周 3:上周 4:本月 5:上月
     */
    public static void list_love_index(Context context, Integer pageNo,Integer pageSize,Integer type,
                                       Integer orderBy, Integer sort, Integer userId,String beginTime,
                                       String endTime,Integer timeIndex,final int resultCode, Handler handler) {
        // type, orderBy and sort are always sent. userId, beginTime, endTime and timeIndex are
        // added only when they carry a value, so the map can hold between five and nine entries.
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        params.put("type", "" + type);
        params.put("orderBy", "" + orderBy);
        params.put("sort", "" + sort);
        // A null userId leaves the key out entirely instead of sending the text "null".
        if (userId!=null){
            params.put("userId", "" + userId);
        }
        // StringUtils.isNotEmpty is false for both null and "", so either value drops the time
        // field from the request.
        if (StringUtils.isNotEmpty(beginTime))
            params.put("beginTime",beginTime);
        if (StringUtils.isNotEmpty(endTime))
            params.put("endTime", endTime);
        // The value -1 means no time filter here: timeIndex 2 sends "2", and -1 sends nothing.
        // timeIndex is unboxed for the comparison, so it must not be null.
        if (timeIndex!=-1)
            params.put("timeIndex", "" + timeIndex);
        doPost(context, ServerUrl.list_love_index, params, handler, resultCode,null);
    }

    /**
     * Paging-only request; the same two fields as list_dynamic and list_star, sent to a different
     * endpoint.
     */
    public static void list_videos(Context context, Integer pageNo,Integer pageSize,final int resultCode, Handler handler) {
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, ServerUrl.list_videos, params, handler, resultCode,null);
    }

    /**
     * Sends only id, turned into text.
     */
    public static void add_video(Context context, Integer id,final int resultCode, Handler handler) {
        params.clear();
        params.put("id", "" + id);
        doPost(context, ServerUrl.add_video, params, handler, resultCode,null);
    }

    /**
     * 捐赠名人榜
     */
    public static void list_star(Context context, Integer pageNo,Integer pageSize,final int resultCode, Handler handler) {
        // Same paging fields as list_videos, sent to the list_star endpoint.
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, ServerUrl.list_star, params, handler, resultCode,null);
    }

    /**
     * 点赞列表
     */
    public static void list_praise(Context context, Integer type, Integer referId, Integer pageNo, Integer pageSize, final int resultCode, Handler handler) {
        // All four fields are always sent, each turned into text with "" + value.
        params.clear();
        params.put("type", "" + type);  //点赞类型 0：文章点赞，1：活动点赞
        params.put("referId", "" + referId);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, ServerUrl.list_praise, params, handler, resultCode,null);
    }

    /**
     * Only type is sent.
     */
    public static void read_all(Context context, Integer type, final int resultCode, Handler handler) {
        params.clear();
        params.put("type", "" + type);  //1：全部已读
        doPost(context, ServerUrl.read_all, params, handler, resultCode,null);
    }

    /**
     * storeUserId is sent with the paging fields; the request goes to ServerUrl.appreciateAll.
     */
    public static void list_goods(Context context, Integer pageNo, Integer pageSize, Integer storeUserId, final int resultCode, Handler handler) {
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        params.put("storeUserId", "" + storeUserId);
        doPost(context, ServerUrl.appreciateAll, params, handler, resultCode,null);
    }

    public static void detail_star(Context context, Integer id,Integer type,final int resultCode, Handler handler) {
        params.clear();
        params.put("id", "" + id);
        // type is unboxed, so it must not be null. Only the value 1 is sent; any other value
        // leaves type out, so type 0 sends just id.
        if (type==1){  //type = 1 查询点赞人数
            params.put("type", "" + type);
        }

        doPost(context, ServerUrl.detail_star, params, handler, resultCode,null);
    }

    /**
     * Both id and type are always sent as text.
     */
    public static void new_praise(Context context, Integer id,Integer type,final int resultCode, Handler handler) {
        params.clear();
        params.put("id", "" + id);
        params.put("type", "" + type);  //点赞类型 0：文章点赞，1：活动点赞
        doPost(context, ServerUrl.new_praise, params, handler, resultCode,null);
    }

    /**
     * Sends only id.
     */
    public static void new_fans(Context context, Integer id,final int resultCode, Handler handler) {
        params.clear();
        params.put("id", "" + id);
        doPost(context, ServerUrl.new_fans, params, handler, resultCode,null);
    }

    /**
     * Sends only id.
     */
    public static void del_evaluate(Context context, Integer id,final int resultCode, Handler handler) {
        params.clear();
        params.put("id", "" + id);
        doPost(context, ServerUrl.del_evaluate, params, handler, resultCode,null);
    }

    /**
     * The three Integer fields are turned into text, and content is put as given, so a null
     * content stays null in the map.
     */
    public static void new_evaluate(Context context, Integer id,Integer type,Integer evaluateType,String content,final int resultCode, Handler handler) {
        params.clear();
        params.put("id", "" + id);
        params.put("type", "" + type);  //内容类型 0：文章，1：活动证明，2：活动目标，3：活动进展，4：活动执行人
        params.put("evaluateType", "" + evaluateType);
        params.put("content", content);
        doPost(context, ServerUrl.new_evaluate, params, handler, resultCode,null);
    }

    /**
     * All seven fields are always put. The String fields go in as given, so an empty string is
     * sent as empty and a null stays null, with no filtering as in new_activityConfirm.
     */
    public static void new_report(Context context, Integer type,Integer referId,String realName,String cardNumber,String linkWay,String picStr,String content,final int resultCode, Handler handler) {
        params.clear();
        params.put("type", "" + type);
        params.put("referId", "" + referId);//参考id
        params.put("realName", realName);//发布人姓名
        params.put("cardNumber", cardNumber);//发布人身份证号
        params.put("linkWay", linkWay);//发布人联系方式
        params.put("picStr", picStr); //图片或视频
        params.put("content", content); //内容
        doPost(context, ServerUrl.new_report, params, handler, resultCode,null);
    }

    /**
     * Same rules as search, plus a type field; keyWord and the two times are put as given.
     */
    public static void list_activity(Context context, Integer pageNo,Integer pageSize,String keyWord,Integer type,Integer state,Integer activityType, String beginTime, String endTime, final int resultCode, Handler handler) {
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        params.put("keyWord", keyWord);
        params.put("type", "" + type);
        params.put("state", "" + state);
        // activityType is unboxed here, so it must not be null; -1 sends the key with an empty
        // value instead of omitting it.
        if (activityType==-1){  //全部
            params.put("activityType", "");
        }else {
            params.put("activityType", "" + activityType);
        }
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        doPost(context, ServerUrl.list_activity, params, handler, resultCode,null);
    }

    /**
     * Sends only id; detail_activity2 adds optional userId and token.
     */
    public static void detail_activity(Context context, Integer id,final int resultCode, Handler handler) {
        params.clear();
        params.put("id", "" + id);
        doPost(context, ServerUrl.detail_activity, params, handler, resultCode,null);
    }

    /**
     * userId and token are each left out when null. token is checked only for null, so an empty
     * token is still sent as "".
     */
    public static void detail_activity2(Context context, Integer id,Integer userId,String token,final int resultCode, Handler handler) {
        params.clear();
        params.put("id", "" + id);
        if (userId!=null){
            params.put("userId", "" + userId);
        }
        if (token!=null){
            params.put("token", token);
        }
        doPost(context, ServerUrl.detail_activity2, params, handler, resultCode,null);
    }

    /**
     * 爱心捐赠
     */
    public static void list_love_activity(Context context, Integer id,Integer pageNo,Integer pageSize,final int resultCode, Handler handler) {
        // Sends id with the paging fields, all as text.
        params.clear();
        params.put("id", "" + id);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, ServerUrl.list_love_activity, params, handler, resultCode,null);
    }

    /**
     * activityId and the paging fields are always sent.
     */
    public static void list_activityConfirm(Context context, Integer activityId,Integer pageNo,Integer pageSize,final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, ServerUrl.list_activityConfirm, params, handler, resultCode,null);
    }

    /**
     * activityId, relationship, name and content are always sent. picStr and cardNumber are
     * dropped when null or empty, so a confirmation can be posted without a picture or card
     * number.
     */
    public static void new_activityConfirm(Context context, Integer activityId,Integer relationship,String name,String content,String picStr,String cardNumber,final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("relationship", "" + relationship);
        params.put("name", name);
        params.put("content", content);
        if (StringUtils.isNotEmpty(picStr))
            params.put("picStr", picStr);
        if (StringUtils.isNotEmpty(cardNumber))
            params.put("cardNumber", cardNumber);
        doPost(context, ServerUrl.new_activityConfirm, params, handler, resultCode,null);
    }

    /**
     * Same field shape as list_activityConfirm, sent to the join-list endpoint.
     */
    public static void list_activityJoin(Context context, Integer activityId,Integer pageNo,Integer pageSize,final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, ServerUrl.list_activityJoin, params, handler, resultCode,null);
    }

    /**
     * phone is always put as given, while name and content are dropped when null or empty.
     */
    public static void new_activityJoin(Context context, Integer activityId,String name,String phone,String content,final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        if (StringUtils.isNotEmpty(name))
            params.put("name", name);
        params.put("phone", phone);
        if (StringUtils.isNotEmpty(content))
            params.put("content", content);
        doPost(context, ServerUrl.new_activityJoin, params, handler, resultCode,null);
    }

    /**
     * price is a String and is put unchanged, so any formatting such as decimal places is the
     * caller's. isAnon is turned into text.
     */
    public static void new_userDon(Context context, Integer activityId,String price,String evaluateContent,Integer isAnon,final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("price", price);
        params.put("evaluateContent", evaluateContent);
        params.put("isAnon", "" + isAnon);
        doPost(context, ServerUrl.new_userDon, params, handler, resultCode,null);
    }

    /**
     * Carries the four new_userDon fields plus name, phone and content, and always sends all seven
     * without filtering.
     */
    public static void new_support(Context context, Integer activityId,String price,String evaluateContent,Integer isAnon,String name,String phone,String content,final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("price", price);
        params.put("evaluateContent", evaluateContent);
        params.put("isAnon", "" + isAnon);
        params.put("name", name);
        params.put("phone", phone);
        params.put("content", content);
        doPost(context, ServerUrl.new_support, params, handler, resultCode,null);
    }

    /**
     * Sends only type.
     */
    public static void list_ruickReply(Context context, Integer type,final int resultCode, Handler handler) {
        params.clear();
        params.put("type", "" + type);
        doPost(context, ServerUrl.list_ruickReply, params, handler, resultCode,null);
    }

    /**
     * Both type and id are always sent as text.
     */
    public static void testing_activity(Context context, Integer type, Integer id, final int resultCode, Handler handler) {
        params.clear();
        params.put("type", "" + type);
        params.put("id", "" + id);
        doPost(context, ServerUrl.testing_activity, params, handler, resultCode,null);
    }

    /**
     * Sends only activityId.
     */
    public static void list_activityProgress(Context context, Integer activityId, final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        doPost(context, ServerUrl.list_activityProgress, params, handler, resultCode,null);
    }

    /**
     * Sends only activityId.
     */
    public static void list_activityPrice(Context context, Integer activityId, final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        doPost(context, ServerUrl.list_activityPrice, params, handler, resultCode,null);
    }

    /**
     * referId, type and the paging fields are always sent as text.
     */
    public static void list_evaluate(Context context, Integer referId,Integer type,Integer pageNo,Integer pageSize, final int resultCode, Handler handler) {
        params.clear();
        params.put("referId", "" + referId);
        params.put("type", "" + type); //type=0文章,type=1活动证明此，2活动目标,3活动进展,4活动执行人
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, ServerUrl.list_evaluate, params, handler, resultCode,null);
    }

    /**
     * id and type are both always sent as text.
     */
    public static void new_collect(Context context, Integer id,Integer type, final int resultCode, Handler handler) {
        params.clear();
        params.put("id", "" + id);
        params.put("type", "" + type);
        doPost(context, ServerUrl.new_collect, params, handler, resultCode,null);
    }

    /**
     * ids is already a String, so "" + ids leaves a non-null value unchanged and turns null into
     * "null".
     */
    public static void del_collect(Context context, String ids,Integer type, final int resultCode, Handler handler) {
        params.clear();
        params.put("ids", "" + ids);
        params.put("type", "" + type);
        doPost(context, ServerUrl.del_collect, params, handler, resultCode,null);
    }
    
    /**
     * Sends only activityId.
     */
    public static void get_activityJoin(Context context, Integer activityId, final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        doPost(context, ServerUrl.get_activityJoin, params, handler, resultCode,null);
    }

    /**
     * Sends only id.
     */
    public static void audit_info(Context context, Integer id, final int resultCode, Handler handler) {
        params.clear();
        params.put("id", "" + id);
        doPost(context, ServerUrl.audit_info, params, handler, resultCode,null);
    }

    public static void audit_new_info(Context context, Integer activityId,String name,String cardNumber,String pic,String phone,String area,String address,
                                      Integer isSafe,Integer isBuy,String houseCount,String housePrice,Integer houseState,String cartCount,String cartPrice,Integer cartState,
                                      Integer id,final int resultCode, Handler handler) {
        // activityId, name, cardNumber and pic are always put. Every other field is added only
        // when present, so one method serves both a first submission and a resubmission with an
        // id.
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("name",  name);
        params.put("cardNumber",  cardNumber);
        params.put("pic", pic);
        if (StringUtils.isNotEmpty(phone))
            params.put("phone", phone);
        if (StringUtils.isNotEmpty(area))
            params.put("area", area);
        if (StringUtils.isNotEmpty(address))
            params.put("address", address);
        // Integer fields are tested only for null and String fields for null or empty: an isSafe
        // of 0 is sent as "0", while a null isSafe is left out.
        if (isSafe!=null)
            params.put("isSafe", ""+isSafe);
        if (isBuy!=null)
            params.put("isBuy", ""+isBuy);
        if (StringUtils.isNotEmpty(houseCount))
            params.put("houseCount", houseCount);
        if (StringUtils.isNotEmpty(housePrice))
            params.put("housePrice", housePrice);
        if (houseState!=null)
            params.put("houseState", ""+houseState);
        if (StringUtils.isNotEmpty(cartCount))
            params.put("cartCount", cartCount);
        if (StringUtils.isNotEmpty(cartPrice))
            params.put("cartPrice", cartPrice);
        if (cartState!=null)
            params.put("cartState", ""+cartState);
        // id is added only when non-null; a null id means the map has no id key at all.
        if (id!=null)
            params.put("id", "" + id);
        doPost(context, ServerUrl.audit_new_info, params, handler, resultCode,null);
    }

    public static void audit_new_receive(Context context, Integer activityId,Integer type,String name,String cardNumber,String pic,String phone,String bankName,String bankNumber,String branch,Integer id, final int resultCode, Handler handler) {
        // Every bank and identity field is always put as given; only id is optional.
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("type", "" + type);
        params.put("name",  name);
        params.put("cardNumber",  cardNumber);
        params.put("pic", pic);
        params.put("phone", phone);
        params.put("bankName", bankName);
        params.put("bankNumber", bankNumber);
        params.put("branch", branch);
        if (id!=null)
            params.put("id", "" + id);
        doPost(context, ServerUrl.audit_new_receive, params, handler, resultCode,null);
    }


    /**
     * name, address, pic and disease are always put as given; id is added only when non-null.
     */
    public static void audit_new_reason(Context context, Integer activityId,String name,String address,String pic,String disease,Integer id, final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("name",  name);
        params.put("address",  address);
        params.put("pic", pic);
        params.put("disease", disease);
        if (id!=null)
            params.put("id", "" + id);
        doPost(context, ServerUrl.audit_new_reason, params, handler, resultCode,null);
    }


    /**
     * Sends only activityId.
     */
    public static void audit_new_audit(Context context, Integer activityId,final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        doPost(context, ServerUrl.audit_new_audit, params, handler, resultCode,null);
    }

    public static void mod_activity(Context context, Integer id, String name, String price, String content, String picStr,
                                    Integer isJoin, String joinCount, Integer isTime, String beginTime, String endTime, String address,String stopTime,String executeName,String activityRule, final int resultCode, Handler handler) {
        // Uses the same optional-field rules as new_activity, but sends id where new_activity
        // sends type. name, content and picStr are always put.
        params.clear();
        params.put("id", "" + id);
        params.put("name", name);
        // An empty or null price is left out instead of being sent as "".
        if (StringUtils.isNotEmpty(price))
            params.put("price", price); //单价
        params.put("content", content);
        params.put("picStr", picStr);
        if (isJoin!=null)
            params.put("isJoin", "" + isJoin);
        if (StringUtils.isNotEmpty(joinCount))
            params.put("joinCount", joinCount);
        if (isTime!=null)
            params.put("isTime", "" + isTime);
        if (StringUtils.isNotEmpty(beginTime))
            params.put("beginTime", beginTime);
        if (StringUtils.isNotEmpty(endTime))
            params.put("endTime", endTime);
        if (StringUtils.isNotEmpty(address))
            params.put("address", address);
        if (StringUtils.isNotEmpty(stopTime))
            params.put("stopTime", stopTime);
        if (StringUtils.isNotEmpty(executeName))
            params.put("executeName", executeName);
        if (StringUtils.isNotEmpty(activityRule))
            params.put("activityRule", activityRule);
        doPost(context, ServerUrl.mod_activity, params, handler, resultCode,null);
    }

    /**
     * price and remark are put as given, including null values.
     */
    public static void mod_price(Context context, Integer activityId,String price,String remark,final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("price",  price);
        params.put("remark",  remark);
        doPost(context, ServerUrl.mod_price, params, handler, resultCode,null);
    }

    /**
     * isTime is always turned into text, so a null isTime becomes "null". beginTime and endTime
     * are dropped when empty, but stopTime is always put, even when null or empty.
     */
    public static void mod_time(Context context, Integer activityId, Integer isTime, String beginTime,String endTime,String stopTime, final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("isTime", "" + isTime);
        if (StringUtils.isNotEmpty(beginTime))
            params.put("beginTime", beginTime);
        if (StringUtils.isNotEmpty(endTime))
            params.put("endTime", endTime);
        params.put("stopTime", stopTime);
        doPost(context, ServerUrl.mod_time, params, handler, resultCode,null);
    }

    /**
     * day is a String and is put unchanged.
     */
    public static void mod_day(Context context, Integer activityId, String day, final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("day", day);
        doPost(context, ServerUrl.mod_day, params, handler, resultCode,null);
    }

    /**
     * Sends only activityId.
     */
    public static void del_activity(Context context, Integer activityId,final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        doPost(context, ServerUrl.del_activity, params, handler, resultCode,null);
    }

    /**
     * Sends only activityId.
     */
    public static void close_activity(Context context, Integer activityId,final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        doPost(context, ServerUrl.close_activity, params, handler, resultCode,null);
    }

    /**
     * activityId and the paging fields are always sent as text.
     */
    public static void raise_activity(Context context, Integer activityId,Integer pageNo,Integer pageSize,final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, ServerUrl.raise_activity, params, handler, resultCode,null);
    }

    /**
     * priceRemark is put as given.
     */
    public static void new_price(Context context, Integer activityId,String priceRemark, final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("priceRemark", priceRemark);
        doPost(context, ServerUrl.new_price, params, handler, resultCode,null);
    }

    /**
     * remark is put as given, with no empty check.
     */
    public static void new_refund(Context context, Integer activityId,String remark, final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("remark", remark);
        doPost(context, ServerUrl.new_refund, params, handler, resultCode,null);
    }

    /**
     * Sends only activityId.
     */
    public static void audit_info_activity(Context context, Integer activityId,final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        doPost(context, ServerUrl.audit_info_activity, params, handler, resultCode,null);
    }

    /**
     * isVideo and content are always sent, and picStr only when non-empty, so text-only progress
     * posts send three fields.
     */
    public static void new_activityProgress(Context context, Integer activityId,Integer isVideo,String content,String picStr,final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("isVideo", "" + isVideo);
        params.put("content", content);
        if (StringUtils.isNotEmpty(picStr))
            params.put("picStr", picStr);
        doPost(context, ServerUrl.new_activityProgress, params, handler, resultCode,null);
    }

    /**
     * content is always sent, and picStr is dropped when null or empty.
     */
    public static void new_activityPrice(Context context, Integer activityId,String content,String picStr,final int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", "" + activityId);
        params.put("content", content);
        if (StringUtils.isNotEmpty(picStr))
            params.put("picStr", picStr);
        doPost(context, ServerUrl.new_activityPrice, params, handler, resultCode,null);
    }

    //===========================消息
    public static void get_userNotify(Context context, final int resultCode, Handler handler) {
        // Sends no fields, only the cleared map.
        params.clear();
        doPost(context, ServerUrl.get_userNotify, params, handler, resultCode,null);
    }

    /**
     * type and the paging fields are always sent as text.
     */
    public static void list_userNotify(Context context, Integer type,Integer pageNo,Integer pageSize,final int resultCode, Handler handler) {
        params.clear();
        params.put("type", "" + type);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, ServerUrl.list_userNotify, params, handler, resultCode,null);
    }

    /**
     * Sends only id.
     */
    public static void detail_userNotify(Context context, Integer id,final int resultCode, Handler handler) {
        params.clear();
        params.put("id", "" + id);
        doPost(context, ServerUrl.detail_userNotify, params, handler, resultCode,null);
    }

    /**
     * Sends only id.
     */
    public static void del_userNotify(Context context, Integer id,final int resultCode, Handler handler) {
        params.clear();
        params.put("id", "" + id);
        doPost(context, ServerUrl.del_userNotify, params, handler, resultCode,null);
    }


    /**
     * Sends only the paging fields.
     */
    public static void user_evaluate(Context context, Integer pageNo,Integer pageSize,final int resultCode, Handler handler) {
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, ServerUrl.user_evaluate, params, handler, resultCode,null);
    }

    /**
     * type and the paging fields are always sent as text.
     */
    public static void list_fans(Context context,Integer type,Integer pageNo,Integer pageSize, final int resultCode, Handler handler) {
        params.clear();
        params.put("type", "" + type); //0:关注的人，1：粉丝
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, ServerUrl.list_fans, params, handler, resultCode,null);
    }

    /**
     * Sends an empty map after clearing it.
     */
    public static void get_user_type(Context context, final int resultCode, Handler handler) {
        params.clear();
        doPost(context, ServerUrl.get_user_type, params, handler, resultCode,null);
    }

    public static void new_activity(Context context, String name,Integer type,String price,  String content, String picStr,
                                    Integer isJoin, String joinCount, Integer isTime, String beginTime,
                                    String endTime, String address,String stopTime,String executeName,String activityRule, final int resultCode, Handler handler) {
        // name, type, content and picStr are always put. price and the remaining schedule and rule
        // fields are dropped when null or empty, and isJoin and isTime are dropped when null.
        params.clear();
        params.put("name", name);
        params.put("type", "" + type);
        if (StringUtils.isNotEmpty(price))
            params.put("price", price);   //单价
        params.put("content", content);
        params.put("picStr", picStr);
        if (isJoin!=null)
            params.put("isJoin", "" + isJoin);
        if (StringUtils.isNotEmpty(joinCount))
            params.put("joinCount", joinCount);
        if (isTime!=null)  //是否定时
            params.put("isTime", "" + isTime);
        if (StringUtils.isNotEmpty(beginTime))
            params.put("beginTime", beginTime);
        if (StringUtils.isNotEmpty(endTime))
            params.put("endTime", endTime);
        if (StringUtils.isNotEmpty(address))
            params.put("address", address);
        if (StringUtils.isNotEmpty(stopTime))
            params.put("stopTime", stopTime);
        if (StringUtils.isNotEmpty(executeName))
            params.put("executeName", executeName);
        if (StringUtils.isNotEmpty(activityRule))
            params.put("activityRule", activityRule);
        doPost(context, ServerUrl.new_activity, params, handler, resultCode,null);
    }

    /**
     * name is put as given alongside the paging fields, so a null name stays a null value in the
     * map.
     */
    public static void list_user(Context context, Integer pageNo,Integer pageSize,String name,final int resultCode, Handler handler) {
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        params.put("name", name);
        doPost(context, ServerUrl.list_user, params, handler, resultCode,null);
    }

    /**
     * Same fields as list_user, sent to the activity rule list endpoint.
     */
    public static void list_activityRule(Context context, Integer pageNo,Integer pageSize,String name,final int resultCode, Handler handler) {
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        params.put("name", name);
        doPost(context, ServerUrl.list_activityRule, params, handler, resultCode,null);
    }


    public static void new_company(Context context, String name, String contact, String phone, String province,
                                    String city, String area, String address, String pic, String intro, final int resultCode, Handler handler) {
        // All nine fields are always put as given, with no null or empty filtering.
        params.clear();
        params.put("name", name);
        params.put("contact", contact);
        params.put("phone", phone);
        params.put("province", province);
        params.put("city", city);
        params.put("area", area);
        params.put("address", address);
        params.put("pic", pic);
        params.put("intro", intro);
        doPost(context, ServerUrl.new_company, params, handler, resultCode,null);
    }


}
