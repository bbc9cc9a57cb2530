/*
 * Part of the backend replacement (see WtktServer): the loan application: option lists, provinces
 * and cities, the three sections of basic information, the loan (agency, branch, course, term,
 * amount), photo uploads, submission and the photo preview.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Base64;
import java.util.Map;

class Apply {

    /** Monthly service rate of a loan. */
    static final BigDecimal RATE = new BigDecimal("0.005");
    /** The terms offered for every course: id, periods (or low+high), repayment type (1 equal, 2 low then high). */
    static final int[][] PERIODS = {{1, 6, 0, 0, 1}, {2, 12, 0, 0, 1}, {3, 12, 3, 9, 2}};

    private final Api api;
    private final State state;

    Apply(Api api, State state) {
        this.api = api;
        this.state = state;
    }

    JsonObject applyInfo(JsonObject q) {
        State.User user = api.user(q);
        JsonObject info = Api.GSON.toJsonTree(user.applyInfo).getAsJsonObject();
        for (int item = 1; item <= 7; item++) {
            info.addProperty("audit_item" + item, user.photos.containsKey(item));
        }
        State.Bid bid = openBid(user);
        if (bid != null) {
            State.Agency agency = state.agency(bid.agencyId);
            JsonObject bids = new JsonObject();
            bids.addProperty("bid_id", bid.id);
            bids.addProperty("agency_id", bid.agencyId);
            bids.addProperty("agency_branch_id", bid.branchId);
            bids.addProperty("agency_class_id", bid.courseId);
            bids.addProperty("amount", bid.amount);
            bids.addProperty("agency_name", agency.name);
            bids.addProperty("agency_branch_name", agency.branches.get(bid.branchId));
            bids.addProperty("agency_classes_name", state.course(bid.courseId).className);
            int[] period = period(bid.periodId);
            bids.addProperty("repayment_type_id", period[4]);
            JsonObject apr = installments(bid.amount, period);
            apr.addProperty("period_detail_id", period[0]);
            apr.addProperty("period", period[1]);
            apr.addProperty("low_period", period[2]);
            apr.addProperty("high_period", period[3]);
            bids.add("apr", apr);
            info.add("bids", bids);
            info.addProperty("isSelfLoan", bid.selfLoan);
            bid.attendee.forEach(info::addProperty);
        }
        return info;
    }

    /** The user's application not yet decided: saved (0) or under review (1). */
    State.Bid openBid(State.User user) {
        for (State.Bid bid : state.bids.values()) {
            if (bid.userId.equals(user.userId) && (bid.status == 0 || bid.status == 1)) {
                return bid;
            }
        }
        return null;
    }

    JsonObject baseOptions() {
        JsonObject answer = new JsonObject();
        state.options.forEach((name, options) -> answer.add(name, Api.GSON.toJsonTree(options)));
        return answer;
    }

    JsonObject areas() {
        JsonArray areas = new JsonArray();
        for (State.Province province : state.provinces) {
            JsonObject area = new JsonObject();
            area.addProperty("province_id", province.id);
            area.addProperty("province_name", province.name);
            JsonArray cities = new JsonArray();
            province.cities.forEach((id, name) -> {
                JsonObject city = new JsonObject();
                city.addProperty("id", id);
                city.addProperty("name", name);
                cities.add(city);
            });
            area.add("cities", cities);
            areas.add(area);
        }
        JsonObject answer = new JsonObject();
        answer.add("areas", areas);
        return answer;
    }

    /** Saves one section of the application under the ApplyInfo names (request name to stored name). */
    JsonObject section(JsonObject q, String... names) {
        State.User user = api.user(q);
        if (openBid(user) != null && openBid(user).status == 1) {
            throw Api.fail("申请审核中，不能修改");
        }
        return save(user, q, names);
    }

    /** The wizard's basic information (live address, employer, one contact); sets is_add_base_info. */
    JsonObject baseInfo(JsonObject q) {
        State.User user = api.user(q);
        save(user, q, "live_addr", "live_addr", "company_name", "company_name", "contact_name", "contact_name1",
                "contact_mobile", "contact_mobile1");
        user.addBaseInfo = true;
        return new JsonObject();
    }

    private JsonObject save(State.User user, JsonObject q, String... names) {
        for (int i = 0; i < names.length; i += 2) {
            String value = Api.str(q, names[i]);
            if (value.isEmpty() && !names[i].equals("income_source")) {
                throw Api.fail("请填写完整的资料");
            }
            user.applyInfo.put(names[i + 1], value.matches("\\d+") ? (Object) Long.valueOf(value) : value);
        }
        return new JsonObject();
    }

    JsonObject branches(JsonObject q) {
        State.Agency agency = agency(q);
        JsonArray schools = new JsonArray();
        agency.branches.forEach((id, name) -> schools.add(Api.option(id, name)));
        JsonObject answer = new JsonObject();
        answer.add("agency_schools", schools);
        return answer;
    }

    JsonObject courses(JsonObject q) {
        State.Agency agency = agency(q);
        if (!agency.branches.containsKey(Api.num(q, "agency_school_id"))) {
            throw Api.fail("请选择分支机构");
        }
        JsonArray classes = new JsonArray();
        for (State.Course course : state.courses) {
            if (course.agencyId == agency.id) {
                classes.add(Api.option(course.id, course.className));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("agency_classes", classes);
        return answer;
    }

    JsonObject periods(JsonObject q) {
        if (state.course(Api.num(q, "class_id")) == null) {
            throw Api.fail("请选择课程");
        }
        JsonArray details = new JsonArray();
        for (int[] period : PERIODS) {
            JsonObject detail = new JsonObject();
            detail.addProperty("period_detail_id", period[0]);
            detail.addProperty("period", period[1]);
            detail.addProperty("low_period", period[2]);
            detail.addProperty("high_period", period[3]);
            detail.addProperty("repayment_type_id", period[4]);
            details.add(detail);
        }
        JsonObject answer = new JsonObject();
        answer.add("period_details", details);
        return answer;
    }

    JsonObject attendeesDetail(JsonObject q) {
        agency(q);
        return installments(Api.money(q, "amount"), period(Api.num(q, "period_id")));
    }

    static int[] period(long id) {
        for (int[] period : PERIODS) {
            if (period[0] == id) {
                return period;
            }
        }
        throw Api.fail("请选择分期期限");
    }

    /**
     * The amount of each period: equal periods repay the principal evenly with the service fee;
     * low-then-high ones pay only the fee in the low periods, then the principal over the high ones.
     */
    static JsonObject installments(BigDecimal amount, int[] period) {
        BigDecimal fee = amount.multiply(RATE).setScale(2, RoundingMode.HALF_UP);
        JsonObject answer = new JsonObject();
        if (period[4] == 1) {
            answer.addProperty("last_amount", amount.divide(BigDecimal.valueOf(period[1]), 2, RoundingMode.HALF_UP)
                    .add(fee).toPlainString());
        } else {
            answer.addProperty("lowFree", fee.toPlainString());
            answer.addProperty("highFree", amount.divide(BigDecimal.valueOf(period[3]), 2, RoundingMode.HALF_UP)
                    .add(fee).toPlainString());
        }
        return answer;
    }

    private State.Agency agency(JsonObject q) {
        State.Agency agency = state.agency(Api.num(q, "agency_id"));
        if (agency == null) {
            throw Api.fail("机构不存在");
        }
        return agency;
    }

    /** Saves the loan of the application; the user's basic information must be complete. */
    JsonObject saveLoan(JsonObject q) {
        State.User user = api.user(q);
        if (!user.applyInfo.containsKey("graduate") || !user.applyInfo.containsKey("company_type")
                || !user.applyInfo.containsKey("contact_name1")) {
            throw Api.fail("请先完善基本资料");
        }
        State.Agency agency = agency(q);
        State.Course course = state.course(Api.num(q, "agency_class_id"));
        if (course == null || course.agencyId != agency.id) {
            throw Api.fail("请选择课程");
        }
        BigDecimal amount = Api.money(q, "apply_amount");
        if (amount.signum() <= 0 || amount.compareTo(course.learnAmount) > 0) {
            throw Api.fail("分期金额不能超过课程学费" + course.learnAmount.toPlainString() + "元");
        }
        State.Bid bid = openBid(user);
        if (bid == null) {
            bid = new State.Bid();
            bid.id = state.nextId();
            bid.userId = user.userId;
            bid.createTime = System.currentTimeMillis();
            state.bids.put(bid.id, bid);
        } else if (bid.status != 0) {
            throw Api.fail("申请审核中，不能修改");
        }
        bid.agencyId = agency.id;
        bid.branchId = Api.num(q, "agency_school_id");
        bid.courseId = course.id;
        bid.periodId = period(Api.num(q, "period_detail_id"))[0];
        bid.amount = amount;
        bid.selfLoan = "true".equals(Api.str(q, "isSelfLoan"));
        for (String field : new String[]{"secondLoanName", "secondLoanIdNumber", "secondLoanMobile", "secondLoanEmail"}) {
            bid.attendee.put(field, Api.str(q, field));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("bid_id", String.valueOf(bid.id));
        return answer;
    }

    /** Stores an uploaded photo (Base64 "file_src") as the user's photo for its audit item. */
    JsonObject uploadPhoto(JsonObject q) {
        State.User user = api.user(q);
        int item = (int) Api.num(q, "audit_item");
        if (item < 1 || item > 9) {
            throw Api.fail("请选择图片");
        }
        user.photos.put(item, Pages.HOST + saveImage(Api.str(q, "file_src"), Api.str(q, "file_ext")));
        return new JsonObject();
    }

    /** Stores a Base64 image and gives its path on the server ("/upload/12.jpg"). */
    String saveImage(String base64, String ext) {
        byte[] photo;
        try {
            photo = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw Api.fail("图片格式不正确");
        }
        if (photo.length == 0) {
            throw Api.fail("请选择图片");
        }
        String path = "/upload/" + state.nextId() + "." + ext;
        state.images.put(path, photo);
        return path;
    }

    /** Type 1 submits the application for review; type 2 the bank documents for withholding. */
    JsonObject submit(JsonObject q) {
        State.User user = api.user(q);
        int[] needed = Api.num(q, "type") == 2 ? new int[]{8, 9} : new int[]{1, 2, 3};
        for (int item : needed) {
            if (!user.photos.containsKey(item)) {
                throw Api.fail("请先上传全部资料");
            }
        }
        if (Api.num(q, "type") == 2) {
            user.bankDocuments = true;
            return new JsonObject();
        }
        State.Bid bid = openBid(user);
        if (bid != null && bid.status == 0) {
            bid.status = 1;
            bid.submitTime = System.currentTimeMillis();
        }
        return new JsonObject();
    }

    JsonObject preview(JsonObject q) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, String> photo : api.user(q).photos.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", photo.getKey());
            item.addProperty("audit_item_id", photo.getKey());
            item.addProperty("image_file_name", photo.getValue());
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }
}
