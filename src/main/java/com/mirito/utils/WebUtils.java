/*
 * Adds user_id and its sign to page URLs for a logged-in user, and can strip both parameters out
 * again.
 */
package com.mirito.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.net.NetAddressUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录后打开的网页带上 user_id 和它的签名，页面据此认出用户
 */
public class WebUtils {

    private static final String USER_ID = "user_id";
    private static final String SIGN = "sign";

    public static String addSignParam(AppContext appContext, String url) {
        // Stripping first stops repeated calls from stacking duplicate parameters. With no URL or
        // no user, the stripped URL is returned.
        url = removeSignParam(url);
        if (TextUtils.isEmpty(url) || appContext.getUserInfo() == null) {
            return url;
        }
        Map<String, Object> params = new HashMap<>();
        // The sign covers only user_id, computed by NetAddressUtils.getSign over this one-entry
        // map.
        params.put(USER_ID, appContext.getUserInfo().getUserId());
        return Uri.parse(url).buildUpon()
                .appendQueryParameter(USER_ID, appContext.getUserInfo().getUserId())
                .appendQueryParameter(SIGN, NetAddressUtils.getSign(params))
                .build().toString();
    }

    public static String removeSignParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs such as mailto: and URLs without a query come back untouched.
        if (uri.isOpaque() || uri.getQuery() == null) {
            return url;
        }
        // Rebuilds the query with every other name and all of its values, so
        // "?a=1&sign=x&user_id=2" becomes "?a=1".
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!USER_ID.equals(name) && !SIGN.equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }
}
