package com.welleno.weicharity.views;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.weicharity.R;

/**
 * The "nothing here" notice of a list screen. The screen's layout includes @layout/view_empty
 * (hidden until setNotify); this finds it in the activity's content or in the given view.
 */
public class EmptyView {
    private View ll_parent;
    private ImageView iv_pic;
    private TextView tv_notify;

    public EmptyView(Activity activity) {
        ll_parent = activity.findViewById(R.id.empty_view_ll_parent);
        iv_pic = (ImageView) activity.findViewById(R.id.empty_view_iv_pic);
        tv_notify = (TextView) activity.findViewById(R.id.empty_view_tv_notify);
    }

    public EmptyView(View view) {
        ll_parent = view.findViewById(R.id.empty_view_ll_parent);
        iv_pic = (ImageView) view.findViewById(R.id.empty_view_iv_pic);
        tv_notify = (TextView) view.findViewById(R.id.empty_view_tv_notify);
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
