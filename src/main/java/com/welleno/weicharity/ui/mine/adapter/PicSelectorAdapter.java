/*
 * Drives a grid of Glide-loaded thumbnails plus an optional trailing "add" cell, capped at
 * picMaxNum images. Constructors fix the mode. Type 2 shows one cell per image, plus the add cell
 * while editable and not full; type 1 always shows a single cell. addList replaces the images and
 * sets isFull, and each bind recomputes picNum, the remaining slots. An icon tap checks camera and
 * storage permissions, then either shows the limit toast or starts the Matisse picker for picNum
 * images. The context must be an Activity, and onItemClickListen must be set before delete taps.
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

public class PicSelectorAdapter extends
		RecyclerView.Adapter<PicSelectorAdapter.MyViewHolder> {
	private int type = 1;
	private Context context;
	private List<String> data = new ArrayList<String>();
	private OnItemClickListener onItemClickListener;
	/**
	 * Default base width for cell sizing; a nonzero setWidth overrides the computed size.
	 */
	private int screenwidth = Constants.VmWidth;
	private int setWidth = 0;
	private String tip = "上传图片";
	private Activity activity;
	private boolean isMultiple = false;
	private boolean isCanEdit = true;
	private boolean isFull = false;
	private int selectorEngine = 0;

	/**
	 * picMaxNum also seeds picNum, so before the first bind the remaining count equals the
	 * maximum.
	 */
	public PicSelectorAdapter(Context context, int picMaxNum) {

		this.context = context;
		this.picMaxNum = picMaxNum;
		this.picNum = picMaxNum;
		type = 2;
		activity = (Activity) context;
	}

	public PicSelectorAdapter(Context context, int picMaxNum, boolean isCanEdit) {

		this.context = context;
		this.picMaxNum = picMaxNum;
		this.picNum = picMaxNum;
		this.isCanEdit = isCanEdit;
		type = 2;
		activity = (Activity) context;
	}

	public PicSelectorAdapter(Context context, int picMaxNum,
			boolean isSinglePic, String tip) {

		this.context = context;
		this.picMaxNum = picMaxNum;
		this.picNum = picMaxNum;
		this.tip = tip;
		type = 2;
		activity = (Activity) context;
	}

	/**
	 * Type 1 constructors make getItemCount return 1 whatever the data holds.
	 */
	public PicSelectorAdapter(Context context, int picMaxNum, String tip) {

		this.context = context;
		this.picMaxNum = picMaxNum;
		this.picNum = picMaxNum;
		this.tip = tip;
		type = 1;
		activity = (Activity) context;
	}

	public PicSelectorAdapter(Context context, int picMaxNum, String tip,
			int setWidth) {

		this.context = context;
		this.picMaxNum = picMaxNum;
		this.picNum = picMaxNum;
		this.tip = tip;
		this.setWidth = setWidth;
		type = 1;
		activity = (Activity) context;
	}

	public PicSelectorAdapter(Context context, int picMaxNum, int selectorEngine) {

		this.context = context;
		this.picMaxNum = picMaxNum;
		this.picNum = picMaxNum;
		this.selectorEngine = selectorEngine;
		type = 2;
		activity = (Activity) context;
	}

	public PicSelectorAdapter(Context context, int picMaxNum, String tip,
			boolean isMultiple) {

		this.context = context;
		this.picMaxNum = picMaxNum;
		this.picNum = picMaxNum;
		this.tip = tip;
		this.isMultiple = isMultiple;
		type = 1;
		activity = (Activity) context;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Second callback, which receives the tapped view and its position; the delete button reports
	 * through it, and so does the icon in multiple mode.
	 */
	onItemClickListen onItemClickListen;

	public interface onItemClickListen {
		void onItemClick(View v, int pos);
	}

	public void setOnItemClickListen(
			onItemClickListen onItemClickListen) {
		this.onItemClickListen = onItemClickListen;
	}

	/**
	 * Fixed maximum set by the constructors; picNum is recomputed from it on every bind.
	 */
	public int picMaxNum = 0;
	private int picNum = 0;

	/**
	 * 添加数据到适配器
	 */
	public void addList(List<String> data) {
		this.data = data;
		// Only exact equality marks the grid full; for example, a max of 3 with 3 paths sets
		// isFull, which drops the add cell from getItemCount.
		if (data.size() == picMaxNum) {
			isFull = true;
		} else {
			isFull = false;
		}
		notifyDataSetChanged();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context)
				.inflate(R.layout.aaa, parent, false), onItemClickListener);
		return holder;
	}

	/**
	 * Request code passed to PermissionsActivity, so the hosting activity gets the permission
	 * result under this value.
	 */
	public final int REQUEST_CODE = 1929;
	/**
	 * Limit text for the toast, filled by MyViewHolder's constructor from picMaxNum.
	 */
	private String MaxNum;

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {

		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) holder.rl_item.getLayoutParams();
		lParams = (RelativeLayout.LayoutParams) holder.rl_item.getLayoutParams();
		// Example: with a 720 px screen and no setWidth, each cell is (720-80)/4 = 160 px square.
		if (setWidth != 0) {
			lParams.width = setWidth;
			lParams.height = setWidth;
		} else {
			lParams.width = (screenwidth - 80) / 4;
			lParams.height = (screenwidth - 80) / 4;
		}
		holder.rl_item.setLayoutParams(lParams);
		// The slot at index data.size() is the add cell that follows the last image.
		if (position == data.size()) {
			if (!isCanEdit) {
				holder.rl_add.setVisibility(View.GONE);
				holder.iv_delete.setVisibility(View.GONE);
				Glide.with(context).load(data.get(position))
						.error(R.drawable.bg_pic_empty_1_1)
						.into(holder.iv_icon);
			} else {
				holder.iv_delete.setVisibility(View.GONE);
				holder.iv_icon.setImageResource(R.drawable.touming);
				holder.rl_add.setVisibility(View.VISIBLE);
			}
		} else {
			if (!isCanEdit) {
				holder.rl_add.setVisibility(View.GONE);
				holder.iv_delete.setVisibility(View.GONE);
			} else {
				holder.rl_add.setVisibility(View.GONE);
				holder.iv_delete.setVisibility(View.VISIBLE);
			}
			Glide.with(context).load(data.get(position))
					.error(R.drawable.bg_pic_empty_1_1).into(holder.iv_icon);
		}
		// Depends only on data size, so every row computes the same value; for example, max 9 with
		// 4 images leaves 5 picks.
		picNum = picMaxNum - data.size();
		if (data.size() != 0 && position < data.size()) {
			Log.e("positon", position + "" + "  :  " + "" + data.get(position));
		}
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("positon==============", position + "");
				// Clears isFull so the next getItemCount includes the add cell again; removing the
				// image itself is left to onItemClickListen.
				isFull = false;
				// Uses the holder's current layout position rather than the position captured when
				// the row was bound.
				onItemClickListen.onItemClick(holder.iv_delete,
						holder.getLayoutPosition());
				notifyDataSetChanged();
			}
		});

		holder.iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In read-only mode icon taps do nothing.
				if (isCanEdit) {
					PermissionsChecker mPermissionsChecher = new PermissionsChecker(
							activity);
					if (mPermissionsChecher.lacksPermissions(PERMISSIONS1)) {
						PermissionsActivity.startActivityForResult(activity,
								REQUEST_CODE, PERMISSIONS1);
					} else {
						if (picNum == 0) {
							ToastUtils.shortToast(context, "最多只能上传"
									+ MaxNum + "张照片！");
						} else {
							// In multiple mode the listener hears of the tap first; the picker is
							// then started in either mode, limited to picNum images.
							if (isMultiple) {
								onItemClickListen.onItemClick(holder.iv_icon,
										holder.getLayoutPosition());
							}
							MatisseImageSelectorUtils.start(activity, picNum);
						}
					}
				}
			}
		});
	}

	/**
	 * Remaining slots as of the most recent bind.
	 */
	public int getPicNum() {
		return picNum;
	}

	@Override
	public int getItemCount() {
		// Example: type 2, editable, 2 of 3 images gives 3 cells; when full or read-only, the
		// count is exactly the number of images.
		if (type == 2) {
			if (!(isCanEdit && !isFull)) {
				return data.size();
			}
			if (data == null || data.size() == 0) {
				return 1;
			} else {
				return data.size() + 1;
			}
		} else {
			return 1;
		}
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		private OnItemClickListener mOnItemClickListener;
		ImageView iv_icon;
		ImageView iv_delete;
		RelativeLayout rl_item, rl_add;
		TextView tv_tip;

		public MyViewHolder(View itemView,
				OnItemClickListener onItemClickListener) {
			super(itemView);
			mOnItemClickListener = onItemClickListener;

			iv_icon = (ImageView) Utils.findViewsById(itemView,
					R.id.item_gv_iv_pic);
			iv_delete = (ImageView) Utils.findViewsById(itemView,
					R.id.item_gv_iv_delete);
			rl_item = (RelativeLayout) Utils.findViewsById(itemView,
					R.id.item_gv_rl);
			rl_add = (RelativeLayout) Utils.findViewsById(itemView,
					R.id.item_gv_add);
			tv_tip = (TextView) Utils.findViewsById(itemView, R.id.item_gv_tip);
			itemView.setOnClickListener(this);
			if (type == 1) {
				tv_tip.setText(tip);
				tv_tip.setTextColor(ContextCompat.getColor(context,
						R.color.themeColor));
			} else if (type == 2) {
				tv_tip.setText(tip);
			}
			// Runs once per created holder; values 1 to 10 become Chinese numerals for the toast,
			// and any other value is shown as digits.
			switch (picMaxNum) {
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
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(getAdapterPosition());
			}
		}
	}

	/**
	 * Checked before the picker opens; if any one is missing, the tap goes to PermissionsActivity
	 * instead.
	 */
	public static final String[] PERMISSIONS1 = {
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			 };
}
