/*
 * Covers the loan application on top of the shared server fixture. The first test follows a
 * verified user from an agency web page into the three-page apply screen. It fills the personal,
 * job and family sections of the first page, picks a course and an installment plan on the second,
 * uploads three camera photos on the third, submits, and opens the preview. The second test checks
 * that option lists come from local tables until the server reports a newer user-base version, and
 * that saved third-place choices are shown and can be saved again. Fragment pages are reached by
 * their index in the support fragment manager, and screen state is read back both from views and
 * from the server's State objects.
 */
package com.mirito.wtkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.State;

public class ApplyTest extends ServerTest {

    /**
     * The id must name a RadioButton on the given page; otherwise the cast throws.
     */
    private static void check(View page, int id) {
        ((RadioButton) page.findViewById(id)).setChecked(true);
    }

    /**
     * Returns the view of the fragment at this index in the activity's support fragment manager,
     * so it relies on that list's order matching the pager's page order (0 basic, 1 loan, 2
     * upload).
     */
    private static View page(Activity apply, int index) {
        ViewPager pager = (ViewPager) apply.findViewById(R.id.viewpager_apply);
        return ((android.support.v4.app.FragmentActivity) apply).getSupportFragmentManager().getFragments().get(index).getView();
    }

    /** The camera "takes" the photo into the file it was given, and the screen gets the result. */
    private static void takePhoto(Activity apply, View upload, int item) throws Exception {
        // Items are numbered from 1 by the caller, so item 1 is child 0 of the upload list.
        ViewGroup items = (ViewGroup) upload.findViewById(R.id.ll_upload_items);
        items.getChildAt(item - 1).findViewById(R.id.btn_upload_photo).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing row 0 of the source dialog is what leads to the camera here; the next line
        // asserts that the started intent is an image capture.
        choose.getListView().performItemClick(choose.getListView().getAdapter().getView(0, null, null), 0, 0);
        // peek leaves the intent in the queue, so the result sent at the end of this method can
        // still consume it with getNext.
        Intent camera = shadowOf(apply).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The screen reads the photo from the EXTRA_OUTPUT file, so a real file is written there;
        // the content "photo N" keeps each of the three uploads distinct.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(("photo " + item).getBytes());
        }
        // The result carries null data because, with EXTRA_OUTPUT, the photo goes into the file
        // rather than into the returned intent.
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    @Test
    public void aVerifiedUserAppliesFromAnAgencyPageThenPreviewsThePhotos() throws Exception {
        State.User user = loggedInUser();
        // Verification is set directly on the server state; the app only learns of it after
        // reloading user info, so the wait below must finish before the apply screen is opened.
        user.identityVerified = true;
        app.reloadUserInfo();
        waitFor(() -> app.getUserInfo().isIdentifyVerification());
        // Opens the agency web page the way the app does, with the page address passed in the
        // ExtraWebPath extra.
        Intent open = new Intent(app, CommonWebViewActivity.class).putExtra("ExtraWebPath", "http://203.0.113.10:19780/magency.html?id=1");
        CommonWebViewActivity agencyPage = Robolectric.buildActivity(CommonWebViewActivity.class, open).setup().get();
        WebView web = (WebView) ((ViewGroup) agencyPage.findViewById(R.id.ll_webview)).getChildAt(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://apply?agencyId=1&agencyName=" + Uri.encode("蓝天教育"));
        // The apply screen is built from the exact intent the agency page started, so its extras
        // are the ones parsed from the link.
        Activity apply = Robolectric.buildActivity(ApplyActivity.class, shadowOf(agencyPage).getNextStartedActivity()).setup().get();

        View basic = page(apply, 0);
        basic.findViewById(R.id.btn_basic_personal_kept).performClick();
        // Saving the personal section before any choice is made is rejected with a toast asking
        // for the education level.
        assertEquals("请选择文化程度", ShadowToast.getTextOfLatestToast());

        // Option labels load asynchronously; checking a radio before its label is filled would
        // select a placeholder rather than the undergraduate option.
        waitFor(() -> "本科".contentEquals(((TextView) basic.findViewById(R.id.rb_education_level_undergraduate)).getText()));
        check(basic, R.id.rb_education_level_undergraduate);
        check(basic, R.id.rb_maritals_first);
        type(basic, R.id.ext_graduate_institutions, "浙江大学");
        // The province popup is opened again on each wait round until its list holds all 4
        // provinces, because a popup opened before the region data arrives shows an incomplete
        // list.
        waitFor(() -> {
            basic.findViewById(R.id.tv_home_address_province).performClick();
            return ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.lv_popwind_select)).getAdapter().getCount() == 4;
        });
        pick(0);
        basic.findViewById(R.id.tv_home_address_city).performClick();
        pick(1);
        // Province row 0 followed by city row 1 must resolve to 宁波; this checks that the city list
        // belongs to the chosen province.
        assertEquals("宁波", ((TextView) basic.findViewById(R.id.tv_home_address_city)).getText().toString());
        basic.findViewById(R.id.tv_live_address_province).performClick();
        pick(1);
        basic.findViewById(R.id.tv_live_address_city).performClick();
        pick(0);
        type(basic, R.id.ext_home_address_detail, "中山路1号");
        type(basic, R.id.ext_live_address_detail, "南京路2号");
        type(basic, R.id.ext_weixin_num, "zhangsan");
        type(basic, R.id.ext_qq_num, "10001");
        type(basic, R.id.ext_email_address, "zs@example.com");
        basic.findViewById(R.id.btn_basic_personal_kept).performClick();
        // The personal section counts as saved only once the server's applyInfo contains the
        // graduate school key.
        waitFor(() -> user.applyInfo.containsKey("graduate"));

