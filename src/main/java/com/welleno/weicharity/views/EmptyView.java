package com.welleno.weicharity.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.weicharity.R;

/**
 * The "nothing here" notice of a list screen: @layout/view_empty (hidden until setNotify) in the
 * activity's content or in the given view, added there when the layout does not include it.
 */
public class EmptyView {
    private View ll_parent;
    private ImageView iv_pic;
    private TextView tv_notify;

    public EmptyView(Activity activity) {
        this(activity.findViewById(android.R.id.content));
    }

    /** A layout that does not include view_empty gets one added over its content. */
    public EmptyView(View view) {
        ll_parent = view.findViewById(R.id.empty_view_ll_parent);
        if (ll_parent == null && view instanceof ViewGroup) {
            ll_parent = LayoutInflater.from(view.getContext()).inflate(R.layout.view_empty, (ViewGroup) view, false);
            ((ViewGroup) view).addView(ll_parent);
        }
        iv_pic = (ImageView) ll_parent.findViewById(R.id.empty_view_iv_pic);
        tv_notify = (TextView) ll_parent.findViewById(R.id.empty_view_tv_notify);
    }

    /**
     * Shows the notice with the text; type 2 shows the no-projects picture, any other type the
     * no-data one.
     */
    public void setNotify(String notify, int type) {
        iv_pic.setImageResource(type == 2 ? R.drawable.icon_empty_project : R.drawable.icon_empty_data);
        tv_notify.setText(notify);
        ll_parent.setVisibility(View.VISIBLE);
    }

    public void setEmptyViewGone() {
        ll_parent.setVisibility(View.GONE);
    }
}
