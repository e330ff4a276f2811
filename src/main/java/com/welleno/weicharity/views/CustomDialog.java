/*
 * Builds one modal dialog whose sections are all inflated up front and hidden: title, message,
 * tip, single-line input, pick list, 80-character counted input and two buttons. Callers construct
 * it, call builder() to inflate the layout and create the Dialog, chain setters that fill in text
 * and raise per-section flags, and then call show(), which turns those flags into visibility.
 * Pressing the second button runs sendData, which puts the chosen list item or the typed text into
 * a Bundle under "data" for the DataListener and decides whether the dialog closes. The inner
 * adapter draws the pick list with a check mark on the last tapped row and reports each tap back
 * so the dialog can remember the choice.
 */
package com.welleno.weicharity.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.welleno.weicharity.R;
import com.welleno.weicharity.utils.DensityUtils;
import com.welleno.weicharity.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Fluent wrapper: every setter uses views created in builder(), so builder() must run first, and
 * apart from the divider line all visibility changes wait until show().
 */
public class CustomDialog {

    /**
     * Receives the Bundle built in sendData; only the two-argument constructor sets it, so the
     * one-argument form leaves it null.
     */
    private DataListener dataListener;
    private Dialog dialog;
    private Context context;
    /**
     * Captured once at construction and read in builder() to size the dialog width.
     */
    private Display display;

    //控件
    private LinearLayout ll_parent;
    private TextView tv_title;
    private TextView tv_msg;
    private EditText et_edit,et_msgWithNum;
    private TextView tv_msg_tip;
    private LinearLayout ll_edit;
    private RoundTextView roundTv_msg;
    private RoundTextView roundTv_btn1, roundTv_btn2;//按钮
    private RelativeLayout rl_tip;
    private RelativeLayout rl_recycleView;
    private RelativeLayout rl_msgWithNum;
    private TextView tv_tip,tv_msgNum;
    private View divide_line;
    private RecyclerView recycleView;
    private DialogAdapter adapter;
    private ArrayList<String> data = new ArrayList<>();
    /**
     * rv_msg holds the text of the last tapped list row and stays null until a row is tapped;
     * sendData sends it when the counted input is not in use.
     */
    private String rv_msg = null,rv_msgNum = null;
    //标志位
    private boolean showTitle = false;
    /**
     * The show flags are read only by setLayout and sendData; setters raise them but nothing
     * lowers them, so a section once enabled stays enabled.
     */
    private boolean showMsg = false;
    private boolean showMsgTip = false;
    private boolean showEditText = false;
    private boolean showTip = false;
    private boolean showRoundMsg = false;
    private boolean showRoundBtn1 = false, showRoundBtn2 = false;//按钮
    private boolean showDivideLine = false;
    private boolean showRecycleView = false;
    private boolean showEditWithNum = false;
    /**
     * Toggled by the counter watcher to decide when trimming runs; see afterTextChanged below.
     */
    private boolean isMaxCount=false;
    /**
     * Stays -1 unless setEditTextHint supplies a type; sendData compares it with 0 and 3 to choose
     * the nickname length limit.
     */
    private int userType = -1;//用户类型


    public CustomDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public CustomDialog(Context context, DataListener dataListenerTemp) {
        this.context = context;
        this.dataListener = dataListenerTemp;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Binds every view, hides all optional sections and wraps the view in a styled Dialog. Calling
     * it again replaces every view and the Dialog, which discards earlier setter work.
     */
    public CustomDialog builder() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_custom_dialog, null);

