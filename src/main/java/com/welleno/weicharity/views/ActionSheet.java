/*
 * The constructor keeps the default display for sizing, and builder() inflates the layout and
 * creates the Dialog. Every other method uses the dialog and views that builder() stored, so they
 * fail on null if it was not called. addSheetItem only queues items; show() turns the queue into
 * rows each time it runs, then opens the dialog. The cancel row and each item row dismiss that
 * same dialog.
 */
package com.welleno.weicharity.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.weicharity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of text items with a cancel row. Call builder() first, add the items, then show().
 * A tapped item closes the sheet and reports its place in the list, counted from 1.
 */
public class ActionSheet {
    private Context context;
    private Display display;
    private Dialog dialog;
    private LinearLayout ll_content;
    private TextView tv_cancel;
    /**
     * Kept across show() calls, so items added after a show appear the next time the sheet is
     * shown.
     */
    private List<SheetItem> sheetItems = new ArrayList<>();

    public ActionSheet(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ActionSheet builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        // The sheet spans the whole screen width.
        view.setMinimumWidth(display.getWidth());
        ll_content = (LinearLayout) view.findViewById(R.id.action_sheet_ll_content);
        tv_cancel = (TextView) view.findViewById(R.id.action_sheet_tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the sheet; no item listener is told.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Anchored bottom-left with zero offsets so the full-width view sits flush against the
        // bottom edge.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        return this;
    }

    public ActionSheet setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheet setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheet addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItems.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /**
     * Rows are built from the items added so far, in the order they were added.
     */
    private void setSheetItems() {
        // Cleared first so a second show() does not add the rows again.
        ll_content.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < sheetItems.size(); i++) {
            // Counted from 1: the first item added reports 1, the third reports 3.
            final int which = i + 1;
            final SheetItem item = sheetItems.get(i);
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(item.color.getColor());
            textView.setBackgroundResource(R.drawable.actionsheet_item_selector);
            // Each row is 50dp tall, rounded to pixels: at density 3.0, 50 * 3 + 0.5 = 150.5
            // becomes 150.
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * density + 0.5f)));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is closed before the listener runs; the listener must not be null.
                    dialog.dismiss();
                    item.listener.onClick(which);
                }
            });
            // A 1px divider goes before every row but the first, so n items get n - 1 dividers.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#e5e5e5"));
                ll_content.addView(line, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            ll_content.addView(textView);
        }
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    public enum SheetItemColor {
        Blue("#037BFF"), Orange("#FF7D0F");

        private String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        /**
         * The hex string is parsed again on every call.
         */
        public int getColor() {
            return Color.parseColor(color);
        }
    }
}
