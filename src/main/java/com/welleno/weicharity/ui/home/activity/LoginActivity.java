/*
 * Signs a user in with a phone number and password, or through QQ or WeChat authorization. On
 * success it stores the returned user in Constants and MyApplication, posts 836 on the EventBus
 * and closes. Network replies arrive as Messages: the what code picks the branch, and the data
 * bundle holds the raw JSON under "result". Phone login replies reach handler with code 22, and
 * both third-party flows end in handler1 with code 300. QQ runs login, onActivityResult,
 * LogInListener, initOpenidAndToken, getUserInfo() and then mHandler, while WeChat sends an auth
 * request and onResume picks up Constants.WX_CODE, chaining codes 200 and 20 in handler1.
 */
package com.welleno.weicharity.ui.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.welleno.weicharity.R;
import com.welleno.weicharity.application.MyApplication;
import com.welleno.weicharity.base.BaseActivity;
import com.welleno.weicharity.bean.UserInfo;
import com.welleno.weicharity.constant.Constants;
import com.welleno.weicharity.network.NetworkUtilsHYY;
import com.welleno.weicharity.ui.mine.activity.ForgetPassWord;
import com.welleno.weicharity.ui.mine.activity.SelectIdentityActivity;
import com.welleno.weicharity.ui.trends.assistant.activity.ReadMeTextActivity;
import com.welleno.weicharity.utils.RegValidateUtil;
import com.welleno.weicharity.utils.ToastUtils;
import com.welleno.weicharity.views.ActionSheet;

import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * Implements the action-sheet listener so showActionSheetDialog can pass this activity as the
 * callback for every sheet item.
 */
