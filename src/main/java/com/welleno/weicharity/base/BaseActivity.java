package com.welleno.weicharity.base;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.OptionsPickerView;
import com.cosage.zzh.kotlin.PhotoView.PhotoViewActivity;
import com.welleno.weicharity.R;
import com.welleno.weicharity.application.MyApplication;
import com.welleno.weicharity.bean.ShareInfo;
import com.welleno.weicharity.bean.UserInfo;
import com.welleno.weicharity.constant.Constants;
import com.welleno.weicharity.network.NetworkUtils;
import com.welleno.weicharity.ui.appreciation.activity.MyGoodsDetailActivity;
import com.welleno.weicharity.ui.home.activity.DetailsActivity;
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity;
import com.welleno.weicharity.utils.StatusBarUtil;
import com.welleno.weicharity.views.CustomDialog;
import com.welleno.weicharity.views.CustomProgressDialog;
import com.welleno.weicharity.views.SharePassphraseDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the app's screens. setContentView runs getIntent(start intent) and then findViewByIDS();
 * the login user is read before. It keeps the activity stack and the current activity, and on
 * resume looks for a share passphrase in the clipboard (findShare).
 */
public abstract class BaseActivity extends FragmentActivity {
    private static final int EXPLAIN_SHARE = 9001;
    /** The last clipboard text checked for a passphrase, so each copy is asked about once. */
    private static String checkedClip;

    public Context mContext;
    public UserInfo loginuser;
    /** The one-column picker of initOptionPicker and its items. */
    public OptionsPickerView<Object> pvOptions;
    public ArrayList<String> options1Item = new ArrayList<>();
    private CustomProgressDialog progressDialog;

    /** Reads the start intent's extras; runs inside setContentView, before findViewByIDS. */
    protected abstract void getIntent(Intent intent);

    /** Finds the views; runs inside setContentView, once the content view is set. */
    protected abstract void findViewByIDS();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        loginuser = MyApplication.getInstance().readLoginUser();
        MyApplication.getInstance().getActivityManager().addActivity(this);
        setStatusBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getIntent(getIntent());
        findViewByIDS();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.getInstance().setCurrentActivity(this);
        findShare(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().getActivityManager().removeActivity(this);
        if (BaseApplication.getInstance().getCurrentActivity() == this) {
            BaseApplication.getInstance().setCurrentActivity(null);
        }
    }

    /** The status bar in the app's colours. */
    protected void setStatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.themeColor);
    }

    /** The network was lost. */
    public void onDisconnect() {
        Toast.makeText(this, "网络连接已断开", Toast.LENGTH_SHORT).show();
    }

    /**
     * With isNeedFind, a passphrase copied from a share (its mark and address) is sent to
     * explain_shareInfo, and what it names is offered in a dialog.
     */
    protected void findShare(boolean isNeedFind) {
        if (!isNeedFind) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString();
        if (TextUtils.isEmpty(text) || text.equals(checkedClip)) {
            return;
        }
        checkedClip = text;
        NetworkUtils.explain_shareInfo(this, text, EXPLAIN_SHARE, shareHandler);
    }

    @SuppressLint("HandlerLeak")
    private final Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject reply = JSON.parseObject(msg.getData().getString("result"));
            if (msg.what != EXPLAIN_SHARE || reply == null || !reply.getBooleanValue("success") || isFinishing()) {
                return;
            }
            final ShareInfo share = reply.getObject("shareInfo", ShareInfo.class);
            if (share == null) {
                return;
            }
            new SharePassphraseDialog(mContext, share).builder().setConfirmBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShared(share);
                }
            }).show();
        }
    };

    /** Opens what a share names: 0 a project, 1 and 2 a profile, 3 goods. */
    private void openShared(ShareInfo share) {
        Intent intent = new Intent();
        switch (share.getType()) {
            case 0:
                intent.setClass(this, TrendsDetailsActivity.class);
                intent.putExtra("activityId", share.getReferId());
                break;
            case 1:
            case 2:
                intent.setClass(this, DetailsActivity.class);
                intent.putExtra("id", share.getReferId());
                intent.putExtra("type", share.getType() == 2 ? 1 : 0);
                break;
            case 3:
                intent.setClass(this, MyGoodsDetailActivity.class);
                intent.putExtra("productId", String.valueOf(share.getReferId()));
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewsById(int id) {
        return (T) findViewById(id);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** The top bar's back button (android:onClick in the layouts). */
    public void backClick(View view) {
        finish();
    }

    public int getVmWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    public int getVmHeight() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this, "提交中...".equals(msg)
                    ? R.style.ProgressDialogStyleSubmit : R.style.ProgressDialogStyleNormal);
        }
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /** True only when a dialog was showing and has now been dismissed. */
    public Boolean dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            return true;
        }
        return false;
    }

    public void showTipDialog(String msg) {
        new CustomDialog(this).builder().setMsg(msg).setButton2("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /** Opens the pictures full screen; returning from them is a big operation (no reload). */
    public void toBigPicture(ArrayList<String> data, int currentPosition) {
        bigOperation();
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("currentPosition", currentPosition);
        startActivity(intent);
    }

    /** Called before leaving for another screen whose return should not reload this one. */
    public void bigOperation() {
    }

    public void CallPhone(String phone) {
        if (phone != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Shows the service phone tip with the number in the theme colour; a tap dials it. The number
     * stands in line lines of text: 1 right after the words, otherwise on a line of its own.
     */
    public void setServicePhoneTip(TextView textView, int lines) {
        String words = "如有疑问，请拨打客服热线：" + (lines > 1 ? "\n" : "");
        SpannableString tip = new SpannableString(words + Constants.ServicePhone);
        tip.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.themeColor)),
                words.length(), tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(tip);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallPhone(Constants.ServicePhone);
            }
        });
    }

    /** Lets a multi-line EditText scroll its own text inside a ScrollView. */
    public void fixEditTextOnScrollView(final EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editText.canScrollVertically(1) || editText.canScrollVertically(-1)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
    }

    public String getTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /** Wraps HTML so that its pictures fit the screen's width. */
    public String getHtmlData(String bodyHTML) {
        String head = "<head><style>img{max-width: 100%; width:auto; height: auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    /** Whether an app with this package is installed. */
    public boolean checkPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The province-city-area picker; the choice goes into textView as "province-city-area". */
    public void showCityPicker(final TextView textView) {
        if (!MyApplication.isLoaded) {
            Toast.makeText(this, "数据暂未解析成功，请等待", Toast.LENGTH_SHORT).show();
            return;
        }
        OptionsPickerView<Object> picker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                textView.setText(MyApplication.options1Items.get(options1).getPickerViewText() + "-"
                        + MyApplication.options2Items.get(options1).get(options2) + "-"
                        + MyApplication.options3Items.get(options1).get(options2).get(options3));
            }
        }).build();
        picker.setPicker(MyApplication.options1Items, MyApplication.options2Items, MyApplication.options3Items);
        picker.show();
    }

    /** Builds pvOptions over options1Item; the choice goes into textView. */
    public void initOptionPicker(final TextView textView) {
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                textView.setText(options1Item.get(options1));
            }
        }).setTitleBgColor(Color.WHITE)
                .setSubmitColor(getResources().getColor(R.color.themeColor))
                .setTextColorCenter(getResources().getColor(R.color.themeColor))
                .build();
        pvOptions.setPicker(options1Item);
    }
}
