/*
 * Holds the operation codes that choose a server action, the result-code key and values, and the
 * request signature. A caller puts one opt code and its fields into a map, and getSign turns that
 * map into a digest, which the sender adds under "sign" before posting. The opt codes are grouped
 * by thousands: 1xxx user, 2xxx home and search, 3xxx installment application, 4xxx bank card,
 * 5xxx account and repayment, and 6xxx messages and employment.
 */
package com.mirito.wtkt.net;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口的操作码（请求中的 "opt"）、返回码和签名
 */
public class NetAddressUtils {

    /** 返回结果码的键，和成功、特殊失败的值 */
    public static final String ERROR = "error";
    public static final int SUCCESSCODE = 1;
    public static final int ERROR_TEN = 10;

    /** 签名密钥 */
    public static final String SIGN_KEY = "wtkt.edu.app.2016";

    /** 用户 */
    public static final int LOGIN_OPT = 1001;
    public static final int REGIST_VERIFYCODE_OPT = 1002;
    public static final int REGIST_OPT = 1003;
    public static final int GET_USER_INFO_OPT = 1004;
    public static final int GET_VERSION_OPT = 1005;
    public static final int RETRIEVE_PHONE_OPT = 1006;
    public static final int RETRIEVE_VERIFYCODE_OPT = 1007;
    public static final int RETRIEVE_PASSWORD_OPT = 1008;
    public static final int MODIFY_PASSWORD_OPT = 1009;
    public static final int GET_VERIFYCODE_PAY_PASSWORD_OPT = 1010;
    public static final int SET_PAY_PASSWORD_OPT = 1011;
    public static final int MODIFY_PAY_PASSWORD_OPT = 1012;
    public static final int IDENTIFY_VERIFICATION_OPT = 1013;
    public static final int BIND_MAIL_OPT = 1014;
    public static final int APP_LOGOUT_GETSMSCODE = 1015;
    public static final int APP_BACKUPS_LOGOUT = 1016;
    public static final int SEND_USE_INFO_OPT = 1017;

    /** 首页、分类、搜索、筛选、百科 */
    public static final int APP_GET_HOME_INFO = 2001;
    public static final int GET_TOTAL_AMOUNT_OPT = 2002;
    public static final int GET_INSTITUTIONS_OPT = 2003;
    public static final int APP_GET_HOT_INFO = 2004;
    public static final int APP_GET_SUBJECT_INFO = 2005;
    public static final int APP_GET_SON_SUBJECT_INFO = 2006;
    public static final int APP_GET_CITY_INFO = 2007;
    public static final int APP_GET_COURSE_INFO = 2008;
    public static final int APP_GET_AGENCY_INFO = 2009;
    public static final int GET_QUESTION_OPT = 2010;

    /** 申请分期 */
    public static final int GET_APPLY_MSG_OPT = 3001;
    public static final int GET_APPLY_BASE_OPT = 3002;
    public static final int GET_PROVINCESCITIES_OPT = 3003;
    public static final int SEND_APPLY_BASIC_OPT = 3004;
    public static final int SEND_APPLY_JOB_OPT = 3005;
    public static final int SEND_APPLY_FAMILY_OPT = 3006;
    public static final int GET_AGENCY_OPT = 3007;
    public static final int GET_COURSE_OPT = 3008;
    public static final int GET_STAGE_PERIOD = 3009;
    public static final int ATTENDEES_DETAIL_OPT = 3010;
    public static final int SEND_APPLY_LOAN_OPT = 3011;
    public static final int SEND_APPLY_IMG_OPT = 3012;
    public static final int SEND_APPLY_SUBMIT_OPT = 3013;
    public static final int GET_PREVIEW_PHOTO = 3014;

    /** 银行卡 */
    public static final int APP_BIND_ACCOUNT_APPLY_YIBAO_OPT = 4001;
    public static final int APP_BIND_ACCOUNT_CONFIRM_YIBAO_OPT = 4002;
    public static final int APP_MY_BANK_ACCOUNT_YIBAO_OPT = 4003;
    public static final int APP_GET_BANK_LIST_YIBAO_OPT = 4004;
    public static final int GET_BANK_LIST_OPT = 4005;
    public static final int GET_BANK_AREA_OPT = 4006;
    public static final int GET_BRANCHNET_OPT = 4007;
    public static final int BIND_BANK_OPT = 4008;
    public static final int IS_BIND_WITHHOLD_OPT = 4009;
    public static final int GET_AUTO_VERIFY_CODE_OPT = 4010;
    public static final int BIND_AUTO_BANK_OPT = 4011;
    public static final int GET_BANK_MY_OPT = 4012;
    public static final int APP_UPLOAD_PHOTO_OPT = 4013;

