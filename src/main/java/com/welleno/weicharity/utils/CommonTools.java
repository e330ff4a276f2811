package com.welleno.weicharity.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonTools {

    private static long lastClickTime;

    /**
     * Hides the soft keyboard from the activity's focused view.
     */
    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True when the previous click came less than interval ms ago; every call counts as a click.
     */
    public static boolean isFastDoubleClick(long interval) {
        long time = SystemClock.uptimeMillis();
        boolean fast = lastClickTime != 0 && time - lastClickTime < interval;
        lastClickTime = time;
        return fast;
    }
}
