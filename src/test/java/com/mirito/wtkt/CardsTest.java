/*
 * Covers bank card flows against the fixture server: binding a card in the two verification
 * wizards, the recharge card hand-off to the payment service, signing automatic repayment,
 * uploading offline bank documents, and listing the user's card and the supported banks. Popups
 * are filled by opening them until their rows arrive and then picking a row, and SMS codes are
 * read from the server's smsCodes map by purpose and phone. Each test checks on-screen texts
 * together with the server State the flow should have changed.
 */
package com.mirito.wtkt;

import org.json.JSONObject;
import com.mirito.wtkt.net.NetAddressUtils;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.wtkt.app.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.State;

public class CardsTest extends ServerTest {

    /**
     * A 19-digit card number, valid for every form here; the short numbers used elsewhere are
     * there to be rejected.
     */
    private static final String CARD = "6222020200112233445";

    /**
     * Reads the select list of whichever popup window opened last, so it only refers to the
     * intended popup right after that popup's opener was clicked.
     */
    private static ListView popupList() {
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_popwind_select);
    }

    /** Opens a select popup until its rows have come from the server, then picks one. */
    private static void choose(View opener, int position) {
        // Clicking again on each wait round reopens the popup until the server rows have arrived;
        // for position 3 the list must hold at least 4 rows.
        waitFor(() -> {
            opener.performClick();
            return popupList().getAdapter() != null && popupList().getAdapter().getCount() > position;
        });
        pick(position);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Fills the Yibao card form of BindCardFragment, asks for the code and binds with the one sent. */
    private void bindYibaoCard(View page, State.User user, String phone) {
        type(page, R.id.tv_bankcard_bind_real_name, "张三");
        type(page, R.id.tv_bankcard_bind_id_card, "330102199001011234");
        type(page, R.id.et_bank_card_num, CARD);
        type(page, R.id.et_bank_card_phone_num, phone);
        page.findViewById(R.id.tv_request_msg_verifycode).performClick();
        // String.valueOf turns a missing toast into the text "null", so the check fails instead of
        // throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("短信验证码已发送"));
        // The server keeps each code under a key made of the purpose and the phone, here yibao:
        // followed by the number.
        type(page, R.id.et_bank_card_phone_verifycode, server.state.smsCodes.get("yibao:" + phone));
        page.findViewById(R.id.tv_bank_bind).performClick();
        // Binding counts as done only once the server has recorded the Yibao card on the user.
        waitFor(() -> user.ybCard != null);
    }

    @Test
    public void aNewUserBindsACardThenAddsBaseInfoAndReachesTheUploadStep() {
        State.User user = loggedInUser();
        // verifyPage 1 is passed on the intent, and the wizard starts on page 0, the card binding
        // page.
        Activity wizard = Robolectric.buildActivity(NewTotalVerifyActivity.class,
                new Intent(app, NewTotalVerifyActivity.class).putExtra("verifyPage", 1)).setup().get();
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        View bind = ((android.support.v4.app.FragmentActivity) wizard).getSupportFragmentManager().getFragments().get(0).getView();

        type(bind, R.id.tv_bankcard_bind_real_name, "张三");
        type(bind, R.id.tv_bankcard_bind_id_card, "330102199001011234");
        // Eight digits are too short, so asking for a code is refused with a card-number toast
        // before any request is sent.
        type(bind, R.id.et_bank_card_num, "62220202");
        bind.findViewById(R.id.tv_request_msg_verifycode).performClick();
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        // Binding with a typed code but without having requested one is refused with a toast
        // asking for the code first.
        type(bind, R.id.et_bank_card_phone_verifycode, "1234");
        bind.findViewById(R.id.tv_bank_bind).performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        // A fresh number is used for each binding so that codes stored for other phones are never
        // reused.
        String phone = newMobile();
        bindYibaoCard(bind, user, phone);
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals("张三", user.realName);
        assertTrue(user.identityVerified);
        // The card number is shown in groups of four, so the 19 digits become 6222 0202 0011 2233
        // 445.
        waitFor(() -> text(bind, R.id.tv_recharge_bank_card_num).equals("6222 0202 0011 2233 445"));
        assertEquals("工商银行", text(bind, R.id.tv_recharge_bank_card_name));

        View info = ((android.support.v4.app.FragmentActivity) wizard).getSupportFragmentManager().getFragments().get(1).getView();
        type(info, R.id.et_live_address, "南京路2号");
        type(info, R.id.et_company_name, "蓝天科技");
        type(info, R.id.et_contact_name, "张父");
        type(info, R.id.et_contact_mobile, "13811112222");
        info.findViewById(R.id.tv_save).performClick();
        // Saving base info moves the wizard to its third page and sets addBaseInfo and
        // company_name on the server.
        waitFor(() -> pager.getCurrentItem() == 2);
        assertTrue(user.addBaseInfo);
        assertEquals("蓝天科技", user.applyInfo.get("company_name"));

        // Once the app's user info has both flags, a wizard opened without an extra starts
        // straight at page 2.
        waitFor(() -> app.getUserInfo().isAddBaseInfo() && app.getUserInfo().isBindCard());
        Activity again = Robolectric.buildActivity(NewTotalVerifyActivity.class).setup().get();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aMiniVisionUserBindsTheCardInTheTwoPageWizardAndGoesOnToTheFaceCheck() {
        State.User user = loggedInUser();
        user.useMiniVision = true;
        app.reloadUserInfo();
        // The flag set on the server is only visible after the reload; the wizard built below
        // depends on it to show two pages.
        waitFor(() -> app.getUserInfo().isUseDormeNix());
        Activity wizard = Robolectric.buildActivity(TotalVerifyActivity.class).setup().get();
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.pager);
        View bind = ((android.support.v4.app.FragmentActivity) wizard).getSupportFragmentManager().getFragments().get(0).getView();
        bindYibaoCard(bind, user, newMobile());
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(2, pager.getAdapter().getCount());
        View face = ((android.support.v4.app.FragmentActivity) wizard).getSupportFragmentManager().getFragments().get(1).getView();
        // The face check button is clicked on each round until it starts an activity for a result,
        // since it may need server data first.
        waitFor(() -> {
            face.findViewById(R.id.tv_face_swiping).performClick();
            return shadowOf(wizard).getNextStartedActivityForResult() != null;
        });
    }

    @Test
    public void aRechargeCardIsHandedToThePaymentServiceWhichLeavesItUnpaid() {
        State.User user = loggedInUser();
        user.identityVerified = true;
        user.realName = "张三";
        Activity bind = Robolectric.buildActivity(BankCardBindActivity.class,
                new Intent(app, BankCardBindActivity.class).putExtra(AppContext.BIND_CARD, 1)).setup().get();
        // Bank row 0 is chosen; the area is a two-level popup, so choosing province row 0 leads to
        // pick(1) on the city list.
        choose(bind.findViewById(R.id.tv_bank_card_name), 0);
        choose(bind.findViewById(R.id.tv_bank_card_area), 0);
        pick(1);
        // Province and city are joined with three spaces, giving 浙江   宁波.
        assertEquals("浙江   宁波", text(bind.getWindow().getDecorView(), R.id.tv_bank_card_area));
        choose(bind.findViewById(R.id.tv_bank_card_branch_name), 1);
        assertEquals("工商银行宁波城东支行", text(bind.getWindow().getDecorView(), R.id.tv_bank_card_branch_name));
        // Nine digits are rejected with the card-number toast before anything reaches the payment
        // service.
        type(bind.getWindow().getDecorView(), R.id.et_bank_card_num, "622202020");
        bind.findViewById(R.id.tv_bank_bind_next).performClick();
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());

        type(bind.getWindow().getDecorView(), R.id.et_bank_card_num, CARD);
        bind.findViewById(R.id.tv_bank_bind_next).performClick();
        // The payment service answers with code 1006 and an unpaid message, and the recharge card
        // is never stored on the user.
        waitFor(() -> latestDialogMessage() != null && latestDialogMessage().contains("1006"));
        assertTrue(latestDialogMessage().contains("未付款"));
        assertNull(user.rechargeCard);
    }

    @Test
    public void aUserSignsAutomaticRepaymentWithTheCodeSentToTheBankPhone() throws Exception {
        State.User user = loggedInUser();
        user.identityVerified = true;
        user.realName = "张三";
        Activity bind = Robolectric.buildActivity(BankCardBindActivity.class,
                new Intent(app, BankCardBindActivity.class).putExtra(AppContext.BIND_CARD, 2)).setup().get();
        View screen = bind.getWindow().getDecorView();
        // Bank row 3 has no branch selection, so the branch row stays hidden.
        choose(bind.findViewById(R.id.tv_bank_card_name), 3);
        assertEquals(View.GONE, bind.findViewById(R.id.ll_bank_bind_branch).getVisibility());
        type(screen, R.id.et_bank_card_num, "6216610100001234");
        // Fourteen digits are not a valid mobile number, so the next step is refused with a phone
        // toast.
        type(screen, R.id.et_bank_card_phone_num, "13911112222333");
        bind.findViewById(R.id.tv_bank_bind_next).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        String phone = newMobile();
        type(screen, R.id.et_bank_card_phone_num, phone);
        bind.findViewById(R.id.tv_bank_bind_next).performClick();
        // A valid phone leads to the code entry screen, which is built below from that started
        // intent.
        waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);

        Activity code = Robolectric.buildActivity(BankCardAutomaticPhoneActivity.class,
                shadowOf(bind).getNextStartedActivity()).setup().get();
        // A two-digit code is wrong, so the server refuses signing and the screen opens the
        // failure page.
        type(code.getWindow().getDecorView(), R.id.ext_phone_verifycode, "12");
        code.findViewById(R.id.tv_phone_verifycode_next).performClick();
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);
        Intent failed = shadowOf(code).getNextStartedActivity();
        assertEquals(BankCardAutomaticFailActivity.class.getName(), failed.getComponent().getClassName());
        Activity fail = Robolectric.buildActivity(BankCardAutomaticFailActivity.class, failed).setup().get();
        fail.findViewById(R.id.tv_bind_new_bank_back).performClick();
        // Going back from the failure page reopens binding with BIND_CARD 2, the automatic
        // repayment mode, and no card is recorded.
        assertEquals(2, shadowOf(fail).getNextStartedActivity().getIntExtra(AppContext.BIND_CARD, 0));
        assertNull(user.withholdCard);

        // The correct code is read from the server under the withhold: key for the same phone.
        type(code.getWindow().getDecorView(), R.id.ext_phone_verifycode, server.state.smsCodes.get("withhold:" + phone));
        code.findViewById(R.id.tv_phone_verifycode_next).performClick();
        waitFor(() -> "签约成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("中国银行", user.withholdCard.bank.name);

        Activity mine = Robolectric.buildActivity(BankCardMyActivity.class).setup().get();
        // The 16-digit number is shown as four groups of four.
        waitFor(() -> text(mine.getWindow().getDecorView(), R.id.tv_automatic_bank_card_num).equals("6216 6101 0000 1234"));
        // While a repayment card is bound, adding another is disabled; the recharge add button
        // stays enabled.
        assertFalse(mine.findViewById(R.id.ll_bind_card_automatic_repayment_add).isEnabled());
        assertTrue(mine.findViewById(R.id.ll_bind_card_recharge_add).isEnabled());
        ((BankCardMyActivity) mine).showView(new JSONObject().put(NetAddressUtils.ERROR, NetAddressUtils.SUCCESSCODE));
        // A success reply passed straight to showView hides the bound card row and enables adding
        // a repayment card again.
        assertEquals(View.GONE, mine.findViewById(R.id.rl_automatic_bind_card_automatic).getVisibility());
        assertTrue(mine.findViewById(R.id.ll_bind_card_automatic_repayment_add).isEnabled());
    }

    /** The camera takes the photo, the crop screen keeps it, and the screen uploads it. */
    private static void photo(Activity upload, int button) throws Exception {
        upload.findViewById(button).performClick();
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 0 of the source dialog is the camera, as the check on the crop intent that follows
        // confirms.
        source.getListView().performItemClick(source.getListView().getAdapter().getView(0, null, null), 0, 0);
        // getNext consumes the camera intent, so the next started-for-result intent read below is
        // the crop request.
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write("photo".getBytes());
        }
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop screen returns null data, so the screen uploads the file it wrote the photo to.
        shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void offlineBankDocumentsAreUploadedAndThenOfferTheSkip() throws Exception {
        State.User user = loggedInUser();
        Activity upload = Robolectric.buildActivity(BankCardUploadActivity.class).setup().get();
        String uploaded = upload.getString(R.string.uploaded);
        photo(upload, R.id.btn_authorization_photo);
        waitFor(() -> uploaded.equals(text(upload.getWindow().getDecorView(), R.id.btn_authorization_photo)));
        upload.findViewById(R.id.tv_submit_bank_information).performClick();
        // The authorization photo alone is not enough; submitting without the card front photo
        // shows a toast.
        assertEquals("请先上传银行卡正面照", ShadowToast.getTextOfLatestToast());
        photo(upload, R.id.btn_bank_card_front_photo);
        waitFor(() -> uploaded.equals(text(upload.getWindow().getDecorView(), R.id.btn_bank_card_front_photo)));
        upload.findViewById(R.id.tv_submit_bank_information).performClick();
        waitFor(() -> "提交资料成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful submit sets bankDocuments on the server user.
        assertTrue(user.bankDocuments);

        Activity bind = Robolectric.buildActivity(BankCardBindActivity.class,
                new Intent(app, BankCardBindActivity.class).putExtra(AppContext.BIND_CARD, 2)).setup().get();
        // After documents have been sent, the automatic repayment binding screen offers the skip
        // link.
        waitFor(() -> bind.findViewById(R.id.tv_automtic_skip_next).getVisibility() == View.VISIBLE);
    }

    @Test
    public void myYibaoCardAndTheSupportedBanksAreListed() throws Exception {
        Activity unbound = Robolectric.buildActivity(BankCardYibaoBindActivity.class).setup().get();
        type(unbound, R.id.et_bank_card_num, "6225880011112222");
        type(unbound, R.id.et_bank_card_phone_num, "13911112222");
        unbound.findViewById(R.id.tv_request_msg_verifycode).performClick();
        // Without a logged-in user, asking for a code only shows a toast asking the user to log in
        // again.
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());

        State.User user = loggedInUser();
        user.realName = "张三";
        user.ybCard = new State.Card();
        // The card is placed straight into the server state; bank index 4 is the one whose name
        // must read 招商银行.
        user.ybCard.bank = server.state.banks.get(4);
        user.ybCard.number = "6225880011112222";
        Activity mine = Robolectric.buildActivity(BankCardYibaoMyActivity.class).setup().get();
        waitFor(() -> text(mine.getWindow().getDecorView(), R.id.tv_recharge_bank_card_num).equals("6225 8800 1111 2222"));
        assertEquals("招商银行", text(mine.getWindow().getDecorView(), R.id.tv_recharge_bank_card_name));
        ((BankCardYibaoMyActivity) mine).showView(new JSONObject().put(NetAddressUtils.ERROR, NetAddressUtils.SUCCESSCODE));

        Activity banks = Robolectric.buildActivity(BankListActivity.class).setup().get();
        ListView list = (ListView) banks.findViewById(R.id.lv_bank_list);
        // The supported-bank list must reach all 5 server banks, and its first row must build a
        // view.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertNotNull(list.getAdapter().getView(0, null, list));
    }
}
