package com.welleno.weicharity.ui.mine.adapter;

import android.content.Context;

import com.welleno.weicharity.R;
import com.welleno.weicharity.bean.CommentInfo;

import java.util.List;

/**
 * Thank-you cells of an enterprise's introduction page (a two-column grid): each entry's name, from the caller's list.
 */
public class AppreciateAdapter extends CommentAdapter {
    public AppreciateAdapter(Context context, List<CommentInfo> list) {
        super(context, list, R.layout.item_intro_appreciate);
    }
}
