/*
 * Shows two on/off switches, one for display and one for push, plus the app's cache size with a
 * button to clear it. Each switch starts from the "1"/"0" flags of the stored login user. A tap
 * sends the opposite value through NetworkUtilsHYY.Modify_my_info with a reply code from 22 to 25.
 * The Handler flips the image, the boolean and the stored UserInfo only when the reply reports
 * success. Cache clearing runs on a worker thread, which posts CACHE_SUCCESE back to the same
 * Handler to update the label.
 */
package com.welleno.weicharity.ui.mine.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welleno.weicharity.R;
import com.welleno.weicharity.application.MyApplication;
import com.welleno.weicharity.base.BaseActivity;
import com.welleno.weicharity.bean.UserInfo;
import com.welleno.weicharity.network.NetworkUtilsHYY;
import com.welleno.weicharity.utils.CacheUtils;

public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_isDisplay;
    private ImageView img_isNews;
    /**
     * These mirror which switch image is shown and decide the value the next tap sends; they
     * change only after the server confirms.
     */
    private boolean isDisplay;
    private boolean isReceived;
    UserInfo userInfo;
    private TextView tv_cache;
    private RelativeLayout system_setting_rl_cache;

    /**
     * 101 stays clear of the switch reply codes 22–25 that share the handler.
     */
    private static final int CACHE_SUCCESE = 101;
    @Override
    protected void findViewByIDS() {
        // A snapshot read once; the handler re-reads and saves the stored user instead of updating
        // this field.
        userInfo = MyApplication.getInstance().readLoginUser();
        ((TextView) findViewById(R.id.tv_title)).setText("系统设置");
        img_isDisplay = (ImageView) findViewById(R.id.img_isDisplay);
        img_isDisplay.setOnClickListener(this);
        img_isNews = (ImageView) findViewById(R.id.img_isNews);
        img_isNews.setOnClickListener(this);
        // "1" means on; any other value, including null, shows the switch off.
        if ("1".equals(userInfo.getIsOn())) {
            isDisplay = true;
            img_isDisplay.setImageResource(R.drawable.my_switch_pressed_icon);
        } else {
            isDisplay = false;
            img_isDisplay.setImageResource(R.drawable.my_switch_normal_icon);
        }
        if ("1".equals(userInfo.getIsPush())) {
            isReceived = true;
            img_isNews.setImageResource(R.drawable.my_switch_pressed_icon);
        } else {
            isReceived = false;
            img_isNews.setImageResource(R.drawable.my_switch_normal_icon);
        }
        tv_cache = (TextView) findViewsById(R.id.system_setting_tv_cache);
        // Shows the formatted total cache size at the moment the screen opens.
        tv_cache.setText(CacheUtils.getTotalCacheSizeFormat(this));// 获取缓存大小
        system_setting_rl_cache = (RelativeLayout) findViewsById(R.id.system_setting_rl_cache);
        system_setting_rl_cache.setOnClickListener(this);
    }

    @Override
    protected void getIntent(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_isDisplay:
                // Sends the opposite of the current state: when the switch is on it sends "0" with
                // reply code 23, and when it is off it sends "1" with 22.
                if (isDisplay) {
                    NetworkUtilsHYY.Modify_my_info(this, "0", 8, 23, handler);
                } else {
                    NetworkUtilsHYY.Modify_my_info(this, "1", 8, 22, handler);

                }
                break;
            case R.id.img_isNews:
                // Same pattern for push: when it is on, "0" is sent with 24; when it is off, "1"
                // is sent with 25.
                if (isReceived) {
                    NetworkUtilsHYY.Modify_my_info(this, "0", 9, 24, handler);
                } else {
                    NetworkUtilsHYY.Modify_my_info(this, "1", 9, 25, handler);

                }
                break;
            case R.id.system_setting_rl_cache: // 清除缓存的按钮

                // The clear only starts from the positive button; the negative button has a null
                // listener, so it just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("是否清空缓存？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        //开一个线程进行清除
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 清除缓存
                                CacheUtils.removeCache(SystemSettingActivity.this);
                                // An empty message carries no "result" data, unlike the network
                                // replies.
                                handler.sendEmptyMessage(CACHE_SUCCESE);
                            }

                        }).start();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
                break;
        }
    }

    /**
     * Dispatches on the reply codes given to Modify_my_info plus CACHE_SUCCESE; a reply with
     * success false leaves the switch, the flag and the stored user unchanged without any message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            JSONObject jsonObject = JSON.parseObject(result);
            Log.e("debug", "result==" + result);
            switch (msg.what) {
                case 22:
                    boolean success = false;
                    success = jsonObject.getBoolean("success");
                    if (success) {
                        isDisplay = true;
                        img_isDisplay.setImageResource(R.drawable.my_switch_pressed_icon);
                        // Re-reading and saving the stored user keeps the flag in sync, so the
                        // next time the screen opens it shows the confirmed state.
                        UserInfo userInfo = MyApplication.getInstance().readLoginUser();
                        userInfo.setIsOn("1");
                        MyApplication.getInstance().saveUserInfo(userInfo);
                    }
                    break;
                case 23:
                    success = false;
                    success = jsonObject.getBoolean("success");
                    if (success) {
                        isDisplay = false;
                        img_isDisplay.setImageResource(R.drawable.my_switch_normal_icon);
                        UserInfo userInfo = MyApplication.getInstance().readLoginUser();
                        userInfo.setIsOn("0");
                        MyApplication.getInstance().saveUserInfo(userInfo);
                    }
                    break;
                case 24:
                    success = false;
                    success = jsonObject.getBoolean("success");
                    if (success) {
                        isReceived = false;
                        img_isNews.setImageResource(R.drawable.my_switch_normal_icon);
                        UserInfo userInfo = MyApplication.getInstance().readLoginUser();
                        userInfo.setIsPush("0");
                        MyApplication.getInstance().saveUserInfo(userInfo);
                    }
                    break;
                case 25:
                    success = false;
                    success = jsonObject.getBoolean("success");
                    if (success) {
                        isReceived = true;
                        img_isNews.setImageResource(R.drawable.my_switch_pressed_icon);
                        UserInfo userInfo = MyApplication.getInstance().readLoginUser();
                        userInfo.setIsPush("1");
                        MyApplication.getInstance().saveUserInfo(userInfo);
                    }
                    break;

                case CACHE_SUCCESE:
                    // The label is set to a fixed zero string instead of recomputing the size
                    // after removal.
                    tv_cache.setText("0.00B");
                    Toast.makeText(SystemSettingActivity.this, "清除缓存成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
