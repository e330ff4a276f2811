/*
 * Builds the request parameters for each server call of the app and posts them through one shared
 * path. Every public method clears a single static map, fills it with its own keys, turning
 * numbers into text by concatenation with an empty string, and hands it to doPost together with a
 * URL from Constants.ServerUrl. doPost passes the map to ZsOkHttpUtils and routes either the JSON
 * reply or the failure to JSONAnalysisUtils, carrying along the caller's Context, Handler and
 * resultCode. Optional fields are left out when empty, while others are sent as given, so a null
 * argument can arrive as the text "null".
 */
package com.welleno.weicharity.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.cjj.MaterialRefreshLayout;
import com.welleno.weicharity.constant.Constants;
import com.welleno.weicharity.network.base.JSONAnalysisUtils;
import com.welleno.weicharity.network.base.ZsOkHttpCallBack;
import com.welleno.weicharity.network.base.ZsOkHttpUtils;

import java.util.HashMap;

import okhttp3.Call;

public class NetworkUtilsHYY {
    /**
     * Shared by all request methods. Each one clears it before adding its own keys, so no key from
     * an earlier request is sent with the next one, and its contents at send time are whatever the
     * latest method call put there.
     */
    private static HashMap<String, String> params = new HashMap<>();

    /**
     * Common sender behind every public method: it logs the request, posts params to url, and
     * forwards the outcome together with the given handler and resultCode. materialRefreshLayout
     * may be null; when present it is only touched on the failure path.
     */
    private static void doPost(final Context context, String url, HashMap<String, String> params, final Handler handler, final int resultCode, final MaterialRefreshLayout materialRefreshLayout) {
        Log.i("test", "有请求");
        // only the keys are logged, values may hold passwords or secrets
        Log.i("test_doPost", "params=" + params.keySet());
        // context, handler, resultCode and the layout are captured by the anonymous callback,
        // which is why they are declared final.
        ZsOkHttpUtils.doPost(url, params, new ZsOkHttpCallBack() {

            @Override
            public void onSuccess(JSONObject json) {
                // The parsed reply goes on unchanged with the caller's handler and resultCode; the
                // refresh layout is not stopped here, only on the error path.
                JSONAnalysisUtils.jsonUtils(json, context, handler, resultCode);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Only the exception text is logged, not the request parameters.
                Log.i("test", e.toString());
                // When a refresh layout was passed, both its refresh and load-more states are
                // ended so it does not stay in a loading state after the failure.
                if (materialRefreshLayout != null) {
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                // Failure goes through the same handler and resultCode as success, so the caller's
                // resultCode also reaches the error handling.
                JSONAnalysisUtils.jsonUtilsError(context, handler, resultCode);
            }
        });
    }

    //获取公益行动详情

    /**
     * @param referId 公益行动id
     */

    public static void get_content(Context context, Integer referId, int resultCode, Handler handler) {
        // Clearing first drops any keys left on the shared map by the previous call.
        params.clear();

        // Concatenating with "" turns the Integer into text, so a null referId is sent as "null".
        params.put("referId", "" + referId);
        // The null layout means a failure stops no refresh animation; every public method in this
        // class passes null here.
        doPost(context, Constants.ServerUrl.get_content, params, handler, resultCode, null);
    }

    //首页公益行动列表
    public static void index(Context context, int resultCode, Handler handler) {
        // No parameters: the cleared, empty map is posted as is.
        params.clear();

        doPost(context, Constants.ServerUrl.index, params, handler, resultCode, null);
    }


    //获取公益行动列表

    /**
     * @param pageNo
     * @param pageSize
     * @param keyWord 搜索关键字
     * @param state
     * @param activityType 为 -1 时传空值
     * @param beginTime
     * @param endTime
     * @param resultCode
     * @param handler
     */
    public static void list_support(Context context, Integer pageNo, Integer pageSize, String keyWord, Integer state, Integer activityType, String beginTime, String endTime, int resultCode, Handler handler) {
        params.clear();

        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        // keyWord is stored as given, so an empty or null keyword is not filtered out here, unlike
        // the optional fields in appreciateAll.
        params.put("keyWord", keyWord);
        params.put("state", "" + state);
        // activityType is unboxed for the comparison, so it must not be null. A value of -1 means
        // no type filter and sends an empty string; for example, 3 is sent as "3".
        if (activityType == -1) {
            params.put("activityType", "");
        } else {
            params.put("activityType", "" + activityType);
        }
        // Both times go through as the given strings; no format is checked here.
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        doPost(context, Constants.ServerUrl.list_support, params, handler, resultCode, null);
    }

    //我的贡献值提取明细
    public static void MyVVMoney(Context context, Integer pageNo, Integer pageSize, int resultCode, Handler handler) {
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, Constants.ServerUrl.my_vv_money, params, handler, resultCode, null);
    }

