/*
 * Shows an editable list of rule rows, where the row flagged "last" marks the end of the list. A
 * row's control button either appends a new empty row or deletes the final row, and it resets the
 * flags so exactly one row ends up marked last. Row taps are forwarded to two listeners: the
 * holder's OnItemClickListener and the adapter's own onItemClickListen interface. The list is
 * supplied by addList and changed in place by these clicks.
 */
package com.welleno.weicharity.ui.issue.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welleno.weicharity.R;
import com.welleno.weicharity.bean.RulesInfo;
import com.welleno.weicharity.listener.OnItemClickListener;
import com.welleno.weicharity.views.Utils;

import java.util.ArrayList;

/**
 * 创建项目时输入项目规则adapter
 */

public class IssueRulesAdapter extends RecyclerView.Adapter<IssueRulesAdapter.MyViewHolder> {

    /**
     * Public and replaced wholesale by addList; the clicks below mutate this same list object.
     */
    public ArrayList<RulesInfo> data = new ArrayList<>();
    private Context context;
    private Activity activity;
    private String MaxNum;
    public int picMaxNum;
    private int picNum;
    private OnItemClickListener onItemClickListener;
    /**
     * Required for row taps: rl_parent's listener calls it with no null check, so
     * setOnItemClickListen must be called first.
     */
    onItemClickListen onItemClickListen;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemClickListen(IssueRulesAdapter.onItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    public IssueRulesAdapter(Context context) {
        this.context = context;
        // The cast means the adapter must be built with an Activity context.
        this.activity = (Activity) context;

    }

    public void addList(ArrayList<RulesInfo> projectInfoList) {
        // Keeps the caller's list instead of copying it, so later row edits show up in the
        // caller's list as well.
        this.data = projectInfoList;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout
                .item_issue_org_name, parent, false), onItemClickListener);
        return holder;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.i("kestrel", "position=" + position);
        // The divider is hidden only under the final row.
        if (position == getItemCount() - 1) {
            holder.divide_line.setVisibility(View.GONE);
        } else {
            holder.divide_line.setVisibility(View.VISIBLE);
        }
        // A last row shows the minus icon unless it is also the first row, so a single-row list
        // always shows plus and its row cannot be deleted.
        if (data.get(position).isLast()) {
            holder.iv_control.setImageResource(R.drawable.icon_release_less);
            if (position == 0) {
                holder.iv_control.setImageResource(R.drawable.icon_release_plus);
                holder.tv_name.setText(data.get(position).getName());
            } else {
                holder.tv_name.setText(data.get(position).getName());
            }
        } else {
            holder.iv_control.setImageResource(R.drawable.icon_release_plus);
            holder.tv_name.setText(data.get(position).getName());
        }

        holder.rl_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was captured at bind time; notifyDataSetChanged rebinds every row
                // afterwards, so positions stay current. Example with flags [F,F,T]: tapping row 2
                // removes it and marks the new end, giving [F,T]. Tapping row 0 clears every flag
                // and appends a last row, giving [F,F,F,T].
                if (data.get(position).isLast() && position != 0) {
                    data.remove(position);
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setLast(false);
                    }
                    // Removal happens only when position is not 0, so at least one row remains and
                    // this index is valid.
                    data.get(data.size() - 1).setLast(true);
                } else {
                    // Any control tap that is not a deletion appends at the end, whatever row was
                    // tapped.
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setLast(false);
                    }
                    RulesInfo rulesInfo = new RulesInfo();
                    rulesInfo.setLast(true);
                    data.add(rulesInfo);
                }
                notifyDataSetChanged();
            }
        });
        holder.rl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the holder first, which reports getAdapterPosition; the second
                // listener gets getLayoutPosition.
                holder.onClick(v);
                onItemClickListen.onItemClick(holder.rl_parent, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout rl_parent;
        private RelativeLayout rl_control;
        private RelativeLayout rl_choose;
        private ImageView iv_control;
        private TextView tv_name;
        private View divide_line;
        /**
         * Set from the adapter's listener when the holder is created; a later
         * setOnItemClickListener call does not reach holders already made.
         */
        private OnItemClickListener mOnItemClickListener;

        public MyViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            mOnItemClickListener = onItemClickListener;
            rl_parent = Utils.findViewsById(itemView, R.id.item_issue_rules_parent);
            rl_control = Utils.findViewsById(itemView, R.id.item_issue_orgName_rl_control);
            rl_choose = Utils.findViewsById(itemView, R.id.item_issue_orgName_rl_choose);
            iv_control = Utils.findViewsById(itemView, R.id.item_issue_orgName_iv_control);
            tv_name = Utils.findViewsById(itemView, R.id.item_issue_orgName_tv_name);
            divide_line = Utils.findViewsById(itemView, R.id.item_issue_orgName_divide_line);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface onItemClickListen {
        void onItemClick(View view, int position);
    }
}
