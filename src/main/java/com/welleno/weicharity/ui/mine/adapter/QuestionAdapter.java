/*
 * Lists question types by name and, when a row is tapped, starts QuestionActivity1 with that
 * type's id in the "questionTypeId" extra. addList can swap in a new list, which redraws every
 * row. Binding and the click handler both read the current list field, so after a swap, taps also
 * go to the new entries.
 */
package com.welleno.weicharity.ui.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welleno.weicharity.R;
import com.welleno.weicharity.bean.CommentInfo;
import com.welleno.weicharity.ui.mine.activity.QuestionActivity1;

import java.util.List;

/**
 * The question types of the help page. Tapping one opens its questions (QuestionActivity1 with
 * the type's id as "questionTypeId").
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.MyViewHolder> {
    private Context context;
    private List<CommentInfo> list;

    public QuestionAdapter(Context context, List<CommentInfo> list) {
        this.context = context;
        this.list = list;
    }

    /** Shows the given list; the caller passes its own list, already refilled. */
    public void addList(List<CommentInfo> list) {
        this.list = list;
        // notifyDataSetChanged rebinds all rows, since the new list is not compared with the old
        // one.
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_question_type, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.tv_name.setText(list.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, QuestionActivity1.class);
                // The position is read when the tap happens, through getAdapterPosition rather
                // than the bound position, so a row that has moved since binding still opens its
                // own type.
                i.putExtra("questionTypeId", list.get(holder.getAdapterPosition()).getId());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.item_question_type_tv_name);
        }
    }
}
