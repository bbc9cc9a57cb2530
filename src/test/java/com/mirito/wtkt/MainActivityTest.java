/*
 * Checks, with no server behind it, that the manifest's launcher activity opens on the home tab
 * with the account section hidden, and that a main-page-change broadcast carrying page 2 switches
 * it to the account tab.
 */
package com.mirito.wtkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.mirito.wtkt.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensHomeAndMainPageChangeSelectsAccountCentre() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // The launcher class is read from the package's launch intent, so the test follows
        // whatever activity the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_main_tab);
        assertEquals(R.id.rb_home, tabs.getCheckedRadioButtonId());
        assertEquals(View.GONE, main.findViewById(R.id.ll_my).getVisibility());

        app.sendBroadcast(new Intent(AppContext.MAIN_PAGE_CHANGE).putExtra(AppContext.MAIN_PAGE, 2));
        // The broadcast is delivered on the main looper, so the looper is idled before the tab
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.rb_my, tabs.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_my).getVisibility());
        // Besides the account section being visible, its login area must be shown.
        assertTrue(main.findViewById(R.id.ll_my_login).isShown());
    }
}
