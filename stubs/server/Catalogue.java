/*
 * Part of the backend replacement (see WtktServer): the catalogue opts of the home page,
 * categories, search, the filtered course and agency lists and the FAQ, computed from the State.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

class Catalogue {

    static final int PAGE_SIZE = 5;
    private final State state;

    Catalogue(State state) {
        this.state = state;
    }

    JsonObject home(JsonObject q) {
        JsonObject answer = new JsonObject();
        State.User user = state.users.get(Api.str(q, "user_id"));
        int unread = 0;
        if (user != null) {
            for (State.Message message : user.messages) {
                unread += message.read ? 0 : 1;
            }
        }
        answer.addProperty("count", unread);
        JsonArray agencies = new JsonArray();
        for (State.Agency agency : byRank(state.agencies, a -> a.rank).subList(0, Math.min(4, state.agencies.size()))) {
            agencies.add(agency(agency));
        }
        answer.add("agency_list", agencies);
        JsonArray types = new JsonArray();
        for (State.Category category : state.categories.subList(1, state.categories.size())) {
            types.add(courseType(category, false));
        }
        JsonObject all = courseType(state.categories.get(0), false);
        all.addProperty("name", "全部");
        types.add(all);
        answer.add("course_types", types);
        JsonArray courses = new JsonArray();
        for (State.Course course : byRank(state.courses, c -> c.rank).subList(0, 4)) {
            courses.add(course(course));
        }
        answer.add("course_list", courses);
        JsonArray images = new JsonArray();
        for (int i = 0; i < 2; i++) {
            State.Agency agency = state.agencies.get(i);
            JsonObject image = new JsonObject();
            image.addProperty("img_path", Pages.image(i == 0 ? "5b8def" : "f5a623"));
            image.addProperty("img_url", Pages.HOST + "/magency.html?id=" + agency.id);
            image.addProperty("img_title", agency.name);
            images.add(image);
        }
        answer.add("imges_list", images);
        JsonArray news = new JsonArray();
        for (State.Bid bid : state.bids.values()) {
            if (bid.status >= 2) {
                State.User owner = state.users.get(bid.userId);
                JsonObject item = new JsonObject();
                item.addProperty("userName", owner.realName != null ? owner.realName : owner.mobile);
                item.addProperty("amount", bid.amount.toPlainString() + "元");
                item.add("time", Api.time(bid.createTime));
                news.add(item);
            }
        }
        answer.add("news_list", news);
        return answer;
    }

    JsonObject totalAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (State.Bid bid : state.bids.values()) {
            if (bid.status >= 2) {
                total = total.add(bid.amount);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total_deal_amount", total.toPlainString());
        return answer;
    }

    JsonObject institutions(JsonObject q) {
        JsonArray agencies = new JsonArray();
        for (State.Agency agency : state.agencies) {
            if (agency.name.contains(Api.str(q, "keyword"))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", agency.id);
                item.addProperty("name", agency.name);
                agencies.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("agencies", agencies);
        return answer;
    }

    JsonObject hot() {
        JsonObject answer = new JsonObject();
        JsonArray agencies = new JsonArray();
        for (State.Agency agency : byRank(state.agencies, a -> a.rank).subList(0, 3)) {
            agencies.add(agency(agency));
        }
        answer.add("agencyList", agencies);
        JsonArray courses = new JsonArray();
        for (State.Course course : byRank(state.courses, c -> c.rank).subList(0, 3)) {
            courses.add(course(course));
        }
        answer.add("courseList", courses);
        return answer;
    }

    /** First-level categories, the "hot" entry first, and the hot subjects. */
    JsonObject subjects() {
        JsonObject answer = new JsonObject();
        JsonArray types = new JsonArray();
        for (State.Category category : state.categories) {
            types.add(courseType(category, false));
        }
        answer.add("course_types", types);
        State.Category hot = state.categories.get(0);
        JsonObject hotCourse = courseType(hot, false);
        JsonArray juniors = new JsonArray();
        for (State.Category second : hot.children) {
            for (State.Category third : second.children) {
                juniors.add(courseType(third, false));
            }
        }
        hotCourse.add("juniorList", juniors);
        answer.add("hot_course", hotCourse);
        return answer;
    }

    /** Second-level subjects of a first-level one (of all of them for 0), each with its third level. */
    JsonObject sonSubjects(JsonObject q) {
        long typeId = Api.num(q, "type_id");
        JsonArray list = new JsonArray();
        for (State.Category first : state.categories.subList(1, state.categories.size())) {
            if (typeId == 0 || first.id == typeId) {
                for (State.Category second : first.children) {
                    list.add(courseType(second, true));
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("course_list", list);
        return answer;
    }

    JsonObject cities() {
        JsonArray cities = new JsonArray();
        for (State.Province province : state.provinces) {
            province.cities.forEach((id, name) -> {
                JsonObject city = new JsonObject();
                city.addProperty("cityName", name);
                city.addProperty("cityCode", id + "00");
                cities.add(city);
            });
        }
        JsonObject answer = new JsonObject();
        answer.add("cityList", cities);
        return answer;
    }

    /** Courses that meet every condition given, ordered as asked (2 ascending, 1 descending), one page. */
    JsonObject courses(JsonObject q) {
        List<State.Course> found = new ArrayList<>();
        for (State.Course course : state.courses) {
            State.Agency agency = state.agency(course.agencyId);
            if (inCategory(course.categoryId, Api.num(q, "categoryId"))
                    && (Api.num(q, "cityId") == 0 || agency.cityCode.equals(Api.str(q, "cityId")))
                    && matches(Api.str(q, "queryString"), course.className, agency.name)
                    && (!q.has("minAmount") || course.learnAmount.compareTo(Api.money(q, "minAmount")) >= 0)
                    && (!q.has("maxAmount") || course.learnAmount.compareTo(Api.money(q, "maxAmount")) <= 0)
                    && (!q.has("beginRank") || course.rank >= Double.parseDouble(Api.str(q, "beginRank")))
                    && (!q.has("endRank") || course.rank <= Double.parseDouble(Api.str(q, "endRank")))) {
                found.add(course);
            }
        }
        order(found, Api.num(q, "amountOrder"), Comparator.comparing(c -> c.learnAmount));
        order(found, Api.num(q, "rankOrder"), Comparator.comparingDouble(c -> c.rank));
        JsonArray list = new JsonArray();
        for (State.Course course : page(found, Api.num(q, "currPage"))) {
            list.add(course(course));
        }
        JsonObject answer = new JsonObject();
        answer.add("course_list", list);
        return answer;
    }

    /** Agencies that teach a course of the category and match the query, one page. */
    JsonObject agencies(JsonObject q) {
        List<State.Agency> found = new ArrayList<>();
        for (State.Agency agency : state.agencies) {
            boolean teaches = false;
            for (State.Course course : state.courses) {
                teaches |= course.agencyId == agency.id && inCategory(course.categoryId, Api.num(q, "categoryId"));
            }
            if (teaches && matches(Api.str(q, "queryString"), agency.name, agency.schoolName)) {
                found.add(agency);
            }
        }
        JsonArray list = new JsonArray();
        for (State.Agency agency : page(found, Api.num(q, "currPage"))) {
            list.add(agency(agency));
        }
        JsonObject answer = new JsonObject();
        answer.add("agency_list", list);
        return answer;
    }

    JsonObject questions() {
        JsonArray page = new JsonArray();
        for (String[] question : state.questions) {
            JsonObject item = new JsonObject();
            item.addProperty("title", question[0]);
            item.addProperty("content", question[1]);
            page.add(item);
        }
        JsonObject helps = new JsonObject();
        helps.add("page", page);
        JsonObject answer = new JsonObject();
        answer.add("helps", helps);
        return answer;
    }

    // ------------------------------------------------------------------ JSON of the beans

    static JsonObject agency(State.Agency agency) {
        JsonObject item = new JsonObject();
        item.addProperty("id", agency.id);
        item.addProperty("agencyName", agency.name);
        item.addProperty("agencySchoolId", agency.schoolId);
        item.addProperty("agencySchoolName", agency.schoolName);
        item.addProperty("imageUrl", Pages.image("8fbc8f"));
        item.addProperty("cityName", agency.cityName);
        item.addProperty("rank", agency.rank);
        return item;
    }

    JsonObject course(State.Course course) {
        State.Agency agency = state.agency(course.agencyId);
        JsonObject item = new JsonObject();
        item.addProperty("id", course.id);
        item.addProperty("className", course.className);
        item.addProperty("agencyName", agency.name);
        item.addProperty("schoolName", agency.schoolName);
        item.addProperty("cityName", agency.cityName);
        item.addProperty("imageUrl", Pages.image("87ceeb"));
        item.addProperty("learnAmount", course.learnAmount.toPlainString());
        item.addProperty("minLearnAmount", course.minLearnAmount.toPlainString());
        item.addProperty("monthlyInstallmentPay", course.learnAmount.divide(BigDecimal.valueOf(12), 2,
                BigDecimal.ROUND_HALF_UP).doubleValue());
        item.addProperty("rank", course.rank);
        return item;
    }

    static JsonObject courseType(State.Category category, boolean withJuniors) {
        JsonObject item = new JsonObject();
        item.addProperty("id", category.id);
        item.addProperty("name", category.name);
        item.addProperty("gradeId", category.gradeId);
        item.addProperty("image", Pages.image("f4a460"));
        item.addProperty("hot_img_url", Pages.image("ff7f50"));
        if (withJuniors) {
            JsonArray juniors = new JsonArray();
            for (State.Category junior : category.children) {
                juniors.add(courseType(junior, false));
            }
            item.add("juniorList", juniors);
        }
        return item;
    }

    // ------------------------------------------------------------------ filtering

    /** Category ids nest by digits: first level 1, second 101, third 10101. */
    static boolean inCategory(long categoryId, long wanted) {
        for (long id = categoryId; id > 0; id /= 100) {
            if (id == wanted) {
                return true;
            }
        }
        return wanted == 0;
    }

    static boolean matches(String query, String... texts) {
        for (String text : texts) {
            if (text.contains(query)) {
                return true;
            }
        }
        return false;
    }

    static <T> void order(List<T> list, long order, Comparator<T> ascending) {
        if (order == 2) {
            list.sort(ascending);
        } else if (order == 1) {
            list.sort(ascending.reversed());
        }
    }

    static <T> List<T> page(List<T> list, long currPage) {
        int from = (int) Math.max(0, (currPage - 1) * PAGE_SIZE);
        return list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size()));
    }

    static <T> List<T> byRank(List<T> list, ToDoubleFunction<T> rank) {
        List<T> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingDouble(rank).reversed());
        return sorted;
    }
}
