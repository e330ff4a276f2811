package com.welleno.weicharity.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The gallery intent, and the shrinking of a photo the camera took before it is uploaded.
 */
public class ImageUtil {

    /**
     * Opens the gallery to pick one picture; the result's data is the picture's Uri.
     */
    public static Intent intentChooseImg() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * Rewrites the photo in file as a JPEG scaled down to about the screen's size. A file that
     * does not decode as a picture is left as it is.
     */
    public static void paizhaocreateImagefile(Context context, File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight,
                metrics.widthPixels, metrics.heightPixels);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * The largest power of two that keeps the picture's long and short sides at least those of
     * reqWidth x reqHeight, whichever way each is turned.
     */
    static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int longSide = Math.max(width, height), shortSide = Math.min(width, height);
        int reqLong = Math.max(reqWidth, reqHeight), reqShort = Math.min(reqWidth, reqHeight);
        int sample = 1;
        while (longSide / (sample * 2) >= reqLong && shortSide / (sample * 2) >= reqShort) {
            sample *= 2;
        }
        return sample;
    }
}
