/*
 * Runs the identity verification screen for four kinds of applicant, chosen by the "type" extra: a
 * person, an enterprise, an organisation or a government department. On start it either fills an
 * edit form from a UserInfo passed in the intent (isEdit 2), or asks the server for the current
 * state, whose what-23 reply reaches the Handler and calls ChangeUI. ChangeUI shows either an
 * editable form or a read-only record with its history list. Submitting checks the text fields,
 * uploads any local photos, joins the returned saved names with commas into the shared authen
 * fields and posts them through MyIdentify. The what-22 reply to that post closes the screen on
 * success, and photo entries containing "http" are reused as already stored rather than uploaded.
 */
package com.welleno.weicharity.ui.mine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.flyco.roundview.RoundTextView;
import com.welleno.weicharity.R;
import com.welleno.weicharity.base.BaseActivity;
import com.welleno.weicharity.bean.IdentifyInfo;
import com.welleno.weicharity.bean.PicInfo;
import com.welleno.weicharity.bean.UserInfo;
import com.welleno.weicharity.constant.Constants;
import com.welleno.weicharity.network.NetworkUtilsHYY;
import com.welleno.weicharity.network.base.ZsOkHttpCallBack;
import com.welleno.weicharity.network.base.ZsOkHttpUtils;
import com.welleno.weicharity.ui.mine.adapter.IdentifyAdapter;
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapter;
import com.welleno.weicharity.utils.DensityUtils;
import com.welleno.weicharity.utils.ToastUtils;
import com.welleno.weicharity.views.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

public class AuthenticationActivity extends BaseActivity {

    private int type = 2;// 0表示个人1表示企业2表示机构3政府部门
    private EditText et_type;
    private EditText et_place;
    private TextView tv_type;
    private TextView tv_type_addr;
    private TextView tv_type_phone;
    private LinearLayout identify_person_ll_pic;
    private LinearLayout identify_person_ll_pic2;
    private LinearLayout identify_person_ll_pic3;
    private ImageView img_identity, img_identity1, img_identity2, img_identity3;
    private RelativeLayout identify_person_rl_pic;
    private EditText et_link_phone;
    private RecyclerView picRecyclerView;
    private PicSelectorAdapter picAdapter;
    private RecyclerView recyclerview_not_successed;
    private EditText et_real_name_geren;
    private EditText et_card_number_geren;
    private RecyclerView identify_person_recyclerView;
    private PicSelectorAdapter picPersonAdapter;
    /**
     * Maximum photo count given to the non-person PicSelectorAdapter: 3 for a government
     * department and 1 for the other types, set in ChangeUI or fillData before the adapter is
     * built.
     */
    private int picNum;
    private int screenWidth;
    private TextView tv_submit, tv_hint_one, tv_hint_two;
    private LinearLayout ll_person;
    private LinearLayout ll_others;
    private RoundTextView tv_resubmit;
    /**
     * The UserInfo passed in the intent on the edit path (isEdit 2), read by fillData and by
     * doSendPic when existing photos are reused; it is null on the normal path.
     */
    UserInfo info;


