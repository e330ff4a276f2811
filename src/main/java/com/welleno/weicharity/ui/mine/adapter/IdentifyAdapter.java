/*
 * Binds a list of IdentifyInfo records into item_identify2 rows, each showing creation time, title
 * and content. The first row hides its view1 line, and each record's state picks the title colour
 * and status icon. addList swaps in a new list and redraws every row; a null or empty list yields
 * no rows at all.
 */
package com.welleno.weicharity.ui.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welleno.weicharity.R;
import com.welleno.weicharity.bean.IdentifyInfo;

import java.util.List;

public class IdentifyAdapter extends
		RecyclerView.Adapter<IdentifyAdapter.MyViewHolder> {
	private Context context;
	private List<IdentifyInfo> list;

	public IdentifyAdapter(Context context, List<IdentifyInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * 添加数据到适配器
	 */
	public void addList(List<IdentifyInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context)
				.inflate(R.layout.item_identify2, parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		holder.tv_time.setText(list.get(position).getCreateTimeStr());
		holder.content.setText(list.get(position).getContent());
		holder.title.setText(list.get(position).getTitle());
		// Both branches set visibility explicitly because holders are recycled; otherwise a reused
		// first-row holder would keep its line hidden.
		if (position == 0) {
			holder.view1.setVisibility(View.GONE);
		} else {
			holder.view1.setVisibility(View.VISIBLE);
		}
		// state: 0 submitted, 1 failed, 2 passed
		if ((list.get(position).getState()) == 0) {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.colorBlue));
			holder.image
					.setImageResource(R.drawable.certification_submit_icon);
		} else if (1 == list.get(position)
				.getState()) {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.colorRed));
			holder.image.setImageResource(R.drawable.certification_fail_icon);
		} else if (2 == list.get(position)
				.getState()) {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.themeColor));
			holder.image.setImageResource(R.drawable.icon_certification_pass);
		}
	}

	@Override
	public int getItemCount() {
		// Null is treated like an empty list, so binding never runs against a missing list.
		if (list == null || list.size() == 0) {
			return 0;
		} else {
			return list.size();
		}
	}

	/**
	 * Holder that looks up the time, content, title, icon and line views once per inflated row; no
	 * click listener is attached to the item view.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		TextView tv_time, content, title;
		RelativeLayout rl;
		ImageView image;
		View view1, view2;

		public MyViewHolder(View itemView) {
			super(itemView);
			content = (TextView) itemView
					.findViewById(R.id.item_perfect_tv_content2);
			image = (ImageView) itemView.findViewById(R.id.item_perfect_iv_icon2);
			tv_time = (TextView) itemView
					.findViewById(R.id.item_perfect_tv_time2);
			title = (TextView) itemView
					.findViewById(R.id.item_perfect_tv_title2);
			view1 = itemView.findViewById(R.id.item_perfect_line2);
		
		}

		@Override
		public void onClick(View v) {

		}
	}

}
