/*
 * Stand-in for the PickerView library (package com.bigkoo.pickerview), which no registry here
 * serves: the time picker with its Builder, only the members this app calls, handing on to a
 * Dialog with a NumberPicker per date field.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows the year, month, day, hour, minute and second columns that setType turns on, starting at
 * the date given to setDate (else now). The fields not shown keep that date's values.
 */
public class TimePickerView extends BasePickerView {
    private static final int START_YEAR = 1900, END_YEAR = 2100;
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    public interface OnTimeSelectListener {
        /** The chosen time and the submit button. */
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private final PickerStyle style = new PickerStyle();
        private boolean[] type = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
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

        /** Which of year, month, day, hours, minutes, seconds are shown. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /** The view the picker shows over: its dialog is made on this view's context. */
        public Builder setDecorView(ViewGroup decorView) {
            style.decorView = decorView;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(context, style, listener, type);
        }
    }

    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private Calendar date = Calendar.getInstance();
    private NumberPicker year, month, day, hour, minute, second;

    TimePickerView(Context context, PickerStyle style, OnTimeSelectListener listener, boolean[] type) {
        super(context, style);
        this.listener = listener;
        this.type = type;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    @Override
    void addPickers(Context context, LinearLayout wheels) {
        // Every field gets a picker, so the hidden ones carry the start date's values.
        NumberPicker[] pickers = new NumberPicker[6];
        for (int i = 0; i < pickers.length; i++) {
            pickers[i] = newPicker(context, wheels);
            if (!type[i]) {
                wheels.removeView(pickers[i]);
            }
        }
        year = pickers[0];
        month = pickers[1];
        day = pickers[2];
        hour = pickers[3];
        minute = pickers[4];
        second = pickers[5];
        setValues(year, START_YEAR, range(START_YEAR, END_YEAR, UNITS[0]), date.get(Calendar.YEAR));
        setValues(month, 1, range(1, 12, UNITS[1]), date.get(Calendar.MONTH) + 1);
        setValues(hour, 0, range(0, 23, UNITS[3]), date.get(Calendar.HOUR_OF_DAY));
        setValues(minute, 0, range(0, 59, UNITS[4]), date.get(Calendar.MINUTE));
        setValues(second, 0, range(0, 59, UNITS[5]), date.get(Calendar.SECOND));
        fillDays(date.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDays(day.getValue());
            }
        };
        year.setOnValueChangedListener(monthChanged);
        month.setOnValueChangedListener(monthChanged);
    }

    /** The day column holds the days of the chosen month, keeping the day where it can. */
    private void fillDays(int selected) {
        Calendar monthStart = Calendar.getInstance();
        monthStart.clear();
        monthStart.set(year.getValue(), month.getValue() - 1, 1);
        int days = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
        setValues(day, 1, range(1, days, UNITS[2]), selected);
    }

    private static String[] range(int from, int to, String unit) {
        String[] texts = new String[to - from + 1];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = (from + i) + unit;
        }
        return texts;
    }

    @Override
    void onSubmit(View clickView) {
        Calendar chosen = (Calendar) date.clone();
        chosen.set(year.getValue(), month.getValue() - 1, day.getValue(),
                hour.getValue(), minute.getValue(), second.getValue());
        listener.onTimeSelect(chosen.getTime(), clickView);
    }
}
