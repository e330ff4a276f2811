/*
 * Collects and submits an identity-verification request for one of four applicant kinds, chosen by
 * the string extra "type": 0 individual, 1 enterprise, 2 institution, 3 government. findViewByIDS
 * reads that kind, relabels the shared text fields, shows either the personal picture area or the
 * general one, and wires one PicSelectorAdapter grid. The submit button runs doSendPic, which
 * checks the fields, uploads every path in picList in one call, joins the returned save names in
 * stringBuffer, fills the six request fields and calls MyIdentify. The reply comes back through
 * handler as message 22.
 */
package com.welleno.weicharity.ui.mine.activity;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapter;
import com.welleno.weicharity.utils.DensityUtils;
import com.welleno.weicharity.utils.DividerGridItemDecoration;
import com.welleno.weicharity.utils.ToastUtils;
import com.welleno.weicharity.views.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

public class GetAuthenticationActivity extends BaseActivity {
    //个人0 机构2 企业1  政府3
    private int type = 2;

    private EditText et_link_phone;
    private EditText et_place;
    private EditText et_type;
    private EditText et_real_name_geren;//个人真实姓名
    private EditText et_card_number_geren;//个人身份证号
    //RecyclerView 显示图片
    private RecyclerView picRecyclerView;
    private PicSelectorAdapter picAdapter;
    private PicSelectorAdapter picPersonAdapter;
    private RecyclerView identify_person_recyclerView;
    /**
     * Picture count handed to the general PicSelectorAdapter: 1 for types 0, 1 and 2, 3 for
     * government, and 0 for any other type.
     */
    private int picNum;
    /**
     * Paths of the pictures to upload; doSendPic opens each one as a File, and an empty list stops
     * a submit with a toast.
     */
    public List<String> picList = new ArrayList<>();
    /**
     * In this class only the adapters' click listeners touch this list, removing the clicked
     * position from it.
     */
    public List<String> picList2 = new ArrayList<>();
    /**
     * Replaced by the parsed "list" array on each successful upload; the save names in it become
     * authenPic.
     */
    public List<PicInfo> picInfoList = new ArrayList<>();
    /**
     * All four upload callbacks set all six request fields just before MyIdentify reads them, so
     * they hold the values of the latest completed upload.
     */
    private String authenName = "";
    private String authenAddress = "";
    private String linkMan = "";
    private String linkPhone = "";
    private String cardNumber = "";
    private String authenPic = "";
    /**
     * Created in doSendPic right before an upload and dismissed by onError or by handler; it is
     * null until the first upload starts.
     */
    private ProgressDialog progressDialog;
    /**
     * Display width in pixels, written by getHightandWidth.
     */
    private int screenWidth;
    private RelativeLayout identify_person_rl_pic;//营业执照上传图片
    private LinearLayout identify_person_ll_pic;//手持身份证照片上传图片
    private LinearLayout ll_others;//除个人（企业、政府部门、机构）
    private LinearLayout ll_person;//个人
    private TextView tv_hint_one, tv_hint_two;

