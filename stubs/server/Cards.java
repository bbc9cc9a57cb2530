/*
 * Part of the backend replacement (see WtktServer): the bank-card opts. The Yibao card is bound by
 * an SMS code to the bank-reserved phone; a recharge card is bound through the payment SDK (the
 * server only makes the order that the SDK is handed); the withholding (automatic repayment) card
 * is signed by an SMS code too. The bank of a card number follows from its first digits.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

class Cards {

    private static final String[] PREFIXES = {"6222", "6217", "6228", "6216", "6225"};

    private final Api api;
    private final State state;

    Cards(Api api, State state) {
        this.api = api;
        this.state = state;
    }

    private State.Bank bankOfCard(String number) {
        if (!number.matches("\\d{9,19}")) {
            throw Api.fail("银行卡号格式不正确");
        }
        for (int i = 0; i < PREFIXES.length; i++) {
            if (number.startsWith(PREFIXES[i])) {
                return state.bank(i + 1);
            }
        }
        throw Api.fail("暂不支持该银行的银行卡");
    }

    private State.Bank bankOfCode(String code) {
        for (State.Bank bank : state.banks) {
            if (bank.bankCode.equals(code)) {
                return bank;
            }
        }
        throw Api.fail("请选择开户银行");
    }

    private State.Card card(State.Bank bank, String number, String phone) {
        State.Card card = new State.Card();
        card.bankAccountId = state.nextId();
        card.bank = bank;
        card.number = number;
        card.phone = phone;
        return card;
    }

    /** A card as the app's BankBindInfo reads it; an absent card makes an empty list. */
    private JsonArray cards(State.User user, State.Card card) {
        JsonArray list = new JsonArray();
        if (card != null) {
            JsonObject info = new JsonObject();
            info.addProperty("bank_name", card.bank.name);
            info.addProperty("bank_account", card.number);
            info.addProperty("account_name", user.realName);
            info.addProperty("bank_account_id", card.bankAccountId);
            info.addProperty("logo_id", card.bank.logoId);
            info.addProperty("description", card.bank.description);
            list.add(info);
        }
        return list;
    }

    JsonObject applyYibao(JsonObject q) {
        State.User user = api.user(q);
        State.Bank bank = bankOfCard(Api.str(q, "cardno"));
        if (!user.identityVerified && (Api.str(q, "real_name").isEmpty() || !Api.str(q, "idNo").matches("\\d{17}[\\dXx]"))) {
            throw Api.fail("请填写正确的姓名和身份证号");
        }
        api.sendCode("yibao", Api.str(q, "phone"));
        State.Card card = card(bank, Api.str(q, "cardno"), Api.str(q, "phone"));
        Map<String, String> pending = new HashMap<>();
        pending.put("request_id", String.valueOf(state.nextId()));
        pending.put("real_name", Api.str(q, "real_name"));
        pending.put("idNo", Api.str(q, "idNo"));
        user.pending.put("yibao", pending);
        user.pendingCards.put("yibao", card);
        JsonObject answer = new JsonObject();
        answer.addProperty("request_id", pending.get("request_id"));
        answer.addProperty("bank_account_id", String.valueOf(card.bankAccountId));
        return answer;
    }

    JsonObject confirmYibao(JsonObject q) {
        State.User user = api.user(q);
        Map<String, String> pending = user.pending.get("yibao");
        State.Card card = user.pendingCards.get("yibao");
        if (pending == null || !pending.get("request_id").equals(Api.str(q, "request_id"))
                || !String.valueOf(card.bankAccountId).equals(Api.str(q, "bank_account_id"))) {
            throw Api.fail("请先获取验证码");
        }
        api.checkCode("yibao", card.phone, Api.str(q, "validate_code"));
        user.pending.remove("yibao");
        user.pendingCards.remove("yibao");
        user.ybCard = card;
        if (!user.identityVerified) {
            user.realName = pending.get("real_name");
            user.idNo = pending.get("idNo");
            user.identityVerified = true;
        }
        return new JsonObject();
    }

    JsonObject myYibao(JsonObject q) {
        State.User user = api.user(q);
        JsonObject answer = new JsonObject();
        answer.add("bank_account", cards(user, user.ybCard));
        return answer;
    }

    JsonObject myCards(JsonObject q) {
        State.User user = api.user(q);
        JsonObject answer = new JsonObject();
        answer.add("bank_account", cards(user, user.rechargeCard));
        answer.add("withhold_bank_account", cards(user, user.withholdCard));
        return answer;
    }

    JsonObject banks() {
        JsonObject answer = new JsonObject();
        answer.add("banks", Api.GSON.toJsonTree(state.banks));
        return answer;
    }

    JsonObject areas(JsonObject q) {
        bankOfCode(Api.str(q, "bank_code"));
        JsonArray provinces = new JsonArray();
        JsonArray cities = new JsonArray();
        for (State.Province province : state.provinces) {
            JsonObject item = new JsonObject();
            item.addProperty("province_code", province.id);
            item.addProperty("province", province.name);
            provinces.add(item);
            province.cities.forEach((id, name) -> {
                JsonObject city = new JsonObject();
                city.addProperty("province_code", province.id);
                city.addProperty("city_code", id);
                city.addProperty("city", name);
                cities.add(city);
            });
        }
        JsonObject answer = new JsonObject();
        answer.add("provinces", provinces);
        answer.add("cities", cities);
        return answer;
    }

    JsonObject branchNets(JsonObject q) {
        String bank = Api.str(q, "bank_name");
        String city = Api.str(q, "city");
        JsonArray branches = new JsonArray();
        for (State.Province province : state.provinces) {
            if (province.name.equals(Api.str(q, "province")) && province.cities.containsValue(city)) {
                branches.add(bank + city + "分行营业部");
                branches.add(bank + city + "城东支行");
                branches.add(bank + city + "城西支行");
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("branches", branches);
        return answer;
    }

    /** Makes the payment SDK's order for binding a recharge card; only a paid order would bind the card. */
    JsonObject bindOrder(JsonObject q) {
        State.User user = api.user(q);
        State.Bank bank = bankOfCode(Api.str(q, "bank_code"));
        if (!bank.isNotUseBranch && Api.str(q, "brabank_name").isEmpty()) {
            throw Api.fail("请选择开户支行");
        }
        String number = Api.str(q, "bank_account");
        if (!number.matches("\\d{10,19}")) {
            throw Api.fail("银行卡号格式不正确");
        }
        JsonObject order = new JsonObject();
        order.addProperty("no_order", String.valueOf(state.nextId()));
        order.addProperty("user_id", user.userId);
        order.addProperty("acct_name", user.realName);
        order.addProperty("id_no", user.idNo);
        order.addProperty("card_no", number);
        order.addProperty("bank_code", bank.bankCode);
        order.addProperty("money_order", "0.01");
        return payerOrder(order);
    }

    /** The answer that hands an order to the payment SDK: its JSON text in Base64, as "data". */
    static JsonObject payerOrder(JsonObject order) {
        JsonObject answer = new JsonObject();
        answer.addProperty("data", Base64.getEncoder().encodeToString(order.toString().getBytes(StandardCharsets.UTF_8)));
        return answer;
    }

    /** 2: withholding signed; 1: the offline documents for it are submitted; 0: neither. */
    JsonObject withholdState(JsonObject q) {
        State.User user = api.user(q);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", user.withholdCard != null ? 2 : user.bankDocuments ? 1 : 0);
        return answer;
    }

    JsonObject withholdCode(JsonObject q) {
        State.User user = api.user(q);
        State.Bank bank = bankOfCode(Api.str(q, "bank_code"));
        String number = Api.str(q, "bank_account");
        if (bankOfCard(number) != bank) {
            throw Api.fail("银行卡号与开户银行不符");
        }
        api.sendCode("withhold", Api.str(q, "bank_phone"));
        Map<String, String> pending = new HashMap<>();
        pending.put("order_no", String.valueOf(state.nextId()));
        user.pending.put("withhold", pending);
        user.pendingCards.put("withhold", card(bank, number, Api.str(q, "bank_phone")));
        JsonObject answer = new JsonObject();
        answer.addProperty("order_no", pending.get("order_no"));
        return answer;
    }

    JsonObject signWithhold(JsonObject q) {
        State.User user = api.user(q);
        Map<String, String> pending = user.pending.get("withhold");
        if (pending == null || !pending.get("order_no").equals(Api.str(q, "order_no"))) {
            throw Api.fail("请先获取验证码");
        }
        State.Card card = user.pendingCards.get("withhold");
        api.checkCode("withhold", card.phone, Api.str(q, "rand_code"));
        user.pending.remove("withhold");
        user.withholdCard = user.pendingCards.remove("withhold");
        return new JsonObject();
    }
}