    @Override
    protected void findViewByIDS() {
        // Defaults to 0 (person) when the extra is absent, so the field's initial 2 is always
        // replaced here.
        type = getIntent().getIntExtra("type", 0);
        // 2 selects edit mode, as sent by the resubmit button in ChangeUI; any other value,
        // including the default 0, takes the state-request path below.
        isEdit = getIntent().getIntExtra("isEdit", 0);
        TextView tvs = (TextView) findViewsById(R.id.tvs);
        TextView tv_phone = (TextView) findViewsById(R.id.tv_phone);
        TextView sdsf = (TextView) findViewsById(R.id.sdsf);
        // The service phone rows are shown for every type except the person, whose branch below
        // hides all three views.
        tv_phone.setText(Constants.ServicePhone);
        tv_resubmit = (RoundTextView) findViewsById(R.id.tv_resubmit);
        img_identity1 = (ImageView) findViewById(R.id.img_identity1);
        img_identity2 = (ImageView) findViewById(R.id.img_identity2);
        img_identity3 = (ImageView) findViewById(R.id.img_identity3);
        img_identity = (ImageView) findViewById(R.id.img_identity);
        identify_person_ll_pic3 = (LinearLayout) findViewById(R.id.identify_person_ll_pic3);
        identify_person_ll_pic2 = (LinearLayout) findViewById(R.id.identify_person_ll_pic2);
        recyclerview_not_successed = (RecyclerView) findViewById(R.id.recyclerview_not_successed);
        et_link_phone = (EditText) findViewById(R.id.et_link_phone);
        et_place = (EditText) findViewById(R.id.et_place);
        et_type = (EditText) findViewById(R.id.et_type);
        et_real_name_geren = (EditText) findViewById(R.id.et_real_name_geren);
        et_card_number_geren = (EditText) findViewById(R.id.et_card_number_geren);
        tv_type = (TextView) findViewById(R.id.gd2);
        tv_type_addr = (TextView) findViewById(R.id.gds2);
        tv_type_phone = (TextView) findViewById(R.id.gds3);
        identify_person_rl_pic = (RelativeLayout) findViewById(R.id.identify_person_rl_pic);
        identify_person_ll_pic = (LinearLayout) findViewById(R.id.identify_person_ll_pic);
        ll_others = (LinearLayout) findViewById(R.id.ll_others);
        ll_person = (LinearLayout) findViewById(R.id.ll_person);
        tv_hint_one = (TextView) findViewById(R.id.tv_hint_one);
        tv_hint_two = (TextView) findViewById(R.id.tv_hint_two);
        picRecyclerView = (RecyclerView) Utils.findViewsById(this, R.id.recyclerview_edit_authority);
        identify_person_recyclerView = (RecyclerView) Utils.findViewsById(this, R.id.identify_person_recyclerView);
        // Only sets labels and visibility for the first layout pass; type 3 is the only branch
        // that sets picNum here, and ChangeUI or fillData repeat this setup with picNum for every
        // type.
        if (type == 0) {
            tv_hint_one.setText("上传您的手持身份证照");
            ll_person.setVisibility(View.VISIBLE);
            ll_others.setVisibility(View.GONE);
            tvs.setVisibility(View.GONE);
            tv_phone.setVisibility(View.GONE);
            sdsf.setVisibility(View.GONE);

        } else if (type == 3) {
            tv_hint_one.setText("证明资料");
            tv_hint_two.setText("(相关证明材料,1-3张)");
            picNum = 3;
            ll_person.setVisibility(View.GONE);
            ll_others.setVisibility(View.VISIBLE);
            tv_type.setText("政府部门");
            tv_type_addr.setText("服务地点");
            tv_type_phone.setText("联系电话");
        } else if (type == 2) {
            tv_hint_one.setText("上传营业执照");
            tv_hint_two.setText("(三证合一)");
            ll_person.setVisibility(View.GONE);
            ll_others.setVisibility(View.VISIBLE);
            tv_type.setText("机构名称");
            tv_type_addr.setText("联系人");
            tv_type_phone.setText("联系电话");
        } else if (type == 1) {
            tv_hint_one.setText("上传营业执照");
            tv_hint_two.setText("(三证合一)");
            ll_person.setVisibility(View.GONE);
            ll_others.setVisibility(View.VISIBLE);
            tv_type.setText("企业名称");
            tv_type_addr.setText("联系人");
            tv_type_phone.setText("联系电话");
        }
        TextView tv_title = (TextView) findViewById(R.id.base_title_tv_title);
        tv_title.setText("身份认证");
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        // Every submission, including the resubmission labelled by ChangeUI, goes through
        // doSendPic, which reads the current type and isEdit.
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendPic();
            }
        });

        // The edit path skips the server state request and builds the form directly from the
        // UserInfo extra, which must be present or fillData fails on its first getter.
        if (2 == isEdit) {
            info = (UserInfo) getIntent().getSerializableExtra("info");
            fillData();
        } else {
            // The dialog is closed by the Handler's what-23 branch on both success and failure of
            // the state reply.
            showProgressDialog("加载中...");//显示加载框
            MyInfoState();
        }
    }

    @Override
    protected void getIntent(Intent intent) {

    }

    /**
     * findViewByIDS looks up views in activity_authentication, so it can only find them once this
     * content view has been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

    }

    /**
     * The applicant record from the latest state reply (what 23); ChangeUI reads it, and the
     * resubmit button passes it on as the "info" extra.
     */
    UserInfo userInfo;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Stores the display width in pixels in screenWidth; the photo sizes in ChangeUI and fillData
     * are computed from Constants.VmWidth instead.
     */
    private void getHightandWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    //上传信息开始
    private String authenName = "";//机构名称 、企业名称、政府名称
    /**
     * The six fields below are written just before each MyIdentify call, and their meaning shifts
     * with the type: linkMan carries the real name for a person and the contact person for an
     * enterprise or organisation.
     */
    private String authenAddress = "";//服务地址
    private String linkMan = "";//联系人
    private String linkPhone = "";//联系电话
    private String cardNumber = "";//身份证号码
    private String authenPic = "";//证件照片,逗号分隔的文件名
    //上传图片
    public List<String> picList = new ArrayList<>();
    /**
     * Created for each upload or edit-path submission and dismissed by the upload's onError or by
     * the what-22 reply; it stays null until the first submission, which is why the Handler checks
     * it.
     */
    private ProgressDialog progressDialog;
    public List<String> picList2 = new ArrayList<>();

    /**
     * Posts the current authen fields; the reply arrives at the Handler as what 22, so every
     * caller must set all six fields first.
     */
    private void MyIdentify() {
        NetworkUtilsHYY.MyIdentify(this, authenName, authenAddress, linkMan, linkPhone, cardNumber, authenPic, null, 22,
                handler);
    }

    /**
     * Replaced by the parsed "list" of each upload reply; only the saved names are read from it.
     */
    public List<PicInfo> picInfoList = new ArrayList<>();
    
    /**
     * The reply arrives at the Handler as what 23 and drives ChangeUI.
     */
    private void MyInfoState() {
        NetworkUtilsHYY.GetMystate(this, 23, handler);
    }

    /**
     * Review history shown in the read-only view; each successful state reply appends to it, and
     * nothing clears it.
     */
    List<IdentifyInfo> list = new ArrayList<>();
    int isEdit = 0;

    /**
     * Both network requests report here with a "result" JSON string in the message data, and
     * msg.what tells the replies apart (22 for a submission, 23 for a state request).
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            String result = msg.getData().getString("result");
            // Parsed once before the switch, so any what value must carry a JSON "result".
            JSONObject jsonObject = JSON.parseObject(result);
            Log.e("dev", "result==" + result);
            switch (msg.what) {
                case 22:
                    // On success, the dialog is closed, the server's "info" message is shown and
                    // the screen finishes. On failure, the dialog is closed and the message shown.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.shortToast(AuthenticationActivity.this, jsonObject.getString("info"));
                        AuthenticationActivity.this.finish();
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.shortToast(AuthenticationActivity.this, jsonObject.getString("info"));
                    }
                    break;
                // A successful state reply carries the applicant as "user" and the history records
                // as "list"; both must be stored before ChangeUI runs, because it reads userInfo
                // and passes list to its adapter.
                case 23:
                    boolean success1 = jsonObject.getBoolean("success");
                    if (success1) {
                        userInfo = jsonObject.getObject("user", UserInfo.class);
                        List<IdentifyInfo> infoList = JSONArray.parseArray(jsonObject.getString("list"), IdentifyInfo.class);
                        list.addAll(infoList);
                        ChangeUI();
                        // The loading dialog is dismissed whatever the state reply reports.
                        dismissProgressDialog();
                    } else {
                        dismissProgressDialog();
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * One buffer shared by every upload callback and by the government merge step. It is cleared
     * at the start of each submission.
     */
    StringBuffer stringBuffer = new StringBuffer();
    /**
     * Checks the text fields in a fixed order per type and stops at the first empty one with a
     * toast. It then either submits the stored picture names directly or uploads the local photos
     * and submits their saved names from the upload callback.
     */
    private void doSendPic() {
        // The buffer is append-only across the callbacks; without this reset a retry after a
        // failed upload would prefix the new names with names from the earlier attempt.
        stringBuffer.setLength(0);

        // Values are trimmed, so a field holding only spaces counts as empty and triggers its
        // toast.
        String name_geren = et_real_name_geren.getText().toString().trim();
        String card_number_geren = et_card_number_geren.getText().toString().trim();

        // The meaning of these inputs depends on type: places is the contact person for an
        // enterprise or organisation and the service place for a government department.
        String types = et_type.getText().toString().trim();
        String places = et_place.getText().toString().trim();
        String phones = et_link_phone.getText().toString().trim();


        if (type == 0) {// 个人认证
            if (TextUtils.isEmpty(name_geren)) {
                ToastUtils.shortToast(AuthenticationActivity.this, "请输入真实姓名");
            } else if (TextUtils.isEmpty(card_number_geren)) {
                ToastUtils.shortToast(AuthenticationActivity.this, "请输入身份证号码");

            } else {


                // Only the first entry is checked: if it is a stored URL, the whole stored
                // authenPic string from info is submitted again and nothing is uploaded, which
                // fits the single photo slot (picNum 1) of the person form.
                if (isEdit == 2 && !picList.isEmpty() && picList.get(0).contains("http")) {
                    authenName = "";
                    authenAddress = "";
                    linkMan = name_geren;
                    linkPhone = "";
                    cardNumber = card_number_geren;
                    authenPic = info.getAuthenPic();
                    MyIdentify();
                } else {
                    // LinkedHashMap keeps the files in picList order under the keys file0, file1
                    // and so on, so a two-photo list becomes {file0, file1}.
                    HashMap<String, File> fileList = new LinkedHashMap<>();
                    for (int i = 0; i < picList.size(); i++) {
                        fileList.put("file" + i, new File(picList.get(i)));
                    }

                    // The empty check follows the map build, so an empty list just leaves an empty
                    // map unused.
                    if (picList.size() == 0) {

                        ToastUtils.shortToast(AuthenticationActivity.this, "请上传一张照片");
                    } else {
                        // A non-cancelable dialog. It is dismissed in onError or when the
                        // submission reply (what 22) arrives.
                        progressDialog = ProgressDialog.show(AuthenticationActivity.this, "", "正在提交中", false);

                        ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, new ZsOkHttpCallBack() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                Log.e("list", result.toString());

                                // When the reply has no "list", parseArray yields null, nothing is
                                // appended, and authenPic is sent as the empty string left by the
                                // reset.
                                picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo.class);
                                if (picInfoList != null) {
                                    for (int i = 0; i < picInfoList.size(); i++) {
                                        // Joins the saved names with commas and no trailing comma:
                                        // saved names a.jpg and b.jpg give "a.jpg,b.jpg".
                                        if (i != picInfoList.size() - 1) {
                                            stringBuffer.append(picInfoList.get(i).getSaveName() + ",");
                                        } else {
                                            stringBuffer.append(picInfoList.get(i).getSaveName());
                                        }

                                    }
                                }
                                authenName = "";
                                authenAddress = "";
                                linkMan = name_geren;
                                linkPhone = "";
                                cardNumber = card_number_geren;
                                authenPic = stringBuffer.toString();
                                MyIdentify();
                            }

                            @Override
                            public void onError(Call call, Exception e,
                                                int id) {
                                Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request());
                                // Nothing is submitted after a failed upload, and the form keeps
                                // its input, so pressing submit again retries from a cleared
                                // buffer.
                                progressDialog.dismiss();
                                ToastUtils.shortToast(AuthenticationActivity.this, "图片上传失败，请重试");
                            }
                        });
                    }
                }
            }
        } else if (2 == type) {// 机构
            if (TextUtils.isEmpty(types)) {
                ToastUtils.shortToast(AuthenticationActivity.this, "请输入机构名称");
            } else if (TextUtils.isEmpty(places)) {
                ToastUtils.shortToast(AuthenticationActivity.this, "请输入联系人");
            } else if (TextUtils.isEmpty(phones)) {
                ToastUtils.shortToast(AuthenticationActivity.this, "请输入联系电话");
            } else {
                // Same reuse rule as the person branch: a stored first URL resends info's
                // authenPic unchanged, with the organisation name, contact person and phone taken
                // from the form.
                if (isEdit == 2 && !picList.isEmpty() && picList.get(0).contains("http")) {
                    authenName = types;
                    authenAddress = "";
                    linkMan = places;
                    linkPhone = phones;
                    cardNumber = "";
                    authenPic = info.getAuthenPic();
                    MyIdentify();
                } else {
                    // One entry per photo under keys file0 to fileN-1, the same keys the person
                    // branch uses.
                    HashMap<String, File> fileList = new HashMap<>();
                    for (int i = 0; i < picList.size(); i++) {
                        fileList.put("file" + i, new File(picList.get(i)));
                    }
                    if (picList.size() == 0) {
                        ToastUtils.shortToast(AuthenticationActivity.this, "请上传一张照片");
                    } else {

                        progressDialog = ProgressDialog.show(AuthenticationActivity.this, "", "正在提交中", false);
                        ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, new ZsOkHttpCallBack() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                Log.e("list", result.toString());

                                picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo.class);
                                if (picInfoList != null) {
                                    for (int i = 0; i < picInfoList.size(); i++) {
                                        if (i != picInfoList.size() - 1) {
                                            stringBuffer.append(picInfoList.get(i).getSaveName() + ",");
                                        } else {
                                            stringBuffer.append(picInfoList.get(i).getSaveName());
                                        }

                                    }
                                }
                                // For an organisation the second input is sent as the contact
                                // person (linkMan) and authenAddress stays empty.
                                authenName = types;
                                authenAddress = "";
                                linkMan = places;
                                linkPhone = phones;
                                cardNumber = "";
                                authenPic = stringBuffer.toString();
                                MyIdentify();
                            }

                            @Override
                            public void onError(Call call, Exception e,
                                                int id) {
                                Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request());
                                progressDialog.dismiss();
                                ToastUtils.shortToast(AuthenticationActivity.this, "图片上传失败，请重试");
                            }
                        });
                    }
                }

            }
        } else if (1 == type) {// 企业
            if (TextUtils.isEmpty(types)) {
                ToastUtils.shortToast(AuthenticationActivity.this, "请输入企业名称");
            } else if (TextUtils.isEmpty(places)) {
                ToastUtils.shortToast(AuthenticationActivity.this, "请输入联系人");
            } else if (TextUtils.isEmpty(phones)) {
                ToastUtils.shortToast(AuthenticationActivity.this, "请输入联系电话");
            } else {

                // Enterprise submissions follow the organisation rules exactly; only the
                // validation messages differ.
                if (isEdit == 2 && !picList.isEmpty() && picList.get(0).contains("http")) {
                    authenName = types;
                    authenAddress = "";
                    linkMan = places;
                    linkPhone = phones;
                    cardNumber = "";
                    authenPic = info.getAuthenPic();
                    MyIdentify();
                } else {
                    HashMap<String, File> fileList = new HashMap<>();
                    for (int i = 0; i < picList.size(); i++) {
                        fileList.put("file" + i, new File(picList.get(i)));
                    }
                    if (picList.size() == 0) {
                        ToastUtils.shortToast(AuthenticationActivity.this, "请上传一张照片");
                    } else {

                        progressDialog = ProgressDialog.show(AuthenticationActivity.this, "", "正在提交中", false);
                        ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, new ZsOkHttpCallBack() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                Log.e("list", result.toString());

                                picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo.class);
                                if (picInfoList != null) {
                                    for (int i = 0; i < picInfoList.size(); i++) {
                                        if (i != picInfoList.size() - 1) {
                                            stringBuffer.append(picInfoList.get(i).getSaveName() + ",");
                                        } else {
                                            stringBuffer.append(picInfoList.get(i).getSaveName());
                                        }

                                    }
                                }
                                // The enterprise mapping matches the organisation one: name,
                                // contact person and phone, with no address or card number.
                                authenName = types;
                                authenAddress = "";
                                linkMan = places;
                                linkPhone = phones;
                                cardNumber = "";
                                authenPic = stringBuffer.toString();
                                MyIdentify();
                            }

                            @Override
                            public void onError(Call call, Exception e,
                                                int id) {
                                Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request());
                                progressDialog.dismiss();
                                ToastUtils.shortToast(AuthenticationActivity.this, "图片上传失败，请重试");
                            }
                        });
                    }
                }

            }
        } else if (3 == type) {// 政府部门
            if (TextUtils.isEmpty(types)) {
                ToastUtils.shortToast(AuthenticationActivity.this, "请输入政府部门名称");
            } else if (TextUtils.isEmpty(places)) {
                ToastUtils.shortToast(AuthenticationActivity.this, "请输入服务地点");
            } else if (TextUtils.isEmpty(phones)) {
                ToastUtils.shortToast(AuthenticationActivity.this, "请输入联系电话");
            } else {

                // Joins the saved names of the photos kept from the earlier submission; it never
                // receives new upload names.
                StringBuffer stringBuffer1 = new StringBuffer();
                HashMap<String, File> fileList = new HashMap<>();
                // slist1 gets the stored names of the kept photos, slist their URLs, and ss all
                // stored names read from info.
                ArrayList<String> slist1 = new ArrayList<>();
                ArrayList<String> slist = new ArrayList<>();
                ArrayList<String> ss = new ArrayList<>();
                if (isEdit == 2) {

                    //将存在的照片存入list数组取出来
                    if (info.getAuthenPics().size() > 0) {
                        for (int i = 0; i < info.getAuthenPics().size(); i++) {
                            ss.add(info.getAuthenPics().get(i));

                        }
                    }
                    // For each picList entry that equals a stored URL, records the index j of that
                    // URL. This relies on getAuthenPics and getAuthenPicUrl being parallel, so
                    // that index j of one names the photo at index j of the other.
                    List<Integer> integerList = new ArrayList<>();
                    //对比，选出已存在的照片
                    for (int i = 0; i < picList.size(); i++) {
                        for (int j = 0; j < info.getAuthenPicUrl().size(); j++) {
                            if (picList.get(i).equals(info.getAuthenPicUrl().get(j))) {
                                integerList.add(j);//选出存在的数组下标
                                break;
                            }
                        }

                    }

                    // http开头的是已上传的照片，其余为待上传的本地文件
                    for (int i = 0; i < picList.size(); i++) {

                        if (picList.get(i).contains("http")) {

                            slist.add(picList.get(i));
                            // integerList holds matches only, yet it is read with the picList
                            // index i, so this lines up only while every earlier picList entry
                            // also matched a stored URL, for example when the existing URLs come
                            // before any local paths.
                            int in = integerList.get(i);
                            slist1.add(ss.get(in));
                        } else {
                            // Keys keep the picList index, so numbering can have gaps: [urlA,
                            // /sd/x.jpg] yields only {"file1": x.jpg}.
                            fileList.put("file" + i, new File(picList.get(i)));
                        }

                    }
                    //拼接存在的string

                    for (int k = 0; k < slist.size(); k++) {
                        // Same comma join as the upload callbacks: kept names a.jpg and b.jpg give
                        // "a.jpg,b.jpg".
                        if (k != slist.size() - 1) {
                            stringBuffer1.append(slist1.get(k)+",");
                        } else {
                            stringBuffer1.append(slist1.get(k));
                        }
                    }

                    if(slist.size() > 0) {
                        // The trailing comma lets the upload callback append the new names
                        // straight after: kept "a.jpg," plus uploaded "c.jpg" submits
                        // "a.jpg,c.jpg".
                        stringBuffer.append(stringBuffer1.toString()+",");
                    }

                    // If every remaining photo is an existing one, it submits the kept names and
                    // returns early, so no dialog is shown. An empty picList in edit mode falls
                    // through to the "at least one photo" toast below.
                    if (fileList.size() == 0 && isEdit == 2 && picList.size() > 0) {
                        authenName = types;
                        authenAddress = places;
                        linkMan = "";
                        linkPhone = phones;
                        cardNumber = "";
                        // Uses stringBuffer1 rather than the shared buffer, so the trailing comma
                        // added above is not sent.
                        authenPic = stringBuffer1.toString();
                        MyIdentify();
                        return;
                    }
                } else {
                    // Creating a new government record uploads every entry as a local file.
                    for (int i = 0; i < picList.size(); i++) {
                        fileList.put("file" + i, new File(picList.get(i)));
                    }
                }
                if (picList.size() == 0) {
                    ToastUtils.shortToast(AuthenticationActivity.this, "最少上传一张照片");
                } else {
                    progressDialog = ProgressDialog.show(AuthenticationActivity.this, "", "正在提交中", false);
                    // On success the new saved names are appended after any kept names already in
                    // the shared buffer.
                    ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, new ZsOkHttpCallBack() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            Log.e("list", result.toString());

                            picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo.class);
                            if (picInfoList != null) {
                                for (int i = 0; i < picInfoList.size(); i++) {
                                    if (i != picInfoList.size() - 1) {
                                        stringBuffer.append(picInfoList.get(i).getSaveName() + ",");
                                    } else {
                                        stringBuffer.append(picInfoList.get(i).getSaveName());
                                    }

                                }
                            }

                            // For a government department the second input is sent as the service
                            // address and linkMan stays empty, the reverse of the organisation and
                            // enterprise mapping.
                            authenName = types;
                            authenAddress = places;
                            linkMan = "";
                            linkPhone = phones;
                            cardNumber = "";
                            authenPic = stringBuffer.toString();
                            MyIdentify();
                        }

                        @Override
                        public void onError(Call call, Exception e,
                                            int id) {
                            Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request());
                            progressDialog.dismiss();
                            ToastUtils.shortToast(AuthenticationActivity.this, "图片上传失败，请重试");
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the screen from the state reply: audit state 0 gives the editable form with a photo
     * picker, and any other state gives a read-only copy of the stored record with the history
     * list. State 2 also offers resubmission.
     */
    private void ChangeUI() {
        if (userInfo.getAuditState() == 0) {
            recyclerview_not_successed.setVisibility(View.GONE);
            et_link_phone.setEnabled(true);
            et_place.setEnabled(true);
            et_type.setEnabled(true);
            et_real_name_geren.setEnabled(true);
            et_card_number_geren.setEnabled(true);
            tv_submit.setVisibility(View.VISIBLE);
            // Shown by default and then hidden again in the person branch, which uses
            // identify_person_ll_pic instead.
            identify_person_rl_pic.setVisibility(View.VISIBLE);
            if (type == 0) {
                identify_person_ll_pic.setVisibility(View.VISIBLE);
                identify_person_rl_pic.setVisibility(View.GONE);
                tv_hint_one.setText("上传您的手持身份证照");
                tv_hint_two.setText("");
                picNum = 1;
                ll_person.setVisibility(View.VISIBLE);
                ll_others.setVisibility(View.GONE);
            } else if (type == 3) {
                identify_person_ll_pic.setVisibility(View.GONE);
                identify_person_rl_pic.setVisibility(View.VISIBLE);
                tv_hint_one.setText("证明资料");
                tv_hint_two.setText("(相关证明材料,1-3张)");
                picNum = 3;
                ll_person.setVisibility(View.GONE);
                ll_others.setVisibility(View.VISIBLE);
                tv_type.setText("政府部门");
                tv_type_addr.setText("服务地点");
                tv_type_phone.setText("联系电话");
            } else if (type == 2) {
                identify_person_ll_pic.setVisibility(View.GONE);
                identify_person_rl_pic.setVisibility(View.VISIBLE);
                tv_hint_one.setText("上传营业执照");
                tv_hint_two.setText("(三证合一)");
                picNum = 1;
                ll_person.setVisibility(View.GONE);
                ll_others.setVisibility(View.VISIBLE);
                tv_type.setText("机构名称");
                tv_type_addr.setText("联系人");
                tv_type_phone.setText("联系电话");
            } else if (type == 1) {
                identify_person_ll_pic.setVisibility(View.GONE);
                identify_person_rl_pic.setVisibility(View.VISIBLE);
                tv_hint_one.setText("上传营业执照");
                tv_hint_two.setText("(三证合一)");
                picNum = 1;
                ll_person.setVisibility(View.GONE);
                ll_others.setVisibility(View.VISIBLE);
                tv_type.setText("企业名称");
                tv_type_addr.setText("联系人");
                tv_type_phone.setText("联系电话");
            }

            // Only refreshes screenWidth; the heights below are computed from Constants.VmWidth.
            getHightandWidth();
            if (type == 0) {

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) identify_person_ll_pic.getLayoutParams();
                // Half the width left after 40dp of margins: with VmWidth 1080 and dp2px(40)
                // returning 120, the height is 480, and the container adds dp2px(5), for example
                // 15, giving 495.
                int height = (Constants.VmWidth - DensityUtils.dp2px(mContext, 40)) / 2;
                params.height = (Constants.VmWidth - DensityUtils.dp2px(mContext, 40)) / 2;
                params.height += DensityUtils.dp2px(mContext, 5);
                identify_person_ll_pic.setLayoutParams(params);
                Log.i("dev-height", "height = " + height);

                picPersonAdapter = new PicSelectorAdapter(this, 1, "手持身份证", height);
                identify_person_recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
                identify_person_recyclerView.setItemAnimator(new DefaultItemAnimator());
                identify_person_recyclerView.setAdapter(picPersonAdapter);
                picPersonAdapter.setOnItemClickListen(new PicSelectorAdapter.onItemClickListen() {
                    @Override
                    public void onItemClick(View view, int positon) {
                        switch (view.getId()) {
                            // Only a tap on the delete icon removes a photo, and positon is used
                            // directly as the picList index, so adapter positions must match
                            // picList order.
                            case R.id.item_gv_iv_delete: {
                                picList.remove(positon);
                            }
                            break;

                            default:
                                break;
                        }
                    }
                });
            } else {
                picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
                picRecyclerView.setItemAnimator(new DefaultItemAnimator());
                picAdapter = new PicSelectorAdapter(this, picNum);
                picRecyclerView.setAdapter(picAdapter);
                picAdapter.setOnItemClickListen(new PicSelectorAdapter.onItemClickListen() {
                    @Override
                    public void onItemClick(View view, int positon) {
                        // Here any item click removes the entry at that position from picList,
                        // without checking which view was tapped.
                        picList.remove(positon);
                    }
                });
            }
        } else {
            if (2 == userInfo.getAuditState()) {
                tv_resubmit.setVisibility(View.VISIBLE);
                // Opens a fresh copy of this screen with isEdit 2, the current record as "info"
                // and the same type, so that copy runs fillData instead of requesting the state;
                // this screen stays underneath.
                tv_resubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(AuthenticationActivity.this, AuthenticationActivity.class);
                        i.putExtra("isEdit", 2);
                        i.putExtra("info", userInfo);
                        i.putExtra("type", type);
                        AuthenticationActivity.this.startActivity(i);
                    }
                });
            }
            recyclerview_not_successed.setVisibility(View.VISIBLE);
            // Shows every history record gathered by the state replies; this screen requests the
            // state once, from findViewByIDS.
            IdentifyAdapter identifyAdapter = new IdentifyAdapter(this, list);
            recyclerview_not_successed.setLayoutManager(new LinearLayoutManager(this));
            recyclerview_not_successed.setAdapter(identifyAdapter);
            recyclerview_not_successed.setNestedScrollingEnabled(false);

            et_link_phone.setEnabled(false);
            et_place.setEnabled(false);
            et_type.setEnabled(false);
            et_real_name_geren.setEnabled(false);
            et_card_number_geren.setEnabled(false);
            // In the resubmission state the submit button is relabelled, but its click from
            // findViewByIDS still runs doSendPic on the disabled fields.
            if (2 == userInfo.getAuditState()) {
                tv_submit.setVisibility(View.VISIBLE);
                tv_submit.setText("重新认证");
            } else {
                tv_submit.setVisibility(View.GONE);
            }
            identify_person_rl_pic.setVisibility(View.GONE);
            if (3 == type) {
                identify_person_ll_pic2.setVisibility(View.GONE);
                identify_person_ll_pic3.setVisibility(View.VISIBLE);
                // Fills one to three image views from the stored URLs; a list of any other length
                // loads no image.
                if (userInfo.getAuthenPicUrl().size() == 1) {
                    Glide.with(this).load(userInfo.getAuthenPicUrl().get(0)).error(R.drawable.bg_pic_empty_4_3).into(img_identity1);
                } else if (userInfo.getAuthenPicUrl().size() == 2) {
                    Glide.with(this).load(userInfo.getAuthenPicUrl().get(0)).error(R.drawable.bg_pic_empty_4_3).into(img_identity1);
                    Glide.with(this).load(userInfo.getAuthenPicUrl().get(1)).error(R.drawable.bg_pic_empty_4_3).into(img_identity2);
                } else if (userInfo.getAuthenPicUrl().size() == 3) {
                    Glide.with(this).load(userInfo.getAuthenPicUrl().get(0)).error(R.drawable.bg_pic_empty_4_3).into(img_identity1);
                    Glide.with(this).load(userInfo.getAuthenPicUrl().get(1)).error(R.drawable.bg_pic_empty_4_3).into(img_identity2);
                    Glide.with(this).load(userInfo.getAuthenPicUrl().get(2)).error(R.drawable.bg_pic_empty_4_3).into(img_identity3);
                }
            } else {
                identify_person_ll_pic2.setVisibility(View.VISIBLE);
                identify_person_ll_pic3.setVisibility(View.GONE);
                // Only the first stored URL is shown for the single-photo types.
                if (userInfo.getAuthenPicUrl().size() > 0) {
                    Glide.with(this).load(userInfo.getAuthenPicUrl().get(0)).error(R.drawable.bg_pic_empty_4_3).into(img_identity);
                }

            }
            if (type == 0) {

                ll_person.setVisibility(View.VISIBLE);
                ll_others.setVisibility(View.GONE);
                et_real_name_geren.setText(userInfo.getLinkMan());
                et_card_number_geren.setText(userInfo.getCardNumber());

            } else {
                ll_person.setVisibility(View.GONE);
                ll_others.setVisibility(View.VISIBLE);
                et_link_phone.setText(userInfo.getLinkPhone());
                // et_place holds the service address for a government department and the contact
                // person otherwise, matching how doSendPic maps places to authenAddress or
                // linkMan.
                if (3 == type) {
                    et_place.setText(userInfo.getAuthenAddress());
                } else {
                    et_place.setText(userInfo.getLinkMan());
                }

                et_type.setText(userInfo.getAuthenName());
            }
        }
    }

    /**
     * Sets up the edit form from the UserInfo extra: it repeats ChangeUI's editable layout, fills
     * the fields from info and seeds picList with the stored URLs, so that doSendPic's "http"
     * checks find them as already uploaded.
     */
    private void fillData() {
        if (isEdit == 2) {
            recyclerview_not_successed.setVisibility(View.GONE);
            et_link_phone.setEnabled(true);
            et_place.setEnabled(true);
            et_type.setEnabled(true);
            et_real_name_geren.setEnabled(true);
            et_card_number_geren.setEnabled(true);
            tv_submit.setVisibility(View.VISIBLE);
            identify_person_rl_pic.setVisibility(View.VISIBLE);
            if (type == 0) {
                identify_person_ll_pic.setVisibility(View.VISIBLE);
                identify_person_rl_pic.setVisibility(View.GONE);
                tv_hint_one.setText("上传您的手持身份证照");
                tv_hint_two.setText("");
                picNum = 1;
                ll_person.setVisibility(View.VISIBLE);
                ll_others.setVisibility(View.GONE);
                et_real_name_geren.setText(info.getLinkMan());
                et_card_number_geren.setText(info.getCardNumber());
            } else if (type == 3) {
                identify_person_ll_pic.setVisibility(View.GONE);
                identify_person_rl_pic.setVisibility(View.VISIBLE);
                tv_hint_one.setText("证明资料");
                tv_hint_two.setText("(相关证明材料,1-3张)");
                picNum = 3;
                ll_person.setVisibility(View.GONE);
                ll_others.setVisibility(View.VISIBLE);
                tv_type.setText("政府部门");
                tv_type_addr.setText("服务地点");
                tv_type_phone.setText("联系电话");
                et_link_phone.setText(info.getLinkPhone());
                et_place.setText(info.getAuthenAddress());
                et_type.setText(info.getAuthenName());
            } else if (type == 2) {
                identify_person_ll_pic.setVisibility(View.GONE);
                identify_person_rl_pic.setVisibility(View.VISIBLE);
                tv_hint_one.setText("上传营业执照");
                tv_hint_two.setText("(三证合一)");
                picNum = 1;
                ll_person.setVisibility(View.GONE);
                ll_others.setVisibility(View.VISIBLE);
                tv_type.setText("机构名称");
                tv_type_addr.setText("联系人");
                tv_type_phone.setText("联系电话");
                et_link_phone.setText(info.getLinkPhone());
                et_place.setText(info.getLinkMan());
                et_type.setText(info.getAuthenName());
            } else if (type == 1) {
                identify_person_ll_pic.setVisibility(View.GONE);
                identify_person_rl_pic.setVisibility(View.VISIBLE);
                tv_hint_one.setText("上传营业执照");
                tv_hint_two.setText("(三证合一)");
                picNum = 1;
                ll_person.setVisibility(View.GONE);
                ll_others.setVisibility(View.VISIBLE);
                tv_type.setText("企业名称");
                tv_type_addr.setText("联系人");
                tv_type_phone.setText("联系电话");
                et_link_phone.setText(info.getLinkPhone());
                et_place.setText(info.getLinkMan());
                et_type.setText(info.getAuthenName());
            }

            getHightandWidth();
            if (type == 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) identify_person_ll_pic.getLayoutParams();
                params.height = (Constants.VmWidth - DensityUtils.dp2px(mContext, 40)) / 2;
                params.height += DensityUtils.dp2px(mContext, 5);
                identify_person_ll_pic.setLayoutParams(params);
                // The same height as computed above, before the 5dp padding is added to the
                // container; the adapter receives the unpadded value.
                int heit = (Constants.VmWidth - DensityUtils.dp2px(mContext, 40)) / 2;
                picPersonAdapter = new PicSelectorAdapter(this, 1, "手持身份证", heit);
                identify_person_recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
                identify_person_recyclerView.setItemAnimator(new DefaultItemAnimator());
                identify_person_recyclerView.setAdapter(picPersonAdapter);
                // The stored URLs go into picList before addList, so removing a photo by position
                // through the listener below changes the same list the adapter was given.
                if (info.getAuthenPicUrl().size() > 0) {
                    for (int i = 0; i < info.getAuthenPicUrl().size(); i++) {
                        picList.add(info.getAuthenPicUrl().get(i));
                    }
                    picPersonAdapter.addList(picList);
                }
                picPersonAdapter.setOnItemClickListen(new PicSelectorAdapter.onItemClickListen() {
                    @Override
                    public void onItemClick(View view, int positon) {
                        picList.remove(positon);
                    }
                });
            } else {
                picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
                picRecyclerView.setItemAnimator(new DefaultItemAnimator());
                picAdapter = new PicSelectorAdapter(this, picNum);
                picRecyclerView.setAdapter(picAdapter);
                if (info.getAuthenPicUrl().size() > 0) {
                    for (int i = 0; i < info.getAuthenPicUrl().size(); i++) {
                        picList.add(info.getAuthenPicUrl().get(i));
                        // addList is called after each addition with the whole, growing picList,
                        // so for three URLs it receives the list three times.
                        picAdapter.addList(picList);
                    }
                }
                picAdapter.setOnItemClickListen(new PicSelectorAdapter.onItemClickListen() {
                    @Override
                    public void onItemClick(View view, int positon) {
                        picList.remove(positon);
                    }
                });
            }
        }
    }
}
