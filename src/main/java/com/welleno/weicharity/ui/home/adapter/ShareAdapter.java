/*
 * Fills a RecyclerView with share cells from two parallel arrays and forwards taps to an optional
 * listener. The count comes from names alone, so icons needs at least as many entries or binding
 * throws ArrayIndexOutOfBoundsException. The arrays are stored by reference, so a change to their
 * contents shows only when cells are bound again.
 */
package com.welleno.weicharity.ui.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.weicharity.R;

/**
 * The share targets of the share popup: icons[i] and names[i] make cell i. A tap goes to the
 * OnItemClickListener with the cell's position.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.MyViewHolder> {
    private Context context;
    private int[] icons;
    private String[] names;
    private OnItemClickListener onItemClickListener;

    public ShareAdapter(Context context, int[] icons, String[] names) {
        this.context = context;
        this.icons = icons;
        this.names = names;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.iv_icon.setImageResource(icons[position]);
        holder.tv_name.setText(names[position]);
        // A fresh listener is attached on each bind, replacing the one a recycled holder carried.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after binding still receives
                // taps; with none set, taps do nothing.
                if (onItemClickListener != null) {
                    // getAdapterPosition reports the cell's current place, or
                    // RecyclerView.NO_POSITION (-1) while it is being removed or a layout is
                    // pending, so a listener indexing names should check for -1.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_icon = (ImageView) itemView.findViewById(R.id.item_share_iv_icon);
            tv_name = (TextView) itemView.findViewById(R.id.item_share_tv_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
