/*
 * Wraps a centered PopupWindow that asks the user to bind or skip, shows a two-line hint, and dims
 * the host activity while it is open. The constructor reads the screen metrics and calls init,
 * which builds the popup and wires the two buttons. The setters return this, so the text and the
 * listener can be chained before show. Any close of the popup, whether by a button, the back key
 * or an outside touch, runs the dismiss listener, which restores the activity's full opacity.
 */
package com.welleno.weicharity.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welleno.weicharity.R;

public class AuthenticationDialog implements View.OnClickListener {
    private PopupWindow pop;
    private View view;
    private TextView nobind, tobind, tv1, tv2;
    private DisplayMetrics dm;
    private Activity activity;
    /**
     * Layout resource that show inflates to serve as the parent view for showAtLocation.
     */
    private int xml;
    private AuthenticationOnClickListener listener;

    public AuthenticationDialog(Activity activity, int xml) {
        this.activity = activity;
        this.xml = xml;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        init();
    }

    public void init() {
        // The null check means repeated calls keep the same popup and views.
        if (pop == null) {
            pop = new PopupWindow(activity);
            view = activity.getLayoutInflater().inflate(R.layout.dialog_authentication, null);
            // Popup width is the screen width minus 100dp; for example, 1080px at density 3.0
            // gives 1080 - 300 = 780px.
            pop.setWidth(dm.widthPixels - dip2px(activity, 100));
            pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with setOutsideTouchable lets a tap outside the popup
            // close it.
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
            nobind = (TextView) view.findViewById(R.id.dialog_authentication_nobind);
            tobind = (TextView) view.findViewById(R.id.dialog_authentication_tobind);
            tv1 = (TextView) view.findViewById(R.id.dialog_authentiacation_tv1);
            tv2 = (TextView) view.findViewById(R.id.dialog_authentiacation_tv2);
            nobind.setOnClickListener(this);
            tobind.setOnClickListener(this);
        }
    }
    public AuthenticationDialog setBtnContent(String unBindContent, String bindContent){
        nobind.setText(unBindContent);
        tobind.setText(bindContent);
        return this;
    }

    public AuthenticationDialog setHintContent(String content) {
        // Empty text leaves both lines unchanged, and content must be non-null.
        if(!content.isEmpty()){
            if(content.length() <=17){
                tv1.setText(content);
                tv2.setVisibility(View.GONE);
            }else{
                // Longer text splits after the 17th character; for example, 20 characters put
                // characters 0-16 on the first line and the last 3 on the second.
                tv1.setText(content.substring(0,17));
                tv2.setText(content.substring(17));
            }
        }
        return this;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.dialog_authentication_nobind:
                if(listener != null){
                    listener.onNoBind();
                }
                break;
            case R.id.dialog_authentication_tobind:
                if(listener != null) {
                    listener.onToBind();
                }
                break;
        }
        // Both buttons close the popup after the listener call, and with a null listener they just
        // close it.
        dismiss();
    }

    public void show() {
        View redview = activity.getLayoutInflater().inflate(xml, null);
        pop.showAtLocation(redview, Gravity.CENTER, 0, 0);
        // Dimming comes after the popup is shown and is undone by the dismiss listener set in
        // init.
        backgroundAlpha(0.5f);
    }

    public void dismiss() {
        pop.dismiss();
    }

    // 设置屏幕背景透明度
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Changes the alpha of the whole activity window, so everything behind the popup fades
        // with it.
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 33dp at density
        // 1.5 is 49.5, plus 0.5 gives 50.
        return (int) (dipValue * scale + 0.5f);
    }

    public AuthenticationDialog setListener(AuthenticationOnClickListener listener) {
        this.listener = listener;
        return this;
    }
}
