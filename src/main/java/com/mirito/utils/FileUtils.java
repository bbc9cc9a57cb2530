/*
 * Loads an image as a size-capped Base64 JPEG, deletes a file only if it exists, and closes
 * streams quietly.
 */
package com.mirito.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {

    /** 目录 dir 下的图片，见 getImageValue(Context, String, int) */
    public static String getImageValue(Context context, File dir, String fileName, int maxSize) {
        return getImageValue(context, new File(dir, fileName).getPath(), maxSize);
    }

    /** 读出图片，缩到最长边不超过 maxSize 像素，压成 JPEG 后转成 Base64；读不出时为空串 */
    public static String getImageValue(Context context, String path, int maxSize) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return "";
        }
        // Scales by the longest side and keeps the aspect ratio. For example, 4000x3000 with
        // maxSize 1000 becomes 1000x750. Images already within the limit stay full size.
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > maxSize) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / longest,
                    bitmap.getHeight() * maxSize / longest, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Uses JPEG quality 80; NO_WRAP gives a single line of Base64 with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Null is ignored and a failing close is only logged, so this can be called from finally
     * blocks.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.e("FileUtils", e);
            }
        }
    }
}
