package com.mirito.wtkt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.VolleyUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.State;
import server.WtktServer;

/**
 * Tests against the backend replacement, started once on the port the build's proxy settings name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    private static final AtomicInteger MOBILES = new AtomicInteger();
    protected static WtktServer server;
    protected AppContext app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = WtktServer.start(WtktServer.DEFAULT_PORT);
    }

    @Before
    public void setUpApp() {
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    /**
     * Answers still on their way are dropped. Otherwise the next test's setup, which runs the main looper
     * before it installs the new environment, would deliver them to this test's screens.
     */
    @After
    public void cancelRequestsLeftOnTheirWay() {
        VolleyUtil.mRequestQueue.cancelAll(request -> true);
    }

    /** Runs the main looper until the condition holds: answers arrive from the network threads. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A mobile number no other test uses. */
    protected static String newMobile() {
        return String.format("139%08d", (System.nanoTime() / 1000 + MOBILES.incrementAndGet()) % 100000000);
    }

    /** A user on the server, logged in on the app. */
    protected State.User loggedInUser() {
        State.User user = new State.User();
        user.userId = String.valueOf(server.state.nextId());
        user.mobile = newMobile();
        user.password = "secret1";
        server.state.users.put(user.userId, user);
        app.login(app.mGson.fromJson(server.userInfo(user), UserInfo.class));
        return user;
    }

    protected static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /** Picks a row of the select popup that is showing. */
    protected static void pick(int position) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_popwind_select);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A loan of 6000 for course 101 of agency 1 over 6 periods, in the given status. */
    protected static State.Bid bid(State.User user, int status) {
        State.Bid bid = new State.Bid();
        bid.id = server.state.nextId();
        bid.userId = user.userId;
        bid.agencyId = 1;
        bid.courseId = 101;
        bid.periodId = 1;
        bid.amount = new BigDecimal("6000.00");
        bid.status = status;
        server.state.bids.put(bid.id, bid);
        return bid;
    }
}
