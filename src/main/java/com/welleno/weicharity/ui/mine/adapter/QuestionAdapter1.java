/*
 * Lists question titles from CommentInfo1 items, and tapping a row opens QuestionDetailActivity
 * with that item's id under the "id" extra. The list comes either from the constructor or later
 * from addList, which swaps the reference and rebinds every row. Until a list is set, getItemCount
 * reports no rows, so binding is never reached.
 */
package com.welleno.weicharity.ui.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welleno.weicharity.R;
import com.welleno.weicharity.bean.CommentInfo1;
import com.welleno.weicharity.ui.mine.activity.QuestionDetailActivity;

import java.util.List;

public class QuestionAdapter1 extends RecyclerView.Adapter<QuestionAdapter1.MyViewHolder> {
    private Context context;
    private List<CommentInfo1> list;

    public QuestionAdapter1(Context context, List<CommentInfo1> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The list stays null here, which getItemCount treats as zero rows until addList is called.
     */
    public QuestionAdapter1(Context context) {
        this.context = context;
    }

    public void addList(List<CommentInfo1> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public QuestionAdapter1.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                context).inflate(R.layout.item_often_question,parent,
                false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tv_question.setText(list.get(position).getTitle());
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, QuestionDetailActivity.class);
                // The item is read when the row is tapped, using the position captured at bind
                // time.
                i.putExtra("id",list.get(position).getId());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0. Otherwise the count is the list size.
        return list == null?0:(list.size()==0?0:list.size());
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tv_question;
        RelativeLayout rl;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_question = (TextView) itemView.findViewById(R.id.tv_question);
            rl = (RelativeLayout) itemView.findViewById(R.id.rl);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
