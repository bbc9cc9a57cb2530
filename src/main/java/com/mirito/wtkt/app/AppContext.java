/*
 * Application object that, when the process starts, sets up networking, a JSON file cache, the
 * local SQLite database with its DAO session and the image loader. It then restores a saved login
 * and asks the server for the data versions. The logged-in user is held in memory and also as Gson
 * JSON in private SharedPreferences, so a change must go through setUser to survive a restart.
 * Other screens read and write shared flags and values here, and login and reloadUserInfo announce
 * user changes with the USER_DATA_CHANGE broadcast.
 */
package com.mirito.wtkt.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mirito.utils.CacheHelper;
import com.mirito.wtkt.bean.LocalVersionBean;
import com.mirito.wtkt.bean.ShareContentBean;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.db.DaoMaster;
import com.mirito.wtkt.db.DaoSession;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用全局：登录用户、常量、数据库、缓存和活动栈
 */
public class AppContext extends Application {

    /** 广播 */
    public static final String USER_DATA_CHANGE = "com.mirito.wtkt.USER_DATA_CHANGE";
    public static final String PAY_SUCCESS = "com.mirito.wtkt.PAY_SUCCESS";
    public static final String UNREAD_MESSAGE_CHANGE = "com.mirito.wtkt.UNREAD_MESSAGE_CHANGE";
    public static final String MAIN_PAGE_CHANGE = "com.mirito.wtkt.MAIN_PAGE_CHANGE";

    /** Intent 参数 */
    public static final String MAIN_PAGE = "mainPage";
    /** 也是 NewTotalVerifyActivity 打开哪一步的参数名 */
    public static final String IDENDITY_VERIFICATION_STATE = "verifyPage";
    public static final String AGENC_ID = "agencId";
    public static final String AGENC_NAME = "agencName";
    public static final String BID_ID = "bidId";
    public static final String BID_TITLE = "bidTitle";
    public static final String BID_ALL_BILLS = "bidAllBills";
    public static final String BIND_CARD = "bindCard";
    public static final String RECHARGE_STATE = "rechargeState";
    public static final String RECHARGE_AMOUNT = "rechargeAmount";
    public static final String PAY_AMOUNT = "payAmount";
    public static final String REPAYMENT_TIME = "repaymentTime";
    public static final String ORDER_NO = "orderNo";
    public static final String PHONE_NUM = "phoneNum";
    public static final String BANK_CODE = "bankCode";
    public static final String BANK_CARD_NUM = "bankCardNum";

    /** SharedPreferences 键 */
    public static final String AGENCIES_CONF = "agencies_conf";
    public static final String AREA_CONF = "area_conf";
    public static final String USER_BASE_CONF = "user_base_conf";
    public static final String COURSE_SEARCH_HISTORY = "courseSearchHistory";
    public static final String AGENCY_SEARCH_HISTORY = "agencySearchHistory";

    /** 匹配的类型（机构、课程、分期类型的 id） */
    public static final int MATCHING_TYPE = 1;
    /** 上传图片的最大边长（像素）和超时（毫秒） */
    public static final int PHOTO_SIZE = 800;
    public static final int PHOTO_UPLOAG_TIME = 30000;
    public static final String ROOT_FILE = "wtkt";
    /** 活体检测 SDK 的账号：本应用没有账号 */
    public static final String XiaoShiUseName = "";
    public static final String XiaoShiPassWord = "";

    private static final String PREFERENCES = "wtkt";
    private static final String USER = "user";

    /**
     * One Gson instance both writes the saved user and parses every server reply handled in this
     * class.
     */
    public Gson mGson = new Gson();
    /**
     * Starts as an empty bean and is replaced only when the version request answers with the
     * success code, so early readers may see the empty one.
     */
    public LocalVersionBean versionBean = new LocalVersionBean();
    /**
     * Opened in onCreate, so it is null before that runs.
     */
    public SQLiteDatabase db;
    public DaoSession daoSession;

