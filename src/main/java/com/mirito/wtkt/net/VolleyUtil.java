/*
 * Keeps one shared Volley queue, which is used both for signed JSON posts to the app's single
 * service endpoint and for loading images into ImageViews. init must run before post or any image
 * load, because both add to mRequestQueue directly. Replies and bitmaps come back through Volley
 * listeners, which Volley calls on the main thread.
 */
package com.mirito.wtkt.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.Map;

/**
 * Volley 请求队列和网络图片加载
 */
public class VolleyUtil {

    /**
     * Set only by init and null until then.
     */
    public static RequestQueue mRequestQueue;

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /** 签名后提交到服务器接口，不缓存 */
    public static void post(Map<String, Object> params, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        // The digest is computed before "sign" exists, then written into the caller's own map. The
        // map is changed in place, and the body built next carries "sign".
        params.put("sign", NetAddressUtils.getSign(params));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://203.0.113.10:19780/edu/app/services", new JSONObject(params), listener, errorListener);
        // With caching off, each call gets the server's fresh reply and never a stored one.
        request.setShouldCache(false);
        mRequestQueue.add(request);
    }

    /** 先显示默认图，取到网络图后替换 */
    public static void loadImage(String url, ImageView view, int defaultResId) {
        load(url, view, defaultResId, false);
    }

    /** 同 loadImage，图片裁成圆形 */
    public static void loadRoundImage(String url, ImageView view, int defaultResId) {
        load(url, view, defaultResId, true);
    }

    private static void load(String url, final ImageView view, int defaultResId, final boolean round) {
        // The default image shows at once. It stays when the url is empty or the request fails,
        // because the error listener changes nothing.
        view.setImageResource(defaultResId);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Max width and height of 0 ask Volley for the bitmap at full size with no downscaling, so
        // the scale type given here has no effect.
        mRequestQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (round) {
                    // setCircular crops the drawable to a circle sized by the bitmap's shorter
                    // side.
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
                    drawable.setCircular(true);
                    view.setImageDrawable(drawable);
                } else {
                    view.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }
}
