/*
 * Builds the app's home screen from one signed POST request. The response is cached under this
 * fragment's tag and parsed into lists of agencies, course types, courses and notices, plus two
 * middle images. initData first draws from the cached copy and then asks the server for fresh
 * data. A pull-to-refresh repeats the request with type 2, so the refresh layout is told whether
 * it succeeded. parseResponse rebuilds the shared fields and then calls updateView, which binds
 * them to views and restarts a four-second Timer that rotates the notice strip. A receiver
 * registered in initActivity keeps the message icon in step with user data until onDestroy
 * unregisters it and cancels the timer.
 */
package com.mirito.wtkt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mirito.utils.DateUtil;
import com.mirito.utils.LogUtil;
import com.mirito.utils.StringUtils;
import com.mirito.wtkt.CategoryActivity;
import com.mirito.wtkt.CommonWebViewActivity;
import com.mirito.wtkt.FilterActivity;
import com.mirito.wtkt.LoginActivity;
import com.mirito.wtkt.MainActivity;
import com.mirito.wtkt.MessageCenterActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.SearchActivity;
import com.mirito.wtkt.adapter.RecommendCourseAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.AgencyBean;
import com.mirito.wtkt.bean.CourseBean;
import com.mirito.wtkt.bean.CourseTypeBean;
import com.mirito.wtkt.bean.HomeMessageBean;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;
import com.mirito.wtkt.view.PullToRefreshScrollView;
import com.mirito.wtkt.view.ScrollListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks on the search, category and message areas arrive at onClick because this fragment is
 * passed as their click listener. Pull gestures arrive at onRefresh and onLoadMore.
 */
