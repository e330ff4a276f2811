/*
 * Links and unlinks WeChat and QQ accounts through two flows that meet in bind. For WeChat, a tap
 * sends an SDK auth request; onResume later takes any code found in Constants.WX_CODE, and
 * handleMessage chains two replies, WX_TOKEN then WX_INFO, into a nickname, unionid and avatar for
 * bind. For QQ, the Tencent login result reaches qqListener through onActivityResult, which stores
 * the token and openid, fetches the user info and calls bind. bind and the unbind dialog stash the
 * pending account in fields, so the BIND or UNBIND reply can record it on loginuser through
 * saveThrid.
 */
package com.welleno.weicharity.ui.mine.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.welleno.weicharity.R;
import com.welleno.weicharity.application.MyApplication;
import com.welleno.weicharity.base.BaseActivity;
import com.welleno.weicharity.constant.Constants;
import com.welleno.weicharity.network.NetworkUtilsHYY;
import com.welleno.weicharity.simcpux.WXConstants;
import com.welleno.weicharity.ui.home.activity.LoginActivity;
import com.welleno.weicharity.utils.ToastUtils;
import com.welleno.weicharity.views.UnbindThridDialog;

import org.json.JSONException;

//第三方账号绑定
/**
 * Binds and unbinds the login user's WeChat and QQ accounts. An account counts as bound while
 * the login user holds its name (wxName, qqName); the UnbindThridDialog confirms an unbind. A
 * successful reply updates the saved login user and the rows.
 */
public class ThridBindActivity extends BaseActivity {
    /** Platform types, as in the third-party login: 1 WeChat, 2 QQ. */
    private static final String TYPE_WX = "1";
    private static final String TYPE_QQ = "2";

    /**
     * Message codes: BIND and UNBIND tag server replies, WX_TOKEN and WX_INFO the two WeChat
     * steps; all four must differ, because handleMessage tells replies apart by msg.what alone.
     */
    private static final int BIND = 1;
    private static final int UNBIND = 2;
    private static final int WX_TOKEN = 200;
    private static final int WX_INFO = 20;

    private TextView tv_wx_state, tv_qq_state;
    private Tencent mTencent;
    /**
     * Kept from the login callback for the nested user-info callback, which passes it to bind.
     */
    private String qqOpenid;
    /** The account of the request in flight, recorded when its reply succeeds. */
    private String bindType, bindName, bindPic, unbindType;

