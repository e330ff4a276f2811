package com.welleno.weicharity.views;

import android.app.Dialog;
import android.content.Context;

import com.welleno.weicharity.R;

/**
 * Small spinner dialog. Its message comes from the style it is built with: the progressMessage
 * item of ProgressDialogStyleNormal ("加载中...") or ProgressDialogStyleSubmit ("提交中..."), which
 * the layout's text reads as ?attr/progressMessage.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_custom_progress);
    }
}
