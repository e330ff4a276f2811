/*
 * Drives a screen for editing an enterprise introduction: three tabs (info, praise, comments)
 * switch which list and bottom bar are visible, dialogs take phone, address and message input, and
 * a photo picker uploads the chosen image. The image path runs from a click on the capture icon,
 * through a permission check, to an action sheet. From there it launches the camera or gallery via
 * startActivityForResult and returns through onActivityResult into doSendThread. The field
 * imageFile is the state shared along that path: it is written before the camera starts or when
 * the gallery result arrives, kept across recreation, and read by the upload. A successful upload
 * stores the returned save name and URL and posts a message to the handler.
 */
package com.welleno.weicharity.ui.mine.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.flyco.roundview.RoundRelativeLayout;
import com.welleno.weicharity.R;
import com.welleno.weicharity.application.MyApplication;
import com.welleno.weicharity.base.BaseActivity;
import com.welleno.weicharity.bean.CommentInfo;
import com.welleno.weicharity.bean.PicInfo;
import com.welleno.weicharity.constant.Constants;
import com.welleno.weicharity.network.base.ZsOkHttpCallBack;
import com.welleno.weicharity.network.base.ZsOkHttpUtils;
import com.welleno.weicharity.permission.PermissionsActivity;
import com.welleno.weicharity.permission.PermissionsChecker;
import com.welleno.weicharity.ui.mine.adapter.AppreciateAdapter;
import com.welleno.weicharity.ui.mine.adapter.CommentAdapter;
import com.welleno.weicharity.ui.mine.adapter.EditIntroductionAdapter;
import com.welleno.weicharity.ui.mine.adapter.PraiseAdapter;
import com.welleno.weicharity.utils.ImageUploadUtil;
import com.welleno.weicharity.utils.ImageUtil;
import com.welleno.weicharity.utils.ToastUtils;
import com.welleno.weicharity.views.ActionSheet;
import com.welleno.weicharity.views.CommentDialog;
import com.welleno.weicharity.views.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 编辑企业简介
 */
public class EditIntroEnterpriseActivity extends BaseActivity implements View.OnClickListener, ActionSheet.OnSheetItemClickListener {

