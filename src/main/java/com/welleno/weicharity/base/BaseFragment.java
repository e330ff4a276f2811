/*
 * Base class for fragments. It inflates the subclass view once and reuses it, loads the logged-in
 * user, and offers helpers for progress and tip dialogs, a photo viewer and the phone dialer. The
 * main flow starts in toIssue, which checks the user's type against the chosen publish kind,
 * records the choice in operation and sends a state request tagged MYSTATE. baseHandler parses the
 * JSON reply and opens the matching publish screen if any record has state 2; otherwise it shows
 * the authentication dialog. That dialog is built in onActivityCreated, so onActivityCreated must
 * run before a reply arrives.
 */
package com.welleno.weicharity.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cosage.zzh.kotlin.PhotoView.PhotoViewActivity;
import com.welleno.weicharity.R;
import com.welleno.weicharity.application.MyApplication;
import com.welleno.weicharity.bean.IdentifyInfo;
import com.welleno.weicharity.bean.UserInfo;
import com.welleno.weicharity.network.NetworkUtilsHYY;
import com.welleno.weicharity.ui.home.activity.LoginActivity;
import com.welleno.weicharity.ui.issue.activity.IssueCompanyActivity;
import com.welleno.weicharity.ui.issue.activity.IssueGuideActivity;
import com.welleno.weicharity.ui.mine.activity.AuthenticateActivity;
import com.welleno.weicharity.views.AuthenticationDialog;
import com.welleno.weicharity.views.AuthenticationOnClickListener;
import com.welleno.weicharity.views.CustomDialog;
import com.welleno.weicharity.views.CustomProgressDialog;

import java.util.ArrayList;

/**
 * baseFragment
 * 里面封装了一些基本的加载&解析方法
 */
