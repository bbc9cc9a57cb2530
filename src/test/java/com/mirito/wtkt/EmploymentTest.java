/*
 * Drives the loan-repayment screens through Robolectric and checks both what the screens show and
 * what the server state, read directly through the ServerTest base, holds afterwards. The helpers
 * chain together: trusteeship puts a user on the trusteeship screen, open follows a click to the
 * activity it starts, and date and choose fill bottom-dialog and popup pickers. The two
 * trusteeship tests end by reopening the same screen, to see that a sent form comes back filled
 * and cannot be sent again.
 */
package com.mirito.wtkt;

import com.mirito.wtkt.net.NetAddressUtils;
import org.json.JSONObject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirito.wtkt.view.WheelDatePickerV1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import server.State;

public class EmploymentTest extends ServerTest {

    /** A user repaying a loan, on the employment trusteeship screen. */
    private Activity trusteeship(State.User user) {
        // The bid is placed before the activity is built, and the wait holds until zhanqi_layout
        // is shown, so callers get the screen with that section visible.
        bid(user, 3);
        Activity trusteeship = Robolectric.buildActivity(EmploymentTrusteeshipActivity.class).setup().get();
        waitFor(() -> trusteeship.findViewById(R.id.zhanqi_layout).isShown());
        return trusteeship;
    }

    /**
     * Assumes the click on id starts an activity of type screen; its intent is taken from the
     * shadow's record of started activities, which getNextStartedActivity consumes, so each call
     * reads a fresh one.
     */
    private static Activity open(Activity from, int id, Class<? extends Activity> screen) {
        // Lets a frame pass first, as choose does, so the click below is not ignored.
        waitFor(() -> true);
        from.findViewById(id).performClick();
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The bottom dialog that is showing, once its view is made. */
    private static View bottomDialog(Activity activity) {
        // Polls until some fragment holds the "BottomDialog" tag, then returns that fragment's
        // view for the caller to search; an earlier dialog still holding the tag would be returned
        // just the same.
        waitFor(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("BottomDialog") != null);
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("BottomDialog")).getView();
    }

    /** Opens a date picker, sets its year and confirms. */
    private static void date(Activity activity, int opener, int year) {
        waitFor(() -> true);
        activity.findViewById(opener).performClick();
        View dialog = bottomDialog(activity);
        ((WheelDatePickerV1) dialog.findViewById(R.id.wheel_date_picker)).setSelectedYear(year);
        // Only the year wheel is changed; the other wheels keep whatever the picker opened with.
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /** Picks the first row of a wheel popup, if one opens. Butter Knife takes one click per frame, so a frame passes first. */
    private static void choose(Activity activity, int opener) {
        waitFor(() -> true);
        activity.findViewById(opener).performClick();
        // The latest popup window the application has recorded; it is null when the click opened
        // none.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null) { // none until the area list has come
            popup.getContentView().findViewById(R.id.tv_sure).performClick();
        }
    }

    @Test
    public void employmentInformationWithAProofPhotoIsSavedForReview() throws Exception {
        State.User user = loggedInUser();
        Activity trusteeship = trusteeship(user);
        Activity info = open(trusteeship, R.id.employmentInfo_layout, EmploymentInformationActivity.class);
        type(info, R.id.et_companyt, "蓝天科技");
        type(info, R.id.et_companyt_phone, "0571-88886666");
        type(info, R.id.et_department, "研发部");
        type(info, R.id.et_station, "工程师");
        type(info, R.id.et_adress, "文三路1号");
        type(info, R.id.et_emolument, "6000");
        type(info, R.id.et_official_emolument, "8000");
        // The province pick is retried until the label shows the expected province, because choose
        // does nothing while no popup opens, which is the case until the area list has arrived.
        waitFor(() -> {
            choose(info, R.id.tv_province);
            return "浙江".contentEquals(((TextView) info.findViewById(R.id.tv_province)).getText());
        });
        // With the province set, the city popup opens at once, and its first row is the expected
        // city.
        choose(info, R.id.tv_city);
        assertEquals("杭州", ((TextView) info.findViewById(R.id.tv_city)).getText().toString());
        waitFor(() -> true);
        // Reopening the province popup and turning its wheel from row 0 to row 1 through the
        // listener picks another province; the city label must drop back to its placeholder, so a
        // city never stays paired with a province it was not chosen under.
        info.findViewById(R.id.tv_province).performClick();
        View select = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        NumberPicker wheel = (NumberPicker) select.findViewById(R.id.wv_select);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, 1);
        select.findViewById(R.id.tv_sure).performClick();
        assertEquals("选择城市", ((TextView) info.findViewById(R.id.tv_city)).getText().toString());
        // Picking the first province and the first city again restores the earlier pair for the
        // rest of the test.
        choose(info, R.id.tv_province);
        choose(info, R.id.tv_city);
        assertEquals("杭州", ((TextView) info.findViewById(R.id.tv_city)).getText().toString());
        // Dates are built from the current year so the test holds in any year: entry and contract
        // start last year, a contract end two years back that must be refused, then one two years
        // ahead.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        date(info, R.id.entry_layout, year - 1);
        date(info, R.id.tv_contract_start, year - 1);
        date(info, R.id.tv_contract_end, year - 2);
        // After the refusal the dialog is dismissed by hand, so that bottomDialog in the next date
        // call finds the new dialog and not this one.
        assertEquals("结束时间不应小于开始时间", ShadowToast.getTextOfLatestToast());
        ((DialogFragment) ((FragmentActivity) info).getSupportFragmentManager().findFragmentByTag("BottomDialog")).dismiss();
        date(info, R.id.tv_contract_end, year + 2);

