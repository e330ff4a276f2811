/*
 * Shows a centred confirmation popup for unlinking a QQ or WeChat account from the logged-in user,
 * with that account's avatar and name and two buttons. The constructor reads the screen metrics
 * and builds the popup once. Calling show dims the activity, and the dismiss listener restores it.
 * Either button first calls the registered listener, if any, then closes the popup.
 */
package com.welleno.weicharity.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welleno.weicharity.R;
import com.welleno.weicharity.application.MyApplication;
import com.welleno.weicharity.bean.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

public class UnbindThridDialog implements View.OnClickListener {

    private View view;
    private CircleImageView unbind_iv;
    private TextView unbind_tv;
    private TextView unbind_jb;
    private TextView unbind_qx;
    private PopupWindow pop;
    private Activity activity;
    /**
     * Layout resource that show inflates only to supply the parent view for showAtLocation.
     */
    private int xml;
    private OnClickListener listener;
    private DisplayMetrics dm;
    private UserInfo userInfo;
    /**
     * QQ selects the QQ avatar and name; any other value, not only WX, uses the WeChat ones.
     */
    private int thrid;
    public static final int QQ = 101;
    public static final int WX = 102;

    public UnbindThridDialog(Activity activity, int xml, int thrid) {
        this.activity = activity;
        this.xml = xml;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        this.thrid = thrid;
        init();
    }

    public void init() {
        // The null check makes init idempotent: a second call keeps the existing popup and views.
        if (pop == null) {
            pop = new PopupWindow(activity);

            userInfo = MyApplication.getInstance().readLoginUser();
            view = activity.getLayoutInflater().inflate(R.layout.dalog_unbind_thrid, null);
            // Width is the screen width minus 100dp; for example, 1080px at density 3 gives 1080 -
            // 300 = 780px.
            pop.setWidth(dm.widthPixels - dip2px(activity, 100f));
            pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

            pop.setBackgroundDrawable(new BitmapDrawable());

            pop.setFocusable(true);
            pop.setOutsideTouchable(true);

            pop.setContentView(view);
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
            unbind_iv = (CircleImageView) view.findViewById(R.id.dialog_unbind_iv);
            unbind_tv = (TextView) view.findViewById(R.id.dialog_unbind_tv);
            unbind_jb = (TextView) view.findViewById(R.id.dialog_unbind_jb);
            unbind_qx = (TextView) view.findViewById(R.id.dialog_unbind_qx);
            String name = null;
            if (thrid == QQ) {
                Glide.with(activity).load(userInfo.getQqPicUrl()).error(R.drawable.my_tx_icon)
                        .into(unbind_iv);
                name = userInfo.getQqName();
            } else {
                Glide.with(activity).load(userInfo.getWxPicUrl()).error(R.drawable.my_tx_icon)
                        .into(unbind_iv);
                name = userInfo.getWxName();
            }
            // Names longer than seven characters are cut to their first seven; a ten-character
            // name shows characters 0 to 6.
            unbind_tv.setText(name.length() > 7 ? name.substring(0, 7) : name);
            unbind_jb.setOnClickListener(this);
            unbind_qx.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_unbind_qx:
                if (listener != null) {
                    listener.onCancelClick();
                }
                break;
            case R.id.dialog_unbind_jb:
                if (listener != null) {
                    listener.onUnbindClick();
                }
                break;

        }
        // The popup closes after any click, including unlisted ids, and only after the listener
        // returns.
        dismiss();
    }

    /**
     * Returns this so the call can be chained before show.
     */
    public UnbindThridDialog setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        pop.showAtLocation(activity.getLayoutInflater().inflate(xml, null), Gravity.CENTER, 0, 0);
        backgroundAlpha(0.5f);
    }

    public void dismiss() {
        pop.dismiss();
    }

    /**
     * Changes the whole activity window's alpha, from 0.0 transparent to 1.0 opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; 100dp at density 2.625 gives
     * 262.5 + 0.5 = 263px.
     */
    public int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public interface OnClickListener {
        void onCancelClick();

        void onUnbindClick();
    }
}
