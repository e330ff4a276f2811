package com.welleno.weicharity.utils;

import android.support.v7.app.AppCompatActivity;

import com.bigkoo.pickerview.OptionsPickerView;

/**
 * Holds the province/city/area picker that the screens build from MyApplication's lists and
 * share here.
 */
public class JsonDataActivity extends AppCompatActivity {

    public static OptionsPickerView<Object> pvOptions;
}
