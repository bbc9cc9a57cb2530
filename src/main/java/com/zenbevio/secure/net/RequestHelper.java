/*
 * Builds the device and app parameters sent with each payment request and posts them to the
 * payment server. buildParams collects device identifiers, screen, network, OS and app details
 * into a JSONObject. sendRequest then adds the transaction code, encrypts the object with
 * RequestEncryptor, posts it and parses the reply. Timeouts, other network errors and malformed
 * replies become JSON objects carrying ret_code and ret_msg, which callers read like a server
 * answer.
 */
package com.zenbevio.secure.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.zenbevio.secure.util.DeviceInfo;
import com.zenbevio.secure.util.DigestUtil;
import com.zenbevio.secure.util.RequestEncryptor;
import com.zenbevio.secure.util.ServerConfig;
import com.zenbevio.secure.request.RequestBean;
import com.zenbevio.secure.model.PayRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求
 */
public class RequestHelper {

    public static JSONObject buildParams(Context context, PayRequest request) {
        Map params = new HashMap();

        // 获取设备信息
        String macAddr = DeviceInfo.getInstance(context).getMacAddress();
        String imei = DeviceInfo.getInstance(context).getImei();
        String imsi = DeviceInfo.getInstance(context).getImsi();
        String version = DeviceInfo.getInstance(context).getAppVersion(context);

        // Missing identifiers are sent as empty strings, so each of these keys is always present.
        params.put("imei_request", (TextUtils.isEmpty(imei) ? "" : imei));
        params.put("imsi_request", (TextUtils.isEmpty(imsi) ? "" : imsi));
        params.put("mac_request", (TextUtils.isEmpty(macAddr) ? "" : macAddr));
        params.put("flag_chn", "1");
        params.put("ver_app", version);
        params.put("ver_sdk", "2.4.2");
        params.put("pay_chnl", "10");

        // With a null request the location and station fields are empty; otherwise values go
        // through string concatenation, so a null stationInfo becomes the text "null".
        params.put("latitude", (request != null) ? request.latitude + "" : "");
        params.put("longitude", (request != null) ? request.longitude + "" : "");
        params.put("station_info", (request != null) ? request.stationInfo + "" : "");
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // screen is sent as width*height in pixels, for example 1080*1920, and is left out when
        // there is no window service.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            params.put("screen", dm.widthPixels + "*" + dm.heightPixels);
        }
        params.put("net_work", DeviceInfo.getInstance(context).getNetworkName());
        params.put("net_type", "" + DeviceInfo.getInstance(context).getNetworkType());

        params.put("manufacturer", Build.MANUFACTURER);
        params.put("os_model", Build.MODEL);
        params.put("os_sdk", Build.VERSION.SDK);
        params.put("os_release", Build.VERSION.RELEASE);
        // When the request has a deviceSeed, machine_id is DigestUtil.hash of deviceId+deviceSeed,
        // or of userId+deviceSeed when deviceId is empty. Without a seed, or after an encoding
        // failure, it falls back to DeviceInfo's unique id with the hyphens removed.
        String machineId = "";
        if (request != null && !TextUtils.isEmpty(request.deviceSeed)) {
            DigestUtil digest;
            try {
                if (TextUtils.isEmpty(request.deviceId)) {
                    digest = new DigestUtil();
                    machineId = digest
                            .hash((request.userId + request.deviceSeed).getBytes("UTF-8"));
                } else {
                    digest = new DigestUtil();
                    machineId = digest
                            .hash((request.deviceId + request.deviceSeed).getBytes("UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
            }

        }
        params.put("machine_id",
                TextUtils.isEmpty(machineId) ? DeviceInfo.getInstance(context).getUniqueId()
                        .replaceAll("-", "") : machineId);
        String packageName = context.getPackageName();
        params.put("app_id", packageName);
        params.put("app_name", DeviceInfo.getInstance(context).getAppName(context));

        return new JSONObject(params);
    }

    /**
     * 发送请求
     */
    public static JSONObject sendRequest(JSONObject params, PayRequest request, RequestBean bean) {
        if (params == null) {
            return null;
        }
        // The incoming transcode is kept only for the debug log written after the reply; the
        // object that is sent gets bean.transCode, and params is changed in place.
        String transCode = params.optString("transcode", "");
        try {
            params.put("transcode", bean.transCode);
        } catch (JSONException e1) {
        }

        // debug selects both the key and the server. Channel "2" uses the SECURE_SERVER_URL pair;
        // any other channel uses the fixed test address in debug or SECURE_URL_PREFIX otherwise.
        // bean.path is appended in each case.
        String key = (request.debug ? "YOUR_TEST_KEY" : "YOUR_KEY");
        String serviceUrl = request.debug ? (request.payChannel
                .equals("2") ? ServerConfig.SECURE_SERVER_URL
                : "http://203.0.113.13:8080/secure_server/") + bean.path : (request.payChannel
                .equals("2") ? ServerConfig.SECURE_SERVER_URL_ALT
                : ServerConfig.SECURE_URL_PREFIX) + bean.path;
        JSONObject args = RequestEncryptor.encrypt(params, key);
        if (request.debug) {
            Log.d("HttpRequest", "发起交易[" + bean.transCode + "]请求报文:" + args.toString());
        }
        HttpClient client = HttpClientFactory.create();
        HttpPost post = new HttpPost(serviceUrl);
        if (request.debug) {
            Log.d("HttpRequest", "请求URL [" + serviceUrl + "]");
        }
        post.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        HttpResponse response = null;
        HttpEntity entity;
        // Default reply, ret_code 999996, kept when an unexpected exception is swallowed below, so
        // the caller still gets a parsable result.
        String ret = "{'ret_code':'999996','ret_msg':'连接服务时发生未知错误，请稍后重试！'}";
        try {
            post.setEntity(new StringEntity(args.toString(), "UTF-8"));
            response = client.execute(post);
            entity = response.getEntity();
            // Lines are joined without separators, so line breaks in the body are dropped; the
            // reader uses the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
            StringBuffer sb = new StringBuffer();
            String s;
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
            ret = sb.toString();
        } catch (ConnectTimeoutException e) {
            ret = "{'ret_code':'999997','ret_msg':'网络连接超时，请检查网络设置！'}";
        } catch (SocketTimeoutException e) {
            ret = "{'ret_code':'999997','ret_msg':'网络连接超时，请检查网络设置！'}";
        } catch (Exception e) {
            
        }

        if (request.debug) {
            Log.d("HttpRequest", "完成交易[" + transCode + "]返回报文:" + ret);
        }
        // The fallback strings use single quotes, which org.json accepts. A reply that is not
        // valid JSON becomes ret_code 999995, and null is returned only if that fallback also
        // fails to parse.
        try {
            return new JSONObject(ret);
        } catch (JSONException e) {
            Log.e("HttpRequest", e.getMessage(), e);
            try {
                return new JSONObject("{'ret_code':'999995','ret_msg':'返回数据格式错误'}");
            } catch (JSONException e1) {
                Log.e("HttpRequest", e.getMessage(), e);
            }
        }
        return null;
    }
}
