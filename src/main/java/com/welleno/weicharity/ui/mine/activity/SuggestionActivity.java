/*
 * Collects a feedback text, an optional contact phone and at least one picture, then submits them
 * in two network steps. First, the compressed pictures are uploaded as multipart files. The saved
 * names the server returns are then joined with commas and sent with the text and phone through
 * NetworkUtilsHYY.MySuggestion. Pictures arrive from a picker in onActivityResult and accumulate
 * in picList, which the four-column grid adapter displays. The progress dialog opened before the
 * upload stays up until the upload error callback or the handler's reply case closes it; on a
 * successful reply the screen finishes.
 */
package com.welleno.weicharity.ui.mine.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welleno.weicharity.R;
import com.welleno.weicharity.base.BaseActivity;
import com.welleno.weicharity.bean.PicInfo;
import com.welleno.weicharity.constant.Constants;
import com.welleno.weicharity.network.NetworkUtilsHYY;
import com.welleno.weicharity.network.base.ZsOkHttpCallBack;
import com.welleno.weicharity.network.base.ZsOkHttpUtils;
import com.welleno.weicharity.permission.PermissionsActivity;
import com.welleno.weicharity.permission.PermissionsChecker;
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapter;
import com.welleno.weicharity.utils.MatisseImageSelectorUtils;
import com.welleno.weicharity.utils.ToastUtils;
import com.welleno.weicharity.views.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

public class SuggestionActivity extends BaseActivity {
    private EditText editText;
    private EditText et_phone;
    private RecyclerView picRecyclerView;
    private PicSelectorAdapter picAdapter;
    /**
     * Picker paths in selection order; doSendPic maps index i to the upload key "file" + i, so
     * removing an entry shifts the keys of every later picture.
     */
    public List<String> picList = new ArrayList<String>();
    /**
     * Replaced wholesale by the parsed "list" array of each successful upload response, so it only
     * describes the most recent upload.
     */
    public List<PicInfo> picInfoList = new ArrayList<PicInfo>();
    private int type;
    private ProgressDialog progressDialog;
    /**
     * Width in pixels of the default display, filled by getHightandWidth during findViewByIDS.
     */
    private int screenWidth;//定义字符串，保存权限
    /**
     * Requested together through PermissionsActivity by startPermissionsActivity1 under
     * REQUEST_CODE.
     */
    public static final String[] PERMISSIONS1 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public PermissionsChecker mPermissionsChecher;//权限检测器

