/*
 * Shows a grid of square picture tiles built from a list of image paths, with an optional trailing
 * add tile, and starts permission checks and the Matisse-based picture selector when the add tile
 * is tapped. addList stores the caller's list and triggers a full rebind. Each onBindViewHolder
 * call sizes the tile, picks between the add tile and a picture with a delete button, and
 * recomputes picNum, which the click handler later passes to the selector. Delete taps, and add
 * taps in multiple mode, go to the onItemClickListen callback with the holder's current position.
 * Row taps go to the separate OnItemClickListener.
 */
package com.welleno.weicharity.ui.mine.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welleno.weicharity.R;
import com.welleno.weicharity.constant.Constants;
import com.welleno.weicharity.listener.OnItemClickListener;
import com.welleno.weicharity.permission.PermissionsActivity;
import com.welleno.weicharity.permission.PermissionsChecker;
import com.welleno.weicharity.utils.MatisseImageSelectorUtils;
import com.welleno.weicharity.utils.ToastUtils;
import com.welleno.weicharity.views.Utils;

import java.util.ArrayList;
import java.util.List;

public class PicSelectorAdapterCopy extends RecyclerView.Adapter<PicSelectorAdapterCopy.MyViewHolder>{
    private Context context;
    private List<String> data = new ArrayList<>();
    /**
     * Read once when the adapter is created. Unless setWidth is non-zero, tiles are sized from
     * this value.
     */
    private int screenwidth = Constants.VmWidth;
    private OnItemClickListener onItemClickListener;
    /**
     * Upper limit on pictures. It seeds picNum and picks the numeral that the limit toast shows.
     */
    public int picMaxNum;
    /**
     * Constructors that take a tip set 1. The others set 2. getItemCount returns a single row for
     * type 1.
     */
    private int type = 1;//1 文字展示类型     2.单图展示
    /**
     * Remaining free slots. Every bind recomputes it, and it caps how many pictures the selector
     * may return.
     */
    private int picNum;//添加图片数量
    private String tip;//提示文字
    private Activity activity;
    /**
     * When non-zero, it replaces the computed tile side length in onBindViewHolder.
     */
    private int setWidth = 0;
    private boolean isMultiple = false;//是否是可以多选
    private boolean isCanEdit = true;//是否可编辑  默认可编辑
    /**
     * Filled in the holder constructor, so it is set by the time any tile can be tapped.
     */
    private String MaxNum;
    /**
     * Both permissions are checked before the selector opens. If either is missing,
     * PermissionsActivity is started with REQUEST_CODE so the host activity can recognise the
     * result.
     */
    public static final String[] PERMISSIONS1 = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,} ;
    public final int REQUEST_CODE = 998;
    /**
     * Receives delete taps, and add taps when isMultiple is true. It is called without a null
     * check.
     */
    onItemClickListen onItemClickListen;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemClickListen(PicSelectorAdapterCopy.onItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    //构造函数
    public PicSelectorAdapterCopy(Context context,int picMaxNum) {//context：上下文   picMaxNum：图片展示最大数
        // The context is cast to Activity, so any other Context throws ClassCastException. The
        // activity is needed to start the permission request and the selector.
        this.context = context;
        this.picMaxNum = picMaxNum;
        this.picNum = picMaxNum;
        this.type = 2;
        this.activity = (Activity) context;
    }

    //构造函数
    public PicSelectorAdapterCopy(Context context,int picMaxNum,String tip) {//context：上下文   picMaxNum：图片展示最大数  tip:角标提示
        this.context = context;
        this.picMaxNum = picMaxNum;
        this.picNum = picMaxNum;
        this.tip = tip;
        // Type 1 makes every holder show the tip text in the theme colour.
        this.type = 1;
        this.activity = (Activity) context;
    }

    //构造函数
    public PicSelectorAdapterCopy(Context context,int picMaxNum,String tip,int setWidth) {//context：上下文   picMaxNum：图片展示最大数  tip:角标提示
        this.context = context;
        this.picMaxNum = picMaxNum;
        this.picNum = picMaxNum;
        this.tip = tip;
        this.setWidth = setWidth;
        this.type = 1;
        this.activity = (Activity) context;
    }


    //构造函数
    public PicSelectorAdapterCopy(Context context,int picMaxNum,String tip,boolean isMultiple) {//context：上下文   picMaxNum：图片展示最大数  tip:角标提示
        this.context = context;
        this.picMaxNum = picMaxNum;
        this.picNum = picMaxNum;
        this.tip = tip;
        // With isMultiple true, an add tap also calls onItemClickListen before the selector opens.
        this.isMultiple = isMultiple;
        this.type = 1;
        this.activity = (Activity) context;
    }

    //构造函数
    public PicSelectorAdapterCopy(Context context,int picMaxNum,boolean isCanEdit) {//context：上下文   picMaxNum：图片展示最大数  isCanEdit:是否可编辑
        this.context = context;
        this.picMaxNum = picMaxNum;
        this.picNum = picMaxNum;
        // With isCanEdit false there is no add tile or delete button, and tapping a picture does
        // nothing.
        this.isCanEdit = isCanEdit;
        this.type = 2;
        this.activity = (Activity) context;
    }

    public void addList(List<String> data){//图片路径
        // The list is kept by reference, so later changes the caller makes to it appear on the
        // next rebind.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public PicSelectorAdapterCopy.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder= new PicSelectorAdapterCopy.MyViewHolder(LayoutInflater.from(
                context).inflate(R.layout.aaa,parent,
                false),onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(final PicSelectorAdapterCopy.MyViewHolder holder, final int position) {
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) holder.rl_item.getLayoutParams();
        holder.rl_item.getLayoutParams();
        if (setWidth!=0){
            lParams.width = setWidth;
            lParams.height = setWidth;
        } else {
            // Four tiles share the width minus 80. For example, a width of 1080 gives (1080 - 80)
            // / 4 = 250 for both sides, rounded down by integer division.
            lParams.width = (screenwidth - 80)/4;
            lParams.height = (screenwidth - 80)/4;
        }
        holder.rl_item.setLayoutParams(lParams);
        // The index one past the last path is the add tile. getItemCount only produces it for
        // editable type 2 adapters.
        if (position == data.size()){
            if (!isCanEdit){
                holder.rl_add.setVisibility(View.GONE);
                holder.iv_delete.setVisibility(View.GONE);
                Glide.with(context).load(data.get(position)).error(R.drawable.bg_pic_empty_1_1).into(holder.iv_icon);
            }else {
                holder.iv_delete.setVisibility(View.GONE);
                // Replaces any picture left in the recycled view, so the add tile shows no earlier
                // image.
                holder.iv_icon.setImageResource(R.drawable.touming);
                holder.rl_add.setVisibility(View.VISIBLE);
            }
        }else {
            if (!isCanEdit){
                holder.rl_add.setVisibility(View.GONE);
                holder.iv_delete.setVisibility(View.GONE);
            }else {
                holder.rl_add.setVisibility(View.GONE);
                holder.iv_delete.setVisibility(View.VISIBLE);
            }
            Glide.with(context).load(data.get(position)).error(R.drawable.bg_pic_empty_1_1).into(holder.iv_icon);
        }
        // With a limit of 9 and 3 paths, 6 slots remain. At 0, tapping the add tile shows the
        // limit toast instead of opening the selector.
        picNum = picMaxNum - data.size();

        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("positon==============",position+"");
                // getLayoutPosition reads the holder's current place, not the bound position that
                // may be stale. The full rebind then recomputes positions and picNum.
                onItemClickListen.onItemClick(holder.iv_delete,holder.getLayoutPosition());
                notifyDataSetChanged();
            }
        });
        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanEdit){//可编辑
                    PermissionsChecker mPermissionsChecher = new PermissionsChecker(activity);
                    // If a permission is missing, only the request is made, and the selector does
                    // not open on this tap.
                    if (mPermissionsChecher.lacksPermissions(PERMISSIONS1)) {
                        PermissionsActivity.startActivityForResult(activity, REQUEST_CODE, PERMISSIONS1);
                    } else {
                        if (picNum==0){
                            ToastUtils.shortToast(context,"最多只能上传"+MaxNum+"张照片！");
                        }else {
                            if (isMultiple){
                                onItemClickListen.onItemClick(holder.iv_icon,holder.getLayoutPosition());
                            }
                            MatisseImageSelectorUtils.start(activity, picNum);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // For editable type 2, an empty or null list gives 1, which is only the add tile, and 3
        // paths give 4. Read-only type 2 gives exactly the path count, so 3 paths give 3.
        if (type==2){
            if (!isCanEdit){
                return data.size();
            }else {
                return data == null ? 1 : (data.size()==0?1:data.size()+1);
            }
        }else {
            return 1;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private OnItemClickListener mOnItemClickListener;
        ImageView iv_icon;
        ImageView iv_delete;
        RelativeLayout rl_item;
        RelativeLayout rl_add;
        TextView tv_tip;
        public MyViewHolder(View itemView,OnItemClickListener onItemClickListener) {
            super(itemView);
            mOnItemClickListener= onItemClickListener;
            iv_icon = Utils.findViewsById(itemView, R.id.item_gv_iv_pic);
            iv_delete = Utils.findViewsById(itemView, R.id.item_gv_iv_delete);
            rl_item = Utils.findViewsById(itemView,R.id.item_gv_rl);
            rl_add = Utils.findViewsById(itemView,R.id.item_gv_add);
            tv_tip = Utils.findViewsById(itemView,R.id.item_gv_tip);
            // A tap on the whole row sends the adapter position to the OnItemClickListener passed
            // in at creation, if one was set.
            itemView.setOnClickListener(this);
            if (type==1){
                tv_tip.setText(tip);
                tv_tip.setTextColor(ContextCompat.getColor(context,R.color.themeColor));
            }
            // Chinese numeral for picMaxNum, used in the limit toast. Only 1 to 10 are mapped.
            // Other values use the plain number.
            switch (picMaxNum){
                case 1:
                    MaxNum = "一";
                    break;
                case 2:
                    MaxNum = "二";
                    break;
                case 3:
                    MaxNum = "三";
                    break;
                case 4:
                    MaxNum = "四";
                    break;
                case 5:
                    MaxNum = "五";
                    break;
                case 6:
                    MaxNum = "六";
                    break;
                case 7:
                    MaxNum = "七";
                    break;
                case 8:
                    MaxNum = "八";
                    break;
                case 9:
                    MaxNum = "九";
                    break;
                case 10:
                    MaxNum = "十";
                    break;
                default:
                    MaxNum = String.valueOf(picMaxNum);
                    break;
            }

        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener!=null){
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface onItemClickListen {
        void onItemClick(View view, int position);
    }

}
