/*
 * Drives the app's money screens end to end against the server that ServerTest starts: the account
 * summary, signing a loan and paying its tuition, recharges, a withdrawal, the installment lists
 * and overdue bills. Each test seeds server.state directly, mostly through customer, bid and bill,
 * then builds screens with Robolectric and clicks through them. A screen that follows another is
 * built from the intent the previous one started, so its extras carry over. Steps that wait on a
 * server answer go through waitFor before the test checks the screen, a toast, a dialog or the
 * server's state.
 */
package com.mirito.wtkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.wtkt.app.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDate;

import server.State;

public class MoneyTest extends ServerTest {

    /** A verified user with a Yibao card, the balance given, logged in on the app. */
    private State.User customer(String balance) {
        // Builds on loggedInUser, so the user already exists on the server and the app holds its
        // session before the card and balance are added.
        State.User user = loggedInUser();
        user.identityVerified = true;
        user.realName = "张三";
        user.ybCard = new State.Card();
        user.ybCard.bankAccountId = server.state.nextId();
        user.ybCard.bank = server.state.banks.get(0);
        // Its last four digits, 3445, are what the recharge and withdrawal screens are checked
        // against.
        user.ybCard.number = "6222020200112233445";
        user.ybCard.phone = newMobile();
        user.balance = new BigDecimal(balance);
        app.reloadUserInfo();
        // The app's balance string is compared with the argument exactly, so callers pass the form
        // the app reports, such as "0.00" or "300.00". Waiting here means the screens built next
        // read the card and balance.
        waitFor(() -> app.getUserInfo().isBindCard() && app.getUserInfo().getAvailableBalance().equals(balance));
        return user;
    }