        check(basic, R.id.rb_company_type_first);
        check(basic, R.id.rb_income_stream_second);
        type(basic, R.id.ext_unit_name, "蓝天科技");
        type(basic, R.id.ext_unit_position, "工程师");
        basic.findViewById(R.id.btn_basic_job_kept).performClick();
        waitFor(() -> user.applyInfo.containsKey("company_type"));

        check(basic, R.id.rb_relatives_first);
        check(basic, R.id.rb_relationship_first);
        check(basic, R.id.rb_relationship_two_second);
        type(basic, R.id.ext_relatives_contacts, "张父");
        type(basic, R.id.ext_relatives_phone_num, "13811112222");
        type(basic, R.id.ext_other_contacts1, "李四");
        type(basic, R.id.ext_phone_num_other1, "13811113333");
        type(basic, R.id.ext_other_contacts2, "王五");
        type(basic, R.id.ext_phone_num_other2, "13811114444");
        // Saving the family section, the last section of the first page, moves the pager on to the
        // loan page.
        basic.findViewById(R.id.btn_basic_family_kept).performClick();
        ViewPager pager = (ViewPager) apply.findViewById(R.id.viewpager_apply);
        waitFor(() -> pager.getCurrentItem() == 1);

        View loan = page(apply, 1);
        loan.findViewById(R.id.tv_branch_institutions_name).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        pick(0);
        loan.findViewById(R.id.tv_course_name).performClick();
        // The course row is empty until a course is picked; waiting for both conditions makes sure
        // pick acts on the course popup and not the still-latest branch popup.
        waitFor(() -> ((TextView) loan.findViewById(R.id.tv_course_name)).getText().length() == 0
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        pick(0);
        // Installment terms depend on the chosen course, so the first radio is only checked after
        // its label reads 6期.
        waitFor(() -> "6期".contentEquals(((TextView) loan.findViewById(R.id.rb_installment_term_first)).getText()));
        check(loan, R.id.rb_installment_term_first);
        type(loan, R.id.ext_installment_amount, "6000");
        // Advancing the main looper clock by three seconds runs delayed tasks posted after typing
        // the amount, so the repayment preview can be computed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // For 6000 over 6 terms the preview must show exactly ￥1030.00元 as the lowest period
        // amount.
        waitFor(() -> "￥1030.00元".contentEquals(((TextView) loan.findViewById(R.id.tv_period_detail_low_amount)).getText()));
        loan.findViewById(R.id.tv_apply_loan_kept).performClick();
        waitFor(() -> pager.getCurrentItem() == 2);
        // The bid is located by user id among all server bids; get() throws if saving the loan
        // page created none.
        State.Bid bid = server.state.bids.values().stream().filter(b -> b.userId.equals(user.userId)).findFirst().get();
        // toPlainString keeps the two decimal places, so the amount is stored as 6000.00 and not
        // as 6000 or in exponent form.
        assertEquals("6000.00", bid.amount.toPlainString());

        View upload = page(apply, 2);
        for (int item = 1; item <= 3; item++) {
            // A final copy of the loop variable is needed because the wait lambda below cannot
            // capture the changing item.
            int photo = item;
            takePhoto(apply, upload, item);
            TextView button = (TextView) ((ViewGroup) upload.findViewById(R.id.ll_upload_items)).getChildAt(photo - 1)
                    .findViewById(R.id.btn_upload_photo);
            // Each photo is confirmed by its button switching to the uploaded text before the next
            // one is taken, so uploads never overlap.
            waitFor(() -> apply.getString(R.string.uploaded).contentEquals(button.getText()));
        }
        upload.findViewById(R.id.tv_submit_apply).performClick();
        // Submitting finishes the apply screen, opens the success screen and moves the server bid
        // to status 1.
        waitFor(apply::isFinishing);
        assertEquals(ApplySuccessActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, bid.status);

        upload.findViewById(R.id.tv_preview).performClick();
        // The preview is built from the intent the apply screen started, so it receives the photo
        // list the screen holds after submitting.
        Activity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(apply).getNextStartedActivity()).setup().get();
        ViewPager photos = (ViewPager) preview.findViewById(R.id.viewpager);
        waitFor(() -> photos.getAdapter() != null);
        assertEquals(3, photos.getAdapter().getCount());
        // Index 1 is the second photo; its stored address must point under the server's upload
        // path, showing that the server URL is kept and not the local file path.
        assertTrue(user.photos.get(1).startsWith("http://203.0.113.10:19780/upload/"));
    }

    /**
     * Builds a fresh apply screen for agency 1 and returns the first education label once it has
     * loaded, so each call shows the option list as it is at that moment.
     */
    private String firstEducation() {
        Activity apply = Robolectric.buildActivity(ApplyActivity.class,
                new Intent(app, ApplyActivity.class).putExtra("agencId", 1L)).setup().get();
        TextView first = (TextView) page(apply, 0).findViewById(R.id.rb_education_level_undergraduate);
        waitFor(() -> first.getText().length() > 0);
        return first.getText().toString();
    }

    @Test
    public void optionListsComeFromTheLocalTablesUntilTheServerHasANewVersion() {
        loggedInUser();
        // The comparison needs the app to know the user-base version first; until then it has
        // nothing to compare with the server.
        waitFor(() -> app.versionBean.getUserBaseVersion() != null);
        assertEquals("本科", firstEducation());
        State.Option undergraduate = server.state.options.get("educations").get(0);
        // Renaming the option only on the server must not change the label while the version is
        // unchanged, because the app keeps reading its local table.
        undergraduate.name = "大学本科";
        assertEquals("本科", firstEducation());

        // With the version at 2 on both the server and the app, the next screen shows the server's
        // new name, which proves the table was refreshed.
        server.state.versions.put("user_base_conf", "2");
        app.versionBean.setUserBaseVersion("2");
        assertEquals("大学本科", firstEducation());
        // The option name is restored so that the rest of this test sees the original label.
        undergraduate.name = "本科";

        // saved choices at the third place are kept when the page shows them
        State.User user = loggedInUser();
        // Index 2 is the third option of each list; these saved values must survive the page
        // loading its options.
        user.applyInfo.put("education_id", server.state.options.get("educations").get(2).id);
        user.applyInfo.put("marital_id", server.state.options.get("maritals").get(2).id);
        user.applyInfo.put("graduate", "浙江大学");
        user.applyInfo.put("family_city", 3302L);
        user.applyInfo.put("family_addr", "中山路1号");
        user.applyInfo.put("live_city", 3301L);
        user.applyInfo.put("live_addr", "文三路1号");
        user.applyInfo.put("qq", "10002");
        user.applyInfo.put("email", "ls@example.com");
        Activity apply = Robolectric.buildActivity(ApplyActivity.class,
                new Intent(app, ApplyActivity.class).putExtra("agencId", 1L)).setup().get();
        View basic = page(apply, 0);
        // The saved third marital option is shown by the other radio; waiting for it ensures the
        // saved data has been applied before anything is saved.
        waitFor(() -> ((CompoundButton) basic.findViewById(R.id.rb_maritals_other)).isChecked());
        basic.findViewById(R.id.btn_basic_personal_kept).performClick();
        type(basic, R.id.ext_weixin_num, "lisi");
        waitFor(() -> true);
        basic.findViewById(R.id.btn_basic_personal_kept).performClick();
        // The second save must send the newly typed WeChat id, overwriting the server's applyInfo
        // entry.
        waitFor(() -> "lisi".equals(user.applyInfo.get("weixin")));
    }
}