    /**
     * Left empty; the type extra is read in findViewByIDS through the no-argument getIntent().
     */
    @Override
    protected void getIntent(Intent intent) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewByIDS looks up views in this layout, so the content view has to be set before
        // those lookups.
        setContentView(R.layout.activity_authentication1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void findViewByIDS() {
        // The extra arrives as a string; Integer.parseInt throws NumberFormatException if it is
        // missing or not a number, so the caller has to pass "type".
        String str_type = getIntent().getStringExtra("type");
        type = Integer.parseInt(str_type);
        et_link_phone = (EditText) findViewById(R.id.et_link_phone);
        et_place = (EditText) findViewById(R.id.et_place);
        et_type = (EditText) findViewById(R.id.et_type);
        et_real_name_geren = (EditText) findViewById(R.id.et_real_name_geren);
        et_card_number_geren = (EditText) findViewById(R.id.et_card_number_geren);
        // These three labels are rewritten per type below, and doSendPic maps et_type, et_place
        // and et_link_phone to match: et_place is the contact for types 1 and 2 but the service
        // place for type 3.
        TextView tv_type = (TextView) findViewById(R.id.gd2);
        TextView tv_type_addr = (TextView) findViewById(R.id.gds2);
        TextView tv_type_phone = (TextView) findViewById(R.id.gds3);
        identify_person_rl_pic = (RelativeLayout) findViewById(R.id.identify_person_rl_pic);
        identify_person_ll_pic = (LinearLayout) findViewById(R.id.identify_person_ll_pic);
        ll_others = (LinearLayout) findViewById(R.id.ll_others);
        ll_person = (LinearLayout) findViewById(R.id.ll_person);
         tv_hint_one = (TextView) findViewById(R.id.tv_hint_one);
         tv_hint_two = (TextView) findViewById(R.id.tv_hint_two);
        //入住审核
        picRecyclerView = (RecyclerView) Utils.findViewsById(this, R.id.recyclerview_edit_authority);
        //个人审核
        identify_person_recyclerView = (RecyclerView) Utils.findViewsById(this, R.id.identify_person_recyclerView);
        // Type 0 shows the hand-held ID area and the name and ID number fields; types 1 to 3 show
        // the licence or proof picture area and the name, place and phone fields.
        if (type == 0) {
            identify_person_ll_pic.setVisibility(View.VISIBLE);
            identify_person_rl_pic.setVisibility(View.GONE);
            tv_hint_one.setText("上传您的手持身份证照");
            tv_hint_two.setText("");
            picNum = 1;
            ll_person.setVisibility(View.VISIBLE);
            ll_others.setVisibility(View.GONE);
        }  else if (type==3) {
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
        }else if (type == 2) {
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
        }else if (type == 1) {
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
        // Only records screenWidth; the sizes below use Constants.VmWidth instead.
        getHightandWidth();
        if (type == 0) {
            //个人：图片上传模块高度设置为（屏幕宽度-40dp）的一半再加5dp
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) identify_person_ll_pic.getLayoutParams();
            //减去两边的距离剩下图片的宽度，除以2得到高度
            params.height = (Constants.VmWidth- DensityUtils.dp2px(mContext,40)) / 2;
            // Worked example: if Constants.VmWidth is 1080 and dp2px gives 120 for 40dp and 15 for
            // 5dp, the picture is (1080 - 120) / 2 = 480 px high and the container 480 + 15 = 495
            // px.
            params.height = params.height+DensityUtils.dp2px(mContext,5);
            identify_person_ll_pic.setLayoutParams(params);
            //图片高度
            int heit = (Constants.VmWidth- DensityUtils.dp2px(mContext,40)) / 2;
            // The adapter gets the count 1, a label and heit, which is the container height before
            // the extra 5dp is added.
            picPersonAdapter = new PicSelectorAdapter(this, 1, "手持身份证", heit);
            identify_person_recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
            identify_person_recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
            identify_person_recyclerView.setItemAnimator(new DefaultItemAnimator());
            identify_person_recyclerView.setAdapter(picPersonAdapter);
            picPersonAdapter.setOnItemClickListen(new PicSelectorAdapter.onItemClickListen() {
                @Override
                public void onItemClick(View view, int positon) {
                    picList2.remove(positon);

                }
            });
        } else {
            // Types 1 to 3 use a four-column grid whose picture count is picNum.
            picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            picRecyclerView.addItemDecoration(new DividerGridItemDecoration(this));
            picRecyclerView.setItemAnimator(new DefaultItemAnimator());
            picAdapter = new PicSelectorAdapter(this, picNum);
            picRecyclerView.setAdapter(picAdapter);
            picAdapter.setOnItemClickListen(new PicSelectorAdapter.onItemClickListen() {
                @Override
                public void onItemClick(View view, int positon) {
                    picList2.remove(positon);

                }
            });
        }

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("身份认证");
        // The click only starts doSendPic; all checks, toasts and network calls happen there.
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendPic();
            }
        });

    }

    /**
     * Reads the default display's metrics on each call and keeps only the pixel width.
     */
    private void getHightandWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

    }

    /**
     * Only message 22 is handled; it is the code MyIdentify passes with the request. The progress
     * dialog is dismissed and the server's info shown for every reply; the screen is finished
     * only when "success" is true.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply text travels in the message bundle under "result" and is parsed before the
            // switch, so it is parsed for every message, even one whose what matches no case.
            String result = msg.getData().getString("result");
            JSONObject jsonObject = JSON.parseObject(result);
            Log.e("huang", "result==" + result);
            switch (msg.what) {
                case 22:
                    boolean success22 = jsonObject.getBoolean("success");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.shortToast(GetAuthenticationActivity.this, jsonObject.getString("info"));
                    if (success22) {
                        finish();
                    }
                    break;

            }
        }
    };
    /**
     * Shared by all submits and cleared by doSendPic before each one; the upload callbacks append
     * save names to it and authenPic takes its text.
     */
    StringBuffer stringBuffer = new StringBuffer();

    /**
     * 上传身份审核
     */
    private void MyIdentify() {
        // Sends the six fields filled by an upload callback; 22 is the what value that handler
        // switches on.
        NetworkUtilsHYY.MyIdentify(this, authenName, authenAddress, linkMan, linkPhone, cardNumber, authenPic, null, 22, handler);
    }

    /**
     * 上传图片
     */
    private void doSendPic() {
        // Clearing first keeps a retry after a failed or rejected submit from adding names after
        // those of the previous upload.
        stringBuffer.setLength(0);
        // All five inputs are read and trimmed up front whatever the type, and these final copies
        // are what the callbacks later store.
        final String name_geren = et_real_name_geren.getText().toString().trim();
        final String card_number_geren = et_card_number_geren.getText().toString().trim();
        final String types=et_type.getText().toString().trim();
        final String places=et_place.getText().toString().trim();
        final String phones=et_link_phone.getText().toString().trim();
        //            填写的真实姓名
        if (type == 0) {
            if (TextUtils.isEmpty(name_geren)){
                ToastUtils.shortToast(this, "请输入真实姓名");
            } else if (TextUtils.isEmpty(card_number_geren)) {
                //            填写的身份证号码
                ToastUtils.shortToast(this, "请输入身份证号码");
            } else {
                //            上传个人的图片
                HashMap<String, File> fileList = new LinkedHashMap<>();
                for (int i = 0; i < picList.size(); i++) {
                    fileList.put("file" + i, new File(picList.get(i)));
                }
                // The map is built even for an empty list, but nothing is sent: the user only sees
                // a toast and no dialog opens.
                if (picList.size() == 0) {
                    ToastUtils.shortToast(this, "请上传一张照片");
                } else {
                    // The dialog cannot be cancelled by the user. It is closed in onError here, or
                    // in handler once the submit reply arrives.
                    progressDialog = ProgressDialog.show(this, "", "正在提交中", false);
                    ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, new ZsOkHttpCallBack() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            Log.e("list", result.toString());
                            // The reply's "list" array becomes PicInfo objects; when parsing
                            // yields null the loop is skipped and authenPic ends up as the empty
                            // buffer text.
                            picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo.class);

                            if (picInfoList != null) {
                                for (int i = 0; i < picInfoList.size(); i++) {
                                    // Joins save names with a comma after all but the last: names
                                    // a, b and c give "a,b,c".
                                    if (i == picInfoList.size() - 1) {
                                        stringBuffer.append(picInfoList.get(i).getSaveName());
                                    } else {
                                        stringBuffer.append(picInfoList.get(i).getSaveName() + ",");
                                    }
                                }
                            }
                            // For a person only the real name, as linkMan, and the ID number are
                            // sent; name, address and phone go empty.
                            authenName = "";
                            authenAddress = "";
                            linkMan = name_geren;
                            linkPhone = "";
                            cardNumber = card_number_geren;
                            authenPic = stringBuffer.toString();
                            MyIdentify();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request());
                            // Only a failed picture upload reaches here; a rejected identify
                            // request is reported through handler instead.
                            progressDialog.dismiss();
                            ToastUtils.shortToast(GetAuthenticationActivity.this, "图片上传失败，请重试");
                        }
                    });

                }

            }
        } else if (2 == type) {
            // The institution checks read the trimmed copies captured above, in the order name,
            // contact, phone. The same trimmed values are submitted.
            if (TextUtils.isEmpty(types)) {
                ToastUtils.shortToast(this, "请输入机构名称");
            } else if (TextUtils.isEmpty(places)) {
                ToastUtils.shortToast(this, "请输入联系人");
            } else if (TextUtils.isEmpty(phones)) {
                ToastUtils.shortToast(this, "请输入联系电话");
            } else {
                // A plain HashMap gives no fixed iteration order for the file keys, unlike the
                // LinkedHashMap in the personal branch.
                HashMap<String, File> fileList = new HashMap<>();
                for (int i = 0; i < picList.size(); i++) {
                    fileList.put("file" + i, new File(picList.get(i)));
                }
                if (picList.size() == 0) {
                    ToastUtils.shortToast(this, "请上传一张照片");
                } else {
                    progressDialog = ProgressDialog.show(this, "", "正在提交中", false);
                    ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, new ZsOkHttpCallBack() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            Log.e("list", result.toString());
                            picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo.class);

                            if (picInfoList != null) {
                                for (int i = 0; i < picInfoList.size(); i++) {
                                    if (i == picInfoList.size() - 1) {
                                        stringBuffer.append(picInfoList.get(i).getSaveName());
                                    } else {
                                        stringBuffer.append(picInfoList.get(i).getSaveName() + ",");
                                    }
                                }
                            }
                            // The institution name goes in authenName and the contact typed in
                            // et_place goes in linkMan; the address is sent empty.
                            authenName = types;
                            authenAddress = "";
                            linkMan = places;
                            linkPhone = phones;
                            cardNumber = "";
                            authenPic = stringBuffer.toString();
                            MyIdentify();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request());
                            progressDialog.dismiss();
                            ToastUtils.shortToast(GetAuthenticationActivity.this, "图片上传失败，请重试");
                        }
                    });
                }
            }
        } else if (1 == type) {

            // Same flow as the institution branch; only the toast texts differ.
            if (TextUtils.isEmpty(types)) {
                ToastUtils.shortToast(this, "请输入企业名称");
            } else if (TextUtils.isEmpty(places)) {
                ToastUtils.shortToast(this, "请输入联系人");
            } else if (TextUtils.isEmpty(phones)) {
                ToastUtils.shortToast(this, "请输入联系电话");
            } else {
                HashMap<String, File> fileList = new HashMap<>();
                for (int i = 0; i < picList.size(); i++) {
                    fileList.put("file" + i, new File(picList.get(i)));
                }
                if (picList.size() == 0) {
                    ToastUtils.shortToast(this, "请上传一张照片");
                } else {
                    progressDialog = ProgressDialog.show(this, "", "正在提交中", false);
                    ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, new ZsOkHttpCallBack() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            Log.e("list", result.toString());
                            picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo.class);

                            if (picInfoList != null) {
                                for (int i = 0; i < picInfoList.size(); i++) {
                                    if (i == picInfoList.size() - 1) {
                                        stringBuffer.append(picInfoList.get(i).getSaveName());
                                    } else {
                                        stringBuffer.append(picInfoList.get(i).getSaveName() + ",");
                                    }
                                }
                            }
                            // Same mapping as type 2: name, contact from et_place, phone, with
                            // address and ID number empty.
                            authenName = types;
                            authenAddress = "";
                            linkMan = places;
                            linkPhone = phones;
                            cardNumber = "";
                            authenPic = stringBuffer.toString();
                            MyIdentify();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request());
                            progressDialog.dismiss();
                            ToastUtils.shortToast(GetAuthenticationActivity.this, "图片上传失败，请重试");
                        }
                    });
                }
            }
        } else if (3 == type) {
                // The prompts name the department and the service place, matching the labels set
                // for type 3 in findViewByIDS.
                if (TextUtils.isEmpty(types)) {
                   ToastUtils.shortToast(this, "请输入政府部门名称");
                } else if (TextUtils.isEmpty(places)) {
                   ToastUtils.shortToast(this, "请输入服务地点");
                } else if (TextUtils.isEmpty(phones)) {
                   ToastUtils.shortToast(this, "请输入联系电话");
                } else {
                    HashMap<String, File> fileList = new HashMap<>();
                    for (int i = 0; i < picList.size(); i++) {
                        fileList.put("file" + i, new File(picList.get(i)));
                    }
                    if (picList.size() == 0) {
                       // This branch alone asks for at least one photo; with three pictures the
                       // keys are file0, file1 and file2.
                       ToastUtils.shortToast(this, "最少上传一张照片");
                    } else {
                        progressDialog = ProgressDialog.show(this, "", "正在提交中", false);
                        ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, new ZsOkHttpCallBack() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                Log.e("list", result.toString());
                                picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo.class);
                                if (picInfoList != null) {
                                    for (int i = 0; i < picInfoList.size(); i++) {
                                        if (i == picInfoList.size() - 1) {
                                            stringBuffer.append(picInfoList.get(i).getSaveName());
                                        } else {
                                            stringBuffer.append(picInfoList.get(i).getSaveName() + ",");
                                        }
                                    }
                                }
                                // Unlike types 1 and 2, et_place is stored as authenAddress and
                                // linkMan is sent empty.
                                authenName = types;
                                authenAddress = places;
                               linkMan = "";
                               linkPhone = phones;
                               cardNumber = "";
                               authenPic = stringBuffer.toString();
                               MyIdentify();
                           }
                           @Override
                           public void onError(Call call, Exception e, int id) {
                               Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request());
                               // Dismissing the dialog lets the user press submit again;
                               // stringBuffer is cleared at the start of that next try.
                               progressDialog.dismiss();
                               ToastUtils.shortToast(GetAuthenticationActivity.this, "图片上传失败，请重试");
                           }
                       });
                    }
               }
        }
    }

}
