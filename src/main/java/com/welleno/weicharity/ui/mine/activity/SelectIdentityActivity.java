/*
 * Lets the user pick a registration identity from four cards: individual, organization, enterprise
 * and government. Each card shows a description with highlighted phrases. The government card
 * stays hidden unless the get_user_type reply says "isShow". Tapping a card opens
 * BindPhoneActivity when the "isAccredit" extra is true, or MyRegisterActivity otherwise, and
 * passes a "type" code. In the first case this screen finishes at once. In the second it waits for
 * result code 101 before closing.
 */
package com.welleno.weicharity.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.flyco.roundview.RoundRelativeLayout;
import com.welleno.weicharity.R;
import com.welleno.weicharity.base.BaseActivity;
import com.welleno.weicharity.network.NetworkUtils;

public class SelectIdentityActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set from the incoming intent in getIntent(Intent). It decides both which screen a tap opens
     * and whether this one closes immediately.
     */
    private boolean isAccredit = false;

    private ImageView top_iv_back;
    private TextView top_tv_title;
    private RoundRelativeLayout roundRL_personage;//个人
    private RoundRelativeLayout roundRL_organization;//组织
    private RoundRelativeLayout roundRL_enterprise;//企业
    private RoundRelativeLayout roundRL_government;//政府
    private TextView tv1;//个人
    private TextView tv2;//组织
    private TextView tv3;//企业
    private TextView tv4;//政府
    /**
     * The font tags in these descriptions become orange color spans through Html.fromHtml when the
     * text is set.
     */
    private String str_personage = "是指个人进行<font color='#ff8631'>大病求助</font>筹款发布";
    private String str_organization = "是指机构（商协会、基金会、公益组织等民非单位）发布<font color='#ff8631'>报名或报名+筹款</font>爱心活动";
    private String str_enterprise = "是指企业<font color='#ff8631'>提供商品</font>或<font color='#ff8631'>服务</font>答谢回赠爱心参与者（支持者）";
    private String str_government = "是指政府部门（局、所、村委会等单位）发布<font color='#ff8631'>扶贫救助</font>爱心活动";

    /**
     * Called from onCreate after the layout is set. It starts the check for whether government
     * registration is allowed, and the handler applies the answer.
     */
    public void init() {

        // GET_USERTYPE comes back as msg.what and is matched by its case in the handler.
        NetworkUtils.get_user_type(this,GET_USERTYPE,handler);
    }

    @Override
    protected void findViewByIDS() {
        top_tv_title = (TextView) findViewsById(R.id.top_tv_title);
        top_tv_title.setText("选择注册身份");

        roundRL_personage = (RoundRelativeLayout) findViewsById(R.id.activity_select_identity_personage);
        roundRL_organization = (RoundRelativeLayout) findViewsById(R.id.activity_select_identity_organization);
        roundRL_enterprise = (RoundRelativeLayout) findViewsById(R.id.activity_select_identity_enterprise);
        roundRL_government = (RoundRelativeLayout) findViewsById(R.id.activity_select_identity_government);
        // Hidden by default, so the government option appears only after a successful reply with
        // "isShow" true.
        roundRL_government.setVisibility(View.GONE);

        roundRL_personage.setOnClickListener(this);
        roundRL_organization.setOnClickListener(this);
        roundRL_enterprise.setOnClickListener(this);
        roundRL_government.setOnClickListener(this);

        tv1 = (TextView) findViewsById(R.id.select_identity_tv1);
        tv2 = (TextView) findViewsById(R.id.select_identity_tv2);
        tv3 = (TextView) findViewsById(R.id.select_identity_tv3);
        tv4 = (TextView) findViewsById(R.id.select_identity_tv4);

        // Html.fromHtml turns each description's font tags into colored spans.
        Spanned spanned_personage = Html.fromHtml(str_personage);
        Spanned spanned_organization = Html.fromHtml(str_organization);
        Spanned spanned_enterprise = Html.fromHtml(str_enterprise);
        Spanned spanned_government = Html.fromHtml(str_government);

        tv1.setText(spanned_personage);
        tv2.setText(spanned_organization);
        tv3.setText(spanned_enterprise);
        tv4.setText(spanned_government);

    }

    @Override
    protected void getIntent(Intent intent) {
        // A missing extra reads as false, which selects the plain registration flow.
        isAccredit = intent.getBooleanExtra("isAccredit",false);
    }

    @Override
    public void onClick(View v) {

        Intent intent;

        // The target screen is chosen first, and the switch below adds the same "type" extra to
        // whichever one was chosen.
        if (isAccredit){
            intent = new Intent(this, BindPhoneActivity.class);
            intent.putExtra("isAccredit",isAccredit);
        }else {
            intent = new Intent(this, MyRegisterActivity.class);
        }
        switch (v.getId()){
            // The codes do not follow card order: individual 0, enterprise 1, organization 2,
            // government 3. Tapping the enterprise card sends 1.
            case R.id.activity_select_identity_personage:
                intent.putExtra("type", 0);
                break;
            case R.id.activity_select_identity_organization:
                intent.putExtra("type", 2);
                break;
            case R.id.activity_select_identity_enterprise:
                intent.putExtra("type", 1);
                break;

            case R.id.activity_select_identity_government:
                intent.putExtra("type", 3);
                break;


        }

        // In the accredit flow this screen finishes before starting the next one, so it leaves the
        // back stack. Otherwise it stays open to receive the result.
        if (isAccredit){
            finish();
            startActivity(intent);
        }else {
            // Request code 101 is what onActivityResult checks. It is separate from GET_USERTYPE,
            // which only tags the handler message.
            startActivityForResult(intent, 101);
        }
        Log.e("huang", "SelectIdentityActivity ----- MyRegisterActivity");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_identity);

        init();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen closes only when the registration screen returns result code 101. Any other
        // result, such as a back press, keeps it open so another identity can be picked.
        if (requestCode == 101) {
            if (resultCode == 101) {
                finish();
            }
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The reply JSON is taken from the message's "result" string before the switch.
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String result = bundle.getString("result");
            JSONObject jsonObject = JSON.parseObject(result);
            switch (msg.what){

                case GET_USERTYPE: // 是否有政府身份注册权限

                    boolean success = jsonObject.getBoolean("success");
                    if (success){
                        // Both branches set visibility, so a later reply can hide the card again.
                        // A reply with "success" false leaves the card as it was.
                        boolean isShow = jsonObject.getBoolean("isShow");
                        if (isShow){
                            roundRL_government.setVisibility(View.VISIBLE);
                        }else {
                            roundRL_government.setVisibility(View.GONE);
                        }
                    }

                    break;
            }

        }
    };

    /** The user-type request's tag, sent with the request and matched in the handler. */
    private static final int GET_USERTYPE = 101;

}
