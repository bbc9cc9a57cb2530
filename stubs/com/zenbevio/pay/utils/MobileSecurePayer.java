/*
 * Stand-in for the payment SDK's payer (com.zenbevio.pay), a billing service that cannot be had
 * here. It pays nothing: every order is answered unpaid, as the SDK reports a failed payment, in a
 * message "what" to the caller's handler whose obj is the JSON text
 * {"ret_code", "ret_msg", "result_pay"}.
 */
package com.zenbevio.pay.utils;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurePayer {

    public static final String RET_CODE_UNPAID = "1006";

    public boolean pay(String payInfo, Handler handler, int what, Activity activity, boolean isTestMode) {
        JSONObject result = new JSONObject();
        try {
            result.put("ret_code", RET_CODE_UNPAID);
            result.put("ret_msg", "支付服务不可用，未付款");
            result.put("result_pay", "FAILURE");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.sendMessage(handler.obtainMessage(what, result.toString()));
        return true;
    }
}