    /**
     * Both permissions must be granted before the action sheet is shown; if either is missing,
     * showActionSheetDialog opens the permission screen instead.
     */
    public static final String[] PERMISSIONS1 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 申请手机权限
     */
    public void startPermissionsActivity1() {
        // Uses REQUEST_CODE (998), but onActivityResult only switches on 1 and 2, so coming back
        // from the permission screen matches no case and starts nothing.
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS1);
    }

    /**
     * Labels added to the action sheet in this order; the selected item comes back through
     * onClick(int), which matches it against TAKE_PHOTO and CHOOSE_PHOTO.
     */
    private String[] items = new String[]{"拍照", "我的相册"};
    /**
     * Target file for the camera shot or the scaled gallery image; doSendThread uploads whatever
     * this holds, so it must be set before an upload starts.
     */
    private File imageFile;
    private Uri imageUri;
    /**
     * These values serve both as action sheet selections in onClick(int) and as request codes for
     * startActivityForResult, so both switches use the same constants.
     */
    private final int TAKE_PHOTO = 1;
    private final int CHOOSE_PHOTO = 2;    // 相册选取
    /**
     * Message.what posted to handler once the upload callback reports success.
     */
    private final int SAVE_IMAGE_SUCCESS = 3; // 图片上传成功
    /**
     * Set from the "saveName" field of the upload response; stays empty until an upload succeeds.
     */
    private String saveFileName = "";

    private TextView details_tv_message, details_tv_praise, details_tv_info;
    private RoundRelativeLayout details_rl_message_tab, institution_rl_info_tab, details_rl_praise_tab;
    private RecyclerView recyclerview_edit_comment, recyclerview_edit_appreciate;
    private EditText editText;
    private RelativeLayout rl_modify_phone, rl_modify_address;
    private LinearLayout ll_institution_info;
    private RelativeLayout details_ll_parent, rl_comment_praise, bottom;
    // 图片列表
    public List<String> picList = new ArrayList<String>();
    public List<String> picList2 = new ArrayList<String>();
    // 图片对象列表
    public List<PicInfo> picInfoList = new ArrayList<PicInfo>();
    private RecyclerView picRecyclerView;
    private final int REQUEST_CODE = 998;
    public PermissionsChecker mPermissionsChecher; // 权限检测器
    private int type;
    private String orderId;
    private int screenWidth;
    private List<CommentInfo> praiseList = new ArrayList<>();
    private List<CommentInfo> commentList = new ArrayList<>();
    private List<CommentInfo> appreciateList = new ArrayList<>();

    private PraiseAdapter praiseAdapter;
    private CommentAdapter commentAdapter;
    private AppreciateAdapter appreciateAdapter;
    private EditIntroductionAdapter picAdapter;
    /**
     * Set from the "url" field of the upload response.
     */
    private String headUrl;

    private ProgressDialog progressDialog;

    @Override
    protected void getIntent(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_introduction_enterprise);
        // Restores the camera target path saved in onSaveInstanceState. The camera result is
        // handled in onActivityResult, which reads imageFile, so a recreated activity would
        // otherwise have a null field there.
        if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
            imageFile = new File(savedInstanceState.getString("imageFile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only when a file exists, which matches the null check in onCreate.
        if (imageFile != null) {
            outState.putString("imageFile", imageFile.getAbsolutePath());
        }
    }


    @Override
    protected void findViewByIDS() {
        rl_modify_phone = (RelativeLayout) findViewById(R.id.rl_modify_phone);
        rl_modify_address = (RelativeLayout) findViewById(R.id.rl_modify_address);
        rl_modify_phone.setOnClickListener(this);
        rl_modify_address.setOnClickListener(this);

        details_ll_parent = (RelativeLayout) findViewById(R.id.details_ll_parent);
        bottom = (RelativeLayout) findViewById(R.id.bottom);
        institution_rl_info_tab = (RoundRelativeLayout) findViewById(R.id.institution_rl_info_tab);
        details_tv_info = (TextView) findViewById(R.id.details_tv_info);
        details_rl_praise_tab = (RoundRelativeLayout) findViewById(R.id.details_rl_praise_tab);
        details_tv_praise = (TextView) findViewById(R.id.details_tv_praise);
        details_rl_message_tab = (RoundRelativeLayout) findViewById(R.id.details_rl_message_tab);
        details_tv_message = (TextView) findViewById(R.id.details_tv_message);
        recyclerview_edit_appreciate = (RecyclerView) findViewById(R.id.recyclerview_edit_appreciate);
        recyclerview_edit_comment = (RecyclerView) findViewById(R.id.recyclerview_edit_comment);
        rl_comment_praise = (RelativeLayout) findViewById(R.id.rl_comment_praise);
        ll_institution_info = (LinearLayout) findViewById(R.id.ll_institution_info);
        findViewById(R.id.institution_rl_info).setOnClickListener(this);
        findViewById(R.id.institution_rl_praise).setOnClickListener(this);
        findViewById(R.id.institution_rl_comment).setOnClickListener(this);
        findViewById(R.id.ic_xiaoxi).setOnClickListener(this);
        findViewById(2131821003).setOnClickListener(this);
        findViewById(2131821001).setOnClickListener(this);
        findViewById(R.id.img_timeline_capture).setOnClickListener(this);


        findViewById(R.id.img_head).setOnClickListener(this);

        TextView tv_contents = (TextView) findViewById(R.id.tv_contents);
        // Appends "编辑>" to the layout's text. The two spans below need the combined string to be
        // at least 29 characters long, because setSpan throws when an end index passes the length.
        String sourceString = tv_contents.getText().toString() + "编辑>";

        SpannableString s = new SpannableString(sourceString);
        // End indexes are exclusive: chars 6 to 21 (16 chars) and 23 to 28 (6 chars) get the theme
        // color, while char 22 and the rest keep the default color.
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.themeColor)), 6, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.themeColor)), 23, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_contents.setText(s);


        editText = (EditText) findViewById(R.id.editText);


        TextView tv_maintitle = (TextView) findViewById(R.id.tv_maintitle);
        tv_maintitle.setText("编辑简介");
        // Caches the display width in pixels into screenWidth.
        getHightandWidth();
        // 感谢列表
        recyclerview_edit_appreciate.setNestedScrollingEnabled(false);
        // 留言评论列表
        recyclerview_edit_comment.setNestedScrollingEnabled(false);

        appreciateAdapter = new AppreciateAdapter(this, appreciateList);
        commentAdapter = new CommentAdapter(this, commentList);
        // praiseAdapter is not attached here; the praise tab swaps it onto
        // recyclerview_edit_comment.
        praiseAdapter = new PraiseAdapter(this, praiseList);

        // Appreciation items go in a two-column grid, comments in a single vertical column.
        recyclerview_edit_appreciate.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerview_edit_comment.setLayoutManager(new LinearLayoutManager(this));

        recyclerview_edit_appreciate.setAdapter(appreciateAdapter);
        recyclerview_edit_comment.setAdapter(commentAdapter);
    }

    /**
     * 用于接受服务器返回成功还是失败的数据
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SAVE_IMAGE_SUCCESS:
                    Log.i("test", "成功");
                    break;

                // Code 12 expects the bundle string "result" to hold a JSON object with a boolean
                // "success" field.
                case 12:
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("result");
                    Log.i("test", "12:" + result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    break;
            }
        }
    };

    private void getHightandWidth() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    // 上传选取的图片
    public void doSendThread() {

        // The multipart form field is named "file" and carries imageFile.
        HashMap<String, File> paramsMap = new HashMap<String, File>();
        paramsMap.put("file", imageFile);
        ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage, paramsMap, new ZsOkHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.i("test", "result:" + result);
                // Both fields are stored before the message is posted; the handler itself only
                // logs.
                saveFileName = result.getString("saveName");
                headUrl = result.getString("url");
                Message msg = new Message();
                msg.what = SAVE_IMAGE_SUCCESS;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the exception message is toasted, and saveFileName and headUrl keep
                // their earlier values.
                ToastUtils.shortToast(EditIntroEnterpriseActivity.this, e.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_xiaoxi:
                // Opens the message dialog with empty initial text; the callback only checks for
                // empty input and prompts the user.
                CommentDialog dialog = new CommentDialog(this, "");
                dialog.setCallBack(new CommentDialog.CallBack() {
                    @Override
                    public void getChooseData(String et) {
                        if (TextUtils.isEmpty(et)) {
                            Toast.makeText(EditIntroEnterpriseActivity.this, "请输入留言", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
                break;

            case R.id.img_timeline_capture:
                // Goes through the permission check in showActionSheetDialog before any photo
                // source is offered.
                showActionSheetDialog(items);
                break;

            case R.id.institution_rl_info:
                // Info tab: shows the appreciation grid, hides the comment list and bottom bar,
                // and colors this label with the theme color while greying the other two.
                recyclerview_edit_appreciate.setVisibility(View.VISIBLE);
                recyclerview_edit_comment.setVisibility(View.GONE);
                bottom.setVisibility(View.GONE);
                recyclerview_edit_comment.setVisibility(View.GONE);
                institution_rl_info_tab.setVisibility(View.VISIBLE);
                details_rl_message_tab.setVisibility(View.GONE);
                details_rl_praise_tab.setVisibility(View.GONE);
                details_tv_info.setTextColor(getResources().getColor(R.color.themeColor));
                details_tv_message.setTextColor(getResources().getColor(R.color.colorGray));
                details_tv_praise.setTextColor(getResources().getColor(R.color.colorGray));
                break;
            case R.id.institution_rl_comment:
                // Comment tab: shows the comment list and bottom bar, and re-attaches
                // commentAdapter because the praise tab may have replaced it.
                recyclerview_edit_appreciate.setVisibility(View.GONE);
                recyclerview_edit_comment.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.VISIBLE);
                recyclerview_edit_comment.setVisibility(View.VISIBLE);
                institution_rl_info_tab.setVisibility(View.GONE);
                details_rl_message_tab.setVisibility(View.VISIBLE);
                details_rl_praise_tab.setVisibility(View.GONE);
                details_tv_info.setTextColor(getResources().getColor(R.color.colorGray));
                details_tv_message.setTextColor(getResources().getColor(R.color.themeColor));
                details_tv_praise.setTextColor(getResources().getColor(R.color.colorGray));
                recyclerview_edit_comment.setAdapter(commentAdapter);
                break;
            case R.id.institution_rl_praise:
                // Praise tab reuses the comment RecyclerView with praiseAdapter, so moving between
                // praise and comments swaps adapters rather than views.
                recyclerview_edit_appreciate.setVisibility(View.GONE);
                recyclerview_edit_comment.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.VISIBLE);
                recyclerview_edit_comment.setVisibility(View.VISIBLE);
                institution_rl_info_tab.setVisibility(View.GONE);
                details_rl_message_tab.setVisibility(View.GONE);
                details_rl_praise_tab.setVisibility(View.VISIBLE);
                details_tv_info.setTextColor(getResources().getColor(R.color.colorGray));
                details_tv_message.setTextColor(getResources().getColor(R.color.colorGray));
                details_tv_praise.setTextColor(getResources().getColor(R.color.themeColor));
                recyclerview_edit_comment.setAdapter(praiseAdapter);
                break;

            case R.id.rl_modify_phone:
                // Opens an input dialog for the phone number with cancel and confirm buttons.
                CustomDialog dial = new CustomDialog(EditIntroEnterpriseActivity.this);
                dial.builder().setTitle("编辑电话")
                        .setEditTextHint("请输入电话")
                        .setButton1("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .setButton2("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                break;
            case R.id.rl_modify_address:
                // Same dialog layout, used for the address.
                CustomDialog dialo = new CustomDialog(EditIntroEnterpriseActivity.this);
                dialo.builder().setTitle("编辑地址")
                        .setEditTextHint("请输入地址")
                        .setButton1("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .setButton2("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                break;
        }
    }

    protected void showActionSheetDialog(String[] items) {
        // Permissions are checked again on every call; if any permission in PERMISSIONS1 is
        // missing, the sheet is not shown on this tap.
        mPermissionsChecher = new PermissionsChecker(this);
        if (mPermissionsChecher.lacksPermissions(PERMISSIONS1)) {
            startPermissionsActivity1();
        } else {
            // setCancelable(false) keeps the back key from closing the sheet, while a touch
            // outside still dismisses it.
            ActionSheet actionSheet = new ActionSheet(this).builder().setCancelable(false)
                    .setCanceledOnTouchOutside(true);
            for (int i = 0; i < items.length; i++) {
                // Each item registers this activity as its listener, so the selection arrives in
                // onClick(int).
                actionSheet.addSheetItem(items[i], ActionSheet.SheetItemColor.Blue, this);
            }
            actionSheet.show();
        }
    }
    @Override
    public void onClick(int which) {
        switch (which) {
            case TAKE_PHOTO: // 拍照
                // The file is created before the camera launches so the shot is written into it
                // and onActivityResult can find it through the field.
                imageFile = ImageUploadUtil.createImageFile(ImageUploadUtil.CAMERA_SAVEDIR2,
                        ImageUploadUtil.createImageName());// 创建用来保存照片的文件
                startActivityForResult(ImageUploadUtil.intentImageCapture(imageFile),
                        TAKE_PHOTO);
                break;
            case CHOOSE_PHOTO: // 相册
                startActivityForResult(ImageUtil.intentChooseImg(),
                        CHOOSE_PHOTO);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PHOTO:// 拍照
                switch (resultCode) {
                    // 0 is Activity.RESULT_CANCELED; every other code, including RESULT_OK (-1),
                    // takes the default branch.
                    case 0://取消
                        break;
                    default:
                        // Processes the shot file through ImageUtil first; the null check decides
                        // whether the upload runs.
                        ImageUtil.paizhaocreateImagefile(this, imageFile);
                        if (imageFile == null) {
                            ToastUtils.shortToast(this, "图片太大无法上传");
                        } else {
                            doSendThread();   //上传图片
                        }

                        break;
                }
                break;
            case CHOOSE_PHOTO://图片
                switch (resultCode) {
                    case 0://取消
                        break;

                    default:
                        // Reads the picked image's Uri from the returned intent; createimagefile
                        // builds a file sized to getVmWidth and getVmHeight, and a null result
                        // skips the upload.
                        imageUri = data.getData();
                        imageFile = MyApplication.getInstance().createimagefile(imageUri, getVmWidth(), getVmHeight());
                        if (imageFile == null) {
                            ToastUtils.shortToast(this, "imageFile为空2");
                        } else {
                            doSendThread();   //上传图片
                        }
                        break;
                }
                break;
        }
    }

}
