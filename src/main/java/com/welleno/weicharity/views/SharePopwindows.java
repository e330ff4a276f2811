/*
 * Shows a bottom share sheet as a PopupWindow: a four-column grid of eight targets built from the
 * parallel icon and name arrays, plus a cancel label. A tap on a target needs share info and the
 * matching client app; it then fills ShareSDK share parameters for the chosen platform, opens the
 * QR code screen, or copies a pass-phrase to the clipboard. ShareSDK results come back through
 * paListener, which turns them into message codes for handler. Handler shows toasts and, on
 * success, reports the share to the server, whose reply returns to the same handler. The host
 * activity's window is dimmed while the sheet exists, and the dismiss listener restores it.
 */
package com.welleno.weicharity.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.welleno.weicharity.R;
import com.welleno.weicharity.bean.ShareInfo;
import com.welleno.weicharity.bean.UserInfo;
import com.welleno.weicharity.network.NetworkUtils;
import com.welleno.weicharity.ui.home.activity.QRCodeActivity;
import com.welleno.weicharity.ui.home.adapter.ShareAdapter;
import com.welleno.weicharity.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

public class SharePopwindows extends PopupWindow {
    public View view;
    private Context mContext;
    /**
     * Window whose alpha darkenBackground changes; the one-argument constructor leaves it null,
     * and then dimming is skipped.
     */
    public Activity activity;
    private ShareAdapter adapter;
    private RecyclerView recyclerView;
    private TextView cancel;
    /**
     * Parallel to name: the same index picks the icon, the label, the branch in onItemClick and
     * the app check in checkIsAppAvailable, so all four must be reordered together.
     */
    private int[] icon = new int[]{R.drawable.icon_share_wechat, R.drawable.icon_share_wechat_friend, R.drawable.icon_share_wechat_favor,
            R.drawable.icon_share_qq, R.drawable.icon_share_qzone, R.drawable.icon_share_weibo,
            R.drawable.icon_share_qrcode, R.drawable.icon_share_kouling};
    private String[] name = new String[]{"微信好友", "微信朋友圈", "微信收藏", "QQ好友", "QQ空间", "新浪微博",
            "二维码", "口令分享"};
    private String platformName;
    private UserInfo loginuser;
    /**
     * Message codes sent from paListener to handler; SHARESUCCESS is instead passed to
     * NetworkUtils.share_success, and handler's case for it reads the server reply.
     */
    private static final int SHARE_SUCESS = 0;
    private static final int SHARE_ERROR = 1;
    private static final int SHARE_CANCLE = 2;
    private static final int SHARESUCCESS = 530;
    /**
     * Content to share; it stays null with the one-argument constructor, so item taps there do
     * nothing.
     */
    private ShareInfo dataShare;
    /**
     * Builds the sheet without share info or activity, so item taps are ignored and no dimming
     * happens. The paListener and handler field initializers have already run before this body, so
     * bind can use them.
     */
    public SharePopwindows(Context mContext) {
        this.mContext = mContext;
        view = LayoutInflater.from(mContext).inflate(R.layout.share_popwindows, null);
        findViewsByIds(view);
        ShareSDK.initSDK(mContext);
        bind();
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
    }
    /**
     * The activity and dataShare must be assigned before bind runs, because bind dims the activity
     * at once and its click listener reads dataShare.
     */
    public SharePopwindows(Context mContext, Activity activity, ShareInfo dataShare) {
        this.mContext = mContext;
        this.activity = activity;
        this.dataShare = dataShare;
        view = LayoutInflater.from(mContext).inflate(R.layout.share_popwindows, null);
        findViewsByIds(view);
        // ShareSDK is initialised before any grid tap can call ShareSDK.getPlatform.
        ShareSDK.initSDK(mContext);
        bind();
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
    }

    private void findViewsByIds(View view) {
        recyclerView = Utils.findViewsById(view, R.id.share_pop_recycler);
        cancel = Utils.findViewsById(view, R.id.share_pop_tv_cancle);

    }