    public void startPermissionsActivity1() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS1);
    }

    /**
     * 998 differs from the picker's 1346, so onActivityResult ignores results coming back from the
     * permission screen.
     */
    private final int REQUEST_CODE = 998;

    private String orderId;

    @Override
    protected void findViewByIDS() {
        editText = (EditText) findViewById(R.id.et_content);
        et_phone = (EditText) findViewById(R.id.et_phone);
        ((TextView) findViewById(R.id.tv_title)).setText("意见反馈");
        mPermissionsChecher = new PermissionsChecker(this);
        getHightandWidth();
        picRecyclerView = (RecyclerView) Utils.findViewsById(this, R.id.customerInput_rv);
        picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        picRecyclerView.setItemAnimator(new DefaultItemAnimator());
        picRecyclerView.setNestedScrollingEnabled(false);
        picAdapter = new PicSelectorAdapter(this, 3);
        picRecyclerView.setAdapter(picAdapter);
        picAdapter.setOnItemClickListen(new PicSelectorAdapter.onItemClickListen() {
            @Override
            public void onItemClick(View view, int positon) {
                // Only picList changes here, and doSendPic uploads whatever remains in picList at
                // submit time.
                picList.remove(positon);
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendPic();
            }
        });
    }

    @Override
    protected void getIntent(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
    }

    /**
     * getMetrics fills dm from the window's default display; only widthPixels is kept.
     */
    private void getHightandWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    public boolean isEmail(String strEmail) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request code 1346 is treated as a picker result; any other
        // request code or a cancelled pick is ignored.
        if (resultCode == RESULT_OK && requestCode == 1346) {
            ArrayList<String> images = MatisseImageSelectorUtils.obtainPathResult(data);
            // Passing through a HashSet drops duplicate paths within this batch but loses their
            // order; a path that is already in picList from an earlier pick is still appended
            // again.
            HashSet<String> img_temp = new HashSet<String>();
            img_temp.addAll(images);
            images.clear();
            images.addAll(img_temp);

            if (images != null && images.size() > 0) {
                picList.addAll(images);
                // The adapter receives the whole accumulated list, not just the new batch.
                picAdapter.addList(picList);
            }
        }
    }

    private void doSendPic() {
        final String content = editText.getText().toString().trim();
        // Both values are trimmed; the phone is sent as typed, and isEmail is not called on it.
        final String et_phones = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.shortToast(SuggestionActivity.this, "请填写反馈内容");
        } else {
            // length() counts UTF-16 chars, so ten Chinese characters are enough to pass, while
            // "你好" (length 2) is rejected.
            if (content.length() < 10) {
                ToastUtils.shortToast(SuggestionActivity.this, "意见应不少于10个字");
            } else {
                // A LinkedHashMap keeps insertion order, so file0, file1, … reach the upload in
                // list order. Each picture is compressed first, and the map is built before the
                // empty check, so with no pictures it is simply discarded.
                HashMap<String, File> fileList = new LinkedHashMap<>();
                for (int i = 0; i < picList.size(); i++) {
                    fileList.put("file" + i, new File(MatisseImageSelectorUtils.obtainCompressPic(picList.get(i))));
                }

                if (picList.size() == 0) {
                    ToastUtils.shortToast(SuggestionActivity.this, "最少上传一张照片");
                } else {

                    // Non-cancelable (last argument false), so the user cannot dismiss it; onError
                    // or the handler's reply case closes it.
                    progressDialog = ProgressDialog.show(SuggestionActivity.this, "", "正在提交中", false);
                    ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList,
                            new ZsOkHttpCallBack() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    Log.e("list", result.toString());
                                    // The response's "list" string is parsed as a JSON array of
                                    // PicInfo; each entry's getSaveName supplies the name sent in
                                    // the second step.
                                    picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo.class);
                                    // 重新提交时不保留上次的图片名
                                    stringBuffer.setLength(0);
                                    if (picInfoList != null) {
                                        // Joins the names without a trailing comma: for example,
                                        // a.jpg, b.jpg and c.jpg become "a.jpg,b.jpg,c.jpg". If
                                        // parsing yields null, an empty string is sent.
                                        for (int i = 0; i < picInfoList.size(); i++) {
                                            if (i != picInfoList.size() - 1) {
                                                stringBuffer.append(picInfoList.get(i).getSaveName() + ",");
                                            } else {
                                                stringBuffer.append(picInfoList.get(i).getSaveName());
                                            }
                                        }

                                    }
                                    // The 1 passed here is the value that the handler's case 1
                                    // handles.
                                    NetworkUtilsHYY.MySuggestion(SuggestionActivity.this, content, et_phones, stringBuffer.toString(), 1, handler);
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // On failure the dialog is closed and the text, phone and
                                    // picList are kept, so pressing submit again repeats the whole
                                    // upload.
                                    Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request());
                                    progressDialog.dismiss();
                                    ToastUtils.shortToast(SuggestionActivity.this, "图片上传失败，请重试");
                                }
                            }
                    );
                }
            }
        }


    }


    /**
     * Reused across submissions, which is why onSuccess resets its length before appending.
     */
    StringBuffer stringBuffer = new StringBuffer();
    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there and can touch the dialog and toasts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message is expected to carry the server reply as a string under "result" in
            // its data bundle; it is parsed before the switch.
            String result = msg.getData().getString("result");
            JSONObject jsonObject = JSON.parseObject(result);
            Log.e("debug", "result==" + result);
            String info;
            boolean success;
            switch (msg.what) {
                // 999 only closes the dialog, without a toast and without finishing.
                case 999:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    break;
                case 1:
                    // On success the user gets a toast, the dialog closes and the screen finishes;
                    // otherwise the server's "info" text is shown and the form stays open for
                    // another try.
                    success = jsonObject.getBoolean("success");
                    if (success) {
                        ToastUtils.shortToast(SuggestionActivity.this, "反馈成功");
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        finish();
                    } else {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        String errorInfo = jsonObject.getString("info");
                        ToastUtils.shortToast(SuggestionActivity.this, errorInfo);
                    }
                    break;
            }
        }
    };


}
