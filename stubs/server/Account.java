/*
 * Part of the backend replacement (see WtktServer): the account opts: password recovery, login and
 * pay passwords, identity verification, e-mail and account cancellation.
 */
package server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

class Account {

    private final Api api;
    private final State state;

    Account(Api api, State state) {
        this.api = api;
        this.state = state;
    }

    JsonObject retrievePhone(JsonObject q) {
        if (state.userByMobile(Api.str(q, "mobile")) == null) {
            throw Api.fail("该手机号未注册");
        }
        api.sendCode("retrieve", Api.str(q, "mobile"));
        return new JsonObject();
    }

    /** A right code lets the next step set a new password for the mobile. */
    JsonObject retrieveCode(JsonObject q) {
        api.checkCode("retrieve", Api.str(q, "mobile"), Api.str(q, "rand_code"));
        state.smsCodes.put("retrieve-checked:" + Api.str(q, "mobile"), "");
        return new JsonObject();
    }

    JsonObject retrievePassword(JsonObject q) {
        String mobile = Api.str(q, "mobile");
        State.User user = state.userByMobile(mobile);
        if (user == null || state.smsCodes.remove("retrieve-checked:" + mobile) == null) {
            throw Api.fail("请先验证手机号");
        }
        user.password = password(Api.str(q, "newpwd"));
        return new JsonObject();
    }

    JsonObject modifyPassword(JsonObject q) {
        State.User user = api.user(q);
        if (!user.password.equals(Api.str(q, "oldloginpwd"))) {
            throw Api.fail("原登录密码错误");
        }
        user.password = password(Api.str(q, "newloginpwd"));
        return new JsonObject();
    }

    private static String password(String password) {
        if (password.length() < 6 || password.length() > 20 || password.contains(" ")) {
            throw Api.fail("密码格式不正确");
        }
        return password;
    }

    JsonObject payPasswordCode(JsonObject q) {
        api.sendCode("paypwd", api.user(q).mobile);
        return new JsonObject();
    }

    JsonObject setPayPassword(JsonObject q) {
        State.User user = api.user(q);
        if (user.payPassword != null) {
            throw Api.fail("已设置交易密码");
        }
        user.payPassword = payPassword(Api.str(q, "paypwd"));
        return new JsonObject();
    }

    JsonObject modifyPayPassword(JsonObject q) {
        State.User user = api.user(q);
        api.checkCode("paypwd", user.mobile, Api.str(q, "rand_code"));
        user.payPassword = payPassword(Api.str(q, "paypwd"));
        return new JsonObject();
    }

    private static String payPassword(String password) {
        if (!password.matches("\\d{6}")) {
            throw Api.fail("交易密码为6位数字");
        }
        return password;
    }

    JsonObject identify(JsonObject q) {
        State.User user = api.user(q);
        if (user.identityVerified) {
            throw Api.fail("已完成实名认证");
        }
        String realName = Api.str(q, "real_name").trim();
        String idNo = Api.str(q, "id_no").trim();
        if (realName.isEmpty() || !idNo.matches("\\d{17}[\\dXx]")) {
            throw Api.fail("姓名或身份证号不正确");
        }
        user.realName = realName;
        user.idNo = idNo.toUpperCase();
        user.identityVerified = true;
        return new JsonObject();
    }

    JsonObject bindMail(JsonObject q) {
        State.User user = api.user(q);
        String email = Api.str(q, "email").trim();
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            throw Api.fail("邮箱地址不正确");
        }
        user.email = email;
        user.emailVerified = true;
        return new JsonObject();
    }

    JsonObject cancellationCode(JsonObject q) {
        api.sendCode("logout", Api.str(q, "mobile"));
        return new JsonObject();
    }

    /** Cancels the account, unless it still owes: a loan under way or money in the account (-3). */
    JsonObject cancel(JsonObject q) {
        State.User user = api.user(q);
        if (!user.mobile.equals(Api.str(q, "mobile"))) {
            throw Api.fail("手机号与账户不符");
        }
        api.checkCode("logout", user.mobile, Api.str(q, "rand_code"));
        for (State.Bid bid : state.bids.values()) {
            if (bid.userId.equals(user.userId) && bid.status >= 1 && bid.status <= 3) {
                throw new Api.Failure(-3, "账户还有未结清的分期，不能注销");
            }
        }
        if (user.balance.add(user.freeze).compareTo(BigDecimal.ZERO) > 0) {
            throw new Api.Failure(-3, "账户还有余额，请先提现");
        }
        user.cancelled = true;
        return new JsonObject();
    }
}