        // Granting camera and storage access up front lets the add-photo click go straight to the
        // source dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView photos = (GridView) info.findViewById(R.id.gridView);
        // The last grid cell adds a photo; once one photo is added the adapter holds two items,
        // the photo at position 0 and the add cell after it.
        photos.performItemClick(null, photos.getChildCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_local).performClick();
        // The chooser's request is kept so that the reply below is answered to that same request.
        Intent selector = shadowOf(info).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "offer.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("offer".getBytes());
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The reply lists the picked paths as a string list under "result", answered with
        // RESULT_OK.
        shadowOf(info).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        waitFor(() -> photos.getAdapter().getCount() == 2);

        photos.performItemClick(null, 0, 0);
        // Tapping photo 0 opens the full-size viewer, and a tap on the view of its first fragment
        // must finish it.
        Activity full = Robolectric.buildActivity(FullImageActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        ((FragmentActivity) full).getSupportFragmentManager().getFragments().get(0).getView().performClick();
        assertTrue(full.isFinishing());

        waitFor(() -> true);
        // The test waits for the form screen to finish before it reads the server's copy.
        info.findViewById(R.id.commit_btn).performClick();
        waitFor(info::isFinishing);
        // The server's record must hold the typed company, the id of the chosen city, and a proof
        // path under /upload/, which shows that the photo went through the upload.
        assertEquals("蓝天科技", user.employment.get("employment_company"));
        assertEquals(3301L, user.employment.get("company_city_id"));
        assertTrue(((String) user.employment.get("entry_contract_src")).startsWith("/upload/"));

        Activity again = open(trusteeship, R.id.employmentInfo_layout, EmploymentInformationActivity.class);
        // Reopening fills the form from the saved record, and the commit button stays disabled, so
        // a saved form can't be sent a second time.
        waitFor(() -> "蓝天科技".contentEquals(((TextView) again.findViewById(R.id.et_companyt)).getText()));
        assertFalse(again.findViewById(R.id.commit_btn).isEnabled());
        ((EmploymentTrusteeshipActivity) trusteeship).parseResponse(new JSONObject().put(NetAddressUtils.ERROR, NetAddressUtils.SUCCESSCODE));
    }

    @Test
    public void anExtensionOfSomeDaysIsAskedForOneLoanAndThenWaits() {
        State.User user = loggedInUser();
        Activity trusteeship = trusteeship(user);
        Activity delay = open(trusteeship, R.id.delay_layout, DelayActivity.class);
        // On the extension screen this click opens a popup whose content view is the ListView of
        // loans; the popup must have a positive width.
        delay.findViewById(R.id.employmentInfo_layout).performClick();
        PopupWindow bids = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bids.getWidth() > 0);
        ListView list = (ListView) bids.getContentView();
        // Row 0 is picked through performItemClick with a real row view, and the screen title then
        // shows that loan's name.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("初级会计全程班", ((TextView) delay.findViewById(R.id.title_text)).getText().toString());

        waitFor(() -> true);
        delay.findViewById(R.id.delay_layout).performClick();
        // The days wheel is the hour wheel of a time picker; value 4 becomes 5 days, as both the
        // confirmation text and the stored grace_period of 5 show.
        View days = bottomDialog(delay);
        ((android.widget.NumberPicker) days.findViewById(R.id.wheel_time_picker_hour)).setValue(4);
        days.findViewById(R.id.btnOk).performClick();
        waitFor(() -> true);
        delay.findViewById(R.id.commit_btn).performClick();
        // Committing asks for confirmation first, and the request is only sent once confirm_btn is
        // clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定延期申请5天吗！", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        confirm.findViewById(R.id.confirm_btn).performClick();
        waitFor(delay::isFinishing);
        assertEquals(5L, user.grace.get("grace_period"));

        Activity again = open(trusteeship, R.id.delay_layout, DelayActivity.class);
        // Reopening shows the asked days and a disabled commit button, so a pending extension
        // can't be asked for again.
        assertEquals("5", ((TextView) again.findViewById(R.id.delay_text)).getText().toString());
        assertFalse(again.findViewById(R.id.commit_btn).isEnabled());
    }

    @Test
    public void anAgencyCooperationRequestNeedsTheAgencyNameAndIsKept() {
        // No logged-in user or bid is set up, since this form is built on its own.
        Activity cooperation = Robolectric.buildActivity(AgencyCooperationActivity.class).setup().get();
        type(cooperation, R.id.ext_agency_contact_name, "王老师");
        type(cooperation, R.id.ext_agency_contact_mobile, "0571-88886666");
        cooperation.findViewById(R.id.tv_submit).performClick();
        // A request with contact name and mobile but no agency name is refused with this toast.
        assertEquals("机构名称不能为空", ShadowToast.getTextOfLatestToast());

        type(cooperation, R.id.ext_agency_name, "星光艺术培训");
        cooperation.findViewById(R.id.tv_submit).performClick();
        // The request is found in the server's list by agency name; the test then waits for a
        // showing dialog that lacks the form's name field, which tells it apart from the form
        // itself.
        waitFor(() -> server.state.cooperationRequests.stream().anyMatch(r -> "星光艺术培训".equals(r.get("agency_name"))));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ext_agency_name) == null);
    }
}
