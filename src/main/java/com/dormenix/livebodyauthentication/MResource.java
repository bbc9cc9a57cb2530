/*
 * Looks up a resource id by name and resource type, always searching the calling app's own
 * package.
 */
package com.dormenix.livebodyauthentication;

import android.content.Context;

/**
 * 按名字找资源 id：className 是资源类型（layout、id、drawable），找不到时为 0
 */
public class MResource {

    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