        // 获取自定义Dialog布局中的控件
        ll_parent =  view.findViewById(R.id.ll_parent);
        tv_title =  view.findViewById(R.id.tv_title);
        tv_msg = view.findViewById(R.id.tv_msg);
        tv_msg_tip = view.findViewById(R.id.tv_msg_tip);
        et_edit = view.findViewById(R.id.et_edit);
        ll_edit = view.findViewById(R.id.ll_edit);
        roundTv_msg = view.findViewById(R.id.roundTv_msg);
        roundTv_btn1 = view.findViewById(R.id.btn1);
        roundTv_btn2 =  view.findViewById(R.id.btn2);
        rl_tip=  view.findViewById(R.id.rl_tip);
        tv_tip=  view.findViewById(R.id.tv_tip);
        divide_line = view.findViewById(R.id.divide_line);
        recycleView=view.findViewById(R.id.recycleView);
        rl_recycleView=view.findViewById(R.id.rl_recycleView);
        rl_msgWithNum=view.findViewById(R.id.rl_msgWithNum);
        tv_msgNum=view.findViewById(R.id.tv_msgNum);
        et_msgWithNum=view.findViewById(R.id.et_msgWithNum);
        //设置默认不显示
        tv_title.setVisibility(View.GONE);
        tv_msg.setVisibility(View.GONE);
        tv_msg_tip.setVisibility(View.GONE);
        ll_edit.setVisibility(View.GONE);
        roundTv_msg.setVisibility(View.GONE);
        roundTv_btn1.setVisibility(View.GONE);
        roundTv_btn2.setVisibility(View.GONE);
        rl_tip.setVisibility(View.GONE);
        divide_line.setVisibility(View.GONE);
        rl_recycleView.setVisibility(View.GONE);
        rl_msgWithNum.setVisibility(View.GONE);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.CustomDialogStyle);
        dialog.setContentView(view);
        //dialog宽度为屏幕宽度的77%
        ll_parent.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth()*0.77),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * 标题
     */
    public CustomDialog setTitle(String title) {
        showTitle = true;
        // An empty title is replaced by a placeholder; null is not equal to "", so it reaches
        // setText unchanged.
        if ("".equals(title)) {
            tv_title.setText("This is title");
        } else {
            tv_title.setText(title);
        }
        return this;
    }

    /**
     * 正文
     */
    public CustomDialog setMsg(String msg) {
        showMsg = true;
        // Only a non-empty message gets the 200 dp height cap and scrolling; the placeholder and
        // the SpannableString overload leave the height unbounded.
        if ("".equals(msg)) {
            tv_msg.setText("This is Message");
        } else {
            tv_msg.setText(msg);
            tv_msg.setMaxHeight(DensityUtils.dp2px(context,200));
            tv_msg.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        return this;
    }


    /**
     * 正文
     */
    public CustomDialog setMsg(SpannableString msgSpanableString) {
        showMsg = true;
        tv_msg.setText(msgSpanableString);
        return this;
    }

    /**
     * 正文提示信息
     */
    public CustomDialog setMsgTip(String msg) {
        showMsgTip = true;
        if ("".equals(msg)) {
            tv_msg_tip.setText("This is Message");
        } else {
            tv_msg_tip.setText(msg);
        }
        return this;
    }

    /**
     * 一个editText
     * @param hint  hint值
     */
    public CustomDialog setEditTextHint(String hint) {
        // Delegates with type -1, which in turn delegates with empty text, so every overload ends
        // in the three-argument form.
        setEditTextHint(hint, -1);
        return this;
    }

    public CustomDialog setEditTextHint(String hint, int type) {
        setEditTextHint(hint, "", type);
        return this;
    }

    /**
     * 一个editText
     * @param hint hint值
     * @param textData text值
     * @param type 用户类型
     */
    public CustomDialog setEditTextHint(String hint, String textData, int type) {
        showEditText = true;
        userType = type;
        et_edit.setHint(hint);
        et_edit.setText(textData);
        // Numeric input is switched on only for these two exact hint strings; any other hint keeps
        // the layout's input type.
        if ("请输入人数".equals(hint) || "请输入号码".equals(hint)) {
            et_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        return this;
    }

    /**
     * 编辑内容结果
     */
    public String getEditResult() {
        // Reads only the single-line input; text in the counted input reaches callers only through
        // DataListener.
        return et_edit.getText().toString();
    }

    /**
     * 提示信息
     */
    public CustomDialog setTip(String msg) {
        showTip = true;
        if ("".equals(msg)) {
            tv_tip.setText("This is tip");
        } else {
            tv_tip.setText(msg);
        }
        return this;
    }

    /**
     * 正文
     */
    public CustomDialog setRoundMsg(String msg) {
        showRoundMsg = true;
        if ("".equals(msg)) {
            roundTv_msg.setText("This is Message");
        } else {
            roundTv_msg.setText(msg);
        }
        return this;
    }

    /**
     * 分割线
     */
    public CustomDialog showDivideLine() {
        showDivideLine = true;
        // Unlike the other setters, this one makes the view visible at once as well as raising its
        // flag.
        divide_line.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 取消
     */
    public CustomDialog setButton1(String text,
                                   final View.OnClickListener listener) {
        showRoundBtn1 = true;
        if ("".equals(text)) {
            roundTv_btn1.setText("取消");
        } else {
            roundTv_btn1.setText(text);
        }

        // Button 1 always dismisses after the caller's listener runs, whatever that listener does.
        roundTv_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }
    /**
     * 确定
     */
    public CustomDialog setButton2(String text,
                                   final View.OnClickListener listener) {
        showRoundBtn2 = true;
        if ("".equals(text)) {
            roundTv_btn2.setText("确定");
        } else {
            roundTv_btn2.setText(text);
        }

        // Button 2 never dismisses by itself: sendData runs first and decides, and then the
        // caller's listener runs even when the dialog stays open.
        roundTv_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
                listener.onClick(v);
            }
        });
        return this;
    }

    /**
     * recycleView列表
     */
    public CustomDialog setRecycleView(final ArrayList<String> data) {
        showRecycleView = true;
        // Each call creates a new adapter; addList keeps the passed list itself, and the click
        // handler reads the same list, so both see any later change to it.
        adapter=new DialogAdapter(context);
        recycleView.setLayoutManager(new LinearLayoutManager(context));
        recycleView.setAdapter(adapter);
        adapter.addList(data);
        adapter.setOnItemClickListen(new DialogAdapter.onItemClickListen() {
            @Override
            public void onItemClick(View view, int postion) {
                // The id checked is that of the row's root view, which the adapter passes as the
                // clicked view.
                switch (view.getId()) {
                    case R.id.item_custom_dialog_list_ll_parent:
                        String temp=data.get(postion);
                        // showEditWithNum is read at tap time, so setEditWithNum may be called
                        // before or after this setter. With the counted input, the tapped text is
                        // also copied into that box where the user can edit it, and sendData then
                        // reads the box rather than rv_msg.
                        if(showEditWithNum){
                            et_msgWithNum.setText(temp);
                            rv_msg=temp;
                        }else{
                            rv_msg=temp;
                        }
                        break;
                }
            }
        });
        return this;
    }

    /**
     * 带数字的editText样式(限定80字)
     */
    public CustomDialog setEditWithNum() {
        showEditWithNum=true;
        initEditNumListener();
        return this;
    }

    /**
     * 设置布局
     */
    private void setLayout() {
        // Runs on every show(); it only ever makes sections visible, relying on builder() having
        // hidden them all.
        if (showTitle) {
            tv_title.setVisibility(View.VISIBLE);
        }
        if (showMsg) {
            tv_msg.setVisibility(View.VISIBLE);
        }
        if (showMsgTip) {
            tv_msg_tip.setVisibility(View.VISIBLE);
        }
        if (showEditText) {
            ll_edit.setVisibility(View.VISIBLE);
        }
        if(showRecycleView){
            rl_recycleView.setVisibility(View.VISIBLE);
        }
        if(showEditWithNum){
            rl_msgWithNum.setVisibility(View.VISIBLE);
        }

        if (showTip) {
            rl_tip.setVisibility(View.VISIBLE);
        }
        if (showRoundMsg) {
            roundTv_msg.setVisibility(View.VISIBLE);
        }
        if (showDivideLine) {
            divide_line.setVisibility(View.VISIBLE);
        }
        // The four checks below cover every button case (both, neither, only 1, only 2) and never
        // overlap.
        if (showRoundBtn1 && showRoundBtn2) {
            roundTv_btn1.setVisibility(View.VISIBLE);
            roundTv_btn2.setVisibility(View.VISIBLE);
        }
        //都不显示的时候
        if (!showRoundBtn1 && !showRoundBtn2) {
            // With neither button configured, only button 2 is shown, labelled 确定; its click
            // handler only dismisses the dialog in that case.
            roundTv_btn1.setVisibility(View.GONE);
            roundTv_btn2.setVisibility(View.VISIBLE);
            roundTv_btn2.setText("确定");
            roundTv_btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        //显示一个按钮
        if (showRoundBtn1 && !showRoundBtn2) {
            roundTv_btn1.setVisibility(View.VISIBLE);
            roundTv_btn2.setVisibility(View.GONE);
        }
        if (!showRoundBtn1 && showRoundBtn2) {
            roundTv_btn1.setVisibility(View.GONE);
            roundTv_btn2.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示dialog
     */
    public void show() {
        // Visibility is settled before the dialog is shown, so the first drawn frame already has
        // the final layout.
        setLayout();
        dialog.show();
    }

    /**
     * 发送数据回调
     */
    private void sendData(){
        // List mode takes precedence over the single-line input when both flags are set; with
        // neither flag, the method only dismisses.
        if(showRecycleView){
            Bundle bundle = new Bundle();
            // With the counted input, non-blank text is sent untrimmed and the dialog closes;
            // blank text sends "" and the dialog stays open for another try.
            if(showEditWithNum){
                if(!"".equals(et_msgWithNum.getText().toString().trim())){
                    bundle.putString("data", et_msgWithNum.getText().toString());
                    dataListener.getData(bundle);
                    dialog.dismiss();
                    return;
                }else {
                    bundle.putString("data", "");
                    dataListener.getData(bundle);
                    return;
                }
            }else{
                // Without the counted input, list mode always reaches the final dismiss, sending
                // "" if no row was tapped.
                if(rv_msg!=null){
                    bundle.putString("data",rv_msg);
                }else {
                    bundle.putString("data", "");
                }
                dataListener.getData(bundle);
            }
        }else if(showEditText){
            Bundle bundle = new Bundle();
            // Blank single-line input sends "" and returns early, leaving the dialog open.
            if(TextUtils.isEmpty(et_edit.getText().toString().trim())){
                bundle.putString("data", "");
                dataListener.getData(bundle);
                return;
            }else {
                bundle.putString("data",et_edit.getText().toString());
                dataListener.getData(bundle);
            }
            // The text has already been sent; these title-specific checks only keep the dialog
            // open when the trimmed length is out of range: the first title allows at most 10, the
            // nickname title 10 for userType 0 or 3 and 30 otherwise, and the contact title
            // requires exactly 11. For example, userType 3 with 12 characters under the nickname
            // title gives 12 > 10, so it returns and the dialog stays open.
            if((tv_title.getText().toString().equals("修改个性签名") && et_edit.getText().toString().trim().length()>10)
                    || (tv_title.getText().toString().equals("修改昵称") && (userType==0 ||userType==3
                    ? et_edit.getText().toString().trim().length()>10 : et_edit.getText().toString().trim().length()>30))
                    || (tv_title.getText().toString().equals("修改联系方式") && et_edit.getText().toString().trim().length()!=11)
                    ){
                return;
            }
        }
        dialog.dismiss();
    }

    /**
     * 监听器，传值回去
     */
    public interface DataListener{
        /**
         * Called with a Bundle that always holds one string under "data", possibly empty.
         */
        public void getData(Bundle data);
    }

    private void initEditNumListener(){
        // The counter is drawn as HTML, with the current count in orange and the limit of 80 in
        // gray, starting from 0.
        tv_msgNum.setText( Html.fromHtml("<font color='#ff7d0f'>"+0+"</font><font color='#909090'>/80</font>"));
        et_msgWithNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter is redrawn before any trimming; after a trim, setText fires this
                // watcher again and redraws it with the shortened count.
                int length=editable.length();
                tv_msgNum.setText(Html.fromHtml("<font color='#ff7d0f'>"+length+"</font><font color='#909090'>/80</font>"));
                if(length==79){
                    isMaxCount=true;
                }
                if(length>=80 && isMaxCount){
                    isMaxCount=false;
                }
                // Trimming runs only while isMaxCount is false. The flag is set on reaching 79
                // characters and cleared at 80 or more, so going past 80 removes the excess
                // characters just before the cursor.
                if(length>80 && !isMaxCount){
                    // Deletes the overflow just before the cursor. For example, 78 characters plus
                    // a 5-character paste at the end gives length 83 with the cursor at 83, so the
                    // range 83 - 3 = 80 to 83 is removed, leaving the first 80.
                    editable.delete(et_msgWithNum.getSelectionStart() - (length - 80), et_msgWithNum.getSelectionEnd());
                    // The cursor index is taken after the deletion and restored after setText, so
                    // the cursor stays where the overflow was removed.
                    int tempSelection = et_msgWithNum.getSelectionEnd();
                    // setText runs this watcher again with the shortened text, which is already
                    // within 80, so nothing more is trimmed.
                    et_msgWithNum.setText(editable);
                    et_msgWithNum.setSelection(tempSelection);//恢复光标位置
                    ToastUtils.shortToast(context,"已达到最大字数(80字)~");
                }
            }
        });
    }

    /**
     * Recycler的adapter设置
     */
    static class DialogAdapter extends RecyclerView.Adapter<DialogAdapter.MyViewHolder>{

        Context context;
        ArrayList<String> data=new ArrayList<>();
        onItemClickListen onItemClickListen;
        /**
         * -1 means no row is checked yet.
         */
        int mpos=-1;

        public interface onItemClickListen{
            public void onItemClick(View view, int postion);
        }

        public void setOnItemClickListen(onItemClickListen onItemClickListen){
            this.onItemClickListen=onItemClickListen;
        }

        public DialogAdapter(Context context){
            this.context=context;
        }

        public void addList(ArrayList<String> data){
            // Keeps the caller's list reference and redraws every row.
            this.data=data;
            notifyDataSetChanged();
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            private LinearLayout ll_parent;
            private ImageView iv_gou;
            private TextView tv_content;

            public MyViewHolder(View itemView) {
                super(itemView);
                ll_parent=itemView.findViewById(R.id.item_custom_dialog_list_ll_parent);
                tv_content=itemView.findViewById(R.id.item_custom_dialog_list_tv_content);
                iv_gou=itemView.findViewById(R.id.item_custom_dialog_list_iv_gou);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(
                    LayoutInflater.from(context).inflate(
                            R.layout.item_custom_dialog_list,parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Only the row at mpos shows the filled check icon; every other row shows the plain
            // icon.
            if(position==mpos){
                holder.iv_gou.setImageResource( R.drawable.icon_thank_complete);
            }else {
                holder.iv_gou.setImageResource(R.drawable.icon_thank_complete_normal);
            }
            holder.tv_content.setText(data.get(position));
            // The listener captures the bound position: a tap stores it in mpos, redraws every row
            // to move the check mark, and then reports the row's root view and its current layout
            // position.
            holder.ll_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mpos=position;
                    notifyDataSetChanged();
                    onItemClickListen.onItemClick(holder.ll_parent,holder.getLayoutPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count is the size of the list last passed to addList, or 0 before addList is
            // called.
            return data.size();
        }
    }
}
