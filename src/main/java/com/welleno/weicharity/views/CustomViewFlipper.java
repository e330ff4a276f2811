package com.welleno.weicharity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import com.welleno.weicharity.R;

/**
 * ViewFlipper fed by an adapter, showing one row at a time and sliding the next one up. It keeps
 * two rows and rebinds the hidden one to the next position before each flip, so any number of
 * positions cycles through two views.
 */
public class CustomViewFlipper extends ViewFlipper {

    public interface IAdapter {
        /**
         * convertView is null when a row is to be made, else the row to fill for position.
         */
        View getItemView(View convertView, int position);

        int getCount();
    }

    private IAdapter adapter;
    // Adapter position of the row on screen.
    private int position;

    public CustomViewFlipper(Context context) {
        this(context, null);
    }

    public CustomViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(context, R.anim.flipper_in_bottom);
        setOutAnimation(context, R.anim.flipper_out_top);
    }

    public void setIAdapter(IAdapter adapter) {
        this.adapter = adapter;
        stopFlipping();
        removeAllViews();
        position = 0;
        int rows = Math.min(2, adapter.getCount());
        for (int i = 0; i < rows; i++) {
            View row = adapter.getItemView(null, i);
            addView(adapter.getItemView(row, i));
        }
    }

    @Override
    public void showNext() {
        if (getChildCount() < 2) {
            return;
        }
        position = (position + 1) % adapter.getCount();
        adapter.getItemView(getChildAt((getDisplayedChild() + 1) % getChildCount()), position);
        super.showNext();
    }
}