    //我的意见反馈
    public static void MySuggestion(Context context, String suggestion, String contact, String picStr, int resultCode, Handler handler) {
        params.clear();
        // suggestion is always sent, as "null" when null, while contact and picStr are added only
        // when TextUtils.isEmpty is false.
        params.put("suggestion", "" + suggestion);
        if (!TextUtils.isEmpty(contact)) {
            params.put("contact", "" + contact);
        }
        if (!TextUtils.isEmpty(picStr)) {
            params.put("picStr", picStr);
        }
        doPost(context, Constants.ServerUrl.my_vv_suggset, params, handler, resultCode, null);
    }

    //我的收藏-公益行动
    public static void MyCollectionProject(Context context, Integer pageNo, Integer pageSize, int resultCode, Handler handler) {
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, Constants.ServerUrl.my_collections_list_project, params, handler, resultCode, null);
    }

    //我的收藏-礼品兑换
    public static void MyCollectionGoods(Context context, Integer pageNo, Integer pageSize, int resultCode, Handler handler) {
        // Same paging pair as MyCollectionProject; only the endpoint tells the two lists apart.
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, Constants.ServerUrl.my_collections_list_goods, params, handler, resultCode, null);
    }

    //问题列表一：分类
    public static void Questions1(Context context, int resultCode, Handler handler) {
        params.clear();
        doPost(context, Constants.ServerUrl.my_question1, params, handler, resultCode, null);
    }

    //问题列表二：问题列表
    public static void Questions2(Context context, String questionTypeId, Integer pageNo, Integer pageSize, int resultCode, Handler handler) {
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        // questionTypeId is already a String, but the concatenation still turns a null into
        // "null".
        params.put("questionTypeId", "" + questionTypeId);
        doPost(context, Constants.ServerUrl.my_question2, params, handler, resultCode, null);
    }

    //问题详情
    public static void QuestionsDetail(Context context, String id, int resultCode, Handler handler) {
        params.clear();
        // id is put raw, so a null id is stored as a null value rather than the text "null".
        params.put("id", id);
        doPost(context, Constants.ServerUrl.my_question_detail, params, handler, resultCode, null);
    }


    //登录
    public static void LoginApp(Context context, String phone, String password, int resultCode, Handler handler) {
        params.clear();
        params.put("phone", "" + phone);
        params.put("password", "" + password);
        // pushToken is read from Constants at call time, so whatever it holds then is sent,
        // including null.
        params.put("pushToken", Constants.pushToken);
        doPost(context, Constants.ServerUrl.my_login_app, params, handler, resultCode, null);
    }

    //手机号注册
    public static void Register(Context context, String phone, String password, String code, int type, int resultCode, Handler handler) {
        params.clear();
        params.put("phone", "" + phone);
        params.put("password", "" + password);
        params.put("code", code);
        params.put("type", "" + type);
        doPost(context, Constants.ServerUrl.my_register, params, handler, resultCode, null);
    }

    //手机号忘记密码
    public static void ForgetPw(Context context, String phone, String password, String rePassword, String code, int resultCode, Handler handler) {
        params.clear();
        params.put("phone", "" + phone);
        params.put("password", "" + password);
        // Both password and rePassword are sent; nothing here checks that they match.
        params.put("rePassword", "" + rePassword);
        params.put("code", code);
        doPost(context, Constants.ServerUrl.my_forget_pw, params, handler, resultCode, null);
    }


    //      个人信息
    public static void MyInfoDetail(Context context, int resultCode, Handler handler) {
        params.clear();
        doPost(context, Constants.ServerUrl.my_info_detail, params, handler, resultCode, null);
    }

    //      修改个人信息，type 决定修改的字段，value 为新值
    public static void Modify_my_info(Context context, String value, int type, int resultCode, Handler handler) {
        params.clear();
        // Each type from 1 to 12 picks one value for the "colunms" key. The checks are separate
        // ifs, but at most one can match. For example, type 7 sends colunms "province,city,area"
        // with the new value under "params". Any other type sends no "colunms" key at all.
        if (1 == type) {
            params.put("colunms", "pic");
        }
        if (2 == type) {
            params.put("colunms", "name");
        }
        if (3 == type) {
            params.put("colunms", "sign");
        }
        if (4 == type) {
            params.put("colunms", "content");
        }
        if (5 == type) {
            params.put("colunms", "background_pic");
        }
        if (6 == type) {
            params.put("colunms", "volunteer_count");
        }
        if (7 == type) {
            params.put("colunms", "province,city,area");
        }
        if (8 == type) {
            params.put("colunms", "is_on");
        }
        if (9 == type) {
            params.put("colunms", "is_push");
        }
        if (10 == type) {
            params.put("colunms", "service_phone");
        }
        if (11 == type) {
            params.put("colunms", "authen_address");
        }
        if (12 == type) {
            params.put("colunms", "type");
        }
        // The new value is sent under "params" for every type, even when no column was chosen.
        params.put("params", value);
        doPost(context, Constants.ServerUrl.my_new_mod_user, params, handler, resultCode, null);
    }

    //身份认证
    public static void MyIdentify(Context context, String authenName, String authenAddress, String linkMan, String linkPhone, String cardNumber, String authenPic, String authenCode, int resultCode, Handler handler) {
        params.clear();
        // Each field is added only when non-empty, so only the fields being filled in are sent;
        // with all seven empty the request carries no parameters.
        if (!TextUtils.isEmpty(authenName)) {
            params.put("authenName", authenName);
        }
        if (!TextUtils.isEmpty(authenAddress)) {
            params.put("authenAddress", authenAddress);
        }
        if (!TextUtils.isEmpty(linkMan)) {
            params.put("linkMan", linkMan);
        }
        if (!TextUtils.isEmpty(linkPhone)) {
            params.put("linkPhone", linkPhone);
        }
        if (!TextUtils.isEmpty(cardNumber)) {
            params.put("cardNumber", cardNumber);
        }
        if (!TextUtils.isEmpty(authenPic)) {
            params.put("authenPic", authenPic);
        }
        if (!TextUtils.isEmpty(authenCode)) {
            params.put("authenCode", authenCode);
        }

        doPost(context, Constants.ServerUrl.my_identify, params, handler, resultCode, null);
    }

    //我的状态
    public static void GetMystate(Context context, int resultCode, Handler handler) {
        params.clear();
        doPost(context, Constants.ServerUrl.my_state, params, handler, resultCode, null);
    }


    //     个人礼品兑换

    /**
     * @param state 为 4 时不传
     */

    public static void MyHasChanged(Context context, int state, Integer pageNo, Integer pageSize, int resultCode, Handler handler) {
        params.clear();
        // A state of 4 means no state filter. State 4 sends only the paging keys, while, for
        // example, state 2 adds "state"="2".
        if (4 != state) {
            params.put("state", "" + state);
        }
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, Constants.ServerUrl.my_has_changed, params, handler, resultCode, null);
    }

    //    礼品兑换详情
    public static void MyHasChangedDetail(Context context, String productId, int resultCode, Handler handler) {
        params.clear();
        params.put("productId", "" + productId);
        doPost(context, Constants.ServerUrl.my_has_changed_detail, params, handler, resultCode, null);
    }