    @Override
    protected void findViewByIDS() {
        ((TextView) findViewById(R.id.top_tv_title)).setText("第三方账号绑定");
        tv_wx_state = (TextView) findViewById(R.id.thrid_bind_tv_wx_state);
        tv_qq_state = (TextView) findViewById(R.id.thrid_bind_tv_qq_state);
        mTencent = Tencent.createInstance(LoginActivity.QQ_APP_ID, getApplicationContext());

        findViewById(R.id.thrid_bind_rl_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(loginuser.getWxName())) {
                    showUnbind(UnbindThridDialog.WX, TYPE_WX);
                } else if (!LoginActivity.isWeChatAppInstalled(mContext)) {
                    ToastUtils.shortToast(mContext, "您还未安装微信客户端");
                } else {
                    // WeChat answers through the entry activity, which sets Constants.WX_CODE;
                    // onResume takes it from there.
                    IWXAPI api = WXAPIFactory.createWXAPI(mContext, WXConstants.APP_ID, true);
                    api.registerApp(WXConstants.APP_ID);
                    SendAuth.Req req = new SendAuth.Req();
                    // snsapi_userinfo requests the profile scope, which the later user-info call
                    // needs to return nickname and headimgurl.
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo";
                    api.sendReq(req);
                }
            }
        });
        findViewById(R.id.thrid_bind_rl_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(loginuser.getQqName())) {
                    showUnbind(UnbindThridDialog.QQ, TYPE_QQ);
                } else {
                    // An existing session is logged out first, so login goes through authorization
                    // again and qqListener receives a fresh token and openid.
                    if (mTencent.isSessionValid()) {
                        mTencent.logout(mContext);
                    }
                    // The result comes back through onActivityResult, which hands it to
                    // qqListener.
                    mTencent.login(ThridBindActivity.this, "all", qqListener);
                }
            }
        });
        // The rows show loginuser as it is now; afterwards only saveThrid redraws them.
        showState();
    }

    @Override
    protected void getIntent(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thrid_bind);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A WeChat authorization code is exchanged for a token once, then cleared.
        if (!TextUtils.isEmpty(Constants.WX_CODE)) {
            // The WX_TOKEN tag makes handleMessage continue with getUserInfo once the token reply
            // arrives.
            NetworkUtilsHYY.getAccess_token(this, Constants.WX_CODE, WX_TOKEN, handler);
            Constants.WX_CODE = "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Tencent login result arrives here and is passed to qqListener; without this line the
        // QQ bind never starts.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    private void showState() {
        showState(tv_wx_state, loginuser.getWxName());
        showState(tv_qq_state, loginuser.getQqName());
    }

    private void showState(TextView textView, String name) {
        // Null and empty names both count as unbound, so a bind saved with an empty nickname shows
        // as unbound too.
        boolean bound = !TextUtils.isEmpty(name);
        textView.setText(bound ? "已绑定" : "未绑定");
        textView.setTextColor(getResources().getColor(bound ? R.color.themeColor : R.color.colorGray));
    }

    private void showUnbind(int thrid, final String type) {
        new UnbindThridDialog(this, R.layout.activity_thrid_bind, thrid)
                .setOnClickListener(new UnbindThridDialog.OnClickListener() {
                    // Cancelling sends nothing and leaves loginuser as it was.
                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onUnbindClick() {
                        // Stored before the request so the UNBIND reply knows which account to
                        // clear; a second unbind before that reply overwrites it.
                        unbindType = type;
                        showProgressDialog("提交中...");
                        NetworkUtilsHYY.UnBindThrid(mContext, type, UNBIND, handler);
                    }
                }).show();
    }

    private void bind(String type, String name, String openId, String pic) {
        // Stored before sending and applied only if the reply reports success, so a failed bind
        // leaves loginuser unchanged; another bind before the reply replaces them.
        bindType = type;
        bindName = name;
        bindPic = pic;
        showProgressDialog("提交中...");
        // openId goes to the server only; saveThrid keeps just the name and picture.
        NetworkUtilsHYY.BindThrid(this, name, type, openId, pic, BIND, handler);
    }

    /** Records the account on the login user (null name and pic: unbound) and saves it. */
    private void saveThrid(String type, String name, String pic) {
        // Any type other than TYPE_WX, null included, writes the QQ fields.
        if (TYPE_WX.equals(type)) {
            loginuser.setWxName(name);
            loginuser.setWxPicUrl(pic);
        } else {
            loginuser.setQqName(name);
            loginuser.setQqPicUrl(pic);
        }
        // saveUserInfo receives the same loginuser object just changed, before the rows are
        // redrawn from it.
        MyApplication.getInstance().saveUserInfo(loginuser);
        showState();
    }

    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            org.json.JSONObject jsonObject = (org.json.JSONObject) o;
            try {
                // getString throws JSONException when a key is missing, which ends here with a
                // toast before any bind.
                qqOpenid = jsonObject.getString("openid");
                // Token, expiry and openid are set on mTencent so getQQToken carries them into the
                // user-info request below.
                mTencent.setAccessToken(jsonObject.getString("access_token"), jsonObject.getString("expires_in"));
                mTencent.setOpenId(qqOpenid);
            } catch (JSONException e) {
                ToastUtils.shortToast(mContext, "授权出错！");
                return;
            }
            new com.tencent.connect.UserInfo(mContext, mTencent.getQQToken()).getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    org.json.JSONObject userJson = (org.json.JSONObject) o;
                    // optString yields the empty string for a missing key, so a missing nickname
                    // is sent and saved as empty, which showState then displays as unbound.
                    bind(TYPE_QQ, userJson.optString("nickname"), qqOpenid, userJson.optString("figureurl_qq_2"));
                }

                @Override
                public void onError(UiError uiError) {
                    ToastUtils.shortToast(mContext, "获取qq用户信息错误");
                }

                @Override
                public void onCancel() {
                    ToastUtils.shortToast(mContext, "获取qq用户信息取消");
                }
            });
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.shortToast(mContext, "授权出错！");
        }

        @Override
        public void onCancel() {
            ToastUtils.shortToast(mContext, "授权取消！");
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every case reads its reply from the result string in the message's data bundle,
            // parsed before the switch.
            JSONObject jsonObject = JSON.parseObject(msg.getData().getString("result"));
            switch (msg.what) {
                case WX_TOKEN:
                    // The token reply supplies access_token and openid; the next request is tagged
                    // WX_INFO to reach the case below.
                    NetworkUtilsHYY.getUserInfo(mContext, jsonObject.getString("access_token"),
                            jsonObject.getString("openid"), WX_INFO, handler);
                    break;
                case WX_INFO:
                    // For WeChat the unionid, not the openid, is sent as the open id, while the QQ
                    // flow sends its openid.
                    bind(TYPE_WX, jsonObject.getString("nickname"), jsonObject.getString("unionid"),
                            jsonObject.getString("headimgurl"));
                    break;
                case BIND:
                    dismissProgressDialog();
                    // getBooleanValue returns false when success is absent, so only an explicit
                    // true records the account.
                    if (jsonObject.getBooleanValue("success")) {
                        saveThrid(bindType, bindName, bindPic);
                    }
                    // The server's info text is shown whether or not the request succeeded.
                    ToastUtils.shortToast(mContext, jsonObject.getString("info"));
                    break;
                case UNBIND:
                    dismissProgressDialog();
                    if (jsonObject.getBooleanValue("success")) {
                        saveThrid(unbindType, null, null);
                    }
                    ToastUtils.shortToast(mContext, jsonObject.getString("info"));
                    break;
                default:
                    break;
            }
        }
    };
}
