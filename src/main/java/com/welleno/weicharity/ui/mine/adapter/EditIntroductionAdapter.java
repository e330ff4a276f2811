/*
 * Shows a grid of locally stored image paths plus one trailing placeholder cell, used inside
 * EditIntroductionActivity to pick and remove a picture. addList replaces the backing list, and
 * getItemCount adds one slot beyond its size. onBindViewHolder draws that last slot as a
 * transparent cell with no delete button. Tapping a delete icon removes that path and redraws.
 * Tapping an icon first asks the hosting activity about permissions, then refuses once picNum
 * reaches zero, and otherwise passes the position to the registered click listener.
 */
package com.welleno.weicharity.ui.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welleno.weicharity.R;
import com.welleno.weicharity.listener.OnItemClickListener;
import com.welleno.weicharity.ui.mine.activity.EditIntroductionActivity;
import com.welleno.weicharity.utils.ImageLoaderUtils;
import com.welleno.weicharity.utils.ToastUtils;
import com.welleno.weicharity.views.Utils;

import java.util.ArrayList;
import java.util.List;

public class EditIntroductionAdapter extends
		RecyclerView.Adapter<EditIntroductionAdapter.MyViewHolder> {
	private Context context;
	private List<String> projectInfoList = new ArrayList<String>();
	private OnItemClickListener onItemClickListener;
	private int screenwidth;

	private EditIntroductionActivity activity;

	/**
	 * Remaining upload slots, recomputed on every bind as 1 minus the list size, so one stored
	 * picture gives 0 and blocks further picks.
	 */
	private int picNum = 1;

	public EditIntroductionAdapter(Context context) {
		super();
		this.context = context;
		// The cast throws ClassCastException for any other context; the activity's permission
		// checker and permission launcher are used by the icon click handler.
		activity = (EditIntroductionActivity) context;

	}

	public void setScreenwidth(int screenwidth) {
		this.screenwidth = screenwidth;
	}

	/**
	 * 暴露接口，为子条目设置监听方法
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 添加数据到适配器
	 */
	public void addList(List<String> projectInfoList) {
		// The list is kept by reference, so removals made by the delete handler also change the
		// caller's list.
		this.projectInfoList = projectInfoList;
		notifyDataSetChanged();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context)
				.inflate(R.layout.aaa, parent, false), onItemClickListener);
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {

		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) holder.rl_item.getLayoutParams();
		lParams = (RelativeLayout.LayoutParams) holder.rl_item.getLayoutParams();
		// Each cell is a square with sides a quarter of (screen width minus 80) px; for example
		// 1080 gives 250 px. setScreenwidth should be called before rows bind, because the default
		// 0 gives a negative size.
		lParams.width = (screenwidth - 80) / 4;
		lParams.height = (screenwidth - 80) / 4;
		holder.rl_item.setLayoutParams(lParams);
		// A position equal to the list size is the extra trailing slot from getItemCount, which
		// has no path to load.
		if (position == projectInfoList.size()) {
			holder.iv_delete.setVisibility(View.GONE);
			holder.iv_icon.setImageResource(R.drawable.touming);
		} else {
			holder.iv_delete.setVisibility(View.VISIBLE);
			ImageLoaderUtils.displayFromSDCard(projectInfoList.get(position),
					holder.iv_icon);
		}
		picNum = 1 - projectInfoList.size();
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("positon==============", position + "");
				// Removes by the position captured at bind time; notifyDataSetChanged then rebinds
				// every row, so each captured position is refreshed.
				projectInfoList.remove(position);
				notifyDataSetChanged();

			}
		});
		holder.iv_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: permissions first, then the one-picture limit, then the
				// listener.
				if (activity.mPermissionsChecher.lacksPermissions(EditIntroductionActivity.PERMISSIONS1)) {
					activity.startPermissionsActivity1();
				} else if (picNum == 0) {
					ToastUtils.shortToast(context, "最多只能上传1张照片！");
				} else if (onItemClickListener != null) {
					onItemClickListener.onItemClick(position);
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		// A null or empty list still shows one slot, the placeholder; otherwise the count is one
		// more than the list size.
		if (projectInfoList == null || projectInfoList.size() == 0) {
			return 1;
		} else {
			return projectInfoList.size() + 1;
		}
	}

	/**
	 * Caches the icon, delete button and sizing container of R.layout.aaa; a tap on the whole row
	 * reports getAdapterPosition to the listener given at creation.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		private OnItemClickListener mOnItemClickListener;
		ImageView iv_icon;
		ImageView iv_delete;
		RelativeLayout rl_item;

		public MyViewHolder(View itemView, OnItemClickListener onItemClickListener) {
			super(itemView);
			mOnItemClickListener = onItemClickListener;

			iv_icon = (ImageView) Utils.findViewsById(itemView,
					R.id.item_gv_iv_pic);
			iv_delete = (ImageView) Utils.findViewsById(itemView,
					R.id.item_gv_iv_delete);
			rl_item = (RelativeLayout) Utils.findViewsById(itemView,
					R.id.item_gv_rl);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(getAdapterPosition());
			}
		}
	}

}
