/*
 * Runs account flows end to end under Robolectric: it builds screens, fills fields, clicks
 * buttons, and checks the outcome both in the UI and in the server's user state. Every test starts
 * from loggedInUser. Replies arrive asynchronously, so the tests wait on a condition instead of
 * asserting right after a click. The flows covered are password retrieval by SMS code, changing
 * the login and pay passwords, identity and email verification raising the security level, and
 * cancelling an account.
 */
package com.mirito.wtkt;

import java.time.Duration;
import android.os.Looper;
import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.mirito.wtkt.app.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import server.State;

public class AccountTest extends ServerTest {

    /** The fragment shown in the retrieve-password screen. */
    private static Fragment step(RetrievePasswordActivity retrieve) {
        // The retrieve screen swaps each step's fragment into this container, so the fragment is
        // looked up again after every step rather than kept.
        return retrieve.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Fragment fragment, int id, String text) {
        ((TextView) fragment.getView().findViewById(id)).setText(text);
    }

    @Test
    public void retrieveAForgottenPasswordWithTheSmsCode() throws InterruptedException {
        // Two users exist so the first pass can enter one number and then abandon it. The final
        // reset must land on user, not on other.
        State.User other = loggedInUser();
        State.User user = loggedInUser();
        // Logged out so the login screen offers the forgot-password link.
        app.setLoginIn(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        // The link finishes the login screen and starts the retrieve screen, which is then built
        // from that started intent.
        assertTrue(login.isFinishing());
        RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        type(step(retrieve), R.id.ext_enter_telephone, other.mobile);
        step(retrieve).getView().findViewById(R.id.tv_enter_telephone_next).performClick();
        waitFor(() -> step(retrieve).getView().findViewById(R.id.ext_phone_verifycode) != null);
        // Going back from the code step must show the number field again.
        retrieve.jumpToVerifycode(RetrievePasswordActivity.PHONE);
        waitFor(() -> step(retrieve).getView().findViewById(R.id.ext_enter_telephone) != null);
        type(step(retrieve), R.id.ext_enter_telephone, user.mobile);
        step(retrieve).getView().findViewById(R.id.tv_enter_telephone_next).performClick();
        waitFor(() -> step(retrieve).getView().findViewById(R.id.ext_phone_verifycode) != null);
        // The code sent for retrieval is read from the server's map, under "retrieve:" plus the
        // mobile.
        type(step(retrieve), R.id.ext_phone_verifycode, server.state.smsCodes.get("retrieve:" + user.mobile));
        step(retrieve).getView().findViewById(R.id.tv_phone_verifycode_next).performClick();
        waitFor(() -> step(retrieve).getView().findViewById(R.id.ext_password_new) != null);

        type(step(retrieve), R.id.ext_password_new, "newpass1");
        // A mismatched confirmation is caught on the device with a toast, before any request is
        // made.
        type(step(retrieve), R.id.ext_password_confirm, "newpass2");
        step(retrieve).getView().findViewById(R.id.tv_password_deal).performClick();
        assertEquals("两次输入的密码不一样", ShadowToast.getTextOfLatestToast());
        type(step(retrieve), R.id.ext_password_confirm, "newpass1");
        step(retrieve).getView().findViewById(R.id.tv_password_deal).performClick();
        waitFor(() -> step(retrieve).getView().findViewById(R.id.tv_back_login) != null);
        // The server applies the new password only after the confirmation matches.
        assertEquals("newpass1", user.password);

        // leaving the page while the reset is on its way drops the answer
        server.state.smsCodes.put("retrieve-checked:" + user.mobile, "checked");
        // The new screen skips the phone and code steps, so the server entry those steps would
        // leave is written by hand.
        ActivityController<RetrievePasswordActivity> left = Robolectric.buildActivity(RetrievePasswordActivity.class).setup();
        left.get().setPhoneNum(user.mobile);
        left.get().jumpToVerifycode(RetrievePasswordActivity.EDITPASSWORD);
        waitFor(() -> step(left.get()).getView() != null);
        type(step(left.get()), R.id.ext_password_new, "newpass3");
        type(step(left.get()), R.id.ext_password_confirm, "newpass3");
        step(left.get()).getView().findViewById(R.id.tv_password_deal).performClick();
        // the server has the request before the page goes; its answer waits on the main looper
        for (int i = 0; i < 500 && !"newpass3".equals(user.password); i++) {
            Thread.sleep(10);
        }
        assertEquals("newpass3", user.password);
        // The page is destroyed first, and then 1 s of queued main-looper work runs, which hands
        // the pending reply to the finished page. Any exception from that delivery fails the test.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void changeTheLoginPasswordLogsOutToTheAccountCentre() {
        State.User user = loggedInUser();
        // MainActivity is built first so the test can check that it switches to the logged-out
        // view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity modify = Robolectric.buildActivity(ModifyLoginPasswordActivity.class).setup().get();
        type(modify, R.id.ext_modify_login_old_password, user.password);
        type(modify, R.id.ext_modify_login_new_password, "new pass");
        type(modify, R.id.ext_modify_cofirm_login_password, "new pass");
        modify.findViewById(R.id.tv_modify_login_password_confirm).performClick();
        // A space in the new password is refused on the device, and the stored password stays
        // secret1.
        assertEquals("密码不含空格", ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", user.password);

        type(modify, R.id.ext_modify_login_new_password, "newpass1");
        type(modify, R.id.ext_modify_cofirm_login_password, "newpass1");
        modify.findViewById(R.id.tv_modify_login_password_confirm).performClick();
        waitFor(modify::isFinishing);
        assertEquals("newpass1", user.password);
        // After the change, the app is logged out and the main screen shows its login entry.
        assertFalse(app.isLoggedIn());
        assertTrue(main.findViewById(R.id.ll_my_login).isShown());
    }

    @Test
    public void setThenChangeThePayPasswordWithTheSmsCode() {
        State.User user = loggedInUser();
        // The first screen sets a pay password. The second, built once the user has one, changes
        // it using an SMS code.
        Activity set = Robolectric.buildActivity(ModifyPayPasswordActivity.class).setup().get();
        type(set, R.id.ext_modify_paypassword_new_password, "12345");
        set.findViewById(R.id.tv_modify_pay_password_confirm).performClick();
        // Five digits fail the six-digit rule even before the confirmation field is filled.
        assertEquals("请输入6位的交易密码", ShadowToast.getTextOfLatestToast());
        type(set, R.id.ext_modify_paypassword_new_password, "123456");
        type(set, R.id.ext_modify_paypassword_cofirm_password, "123456");
        set.findViewById(R.id.tv_modify_pay_password_confirm).performClick();
        waitFor(() -> app.getUserInfo().isHasPayPassword());
        assertEquals("123456", user.payPassword);

        Activity change = Robolectric.buildActivity(ModifyPayPasswordActivity.class).setup().get();
        change.findViewById(R.id.tv_request_msg_verifycode).performClick();
        waitFor(() -> server.state.smsCodes.containsKey("paypwd:" + user.mobile));
        String code = server.state.smsCodes.get("paypwd:" + user.mobile);
        // Picks a code that cannot equal the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(change, R.id.ext_modify_paypassword_verifycode, code.equals("000000") ? "111111" : "000000");
        type(change, R.id.ext_modify_paypassword_new_password, "654321");
        type(change, R.id.ext_modify_paypassword_cofirm_password, "654321");
        change.findViewById(R.id.tv_modify_pay_password_confirm).performClick();
        // The server rejects the wrong code, and the message appears in a dialog rather than a
        // toast.
        waitFor(() -> "验证码错误".equals(latestDialogMessage()));

        // The sent code is written back so the server holds it again for the retry.
        server.state.smsCodes.put("paypwd:" + user.mobile, code);
        type(change, R.id.ext_modify_paypassword_verifycode, code);
        change.findViewById(R.id.tv_modify_pay_password_confirm).performClick();
        waitFor(change::isFinishing);
        assertEquals("654321", user.payPassword);
    }

    @Test
    public void identityAndEmailRaiseTheSecurityLevel() {
        State.User user = loggedInUser();
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        TextView level = (TextView) security.findViewById(R.id.tv_account_security_level);
        // A fresh user starts at level 低.
        assertEquals("低", level.getText().toString());

        security.findViewById(R.id.rl_security_identity_verification).performClick();
        Intent next = shadowOf(security).getNextStartedActivity();
        // The security screen opens identity verification with 2 in the state extra.
        assertEquals(2, next.getIntExtra(AppContext.IDENDITY_VERIFICATION_STATE, -1));
        Activity identify = Robolectric.buildActivity(IdentifyVerificationActivity.class, next).setup().get();
        type(identify, R.id.et_real_name, "张三");
        // This 17-character number fails the ID check; the 18-character form ending in X passes.
        type(identify, R.id.et_id_no, "33010619900101123");
        identify.findViewById(R.id.tv_identify_submit).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        type(identify, R.id.et_id_no, "33010619900101123X");
        identify.findViewById(R.id.tv_identify_submit).performClick();
        waitFor(() -> app.getUserInfo().isIdentifyVerification());
        assertEquals("张三", user.realName);

        security.findViewById(R.id.rl_security_mail_verification).performClick();
        Activity mail = Robolectric.buildActivity(BindMailActivity.class, shadowOf(security).getNextStartedActivity())
                .setup().get();
        // An address without a top-level domain is refused, and the full address is accepted.
        type(mail, R.id.et_mail, "zhang.san@example");
        mail.findViewById(R.id.tv_bind_mail).performClick();
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        type(mail, R.id.et_mail, "zhang.san@example.com");
        mail.findViewById(R.id.tv_bind_mail).performClick();
        waitFor(() -> app.getUserInfo().isEmailVerified());

        // The level text updates after both verifications, reaching 中 with a score of 60.
        waitFor(() -> "中".equals(level.getText().toString()));
        assertEquals("60", ((TextView) security.findViewById(R.id.tv_account_security_num)).getText().toString());
    }

    /**
     * Walks the cancellation screens for user: the intro button opens the form, which requests an
     * SMS code, fills it in and submits. The form is returned so the caller can check the outcome.
     */
    private Activity cancellation(State.User user) {
        Activity before = Robolectric.buildActivity(LogoutBeforActivity.class).setup().get();
        before.findViewById(R.id.commit_btn).performClick();
        Activity logout = Robolectric.buildActivity(LogoutActivity.class, shadowOf(before).getNextStartedActivity())
                .setup().get();
        type(logout, R.id.ext_regist_username, user.mobile);
        logout.findViewById(R.id.tv_request_msg_verifycode).performClick();
        waitFor(() -> server.state.smsCodes.containsKey("logout:" + user.mobile));
        type(logout, R.id.ext_regist_verifycode, server.state.smsCodes.get("logout:" + user.mobile));
        logout.findViewById(R.id.commit_btn).performClick();
        return logout;
    }

    @Test
    public void cancelTheAccountUnlessItStillOwes() {
        State.User owing = loggedInUser();
        // A non-zero balance makes this account one that still owes.
        owing.balance = new BigDecimal("10.00");
        Activity refused = cancellation(owing);
        // Instead of cancelling, the form starts LogoutTipsActivity, and the account stays active.
        waitFor(() -> shadowOf(refused).peekNextStartedActivity() != null);
        assertEquals(LogoutTipsActivity.class.getName(),
                shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        assertFalse(owing.cancelled);

        State.User user = loggedInUser();
        // Main is built before the cancellation so its switch to the login entry can be checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity cancelled = cancellation(user);
        waitFor(() -> !app.isLoggedIn());
        assertTrue(cancelled.isFinishing());
        assertTrue(user.cancelled);
        // A successful cancellation logs out, clears the stored user info and finishes the form.
        assertNull(app.getUserInfo());
        assertTrue(main.findViewById(R.id.ll_my_login).isShown());
    }
}
