/*
 * Shows the signed-in user's introduction screen, where a comment tab and a praise tab share one
 * RecyclerView, and lets the user pick a new head image from the camera or the gallery and upload
 * it. Tapping the release control checks camera and storage permissions and then opens an action
 * sheet. The user's choice starts the camera or the gallery, onActivityResult turns the returned
 * image into imageFile, and doSendThread uploads that file and reports back through handler.
 * imageFile is the state these steps share, so it is saved with the instance state and restored in
 * onCreate. That way a camera result still finds its file after the activity is recreated.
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
import com.welleno.weicharity.bean.UserInfo;
import com.welleno.weicharity.constant.Constants;
import com.welleno.weicharity.network.NetworkUtils;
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

/**
 * 设置简介
 */
@SuppressWarnings("ALL")
public class EditIntroPersonActivity extends BaseActivity implements View.OnClickListener, ActionSheet.OnSheetItemClickListener {

    private RelativeLayout rl_modify_phone;
    private RelativeLayout rl_modify_address;
    private RelativeLayout details_ll_parent;
    private RelativeLayout bottom;
    //简介的
    private RoundRelativeLayout institution_rl_info_tab;
    private TextView details_tv_info;
    //点赞的
    private RoundRelativeLayout details_rl_praise_tab;
    private TextView details_tv_praise;
    //留言的
    private RoundRelativeLayout details_rl_message_tab;
    private TextView details_tv_message;
    /**
     * Both adapters are created once in findViewByIDS, and the tab handlers swap them on the same
     * recyclerview_edit_comment instead of using separate lists.
     */
    private CommentAdapter commentAdapter;
    private PraiseAdapter praiseAdapter;
    //留言/点赞列表
    private RecyclerView recyclerview_edit_comment;
    private RelativeLayout rl_comment_praise;
    //选择图片
    private String[] items = new String[]{"拍照", "我的相册"};
    /**
     * TAKE_PHOTO and CHOOSE_PHOTO have two roles: they are the values matched against the action
     * sheet's which argument, and they are the request codes for startActivityForResult, so
     * onActivityResult can tell the two image sources apart.
     */
    private final int TAKE_PHOTO = 1; // 拍照
    private final int CHOOSE_PHOTO = 2; // 相册选择照片
    /**
     * Message code that doSendThread posts to handler after a successful head-image upload.
     */
    private final int SAVE_IMAGE_SUCCESS = 3; // 保存网络图片
    private int screenWidth;
    /**
     * saveFileName and headUrl take the server's saveName and url from the latest successful
     * upload; a failed upload leaves both at their previous values.
     */
    private String saveFileName = "";
    //用在文本框最后的编辑简介
    private EditText editText;
    //用在第一个tab的简介
    private LinearLayout ll_institution_info;
    private String headUrl;
    private EditIntroductionAdapter picAdapter;
    private RecyclerView picRecyclerView;

    public List<String> picList = new ArrayList<String>();
    public List<String> picList2 = new ArrayList<String>();
    public List<PicInfo> picInfoList = new ArrayList<PicInfo>();
    private String orderId;
    /**
     * Request code handed to PermissionsActivity; onActivityResult has no case for it, so a
     * permission result falls to its default branch.
     */
    private final int REQUEST_CODE = 998;

