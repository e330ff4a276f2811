package com.welleno.weicharity.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files and the camera intent for taking a photo to upload.
 */
public class ImageUploadUtil {

    /**
     * Where photos taken for upload are saved.
     */
    public static final String CAMERA_SAVEDIR2 = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getPath() + "/camera/";

    /**
     * A file name from the current time, e.g. "IMG_20240131_154501.jpg".
     */
    public static String createImageName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /**
     * The file name in dir, creating dir if it is missing.
     */
    public static File createImageFile(String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        return new File(folder, name);
    }

    /**
     * The camera intent that saves the photo it takes into file.
     */
    public static Intent intentImageCapture(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }
}
