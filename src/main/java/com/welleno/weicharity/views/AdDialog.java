/*
 * Shows a full-screen ad dialog whose picture, when tapped by a logged-in user, opens the screen
 * matching the ad's type or posts an event, and then closes. onCreate sizes the window, sets a
 * background bitmap built from the host activity, loads the picture with Glide and wires the
 * clicks. onClick reads the login state and the ad's type and link. The context passed in is cast
 * to Activity in both onCreate and initLayoutParams, so it has to be an Activity.
 */
package com.welleno.weicharity.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.flyco.roundview.RoundTextView;
import com.welleno.weicharity.R;
import com.welleno.weicharity.application.MyApplication;
import com.welleno.weicharity.bean.DialogAd;
import com.welleno.weicharity.bean.UserInfo;
import com.welleno.weicharity.ui.appreciation.activity.MyGoodsDetailActivity;
import com.welleno.weicharity.ui.home.activity.DetailsActivity;
import com.welleno.weicharity.ui.home.activity.WebActivity;
import com.welleno.weicharity.ui.mine.activity.MyVideoActivity;
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity;
import com.welleno.weicharity.utils.FastBlurUtility;
import com.welleno.weicharity.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class AdDialog extends Dialog implements View.OnClickListener {
    /**
     * Held for the Activity casts, the resource lookup, Glide and starting the detail screens.
     */
    private Context context;
    /**
     * Supplies the picture URL, the type that picks the target screen, and the link passed to that
     * screen.
     */
    private DialogAd adInfo;
    private RoundTextView btn;
    private RequestManager glideRequest;

    public AdDialog(Context context, DialogAd adInfo) {
        // The dialog style is fixed here, so callers only choose the context and the ad.
        super(context, R.style.LocatonDialogStyle);
        this.context = context;
        this.adInfo = adInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because window features must be requested before content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_dialog_ad);
        initLayoutParams();

        // The bitmap comes from FastBlurUtility working on the host activity and becomes the
        // window background, behind the ad picture.
        Bitmap blurBackgroundDrawer = FastBlurUtility.getBlurBackgroundDrawer((Activity) context);
        getWindow().setBackgroundDrawable(new BitmapDrawable(context.getResources(), blurBackgroundDrawer));
        ImageView imageView = (ImageView) findViewById(R.id.dialog_ad_iv);
        ImageView iv_close = (ImageView) findViewById(R.id.dialog_ad_close);
        btn = (RoundTextView) findViewById(R.id.dialog_ad_btn);
        // thumbnail(0.5f) first shows a half-size version of the same image while the full one
        // loads.
        Glide.with(context).load(adInfo.getPicUrl()).thumbnail(0.5f).into(imageView);
        // The action button stays hidden, so only the picture and the close icon can be tapped.
        btn.setVisibility(View.GONE);
        imageView.setOnClickListener(this);
        btn.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    // 全屏居中显示
    private void initLayoutParams() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.alpha = 1.0f;
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        // Width and height are the full display size in pixels, so with CENTER gravity the window
        // covers the screen.
        params.height = d.getHeight();
        params.width = d.getWidth();
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_ad_iv:
                // Without a saved login the user only gets a toast and the dialog stays open,
                // because navigation and dismiss happen only in the else branch.
                UserInfo userInfo = MyApplication.getInstance().readLoginUser();
                if (userInfo == null) {
                    ToastUtils.shortToast(context, "登录后才能查看详情~");
                } else {
                    /**
                     * 0为普通连接，1为活动，2为商品, 3为公告，5为视频
                     */
                    switch (adInfo.getAdType()) {
                        case 0:
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("url", adInfo.getLink());
                            context.startActivity(intent);
                            break;
                        case 1:
                            //活动详情
                            Intent intent2 = new Intent(context, TrendsDetailsActivity.class);
                            // For activities and notices the link must be decimal text, because it
                            // is parsed to an int extra; any other text makes parseInt throw
                            // NumberFormatException.
                            intent2.putExtra("activityId", Integer.parseInt(adInfo.getLink()));
                            context.startActivity(intent2);
                            break;
                        case 2:
                            //商品详情
                            Intent intent3 = new Intent(context, MyGoodsDetailActivity.class);
                            // Products, plain links and videos pass the link on unchanged as a
                            // String extra.
                            intent3.putExtra("productId", adInfo.getLink());
                            context.startActivity(intent3);
                            break;
                        case 3:
                            //公告详情
                            Intent intent4 = new Intent(context, DetailsActivity.class);
                            intent4.putExtra("id", Integer.parseInt(adInfo.getLink()));
                            context.startActivity(intent4);
                            break;
                        case 5:
                            Intent intent5 = new Intent(context, MyVideoActivity.class);
                            intent5.putExtra("videoUrl", adInfo.getLink());
                            context.startActivity(intent5);
                            break;
                        case 6:
                            // Type 6 opens no screen itself and instead posts the Integer 901 on
                            // the default EventBus for subscribers.
                            EventBus.getDefault().post(901);
                            break;
                        // Any other type, such as 4, does nothing here, but the dialog still
                        // closes.
                        default:
                            break;
                    }
                    dismiss();
                }
                break;
            case R.id.dialog_ad_close:
                // Closing needs no login.
                dismiss();
                break;
            default:
                break;
        }
    }
}
