/*
 * Part of the backend replacement (see WtktServer): the money opts. A submitted application is
 * reviewed (approved) REVIEW_MILLIS after its submission; the user then signs the contract, the
 * platform pays the tuition and the bills of the chosen term begin a month later. The balance
 * grows by recharges and shrinks by withdrawals and repaid bills; each movement goes to the
 * user's statement. A bill not paid by its day is overdue and is fined daily.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Money {

    static final long REVIEW_MILLIS = 60_000;
    /** Daily fine of an overdue bill, on its amount. */
    static final BigDecimal FINE_RATE = new BigDecimal("0.0005");

    private final Api api;
    private final State state;

    Money(Api api, State state) {
        this.api = api;
        this.state = state;
    }

    /** Approves the applications whose review time is over. */
    void review() {
        for (State.Bid bid : state.bids.values()) {
            if (bid.status == 1 && System.currentTimeMillis() - bid.submitTime >= REVIEW_MILLIS) {
                bid.status = 2;
                Messages.send(state.users.get(bid.userId), "分期审核通过",
                        "你申请的" + title(bid) + "分期已审核通过，请签约并支付学费。");
            }
        }
    }

    private List<State.Bid> bids(State.User user, int... statuses) {
        List<State.Bid> bids = new ArrayList<>();
        for (State.Bid bid : state.bids.values()) {
            for (int status : statuses) {
                if (bid.userId.equals(user.userId) && bid.status == status) {
                    bids.add(bid);
                }
            }
        }
        return bids;
    }

    private State.Bid bid(State.User user, long id) {
        State.Bid bid = state.bids.get(id);
        if (bid == null || !bid.userId.equals(user.userId)) {
            throw Api.fail("分期不存在");
        }
        return bid;
    }

    private String title(State.Bid bid) {
        return state.course(bid.courseId).className;
    }

    /** The day of a time in milliseconds, "yyyy-MM-dd". */
    static String day(long millis) {
        return LocalDate.ofEpochDay(millis / 86_400_000).toString();
    }

    static long overdueDays(State.Bill bill) {
        return bill.status == -1 ? Math.max(0, ChronoUnit.DAYS.between(LocalDate.parse(bill.repaymentTime), LocalDate.now())) : 0;
    }

    static BigDecimal fine(State.Bill bill) {
        BigDecimal due = bill.corpus.add(bill.interest).add(bill.service);
        return bill.overdueFine.add(due.multiply(FINE_RATE).multiply(BigDecimal.valueOf(overdueDays(bill)))
                .setScale(2, RoundingMode.HALF_UP));
    }

    static BigDecimal amount(State.Bill bill) {
        return bill.corpus.add(bill.interest).add(bill.service).add(fine(bill));
    }

    boolean hasOverdueBill(State.User user) {
        for (State.Bid bid : bids(user, 3)) {
            for (State.Bill bill : bid.bills) {
                if (overdueDays(bill) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    int tuitionCount(State.User user) {
        return bids(user, 2).size();
    }

    private void book(State.User user, String title, BigDecimal amount) {
        user.balance = user.balance.add(amount);
        State.Entry entry = new State.Entry();
        entry.time = System.currentTimeMillis();
        entry.title = title;
        entry.amount = amount;
        entry.balance = user.balance;
        user.statement.add(entry);
        Messages.send(user, title, title + " " + amount.abs().toPlainString() + " 元，可用余额 " + user.balance.toPlainString() + " 元。");
    }

    /** Approved loans whose tuition is still to be paid. */
    JsonObject tuitions(JsonObject q) {
        JsonArray list = new JsonArray();
        for (State.Bid bid : bids(api.user(q), 2)) {
            JsonObject item = new JsonObject();
            item.addProperty("bid_id", bid.id);
            item.addProperty("agencyName", state.agency(bid.agencyId).name);
            item.addProperty("agencyClass", title(bid));
            item.addProperty("amount", bid.amount);
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("bids", list);
        return answer;
    }

    /** The user agrees to the contract: the tuition goes to the agency and the bills are made. */
    JsonObject payTuition(JsonObject q) {
        State.User user = api.user(q);
        State.Bid bid = bid(user, Api.num(q, "bid_id"));
        if (bid.status != 2) {
            throw Api.fail("该分期不能支付学费");
        }
        if (user.withholdCard == null) {
            throw Api.fail("请先签约自动还款");
        }
        int[] period = Apply.period(bid.periodId);
        BigDecimal fee = bid.amount.multiply(Apply.RATE).setScale(2, RoundingMode.HALF_UP);
        int paying = period[4] == 1 ? period[1] : period[3];
        BigDecimal corpus = bid.amount.divide(BigDecimal.valueOf(paying), 2, RoundingMode.DOWN);
        LocalDate start = LocalDate.now();
        for (int i = 1; i <= period[1]; i++) {
            State.Bill bill = new State.Bill();
            bill.billId = state.nextId();
            bill.periods = i;
            bill.repaymentTime = start.plusMonths(i).toString();
            bill.interest = fee;
            boolean low = period[4] == 2 && i <= period[2];
            bill.corpus = low ? BigDecimal.ZERO
                    : i == period[1] ? bid.amount.subtract(corpus.multiply(BigDecimal.valueOf(paying - 1))) : corpus;
            bid.bills.add(bill);
        }
        bid.status = 3;
        bid.loanTime = System.currentTimeMillis();
        Messages.send(user, "学费已支付", "平台已将" + title(bid) + "的学费付给培训机构，首期账单 " + bid.bills.get(0).repaymentTime + " 到期。");
        JsonObject answer = new JsonObject();
        answer.addProperty("repayment_time", bid.bills.get(0).repaymentTime);
        return answer;
    }

    /** Loans under review or being repaid. */
    JsonObject installments(JsonObject q) {
        JsonArray list = new JsonArray();
        for (State.Bid bid : bids(api.user(q), 1, 3)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", bid.id);
            item.addProperty("title", title(bid));
            item.addProperty("amountNum", bid.amount);
            item.addProperty("status", bid.status);
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("bids", list);
        return answer;
    }

    /** Loans that ended: refused (3 in the app's history) or settled. */
    JsonObject history(JsonObject q) {
        JsonArray list = new JsonArray();
        for (State.Bid bid : bids(api.user(q), -1, 5)) {
            int[] period = Apply.period(bid.periodId);
            JsonObject item = new JsonObject();
            item.addProperty("amountNum", bid.amount);
            item.addProperty("status", bid.status == -1 ? 3 : 5);
            item.addProperty("startTime", day(bid.loanTime));
            item.addProperty("endTime", day(bid.settleTime));
            item.addProperty("period", period[1]);
            item.addProperty("repaymentId", period[4]);
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    /** Loans being repaid, with what is left to pay and how many bills are overdue. */
    JsonObject repayments(JsonObject q) {
        JsonArray list = new JsonArray();
        for (State.Bid bid : bids(api.user(q), 3)) {
            int[] period = Apply.period(bid.periodId);
            BigDecimal left = BigDecimal.ZERO;
            int overdue = 0;
            for (State.Bill bill : bid.bills) {
                left = bill.status == -1 ? left.add(amount(bill)) : left;
                overdue += overdueDays(bill) > 0 ? 1 : 0;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", bid.id);
            item.addProperty("title", title(bid));
            item.addProperty("amount", left);
            item.addProperty("count", overdue);
            item.addProperty("period", period[1]);
            item.addProperty("lowPeriod", period[2]);
            item.addProperty("highPeriod", period[3]);
            item.addProperty("repaymentTypeId", period[4]);
            item.addProperty("loanTime", day(bid.loanTime));
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("bids", list);
        return answer;
    }

    JsonObject bills(JsonObject q) {
        JsonArray list = new JsonArray();
        for (State.Bill bill : bid(api.user(q), Api.num(q, "bid_id")).bills) {
            JsonObject item = new JsonObject();
            item.addProperty("bill_id", bill.billId);
            item.addProperty("status", bill.status);
            item.addProperty("overdue_mark", overdueDays(bill) > 0 ? 1 : 0);
            item.addProperty("periods", bill.periods);
            item.addProperty("repayment_time", bill.repaymentTime);
            item.addProperty("real_repayment_time", bill.realRepaymentTime);
            item.addProperty("repayment_corpus", bill.corpus);
            item.addProperty("repayment_interest", bill.interest);
            item.addProperty("repayment_service", bill.service);
            item.addProperty("overdue_fine", fine(bill));
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("bills", list);
        return answer;
    }

    /** Pays the given bills from the balance; -5 when the balance is short. */
    JsonObject pay(JsonObject q) {
        State.User user = api.user(q);
        Map<State.Bill, State.Bid> bills = new HashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (String id : Api.str(q, "bill_ids").split(",")) {
            State.Bill found = null;
            for (State.Bid bid : bids(user, 3)) {
                for (State.Bill bill : bid.bills) {
                    if (String.valueOf(bill.billId).equals(id.trim()) && bill.status == -1) {
                        found = bill;
                        bills.put(bill, bid);
                    }
                }
            }
            if (found == null) {
                throw Api.fail("账单不存在或已还清");
            }
            total = total.add(amount(found));
        }
        if (user.balance.compareTo(total) < 0) {
            throw new Api.Failure(-5, "余额不足");
        }
        for (Map.Entry<State.Bill, State.Bid> paid : bills.entrySet()) {
            State.Bill bill = paid.getKey();
            book(user, title(paid.getValue()) + "第" + bill.periods + "期还款", amount(bill).negate());
            bill.overdueFine = fine(bill);
            bill.status = 1;
            bill.realRepaymentTime = LocalDate.now().toString();
            if (paid.getValue().bills.stream().allMatch(b -> b.status != -1)) {
                paid.getValue().status = 5;
                paid.getValue().settleTime = System.currentTimeMillis();
            }
        }
        return new JsonObject();
    }

    private State.Card card(State.Card card, JsonObject q) {
        if (card == null || card.bankAccountId != Api.num(q, "bank_account_id")) {
            throw Api.fail("请先绑定银行卡");
        }
        return card;
    }

    private static BigDecimal positive(JsonObject q) {
        BigDecimal amount = Api.money(q, "amount");
        if (amount.signum() <= 0) {
            throw Api.fail("金额必须大于0");
        }
        return amount;
    }

    /** A recharge from the Yibao card: the code goes to the card's phone. */
    JsonObject rechargeYibao(JsonObject q) {
        State.User user = api.user(q);
        State.Card card = card(user.ybCard, q);
        BigDecimal amount = positive(q);
        api.sendCode("recharge", card.phone);
        Map<String, String> pending = new HashMap<>();
        pending.put("order_id", String.valueOf(state.nextId()));
        pending.put("amount", amount.toPlainString());
        user.pending.put("recharge", pending);
        JsonObject answer = new JsonObject();
        answer.addProperty("order_id", pending.get("order_id"));
        return answer;
    }

    JsonObject confirmRechargeYibao(JsonObject q) {
        State.User user = api.user(q);
        Map<String, String> pending = user.pending.get("recharge");
        if (pending == null || !pending.get("order_id").equals(Api.str(q, "order_id"))) {
            throw new Api.Failure(-6, "充值订单不存在或已完成");
        }
        api.checkCode("recharge", user.ybCard.phone, Api.str(q, "validate_code"));
        user.pending.remove("recharge");
        book(user, "充值", new BigDecimal(pending.get("amount")));
        return new JsonObject();
    }

    /** A recharge through the payment SDK: the order it is handed; only a paid order adds to the balance. */
    JsonObject rechargeOrder(JsonObject q) {
        State.User user = api.user(q);
        State.Card card = card(user.rechargeCard, q);
        JsonObject order = new JsonObject();
        order.addProperty("no_order", String.valueOf(state.nextId()));
        order.addProperty("user_id", user.userId);
        order.addProperty("card_no", card.number);
        order.addProperty("money_order", positive(q).toPlainString());
        return Cards.payerOrder(order);
    }

    /** A withdrawal to the given card, within the available balance. */
    JsonObject withdraw(JsonObject q, boolean yibao) {
        State.User user = api.user(q);
        card(yibao ? user.ybCard : user.rechargeCard, q);
        BigDecimal amount = positive(q);
        if (amount.compareTo(user.balance) > 0) {
            throw Api.fail("提现金额不能超过可用余额" + user.balance.toPlainString() + "元");
        }
        book(user, "提现", amount.negate());
        return new JsonObject();
    }
}
