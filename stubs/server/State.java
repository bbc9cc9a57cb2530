/*
 * Part of the backend replacement (see WtktServer): everything it knows, in memory, with the seed
 * data (agencies, courses, categories, cities, banks, option lists, questions) it starts with.
 * Field names of the classes that go out as JSON are the app's JSON names.
 */
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class State {

    public final AtomicLong ids = new AtomicLong(1000);
    public final Map<String, User> users = new LinkedHashMap<>();
    /** SMS codes sent, by purpose and mobile ("regist:138..."). */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded and placeholder images, by path ("/upload/12.jpg"). */
    public final Map<String, byte[]> images = new HashMap<>();
    public final Map<Long, Bid> bids = new LinkedHashMap<>();
    public final List<Map<String, String>> cooperationRequests = new ArrayList<>();

    public final List<Category> categories = new ArrayList<>();
    public final List<Agency> agencies = new ArrayList<>();
    public final List<Course> courses = new ArrayList<>();
    public final List<Province> provinces = new ArrayList<>();
    public final List<Bank> banks = new ArrayList<>();
    public final Map<String, List<Option>> options = new LinkedHashMap<>();
    public final List<String[]> questions = new ArrayList<>();
    /** Versions of the base data the app keeps locally. */
    public final Map<String, String> versions = new LinkedHashMap<>();

    State() {
        seed();
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile) && !user.cancelled) {
                return user;
            }
        }
        return null;
    }

    Agency agency(long id) {
        for (Agency agency : agencies) {
            if (agency.id == id) {
                return agency;
            }
        }
        return null;
    }

    Course course(long id) {
        for (Course course : courses) {
            if (course.id == id) {
                return course;
            }
        }
        return null;
    }

    Bank bank(long id) {
        for (Bank bank : banks) {
            if (bank.logoId == id) {
                return bank;
            }
        }
        return null;
    }

    /** A registered user and what the platform keeps for him. */
    public static class User {
        public String userId;
        public String mobile;
        public String password;
        public String payPassword;
        public String realName;
        public String idNo;
        public String email;
        public boolean emailVerified;
        public boolean identityVerified;
        public boolean faceChecked;
        public boolean addBaseInfo;
        public boolean useMiniVision;
        public boolean cancelled;
        /** The offline documents for withholding (photos 8 and 9) are submitted. */
        public boolean bankDocuments;
        public BigDecimal balance = BigDecimal.ZERO;
        public BigDecimal freeze = BigDecimal.ZERO;
        /** Photo URLs by audit item (1 ID front ... 9 bank card front). */
        public final Map<Integer, String> photos = new LinkedHashMap<>();
        /** Application fields (ApplyInfo JSON names) saved by the apply and base-info steps. */
        public final Map<String, Object> applyInfo = new LinkedHashMap<>();
        /** Yibao card (the one card of the newer screens) and cards bound through the payment SDK. */
        public Card ybCard;
        public Card rechargeCard;
        public Card withholdCard;
        /** Pending operations waiting for an SMS code: Yibao binding, recharge, withholding. */
        public final Map<String, Map<String, String>> pending = new HashMap<>();
        public final Map<String, Card> pendingCards = new HashMap<>();
        public final List<Message> messages = new ArrayList<>();
        /** Account movements, newest last: recharges, withdrawals, repayments. */
        public final List<Entry> statement = new ArrayList<>();
        public Map<String, Object> employment;
        public Map<String, Object> grace;
    }

    public static class Card {
        public long bankAccountId;
        public Bank bank;
        public String number;
        public String phone;
    }

    /** An installment loan (bid) and its bills. */
    public static class Bid {
        public long id;
        public String userId;
        public long agencyId;
        public long branchId;
        public long courseId;
        public long periodId;
        public BigDecimal amount;
        public boolean selfLoan;
        public Map<String, String> attendee = new HashMap<>();
        /** 0 saved, 1 submitted (under review), 2 tuition to pay, 3 repaying, 5 finished, -1 rejected. */
        public int status;
        public long createTime;
        public long submitTime;
        /** When the tuition was paid (the loan began) and when the last bill was paid. */
        public long loanTime;
        public long settleTime;
        public final List<Bill> bills = new ArrayList<>();
    }

    public static class Bill {
        public long billId;
        public int periods;
        public int status = -1;
        public int overdueMark;
        public String repaymentTime;
        public String realRepaymentTime;
        public BigDecimal corpus;
        public BigDecimal interest;
        public BigDecimal service = BigDecimal.ZERO;
        public BigDecimal overdueFine = BigDecimal.ZERO;
    }

    public static class Entry {
        public long time;
        public String title;
        /** Positive for money in, negative for money out. */
        public BigDecimal amount;
        public BigDecimal balance;
    }

    public static class Message {
        public int id;
        public String title;
        public String content;
        public long time;
        public boolean read;
    }

    /** Course category; level 1 has children (level 2), level 2 has juniors (level 3). */
    public static class Category {
        public long id;
        public String name;
        public int gradeId;
        public final List<Category> children = new ArrayList<>();

        Category(long id, String name, int gradeId) {
            this.id = id;
            this.name = name;
            this.gradeId = gradeId;
        }
    }

    public static class Agency {
        public long id;
        public String name;
        public long schoolId;
        public String schoolName;
        public String cityCode;
        public String cityName;
        public double rank;
        /** Branch schools: id to name. */
        public final Map<Long, String> branches = new LinkedHashMap<>();
    }

    public static class Course {
        public long id;
        public long agencyId;
        public long categoryId;
        public String className;
        public BigDecimal learnAmount;
        public BigDecimal minLearnAmount;
        public double rank;
    }

    public static class Province {
        public long id;
        public String name;
        /** Cities: id to name; a city's code for the course filter is its id followed by "00". */
        public final Map<Long, String> cities = new LinkedHashMap<>();
    }

    public static class Bank {
        public int logoId;
        public String name;
        public String bankCode;
        public boolean isNotUseBranch;
        public String description;
    }

    public static class Option {
        public long id;
        public String name;

        Option(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private void seed() {
        Category hot = new Category(0, "热门", 1);
        categories.add(hot);
        String[][] tree = {
                {"职业技能", "会计", "初级会计", "中级会计", "设计", "平面设计", "室内设计"},
                {"语言培训", "英语", "雅思", "托福", "日语", "日语N2", "日语N1"},
                {"IT培训", "编程", "Java开发", "前端开发", "数据", "数据分析", "人工智能"},
                {"学历教育", "成人高考", "专升本", "高起专", "自学考试", "本科自考", "专科自考"}};
        long id = 1;
        for (String[] row : tree) {
            Category first = new Category(id, row[0], 1);
            categories.add(first);
            for (int i = 1; i < row.length; i += 3) {
                Category second = new Category(id * 100 + i, row[i], 2);
                first.children.add(second);
                second.children.add(new Category(second.id * 100 + 1, row[i + 1], 3));
                second.children.add(new Category(second.id * 100 + 2, row[i + 2], 3));
            }
            id++;
        }
        hot.children.add(categories.get(3).children.get(0));
        hot.children.add(categories.get(2).children.get(0));

        String[][] provinceData = {{"33", "浙江", "3301", "杭州", "3302", "宁波"}, {"31", "上海", "3101", "上海"},
                {"11", "北京", "1101", "北京"}, {"44", "广东", "4401", "广州", "4403", "深圳"}};
        for (String[] row : provinceData) {
            Province province = new Province();
            province.id = Long.parseLong(row[0]);
            province.name = row[1];
            for (int i = 2; i < row.length; i += 2) {
                province.cities.put(Long.parseLong(row[i]), row[i + 1]);
            }
            provinces.add(province);
        }

        Object[][] agencyData = {
                {"蓝天教育", "蓝天教育杭州校区", "330100", "杭州", 4.6},
                {"启航IT学院", "启航IT学院上海校区", "310100", "上海", 4.2},
                {"环球外语", "环球外语北京校区", "110100", "北京", 3.8},
                {"明德学历", "明德学历广州校区", "440100", "广州", 4.8}};
        for (int i = 0; i < agencyData.length; i++) {
            Agency agency = new Agency();
            agency.id = i + 1;
            agency.name = (String) agencyData[i][0];
            agency.schoolId = 11 + i;
            agency.schoolName = (String) agencyData[i][1];
            agency.cityCode = (String) agencyData[i][2];
            agency.cityName = (String) agencyData[i][3];
            agency.rank = (Double) agencyData[i][4];
            agency.branches.put((i + 1) * 10L + 1, agency.cityName + "一分校");
            agency.branches.put((i + 1) * 10L + 2, agency.cityName + "二分校");
            agencies.add(agency);
        }
        Object[][] courseData = {
                {1, 10101L, "初级会计全程班", 6800, 4800, 4.5},
                {1, 10102L, "中级会计冲刺班", 9800, 7800, 4.7},
                {2, 30101L, "Java开发工程师", 19800, 15800, 4.3},
                {2, 30102L, "前端开发工程师", 16800, 12800, 4.0},
                {3, 20101L, "雅思7分保障班", 25800, 21800, 3.9},
                {3, 20401L, "日语N2直通班", 8800, 6800, 4.1},
                {4, 40101L, "专升本全程班", 12800, 9800, 4.8},
                {2, 30401L, "数据分析实战班", 32800, 28800, 4.6}};
        for (int i = 0; i < courseData.length; i++) {
            Course course = new Course();
            course.id = 101 + i;
            course.agencyId = (Integer) courseData[i][0];
            course.categoryId = (Long) courseData[i][1];
            course.className = (String) courseData[i][2];
            course.learnAmount = BigDecimal.valueOf((Integer) courseData[i][3]);
            course.minLearnAmount = BigDecimal.valueOf((Integer) courseData[i][4]);
            course.rank = (Double) courseData[i][5];
            courses.add(course);
        }

        String[][] bankData = {{"工商银行", "ICBC"}, {"建设银行", "CCB"}, {"农业银行", "ABC"}, {"中国银行", "BOC"},
                {"招商银行", "CMB"}};
        for (int i = 0; i < bankData.length; i++) {
            Bank bank = new Bank();
            bank.logoId = i + 1;
            bank.name = bankData[i][0];
            bank.bankCode = bankData[i][1];
            bank.isNotUseBranch = i >= 3;
            bank.description = "单笔限额5万元/r/n单日限额20万元";
            banks.add(bank);
        }

        options.put("maritals", list("未婚", "已婚", "离异"));
        options.put("educations", list("本科", "专科", "高中", "硕士"));
        options.put("company_types", list("国企", "民企", "外企", "待业"));
        options.put("incomes", list("3000元以下", "3000-8000元", "8000元以上"));
        options.put("relatives_contacts", list("父母", "配偶", "子女"));
        options.put("other_contacts", list("同事", "朋友", "同学"));

        questions.add(new String[]{"什么是教育分期？", "<p>先上课，后付款：学费由平台先付给机构，学员按月还款。</p>"});
        questions.add(new String[]{"申请分期需要什么资料？", "<p>身份证、银行卡和在读或工作证明。</p>"});
        questions.add(new String[]{"如何还款？", "<p>在“我的还款”中选择账单，用账户余额还款。</p>"});

        versions.put("agencies_conf", "1");
        versions.put("area_conf", "1");
        versions.put("user_base_conf", "1");
    }

    private static List<Option> list(String... names) {
        List<Option> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            list.add(new Option(i + 1, names[i]));
        }
        return list;
    }
}
