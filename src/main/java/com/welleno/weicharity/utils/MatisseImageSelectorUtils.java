package com.welleno.weicharity.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures with the system's picker (the result comes back to the activity with request
 * code 1346) and compresses them before upload.
 */
public class MatisseImageSelectorUtils {

    private static final int REQUEST_CODE_CHOOSE = 1346;

    /** Compressed pictures are scaled down to fit within these sides. */
    private static final int MAX_LONG_SIDE = 1280;
    private static final int MAX_SHORT_SIDE = 720;
    private static final int QUALITY = 80;

    private static Context appContext;
    private static int maxSelectable;
    private static Callback callback;

    /**
     * Receives the pictures compressed by obtainCompressPicListByLuban: their paths, in the order
     * given, and the path of the last one.
     */
    public interface Callback {
        void getCompressedPic(ArrayList<String> compressedPicList, String lastPicPath);
    }

    /**
     * Opens the system picker for up to maxCount pictures.
     */
    public static void start(Activity activity, int maxCount) {
        appContext = activity.getApplicationContext();
        maxSelectable = maxCount;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE);
    }

    /**
     * The file paths of the pictures in the picker's result, at most as many as start asked for.
     */
    public static ArrayList<String> obtainPathResult(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        if (data == null) {
            return paths;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (maxSelectable > 0 && paths.size() >= maxSelectable) {
                break;
            }
            String path = uriToPath(uri);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * The path of a compressed copy of the picture, or the path itself when it is not a picture.
     */
    public static String obtainCompressPic(String path) {
        return compress(path, null);
    }

    public static List<String> obtainCompressPicList(ArrayList<String> paths) {
        List<String> result = new ArrayList<>();
        for (String path : paths) {
            result.add(compress(path, null));
        }
        return result;
    }

    /**
     * Compresses the pictures into the app's cache on a background thread, then hands the list
     * to the callback set with setCallback, on the main thread.
     */
    public static void obtainCompressPicListByLuban(Context context, ArrayList<String> paths) {
        final File dir = context.getCacheDir();
        final ArrayList<String> source = new ArrayList<>(paths);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> result = new ArrayList<>();
                for (String path : source) {
                    result.add(compress(path, dir));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.getCompressedPic(result, result.isEmpty() ? "" : result.get(result.size() - 1));
                        }
                    }
                });
            }
        }).start();
    }

    public static void setCallback(Callback callback) {
        MatisseImageSelectorUtils.callback = callback;
    }

    private static String uriToPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = appContext.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null
                        && new File(cursor.getString(column)).canRead()) {
                    return cursor.getString(column);
                }
            } finally {
                cursor.close();
            }
        }
        // No readable file behind the Uri: copy its content into the cache.
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            File file = File.createTempFile("pick_", ".jpg", appContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the picture as a JPEG no larger than MAX_LONG_SIDE x MAX_SHORT_SIDE into dir (the
     * temp dir when null) and returns the new file's path.
     */
    private static String compress(String path, File dir) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = ImageUtil.sampleSize(options.outWidth, options.outHeight,
                MAX_LONG_SIDE, MAX_SHORT_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min(1f, Math.min((float) MAX_LONG_SIDE / Math.max(width, height),
                (float) MAX_SHORT_SIDE / Math.min(width, height)));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        try {
            File file = File.createTempFile("compress_", ".jpg", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            }
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            bitmap.recycle();
        }
    }
}
