/*
 * builder() inflates the layout and keeps its views in fields; the setters fill those views and
 * return this for chaining, and show() picks the button divider from which buttons were made
 * visible before opening the dialog. Setters called before builder() meet null views.
 */
package com.welleno.weicharity.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.weicharity.R;

/**
 * Centred alert with a title, a message and up to two buttons. Call builder() first; a part shows
 * only once it is set, and each button runs its listener and then closes the dialog.
 */
public class MyAlertDialog {
    private Context context;
    private Display display;
    private Dialog dialog;
    private LinearLayout ll_parent;
    private TextView tv_title;
    private TextView tv_msg;
    private TextView btn_neg;
    private TextView btn_pos;
    private View line_btn;

    public MyAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Each call makes a new view and Dialog, so parts set before it are dropped.
     */
    public MyAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        ll_parent = (LinearLayout) view.findViewById(R.id.alert_dialog_ll_parent);
        tv_title = (TextView) view.findViewById(R.id.alert_dialog_tv_title);
        tv_msg = (TextView) view.findViewById(R.id.alert_dialog_tv_msg);
        btn_neg = (TextView) view.findViewById(R.id.alert_dialog_btn_neg);
        btn_pos = (TextView) view.findViewById(R.id.alert_dialog_btn_pos);
        line_btn = view.findViewById(R.id.alert_dialog_line_btn);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The width is set once the view is in the dialog; a 1080px wide display gives 1080 * 0.8
        // = 864px.
        dialog.setContentView(view);
        // 80% of the screen width.
        ll_parent.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        tv_title.setText(title);
        tv_title.setVisibility(View.VISIBLE);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        tv_msg.setText(msg);
        tv_msg.setVisibility(View.VISIBLE);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        btn_neg.setText(text);
        btn_neg.setVisibility(View.VISIBLE);
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the button view and runs before the dialog closes; it must not
                // be null.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        btn_pos.setText(text);
        btn_pos.setVisibility(View.VISIBLE);
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the negative button: listener first, then dismiss.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        // The line between the buttons only when both are there.
        line_btn.setVisibility(btn_neg.getVisibility() == View.VISIBLE && btn_pos.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
        // Visibility is read at show time, so both buttons must be set before show() for the
        // divider to match.
        dialog.show();
    }
}