    /** 账户、充值、提现、分期、还款 */
    public static final int GET_MY_ACCOUNT_OPT = 5001;
    public static final int PAYMENT_TUTITON_OPT = 5002;
    public static final int APP_PAY_RECHARGE_YIBAO_OPT = 5003;
    public static final int APP_PAY_RECHARGE_CONFIRM_YIBAO_OPT = 5004;
    public static final int RECHARGE_OPT = 5005;
    public static final int WITHDRAW_OPT = 5006;
    public static final int APP_PAY_WITHDRAW_YIBAO_OPT = 5007;
    public static final int GET_MY_INSTALLMENT_OPT = 5008;
    public static final int GET_INSTALLMENT_HISTORY_OPT = 5009;
    public static final int GET_MY_REPAYMENT_OPT = 5010;
    public static final int GET_BID_DETAIL_OPT = 5011;
    public static final int PAYMENT_OPT = 5012;

    /** 消息、就业、展期、机构合作 */
    public static final int GET_SYSTEM_MESSAGE = 6001;
    public static final int APP_MESSAGE_READ = 6002;
    public static final int APP_MY_EMPLOYMENT = 6003;
    public static final int APP_GET_BASIC_INFO = 6004;
    public static final int APP_UPLOAD_IMAGE = 6005;
    public static final int APP_SAVE_EMPLOYMENT = 6006;
    public static final int APP_SAVE_DELAY = 6007;
    public static final int SUBMIT_AGENCY_MEG_OPT = 6008;

    /**
     * 签名：参数按名字排序后拼成 name=value&...，末尾加 key=签名密钥，取 MD5（小写十六进制）。
     * "sign" 本身和空值不参与；数字按 JSON 中的写法。
     */
    public static String getSign(Map<String, ?> params) {
        try {
            // The map is passed through JSONObject first so each value is read back the way the
            // request body will carry it. VolleyUtil.post builds its body with the same
            // constructor, so the signer and the body see the same conversion.
            JSONObject json = new JSONObject(params);
            StringBuilder text = new StringBuilder();
            // A TreeMap copy sorts the names in case-sensitive String order, so "Z" comes before
            // "a"; iterating the JSONObject would give no fixed order. A null key makes this copy
            // throw, and that error surfaces as the IllegalStateException below.
            for (String key : new TreeMap<String, Object>(params).keySet()) {
                Object value = json.opt(key);
                // "sign" is skipped, so a map that already holds its signature hashes the same as
                // it did before "sign" was added. A name whose value is null or JSONObject.NULL is
                // dropped with its value, not written as "name=".
                if ("sign".equals(key) || value == null || value == JSONObject.NULL) {
                    continue;
                }
                // Numbers go through JSONObject.numberToString, so a Double 2.0 becomes "2"; other
                // values use toString. Example: {opt=1001, phone="138"} gives
                // "opt=1001&phone=138&", since "opt" sorts before "phone".
                text.append(key).append('=')
                        .append(value instanceof Number ? JSONObject.numberToString((Number) value) : value)
                        .append('&');
            }
            // The key is added after every kept pair, with no trailing &. With no kept pairs, the
            // text is only "key=" followed by the key.
            text.append("key=").append(SIGN_KEY);
            // The hash is taken over UTF-8 bytes, so Chinese values hash by their UTF-8 encoding.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            // Signum 1 reads the 16 bytes as an unsigned number. %032x pads with leading zeros, so
            // a digest whose first byte is 0x0F still gives 32 characters rather than 31.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Checked failures, such as a missing MD5 algorithm or charset, and the null-key error
            // are rethrown unchecked. A caller such as VolleyUtil.post therefore fails before
            // anything is queued.
            throw new IllegalStateException(e);
        }
    }
}
