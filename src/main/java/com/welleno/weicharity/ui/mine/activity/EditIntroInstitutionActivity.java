/*
 * Runs an institution-profile editing screen whose three tabs (info, praise, comments) share one
 * RecyclerView and one bottom bar by toggling visibility and swapping adapters. The photo flow
 * goes in this order: the transmit button checks camera and storage permissions, shows an action
 * sheet, and starts the camera or gallery for a result. onActivityResult then turns the returned
 * picture into imageFile, and doSendThread uploads that file. On success, the server's saveName
 * and url are stored and a message is posted to the handler. imageFile is saved in the instance
 * state so a camera capture can still be found if the activity is recreated while the camera app
 * is in front.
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

public class EditIntroInstitutionActivity extends BaseActivity implements View.OnClickListener, ActionSheet.OnSheetItemClickListener {
    private String orderId;
    private ProgressDialog progressDialog;
    private TextView details_tv_info;
    private TextView details_tv_praise;
    private TextView details_tv_message;
    /**
     * Set from the "url" field of a successful upload response.
     */
    private String headUrl;
    private  int type ;
    /**
     * Screen width in pixels, filled once by getHightandWidth during view setup.
     */
    private int screenWidth;
    /**
     * Camera entry first and album second, matching TAKE_PHOTO = 1 and CHOOSE_PHOTO = 2, which
     * onClick(int) compares against the value the sheet reports.
     */
    private String[] items = {"拍照", "我的相册"};
    /**
     * Used both as action-sheet values and as startActivityForResult request codes, so
     * onActivityResult can switch on the same constants.
     */
    private  final  int  TAKE_PHOTO = 1, CHOOSE_PHOTO = 2;
    /**
     * Message code posted to handler after an upload succeeds; kept apart from the literal 12 that
     * handleMessage also accepts.
     */
    private  final  int SAVE_IMAGE_SUCCESS = 3;
    private Uri imageUri;
    /**
     * The picture to upload: set before the camera is launched, or after a gallery result, and
     * persisted across recreation by onSaveInstanceState.
     */
    private File imageFile;
    /**
     * Server-side name of the last uploaded image, taken from the "saveName" field.
     */
    private  String saveFileName = "";
    private LinearLayout ll_institution_info;
    private CommentAdapter commentAdapter;
    private RoundRelativeLayout institution_rl_info_tab;
    private RelativeLayout rl_comment_praise;
    private PraiseAdapter praiseAdapter;
    private RoundRelativeLayout details_rl_praise_tab;
    private RoundRelativeLayout details_rl_message_tab;
    private RecyclerView recyclerview_edit_comment;
    private EditIntroductionAdapter picAdapter;
    public  List<String> picList = new ArrayList<String>();
    public  List<String> picList2 = new ArrayList<String>();
    private RecyclerView picRecyclerView;
    public List<PicInfo> picInfoList = new ArrayList<>();
    private EditText editText;
    private RelativeLayout details_ll_parent;
    private RelativeLayout bottom;
    public PermissionsChecker mPermissionsChecher;
    /**
     * All of these must be granted before the photo action sheet appears; if any is missing, the
     * permission screen is shown instead.
     */
    public  static  final  String[] PERMISSIONS1 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Differs from TAKE_PHOTO and CHOOSE_PHOTO, so a result from the permission screen reaches the
     * default branch of onActivityResult and is ignored.
     */
    private final int REQUEST_CODE = 998;
    public void startPermissionsActivity1() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS1);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            outState.putString("imageFile", imageFile.getAbsolutePath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
            imageFile = new File(savedInstanceState.getString("imageFile"));
        }
        setContentView(R.layout.activity_edit_introduction_institution);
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
        recyclerview_edit_comment = (RecyclerView) findViewById(R.id.recyclerview_edit_comment);
        rl_comment_praise = (RelativeLayout) findViewById(R.id.rl_comment_praise);
        ll_institution_info = (LinearLayout) findViewById(R.id.ll_institution_info);
        findViewById(R.id.institution_rl_info).setOnClickListener(this);
        findViewById(R.id.institution_rl_praise).setOnClickListener(this);
        findViewById(R.id.institution_rl_comment).setOnClickListener(this);
        findViewById(R.id.tv_pinglun).setOnClickListener(this);
        findViewById(R.id.tv_praise).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_transmit).setOnClickListener(this);
        findViewById(R.id.img_head).setOnClickListener(this);
        TextView tv_contents =  (TextView) findViewById(R.id.tv_contents);
        // The layout's text plus the appended five characters must be at least 29 characters long,
        // because setSpan throws IndexOutOfBoundsException when a span end exceeds the text
        // length; both spans use fixed offsets into that combined string.
        SpannableString ss=new SpannableString(tv_contents.getText().toString() + "编辑>");
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.themeColor)), 6, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.themeColor)), 23, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_contents.setText(ss);
        editText = (EditText) findViewById(R.id.editText);
        TextView tv_Title = (TextView) findViewById(R.id.tv_title);
        tv_Title.setText("编辑简介");
        getHightandWidth();


        // Stops the list from taking part in nested scrolling, so scroll gestures go to the
        // enclosing layout rather than being split between the two.
        recyclerview_edit_comment.setNestedScrollingEnabled(false);
        // Both adapters are built once here over the activity's lists; the comment and praise tabs
        // swap them onto the same RecyclerView instead of creating new ones.
        commentAdapter = new CommentAdapter(this, commentList);
        praiseAdapter = new PraiseAdapter(this,praiseList);
        recyclerview_edit_comment.setLayoutManager(new LinearLayoutManager(this));
        recyclerview_edit_comment.setAdapter(commentAdapter);

    }

    @Override
    protected void getIntent(Intent intent) {

    }
    /**
     * Reads the default display's metrics and keeps only the width.
     */
    private void getHightandWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }
    private RelativeLayout rl_modify_phone;
    private RelativeLayout rl_modify_address;
    /**
     * Both lists start empty and back the praise and comment adapters.
     */
    private List<CommentInfo> praiseList = new ArrayList<>();
    private List<CommentInfo> commentList = new ArrayList<>();



    /**
     * Uploads imageFile as a multipart part named "file" and returns immediately; the outcome
     * arrives later in the callback. Callers check imageFile for null before calling.
     */
    public void doSendThread() {
        HashMap<String, File> map = new HashMap<>();
        map.put("file", imageFile);
        ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage, map, new ZsOkHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.i("test","result:"+result);
                // Both fields are read from the JSON body of the successful response before the
                // success message is posted.
                saveFileName = result.getString("saveName");
                headUrl = result.getString("url");
                // Handing the message to the handler moves follow-up work onto the thread whose
                // looper the handler was bound to; here that is the main thread, where the
                // activity is constructed.
                Message msg = new Message();
                msg.what = SAVE_IMAGE_SUCCESS;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.shortToast(EditIntroInstitutionActivity.this, e.getMessage());
            }
        });
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SAVE_IMAGE_SUCCESS:
                    //头像上传成功
                    Log.i("test","成功");
                    break;
                // Expects a JSON string in the message's Bundle under "result" and reads its
                // boolean "success" field.
                case 12:
                    String result = msg.getData().getString("result");
                    Log.i("test","12:"+result);
                    boolean success = JSON.parseObject(result).getBoolean("success");
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens an input dialog for the phone number; both buttons have empty handlers beyond
            // whatever the dialog does itself.
            case R.id.rl_modify_phone:
                CustomDialog dial = new CustomDialog(this);
                dial.builder()
                        .setTitle("编辑电话")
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
            // Same dialog pattern as the phone case, titled and hinted for an address.
            case R.id.rl_modify_address:
                CustomDialog dialo = new CustomDialog(this);
                dialo.builder()
                        .setTitle("编辑地址")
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
            // When the comment dialog returns empty text, a toast asks the user for a message;
            // non-empty text gets no handling in this callback.
            case R.id.tv_pinglun:
                CommentDialog dialog = new CommentDialog(this, "");
                dialog.setCallBack(new CommentDialog.CallBack() {
                    @Override
                    public void getChooseData(String et) {
                        if (TextUtils.isEmpty(et)) {
                            Toast.makeText(EditIntroInstitutionActivity.this, "请输入留言", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
                dialog.show();
                break;
            // Starts the photo flow, which may first detour through the permission screen.
            case R.id.tv_transmit:
                showActionSheetDialog(items);
                break;
            // Each tab case sets all three indicators and all three label colours, so exactly one
            // tab is highlighted whatever tab was active before. The info tab hides the bottom bar
            // and the list.
            case  R.id.institution_rl_info:
                bottom.setVisibility(View.GONE);
                ll_institution_info.setVisibility(View.VISIBLE);
                recyclerview_edit_comment.setVisibility(View.GONE);
                institution_rl_info_tab.setVisibility(View.VISIBLE);
                details_rl_message_tab.setVisibility(View.GONE);
                details_rl_praise_tab.setVisibility(View.GONE);
                details_tv_info.setTextColor(getResources().getColor(R.color.themeColor));
                details_tv_message.setTextColor(getResources().getColor(R.color.colorGray));
                details_tv_praise.setTextColor(getResources().getColor(R.color.colorGray));
                break;
            // Shows the list with the comment adapter, which replaces whichever adapter was
            // attached before.
            case  R.id.institution_rl_comment:
                bottom.setVisibility(View.VISIBLE);
                ll_institution_info.setVisibility(View.GONE);
                recyclerview_edit_comment.setVisibility(View.VISIBLE);
                institution_rl_info_tab.setVisibility(View.GONE);
                details_rl_message_tab.setVisibility(View.VISIBLE);
                details_rl_praise_tab.setVisibility(View.GONE);
                details_tv_info.setTextColor(getResources().getColor(R.color.colorGray));
                details_tv_message.setTextColor(getResources().getColor(R.color.themeColor));
                details_tv_praise.setTextColor(getResources().getColor(R.color.colorGray));
                recyclerview_edit_comment.setAdapter(commentAdapter);
                break;
            // Same layout as the comment tab, but with the praise indicator and the praise
            // adapter.
            case  R.id.institution_rl_praise:
                bottom.setVisibility(View.VISIBLE);
                ll_institution_info.setVisibility(View.GONE);
                recyclerview_edit_comment.setVisibility(View.VISIBLE);
                institution_rl_info_tab.setVisibility(View.GONE);
                details_rl_message_tab.setVisibility(View.GONE);
                details_rl_praise_tab.setVisibility(View.VISIBLE);
                details_tv_info.setTextColor(getResources().getColor(R.color.colorGray));
                details_tv_message.setTextColor(getResources().getColor(R.color.colorGray));
                details_tv_praise.setTextColor(getResources().getColor(R.color.themeColor));
                recyclerview_edit_comment.setAdapter(praiseAdapter);
                break;


        }
    }

    /**
     * If any permission in PERMISSIONS1 is missing, only the permission screen is launched; no
     * sheet is shown, so the user must tap again after granting.
     */
    protected void showActionSheetDialog(String [] items) {
        mPermissionsChecher = new PermissionsChecker(this);
        if (mPermissionsChecher.lacksPermissions(PERMISSIONS1)) {
            startPermissionsActivity1();
        } else {
            ActionSheet actionSheet = new ActionSheet(this)
                    .builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true);

            // Every entry shares this activity as its listener, which routes the choice to
            // onClick(int).
            for (int i = 0; i < items.length; i++) {
                actionSheet.addSheetItem(items[i], ActionSheet.SheetItemColor.Blue,this);
            }
            actionSheet.show();
        }

    }

    /**
     * Any value other than TAKE_PHOTO or CHOOSE_PHOTO is ignored.
     */
    @Override
    public void onClick(int which) {
        switch (which) {
            case TAKE_PHOTO:
                // The target file is created before the capture intent is built, because the
                // camera writes into it and onActivityResult later reads the same field.
                imageFile = ImageUploadUtil.createImageFile(ImageUploadUtil.CAMERA_SAVEDIR2,
                        ImageUploadUtil.createImageName());
                startActivityForResult(ImageUploadUtil.intentImageCapture(imageFile), TAKE_PHOTO);
                break;
            case CHOOSE_PHOTO:
                // No file is created here; the gallery result supplies a URI that onActivityResult
                // turns into imageFile.
                startActivityForResult(ImageUtil.intentChooseImg(), CHOOSE_PHOTO);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //拍照
            case TAKE_PHOTO:
                if (resultCode != RESULT_CANCELED) {
                    //创建图片
                    ImageUtil.paizhaocreateImagefile(this, imageFile);
                    // A null imageFile leads to a "picture too large to upload" toast and an early
                    // return, so doSendThread never runs without a file.
                    if (imageFile == null) {
                        ToastUtils.shortToast(this, "图片太大无法上传");
                        return;
                    }
                    //上传图像
                    doSendThread();



                }
                break;
            case CHOOSE_PHOTO:
                //相册
                if (resultCode != RESULT_CANCELED) {
                    // The picked image's URI is converted into a file scaled with getVmWidth() and
                    // getVmHeight(); a null result stops the upload with a toast.
                    imageUri = data.getData();
                    //创建图片
                    imageFile = MyApplication.getInstance().createimagefile(imageUri, getVmWidth(), getVmHeight());
                    if (imageFile == null) {
                        ToastUtils.shortToast(this, "imageFile为空2");
                        return;
                    }
                    //上传图像
                    doSendThread();

                }
                break;
            default:
                break;
        }
    }
}
