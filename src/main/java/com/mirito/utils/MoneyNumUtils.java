/*
 * Formats an amount string with digit grouping and two decimals, and sizes the whole part and the
 * fractional part separately.
 */
package com.mirito.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 金额显示：千分位、两位小数，整数部分用给定字号（像素），小数部分小一号
 */
public class MoneyNumUtils {

    public static SpannableStringBuilder getDecimalFormatType(Context context, String amount, int textSize) {
        BigDecimal value;
        try {
            // Unparseable input falls back to zero, and so does null input because trim throws.
            // Such input shows "0.00" rather than an error.
            value = new BigDecimal(amount.trim());
        } catch (RuntimeException e) {
            value = BigDecimal.ZERO;
        }
        String text = new DecimalFormat("#,##0.00").format(value);
        int point = text.indexOf('.');
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Assuming a locale that uses "." and ",": "1234.5" at size 48 gives "1,234.50", with
        // "1,234" at 48 px and ".50" at 36 px. Extra decimals round half-even, so "1.005" shows
        // "1.00".
        builder.setSpan(new AbsoluteSizeSpan(textSize), 0, point, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSize * 3 / 4), point, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder getDecimalFormat(Context context, String amount, int textSize) {
        return getDecimalFormatType(context, amount, textSize);
    }
}