public class NewHomeFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    private static final String TAG = "NewHomeFragment";

    private View contentView;
    private MainActivity mActivity;
    private PullToRefreshLayout mRefreshLayout;
    private AppContext mAppContext;
    private LinearLayout mllSearch;
    private FrameLayout mPanAd;
    private int mPany;
    private ScrollListView mLvCourse;
    private PullToRefreshScrollView mScrollView;       // 自定义的刷新控件
    /**
     * Rebuilt by every successful parseResponse. It backs the list adapter and is also indexed
     * directly by the item click handler.
     */
    private ArrayList<CourseBean> mCoursesList;

    private ImageView mIvCategory;
    private ImageView mIvMessage;
    private CustomReceiver mReceiver;           //自定义广播
    private LinearLayout mLlCategoryTotal;
    private LinearLayout mLlRecommendAgency;
    private RelativeLayout mRlTitle;

    private ViewFlipper notice_vf;
    private LinearLayout notice_ll;
    private LinearLayout notice_parent_ll;
    private BannerFragment mBannerFragment;
    private FrameLayout mNotice;
    private Timer timer;
    /**
     * Display height in pixels. The scroll listener fades the title bar in over one tenth of this
     * distance.
     */
    private int windowHeight;
    private ConvenientBanner convenientBanner;
    private ArrayList<AgencyBean> mAgencys;
    private LinearLayout mLlImgList;
    /**
     * imgUrls, imgPaths and imgTitles are parallel two-slot arrays for the middle images.
     * parseResponse fills at most the first two entries of imges_list, and any slot it does not
     * reach keeps its earlier values.
     */
    private String[] imgUrls = new String[2];
    private String[] imgPaths = new String[2];
    private String[] imgTitles = new String[2];
    private ArrayList<Integer> localImages;
    /**
     * Unread count taken from the response's "count" field. A value above zero selects the unread
     * message icon in updateView.
     */
    private int messageCount = 0;
    private boolean isHasBanner;
    /**
     * Notices shown in the flipper, in server order. setView wraps its index around this list.
     */
    private ArrayList<HomeMessageBean> mMessageList;
    private ArrayList<CourseTypeBean> mCoursesTypeListList;
    /**
     * Index in mMessageList of the notice most recently added to the flipper. setView moves it
     * forward on each call.
     */
    private int mCurrPos = 0;

    /**
     * 返回该fragment的实例
     */
    public static NewHomeFragment newInstance() {
        return new NewHomeFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned view
        // itself.
        contentView = inflater.inflate(R.layout.fragment_home_new, container, false);
        return contentView;
    }

    @Override
    protected void initActivity() {
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mActivity = (MainActivity) getActivity();
        mAppContext = (AppContext) mActivity.getApplicationContext();
        windowHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        LogUtil.i(TAG, windowHeight + "");
        // Registered against the activity at this point and unregistered in onDestroy, so the two
        // calls must stay paired.
        addNotifications();

    }

    @Override
    protected void initView() {
        mPanAd = (FrameLayout) contentView.findViewById(R.id.fl_pan_ad);
        mLvCourse = (ScrollListView) contentView.findViewById(R.id.lv_anencies_recommend);
        mllSearch = (LinearLayout) contentView.findViewById(R.id.ll_search);
        mIvCategory = (ImageView) contentView.findViewById(R.id.iv_category);
        mLlCategoryTotal = (LinearLayout) contentView.findViewById(R.id.ll_category);
        mLlRecommendAgency = (LinearLayout) contentView.findViewById(R.id.ll_recommend_agency);
        mLlImgList = (LinearLayout) contentView.findViewById(R.id.ll_img_list);
        mIvMessage = (ImageView) contentView.findViewById(R.id.iv_message_img);
        mRefreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_view);
        mRefreshLayout.setOnRefreshListener(this);
        mScrollView = (PullToRefreshScrollView) contentView.findViewById(R.id.scroll_view);

        mNotice = (FrameLayout) contentView.findViewById(R.id.main_notice);
        // The notice layout is inflated without a parent and then added to the main_notice frame,
        // which this fragment shows or hides.
        notice_parent_ll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_home_notice, null);
        notice_ll = (LinearLayout) notice_parent_ll.findViewById(R.id.homepage_notice_ll);
        notice_vf = (ViewFlipper) notice_parent_ll.findViewById(R.id.homepage_notice_vf);
        mNotice.addView(notice_parent_ll);
        mRlTitle = (RelativeLayout) contentView.findViewById(R.id.rl_title);
        // The title bar starts fully transparent. The scroll listener raises its alpha from 0 to
        // 255 as the content scrolls.
        mRlTitle.getBackground().setAlpha(0);
        // Must run after mRefreshLayout and mScrollView have been found, because both are handed
        // to the banner fragment.
        initBanner();
    }

    private void initBanner() {
        mBannerFragment = BannerFragment.newInstance();
        mBannerFragment.setContainer(mRefreshLayout, mScrollView);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Uses the child fragment manager, so the banner's lifecycle follows this fragment and it
        // fills the fl_pan_ad container.
        transaction.replace(R.id.fl_pan_ad, mBannerFragment);
        transaction.commit();
    }

    @Override
    protected void initData() {
        // The cache key is TAG, the same key that onResponse writes to. If no cached value comes
        // back, nothing is drawn until the request below succeeds.
        JSONObject response = mAppContext.getCacheHelper().getAsJson(
                TAG);
        if (response != null) {
            parseResponse(response);
            // The cached render has already used the cached count. This reset leaves the field at
            // zero until a network response sets it again.
            messageCount = 0;
        }
        // Type 1 is the initial load, so neither outcome touches the refresh layout.
        getHomeInfo(1);
    }

    /**
     * getType 1 is the first load and 2 is a pull-to-refresh. Only type 2 ends the refresh
     * animation, with SUCCEED on a response and FAIL on a network error.
     */
    private void getHomeInfo(final int getType) {

        Map<String, Object> mObject = new HashMap<>();
        mObject.put("opt", NetAddressUtils.APP_GET_HOME_INFO);
        if (mAppContext.isLoggedIn()) {
            // The user id is sent only for a logged-in user.
            mObject.put("user_id", mAppContext.getUserInfo().getUserId());
        }
        // The sign is computed over the map as it stands here, so every other parameter has to be
        // put in before this line.
        mObject.put("sign", NetAddressUtils.getSign(mObject));

        JSONObject jsonObject = new JSONObject(mObject);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST
                , "https://203.0.113.10:19780/edu/app/services", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.i(TAG, "======获取首页信息============" + response);
                        // The raw response is cached before parseResponse checks its error code.
                        // The next initData therefore redraws whatever this response held.
                        mAppContext.getCacheHelper().put(TAG, response);
                        if (2 == getType) {
                            // The refresh is finished before parsing, so the pull indicator closes
                            // even if parsing later fails.
                            mRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        }
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======获取首页信息=======失败===网络错误==" + error.getMessage());
                // On failure the cache and the views stay as they were. A type 1 load reports
                // nothing beyond the log.
                if (2 == getType) {
                    mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }
        });
        jsonObjectRequest.setShouldCache(true);
        // Queued on the shared static request queue. Responses come back through the listeners
        // above.
        VolleyUtil.mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Requires parseResponse to have set mAgencys, mCoursesTypeListList and mMessageList first,
     * since their sizes are read here. It scrolls back to the top and builds a new adapter on each
     * call.
     */
    protected void updateView() {
        mScrollView.smoothScrollTo(0, 0);
        RecommendCourseAdapter adapter = new RecommendCourseAdapter(mActivity, mCoursesList);
        mLvCourse.setAdapter(adapter);
        if (messageCount > 0) {
            mIvMessage.setImageResource(R.drawable.ic_message_unread);
        } else {
            mIvMessage.setImageResource(R.drawable.ic_message);
        }
        // An empty agency list leaves the agency images exactly as the last update set them.
        if (mAgencys.size() > 0) {
            setRecommendAgency();
        }
        if (mCoursesTypeListList.size() > 0) {
            setCategoryType();
        }
        // The middle images are bound only when the first slot's URL is not an empty string. If
        // the response has one image entry, slot 0 is updated and slot 1 keeps its previous
        // values.
        if (!"".equals(imgUrls[0])) {
            setMiddleImage();
        }
        // Each update with notices restarts the rotation through showNotice. An empty list hides
        // the whole notice frame.
        if (mMessageList.size() > 0) {
            mNotice.setVisibility(View.VISIBLE);
            showNotice();
        } else {
            mNotice.setVisibility(View.GONE);
        }

    }

    /**
     * Expects mLlImgList to hold at least two ImageView children, in slot order.
     */
    private void setMiddleImage() {
        for (int i = 0; i < 2; i++) {
            ImageView mIvImg = (ImageView) mLlImgList.getChildAt(i);
            VolleyUtil.loadImage(imgPaths[i], mIvImg, R.drawable.ic_default_360);
            // The values are copied into finals so each listener keeps the URL and title of its
            // own slot at bind time.
            final String url = imgUrls[i];
            final String title = imgTitles[i];
            mIvImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mActivity, CommonWebViewActivity.class);
                    intent.putExtra("ExtraWebPath", url);
                    intent.putExtra("ExtraWebTitle", title);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * The category grid is two rows of four cells. Items 0 to 3 fill row 0 and items 4 to 7 fill
     * row 1 at index i - 4; any further items are skipped. For example, i = 5 lands in row 1, cell
     * 1.
     */
    private void setCategoryType() {

        for (int i = 0; i < mCoursesTypeListList.size(); i++) {

            final CourseTypeBean course = mCoursesTypeListList.get(i);
            if (i < 4) {
                LinearLayout img1 = (LinearLayout) mLlCategoryTotal.getChildAt(0);
                LinearLayout child1 = (LinearLayout) img1.getChildAt(i);
                // Each cell holds its icon at child 0 and its name at child 1.
                ImageView cImage = (ImageView) child1.getChildAt(0);
                TextView cName = (TextView) child1.getChildAt(1);
                VolleyUtil.loadImage(course.getImage(), cImage, R.drawable.ic_default_92);
                cName.setText(course.getName());
                child1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An id of 0 opens the full CategoryActivity. Any other id opens
                        // FilterActivity with that id as both categoryId and firstGradeCategoryId,
                        // and list type 1.
                        if (course.getId() != 0) {
                            Intent intent = new Intent(mActivity, FilterActivity.class);
                            intent.putExtra("categoryId", course.getId());
                            intent.putExtra("firstGradeCategoryId", course.getId());
                            intent.putExtra("gradeId", course.getGradeId());
                            intent.putExtra("categoryTitle", course.getName());
                            intent.putExtra("selectedContentListType", 1);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mActivity, CategoryActivity.class);
                            startActivity(intent);
                        }

                    }
                });
            } else if (i > 3 && i < 8) {
                LinearLayout img2 = (LinearLayout) mLlCategoryTotal.getChildAt(1);
                LinearLayout child2 = (LinearLayout) img2.getChildAt(i - 4);
                ImageView cImage = (ImageView) child2.getChildAt(0);
                TextView cName = (TextView) child2.getChildAt(1);
                VolleyUtil.loadImage(course.getImage(), cImage, R.drawable.ic_default_92);
                cName.setText(course.getName());
                child2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (course.getId() != 0) {
                            Intent intent = new Intent(mActivity, FilterActivity.class);
                            intent.putExtra("categoryId", course.getId());
                            intent.putExtra("firstGradeCategoryId", course.getId());
                            intent.putExtra("gradeId", course.getGradeId());
                            intent.putExtra("categoryTitle", course.getName());
                            intent.putExtra("selectedContentListType", 1);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mActivity, CategoryActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }

        }
    }

    /**
     * All four agency slots are hidden first, and then one slot is shown per agency in list order.
     * With two agencies, slots 2 and 3 stay hidden.
     */
    private void setRecommendAgency() {
        for (int i = 0; i < 4; i++) {
            ImageView mIvAgencyImg = (ImageView) mLlRecommendAgency.getChildAt(i);
            mIvAgencyImg.setVisibility(View.GONE);
        }
        for (int i = 0; i < mAgencys.size(); i++) {
            ImageView mIvAgencyImg = (ImageView) mLlRecommendAgency.getChildAt(i);
            mIvAgencyImg.setVisibility(View.VISIBLE);
            String imagePath = mAgencys.get(i).getImageUrl();
            VolleyUtil.loadImage(imagePath, mIvAgencyImg, R.drawable.ic_default_162);
            final AgencyBean bean = mAgencys.get(i);
            LogUtil.i(TAG, bean.toString());
            mIvAgencyImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the web detail page address from the agency's school id and uses the
                    // school name as the page title.
                    String agencyGradeId = "http://203.0.113.10:19780/magency.html?id=" + bean.getAgencySchoolId();
                    String title = bean.getAgencySchoolName();
                    Intent intent = new Intent(mActivity, CommonWebViewActivity.class);
                    intent.putExtra("ExtraWebPath", agencyGradeId);
                    intent.putExtra("ExtraWebTitle", title);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void setListener() {
        mllSearch.setOnClickListener(this);
        mLvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes mCoursesList directly. This works because
                // updateView builds the adapter from that same list.
                final CourseBean bean = mCoursesList.get(i);
                String courseId = "http://203.0.113.10:19780/mcourseDetails.html?id=" + bean.getId();
                String className = bean.getClassName();
                Intent intent = new Intent(mActivity, CommonWebViewActivity.class);
                intent.putExtra("ExtraWebPath", courseId);
                intent.putExtra("ExtraWebTitle", className);
                startActivity(intent);

            }
        });

        setRefreshLayoutListener();
        RelativeLayout iv_category = (RelativeLayout) contentView.findViewById(R.id.rl_category);
        iv_category.setOnClickListener(this);
        RelativeLayout iv_message = (RelativeLayout) contentView.findViewById(R.id.rl_message);
        iv_message.setOnClickListener(this);
    }

    /**
     * Hides the title bar while a pull is in progress and shows it again when the pull ends or
     * reports state 0.
     */
    private void setRefreshLayoutListener() {
        mRefreshLayout.setOnBeginPullListener(new PullToRefreshLayout.OnBeginPullListener() {
            @Override
            public void onPulling() {
                mRlTitle.setVisibility(View.GONE);
            }

            @Override
            public void onPulled() {
                mRlTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPulledState(int state) {
                if (state == 0) {
                    mRlTitle.setVisibility(View.VISIBLE);
                }
            }
        });
        mScrollView.setScrollViewListener(new PullToRefreshScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Fade distance example: with windowHeight 1920, h is 192. A scroll of t = 96
                // gives (96 / 192) * 255 = 127.5, truncated to 127. From t = 192 onward the bar is
                // fully opaque.
                int h = windowHeight / 10;
                LogUtil.i("debug", t + ":" + h);
                // Brings the title bar back if a pull hid it and scrolling then resumes.
                if (mRlTitle.getVisibility() == View.GONE) {
                    mRlTitle.setVisibility(View.VISIBLE);
                }
                if (t < h) {
                    // The float cast keeps the ratio from truncating to zero whenever t is less
                    // than h.
                    int hh = (int) (((float) t / h) * 255);
                    mRlTitle.getBackground().setAlpha(hh);
                } else {
                    mRlTitle.getBackground().setAlpha(255);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Search opens with a custom transition. Messages need a login and otherwise open the
        // login screen. Category opens the category list.
        switch (view.getId()) {
            case R.id.ll_search:

                Intent intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
                // Applied right after startActivity, so these enter and exit animations are used
                // for that transition.
                mActivity.overridePendingTransition(R.anim.to_search_anim,
                        R.anim.in_main_anim);
                break;
            case R.id.rl_message:
                if (mAppContext.isLoggedIn()) {
                    Intent messageIntent = new Intent(mActivity, MessageCenterActivity.class);
                    startActivity(messageIntent);
                } else {
                    Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.rl_category:
                Intent intent1 = new Intent(mActivity, CategoryActivity.class);
                startActivity(intent1);
                break;

        }
    }

    //滚动公告
    private void showNotice() {
        // Shows one notice at once, then schedules moveNext every four seconds after a four-second
        // delay.
        showFirst();
        TimerTask task = new TimerTask() {
            public void run() {
                // TimerTask runs on the timer's background thread, so moveNext is posted to the UI
                // thread. When the fragment is detached, getActivity is null and that tick is
                // skipped.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            moveNext();
                        }
                    });
                }
            }
        };
        //每隔 4秒执行一次类
        if (timer == null) {
            timer = new Timer();
            timer.schedule(task, 4000, 4000);
        } else {
            // A cancelled Timer cannot be reused, so a new one is made. This leaves only one
            // rotation running after repeated updates.
            timer.cancel();
            timer = null;
            timer = new Timer();
            timer.schedule(task, 4000, 4000);
        }
    }

    /**
     * Sets no animations itself. Until moveNext has run once, the flipper switches without any.
     */
    private void showFirst() {
        setView(mCurrPos, mCurrPos + 1);
        notice_vf.showNext();
    }

    /**
     * Sets bottom-to-top in and out animations before advancing to the next notice.
     */
    public void moveNext() {
        setView(mCurrPos, mCurrPos + 1);
        notice_vf.setInAnimation(mAppContext, R.anim.in_bottomtop);
        notice_vf.setOutAnimation(mAppContext, R.anim.out_bottomtop);
        notice_vf.showNext();
    }


    /**
     * Both callers pass next = curr + 1. An index past the end wraps to 0, so with 3 notices, curr
     * 2 and next 3 shows notice 0; a position left over from a longer earlier list also wraps this
     * way. The second branch wraps a negative index to the last notice.
     */
    private void setView(int curr, int next) {

        View child = getActivity().getLayoutInflater().inflate(R.layout.fragment_home_notice_item, null);
        TextView stu_name = (TextView) child.findViewById(R.id.tv_stu_name);
        TextView get_mount = (TextView) child.findViewById(R.id.tv_get_mount);
        TextView time_tv = (TextView) child.findViewById(R.id.tv_time);
        // With no notices it returns after inflating the item, without touching the flipper or
        // mCurrPos.
        if (mMessageList.size() == 0) {
            return;
        }
        if (curr < next && next > mMessageList.size() - 1) {
            next = 0;
        } else if (curr > next && next < 0) {
            next = mMessageList.size() - 1;
        }
        HomeMessageBean bean = mMessageList.get(next);
        String name = StringUtils.formatName(bean.getUserName());
        stu_name.setText(name);
        get_mount.setText(bean.getAmount());
        // The notice time is shown as month-day hour:minute.
        String createTime = DateUtil.formatDate("MM-dd HH:mm", new Date(bean.getTime().getTime()));
        time_tv.setText(createTime);
        // Keeps at most two children in the flipper, dropping the oldest before the new item is
        // appended at the end for showNext to move to.
        if (notice_vf.getChildCount() > 1) {
            notice_vf.removeViewAt(0);
        }
        notice_vf.addView(child, notice_vf.getChildCount());
        mCurrPos = next;
    }

    /**
     * Nothing changes unless the error field equals the success code. A missing, null or
     * empty-string section becomes an empty list, but the image arrays keep their old values in
     * that case.
     */
    private void parseResponse(JSONObject response) {
        if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
            try {

                // optInt yields 0 when "count" is absent.
                messageCount = response.optInt("count");
                if (!response.isNull("agency_list") && !"".equals(response.opt("agency_list"))) {
                    JSONArray jsonArray = response.optJSONArray("agency_list");
                    LogUtil.i(TAG, jsonArray.toString());
                    int len = jsonArray.length();
                    mAgencys = new ArrayList<>(len);
                    List<AgencyBean> agencyList = new Gson().fromJson(response.getString("agency_list"), new TypeToken<List<AgencyBean>>() {
                    }.getType());
                    // Each element is parsed separately into an AgencyBean with the app's shared
                    // Gson instance.
                    for (int i = 0; i < len; i++) {
                        AgencyBean bean = mAppContext.mGson.fromJson(jsonArray.get(i).toString(),
                                AgencyBean.class);
                        mAgencys.add(bean);
                    }
                } else {
                    mAgencys = new ArrayList<>();
                }
                if (!response.isNull("course_types") && !"".equals(response.opt("course_types"))) {
                    JSONArray jsonArray = response.getJSONArray("course_types");
                    int len = jsonArray.length();
                    mCoursesTypeListList = new ArrayList<>(len);
                    for (int i = 0; i < len; i++) {
                        CourseTypeBean bean = mAppContext.mGson.fromJson(jsonArray.get(i).toString(),
                                CourseTypeBean.class);
                        mCoursesTypeListList.add(bean);
                    }
                } else {
                    mCoursesTypeListList = new ArrayList<>();
                }
                if (!response.isNull("course_list") && !"".equals(response.opt("course_list"))) {
                    JSONArray jsonArray = response.getJSONArray("course_list");
                    int len = jsonArray.length();
                    mCoursesList = new ArrayList<>(len);
                    for (int i = 0; i < len; i++) {
                        CourseBean courseBean = mAppContext.mGson.fromJson(jsonArray.get(i).toString(),
                                CourseBean.class);
                        mCoursesList.add(courseBean);
                    }
                } else {
                    mCoursesList = new ArrayList<>();
                }

                if (!response.isNull("imges_list") && !"".equals(response.opt("imges_list"))) {

                    JSONArray jsonArray = response.getJSONArray("imges_list");
                    LogUtil.i("imges_list", jsonArray.toString());
                    // Only the first two entries are read, one for each middle image slot.
                    for (int i = 0; i < Math.min(2, jsonArray.length()); i++) {
                        String img_path = jsonArray.getJSONObject(i).optString("img_path");
                        String img_url = jsonArray.getJSONObject(i).optString("img_url");
                        String img_title = jsonArray.getJSONObject(i).optString("img_title");
                        imgPaths[i] = img_path;
                        imgUrls[i] = img_url;
                        imgTitles[i] = img_title;
                    }
                }
                if (!response.isNull("news_list") && !"".equals(response.opt("news_list"))) {
                    JSONArray jsonArray =response.getJSONArray("news_list");
                    int len = jsonArray.length();
                    mMessageList = new ArrayList<>(len);
                    for (int i = 0; i < len; i++) {
                        HomeMessageBean imgBean = mAppContext.mGson.fromJson(jsonArray.get(i).toString(),
                                HomeMessageBean.class);
                        mMessageList.add(imgBean);
                    }
                } else {
                    mMessageList = new ArrayList<>();
                }
                // Called only after every section has parsed. If any exception occurs, the lists
                // already rebuilt stay in place but the views are not updated.
                updateView();
            } catch (Exception e) {
                LogUtil.i(TAG+" e", e.toString());
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getTitle() {
        // Returns the simple class name, "NewHomeFragment".
        return this.getClass().getSimpleName();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Type 2 makes getHomeInfo end the refresh animation with the request's outcome.
        getHomeInfo(2);

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    /**
     * Acts only on USER_DATA_CHANGE. A logged-in user whose news count is anything other than the
     * string "0" gets the unread icon; otherwise the plain icon is shown.
     */
    private class CustomReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(AppContext.USER_DATA_CHANGE)) {
                if (mAppContext.isLoggedIn()) {
                    if (!"0".equals(mAppContext.getUserInfo().getNewsCount())) {
                        mIvMessage.setImageResource(R.drawable.ic_message_unread);
                    } else {
                        mIvMessage.setImageResource(R.drawable.ic_message);
                    }
                } else {
                    mIvMessage.setImageResource(R.drawable.ic_message);
                }
            }
        }
    }

    /**
     * Registered on the activity, so it must be unregistered on that same activity, which
     * onDestroy does.
     */
    private void addNotifications() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppContext.USER_DATA_CHANGE);
        mReceiver = new CustomReceiver();
        mActivity.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops the notice rotation. The timer is null when no notices were
        // ever shown.
        mActivity.unregisterReceiver(mReceiver);
        if (timer!=null){
            timer.cancel();
        }
    }
}
