/*
 * Part of the backend replacement (see WtktServer): employment trusteeship. A user repaying a loan
 * reports his employment (with proof photos) and may ask for a repayment extension of 1 to 30 days;
 * both then wait for the platform's review. Agency cooperation requests are kept as they come.
 */
package server;

import static com.mirito.wtkt.net.NetAddressUtils.ERROR_TEN;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Map;

class Employment {

    private final Api api;
    private final State state;
    private final Apply apply;

    Employment(Api api, State state, Apply apply) {
        this.api = api;
        this.state = state;
        this.apply = apply;
    }

    /** The loans being repaid, which an extension may be asked for. */
    private JsonArray bidList(State.User user) {
        JsonArray list = new JsonArray();
        for (State.Bid bid : state.bids.values()) {
            if (bid.userId.equals(user.userId) && bid.status == 3) {
                JsonObject item = new JsonObject();
                item.addProperty("bid_id", bid.id);
                item.addProperty("course_name", state.course(bid.courseId).className);
                list.add(item);
            }
        }
        return list;
    }

    JsonObject mine(JsonObject q) {
        State.User user = api.user(q);
        JsonArray bids = bidList(user);
        Map<String, Object> grace = user.grace;
        if (grace == null) {
            grace = new LinkedHashMap<>();
            grace.put("status", -1);
            grace.put("grace_period", 0);
            grace.put("bid_id", bids.isEmpty() ? 0 : bids.get(0).getAsJsonObject().get("bid_id").getAsLong());
        }
        JsonObject answer = new JsonObject();
        if (user.employment != null) {
            answer.add("employment_info", Api.GSON.toJsonTree(user.employment));
        }
        answer.add("bid_list", bids);
        answer.add("grace_info", Api.GSON.toJsonTree(grace));
        answer.addProperty("is_show_grace", bids.isEmpty() ? 0 : 1);
        return answer;
    }

    /** The same provinces and cities as the application's, under the name this screen reads. */
    JsonObject areas() {
        JsonObject answer = new JsonObject();
        answer.add("area_list", apply.areas().get("areas"));
        return answer;
    }

    JsonObject uploadImage(JsonObject q) {
        JsonObject answer = new JsonObject();
        answer.addProperty("imgStr", apply.saveImage(Api.str(q, "imgStr"), Api.str(q, "fileExt")));
        return answer;
    }

    /** A date "yyyy-MM-dd" as the app's Time bean reads it; an empty one stays out. */
    private static JsonObject date(JsonObject q, String key) {
        String text = Api.str(q, key);
        try {
            return text.isEmpty() ? null : Api.time(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        } catch (DateTimeParseException e) {
            throw Api.fail("日期格式不正确");
        }
    }

    JsonObject save(JsonObject q) {
        State.User user = api.user(q);
        if (user.employment != null && ((Number) user.employment.get("status")).intValue() != 2) {
            throw new Api.Failure(ERROR_TEN, "您的就业信息在审核中或已经审核通过了");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", state.nextId());
        info.put("status", 0);
        for (String key : new String[]{"employment_company", "employment_company_phone", "department", "jobs",
                "company_address", "probation_period_salary", "salary"}) {
            if (Api.str(q, key).isEmpty()) {
                throw Api.fail("请填写完整的就业信息");
            }
            info.put(key, Api.str(q, key));
        }
        info.put("company_welfare", Api.str(q, "company_welfare"));
        long city = Api.num(q, "company_city_id");
        for (State.Province province : state.provinces) {
            if (province.cities.containsKey(city)) {
                info.put("company_province_id", province.id);
                info.put("company_city_id", city);
            }
        }
        if (!info.containsKey("company_city_id")) {
            throw Api.fail("请选择城市");
        }
        JsonObject entry = date(q, "entry_date");
        JsonObject start = date(q, "pact_start_time");
        JsonObject end = date(q, "pact_end_time");
        if (entry == null) {
            throw Api.fail("请选择入职日期");
        }
        if (start != null && end != null && end.get("time").getAsLong() < start.get("time").getAsLong()) {
            throw Api.fail("结束时间不应小于开始时间");
        }
        info.put("entry_date", entry);
        info.put("pact_start_time", start);
        info.put("pact_end_time", end);
        String photos = "";
        for (String key : new String[]{"entry_contract_src", "social_funds_src", "upload_file_name"}) {
            info.put(key, Api.str(q, key));
            photos += Api.str(q, key);
        }
        if (photos.isEmpty()) {
            throw Api.fail("至少上传一张入职证明");
        }
        user.employment = info;
        JsonObject answer = new JsonObject();
        answer.add("empInfo", Api.GSON.toJsonTree(info));
        return answer;
    }

    JsonObject delay(JsonObject q) {
        State.User user = api.user(q);
        long bidId = Api.num(q, "bid_id");
        boolean repaying = false;
        for (JsonElement bid : bidList(user)) {
            repaying |= bid.getAsJsonObject().get("bid_id").getAsLong() == bidId;
        }
        long days = Api.num(q, "grace_period");
        if (!repaying || days < 1 || days > 30) {
            throw Api.fail("请选择还款中的分期和1到30天的展期");
        }
        if (user.grace != null && ((Number) user.grace.get("status")).intValue() != 1) {
            throw Api.fail("已申请过展期");
        }
        Map<String, Object> grace = new LinkedHashMap<>();
        grace.put("status", 0);
        grace.put("grace_period", days);
        grace.put("bid_id", bidId);
        user.grace = grace;
        JsonObject answer = new JsonObject();
        answer.add("grace", Api.GSON.toJsonTree(grace));
        return answer;
    }

    JsonObject cooperation(JsonObject q) {
        Map<String, String> request = new LinkedHashMap<>();
        for (String key : new String[]{"agency_name", "contact_name", "contact_mobile"}) {
            if (Api.str(q, key).isEmpty()) {
                throw Api.fail("请填写完整的合作信息");
            }
            request.put(key, Api.str(q, key));
        }
        if (!request.get("contact_mobile").matches("[\\d-]{7,15}")) {
            throw Api.fail("请输入正确的联系电话");
        }
        state.cooperationRequests.add(request);
        JsonObject answer = new JsonObject();
        answer.addProperty("msg", "提交成功，我们会尽快与您联系");
        return answer;
    }
}
