/*
 * Stand-in for the com.cosage.zzh.kotlin library, which no registry here serves: a full-screen
 * picture viewer. Extras: "data", the pictures' URLs (a Serializable list), and
 * "currentPosition", the one shown first; a swipe goes to the next. Pictures load with Glide.
 */
package com.cosage.zzh.kotlin.PhotoView

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

class PhotoViewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        val data = intent.getSerializableExtra("data") as List<String>
        val pager = ViewPager(this)
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = data.size

            override fun isViewFromObject(view: View, item: Any): Boolean = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(this@PhotoViewActivity)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                Glide.with(this@PhotoViewActivity).load(data[position]).into(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        pager.currentItem = intent.getIntExtra("currentPosition", 0)
        setContentView(pager)
    }
}