    /** A bill of 1030 (1000 principal, 30 fee) due the given number of days from today. */
    private static State.Bill bill(State.Bid bid, int period, int dueInDays) {
        State.Bill bill = new State.Bill();
        // Period 2 of bid 57 gives 2057, so each period of one bid gets its own id.
        bill.billId = period * 1000 + bid.id;
        bill.periods = period;
        bill.corpus = new BigDecimal("1000.00");
        bill.interest = new BigDecimal("30.00");
        // A negative dueInDays gives a past date, which the repayment test uses for overdue bills.
        bill.repaymentTime = LocalDate.now().plusDays(dueInDays).toString();
        bid.bills.add(bill);
        return bill;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void myAccountShowsTheBalancesAndSendsAnUnverifiedUserToTheWizard() {
        State.User user = loggedInUser();
        // identityVerified is left unset, unlike in customer. The user has 300 available and 200
        // frozen, and the total shown is their sum, 500.
        user.balance = new BigDecimal("300.00");
        user.freeze = new BigDecimal("200.00");
        app.reloadUserInfo();
        // The screen reads the app's copy of the user, so it is built only after the new balance
        // has reached that copy.
        waitFor(() -> "300.00".equals(app.getUserInfo().getAvailableBalance()));
        Activity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertTrue(text(account, R.id.tv_account_total).contains("500"));
        assertTrue(text(account, R.id.tv_account_freeze).contains("200"));
        // With identity unverified, the recharge link starts the verification wizard instead of a
        // recharge screen.
        account.findViewById(R.id.tv_my_account_recharge).performClick();
        assertEquals(NewTotalVerifyActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anApprovedLoanIsSignedAndItsTuitionPaidThenItsBillsBegin() {
        State.User user = customer("0.00");
        user.withholdCard = user.ybCard;
        State.Bid bid = bid(user, 1);
        // In the installments test, a status-1 bid submitted just now counts as under review. Set
        // 61 seconds back, this one is counted as a payment on the My tab instead.
        bid.submitTime = System.currentTimeMillis() - 61_000;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(MainActivity.MY);
        waitFor(() -> app.getUserInfo().getPaymentCount() == 1);
        main.findViewById(R.id.tv_my_tuition).performClick();
        Activity account = Robolectric.buildActivity(AccountMyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) account.findViewById(R.id.lv_my_account_pay);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView with no convertView inflates a fresh row bound to item 0; the row is not
        // attached to the list, but clicking its button still runs its handler.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_pay_item_pay_tuition).performClick();
        // The contract screen starts only after a server answer. peek leaves the intent in place
        // for getNextStartedActivity below.
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        Activity contract = Robolectric.buildActivity(AccountConfirmInstallmentContactActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        contract.findViewById(R.id.tv_confirm_agree).performClick();
        waitFor(() -> shadowOf(contract).peekNextStartedActivity() != null);
        Intent success = shadowOf(contract).getNextStartedActivity();
        assertEquals(AccountPayTuitionSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(LocalDate.now().plusMonths(1).toString(), success.getStringExtra(AppContext.REPAYMENT_TIME));
        // On the server, signing moves the bid to status 3 and makes six bills whose principals
        // sum to the 6000 that bid gives every loan.
        assertEquals(3, bid.status);
        assertEquals(6, bid.bills.size());
        assertEquals(new BigDecimal("6000.00"), bid.bills.stream().map(b -> b.corpus).reduce(BigDecimal.ZERO, BigDecimal::add));
    }

    @Test
    public void aRechargeWithTheCodeSentToTheCardPhoneGrowsTheBalance() {
        State.User user = customer("0.00");
        Activity recharge = Robolectric.buildActivity(RechargeYibaoActivity.class,
                new Intent(app, RechargeYibaoActivity.class).putExtra(AppContext.RECHARGE_STATE, 1)).setup().get();
        waitFor(() -> text(recharge, R.id.tv_recharge_bind_bank_num).equals("尾号3445"));
        recharge.findViewById(R.id.tv_request_msg_verifycode).performClick();
        // The empty amount is refused on the device, so the toast is read without waiting.
        assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());

        type(recharge, R.id.ext_recharge_amount, "500");
        recharge.findViewById(R.id.tv_request_msg_verifycode).performClick();
        waitFor(() -> "短信验证码已发送到你银行预留手机号".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the server's store under the card's reserved phone, which customer
        // took from newMobile separately from the login mobile.
        type(recharge, R.id.et_bank_card_phone_verifycode, server.state.smsCodes.get("recharge:" + user.ybCard.phone));
        recharge.findViewById(R.id.tv_recharge).performClick();
        // On success the screen closes and starts the success screen. The server balance is
        // already 500.00, and the app's copy follows once it reloads.
        waitFor(recharge::isFinishing);
        assertEquals(RechargeSuccessActivity.class.getName(), shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new BigDecimal("500.00"), user.balance);
        waitFor(() -> "500.00".equals(app.getUserInfo().getAvailableBalance()));
    }

    @Test
    public void aRechargeThroughThePaymentServiceStaysUnpaid() {
        State.User user = customer("0.00");
        user.rechargeCard = user.ybCard;
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(app, RechargeActivity.class).putExtra(AppContext.RECHARGE_STATE, 1)).setup().get();
        waitFor(() -> text(recharge, R.id.tv_recharge_bind_bank_num).endsWith("3445"));
        type(recharge, R.id.ext_recharge_amount, "500");
        recharge.findViewById(R.id.tv_recharge).performClick();
        waitFor(() -> latestDialogMessage() != null && latestDialogMessage().contains("1006"));
        // BigDecimal.equals also compares scale, so the unchanged balance, parsed from "0.00",
        // matches ZERO at scale 2 but would not match plain ZERO.
        assertEquals(BigDecimal.ZERO.setScale(2), user.balance);
    }

    @Test
    public void aWithdrawalBeyondTheBalanceIsRefusedAndOneWithinItIsPaidOut() {
        State.User user = customer("300.00");
        Activity withdraw = Robolectric.buildActivity(WithdrawYibaoActivity.class,
                new Intent(app, WithdrawYibaoActivity.class).putExtra(AppContext.RECHARGE_STATE, 1)).setup().get();
        waitFor(() -> text(withdraw, R.id.tv_withdraw_bank_num).endsWith("3445"));
        type(withdraw, R.id.ext_withdraw_amount, "300.01");
        withdraw.findViewById(R.id.tv_withdraw).performClick();
        // 300.01 is one cent over the 300.00 balance, so the withdrawal is refused with a dialog
        // naming the available amount.
        waitFor(() -> "提现金额不能超过可用余额300.00元".equals(latestDialogMessage()));

        // Replaces the amount typed before. 120 is within the balance and leaves 300.00 − 120 =
        // 180.00.
        type(withdraw, R.id.ext_withdraw_amount, "120");
        withdraw.findViewById(R.id.tv_withdraw).performClick();
        waitFor(() -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new BigDecimal("180.00"), user.balance);
        assertEquals("提现", user.statement.get(0).title);
    }

    @Test
    public void myInstallmentsCountThoseUnderReviewAndTheHistoryListsTheEndedOnes() {
        State.User user = customer("0.00");
        State.Bid reviewed = bid(user, 1);
        // The bids are in statuses 1, 3 and 5. Only one of them is counted under review and only
        // one as repaying.
        reviewed.submitTime = System.currentTimeMillis();
        bid(user, 3);
        bid(user, 5);
        Activity installments = Robolectric.buildActivity(InstallmentMyActivity.class).setup().get();
        waitFor(() -> "1".equals(text(installments, R.id.tv_installment_auditing_num)));
        assertEquals("1", text(installments, R.id.tv_installment_repayment_num));

        installments.findViewById(R.id.tv_history_installment_record).performClick();
        Activity history = Robolectric.buildActivity(InstallmentHistoryActivity.class,
                shadowOf(installments).getNextStartedActivity()).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lv_installment_history);
        // Of the three bids, only one row appears in the history list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("6期", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_installment_history_term)).getText().toString());
    }

    @Test
    public void theTickedOverdueBillIsPaidFromTheBalanceWhenItCovers() {
        State.User user = customer("0.00");
        user.rechargeCard = user.ybCard;
        app.reloadUserInfo();
        // The app must see the bound bank account before the bills are opened, hence the reload
        // and the wait.
        waitFor(() -> app.getUserInfo().isBindBankAccount());
        State.Bid bid = bid(user, 3);
        // Every bill is 1030. Period 1 is due 70 days ago and set to status 1. Periods 2 and 3 are
        // 40 and 10 days overdue, with status untouched. Period 4 is due in 20 days.
        bill(bid, 1, -70).status = 1;
        State.Bill first = bill(bid, 2, -40);
        State.Bill second = bill(bid, 3, -10);
        bill(bid, 4, 20);
        Activity mine = Robolectric.buildActivity(RepaymentMyActivity.class).setup().get();
        ListView bids = (ListView) mine.findViewById(R.id.lv_my_repayment_installment);
        waitFor(() -> bids.getAdapter() != null && bids.getAdapter().getCount() == 1);
        bids.getAdapter().getView(0, null, bids).findViewById(R.id.ll_item_repayment).performClick();
        Activity bills = Robolectric.buildActivity(RepaymentBillActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        ViewGroup overdue = (ViewGroup) bills.findViewById(R.id.ll_my_repayment_overdue_bill);
        // Two overdue rows appear, for periods 2 and 3 in that order, as the asserts on first and
        // second bear out.
        waitFor(() -> overdue.getChildCount() == 2);

        bills.findViewById(R.id.tv_repayment_see_all_billing_details).performClick();
        Activity all = Robolectric.buildActivity(RepaymentBillAllActivity.class, shadowOf(bills).getNextStartedActivity()).setup().get();
        ListView unpaid = (ListView) ((android.support.v4.app.FragmentActivity) all).getSupportFragmentManager()
                .getFragments().get(0).getView().findViewById(R.id.lv_fragment_list);
        // The unpaid tab lists three bills, one fewer than the four made.
        assertEquals(3, unpaid.getAdapter().getCount());

        ((CheckBox) overdue.getChildAt(0).findViewById(R.id.checkbox_item_repayment_overdue)).setChecked(false);
        // The row for period 2 was just unticked, so only period 3 is paid. With no balance, the
        // app shows 余额不足 and opens the recharge screen.
        bills.findViewById(R.id.tv_repayment_paying_promptly).performClick();
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        Intent recharge = shadowOf(bills).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // 1035.15 is 5.15 above the ticked bill's 1000 principal and 30 fee.
        assertEquals(1035.15f, recharge.getFloatExtra(AppContext.PAY_AMOUNT, 0), 0.001f);

        // The balance is changed only on the server, with no reload on the app.
        user.balance = new BigDecimal("2000.00");
        bills.findViewById(R.id.tv_repayment_paying_promptly).performClick();
        waitFor(bills::isFinishing);
        assertEquals(-1, first.status);
        assertEquals(1, second.status);
        // 2000.00 − 1035.15 = 964.85, the same amount the recharge screen asked for. Period 2
        // keeps status -1 because it was unticked.
        assertEquals(new BigDecimal("964.85"), user.balance);
    }
}