public class LoginActivity extends BaseActivity implements
		ActionSheet.OnSheetItemClickListener {

	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * Static WeChat API handle; each call to isWeChatAppInstalled replaces it.
	 */
	private static IWXAPI api; // 微信

	private RelativeLayout rl_qq_login;
	private LogInListener mListener; // qq登录监听
	private Tencent mTencent; // qq登录regId

	/**
	 * 是否为授权阶段，不允许多次点击授权
	 */
	private boolean isAccredit = false; // 是否为认证阶段

	@Override
	protected void findViewByIDS() {
		// The Tencent instance and mListener are created before any click handler is wired,
		// because the QQ click handler and onActivityResult both depend on them.
		mTencent = Tencent.createInstance(QQ_APP_ID,
				getApplicationContext()); // 第一个参数为QQ开放平台appId
		mListener = new LogInListener();

		rl_qq_login = (RelativeLayout) findViewById(R.id.rl_qq_login);

		et_login_phone = (EditText) findViewById(R.id.et_login_phone);
		et_login_password = (EditText) findViewById(R.id.et_login_password);

		findViewById(R.id.ig_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doLogin();
			}
		});

		// Prefills the phone field with the last saved login name, which both handlers write on
		// every successful login.
		et_login_phone.setText(MyApplication.getInstance().readLoginName()); // 如果记录过登录名

		findViewById(R.id.tv_regist).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this,
						SelectIdentityActivity.class);
				// false marks a plain registration; handler1 passes true instead after a
				// first-time QQ or WeChat login.
				i.putExtra("isAccredit", false);
				startActivity(i);
				finish();
			}
		});

		/**
		 * 点击协议内容
		 */
		findViewsById(R.id.login_tv_protocol).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(LoginActivity.this,
								ReadMeTextActivity.class);
						intent.putExtra("referId", 5);
						startActivity(intent);

					}
				});

		findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this,
						ForgetPassWord.class);
				startActivity(i);
			}
		});

		findViewsById(R.id.rl_weichat_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The flag is set before the install check, so repeated taps are ignored
						// until onResume or a failed third-party login in handler1 clears it.
						if (!isAccredit) {
							isAccredit = true;

							if (!isWeChatAppInstalled(LoginActivity.this)) {
								ToastUtils.shortToast(
										LoginActivity.this, "您还未安装微信客户端");

							} else {
								IWXAPI WXapi = WXAPIFactory.createWXAPI(
										LoginActivity.this, "YOUR_WECHAT_APP_ID",
										true);
								WXapi.registerApp("YOUR_WECHAT_APP_ID");

								// The reply is not handled here: when the activity comes back to
								// the front, onResume reads Constants.WX_CODE and continues the
								// flow.
								final SendAuth.Req req = new SendAuth.Req();
								req.scope = "snsapi_userinfo";
								req.state = "wechat_sdk_demo";
								WXapi.sendReq(req);
							}

						}
					}
				});

		rl_qq_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isAccredit) {
					isAccredit = true;
					// A still-valid session is logged out first, so every tap opens a fresh QQ
					// authorization and LogInListener gets a new openid and token.
					if (!mTencent.isSessionValid()) {
						mTencent.login(LoginActivity.this, "all", mListener);
					} else {
						mTencent.logout(mContext);
						mTencent.login(LoginActivity.this, "all", mListener);
					}
				}
			}
		});

	}

	/**
	 * Reads no extras from the starting Intent.
	 */
	@Override
	protected void getIntent(Intent intent) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	private EditText et_login_phone, et_login_password;
	private boolean isLogining;// 正在登录的标记

	/**
	 * 登录
	 */
	private void doLogin() {
		// The phone must be non-empty and pass RegValidateUtil.validatePhone before the password
		// is checked; both values are trimmed before sending.
		if (TextUtils.isEmpty(et_login_phone.getText())
				|| !RegValidateUtil.validatePhone(et_login_phone.getText()
						.toString().trim())) {

			ToastUtils.longToast(LoginActivity.this, "请输入正确的手机号码");
		} else if (TextUtils.isEmpty(et_login_password.getText())) {
			ToastUtils.longToast(LoginActivity.this, "请输入密码");
		} else {
			String phones = et_login_phone.getText().toString().trim(); // 用户名
			String passwords = et_login_password.getText().toString().trim(); // 密码

			// isLogining blocks a second request until case 22 of handler clears it, whether the
			// login succeeded or not.
			if (!isLogining) {
				isLogining = true;
				// 22 is the what code the reply Message carries, so the result lands in case 22 of
				// handler.
				NetworkUtilsHYY.LoginApp(LoginActivity.this, phones, passwords, 22,
						handler);
			} else {
				ToastUtils.shortToast(LoginActivity.this, "正在登入中，请稍候");
			}
		}
	}

	UserInfo userInfo;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			String result = msg.getData().getString("result");
			JSONObject jsonObject = JSON.parseObject(result);
			Log.e("huang", "what==" + msg.what + " length==" + result.length());

			switch (msg.what) {

			case 22:// 登陆
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					// On success the user's id and token go into Constants, the phone and full
					// user are saved through MyApplication with the third-party flag false, 836 is
					// posted, and the page closes 500 ms later.
					userInfo = jsonObject.getObject("user", UserInfo.class);
					 Log.e("huang1", "userId:" + userInfo.getId()+
					 "  userName:"
					 +userInfo.getPhone()+"   userInfo:"+userInfo.toString());

					Constants.userId = userInfo.getId();
					Constants.token = userInfo.getToken();
					 MyApplication.getInstance().saveLoginName(userInfo.getPhone());
					 MyApplication.getInstance().saveUserInfo(userInfo);
					 MyApplication.getInstance().updataIsThridLogin(false);
		
					 EventBus.getDefault().post(836);	
					// 延迟关闭页面
					handler.postDelayed(new Runnable() {
						// Writes the same id and token into Constants again just before finish.
						public void run() {
							
							Constants.userId = userInfo.getId();
							Constants.token = userInfo.getToken();

	
							finish();
						}
					}, 500);

				} else {

					String errorInfo = jsonObject.getString("info");
					ToastUtils.shortToast(mContext, errorInfo);
				}

				// Cleared after both outcomes so the login button can send another request.
				isLogining = false;
				break;
			// Reads only the success flag; on success it posts 836 and closes without storing any
			// user data.
			case 200:
				boolean success2 = jsonObject.getBoolean("success");
				if (success2) {

					EventBus.getDefault().post(836);	

					finish();
				} else {

					String errorInfo = jsonObject.getString("info");
					ToastUtils.shortToast(mContext, errorInfo);
				}

				break;
	
			default:
				break;
			}

		};
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Receives the QQ profile on what 0. The openid comes from the field filled by
		// initOpenidAndToken, so an empty openid means that step did not set it. The request sends
		// platform 2 and reply code 300 to handler1. what 1 does nothing.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String nickname, headUrl;
			if (msg.what == 0) {
				Bundle bundle = msg.getData();
				nickname = bundle.getString("nickname");
				headUrl = bundle.getString("headUrl");

				if (!TextUtils.isEmpty(openid)) {
					Log.i("hong-login", "QQ登录   openid = " + openid + "  nickname = "
							+ nickname + "   headUrl = " + headUrl
							+ "   pushToken = " + Constants.pushToken);
					NetworkUtilsHYY.LoginThirdPlatform(LoginActivity.this,
							nickname, headUrl, 2, openid,
							Constants.pushToken, 300, handler1);

				} else {
					Toast.makeText(LoginActivity.this, "授权出错！", Toast.LENGTH_LONG)
							.show();
				}

			} else if (msg.what == 1) {
			}
		};
	};

	/**
	 * Holds the QQ openid written by initOpenidAndToken; case 200 of handler1 declares its own
	 * local with the same name.
	 */
	String openid = "";
	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler() {

		// Drives the WeChat chain (200, then 20, then 300) and receives the final third-party
		// login reply (300) for both QQ and WeChat.
		public void handleMessage(android.os.Message msg) {
			String result = msg.getData().getString("result");
			JSONObject jsonObject = JSON.parseObject(result);
			Log.e("huang", "what==" + msg.what + " length==" + result.length());

			switch (msg.what) {

			case 200:

				if (!result.equals("")) {
					String access_token = jsonObject.getString("access_token");
					// This local openid shadows the field, so the stored QQ openid is not changed
					// here; Constants.WX_CODE is cleared again.
					String openid = jsonObject.getString("openid");
					Constants.WX_CODE = "";
					// 如果不为空，就通知去获取用户信息
					getUserInfo(access_token, openid);
				}
				break;

			// 获取用户唯一标识
			case 20:
				// The WeChat unionid, not the openid, is sent as the platform id with platform 1.
				// The nickname is URL-encoded first with the one-argument URLEncoder.encode, which
				// uses the platform default charset.
				String unionId = jsonObject.getString("unionid");
				String nickname = jsonObject.getString("nickname");
				String headimgurl = jsonObject.getString("headimgurl");
				jsonObject.getString("sex");
				nickname = URLEncoder.encode(nickname);
				NetworkUtilsHYY.LoginThirdPlatform(LoginActivity.this,
						nickname, headimgurl, 1, unionId,
						Constants.pushToken, 300, handler1);

				break;

			case 300:
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					// Both branches store the user and set the third-party flag to true. When
					// isFirst is true the user is sent to SelectIdentityActivity with isAccredit
					// true; otherwise 836 is posted and the page closes after 300 ms.
					boolean isFirst = jsonObject.getBoolean("isFirst");
					if (isFirst) {
						UserInfo userInfo = jsonObject.getObject("user",
								UserInfo.class);

						Constants.userId = userInfo.getId();
						Constants.token = userInfo.getToken();
						 MyApplication.getInstance().saveLoginName(userInfo.getPhone());
						 MyApplication.getInstance().saveUserInfo(userInfo);
						 MyApplication.getInstance().updataIsThridLogin(true);
				
						 Log.e("huang", "qq，微信授权成功----------选择用户界面");
						Toast.makeText(LoginActivity.this, "授权成功！", Toast.LENGTH_LONG).show();
						Intent i = new Intent(LoginActivity.this,
								SelectIdentityActivity.class);
						i.putExtra("isAccredit", true);
						startActivity(i);
						finish();

					} else {
						UserInfo userInfo = jsonObject.getObject("user",
								UserInfo.class);
						 Log.e("huang1", "userId:" + userInfo.getId() +
						 "  userName:"
						 +userInfo.getPhone()+"   userInfo:"+userInfo.toString());

						Constants.userId = userInfo.getId();
						Constants.token = userInfo.getToken();
						 MyApplication.getInstance().saveLoginName(userInfo.getPhone());
						 MyApplication.getInstance().saveUserInfo(userInfo);
						 MyApplication.getInstance().updataIsThridLogin(true);
				
						 EventBus.getDefault().post(836);	
						// 延迟关闭页面
						handler.postDelayed(new Runnable() {
							public void run() {
								Constants.userId = userInfo.getId();
								Constants.token = userInfo.getToken();
								finish();
							}
						}, 300);

					}

				} else {
					// Clearing the flag on a failed login lets the user tap a QQ or WeChat button
					// again.
					isAccredit = false; // 重置未授权的状态
					String errorInfo = jsonObject.getString("info");
					ToastUtils.shortToast(LoginActivity.this, errorInfo);

				}

				break;

			default:
				break;
			}

		};
	};

	/**
	 * Receives the outcome of mTencent.login, delivered through onActivityResult. On success it
	 * fetches the profile; on error or cancel it clears isAccredit so another attempt can start.
	 */
	private class LogInListener implements IUiListener {
		// 授权登录
		@Override
		public void onComplete(Object o) {

			// Casts the result to org.json.JSONObject, so the QQ result must arrive as that type.
			org.json.JSONObject jsonObject = (org.json.JSONObject) o;

			// 授权成功，获取openid,token等信息
			initOpenidAndToken(jsonObject);
			// 获取用户信息
			getUserInfo();

		}

		@Override
		public void onError(UiError uiError) {
			isAccredit = false; // 重置未授权的状态
			Toast.makeText(LoginActivity.this, "授权出错！", Toast.LENGTH_LONG).show();

		}

		@Override
		public void onCancel() {
			isAccredit = false; // 重置未授权的状态
			Toast.makeText(LoginActivity.this, "授权取消！", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Reads openid, access_token and expires_in in that order. If a later key is missing, the
	 * JSONException is printed, and openid may already be set while mTencent never receives the
	 * token. For example, a missing expires_in leaves openid filled but skips setAccessToken.
	 */
	private void initOpenidAndToken(org.json.JSONObject jsonObject) {
		try {
			openid = jsonObject.getString("openid");
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			mTencent.setAccessToken(token, expires);
			mTencent.setOpenId(openid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback for action-sheet taps; it does nothing for any index.
	 */
	@Override
	public void onClick(int which) {

	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Builds the profile request from the token that initOpenidAndToken stored in mTencent, so
		// it must run after that method.
		QQToken mQQToken = mTencent.getQQToken();
		final com.tencent.connect.UserInfo userInfo = new com.tencent.connect.UserInfo(this, mQQToken);
		userInfo.getUserInfo(new IUiListener() {
			// 在调用getUserInfo时，回调此方法
			@Override
			public void onComplete(Object o) {

				org.json.JSONObject userInfoJson = (org.json.JSONObject) o;

				Log.i("hong-QQ-Login", "userInfo = " + userInfoJson.toString());

				Message msgNick = new Message();
				msgNick.what = 0;
				// If nickname or figureurl_qq_2 is missing, the exception skips setData, and
				// mHandler still receives what 0 with null nickname and headUrl.
				try {
					Bundle bundle = new Bundle();
					bundle.putString("nickname",
							userInfoJson.getString("nickname"));
					bundle.putString("headUrl",
							userInfoJson.getString("figureurl_qq_2"));
					msgNick.setData(bundle);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Hands the profile to mHandler, whose handleMessage runs on the looper of the
				// thread that created the handler.
				mHandler.sendMessage(msgNick);

			}

			// 在获取用户信息失败时调用
			@Override
			public void onError(UiError uiError) {
				Log.e("GET_QQ_INFO_ERROR", "获取qq用户信息错误");
				Toast.makeText(LoginActivity.this, "获取qq用户信息错误",
						Toast.LENGTH_SHORT).show();
				// Clearing the flag lets the user start QQ login again.
				isAccredit = false;
			}

			// 在获取用户信息取消时调用
			@Override
			public void onCancel() {
				Log.e("GET_QQ_INFO_CANCEL", "获取qq用户信息取消");
				Toast.makeText(LoginActivity.this, "获取qq用户信息取消",
						Toast.LENGTH_SHORT).show();
				isAccredit = false;
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to Tencent so that the callbacks of mListener fire for the QQ login.
		Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The WeChat code is used once: it is cleared right after requesting the access token, so
		// a later resume does not repeat the request. Any resume without a code clears isAccredit,
		// which frees the guard whenever the user comes back without a WeChat code.
		if (!TextUtils.isEmpty(Constants.WX_CODE)) { // 如果成功跳转回，则根据CODE获取access_token
			// 根据获取到的code去获取access_token和openid
			NetworkUtilsHYY.getAccess_token(LoginActivity.this,
					Constants.WX_CODE, 200, handler1);
			Constants.WX_CODE = "";
		} else {
			isAccredit = false; // 重置未授权的状态
		}
	}

	/**
	 * 根据access_token和openid获取微信用户信息
	 *
	 * @param access_token
	 * @param openid
	 */
	private void getUserInfo(String access_token, String openid) {
		// Reply code 20 sends the WeChat profile to the unionid branch of handler1.
		NetworkUtilsHYY.getUserInfo(LoginActivity.this, access_token, openid, 20, handler1);
	}

	/**
	 * 判断微信是否安装
	 */
	public static boolean isWeChatAppInstalled(Context context) {
		// First asks the WeChat SDK whether the app is installed and supports the API; if not, it
		// scans the installed packages for the package name.
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			return true;
		}
		// 否则在已安装的应用中查找微信包名
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				// Package names are compared ignoring case.
				if (pn.equalsIgnoreCase("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Two labels for an action sheet.
	 */
	private String[] items = { "个人", "我的相册" };

	/**
	 * 底部弹框
	 *
	 * @param s
	 */
	protected void showActionSheetDialog(String[] s) {

		// Adds each string as a blue item with this activity as the listener, so taps reach
		// onClick(int).
		ActionSheet actionSheet = new ActionSheet(this).builder()
				.setCancelable(false).setCanceledOnTouchOutside(true);
		for (int i = 0; i < s.length; i++) {
			actionSheet.addSheetItem(s[i], ActionSheet.SheetItemColor.Blue, this);
		}
		actionSheet.show();

	}

}
