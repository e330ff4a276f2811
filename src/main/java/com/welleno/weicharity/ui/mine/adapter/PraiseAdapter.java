package com.welleno.weicharity.ui.mine.adapter;

import android.content.Context;

import com.welleno.weicharity.R;
import com.welleno.weicharity.bean.CommentInfo;

import java.util.List;

/**
 * Praise rows of a profile's introduction page: the name of each who praised, from the caller's list.
 */
public class PraiseAdapter extends CommentAdapter {
    public PraiseAdapter(Context context, List<CommentInfo> list) {
        super(context, list, R.layout.item_intro_praise);
    }
}
