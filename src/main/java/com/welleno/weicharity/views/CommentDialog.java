/*
 * Bottom-anchored, full-width input dialog for one comment of up to 80 characters, with a live
 * counter and sending by button or Enter key. The hint constructor stores the hint and the context
 * that initView and the limit toast use. onCreate sets up the window, then initView and
 * initListener wire the views. Sent text is trimmed and blank text is ignored. setCallBack has to
 * be called first, because both send paths call the callback directly.
 */
package com.welleno.weicharity.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welleno.weicharity.R;
import com.welleno.weicharity.utils.ToastUtils;

public class CommentDialog extends Dialog {
    private EditText editText;
    private TextView tv_edit_num;
    private RelativeLayout rl_send;
    private boolean isMaxCount = true;
    private Context context;
    private String hint;


    public CommentDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CommentDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public interface CallBack {
        void getChooseData(String str);
    }

    private CallBack mCallBack;

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public CommentDialog(@NonNull Context context,String hint) {
        // Uses the inputDialog style; the other constructors leave context and hint unset.
        this(context,R.style.inputDialog);
        this.context = context;
        this.hint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_comment_dialog);
        // The animation and bottom gravity are set on the window before the views are looked up.
        getWindow().setWindowAnimations(R.style.ActionSheetDialogAnimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        initView();
        initListener();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.view_comment_dialog_et_edit);
        tv_edit_num = (TextView) findViewById(R.id.view_comment_dialog_tv_text_num);
        rl_send = (RelativeLayout) findViewById(R.id.view_comment_dialog_rl_send);
        editText.setHint(hint);
        // Starts the counter at 0/80, and afterTextChanged rewrites it on each change.
        tv_edit_num.setText(Html.fromHtml("<font color='#ff7d0f'>0</font><font color='#909090'>/80</font>"));
        rl_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input does nothing and keeps the dialog open; for example, "  hi
                // " is sent as "hi".
                if (!editText.getText().toString().trim().equals("")) {
                    mCallBack.getChooseData(editText.getText().toString().trim());
                    dismiss();
                }
            }
        });
    }

    private void initListener() {
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    // Only the first back event closes the dialog, so holding the key does not
                    // repeat cancel.
                    cancel();
                }

                // Checking ACTION_DOWN sends once per Enter press instead of on both the down and
                // the up event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!editText.getText().toString().trim().equals("")) {
                        mCallBack.getChooseData(editText.getText().toString().trim());
                        // This path uses cancel, unlike the send button, so any cancel listener
                        // also runs.
                        cancel();
                    }
                }

                // Returning false also leaves the key to the default handling.
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The count uses the untrimmed text, so spaces count toward the 80.
                int length = editable.length();
                tv_edit_num.setText(Html.fromHtml("<font color='#ff7d0f'>" + length + "</font><font color='#909090'>/80</font>"));
                // isMaxCount turns true at 79 chars and false at 80 or more. Text over 80 is cut
                // only while it is false.
                if (length == 79) {
                    isMaxCount = true;
                }
                if (length >= 80) {
                    if (isMaxCount) {
                        isMaxCount = false;
                    }
                }
                if (length > 80 && !isMaxCount) {
                    // Removes the excess characters before the cursor, e.g. 81 chars with the
                    // cursor at the end drops back to 80.
                    editable.delete(editText.getSelectionStart() - (length - 80), editText.getSelectionEnd());
                    // setText resets the selection, so the cursor position is saved after the
                    // delete and restored afterwards.
                    int temp = editText.getSelectionEnd();
                    // The nested afterTextChanged call sees 80 characters, which is not over 80,
                    // so it does not cut again.
                    editText.setText(editable);
                    editText.setSelection(temp);
                    ToastUtils.shortToast(context,"已达到最大字数(80字)~");
                }
            }
        });
    }
}
