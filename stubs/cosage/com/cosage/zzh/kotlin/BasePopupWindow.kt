/*
 * Stand-in for the com.cosage.zzh.kotlin library, which no registry here serves: a PopupWindow
 * that shows layoutId, and hands the inflated view to the subclass's initView.
 */
package com.cosage.zzh.kotlin

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

/**
 * width and height are sizes or LayoutParams' MATCH_PARENT / WRAP_CONTENT; backgroundColor is a
 * colour (-1 white); animationStyle a style resource, 0 for none. A touch outside closes it.
 */
abstract class BasePopupWindow(context: Context, layoutId: Int, width: Int, height: Int,
                               backgroundColor: Int, animationStyle: Int) : PopupWindow(context) {
    init {
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        contentView = view
        this.width = width
        this.height = height
        setBackgroundDrawable(ColorDrawable(backgroundColor))
        this.animationStyle = animationStyle
        isFocusable = true
        isOutsideTouchable = true
        initView(view)
    }

    abstract fun initView(view: View)
}
