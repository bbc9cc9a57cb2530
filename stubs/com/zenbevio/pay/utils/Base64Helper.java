/*
 * Part of the payment SDK (com.zenbevio.pay), which no registry serves: decodes the Base64 order
 * the server hands over for the payer.
 */
package com.zenbevio.pay.utils;

import android.util.Base64;

public class Base64Helper {

    public static byte[] decode(String text) {
        return Base64.decode(text == null ? "" : text, Base64.DEFAULT);
    }
}
