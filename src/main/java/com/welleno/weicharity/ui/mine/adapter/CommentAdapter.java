/*
 * Binds a list of CommentInfo entries to RecyclerView rows that show only each entry's name. The
 * row layout is fixed when the adapter is built, and the protected constructor lets subclasses
 * reuse the same binding with another layout, as long as that layout has a TextView with id
 * item_intro_tv_name.
 */
package com.welleno.weicharity.ui.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welleno.weicharity.R;
import com.welleno.weicharity.bean.CommentInfo;

import java.util.List;

/**
 * Comment rows of a profile's introduction page: each entry's name, from the caller's list.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.MyViewHolder> {
    private Context context;
    private List<CommentInfo> list;
    private final int layout;

    public CommentAdapter(Context context, List<CommentInfo> list) {
        this(context, list, R.layout.item_intro_comment);
    }

    /** Rows of another layout with the same name view. */
    protected CommentAdapter(Context context, List<CommentInfo> list, int layout) {
        this.context = context;
        this.list = list;
        this.layout = layout;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tv_name.setText(list.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before data arrives, and
        // onBindViewHolder is never called on it.
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The name view is looked up once per holder, so rebinding a recycled row only sets
            // its text.
            tv_name = (TextView) itemView.findViewById(R.id.item_intro_tv_name);
        }
    }
}
