package com.welleno.weicharity.views;

import android.app.Activity;
import android.view.View;

/**
 * findViewById that returns the type the caller assigns or casts to.
 */
public class Utils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewsById(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewsById(View view, int id) {
        return (T) view.findViewById(id);
    }
}
