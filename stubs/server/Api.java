/*
 * Part of the backend replacement (see WtktServer): the JSON interface. Every request carries an
 * integer "opt" (the app's NetAddressUtils constants) and, but for two photo uploads, a "sign":
 * the MD5 of the fields sorted by name ("name=value&...", "sign" and nulls left out) followed by
 * "key=" and the shared key. Every answer carries "error" (NetAddressUtils.SUCCESSCODE on success)
 * and "msg"; each opt computes its answer from the request and the State.
 */
package server;

import static com.mirito.wtkt.net.NetAddressUtils.*;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

class Api {

    private final State state;
    private final Random random = new Random();
    static final Gson GSON = new Gson();
    private final Catalogue catalogue;
    private final Account account;
    private final Apply apply;
    private final Cards cards;
    private final Money money;
    private final Messages messages;
    private final Employment employment;

    Api(State state) {
        this.state = state;
        catalogue = new Catalogue(state);
        account = new Account(this, state);
        apply = new Apply(this, state);
        cards = new Cards(this, state);
        money = new Money(this, state);
        messages = new Messages(this);
        employment = new Employment(this, state, apply);
    }

    /** A refused request: the error code and the message the app shows. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Failure fail(String msg) {
        return new Failure(-1, msg);
    }

    synchronized JsonObject handle(String text, boolean upload) {
        try {
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            if ((!upload || request.has("sign")) && !sign(request).equals(str(request, "sign"))) {
                throw fail("签名错误");
            }
            money.review();
            JsonObject answer = dispatch(request.get("opt").getAsInt(), request);
            answer.addProperty(ERROR, SUCCESSCODE);
            if (!answer.has("msg")) {
                answer.addProperty("msg", "成功");
            }
            return answer;
        } catch (Failure failure) {
            JsonObject answer = new JsonObject();
            answer.addProperty(ERROR, failure.code);
            answer.addProperty("msg", failure.getMessage());
            return answer;
        } catch (RuntimeException e) {
            WtktServer.log("bad request: " + e);
            JsonObject answer = new JsonObject();
            answer.addProperty(ERROR, -1);
            answer.addProperty("msg", "请求有误");
            return answer;
        }
    }

    /** MD5 over the sorted fields, as the app's NetAddressUtils.getSign computes it. */
    static String sign(JsonObject request) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, JsonElement> field : new TreeMap<>(request.asMap()).entrySet()) {
            if (field.getKey().equals("sign") || field.getValue().isJsonNull()) {
                continue;
            }
            JsonElement value = field.getValue();
            text.append(field.getKey()).append('=')
                    .append(value.isJsonPrimitive() ? value.getAsString() : value.toString()).append('&');
        }
        text.append("key=").append(SIGN_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject dispatch(int opt, JsonObject q) {
        switch (opt) {
            case LOGIN_OPT:
                return login(q);
            case REGIST_VERIFYCODE_OPT:
                if (state.userByMobile(str(q, "mobile")) != null) {
                    throw fail("该手机号已注册");
                }
                sendCode("regist", str(q, "mobile"));
                return new JsonObject();
            case REGIST_OPT:
                return regist(q);
            case GET_USER_INFO_OPT:
                return userInfo(user(q));
            case GET_VERSION_OPT:
                return GSON.toJsonTree(state.versions).getAsJsonObject();
            case RETRIEVE_PHONE_OPT:
                return account.retrievePhone(q);
            case RETRIEVE_VERIFYCODE_OPT:
                return account.retrieveCode(q);
            case RETRIEVE_PASSWORD_OPT:
                return account.retrievePassword(q);
            case MODIFY_PASSWORD_OPT:
                return account.modifyPassword(q);
            case GET_VERIFYCODE_PAY_PASSWORD_OPT:
                return account.payPasswordCode(q);
            case SET_PAY_PASSWORD_OPT:
                return account.setPayPassword(q);
            case MODIFY_PAY_PASSWORD_OPT:
                return account.modifyPayPassword(q);
            case IDENTIFY_VERIFICATION_OPT:
                return account.identify(q);
            case BIND_MAIL_OPT:
                return account.bindMail(q);
            case APP_LOGOUT_GETSMSCODE:
                return account.cancellationCode(q);
            case APP_BACKUPS_LOGOUT:
                return account.cancel(q);
            case GET_APPLY_MSG_OPT:
                return apply.applyInfo(q);
            case GET_APPLY_BASE_OPT:
                return apply.baseOptions();
            case GET_PROVINCESCITIES_OPT:
                return apply.areas();
            case SEND_APPLY_BASIC_OPT:
                return apply.section(q, "edu_id", "education_id", "graduate", "graduate", "marital_id", "marital_id",
                        "family_city", "family_city", "family_addr", "family_addr", "live_city", "live_city",
                        "live_addr", "live_addr", "weixin", "weixin", "qq", "qq", "email", "email");
            case SEND_APPLY_JOB_OPT:
                return apply.section(q, "company_type", "company_type", "company_name", "company_name",
                        "jobs", "jobs", "income_source", "income");
            case SEND_APPLY_FAMILY_OPT:
                return apply.section(q, "contact_name1", "contact_name1", "contact_relation1", "contact_relation1",
                        "contact_mobile1", "contact_mobile1", "contact_name2", "contact_name2", "contact_relation2",
                        "contact_relation2", "contact_mobile2", "contact_mobile2", "contact_name3", "contact_name3",
                        "contact_relation3", "contact_relation3", "contact_mobile3", "contact_mobile3");
            case GET_AGENCY_OPT:
                return apply.branches(q);
            case GET_COURSE_OPT:
                return apply.courses(q);
            case GET_STAGE_PERIOD:
                return apply.periods(q);
            case ATTENDEES_DETAIL_OPT:
                return apply.attendeesDetail(q);
            case SEND_APPLY_LOAN_OPT:
                return apply.saveLoan(q);
            case SEND_APPLY_IMG_OPT:
                return apply.uploadPhoto(q);
            case APP_UPLOAD_PHOTO_OPT: {
                JsonObject answer = apply.uploadPhoto(q);
                user(q).faceChecked = true;
                return answer;
            }
            case SEND_APPLY_SUBMIT_OPT:
                return apply.submit(q);
            case SEND_USE_INFO_OPT:
                return apply.baseInfo(q);
            case APP_BIND_ACCOUNT_APPLY_YIBAO_OPT:
                return cards.applyYibao(q);
            case APP_BIND_ACCOUNT_CONFIRM_YIBAO_OPT:
                return cards.confirmYibao(q);
            case APP_MY_BANK_ACCOUNT_YIBAO_OPT:
                return cards.myYibao(q);
            case GET_BANK_MY_OPT:
                return cards.myCards(q);
            case APP_GET_BANK_LIST_YIBAO_OPT:
            case GET_BANK_LIST_OPT:
                return cards.banks();
            case GET_BANK_AREA_OPT:
                return cards.areas(q);
            case GET_BRANCHNET_OPT:
                return cards.branchNets(q);
            case BIND_BANK_OPT:
                return cards.bindOrder(q);
            case IS_BIND_WITHHOLD_OPT:
                return cards.withholdState(q);
            case GET_AUTO_VERIFY_CODE_OPT:
                return cards.withholdCode(q);
            case BIND_AUTO_BANK_OPT:
                return cards.signWithhold(q);
            case GET_MY_ACCOUNT_OPT:
                return money.tuitions(q);
            case PAYMENT_TUTITON_OPT:
                return money.payTuition(q);
            case GET_MY_INSTALLMENT_OPT:
                return money.installments(q);
            case GET_INSTALLMENT_HISTORY_OPT:
                return money.history(q);
            case GET_MY_REPAYMENT_OPT:
                return money.repayments(q);
            case GET_BID_DETAIL_OPT:
                return money.bills(q);
            case PAYMENT_OPT:
                return money.pay(q);
            case APP_PAY_RECHARGE_YIBAO_OPT:
                return money.rechargeYibao(q);
            case APP_PAY_RECHARGE_CONFIRM_YIBAO_OPT:
                return money.confirmRechargeYibao(q);
            case RECHARGE_OPT:
                return money.rechargeOrder(q);
            case WITHDRAW_OPT:
                return money.withdraw(q, false);
            case APP_PAY_WITHDRAW_YIBAO_OPT:
                return money.withdraw(q, true);
            case GET_SYSTEM_MESSAGE:
                return messages.page(q);
            case APP_MESSAGE_READ:
                return messages.read(q);
            case APP_MY_EMPLOYMENT:
                return employment.mine(q);
            case APP_GET_BASIC_INFO:
                return employment.areas();
            case APP_UPLOAD_IMAGE:
                return employment.uploadImage(q);
            case APP_SAVE_EMPLOYMENT:
                return employment.save(q);
            case APP_SAVE_DELAY:
                return employment.delay(q);
            case SUBMIT_AGENCY_MEG_OPT:
                return employment.cooperation(q);
            case GET_PREVIEW_PHOTO:
                return apply.preview(q);
            case APP_GET_HOME_INFO:
                return catalogue.home(q);
            case GET_TOTAL_AMOUNT_OPT:
                return catalogue.totalAmount();
            case GET_INSTITUTIONS_OPT:
                return catalogue.institutions(q);
            case APP_GET_HOT_INFO:
                return catalogue.hot();
            case APP_GET_SUBJECT_INFO:
                return catalogue.subjects();
            case APP_GET_SON_SUBJECT_INFO:
                return catalogue.sonSubjects(q);
            case APP_GET_CITY_INFO:
                return catalogue.cities();
            case APP_GET_COURSE_INFO:
                return catalogue.courses(q);
            case APP_GET_AGENCY_INFO:
                return catalogue.agencies(q);
            case GET_QUESTION_OPT:
                return catalogue.questions();
            default:
                throw fail("不支持的操作：" + opt);
        }
    }

    // ------------------------------------------------------------------ helpers

    static String str(JsonObject q, String key) {
        JsonElement value = q.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static long num(JsonObject q, String key) {
        String value = str(q, key);
        return value.isEmpty() ? 0 : new BigDecimal(value).longValue();
    }

    static BigDecimal money(JsonObject q, String key) {
        try {
            return new BigDecimal(str(q, key)).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException e) {
            throw fail("金额格式不正确");
        }
    }

    /** An option as the app's ApplyBasicBean reads it. */
    static JsonObject option(long id, String name) {
        JsonObject option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("name", name);
        return option;
    }

    /** A date as the app's Time bean reads it. */
    static JsonObject time(long millis) {
        JsonObject time = new JsonObject();
        time.addProperty("time", millis);
        return time;
    }

    State.User user(JsonObject q) {
        String userId = q.has("user_id") ? str(q, "user_id") : str(q, "userId");
        State.User user = state.users.get(userId);
        if (user == null || user.cancelled) {
            throw fail("请重新登录");
        }
        return user;
    }

    /** Sends a 6-digit code: the SMS goes to the server's log, where the user reads it. */
    void sendCode(String purpose, String mobile) {
        if (!mobile.matches("1[3-9]\\d{9}")) {
            throw fail("手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        state.smsCodes.put(purpose + ":" + mobile, code);
        WtktServer.log("SMS to " + mobile + ": 验证码 " + code);
    }

    void checkCode(String purpose, String mobile, String code) {
        String sent = state.smsCodes.get(purpose + ":" + mobile);
        if (sent == null || !sent.equals(code)) {
            throw fail("验证码错误");
        }
        state.smsCodes.remove(purpose + ":" + mobile);
    }

    private JsonObject login(JsonObject q) {
        String name = str(q, "login_name");
        for (State.User user : state.users.values()) {
            if (!user.cancelled && (name.equals(user.mobile) || name.equals(userName(user)))) {
                if (user.password.equals(str(q, "login_pwd"))) {
                    return userInfo(user);
                }
                break;
            }
        }
        throw fail("用户名或密码错误");
    }

    private JsonObject regist(JsonObject q) {
        String mobile = str(q, "mobile");
        if (state.userByMobile(mobile) != null) {
            throw fail("该手机号已注册");
        }
        checkCode("regist", mobile, str(q, "rand_code"));
        String password = str(q, "login_pwd");
        if (password.length() < 6 || password.length() > 20) {
            throw fail("密码格式不正确");
        }
        State.User user = new State.User();
        user.userId = String.valueOf(state.nextId());
        user.mobile = mobile;
        user.password = password;
        state.users.put(user.userId, user);
        Messages.send(user, "欢迎注册", "欢迎加入教育分期平台：先上课，后付款。");
        WtktServer.log("registered user " + user.userId + " (" + mobile + ")");
        return userInfo(user);
    }

    static String userName(State.User user) {
        return "wtkt" + user.userId;
    }

    /** The user as the app's UserInfo reads him. */
    JsonObject userInfo(State.User user) {
        JsonObject info = new JsonObject();
        info.addProperty("user_id", user.userId);
        info.addProperty("user_name", userName(user));
        info.addProperty("mobile", user.mobile);
        info.addProperty("real_name", user.realName);
        info.addProperty("id_no", user.idNo);
        info.addProperty("email", user.email);
        info.addProperty("is_email_verified", user.emailVerified);
        info.addProperty("is_identify_verification", user.identityVerified);
        info.addProperty("is_identify_verification_xiaoshi", user.identityVerified);
        info.addProperty("is_face_check", user.faceChecked);
        info.addProperty("is_add_base_info", user.addBaseInfo);
        info.addProperty("is_use_mini_vision", user.useMiniVision);
        info.addProperty("has_pay_password", user.payPassword != null);
        info.addProperty("is_bind_bank_yb", user.ybCard != null);
        info.addProperty("is_bind_bank_account", user.rechargeCard != null);
        info.addProperty("is_withhold_account", user.withholdCard != null);
        for (int item = 1; item <= 6; item++) {
            info.addProperty("audit_item" + item, user.photos.containsKey(item));
        }
        info.addProperty("available_balance", user.balance.toPlainString());
        info.addProperty("available_freeze", user.freeze.toPlainString());
        info.addProperty("account_amount", user.balance.add(user.freeze).toPlainString());
        int unread = 0;
        for (State.Message message : user.messages) {
            unread += message.read ? 0 : 1;
        }
        info.addProperty("news_count", String.valueOf(unread));
        State.Bid open = apply.openBid(user);
        info.addProperty("period_status", open == null ? 0 : open.status + 1);
        info.addProperty("payment_count", money.tuitionCount(user));
        info.addProperty("has_overdue_bill", money.hasOverdueBill(user));
        return info;
    }
}