//收藏或取消

    /**
     * @param type       1礼品 2项目
     */

    public static void MyGoodsCollect(Context context, String id, int type, int resultCode, Handler handler) {
        params.clear();
        params.put("id", "" + id);
        params.put("type", "" + type);
        doPost(context, Constants.ServerUrl.my_goods_collect, params, handler, resultCode, null);
    }

    //查看地址
    public static void MyAddress(Context context, String productId, int resultCode, Handler handler) {
        params.clear();
        params.put("productId", "" + productId);
        doPost(context, Constants.ServerUrl.my_address, params, handler, resultCode, null);
    }

    //获取短信验证码
    public static void MyCode1(Context context, String phone, Integer type, Integer registerType, int resultCode, Handler handler) {
        params.clear();
        params.put("phone", phone);
        params.put("type", "" + type);
        // type and registerType are Integers, so null ones are sent as "null".
        params.put("registerType", "" + registerType);
        doPost(context, Constants.ServerUrl.send_validate_code, params, handler, resultCode, null);
    }

    //变更与新手机获取短信验证码
    public static void MyCode(Context context, String phone, String imgCode, String key, Integer type, int resultCode, Handler handler) {
        params.clear();
        params.put("phone", "" + phone);
        params.put("type", "" + type);
        params.put("key", key);
        params.put("imgCode", imgCode);
        doPost(context, Constants.ServerUrl.my_Code, params, handler, resultCode, null);
    }

    //获取图片验证码
    public static void GetImgcode(Context context, Handler handler, int resultCode) {
        params.clear();
        doPost(context, Constants.ServerUrl.get_img_code, params, handler, resultCode, null);
    }

    //验证手机号
    //phone 新手机号   code: 短信验证码  oldPhone: 旧手机号（可为 null）   isFirst：是否首次绑定  password登录密码  rePassword：确认密码
    public static void BindPhone(Context context, String phone, String
            code, String oldPhone, String isFirst, String password, String rePassword, int resultCode, Handler handler) {
        params.clear();
        params.put("phone", phone);
        params.put("code", code);
        // Only null is checked here, so an empty oldPhone is still sent as an empty value, unlike
        // the TextUtils.isEmpty checks elsewhere.
        if (oldPhone != null) {
            params.put("oldPhone", oldPhone);
        }
        params.put("isFirst", isFirst);
        params.put("password", password);
        params.put("rePassword", rePassword);
        doPost(context, Constants.ServerUrl.bind_phone, params, handler, resultCode, null);
    }

    //我进行中的活动
    public static void GetDoing(Context context, int resultCode, Handler handler) {
        params.clear();
        doPost(context, Constants.ServerUrl.get_doing, params, handler, resultCode, null);
    }

    //活动是否存在
    public static void IsExist(Context context, String activityId, int resultCode, Handler handler) {
        params.clear();
        params.put("activityId", activityId);
        doPost(context, Constants.ServerUrl.isExist, params, handler, resultCode, null);
    }

    //绑定第三方账号
    public static void BindThrid(Context context, String name, String type, String
            openId, String pic, int resultCode, Handler handler) {
        params.clear();
        // All four values are put raw, without the "" concatenation, so nulls stay null values in
        // the map.
        params.put("name", name);
        params.put("type", type);
        params.put("openId", openId);
        params.put("pic", pic);
        doPost(context, Constants.ServerUrl.bind_thrid, params, handler, resultCode, null);
    }


    //解除绑定第三方
    //type：第三方平台类型
    public static void UnBindThrid(Context context, String type, int resultCode, Handler handler) {
        params.clear();
        params.put("type", type);
        doPost(context, Constants.ServerUrl.unbind_thrid, params, handler, resultCode, null);
    }


    //获取短信验证码及语音验证码
    public static void SendVoiceCode(Context context, String
            phone, String type, int resultCode, Handler handler) {
        params.clear();
        params.put("phone", phone);
        params.put("type", type);
        doPost(context, Constants.ServerUrl.send_voice_code, params, handler, resultCode, null);
    }

    //获取礼品评价列表
    public static void MyGoodsComment(Context context, String productId, Integer pageNo, Integer pageSize, int resultCode, Handler handler) {
        params.clear();
        params.put("productId", "" + productId);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, Constants.ServerUrl.my_goods_comment, params, handler, resultCode, null);
    }

    //获取我的礼品兑换详情


    /**
     * @param id         兑换详情的id
     */
    public static void MyHasDetail(Context context, String id, int resultCode, Handler handler) {
        params.clear();
        params.put("id", "" + id);
        doPost(context, Constants.ServerUrl.my_has_detail, params, handler, resultCode, null);
    }

    //    订单详情
    public static void MyOrderDetail(Context context, String orderId, int resultCode, Handler handler) {
        params.clear();
        params.put("orderId", "" + orderId);
        doPost(context, Constants.ServerUrl.my_order_detail, params, handler, resultCode, null);
    }

    //    填写评价
    public static void MyOrderComment(Context context, String orderId, String content, int star,
                                      String pic, int resultCode, Handler handler) {
        params.clear();
        params.put("orderId", "" + orderId);
        params.put("content", content);
        params.put("star", "" + star);
        // pic is left out when empty, while star is always sent as the text of its int.
        if (!TextUtils.isEmpty(pic)) {
            params.put("pic", pic);
        }
        doPost(context, Constants.ServerUrl.my_new_comment, params, handler, resultCode, null);
    }

    public static void CheckEvaluate(Context context, String orderId, int resultCode, Handler handler) {
        params.clear();
        // orderId is put raw here, while MyOrderDetail concatenates it with "", so a null is
        // stored differently by the two.
        params.put("orderId", orderId);
        doPost(context, Constants.ServerUrl.my_check_evalu, params, handler, resultCode, null);
    }

    //    获取确定兑换界面
    public static void My_new_orderInfo(Context context, String productId, int quantity, int resultCode, Handler handler) {
        params.clear();
        params.put("productId", productId);
        params.put("quantity", "" + quantity);
        doPost(context, Constants.ServerUrl.my_new_orderInfo, params, handler, resultCode, null);
    }

    //   鉴赏
    public static void appreciate(Context context, int resultCode, Handler handler) {
        params.clear();

        doPost(context, Constants.ServerUrl.appreciate, params, handler, resultCode, null);
    }

    //    获取分类
    public static void appreciateClassify(Context context, int resultCode, Handler handler) {
        params.clear();
        doPost(context, Constants.ServerUrl.appreciateClassify, params, handler, resultCode, null);
    }

    //    获取全部列表，空的筛选条件不传

    /**
     * @param pageNo
     * @param pageSize
     */
    public static void appreciateAll(Context context, Integer pageNo, Integer pageSize, String keyWord, String productTypeId, Integer isCanExchange, String city, int resultCode, Handler handler) {
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        // isCanExchange is always sent, as "null" when null, whereas keyWord, productTypeId and
        // city are skipped when empty.
        params.put("isCanExchange", "" + isCanExchange);
        if (!TextUtils.isEmpty(keyWord)) {
            params.put("keyWord", keyWord);
        }

        if (!TextUtils.isEmpty(productTypeId)) {
            params.put("productTypeId", productTypeId);
        }
        if (!TextUtils.isEmpty(city)) {
            params.put("city", city);
        }
        doPost(context, Constants.ServerUrl.appreciateAll, params, handler, resultCode, null);

    }


    //    礼品兑换记录
    public static void MyHasChangedRecord(Context context, String productId, Integer pageNo, Integer pageSize, int resultCode, Handler handler) {
        params.clear();
        params.put("productId", "" + productId);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, Constants.ServerUrl.getMy_has_changed_record, params, handler, resultCode, null);
    }


    /**
     * @param context
     * @param content    内容
     * @param contentPic 图片
     * @param resultCode
     * @param handler
     */
    public static void Mob_content(Context context, String content, String contentPic, int resultCode, Handler handler) {
        params.clear();
        params.put("content", "" + content);
        // contentPic is always present: its text when non-empty, otherwise an empty string. This
        // differs from MyOrderComment, which omits an empty pic.
        if (!TextUtils.isEmpty(contentPic)) {
            params.put("contentPic", "" + contentPic);
        } else {
            params.put("contentPic", "");
        }
        doPost(context, Constants.ServerUrl.mod_content, params, handler, resultCode, null);
    }

    //公益行动支付宝支付

    /**
     * @param type           为 1 时附带实名信息
     * @param activityId     捐赠活动id
     * @param price          捐赠金额
     * @param evaluateContent 评论内容
     * @param isAnon         实名捐赠填 0 匿名传 1
     * @param name           实名信息
     * @param phone          实名信息
     * @param content        实名信息
     */
    public static void get_alipayOrder_sign(Context context, Integer type, Integer activityId, String price, String evaluateContent, Integer isAnon, String name, String phone, String content, int resultCode, Handler handler) {
        params.clear();
        // type is unboxed by the type == 1 check below, so it must not be null.
        params.put("type", "" + type);
        params.put("activityId", "" + activityId);
        params.put("price", price);
        params.put("evaluateContent", evaluateContent);
        params.put("isAnon", "" + isAnon);
        // With type 1, for example, name, phone and content join the five common keys; any other
        // type sends only those five.
        if (type == 1) {
            params.put("name", name);
            params.put("phone", phone);
            params.put("content", content);
        }
        doPost(context, Constants.ServerUrl.get_alipayOrder_sign, params, handler, resultCode, null);
    }


    //公益行动微信支付
    public static void app_weixinOrder_pay(Context context, Integer type, Integer activityId, String price, String evaluateContent, Integer isAnon, String name, String phone, String content, int resultCode, Handler handler) {
        // Same parameters and rules as get_alipayOrder_sign; only the endpoint differs.
        params.clear();
        params.put("type", "" + type);
        params.put("activityId", "" + activityId);
        params.put("price", price);
        params.put("evaluateContent", evaluateContent);
        params.put("isAnon", "" + isAnon);
        if (type == 1) {
            params.put("name", name);
            params.put("phone", phone);
            params.put("content", content);
        }
        doPost(context, Constants.ServerUrl.app_weixinOrder_pay, params, handler, resultCode, null);
    }


    //第三方登录接口


    /**
     * @param name      名称
     * @param pic       头像
     * @param type      第三方平台类型
     * @param pushToken 手机推送token，为空时不传
     */
    public static void LoginThirdPlatform(Context context, String name, String pic, int type, String openId, String pushToken, int resultCode, Handler handler) {
        params.clear();
        params.put("name", "" + name);
        params.put("pic", "" + pic);
        params.put("type", "" + type);
        params.put("openId", openId);
        // pushToken is optional here, unlike LoginApp, which always puts Constants.pushToken.
        if (!TextUtils.isEmpty(pushToken)) {
            params.put("pushToken", pushToken);
        }

        doPost(context, Constants.ServerUrl.my_login_third_platform, params, handler, resultCode, null);
    }


    //变更新手机绑定
    public static void ChangePhone(Context context, String phone, String code, int resultCode, Handler handler) {
        params.clear();
        params.put("phone", "" + phone);
        params.put("code", "" + code);
        doPost(context, Constants.ServerUrl.my_change_phone, params, handler, resultCode, null);
    }

    //获取微信的access_token
    public static void getAccess_token(Context context, String code, int resultCode, Handler handler) {
        params.clear();
        // This request goes to the WeChat OAuth endpoint (on the host of Constants.ServerUrl), and
        // its response passes through the same jsonUtils handling. code is the
        // one-time authorization code, exchanged under grant_type authorization_code.
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("secret", "YOUR_WECHAT_APP_SECRET");
        // code is put raw, so a null code stays a null value in the map.
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        // The endpoint path is appended to Constants.ServerUrl.WEIXIN with no separator of its
        // own, and the request is posted like every other call.
        doPost(context, Constants.ServerUrl.WEIXIN + "sns/oauth2/access_token", params, handler, resultCode, null);
    }

    //获取用户个人信息（UnionID机制）
    public static void getUserInfo(Context context, String access_token, String openid, int resultCode, Handler handler) {
        params.clear();
        // Both values go through "" concatenation, so nulls are sent as "null".
        params.put("access_token", "" + access_token);
        params.put("openid", "" + openid);
        doPost(context, Constants.ServerUrl.WEIXIN + "sns/userinfo", params, handler, resultCode, null);
    }
}
