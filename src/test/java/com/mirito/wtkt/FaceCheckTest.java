/*
 * Drives the face-check step of the verification wizard. faceStep gives the user a bound bank card
 * and the useMiniVision flag, so the wizard opens on the face page, and the tests click its start
 * button with and without prior identity verification. A check that comes back with no image must
 * leave the step unfinished, with nothing stored for the user.
 */
package com.mirito.wtkt;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dormenix.livebodylibrary.DormeNixLivebodyActivity;
import com.mirito.wtkt.fragment.FaceSwipingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class FaceCheckTest extends ServerTest {

    private View faceStep(State.User user) {
        // These user fields are set before the user info is reloaded, and the wait holds until the
        // app reports a bound card, so the wizard is built with that state.
        user.useMiniVision = true;
        user.ybCard = new State.Card();
        user.ybCard.bank = server.state.banks.get(0);
        user.ybCard.number = "6222020200112233445";
        app.reloadUserInfo();
        waitFor(() -> app.getUserInfo().isBindCard());
        Activity wizard = Robolectric.buildActivity(TotalVerifyActivity.class).setup().get();
        // The wizard must open on page 1, the second page; the loop then returns the view of the
        // face fragment, and fails if no such fragment is attached.
        assertEquals(1, ((ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem());
        for (Fragment fragment : ((FragmentActivity) wizard).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FaceSwipingFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no face step");
    }

    @Test
    public void theLicenceRefusalEndsTheCheckWithNothingUploaded() {
        State.User user = loggedInUser();
        user.identityVerified = true;
        View face = faceStep(user);
        Activity wizard = (Activity) face.getContext();
        face.findViewById(R.id.tv_face_swiping).performClick();
        // The check is started for a result, so its intent can be answered back to the wizard
        // below.
        ShadowActivity.IntentForResult started = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(DormeNixLivebodyActivity.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<DormeNixLivebodyActivity> screen = Robolectric.buildActivity(DormeNixLivebodyActivity.class, started.intent).setup();
        Activity check = screen.get();
        // The check screen finishes by itself here, returning RESULT_OK with a detectResultCode of
        // 0 and no image path.
        waitFor(check::isFinishing);
        Intent result = shadowOf(check).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals(0, result.getIntExtra("detectResultCode", -1));
        assertNull(result.getStringExtra("imagePath"));
        // Running the check screen through to destroy must release its latest wake lock.
        screen.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The returned result goes back to the wizard, which keeps the not-yet-checked view
        // showing and stores neither the check flag nor a photo under key 3.
        shadowOf(wizard).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, face.findViewById(R.id.ll_un_face_swiping).getVisibility());
        assertFalse(user.faceChecked);
        assertFalse(user.photos.containsKey(3));
    }

    @Test
    public void anUnverifiedUserIsAskedToVerifyFirst() {
        View face = faceStep(loggedInUser());
        face.findViewById(R.id.tv_face_swiping).performClick();
        // Without identity verification, a toast asks for it first and no activity is started.
        assertEquals("请先进行身份验证", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Activity) face.getContext()).getNextStartedActivity());
    }
}