    /**
     * Filled through addActivity; this class only adds to it, and getActivities hands out the live
     * list, not a copy.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();
    private CacheHelper cacheHelper;
    private UserInfo user;
    /**
     * True after login, or at startup when a saved user string exists; setUser alone does not
     * change it.
     */
    private boolean loggedIn;
    /**
     * These flags and values are only stored here for screens to pass to each other; this class
     * never reads them itself.
     */
    private boolean webNeedRetry;
    private boolean toHome;
    private boolean toMy;
    private ShareContentBean shareContent;
    private long categoryId;
    private long firstGradeCategoryId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before loadVersions at the end of onCreate, which posts through VolleyUtil.
        VolleyUtil.init(this);
        cacheHelper = new CacheHelper(new java.io.File(getCacheDir(), "json"));
        // Opening through DevOpenHelper creates the tables on first use, so the DaoMaster and DAOs
        // built next can rely on them.
        db = new DaoMaster.DevOpenHelper(this, "wtkt-db", null).getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // A stored user means the last session was not logged out, so the user is parsed back and
        // the app starts logged in.
        String savedUser = getSpfString(USER);
        if (savedUser != null) {
            user = mGson.fromJson(savedUser, UserInfo.class);
            loggedIn = true;
        }
        loadVersions();
    }

    /** 服务器上各份基础数据（机构、省市、申请选项）的版本 */
    private void loadVersions() {
        Map<String, Object> params = new HashMap<>();
        params.put("opt", NetAddressUtils.GET_VERSION_OPT);
        VolleyUtil.post(params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply whose error field is not the success code leaves the previous
                // versionBean in place.
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    versionBean = mGson.fromJson(response.toString(), LocalVersionBean.class);
                }
            }
        }, null);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public ArrayList<Activity> getActivities() {
        return activities;
    }

    public UserInfo getUserInfo() {
        return user;
    }

    /** 登录的用户，存下来下次启动仍是登录状态；null 时清除 */
    public void setUser(UserInfo user) {
        this.user = user;
        // Putting null removes the key from SharedPreferences, so the next start finds no saved
        // user and begins logged out.
        editSpfString(USER, user == null ? null : mGson.toJson(user));
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoginIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /** 登录或注册成功 */
    public void login(UserInfo user) {
        // The user is saved before the flag is set and the broadcast sent, so receivers already
        // see the new user.
        setUser(user);
        setLoginIn(true);
        sendBroadcast(new Intent(USER_DATA_CHANGE));
    }

    /** 从服务器重新取用户信息，换掉缓存的用户（保留登录名和密码），广播 USER_DATA_CHANGE */
    public void reloadUserInfo() {
        // Without a user there is no id to ask the server for.
        if (user == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("opt", NetAddressUtils.GET_USER_INFO_OPT);
        params.put("user_id", user.getUserId());
        VolleyUtil.post(params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // user is checked again because it may have been cleared while the request was in
                // flight.
                if (user != null && response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    UserInfo newUser = mGson.fromJson(response.toString(), UserInfo.class);
                    newUser.setLoginName(user.getLoginName());
                    newUser.setLoginPwd(user.getLoginPwd());
                    // setUser stores the merged user; loggedIn is left as it was.
                    setUser(newUser);
                    sendBroadcast(new Intent(USER_DATA_CHANGE));
                }
            }
        }, null);
    }

    public SharedPreferences getAppPreferences() {
        return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getSpfString(String key) {
        // Returns null for a missing key, which onCreate uses to tell a fresh start from a saved
        // login.
        return getAppPreferences().getString(key, null);
    }

    public void editSpfString(String key, String value) {
        // apply writes to disk in the background, so the call returns before the file is updated.
        getAppPreferences().edit().putString(key, value).apply();
    }

    public CacheHelper getCacheHelper() {
        return cacheHelper;
    }

    public boolean isWebNeedRetry() {
        return webNeedRetry;
    }

    public void setWebNeedRetry(boolean webNeedRetry) {
        this.webNeedRetry = webNeedRetry;
    }

    public boolean isToHome() {
        return toHome;
    }

    public void setToHome(boolean toHome) {
        this.toHome = toHome;
    }

    public boolean isToMy() {
        return toMy;
    }

    public void setToMy(boolean toMy) {
        this.toMy = toMy;
    }

    public ShareContentBean getShareContent() {
        return shareContent;
    }

    public void setShareContent(ShareContentBean shareContent) {
        this.shareContent = shareContent;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getFirstGradeCategoryId() {
        return firstGradeCategoryId;
    }

    public void setFirstGradeCategoryId(long firstGradeCategoryId) {
        this.firstGradeCategoryId = firstGradeCategoryId;
    }
}
