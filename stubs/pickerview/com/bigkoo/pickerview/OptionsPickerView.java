/*
 * Stand-in for the PickerView library (package com.bigkoo.pickerview), which no registry here
 * serves: the options picker with its Builder, only the members this app calls, handing on to a
 * Dialog with one to three linked NumberPickers.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.List;

/**
 * Picks one item of a list, or an item of each of two or three linked lists (the second lists
 * are indexed by the first choice, the third by the first two). Items show as their toString().
 * The lists are read when the picker is shown, so a caller may refill them in between.
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        /** The chosen indexes (0 for a column the picker does not have) and the submit button. */
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private final PickerStyle style = new PickerStyle();

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            style.titleBgColor = titleBgColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            style.cancelColor = cancelColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            style.submitColor = submitColor;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            style.dividerColor = dividerColor;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            style.textColorCenter = textColorCenter;
            return this;
        }

        /** In sp. */
        public Builder setContentTextSize(int contentTextSize) {
            style.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            style.outSideCancelable = outSideCancelable;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            style.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            style.submitText = submitText;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(context, style, listener);
        }
    }

    private final OnOptionsSelectListener listener;
    private List<? extends T> options1Items;
    private List<? extends List<? extends T>> options2Items;
    private List<? extends List<? extends List<? extends T>>> options3Items;
    private NumberPicker picker1, picker2, picker3;

    OptionsPickerView(Context context, PickerStyle style, OnOptionsSelectListener listener) {
        super(context, style);
        this.listener = listener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setPicker(List<? extends T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
    }

    @Override
    void addPickers(Context context, LinearLayout wheels) {
        picker1 = newPicker(context, wheels);
        picker2 = options2Items != null ? newPicker(context, wheels) : null;
        picker3 = options3Items != null ? newPicker(context, wheels) : null;
        setValues(picker1, 0, texts(options1Items), 0);
        fillPicker2();
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillPicker2();
            }
        });
        if (picker2 != null) {
            picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fillPicker3();
                }
            });
        }
    }

    /** The second column lists the items under the first choice, from the top. */
    private void fillPicker2() {
        if (picker2 != null) {
            setValues(picker2, 0, texts(options2Items.get(picker1.getValue())), 0);
            fillPicker3();
        }
    }

    private void fillPicker3() {
        if (picker3 != null) {
            setValues(picker3, 0, texts(options3Items.get(picker1.getValue()).get(picker2.getValue())), 0);
        }
    }

    @Override
    void onSubmit(View clickView) {
        listener.onOptionsSelect(picker1.getValue(), picker2 != null ? picker2.getValue() : 0,
                picker3 != null ? picker3.getValue() : 0, clickView);
    }
}
