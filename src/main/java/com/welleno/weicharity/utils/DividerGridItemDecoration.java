/*
 * Reserves space right of and below each grid cell in getItemOffsets and paints the theme's
 * listDivider drawable into those gaps in onDraw. Both methods decide whether a cell is in the
 * last column or last row from its layout position, the span count and the adapter's item count.
 * They use the same formulas, so a change to one must be made in both, or dividers will overlap
 * cells. Without a grid layout manager the span count is 1, so every cell is treated as a last
 * column.
 */
package com.welleno.weicharity.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Draws the theme's list divider between the cells of a grid: below every row but the last and
 * right of every column but the last.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        // A theme without listDivider gives null, and then both methods draw and reserve nothing.
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int childCount = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        int itemCount = parent.getAdapter().getItemCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            // A cell is in the last column when position+1 is a multiple of the span count; with 3
            // spans, positions 2, 5 and 8 qualify.
            boolean lastColumn = (position + 1) % spanCount == 0;
            // The last row holds the final itemCount % spanCount items, or a full spanCount when
            // that remainder is 0. With 3 spans and 7 items, only position 6 is in the last row;
            // with 6 items, positions 3 to 5 are.
            boolean lastRow = position >= itemCount - (itemCount % spanCount == 0 ? spanCount : itemCount % spanCount);
            // below the cell, across its width and the vertical divider's
            int left = child.getLeft() - params.leftMargin;
            // Extending past the right margin by the divider's width fills the corner where the
            // horizontal and vertical dividers cross.
            int right = child.getRight() + params.rightMargin + (lastColumn ? 0 : mDivider.getIntrinsicWidth());
            int top = child.getBottom() + params.bottomMargin;
            if (!lastRow) {
                mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
                mDivider.draw(c);
            }
            // right of the cell
            top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            left = child.getRight() + params.rightMargin;
            if (!lastColumn) {
                mDivider.setBounds(left, top, left + mDivider.getIntrinsicWidth(), bottom);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int spanCount = getSpanCount(parent);
        int itemCount = parent.getAdapter().getItemCount();
        boolean lastColumn = (position + 1) % spanCount == 0;
        boolean lastRow = position >= itemCount - (itemCount % spanCount == 0 ? spanCount : itemCount % spanCount);
        outRect.set(0, 0, lastColumn ? 0 : mDivider.getIntrinsicWidth(),
                lastRow ? 0 : mDivider.getIntrinsicHeight());
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return 1;
    }
}
