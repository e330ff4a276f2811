/*
 * Banner image loader that crops each picture to fill its ImageView and loads it through Glide
 * with a cross-fade.
 */
package com.welleno.weicharity.base;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads a banner's pictures (their URLs) with Glide.
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // path is converted with String.valueOf, so any object passed as a path is loaded by its
        // string form.
        Glide.with(context).load(String.valueOf(path)).crossFade().into(imageView);
    }
}
