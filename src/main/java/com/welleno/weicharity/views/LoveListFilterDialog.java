/*
 * Shows a filter sheet pinned to the bottom of the screen for choosing one time range (today, this
 * week, this month, this year or all) and an optional begin day and end day, and hands the choice
 * back through CallBack. The caller builds it with getInstance and a Bundle holding "timeIndex",
 * "beginTime" and "endTime". onCreateView inflates and wires the views, then getData copies those
 * arguments into the timeIndex, begintime and endtime fields. onStart loads the highlight colors
 * and paints the saved selection, after which clicks and the date picker update the same three
 * fields. Confirm passes them to the CallBack and closes the dialog through the LOVELIST_FILTER
 * fragment tag.
 */
package com.welleno.weicharity.views;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.bigkoo.pickerview.TimePickerView;
import com.flyco.roundview.RoundTextView;
import com.welleno.weicharity.R;
import com.welleno.weicharity.utils.ToastUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LoveListFilterDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Fragment tag that dismissDialog looks up, so the dialog has to be shown under this tag to be
     * able to close itself.
     */
    public static final String LOVELIST_FILTER = "lovelist_filter";
    private RelativeLayout rl_close;
    private RelativeLayout rl_today;
    private RelativeLayout rl_week;
    private RelativeLayout rl_month;
    private RelativeLayout rl_year;
    private RelativeLayout rl_all;
    private RelativeLayout rl_beginTime;
    private RelativeLayout rl_endTime;

    private RoundTextView tv_today;
    private RoundTextView tv_week;
    private RoundTextView tv_month;
    private RoundTextView tv_year;
    private RoundTextView tv_all;
    private TextView tv_beginTime;
    private TextView tv_endTime;
    private RoundTextView tv_reset;
    private RoundTextView tv_confirm;

    private CallBack mCallBack;
    /**
     * Selected range: 0 today, 1 week, 2 month, 3 year, 4 all, -1 none; set first by getData and
     * afterwards only by changeTextViewState.
     */
    private Integer timeIndex;
    /**
     * Begin and end days as yyyy-MM-dd text, empty when unset; the picker checks each newly picked
     * day against the other one.
     */
    private String begintime;
    private String endtime;
    /**
     * Colors resolved in onStart; changeTextViewState paints with them, so it must not run before
     * onStart or it would use 0.
     */
    private int backTheme;
    private int textWhite;
    private int textGray;
    private int backGray;

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    public interface CallBack {
        /**
         * Receives the range index and the begin/end text read from the two day labels when the
         * user confirms.
         */
        void getChooseData(Integer timeIndex, String begintime, String endtime);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Colors are loaded before the highlight below because changeTextViewState paints with
        // them.
        backTheme = getResources().getColor(R.color.themeColor);
        textWhite = getResources().getColor(R.color.colorWhite);
        backGray = getResources().getColor(R.color.little_gray_background);
        textGray = getResources().getColor(R.color.colorGray);

        // Maps the saved index back to its button label; an index outside -1 to 4 leaves the
        // buttons as the layout drew them and keeps the index unchanged.
        if (timeIndex == 0) {
            //今天
            changeTextViewState("今天");
        } else if (timeIndex == 1) {
            //本周
            changeTextViewState("本周");
        } else if (timeIndex == 2) {
            //本月
            changeTextViewState("本月");
        } else if (timeIndex == 3) {
            //今年
            changeTextViewState("今年");
        } else if (timeIndex == 4) {
            //总榜
            changeTextViewState("总榜");
        } else if (timeIndex == -1) {
            //无
            changeTextViewState("无");
        }
        // Restores the day labels from the fields, so they show the Bundle values on the first
        // start and the latest accepted picks on later starts.
        tv_beginTime.setText(begintime);
        tv_endTime.setText(endtime);
    }

    /**
     * Only attaches the Bundle; getData reads it later in onCreateView, and a missing "timeIndex"
     * reads as 0, which shows as today.
     */
    public static LoveListFilterDialog getInstance(Bundle bundle) {
        LoveListFilterDialog fragment = new LoveListFilterDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the layout is inflated into the dialog, since
        // window features must be set before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().setWindowAnimations(R.style.ActionSheetDialogAnimation);
        View view = inflater.inflate(R.layout.fragment_dialog_love_list_filter, container);

        // Anchors the window to the bottom of the screen at full width.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // initView must run before onStart uses the views, and getData must fill the fields before
        // onStart paints them.
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        rl_close = Utils.findViewsById(view, R.id.lovelist_filter_rl_close);
        rl_today = Utils.findViewsById(view, R.id.lovelist_filter_rl_today);
        rl_week = Utils.findViewsById(view, R.id.lovelist_filter_rl_week);
        rl_month = Utils.findViewsById(view, R.id.lovelist_filter_rl_month);
        rl_year = Utils.findViewsById(view, R.id.lovelist_filter_rl_year);
        rl_all = Utils.findViewsById(view, R.id.lovelist_filter_rl_all);
        rl_beginTime = Utils.findViewsById(view, R.id.lovelist_filter_rl_beginTime);
        rl_endTime = Utils.findViewsById(view, R.id.lovelist_filter_rl_endTime);

        tv_today = Utils.findViewsById(view, R.id.lovelist_filter_tv_today);
        tv_week = Utils.findViewsById(view, R.id.lovelist_filter_tv_week);
        tv_month = Utils.findViewsById(view, R.id.lovelist_filter_tv_month);
        tv_year = Utils.findViewsById(view, R.id.lovelist_filter_tv_year);
        tv_all = Utils.findViewsById(view, R.id.lovelist_filter_tv_all);
        tv_beginTime = Utils.findViewsById(view, R.id.lovelist_filter_tv_beginTime);
        tv_endTime = Utils.findViewsById(view, R.id.lovelist_filter_tv_endTime);
        tv_reset = Utils.findViewsById(view, R.id.lovelist_filter_tv_reset);
        tv_confirm = Utils.findViewsById(view, R.id.lovelist_filter_tv_confirm);

        rl_close.setOnClickListener(this);
        rl_today.setOnClickListener(this);
        rl_week.setOnClickListener(this);
        rl_month.setOnClickListener(this);
        rl_year.setOnClickListener(this);
        rl_all.setOnClickListener(this);
        rl_beginTime.setOnClickListener(this);
        rl_endTime.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lovelist_filter_rl_close:
                //关闭筛选界面
                dismissDialog();
                break;
            case R.id.lovelist_filter_rl_today:
                //选择今天
                changeTextViewState("今天");
                break;
            case R.id.lovelist_filter_rl_week:
                //选择本周
                changeTextViewState("本周");
                break;
            case R.id.lovelist_filter_rl_month:
                //选择本月
                changeTextViewState("本月");
                break;
            case R.id.lovelist_filter_rl_year:
                //选择今年
                changeTextViewState("今年");
                break;
            case R.id.lovelist_filter_rl_all:
                //选择总榜
                changeTextViewState("总榜");
                break;
            case R.id.lovelist_filter_rl_beginTime:
                //选择开始时间
                showTimePicker(tv_beginTime);
                break;
            case R.id.lovelist_filter_rl_endTime:
                //选择结束时间
                showTimePicker(tv_endTime);
                break;
            case R.id.lovelist_filter_tv_reset:
                //重置筛选条件
                begintime = "";
                endtime = "";
                changeTextViewState("无");
                tv_beginTime.setText("");
                tv_endTime.setText("");
                break;
            case R.id.lovelist_filter_tv_confirm:
                //传送筛选数据到Fragment
                begintime = tv_beginTime.getText().toString();
                endtime = tv_endTime.getText().toString();
                // setCallBack has to be called before the user can confirm.
                mCallBack.getChooseData(timeIndex, begintime, endtime);
                dismissDialog();
                break;
        }
    }

    private void getData() {
        Bundle bundle = getArguments();
        // getInt falls back to 0 when the key is absent.
        timeIndex = bundle.getInt("timeIndex");
        begintime = bundle.getString("beginTime");
        endtime = bundle.getString("endTime");
    }

    /**
     * Each call first grays all five range buttons, then highlights the one matching type and
     * records its index; "无" highlights nothing and sets -1, and any other label leaves all of
     * them gray without touching timeIndex.
     */
    private void changeTextViewState(String type) {
        tv_today.setTextColor(textGray);
        tv_today.getDelegate().setBackgroundColor(backGray);
        tv_week.setTextColor(textGray);
        tv_week.getDelegate().setBackgroundColor(backGray);
        tv_month.setTextColor(textGray);
        tv_month.getDelegate().setBackgroundColor(backGray);
        tv_year.setTextColor(textGray);
        tv_year.getDelegate().setBackgroundColor(backGray);
        tv_all.setTextColor(textGray);
        tv_all.getDelegate().setBackgroundColor(backGray);
        switch (type) {
            case "今天":
                tv_today.setTextColor(textWhite);
                tv_today.getDelegate().setBackgroundColor(backTheme);
                timeIndex = 0;
                break;
            case "本周":
                tv_week.setTextColor(textWhite);
                tv_week.getDelegate().setBackgroundColor(backTheme);
                timeIndex = 1;
                break;
            case "本月":
                tv_month.setTextColor(textWhite);
                tv_month.getDelegate().setBackgroundColor(backTheme);
                timeIndex = 2;
                break;
            case "今年":
                tv_year.setTextColor(textWhite);
                tv_year.getDelegate().setBackgroundColor(backTheme);
                timeIndex = 3;
                break;
            case "总榜":
                tv_all.setTextColor(textWhite);
                tv_all.getDelegate().setBackgroundColor(backTheme);
                timeIndex = 4;
                break;
            case "无":
                timeIndex = -1;
                break;
        }
    }

    /**
     * Opens a year-month-day picker inside this dialog's window; the chosen day reaches tv_time
     * and its field only if begin stays strictly before end.
     */
    private void showTimePicker(TextView tv_time) {
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String time = getTime(date);
                switch (tv_time.getId()) {
                    case R.id.lovelist_filter_tv_beginTime:
                        // Begin must be strictly earlier: picking the same day as the end makes
                        // compareTwoDate return 0, so the toast shows and neither the field nor
                        // the label changes.
                        if (!endtime.equals("") && compareTwoDate(endtime, time) <= 0) {
                            ToastUtils.shortToast(getActivity(), "开始时间须早于结束时间");
                            return;
                        }
                        begintime = time;
                        break;
                    case R.id.lovelist_filter_tv_endTime:
                        // The mirror rule for the end day; both checks are skipped while the other
                        // bound is empty.
                        if (!begintime.equals("") && compareTwoDate(begintime, time) >= 0) {
                            ToastUtils.shortToast(getActivity(), "结束时间须晚于开始时间");
                            return;
                        }
                        endtime = time;
                        break;
                }
                tv_time.setText(time);
            }
        })
                .setTitleBgColor(getResources().getColor(R.color.colorWhite))
                .setCancelColor(Color.parseColor("#909090"))
                .setSubmitColor(getResources().getColor(R.color.themeColor))
                .setDividerColor(getResources().getColor(R.color.colorWhite))
                .setTextColorCenter(getResources().getColor(R.color.themeColor))
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDecorView((ViewGroup) getDialog().getWindow().getDecorView())

                .build();
        // Each picker opens on the current day, not on the day already shown in the label.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    /**
     * Uses the same yyyy-MM-dd pattern that compareTwoDate parses, so picked days compare at
     * whole-day precision.
     */
    public String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * 比较两个日期字符串的大小
     *
     * @param DateStr1
     * @param DateStr2
     * @return int  返回-1：DateStr1的日期早于DateStr2
     * 0：DateStr1的日期与DateStr2相等
     * 1：DateStr1的日期晚于DateStr2
     */
    @SuppressLint("SimpleDateFormat")
    private int compareTwoDate(String DateStr1, String DateStr2) {
        int result = 0;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateTime1 = null;
        Date dateTime2 = null;
        try {
            dateTime1 = dateFormat.parse(DateStr1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            dateTime2 = dateFormat.parse(DateStr2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Compares epoch milliseconds; both strings carry only a day, so the same day gives 0.
        if (dateTime1.getTime() < dateTime2.getTime()) {
            result = -1;
        } else if (dateTime1.getTime() > dateTime2.getTime()) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    public void dismissDialog() {
        // Finds the dialog by tag instead of calling dismiss on itself; if it was shown under
        // another tag nothing is found and it stays open.
        Fragment fragment = getFragmentManager().findFragmentByTag(LOVELIST_FILTER);
        if (fragment != null) {
            DialogFragment df = (DialogFragment) fragment;
            df.dismiss();

        }
    }
}
