/*
 * Stand-in for the PickerView library (package com.bigkoo.pickerview), which no registry here
 * serves: the dismiss listener this app sets on an OptionsPickerView.
 */
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    /** Called when the picker closes, after a confirmed pick's select listener or on a cancel. */
    void onDismiss(Object o);
}
