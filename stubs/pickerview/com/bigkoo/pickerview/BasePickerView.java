/*
 * Stand-in for the PickerView library (package com.bigkoo.pickerview), which no registry here
 * serves: what both pickers share, a bottom Dialog with a cancel/submit title bar over a row of
 * NumberPickers.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.List;

public abstract class BasePickerView {
    final Context context;
    final PickerStyle style;
    OnDismissListener onDismissListener;

    BasePickerView(Context context, PickerStyle style) {
        this.context = context;
        this.style = style;
    }

    /** Builds the pickers from the current data and opens them in a dialog. */
    public void show() {
        Context dialogContext = style.decorView != null ? style.decorView.getContext() : context;
        // This stub always opens a Dialog and uses the decor view only for its context, unlike
        // PickerView, which adds its layout into the activity's decor view unless put in its
        // dialog mode.
        final Dialog dialog = new Dialog(dialogContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(dialogContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        FrameLayout titleBar = new FrameLayout(dialogContext);
        titleBar.setBackgroundColor(style.titleBgColor);
        TextView cancel = titleButton(dialogContext, style.cancelText, style.cancelColor);
        titleBar.addView(cancel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        TextView submit = titleButton(dialogContext, style.submitText, style.submitColor);
        titleBar.addView(submit, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        View divider = new View(dialogContext);
        divider.setBackgroundColor(style.dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout wheels = new LinearLayout(dialogContext);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        addPickers(dialogContext, wheels);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(v);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(BasePickerView.this);
                }
            }
        });
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(style.outSideCancelable);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /** Adds this picker's wheels to the row. */
    abstract void addPickers(Context context, LinearLayout wheels);

    /** Reports the chosen values to the select listener; clickView is the submit button. */
    abstract void onSubmit(View clickView);

    NumberPicker newPicker(Context context, LinearLayout wheels) {
        // The wheels are platform NumberPickers in this stub, not PickerView's own WheelView.
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        // Every row of the wheel takes the centre colour in this stub, while PickerView draws the
        // rows away from the centre in a separate outer colour.
        picker.setTextColor(style.textColorCenter);
        picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.contentTextSize,
                context.getResources().getDisplayMetrics()));
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /** Shows the texts as the picker's values, from minValue on, and selects value. */
    static void setValues(NumberPicker picker, int minValue, String[] texts, int value) {
        picker.setDisplayedValues(null);
        picker.setMinValue(minValue);
        picker.setMaxValue(minValue + texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(Math.max(minValue, Math.min(value, picker.getMaxValue())));
    }

    /** An item's text; an empty list shows one blank row. */
    static String[] texts(List<?> items) {
        if (items.isEmpty()) {
            return new String[]{""};
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        return texts;
    }

    private TextView titleButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), 0, dp(16), 0);
        return button;
    }

    private int dp(float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
