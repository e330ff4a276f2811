/*
 * Stand-in for the PickerView library (package com.bigkoo.pickerview), which no registry here
 * serves: the look the builders set, shared by both pickers.
 */
package com.bigkoo.pickerview;

import android.graphics.Color;
import android.view.ViewGroup;

class PickerStyle {
    int titleBgColor = Color.parseColor("#f5f5f5");
    int cancelColor = Color.parseColor("#057dff");
    int submitColor = Color.parseColor("#057dff");
    int dividerColor = Color.parseColor("#d5d5d5");
    int textColorCenter = Color.parseColor("#2a2a2a");
    int contentTextSize = 18;
    boolean outSideCancelable = true;
    String cancelText = "取消";
    String submitText = "确定";
    // When set, the picker's dialog is made on this view's context.
    ViewGroup decorView;
}
