package com.welleno.weicharity.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp to pixels on the context's screen, rounded.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
