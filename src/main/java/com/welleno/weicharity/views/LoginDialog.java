/*
 * Shows a DialogFragment anchored to the bottom edge at full width, with a cancel button and four
 * choice rows. A click on any of them passes a fixed Chinese label to the registered CallBack and
 * then dismisses the dialog. Create it with getInstance so that the arguments bundle holding price
 * exists. Set the callback before the user can click, and show the dialog under the EXCHANGE_BUY
 * tag, because dismissDialog finds it by that tag.
 */
package com.welleno.weicharity.views;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.welleno.weicharity.R;

public class LoginDialog extends DialogFragment implements View.OnClickListener{
	private CallBack mCallBack;
	/**
	 * 对话框的Fragment标签
	 */
	public static final String EXCHANGE_BUY = "exchange";


	/**
	 * 取消按钮和类型选项
	 * */
	private RoundTextView rtv_buys;
	private RelativeLayout rl_geren;
	private RelativeLayout rl_qiye;
	private RelativeLayout rl_jigou;
	private RelativeLayout rl_zhengfu;

	private RelativeLayout rl_beginTime;
	private RelativeLayout rl_endTime;
	private RelativeLayout rl_state_all;
	private RelativeLayout rl_state_doing;
	private RelativeLayout rl_state_finish;
	private RelativeLayout rl_type_activity;
	private RelativeLayout rl_type_all;
	private RelativeLayout rl_type_help;
	private TextView tv_beginTime;
	private TextView tv_endTime;
	private RoundTextView tv_state_all;
	private RoundTextView tv_state_doing;
	private RoundTextView tv_state_finish;
	private RoundTextView tv_type_activity;
	private RoundTextView tv_type_all;
	private RoundTextView tv_type_help;
	private String endtime;
	private int number2;

	private String typeName;


	private String comeFrom;
	private int backTheme ;
	private int textWhite;
	private int backGray;
	private int textGray;

	public void setCallBack(CallBack callBack) {
		this.mCallBack = callBack;
	}

	@Override
	public void onStart() {
		super.onStart();
		//配置颜色
		backTheme = getResources().getColor(R.color.themeColor);
		textWhite =  getResources().getColor(R.color.colorWhite);
		backGray = getResources().getColor(R.color.little_gray_background);
		textGray = getResources().getColor(R.color.colorGray);

	}

	/**
	 * The bundle becomes the fragment arguments, and getData reads price from it, so the dialog
	 * should be created here with a non-null bundle.
	 */
	public static LoginDialog getInstance(Bundle bundle) {
		LoginDialog dialog = new LoginDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Window features have to be requested before content is added, so the title is removed
		// before the layout is inflated and attached.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		getDialog().getWindow().setWindowAnimations((R.style.ActionSheetDialogAnimation));

		View view = inflater.inflate(R.layout.dialog_login, container);

		rtv_buys = Utils.findViewsById(view,R.id.rtv_buys);
		rtv_buys.setOnClickListener(this);
		rl_geren = (RelativeLayout)view.findViewById(R.id.rl_geren);
		rl_qiye = (RelativeLayout)view.findViewById(R.id.rl_qiye);
		rl_jigou = (RelativeLayout)view.findViewById(R.id.rl_jigou);
		rl_zhengfu = (RelativeLayout)view.findViewById(R.id.rl_zhengfu);
		rl_geren.setOnClickListener(this);
		rl_qiye.setOnClickListener(this);
		rl_jigou.setOnClickListener(this);
		rl_zhengfu.setOnClickListener(this);



		// Anchors the window to the bottom edge at full screen width and gives it a white
		// background.
		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT ;
		getDialog().getWindow().setAttributes(lp);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		getData();
		initView(view);
		return view;
	}


	private void initView(View view){
	}

	private Double price = 0.0;
	private void getData(){
		Bundle bundle = this.getArguments();
		// Bundle.getDouble returns 0.0 when the key is missing, so price stays at 0.0 if the
		// caller did not supply it.
		price = bundle.getDouble("price");

	}

	private Integer type = -1;
	private Integer quantity = 1;
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onClick(View v) {
		// Every handled click, including the cancel button, goes through the same callback with a
		// label. The callback must therefore tell the cancel label apart from the four choices,
		// and mCallBack must be set before any click.
		switch (v.getId()){

			case R.id.rtv_buys:
				typeName = "取消" ;
				mCallBack.getChooseData(typeName);
				dismissDialog();
				break;

			case R.id.rl_geren:
				typeName = "个人" ;
				mCallBack.getChooseData(typeName);
				dismissDialog();
				break;

			case R.id.rl_qiye:
				typeName = "企业" ;
				mCallBack.getChooseData(typeName);
				dismissDialog();
				break;

			case R.id.rl_jigou:
				typeName = "机构" ;
				mCallBack.getChooseData(typeName);
				dismissDialog();
				break;

			case R.id.rl_zhengfu:
				typeName = "政府" ;
				mCallBack.getChooseData(typeName);
				dismissDialog();
				break;


			default:
				break;
		}
	}

	public void dismissDialog() {
		// Dismisses only the fragment registered under EXCHANGE_BUY; if this dialog was shown
		// under another tag, nothing is dismissed.
		Fragment prev = getFragmentManager().findFragmentByTag(EXCHANGE_BUY);
		if (prev != null) {
			DialogFragment df = (DialogFragment) prev;
			df.dismiss();
		}
	}


	/**
	 * getChooseData receives the label that onClick assigned for the clicked view.
	 */
	public interface CallBack {
		void getChooseData(String typeName);
	}

}
