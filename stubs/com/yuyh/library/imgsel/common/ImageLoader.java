/*
 * Replacement for the image selector library (com.yuyh.imgsel, not served): how the app draws a
 * picture into the selector's thumbnails.
 */
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Context context, String path, ImageView imageView);
}