    /**
     * Connects the grid to the arrays and installs the click handlers. It also dims the host
     * window immediately, so the darkening happens when the sheet is built, not when it is shown.
     */
    private void bind() {
        adapter = new ShareAdapter(mContext, icon, name);
        // Four columns, so the eight entries form two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        darkenBackground(0.5f);
        adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Without share info nothing happens. A missing client app shows a toast and
                // returns false, and the popup stays open; positions 6 and 7 always pass.
                if (dataShare != null && checkIsAppAvailable(position)) {
                    Platform.ShareParams sp = new Platform.ShareParams();
                    // Type 1 shares picUrl as the image; any other type uses adPicUrl.
                    if (dataShare.getType()==1){
                        sp.setImageUrl(dataShare.getPicUrl());
                    }else {
                        sp.setImageUrl(dataShare.getAdPicUrl());
                    }

                    // Positions 0 to 2 send a web-page card with title, text and link to WeChat
                    // chat, Moments and favourites respectively.
                    if (position == 0) {
                        sp.setTitle(dataShare.getTitle());
                        sp.setText(dataShare.getContent());
                        sp.setUrl(dataShare.getAddress());
                        sp.setShareType(Platform.SHARE_WEBPAGE);
                        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                        wechat.setPlatformActionListener(paListener);
                        wechat.share(sp);
                        dismiss();
                    } else if (position == 1) {
                        sp.setTitle(dataShare.getTitle());
                        sp.setText(dataShare.getContent());
                        sp.setUrl(dataShare.getAddress());
                        sp.setShareType(Platform.SHARE_WEBPAGE);
                        Platform wechatmoments = ShareSDK.getPlatform(WechatMoments.NAME);
                        wechatmoments.setPlatformActionListener(paListener);
                        wechatmoments.share(sp);
                        dismiss();
                    } else if (position == 2) {
                        sp.setTitle(dataShare.getTitle());
                        sp.setText(dataShare.getContent());
                        sp.setUrl(dataShare.getAddress());
                        sp.setShareType(Platform.SHARE_WEBPAGE);
                        Platform wechatFavorite = ShareSDK.getPlatform(WechatFavorite.NAME);
                        wechatFavorite.setPlatformActionListener(paListener);
                        wechatFavorite.share(sp);
                        dismiss();
                    } else if (position == 3) {
                        sp.setTitle(dataShare.getTitle());
                        sp.setText(dataShare.getContent());
                        // QQ takes the link through setTitleUrl rather than setUrl.
                        sp.setTitleUrl(dataShare.getAddress());
                        Platform qq = ShareSDK.getPlatform(QQ.NAME);
                        qq.setPlatformActionListener(paListener);
                        qq.share(sp);
                        dismiss();
                    } else if (position == 4) {
                        sp.setTitle(dataShare.getTitle());
                        sp.setText(dataShare.getContent());
                        sp.setTitleUrl(dataShare.getAddress());
                        // QZone is also given a fixed site name.
                        sp.setSite("微微互助");
                        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                        qzone.setPlatformActionListener(paListener);
                        qzone.share(sp);
                        dismiss();
                    } else if (position == 5) {
                        // Weibo gets no title; content and address are joined by a newline into a
                        // single text.
                        sp.setText(dataShare.getContent() + "\n" + dataShare.getAddress());
                        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                        weibo.setPlatformActionListener(paListener);
                        weibo.share(sp);
                        dismiss();
                    } else if (position == 6) {
                        Intent intent = new Intent(mContext, QRCodeActivity.class);
                        // The whole ShareInfo travels as an Intent extra, so the type must be
                        // Serializable or Parcelable.
                        intent.putExtra("dataShare",dataShare);
                        mContext.startActivity(intent);
                        dismiss();
                    } else if (position == 7) {
                        // The pass-phrase is mark followed directly by address, with no separator.
                        String clipText = dataShare.getMark() + dataShare.getAddress();
                        putTextIntoClip(clipText);
                        // This branch reports the share to the server as soon as the text is
                        // copied. The platform branches report only after ShareSDK confirms
                        // completion.
                        postDataShareSuccess();
                        CustomDialog dialog = new CustomDialog(mContext);
                        dialog.builder().setTitle("口令已复制成功").setRoundMsg(clipText)
                                .setButton1("不分享了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).setButton2("去粘贴", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                // Opens WeChat's launcher activity by explicit component so the
                                // user can paste. If WeChat is missing, the start throws
                                // ActivityNotFoundException and a toast is shown instead.
                                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(cmp);
                                try {
                                    mContext.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    ToastUtils.shortToast(mContext, "该手机尚未安装微信，请先安装微信");
                                }
                            }
                        }).show();
                        // The sheet is closed right after the dialog is shown; the dialog's
                        // buttons use mContext, not the popup.
                        dismiss();
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alpha is set to 1 here and again by the dismiss listener; the second call
                // changes nothing.
                darkenBackground(1f);
                dismiss();
            }
        });
        // Runs for every way the popup closes, including the item branches that call dismiss
        // directly.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
    }
    /**
     * Sends type, referId and the SHARESUCCESS code along with handler; handler's SHARESUCCESS
     * case reads the reply from the result key of the message data.
     */
    private void postDataShareSuccess() {
        NetworkUtils.share_success(mContext, dataShare.getType(), dataShare.getReferId(), SHARESUCCESS,handler);
    }
    /**
     * ShareSDK callbacks only enqueue a message code, so toasts and the server report run on
     * handler's looper thread rather than on the callback's thread.
     */
    PlatformActionListener paListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            handler.sendEmptyMessage(SHARE_SUCESS);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // Logs the error code joined directly to the platform name.
            Log.e("分享错误码", i + "" + platform.getName());
            platformName = platform.getName();
            handler.sendEmptyMessage(SHARE_ERROR);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            handler.sendEmptyMessage(SHARE_CANCLE);

        }
    };
    /**
     * Handler(Callback) binds to the looper of the thread that constructs this popup.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHARE_SUCESS:
                    ToastUtils.shortToast(mContext, "分享成功");
                    // The server report is sent only after a confirmed share; a cancel or an error
                    // sends nothing.
                    postDataShareSuccess();
                    break;
                case SHARESUCCESS:
                    // Parses the JSON reply and logs whether its success flag is true; nothing
                    // else depends on the outcome.
                    String result = msg.getData().getString("result");
                    boolean succeed = JSON.parseObject(result).getBoolean("success");
                    if (succeed){
                        Log.i("share","分享成功，回传后台成功");
                    }else {
                        Log.i("share","分享成功，回传后台失败");
                    }
                    break;
                case SHARE_ERROR:
                    ToastUtils.shortToast(mContext, "分享错误");
                    break;
                case SHARE_CANCLE:
                    // A cancelled share is shown to the user as a failure.
                    ToastUtils.shortToast(mContext, "分享失败");
                    break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * 判断对应的app是否已安装，未安装时给出提示
     */
    private boolean checkIsAppAvailable(int position) {
        // Maps grid positions to client packages: 0 to 2 need WeChat, 3 and 4 need QQ, and 5 needs
        // Weibo. Positions 6, 7 and any other value fall through to true.
        switch (position) {
            case 0:
            case 1:
            case 2:
                if (!isAppAvailable(mContext, "com.tencent.mm")) {
                    ToastUtils.shortToast(mContext, "该手机尚未安装微信，请先安装微信");
                    return false;
                }
                break;
            case 3:
            case 4:
                if (!isAppAvailable(mContext, "com.tencent.mobileqq")) {
                    ToastUtils.shortToast(mContext, "该手机尚未安装QQ，请先安装QQ");
                    return false;
                }
                break;
            case 5:
                if (!isAppAvailable(mContext, "com.sina.weibo")) {
                    ToastUtils.shortToast(mContext, "该手机尚未安装新浪微博，请先安装新浪微博");
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * 检测该包名所对应的应用是否存在
     */
    public static boolean isAppAvailable(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        // Compares package names exactly across the full installed list, fetched with flags 0; a
        // null list counts as not installed.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 添加灰色背景
     */
    private void darkenBackground(Float alpha) {
        if (activity == null) {
            return;
        }
        // Sets the whole activity window's alpha, 0.5 from bind and 1 on close, and adds
        // FLAG_DIM_BEHIND on every call without ever clearing it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 将文本复制到剪切板
     *
     * @param text 代复制的文本
     */
    private void putTextIntoClip(String text) {
        ClipboardManager cm = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip with a plain-text clip carrying the fixed label
        // "Label".
        ClipData clipData = ClipData.newPlainText("Label", text);
        cm.setPrimaryClip(clipData);
    }


}
