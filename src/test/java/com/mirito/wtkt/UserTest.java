/*
 * Checks registration and login against the local server. A code sent for a new mobile registers
 * and logs in. A wrong code leaves no user and no session. A wrong password shows the server's
 * message, and the right one then logs in. Codes and users are read straight from server.state,
 * and each step that needs a server answer waits through waitFor.
 */
package com.mirito.wtkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.State;

public class UserTest extends ServerTest {

    @Test
    public void registerWithTheCodeFromTheServerLogsIn() {
        Activity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String mobile = newMobile();
        type(regist, R.id.et_regist_mobile, mobile);
        regist.findViewById(R.id.tv_regist_get_code).performClick();
        // The code appears under "regist:" plus the mobile only once the request reaches the
        // server, so the test waits for that key before typing it.
        waitFor(() -> server.state.smsCodes.containsKey("regist:" + mobile));

        type(regist, R.id.et_regist_verifycode, server.state.smsCodes.get("regist:" + mobile));
        type(regist, R.id.et_regist_password, "secret1");
        type(regist, R.id.et_regist_password_confirm, "secret1");
        regist.findViewById(R.id.tv_regist).performClick();
        waitFor(regist::isFinishing);

        assertTrue(app.isLoggedIn());
        assertEquals(mobile, app.getUserInfo().getMobile());
        assertEquals(mobile, server.state.userByMobile(mobile).mobile);
    }

    @Test
    public void registerWithAWrongCodeShowsTheServerMessage() {
        Activity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String mobile = newMobile();
        type(regist, R.id.et_regist_mobile, mobile);
        regist.findViewById(R.id.tv_regist_get_code).performClick();
        waitFor(() -> server.state.smsCodes.containsKey("regist:" + mobile));
        // Picks a code sure to differ from the one sent: 000000, or 111111 when 000000 was the one
        // sent.
        type(regist, R.id.et_regist_verifycode, "000000".equals(server.state.smsCodes.get("regist:" + mobile)) ? "111111" : "000000");
        type(regist, R.id.et_regist_password, "secret1");
        type(regist, R.id.et_regist_password_confirm, "secret1");
        regist.findViewById(R.id.tv_regist).performClick();
        waitFor(() -> "验证码错误".equals(latestDialogMessage()));
        assertFalse(app.isLoggedIn());
        // After the refusal, the app has no session and the server holds no user for the mobile.
        assertNull(server.state.userByMobile(mobile));
    }

    @Test
    public void loginShowsTheServerMessageForAWrongPasswordThenTheAccountCentreShowsTheUser() {
        State.User user = loggedInUser();
        // The user exists on the server, but the app is logged out, so the My tab offers the login
        // link.
        app.setUser(null);
        app.setLoginIn(false);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MainActivity) main).selectTab(MainActivity.MY);
        main.findViewById(R.id.tv_my_login).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

        type(login, R.id.et_login_name, user.mobile);
        type(login, R.id.et_login_password, "wrong-password");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> "用户名或密码错误".equals(latestDialogMessage()));
        assertFalse(app.isLoggedIn());

        type(login, R.id.et_login_password, user.password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        assertTrue(app.isLoggedIn());
        // The user section shows once the My tab sees the login. The name is "wtkt" followed by
        // the id, so id 42 gives wtkt42.
        waitFor(() -> main.findViewById(R.id.ll_my_user).isShown());
        assertEquals("wtkt" + user.userId, ((TextView) main.findViewById(R.id.tv_my_user_name)).getText().toString());
    }
}
