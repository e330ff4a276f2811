package com.welleno.weicharity.ui.trends.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welleno.weicharity.R;
import com.welleno.weicharity.bean.MessageInfo;

import java.util.ArrayList;

/**
 * Rows of the notice list (title, time, content, which is HTML). type is the list's kind, 0 system
 * messages and 1 goods messages, shown as the row's label. A tap goes to the OnItemClickListener.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {
    private Context context;
    private int type;
    private ArrayList<MessageInfo> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public MessageAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Shows the given list. The caller hands in its whole list each time (every loaded page), so
     * it is kept as is rather than appended to.
     */
    public void addList(ArrayList<MessageInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        MessageInfo info = list.get(position);
        holder.tv_type.setText(type == 1 ? "商" : "系");
        holder.tv_title.setText(info.getTitle());
        holder.tv_time.setText(info.getCreateTimeStr());
        holder.tv_content.setText(Html.fromHtml(info.getContent()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_type, tv_title, tv_time, tv_content;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_type = (TextView) itemView.findViewById(R.id.item_message_tv_type);
            tv_title = (TextView) itemView.findViewById(R.id.item_message_tv_title);
            tv_time = (TextView) itemView.findViewById(R.id.item_message_tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.item_message_tv_content);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
