package com.welleno.weicharity.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class ImageLoaderUtils {

    /**
     * Shows a picture stored on the device, given its file path.
     */
    public static void displayFromSDCard(String path, ImageView imageView) {
        Glide.with(imageView.getContext()).load(new File(path)).into(imageView);
    }
}
