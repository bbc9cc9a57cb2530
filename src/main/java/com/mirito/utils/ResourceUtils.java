/*
 * Sets an ImageView's picture from a drawable whose name is built at runtime, looked up in the
 * app's own package.
 */
package com.mirito.utils;

import android.content.Context;
import android.widget.ImageView;

public class ResourceUtils {

    /** 显示名为 prefix + suffix 的图片（如 bank_3）；没有这张图时不变 */
    public static void updateDrawable(Context context, ImageView view, String prefix, String suffix) {
        int id = context.getResources().getIdentifier(prefix + suffix, "drawable", context.getPackageName());
        if (id != 0) {
            view.setImageResource(id);
        }
    }
}
