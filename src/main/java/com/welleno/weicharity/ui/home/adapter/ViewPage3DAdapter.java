/*
 * Builds the home pager's pages from a list of ready-made views and a parallel list of TotalData.
 * Each time a page is instantiated its texts and icon are rebound and its action button is wired
 * to open an issue screen chosen by page index. Views are never inflated here, so both lists must
 * stay index-aligned, with data at least as long as viewsList.
 */
package com.welleno.weicharity.ui.home.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.weicharity.R;
import com.welleno.weicharity.bean.TotalData;
import com.welleno.weicharity.ui.issue.activity.IssueCompanyActivity;
import com.welleno.weicharity.ui.issue.activity.IssueGuideActivity;
import com.welleno.weicharity.views.Utils;

import java.util.ArrayList;

/**
 * 主页viewpager适配器
 */

public class ViewPage3DAdapter extends PagerAdapter {

    /**
     * Page views, reused: destroyItem only detaches them from the container, so instantiateItem
     * rebinds the same view when it returns.
     */
    private ArrayList<View> viewsList = new ArrayList<>();
    /**
     * Text source for each page, read by the same index as viewsList.
     */
    private ArrayList<TotalData> data = new ArrayList<>();

    public ViewPage3DAdapter(ArrayList<View> viewsList, ArrayList<TotalData> data) {
        this.viewsList = viewsList;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Page count comes from the views alone, so an extra data entry is ignored and a missing
        // one fails in instantiateItem.
        return viewsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as its key object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewsList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view is final because the click listener below uses its context to start activities.
        final View view = viewsList.get(position);

        TextView total_people = Utils.findViewsById(view, R.id.view_total_viewpager_tv_total_people_num);
        TextView total_money = Utils.findViewsById(view, R.id.view_total_viewpager_tv_total_money);
        TextView action = Utils.findViewsById(view, R.id.view_total_viewpager_tv_action);
        TextView title = Utils.findViewsById(view, R.id.view_total_viewpager_tv_title);
        ImageView icon = Utils.findViewsById(view, R.id.view_total_viewpager_iv_icon);
        total_people.setText(data.get(position).getTotal_people());
        total_money.setText(data.get(position).getTotal_money());
        action.setText(data.get(position).getBtn_text());
        title.setText(data.get(position).getTitle());
        // Only the first three pages get an icon here; any later page keeps whatever image its
        // layout or an earlier bind left.
        if (position == 0) {
            icon.setImageResource(R.drawable.icon_index_thanks);
        } else if (position == 1) {
            icon.setImageResource(R.drawable.icon_index_help);
        } else if (position == 2) {
            icon.setImageResource(R.drawable.icon_index_release);
        }

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 opens IssueCompanyActivity with no extras; every other page opens
                // IssueGuideActivity with "type" set to the page index, so page 2 sends type 2.
                switch (position) {
                    case 0:
                        Intent intent0 = new Intent(view.getContext(),IssueCompanyActivity.class);
                        view.getContext().startActivity(intent0);
                        break;
                    default:
                        Intent intent1 = new Intent(view.getContext(),IssueGuideActivity.class);
                        intent1.putExtra("type",position);
                        view.getContext().startActivity(intent1);
                        break;
                }
            }
        });

        container.addView(view, 0);//添加页卡
        return view;
    }
}