public abstract class BaseFragment extends Fragment{
    /**
     * Cached across view recreations so onCreateViews runs only once per fragment instance;
     * onDestroyView detaches it from its parent so it can be returned again.
     */
    protected View main_view;
    /**
     * Read in onCreate and read again in toIssue; it is null when no user is logged in.
     */
    protected UserInfo loginuser;
    private AuthenticationDialog authenticationDialog;
    /**
     * Message code passed to GetMystate and matched by baseHandler to recognise the state reply.
     */
    private static final int MYSTATE = 1;
    private CustomProgressDialog progressDialog;
    /**
     * Chooses the publish screen to open once the state reply arrives: 0 for 大病求助, 1 for 爱心活动, 2
     * for 企业答谢. toIssue sets it before each request.
     */
    private int operation=0;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginuser= MyApplication.getInstance().readLoginUser();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 需要考虑多次加载的情况。如果已经有布局，则直接返回不让再加载了。
        try {

            // If onCreateViews throws, the error is only logged and main_view stays null, so null
            // is returned and the next onCreateView call tries inflating again.
            if(main_view == null) {
                main_view = onCreateViews(inflater, container);
            }

        } catch (Exception e) {
            Log.e("huang", "e21=" + e.getMessage());

        }
        return main_view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreate because it needs the activity. Its bind button opens
        // AuthenticateActivity with the user's type, which relies on loginuser being non-null;
        // toIssue only sends a request when a user is logged in.
        authenticationDialog=new AuthenticationDialog(getActivity(), R.layout.fragment_issue).setListener(new AuthenticationOnClickListener() {
            @Override
            public void onToBind() {
                Intent mIntent = new Intent(BaseFragment.this.getActivity(), AuthenticateActivity.class);
                mIntent.putExtra("type", loginuser.getType());
                BaseFragment.this.getActivity().startActivity(mIntent);
            }

            @Override
            public void onNoBind() {

            }
        }).setHintContent("您尚未进行认证，认证后，才能进行发布操作，是否立即认证？")
                .setBtnContent("暂不认证", "去认证");
    }

    /**
     * Subclasses build and return the root view here; it is called only while main_view is still
     * null.
     */
    protected abstract View onCreateViews(LayoutInflater inflater, ViewGroup container);
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view can have only one parent, so the cached view is removed here so that it can be
        // attached again when onCreateView returns it next time.
        if (main_view != null) {
            ((ViewGroup) main_view.getParent()).removeView(main_view);
        }
    }

    //获取手机屏幕横向尺寸
    public int getVmWidth(){
        // Reads the current display metrics through the host activity, so this must be called
        // while the fragment is attached.
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    //获取手机屏幕纵向尺寸
    public int getVmHeight(){
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    @SuppressLint("ResourceType")
    public void showProgressDialog(String msg){
        // The dialog is made once, so only the first message picks the style; later calls reuse
        // that style whatever text is passed. Any message but "提交中..." gets the loading style.
        if (progressDialog==null){
            if (!"提交中...".equals(msg)){
                progressDialog=new CustomProgressDialog(getContext(), R.style.ProgressDialogStyleNormal);
            }else {
                progressDialog=new CustomProgressDialog(getContext(), R.style.ProgressDialogStyleSubmit);
            }
        }

        // The back key may cancel the dialog but a touch outside does not; both settings are
        // reapplied on every call.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Returns true only when a dialog existed and was showing, so callers can tell whether
     * anything was closed; the dialog object is kept for reuse.
     */
    public Boolean dismissProgressDialog(){
        Boolean b;
        if (progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
            b=true;
        }else {
            b=false;
        }
        return b;
    }

    /**
     * Passes the string list and the starting index to PhotoViewActivity under the keys "data" and
     * "currentPosition".
     */
    public void toBigPicture(ArrayList<String> data, int currentPosition){
        Intent intent = new Intent(getContext(), PhotoViewActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("currentPosition", currentPosition);
        startActivity(intent);
    }

    /**
     * A new dialog is built on every call, with one "知道了" button whose own handler does nothing.
     */
    public void showTipDialog(String msg){
        CustomDialog dialog=new CustomDialog(getContext());
        dialog.builder().setMsg(msg).setButton2("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();

    }

    private boolean isAuthen(){
        if (loginuser==null||loginuser.getIsAuthen().equals("0")){
            return false;
        }

        return true;
    }

    /**
     * Re-reads the stored user so that a login since onCreate is seen. Allowed user types are type
     * 0 for 大病求助, types 1, 2 or 3 for 爱心活动, and type 1 for 企业答谢; any other type gets a tip dialog.
     * An allowed choice sets operation and then requests the state, and the reply lands in
     * baseHandler. A type string matching no case does nothing, and with no logged-in user
     * LoginActivity opens instead. For example, a type 2 user choosing 爱心活动 sets operation to 1
     * and, if the reply passes, ends in IssueGuideActivity with type 2.
     */
    public void toIssue(String type){
        loginuser= MyApplication.getInstance().readLoginUser();
        if (loginuser!=null){
            switch (type){
                case "大病求助":
                    if (loginuser.getType()==0){
                        Log.e("operation", "..............................");
                        operation=0;
                        NetworkUtilsHYY.GetMystate(getActivity(),MYSTATE,baseHandler);
                    }else {
                        showTipDialog("只有个人身份用户可以发布大病求助信息！");
                    }
                    break;

                case "爱心活动":
                    if (loginuser.getType()==2
                            ||loginuser.getType()==1
                            ||loginuser.getType()==3){
                        Log.e("operation", "..............................");
                        operation=1;
                        NetworkUtilsHYY.GetMystate(getActivity(),MYSTATE,baseHandler);
                    }else {
                        showTipDialog("只有机构、企业、政府部门身份用户可以发布爱心活动信息！");
                    }
                    break;

                case "企业答谢":
                    if (loginuser.getType()==1){
                        operation=2;
                        Log.e("operation", "..............................");
                        NetworkUtilsHYY.GetMystate(getActivity(),MYSTATE,baseHandler);
                    }else {
                        showTipDialog("只有企业身份用户可以进行“企业答谢”发布申请！");
                    }
                    break;
            }

        }else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * replies are handled on that thread.
     */
    public Handler baseHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The user may have left before the reply came: nothing is opened or shown then.
            if (getActivity()==null) return;
            // The reply JSON is expected under the "result" key of the message data.
            String result=msg.getData().getString("result");
            Log.e("operation", result);
            JSONObject jsonObject=JSON.parseObject(result);
            switch (msg.what){
                case MYSTATE:
                    // A reply whose success is false opens nothing: no screen and no dialog.
                    if (jsonObject.getBoolean("success")){
                        UserInfo userInfo=jsonObject.getObject("user", UserInfo.class);
                        ArrayList<IdentifyInfo> dataRecord=(ArrayList<IdentifyInfo>) JSON.parseArray(jsonObject.getString("list"),IdentifyInfo.class);
                        // Passes if any record has state 2. For example, states [1, 2, 0] give
                        // true, while an empty list leaves false and leads to the authentication
                        // dialog.
                        boolean isPass=false;
                        for (IdentifyInfo identifyInfo:dataRecord){
                            if (identifyInfo.getState()==2){
                                isPass=true;
                            }
                        }
                        Log.e("operation",isPass+"");
                        if (isPass){
                            // operation is read when the reply arrives, so it reflects the most
                            // recent toIssue call, not necessarily the one that sent this request.
                            switch (operation){
                                case 0:
                                    Intent intent=new Intent(getActivity(), IssueGuideActivity.class);
                                    intent.putExtra("type",1);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    Intent intent2=new Intent(getActivity(), IssueGuideActivity.class);
                                    intent2.putExtra("type",2);
                                    startActivity(intent2);
                                    break;
                                case 2:
                                    Intent intent3=new Intent(getActivity(), IssueCompanyActivity.class);
                                    // Only the 企业答谢 case forwards the user object taken from the
                                    // reply.
                                    intent3.putExtra("userInfo",userInfo);
                                    startActivity(intent3);
                                    break;
                            }
                        }else {
                            Log.e("operation","false.....");
                            authenticationDialog.show();
                        }

                    }
                    break;
            }

        }
    };

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and needs no call permission; a
     * null number is ignored.
     */
    public void CallPhone(String phone){
        if (phone!=null){
            Intent intent =new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }
}
