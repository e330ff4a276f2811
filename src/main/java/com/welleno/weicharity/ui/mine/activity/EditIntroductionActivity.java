/*
 * Lets the user edit an introduction text together with its pictures and submit both.
 * findViewByIDS fills the text and at most one existing picture from the Intent extras, a
 * picture-selector result appends local paths, and a grid item click removes one entry. On submit,
 * doSendPic checks the text, uploads local pictures when needed, joins the returned save names
 * into contentPic and posts the request with code 21. handler then closes the screen if the server
 * reports success.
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
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 编辑简介
 */

public class EditIntroductionActivity extends BaseActivity  {

    private PicSelectorAdapter picAdapter;

    private int screenWidth;
    private EditText editText;
    private RecyclerView picRecyclerView;

    private ProgressDialog progressDialog;

    /**
     * picList and picList2 receive the same entries at the same positions, and removal by position
     * from both keeps them aligned. picList feeds the upload, while picList2 is what the adapter
     * receives.
     */
    public List<String> picList = new ArrayList<String>();
    public List<String> picList2 = new ArrayList<String>();
    public List<PicInfo> picInfoList = new ArrayList<PicInfo>();

    /**
     * contentPic holds the comma-separated save names sent with the text; it starts as the
     * contentPic extra and is replaced after an upload.
     */
    private String contentPic = "";
    private int type;
    private String orderId;
    private final int REQUEST_CODE = 998;

    public PermissionsChecker mPermissionsChecher;
    public static final String[] PERMISSIONS1 = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    public void startPermissionsActivity1() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS1);
    }


    @Override
    protected void findViewByIDS() {
        String content = getIntent().getStringExtra("content");

        editText = (EditText) findViewById(R.id.editText);
        editText.setText(content);
        TextView tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        tv_title_center.setText("编辑简介");
        mPermissionsChecher = new PermissionsChecker(this);
        getHightandWidth();

        /*  带编辑的图片用的  */

        picRecyclerView = Utils.findViewsById(this, R.id.recyclerview_edit_production);

        // Pictures are laid out four per row.
        picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        picRecyclerView.setItemAnimator(new DefaultItemAnimator());
        picAdapter = new PicSelectorAdapter(this, 1);
        picRecyclerView.setAdapter(picAdapter);

        picRecyclerView.setNestedScrollingEnabled(false);

        picAdapter.setOnItemClickListen(new PicSelectorAdapter.onItemClickListen() {
            @Override
            public void onItemClick(View view, int positon) {
                //把相对应的图片删除
                picList2.remove(positon);
                picList.remove(positon);
            }
        });

        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendPic();
            }
        });

        // contentPicUrl is the displayable URL of the existing picture, and contentPic is its
        // stored value. Only the URL goes into the lists, so doSendPic can recognise an unchanged
        // picture by its http prefix.
        String pic = getIntent().getStringExtra("contentPicUrl");
        contentPic = getIntent().getStringExtra("contentPic");
        //添加带编辑的图片
        if (pic != null) {
            picList.add(pic);
            picList2.add(pic);
            picAdapter.addList(picList2);
        }

    }


    @Override
    protected void getIntent(Intent intent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_introduction);
    }

    private void getHightandWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels; // 获取屏幕分辨率宽度
    }

    private void doSendPic() {
        // The text is trimmed before the checks, so surrounding spaces count toward neither limit.
        // For example, 9 characters are rejected, 10 and 100 pass, and 101 are rejected; an empty
        // text gets its own message.
        final String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.shortToast(this, "请填写简介内容");
            return;
        } else if (content.length() > 100 || content.length() < 10) {
            ToastUtils.shortToast(this, "简介内容10到100字");
            return;
        }
        // The progress dialog is dismissed in handler after the submit reply, or in onError; the
        // early returns above exit before it is shown.
        showProgressDialog("提交中...");
        //压缩图片
        HashMap<String, File> fileList = new LinkedHashMap<>();
        // Only the first entry decides the path. An empty list, or a first path not starting with
        // http, means local files; a leading URL means the original picture is still first, and
        // contentPic from the Intent is sent unchanged.
        if (picList.size() == 0 || !picList.get(0).startsWith("http")) {

            for (int i = 0; i < picList.size(); i++) {
                Log.e("pic:", "file://" + picList.get(i));
                // Each path is replaced by a compressed copy before it goes into the upload map.
                String compressPic = MatisseImageSelectorUtils.obtainCompressPic(picList.get(i));
                fileList.put("file" + i, new File(compressPic));
            }
            if (picList.size() == 0) {
                // With no pictures left, contentPic is cleared so the server receives an empty
                // picture value.
                contentPic = "";
                //直接提交到服务器
                NetworkUtilsHYY.Mob_content(this, content, contentPic, 21, handler);
            } else {
                ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, new ZsOkHttpCallBack() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        Log.e("list", result.toString());
                        picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo.class);
                        // The buffer is a field, so it is cleared before each join. For example,
                        // save names A, B and C yield A,B,C, with the last one added without a
                        // trailing comma.
                        stringBuffer.setLength(0);
                        if (picInfoList != null) {
                            for (int i = 0; i < picInfoList.size(); i++) {
                                if (i != picInfoList.size() - 1) {
                                    stringBuffer.append(picInfoList.get(i).getSaveName() + ",");
                                } else {
                                    stringBuffer.append(picInfoList.get(i).getSaveName());

                                }
                            }
                        }
                        contentPic = stringBuffer.toString();
                        // All three submit paths use code 21, so handler treats them the same way.
                        NetworkUtilsHYY.Mob_content(EditIntroductionActivity.this, content, contentPic, 21, handler);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request());
                        // On upload failure the dialog is closed and nothing is submitted; the
                        // text stays in place for another try.
                        dismissProgressDialog();
                    }
                });
            }
        } else {
            //已是网络图片，直接提交
            NetworkUtilsHYY.Mob_content(this, content, contentPic, 21, handler);
        }
    }

    StringBuffer stringBuffer = new StringBuffer();
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            JSONObject jsonObject = JSON.parseObject(result);
            Log.e("huang", "result==" + result);
            switch (msg.what) {
                //提交简介
                case 21:
                    boolean success = jsonObject.getBoolean("success");
                    // The screen closes only on success; otherwise the dialog is dismissed and the
                    // user stays on the page.
                    if (success) {
                        finish();
                    }
                    dismissProgressDialog();
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled picker changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Paths returned by the picture selector are appended to both lists, and the
                // adapter is given picList2 again.
                case 1346: //选照片
                    ArrayList<String> mList = MatisseImageSelectorUtils.obtainPathResult(data);
                    picList.addAll(mList);
                    picList2.addAll(mList);
                    picAdapter.addList(picList2);
                    break;

                default:
                    break;
            }
        }
    }

}