    public PermissionsChecker mPermissionsChecher;
    /**
     * Both permissions are checked together, and lacking either one sends the user to
     * PermissionsActivity instead of opening the image chooser.
     */
    public static final String[] PERMISSIONS1 = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    public void startPermissionsActivity1() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS1);
    }


    @Override
    protected void findViewByIDS() {

        // The logged-in user's id is kept in the field id, which getData later sends with the
        // detail request.
        UserInfo userInfo = MyApplication.getInstance().readLoginUser();
        id = userInfo.getId();
        rl_modify_phone = (RelativeLayout) findViewById(R.id.rl_modify_phone);
        rl_modify_address = (RelativeLayout) findViewById(R.id.rl_modify_address);
        rl_modify_phone.setOnClickListener(this);
        rl_modify_address.setOnClickListener(this);
        details_ll_parent = (RelativeLayout) findViewById(R.id.details_ll_parent);
        bottom = (RelativeLayout) findViewById(R.id.bottom);
        //简介的
        institution_rl_info_tab = (RoundRelativeLayout) findViewById(R.id.institution_rl_info_tab);
        details_tv_info = (TextView) findViewById(R.id.details_tv_info);
        //点赞的
        details_rl_praise_tab = (RoundRelativeLayout) findViewById(R.id.details_rl_praise_tab);
        details_tv_praise = (TextView) findViewById(R.id.details_tv_praise);
        //留言的
        details_rl_message_tab = (RoundRelativeLayout) findViewById(R.id.details_rl_message_tab);
        details_tv_message = (TextView) findViewById(R.id.details_tv_message);
        //评论的recyclerview
        recyclerview_edit_comment = (RecyclerView) findViewById(R.id.recyclerview_edit_comment);
        rl_comment_praise = (RelativeLayout) findViewById(R.id.rl_comment_praise);
        ll_institution_info = (LinearLayout) findViewById(R.id.ll_institution_info);

        findViewById(R.id.institution_rl_praise).setOnClickListener(this);
        findViewById(R.id.institution_rl_comment).setOnClickListener(this);

        findViewById(R.id.comment_tv_commit).setOnClickListener(this);
        findViewById(R.id.rl_submit).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
        findViewById(R.id.tv_release).setOnClickListener(this);
        findViewById(R.id.img_head).setOnClickListener(this);


        //编辑的
        TextView tv_contents = (TextView) findViewById(R.id.tv_contents);
        // The span offsets are fixed indexes into the layout text plus the appended
        // three-character suffix. The combined string must therefore be at least 29 characters
        // long, or setSpan throws IndexOutOfBoundsException.
        SpannableString s = new SpannableString(tv_contents.getText().toString() + "编辑>");
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.themeColor)), 6, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,
                R.color.themeColor)), 23, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_contents.setText(s);
        editText = (EditText) findViewById(R.id.editText);
        TextView tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        tv_title_center.setText("编辑简介");
        // Caches the display width in screenWidth while the views are being set up.
        getHightandWidth();
        // Nested scrolling is turned off so this list takes no part in nested scrolling with an
        // enclosing scroll container.
        recyclerview_edit_comment.setNestedScrollingEnabled(false);
        commentAdapter = new CommentAdapter(this, commentList);
        praiseAdapter = new PraiseAdapter(this, praiseList);
        recyclerview_edit_comment.setLayoutManager(new LinearLayoutManager(this));
        // The comment adapter is shown first; the comment and praise tab handlers switch between
        // the two adapters on this same RecyclerView.
        recyclerview_edit_comment.setAdapter(commentAdapter);
    }


    @Override
    protected void getIntent(Intent intent) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the camera target's path so that onCreate can rebuild imageFile if the activity
        // is recreated while the camera app is in front.
        if (imageFile != null) {
            outState.putString("imageFile", imageFile.getAbsolutePath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // imageFile is restored before setContentView so a recreated activity can still process
        // the pending camera result; a missing key leaves it null.
        if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
            imageFile = new File(savedInstanceState.getString("imageFile"));
        }
        setContentView(R.layout.activity_edit_introduction_person);
    }

    /**
     * Reads the current display metrics but keeps only the width.
     */
    private void getHightandWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels; // 获取屏幕分辨率宽度
    }

    //单张上传 头像
    public void doSendThread() {
        // Sends imageFile as the single multipart entry named file to the uploadImage endpoint,
        // with the outcome delivered to the callback below.
        HashMap<String, File> map = new HashMap<>();
        map.put("file", imageFile);
        ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage, map, new ZsOkHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.i("test", "result:" + result);
                // saveName and url are stored before handler is notified, so anything reacting to
                // the message already sees the new values.
                saveFileName = result.getString("saveName");
                headUrl = result.getString("url");
                // Passes control to handler, which was created on the main thread, with what set
                // to SAVE_IMAGE_SUCCESS and no result bundle attached.
                Message msg = new Message();
                msg.what = SAVE_IMAGE_SUCCESS;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failure only shows the exception message; no state is changed.
                ToastUtils.shortToast(EditIntroPersonActivity.this, e.getMessage());
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_tv_commit:
                CommentDialog dialog = new CommentDialog(this, "");
                dialog.setCallBack(new CommentDialog.CallBack() {
                    @Override
                    public void getChooseData(String et) {
                        if (TextUtils.isEmpty(et)) {
                            Toast.makeText(EditIntroPersonActivity.this, "请输入留言", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
                break;
            // Opens the image-source chooser with the two labels from items, in that order.
            case R.id.tv_release:
                showActionSheetDialog(items);
                break;
            // Comments tab: hides the intro block and shows the shared list with commentAdapter.
            // Only the comment label gets the theme color; the other two turn gray.
            case R.id.institution_rl_comment:
                bottom.setVisibility(View.VISIBLE);
                ll_institution_info.setVisibility(View.GONE);
                recyclerview_edit_comment.setVisibility(View.VISIBLE);
                institution_rl_info_tab.setVisibility(View.GONE);
                details_rl_message_tab.setVisibility(View.VISIBLE);
                details_rl_praise_tab.setVisibility(View.GONE);
                //变颜色
                details_tv_info.setTextColor(getResources().getColor(R.color.colorGray));
                details_tv_message.setTextColor(getResources().getColor(R.color.themeColor));
                details_tv_praise.setTextColor(getResources().getColor(R.color.colorGray));
                recyclerview_edit_comment.setAdapter(commentAdapter);
                break;
            // Praise tab: the same steps as the comments tab, but it shows praiseAdapter and
            // highlights the praise label instead.
            case R.id.institution_rl_praise:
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
            case R.id.rl_modify_phone:
                CustomDialog dial1 = new CustomDialog(this);
                dial1.builder()
                        .setTitle("编辑电话")
                        .setEditTextHint("请输入电话")
                        .setButton1("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setButton2("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                    }
                }).show();
                break;
            case R.id.rl_modify_address:
                CustomDialog dialo = new CustomDialog(this);
                dialo.builder()
                        .setTitle("编辑地址")
                        .setEditTextHint("请输入地址")
                        .setButton1("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setButton2("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                break;
        }
    }


    /**
     * 弹出选择框，预留
     */
    protected void showActionSheetDialog(String[] items1) {
        // When a permission is missing, the permission request replaces the sheet for this tap.
        // The sheet appears only on a tap made once both permissions are held.
        mPermissionsChecher = new PermissionsChecker(this);
        if (mPermissionsChecher.lacksPermissions(PERMISSIONS1)) {
            startPermissionsActivity1();   //请求权限
        } else {
            ActionSheet actionSheet = new ActionSheet(this).builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true);
            //循环取到上面类型信息,然后加入到选择框
            for (int i = 0; i < items1.length; i++) {
                actionSheet.addSheetItem(items1[i], ActionSheet.SheetItemColor.Blue,
                        this);
            }
            actionSheet.show();
        }
    }


    private File imageFile;
    private Uri imageUri;

    @Override
    public void onClick(int which) {
        switch (which) {
            case TAKE_PHOTO:
                // The target file is created and stored in imageFile before the camera starts,
                // because the TAKE_PHOTO result reads the photo from this field rather than from
                // the returned Intent.
                imageFile = ImageUploadUtil.createImageFile(ImageUploadUtil.CAMERA_SAVEDIR2, ImageUploadUtil.createImageName());
                startActivityForResult(ImageUploadUtil.intentImageCapture(imageFile), TAKE_PHOTO);// 采用ForResult打开
                break;
            case CHOOSE_PHOTO:
                startActivityForResult(ImageUtil.intentChooseImg(), CHOOSE_PHOTO);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode tells the two sources apart. A cancelled result from either source does
        // nothing, and any other code falls to the default branch.
        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode != RESULT_CANCELED) {
                    // The camera branch works on the file created in onClick(int); if imageFile is
                    // null here, the upload is skipped and a toast is shown.
                    ImageUtil.paizhaocreateImagefile(this, imageFile);
                    if (null == imageFile) {
                        ToastUtils.shortToast(this, "图片太大无法上传");
                    } else {
                        doSendThread();
                    }
                }
                break;
            case CHOOSE_PHOTO:
                if (resultCode != RESULT_CANCELED) {
                    // The gallery branch takes the picked Uri from the returned Intent and has
                    // MyApplication produce a local file sized by getVmWidth() and getVmHeight();
                    // a null result skips the upload.
                    imageUri = data.getData();
                    imageFile = MyApplication.getInstance().createimagefile(imageUri, getVmWidth(), getVmHeight());
                    if (null == imageFile) {
                        ToastUtils.shortToast(this, "imageFile为空2");
                    } else {
                        doSendThread();
                    }
                }
                break;

            default:
                break;
        }

    }


    /**
     * praiseList and commentList back the two adapters. count1, count2, isPraise and dataInfo are
     * filled in by handler from a successful detail response.
     */
    private List<CommentInfo> praiseList = new ArrayList<>();
    private List<CommentInfo> commentList = new ArrayList<>();
    private String count1 = "";
    private String count2 = "";
    private boolean isPraise;
    UserInfo dataInfo;
    private int id;
    private int DETAILS_EDIT = 2;
    private int type = 1;
    private ProgressDialog progressDialog;


    private void getData() {
        // Requests the detail for the stored user id and for type, which starts at 1, and passes
        // 20, the code that handler's switch handles.
        NetworkUtils.detail_star(mContext, id, type, 20, handler);
    }

    private void changeUI() {
        if (dataInfo.getType() == 0) {
        }
    }

    /**
     * Being a field, this Handler is created on the main thread, so its messages run on the UI
     * thread. Each message first has its result string read from the data bundle and parsed as
     * JSON before the switch on what.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            JSONObject jsonObject = JSON.parseObject(result);
            Log.e("huang", "result==" + result);
            switch (msg.what) {
                //获取详情
                case 20:
                    // Fields are copied only when success is true; a failed response leaves the
                    // earlier values in place.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        count1 = jsonObject.getString("count1");
                        count2 = jsonObject.getString("count2");
                        isPraise = jsonObject.getBoolean("isPraise");
                        dataInfo = jsonObject.getObject("user", UserInfo.class);
                        changeUI();
                    }
                    break;
            }
        }
    };


}
