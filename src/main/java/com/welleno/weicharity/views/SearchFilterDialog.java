/*
 * Shows a bottom-anchored filter sheet where the user picks a type, a state and an optional date
 * range, then hands the choice back through CallBack. Arguments read in onCreateView seed the
 * fields, views are wired in initView, and onStart colours the buttons once the views exist. Every
 * selection goes through changeTextViewState, which both restyles a button group and writes type
 * or state, so the UI and the fields stay in step. On confirm the dates are read back from the
 * text views and passed with type and state to the registered callback before the sheet is
 * dismissed.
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

public class SearchFilterDialog extends DialogFragment implements View.OnClickListener {

    public static final String SEARCH_FILTER = "search_filter";
    /**
     * Type code matching changeTextViewState: -1 for all, 0 and 1 for the two specific buttons;
     * the field is overwritten from the arguments in getData.
     */
    private Integer type = -1;
    /**
     * State code: 0 for all, 1 and 2 for the two specific buttons.
     */
    private Integer state = 0;
    private int backGray;
    private int backTheme;
    private int textGray;
    private int textWhite;
    /**
     * Chosen dates as yyyy-MM-dd text; an empty string means no bound, which showTimePicker relies
     * on to skip its order check.
     */
    private String begintime;
    private String endtime;
    private String comeFrom;
    private RoundTextView tv_type_all;
    private RoundTextView tv_type_help;
    private RoundTextView tv_type_activity;
    private RoundTextView tv_state_all;
    private RoundTextView tv_state_doing;
    private RoundTextView tv_state_finish;
    private RoundTextView tv_reset;
    private RoundTextView tv_confirm;
    private TextView tv_beginTime;
    private TextView tv_endTime;
    private RelativeLayout rl_type_all;
    private RelativeLayout rl_type_help;
    private RelativeLayout rl_type_activity;
    private RelativeLayout rl_state_all;
    private RelativeLayout rl_state_doing;
    private RelativeLayout rl_state_finish;
    private RelativeLayout rl_beginTime;
    private RelativeLayout rl_endTime;
    private RelativeLayout rl_close;

    /**
     * Receives the result on confirm; it must be set before the confirm button is tapped, since
     * onClick calls it without a check.
     */
    private CallBack mCallBack;

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * The colour fields are loaded here, before any highlighting, because changeTextViewState
     * paints with them and they are still zero until this runs. The view fields are already bound
     * at this point since onCreateView runs before onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        backTheme = getResources().getColor(R.color.themeColor);
        textWhite = getResources().getColor(R.color.colorWhite);
        backGray = getResources().getColor(R.color.little_gray_background);
        textGray = getResources().getColor(R.color.colorGray);

        //when we first in the dialog,about active type
        if (type == -1) {
            // Replays the stored codes as button labels so the incoming selection is highlighted;
            // a code outside the listed values leaves its whole group unhighlighted.
            changeTextViewState("类型-全部");
        } else if (type == 0) {
            changeTextViewState("类型-大病求助");
        } else if (type == 1) {
            changeTextViewState("类型-爱心活动");
        }

        //when we first in the dialog,about state
        if (state == 0) {
            changeTextViewState("状态-全部");
        } else if (state == 1) {
            changeTextViewState("状态-进行中");
        } else if (state == 2) {
            changeTextViewState("状态-已结束");
        }
        // Restores the date bounds taken from the arguments into their labels.
        tv_beginTime.setText(begintime);
        tv_endTime.setText(endtime);
    }

    /**
     * Expected argument keys are type, state, beginTime, endTime and comeFrom, all read in
     * getData.
     */
    public static SearchFilterDialog getInstance(Bundle bundle) {
        SearchFilterDialog dialog = new SearchFilterDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // request a window without the title on it
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature has to be requested before the content view is inflated, so this setup
        // precedes the inflate call.
        getDialog().getWindow().setWindowAnimations(R.style.ActionSheetDialogAnimation);
        View rootView = inflater.inflate(R.layout.fragment_dialog_search_filter, container);
        rl_close = Utils.findViewsById(rootView, R.id.search_filter_rl_close);
        rl_close.setOnClickListener(this);
        /**
         * adjust window location
         */
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Bottom gravity with full width makes the dialog sit along the bottom edge like a sheet.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Arguments must be read before initView, which branches on comeFrom.
        getData();
        initView(rootView);
        return rootView;
    }

    /**
     * Binds every view field and routes all option, date, reset and confirm clicks to this
     * fragment's onClick.
     */
    private void initView(View rootView) {
        rl_state_all = Utils.findViewsById(rootView, R.id.search_filter_rl_state_all);
        rl_state_doing = Utils.findViewsById(rootView, R.id.search_filter_rl_state_doing);
        rl_state_finish = Utils.findViewsById(rootView, R.id.search_filter_rl_state_finish);
        rl_type_all = Utils.findViewsById(rootView, R.id.search_filter_rl_type_all);
        rl_type_help = Utils.findViewsById(rootView, R.id.search_filter_rl_type_help);
        rl_type_activity = Utils.findViewsById(rootView, R.id.search_filter_rl_type_activity);
        rl_beginTime = Utils.findViewsById(rootView, R.id.search_filter_rl_beginTime);
        rl_endTime = Utils.findViewsById(rootView, R.id.search_filter_rl_endTime);
        tv_state_all = Utils.findViewsById(rootView, R.id.search_filter_tv_state_all);
        tv_state_doing = Utils.findViewsById(rootView, R.id.search_filter_tv_state_doing);
        tv_state_finish = Utils.findViewsById(rootView, R.id.search_filter_tv_state_finish);
        tv_type_all = Utils.findViewsById(rootView, R.id.search_filter_tv_type_all);
        tv_type_help = Utils.findViewsById(rootView, R.id.search_filter_tv_type_help);
        tv_type_activity = Utils.findViewsById(rootView, R.id.search_filter_tv_type_activity);
        tv_beginTime = Utils.findViewsById(rootView, R.id.search_filter_tv_beginTime);
        tv_endTime = Utils.findViewsById(rootView, R.id.search_filter_tv_endTime);
        tv_reset = Utils.findViewsById(rootView, R.id.search_filter_tv_reset);
        tv_confirm = Utils.findViewsById(rootView, R.id.search_filter_tv_confirm);
        rl_state_all.setOnClickListener(this);
        rl_state_doing.setOnClickListener(this);
        rl_state_finish.setOnClickListener(this);
        rl_type_all.setOnClickListener(this);
        rl_type_help.setOnClickListener(this);
        rl_type_activity.setOnClickListener(this);
        rl_beginTime.setOnClickListener(this);
        rl_endTime.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        //if come from search or dynamic
        if ("搜索".equals(comeFrom)) {
            // For either of the two recognised comeFrom values the activity button gets the same
            // label; any other value keeps the layout text.
            tv_type_activity.setText("爱心活动");
        } else if ("动态".equals(comeFrom)) {
            tv_type_activity.setText("爱心活动");
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so an argument bundle without type selects type 0
     * rather than the all option; missing strings stay null.
     */
    private void getData() {
        Bundle bundle = getArguments();
        type = bundle.getInt("type");
        state = bundle.getInt("state");
        begintime = bundle.getString("beginTime");
        endtime = bundle.getString("endTime");
        comeFrom = bundle.getString("comeFrom");
    }

    @Override
    public void onClick(View v) {
        // Option buttons only update type or state through changeTextViewState; nothing leaves the
        // dialog until confirm.
        switch (v.getId()) {
            //state
            case R.id.search_filter_rl_state_all:
                changeTextViewState("状态-全部");
                break;
            case R.id.search_filter_rl_state_doing:
                changeTextViewState("状态-进行中");
                break;
            case R.id.search_filter_rl_state_finish:
                changeTextViewState("状态-已结束");
                break;
            case R.id.search_filter_rl_close:
                dismissDialog();
                break;
            //type
            case R.id.search_filter_rl_type_all:
                changeTextViewState("类型-全部");
                break;
            case R.id.search_filter_rl_type_help:
                changeTextViewState("类型-大病求助");
                break;
            case R.id.search_filter_rl_type_activity:
                changeTextViewState("类型-爱心活动");
                break;
            case R.id.search_filter_rl_beginTime:
                showTimePicker(tv_beginTime);
                break;
            case R.id.search_filter_rl_endTime:
                showTimePicker(tv_endTime);
                break;
            case R.id.search_filter_tv_reset:
                // Clears both codes and both dates; the empty strings let the next date pick skip
                // the order check. The two calls below reset the highlighting and set the same
                // codes again.
                type = -1;
                state = 0;
                begintime = "";
                endtime = "";
                changeTextViewState("状态-全部");
                changeTextViewState("类型-全部");
                tv_beginTime.setText("");
                tv_endTime.setText("");
                break;
            case R.id.search_filter_tv_confirm:
                // pass the chosen filter back to the caller
                begintime = tv_beginTime.getText().toString();
                endtime = tv_endTime.getText().toString();
                mCallBack.getChooseData(type, state, begintime, endtime);
                dismissDialog();
                break;
        }
    }

    /**
     * Works in two passes: first greys every button of the group whose prefix the label contains,
     * then highlights the one exact match and records its code. For example "状态-进行中" contains the
     * state prefix, so all three state buttons turn grey, then the in-progress button gets the
     * theme colour and state becomes 1. A label with neither prefix changes nothing.
     */
    private void changeTextViewState(String btn) {
        if (btn.contains("状态")) {
            tv_state_all.setTextColor(textGray);
            tv_state_all.getDelegate().setBackgroundColor(backGray);
            tv_state_doing.setTextColor(textGray);
            tv_state_doing.getDelegate().setBackgroundColor(backGray);
            tv_state_finish.setTextColor(textGray);
            tv_state_finish.getDelegate().setBackgroundColor(backGray);
        } else if (btn.contains("类型")) {
            tv_type_all.setTextColor(textGray);
            tv_type_all.getDelegate().setBackgroundColor(backGray);
            tv_type_help.setTextColor(textGray);
            tv_type_help.getDelegate().setBackgroundColor(backGray);
            tv_type_activity.setTextColor(textGray);
            tv_type_activity.getDelegate().setBackgroundColor(backGray);
        }

        // Only exact labels match; a label that has a prefix but no exact case leaves its group
        // all grey without changing the code.
        switch (btn) {
            case "状态-全部":
                tv_state_all.setTextColor(textWhite);
                tv_state_all.getDelegate().setBackgroundColor(backTheme);
                state = 0;
                break;
            case "状态-进行中":
                tv_state_doing.setTextColor(textWhite);
                tv_state_doing.getDelegate().setBackgroundColor(backTheme);
                state = 1;
                break;
            case "状态-已结束":
                tv_state_finish.setTextColor(textWhite);
                tv_state_finish.getDelegate().setBackgroundColor(backTheme);
                state = 2;
                break;
            case "类型-全部":
                tv_type_all.setTextColor(textWhite);
                tv_type_all.getDelegate().setBackgroundColor(backTheme);
                type = -1;
                break;
            case "类型-大病求助":
                tv_type_help.setTextColor(textWhite);
                tv_type_help.getDelegate().setBackgroundColor(backTheme);
                type = 0;
                break;
            case "类型-爱心活动":
                tv_type_activity.setTextColor(textWhite);
                tv_type_activity.getDelegate().setBackgroundColor(backTheme);
                type = 1;
                break;
        }
    }

    /**
     * Opens a date picker over the dialog window and writes the chosen date into the given label
     * only if it keeps the range ordered. The label's id decides whether the begin or end bound is
     * checked and stored.
     */
    private void showTimePicker(final TextView tv_time) {
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = getTime(date);
                switch (tv_time.getId()) {
                    case R.id.search_filter_tv_beginTime:
                        // The begin date must be strictly earlier than a set end date;
                        // compareTwoDate returning 0 for the same day also rejects it, and the
                        // label keeps its old text.
                        if (!endtime.equals("") && compareTwoDate(endtime, time) <= 0) {
                            ToastUtils.shortToast(getActivity(), "开始时间须早于结束时间");
                            return;
                        }
                        begintime = time;
                        break;
                    case R.id.search_filter_tv_endTime:
                        // Mirror check for the end date: a set begin date must come strictly
                        // before it, so an equal day is rejected too.
                        if (!begintime.equals("") && compareTwoDate(begintime, time) >= 0) {
                            ToastUtils.shortToast(getActivity(), "结束时间须晚于开始时间");
                            return;
                        }
                        endtime = time;
                        break;
                }
                tv_time.setText(time);
            }
        }).setTitleBgColor(getResources().getColor(R.color.colorWhite))
                .setCancelColor(Color.parseColor("#909090"))
                .setSubmitColor(getResources().getColor(R.color.themeColor))
                .setDividerColor(getResources().getColor(R.color.colorWhite))
                .setTextColorCenter(getResources().getColor(R.color.themeColor))
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDecorView((ViewGroup) getDialog().getWindow().getDecorView())
                .build();
        // The picker opens on today, not on the date already in the label.
        pvTime.setDate(Calendar.getInstance());

        pvTime.show();
    }

    /**
     * Formats with the yyyy-MM-dd pattern, the same one compareTwoDate parses, so strings produced
     * here round-trip through that comparison.
     */
    public String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * @return -1 if DateStr1 is earlier than DateStr2, 1 if later, 0 if equal
     */
    @SuppressLint("SimpleDateFormat")
    private int compareTwoDate(String DateStr1, String DateStr2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date dateTime1 = null;
        Date dateTime2 = null;
        try {
            dateTime1 = df.parse(DateStr1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            dateTime2 = df.parse(DateStr2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime1.getTime() < dateTime2.getTime() ? -1 : dateTime1.getTime() > dateTime2.getTime() ? 1 : 0;
    }

    public void dismissDialog() {
        // Dismisses through the fragment found under SEARCH_FILTER, so the caller has to show this
        // dialog with that tag; if nothing is registered under it, the call does nothing.
        Fragment prev = getFragmentManager().findFragmentByTag(SEARCH_FILTER);
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }
    }

    public interface CallBack {
        /**
         * Receives the codes set by changeTextViewState and the label texts, where an empty string
         * means that date bound was not chosen.
         */
        void getChooseData(Integer type, Integer state, String begintime, String endtime);
    }
}
