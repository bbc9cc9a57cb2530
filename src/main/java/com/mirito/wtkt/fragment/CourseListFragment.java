/*
 * Shows a filtered, pageable list of courses and opens a detail web page when a course is tapped.
 * The courses come from signed POST requests sent through a shared Volley queue. One
 * FilterCondition holds every query setting. The first load, pull-to-refresh and load-more each
 * copy that condition into a parameter map, sign it and post it; they differ only in the page they
 * ask for and in whether the reply replaces or extends mCoursesList. Filter changes arrive as
 * EventBus events on the main thread, edit or replace the condition, and restart the list from
 * page one. initView must find the views before initData starts the first load, because
 * getCourseList uses them at once.
 */
package com.mirito.wtkt.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.CommonWebViewActivity;
import com.mirito.wtkt.FilterActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.adapter.CourseAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.CourseBean;
import com.mirito.wtkt.bean.FilterCondition;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：课程列表的Fragment
 */
public class CourseListFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private String TAG = "CourseListFragment";
    private LinearLayout mLlNetError;
    private LinearLayout mLlSearchNoContent;
    private LinearLayout mLlLoading;
    private TextView mTvRetry;
    private PullToRefreshLayout mRefreshLayout;
    private View contentView;
    private ListView mLvCourse;
    private FilterActivity mActivity;
    private AppContext mAppContext;
    /**
     * Courses behind the ListView. The first-page loads replace this list, load-more appends to
     * it, and the item click handler indexes it by position, so it has to match what the adapter
     * shows.
     */
    private ArrayList<CourseBean> mCoursesList = new ArrayList<>();
    /**
     * Current query settings. initData creates this object, onEventMainThread partly edits or
     * wholly replaces it, and all three request builders read from it.
     */
    private FilterCondition mFilterCondition;
    /**
     * The empty default stays when the constructor receives a null search string, so the first
     * condition never starts with a null query from this field.
     */
    private String mQueryString = "";
    private long mCategoryId;
    private int mGradeId;

    /**
     * With this constructor the category and grade stay 0 and the search text stays empty when
     * initData builds the condition.
     */
    public CourseListFragment() {

    }

    /**
     * Stores the values that initData copies into the first FilterCondition. The lint suppression
     * only silences the warning about a fragment constructor that takes arguments.
     */
    @SuppressLint("ValidFragment")
    public CourseListFragment(long categoryId, int gradeId, String queryString){
        this.mCategoryId = categoryId;
        this.mGradeId = gradeId;
        if (queryString != null) {
            mQueryString = queryString;
        }
    }

    /**
     * Registering here and unregistering in onDestroy lets onEventMainThread receive
     * FilterCondition posts for the fragment's whole lifetime, not just while its view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        // The view is also kept in contentView for the lookups in initView, initTitle-free
        // setListener and elsewhere.
        contentView = inflater.inflate(R.layout.fragment_course_list, container, false);

        return contentView;
    }

    @Override
    protected void initActivity() {
        // The casts require the host to be a FilterActivity and the application to be an
        // AppContext, whose mGson parses every course in the replies. Any other host throws
        // ClassCastException here.
        mActivity = (FilterActivity) getActivity();
        mAppContext = (AppContext) mActivity.getApplicationContext();
    }

    @Override
    protected void initView() {
        mLvCourse = (ListView) contentView.findViewById(R.id.lv_course);
        mRefreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_view);
        mLlNetError = (LinearLayout) contentView.findViewById(R.id.ll_net_error);
        mLlSearchNoContent = (LinearLayout) contentView.findViewById(R.id.ll_no_search);
        mLlLoading = (LinearLayout) contentView.findViewById(R.id.ll_loading);
        mTvRetry = (TextView) contentView.findViewById(R.id.tv_retry);
    }

    @Override
    protected void initData() {
        // 初始化课程过滤条件
        mFilterCondition = new FilterCondition();
        // Only category, grade and query come from the constructor. City, sort orders, bounds and
        // page keep whatever FilterCondition starts with.
        mFilterCondition.setCategorieId(mCategoryId);
        mFilterCondition.setGradeId(mGradeId);
        mFilterCondition.setQueryString(mQueryString);

        // 获取课程信息
        getCourseList();
    }

    /**
     * 获取课程信息
     */
    private void getCourseList() {
        // Loading panel goes up and both other panels go down before the request. Every reply path
        // hides loading again, except a parse exception.
        mLlLoading.setVisibility(View.VISIBLE);
        mLlNetError.setVisibility(View.GONE);
        mLlSearchNoContent.setVisibility(View.GONE);
        // Resetting to page 1 lets a later load-more, which asks for currPage + 1, continue from
        // page 2.
        mFilterCondition.setCurrPage(1);

        Map<String,Object> params = new HashMap<>();
        params.put("opt",
                NetAddressUtils.APP_GET_COURSE_INFO);
        // 当前页
        params.put("currPage", mFilterCondition.getCurrPage());
        // 所属城市id
        params.put("cityId", mFilterCondition.getCityId());
        // 所属分类
        params.put("categoryId", mFilterCondition.getCategorieId());
        // 适合的年级
        params.put("gradeId", mFilterCondition.getGradeId());
        // 价格排序
        params.put("amountOrder", mFilterCondition.getAmountOrder());
        // 评分排序
        params.put("rankOrder", mFilterCondition.getRankOrder());
        // 搜索词语
        params.put("queryString", mFilterCondition.getQueryString());

        // A bound equal to the string "0" counts as no bound, so its key is left out of the
        // request. For example, beginAmount "0" with endAmount "200" sends maxAmount=200 and no
        // minAmount.
        if (!"0".equals(mFilterCondition.getBeginAmount())) {
            params.put("minAmount", mFilterCondition.getBeginAmount());
        }
        if (! "0".equals(mFilterCondition.getEndAmount())) {
            params.put("maxAmount", mFilterCondition.getEndAmount());
        }
        if (! "0".equals(mFilterCondition.getBeginRank())) {
            // 开始评分
            params.put("beginRank", mFilterCondition.getBeginRank());
        }
        if (! "0".equals(mFilterCondition.getEndRank())) {
            // 结束评分
            params.put("endRank", mFilterCondition.getEndRank());
        }
        // getSign sees the map as it stands here: all the parameters above, but not the sign
        // itself. Any parameter put after this line would not be covered by the signature.
        params.put("sign",
                NetAddressUtils.getSign(params));

        // 打印请求参数
        LogUtil.i(TAG,params.toString());
        // The finished map, sign included, becomes the JSON body of the POST.
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.POST
                , "https://203.0.113.10:19780/edu/app/services", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.i(TAG,"======获取课程信息============" + response);
                        // optInt yields 0 when the error key is missing, so a reply without it is
                        // judged by whether 0 equals SUCCESSCODE.
                        int error = response.optInt(NetAddressUtils.ERROR);
                        if (error == NetAddressUtils.SUCCESSCODE) {
                            try {
                                // Each array element is turned back into text and parsed by Gson
                                // into a CourseBean. The list is rebuilt rather than extended, so
                                // after this call only page one is held. Parse errors are only
                                // printed.
                                JSONArray coursearray = response.optJSONArray("course_list");
                                int courselength = coursearray.length();
                                mCoursesList = new ArrayList<CourseBean>(courselength);
                                for (int i = 0; i < courselength; i++) {
                                    CourseBean course = mAppContext.mGson.fromJson(
                                            coursearray.get(i).toString(),
                                            CourseBean.class);
                                    mCoursesList.add(course);
                                }
                                updateView();
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-success code from the server shows the no-content panel, not
                            // the network-error panel. That panel is kept for transport failures.
                            mLlNetError.setVisibility(View.GONE);
                            mLlSearchNoContent.setVisibility(View.VISIBLE);
                            mLlLoading.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.e(TAG,"======获取课程信息=======失败===网络错误=="+error.getMessage());
                        // Volley calls this on a failed transport or an HTTP error status. The
                        // visible network-error panel holds tv_retry, whose click reruns
                        // getCourseList through onClick.
                        mLlNetError.setVisibility(View.VISIBLE);
                        mLlSearchNoContent.setVisibility(View.GONE);
                        mLlLoading.setVisibility(View.GONE);
                    }
                }
        );
        jsonObjectRequest.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(jsonObjectRequest);
    }

    protected void updateView() {
        // A non-empty list gets a new CourseAdapter on every call, including after load-more, so
        // the ListView is rebuilt from the full list each time. An empty list shows the no-content
        // panel and does not set an adapter.
        if (mCoursesList.size()>0){
            mLlLoading.setVisibility(View.GONE);
            mLlNetError.setVisibility(View.GONE);
            mLlSearchNoContent.setVisibility(View.GONE);

            mLvCourse.setAdapter(new CourseAdapter(mActivity, mCoursesList));
        }else {
            mLlLoading.setVisibility(View.GONE);
            mLlNetError.setVisibility(View.GONE);
            mLlSearchNoContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        // 设置下拉刷新
        mRefreshLayout.setOnRefreshListener(this);
        // Passing the fragment itself routes retry clicks to onClick below, which reruns the
        // first-page load with the loading panel.
        mTvRetry.setOnClickListener(this);
        mLvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into mCoursesList because the list has no header
                // views. The course id goes into the detail page address, and the class name
                // becomes the title passed to CommonWebViewActivity.
                CourseBean courseBean = mCoursesList.get(position);
                String path = "http://203.0.113.10:19780/mcourseDetails.html?id=" + courseBean.getId();
                String title = courseBean.getClassName();
                Intent intent = new Intent(mActivity,CommonWebViewActivity.class);
                intent.putExtra("ExtraWebPath",path);
                intent.putExtra("ExtraWebTitle",title);
                startActivity(intent);
            }
        });
    }

    /**
     * PullToRefreshLayout calls this on a pull-down. The layout is passed along so the reply can
     * end the matching animation.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        getCourseListRefresh(pullToRefreshLayout);
    }

    /**
     * PullToRefreshLayout calls this on a pull-up, and the layout is passed through for the same
     * reason.
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        getCourseListLoadMore(pullToRefreshLayout);
    }

    /**
     * 页面刷新的获取课程信息=======下拉刷新
     */
    private void getCourseListRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Refresh rebuilds page one like getCourseList but leaves the panels alone. The layout's
        // own header animation shows progress instead.
        mFilterCondition.setCurrPage(1);
        Map<String,Object> params = new HashMap<>();
        params.put("opt",
                NetAddressUtils.APP_GET_COURSE_INFO);
        // 当前页
        params.put("currPage", mFilterCondition.getCurrPage());
        // 所属城市id
        params.put("cityId", mFilterCondition.getCityId());
        // 所属分类
        params.put("categoryId", mFilterCondition.getCategorieId());
        // 适合的年级
        params.put("gradeId", mFilterCondition.getGradeId());
        // 价格排序
        params.put("amountOrder", mFilterCondition.getAmountOrder());
        // 评分排序
        params.put("rankOrder", mFilterCondition.getRankOrder());
        // 搜索词语
        params.put("queryString", mFilterCondition.getQueryString());

        if (!"0".equals(mFilterCondition.getBeginAmount())) {
            params.put("minAmount", mFilterCondition.getBeginAmount());
        }
        if (! "0".equals(mFilterCondition.getEndAmount())) {
            params.put("maxAmount", mFilterCondition.getEndAmount());
        }
        if (! "0".equals(mFilterCondition.getBeginRank())) {
            // 开始评分
            params.put("beginRank", mFilterCondition.getBeginRank());
        }
        if (! "0".equals(mFilterCondition.getEndRank())) {
            // 结束评分
            params.put("endRank", mFilterCondition.getEndRank());
        }
        params.put("sign",
                NetAddressUtils.getSign(params));

        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.POST
                , "https://203.0.113.10:19780/edu/app/services", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.i(TAG,"======获取课程信息============" + response);
                        int error = response.optInt(NetAddressUtils.ERROR);
                        if (error == NetAddressUtils.SUCCESSCODE) {
                            try {
                                JSONArray coursearray = response.optJSONArray("course_list");
                                int courselength = coursearray.length();
                                // As in the first load, the list is replaced, so a refresh drops
                                // any pages added by load-more.
                                mCoursesList = new ArrayList<>(courselength);
                                for (int i = 0; i < courselength; i++) {
                                    CourseBean course = mAppContext.mGson.fromJson(
                                            coursearray.get(i).toString(),
                                            CourseBean.class);
                                    mCoursesList.add(course);
                                }
                                // Every path through this request ends with refreshFinish: SUCCEED
                                // after parsing, FAIL on a parse error, a non-success code or a
                                // transport error. Without that call the header animation would
                                // not stop.
                                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                updateView();
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                            }
                        } else {
                            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.e(TAG,"======获取课程信息=======失败===网络错误=="+error.getMessage());
                        if (pullToRefreshLayout != null) {
                            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        }
                    }
                }
        );
        jsonObjectRequest.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 页面刷新的获取课程信息=======上拉加载
     */
    private void getCourseListLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // currPage is not advanced when the request is sent. The parameters ask for currPage + 1,
        // and the stored page moves only when the reply brings courses.
        Map<String,Object> params = new HashMap<>();
        params.put("opt",
                NetAddressUtils.APP_GET_COURSE_INFO);
        // 当前页
        params.put("currPage", mFilterCondition.getCurrPage() + 1);
        // 所属城市id
        params.put("cityId", mFilterCondition.getCityId());
        // 所属分类
        params.put("categoryId", mFilterCondition.getCategorieId());
        // 适合的年级
        params.put("gradeId", mFilterCondition.getGradeId());
        // 价格排序
        params.put("amountOrder", mFilterCondition.getAmountOrder());
        // 评分排序
        params.put("rankOrder", mFilterCondition.getRankOrder());
        // 搜索词语
        params.put("queryString", mFilterCondition.getQueryString());

        if (!"0".equals(mFilterCondition.getBeginAmount())) {
            params.put("minAmount", mFilterCondition.getBeginAmount());
        }
        if (! "0".equals(mFilterCondition.getEndAmount())) {
            params.put("maxAmount", mFilterCondition.getEndAmount());
        }
        if (! "0".equals(mFilterCondition.getBeginRank())) {
            // 开始评分
            params.put("beginRank", mFilterCondition.getBeginRank());
        }
        if (! "0".equals(mFilterCondition.getEndRank())) {
            // 结束评分
            params.put("endRank", mFilterCondition.getEndRank());
        }
        params.put("sign",
                NetAddressUtils.getSign(params));

        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.POST
                , "https://203.0.113.10:19780/edu/app/services", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.i(TAG,"======获取课程信息============" + response);
                        int error = response.optInt(NetAddressUtils.ERROR);
                        if (error == NetAddressUtils.SUCCESSCODE) {
                            try {
                                JSONArray coursearray = response.optJSONArray("course_list");
                                int courselength = coursearray.length();
                                ArrayList<CourseBean> newCourseList =new ArrayList<>(courselength);
                                for (int i = 0; i < courselength; i++) {
                                    CourseBean course = mAppContext.mGson.fromJson(
                                            coursearray.get(i).toString(),
                                            CourseBean.class);
                                    newCourseList.add(course);
                                }
                                // The new page is appended after the courses already shown, so
                                // positions of earlier items stay the same for the click handler.
                                mCoursesList.addAll(newCourseList);
                                // The page counter moves only when the reply has courses. For
                                // example, with currPage 2 a reply of 10 courses sets it to 3,
                                // while an empty reply keeps it at 2, so the next pull asks for
                                // page 3 again.
                                if (courselength != 0) {
                                    mFilterCondition.setCurrPage(mFilterCondition.getCurrPage() + 1);
                                }
                                // Each path ends with loadmoreFinish, mirroring the refresh flow,
                                // so the footer animation stops on success, a parse error, a
                                // non-success code or a transport error.
                                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                updateView();
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            }
                        } else {
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.e(TAG,"======获取课程信息=======失败===网络错误=="+error.getMessage());
                        if (pullToRefreshLayout != null) {
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                    }
                }
        );
        jsonObjectRequest.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(jsonObjectRequest);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. After this, no FilterCondition events reach the
        // fragment.
        super.onDestroy();
        // 取消EventBus注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Only tv_retry is handled here. It reruns the first-page load, panels included.
        if (v.getId() == R.id.tv_retry) {
            getCourseList();
        }
    }

    /**
     * EventBus用的方法不需要调用
     * EventBus根据Events来区分
     */
    public void onEventMainThread(FilterCondition filterCondition) {
        // searchType decides how the posted condition merges into the current one. Types 1 and 2
        // take only the search text. Type 3 adopts the posted object itself, so later edits here
        // also change the sender's instance. Type 4 takes the price order and clears the rank
        // order to 0, and type 5 does the reverse, so only one sort is sent as non-zero. Type 6
        // copies the price and rank bounds and the city. Any other type is ignored. Each handled
        // case reloads from page one.
        switch (filterCondition.getSearchType()) {
            // 跟搜索有关系
            case 1:
            case 2:
                mFilterCondition.setQueryString(filterCondition.getQueryString());
                getCourseList();
                break;
            case 3:
                // Replacing the object also drops the category, grade and query that came from the
                // constructor, unless the posted condition carries them.
                mFilterCondition = filterCondition;
                getCourseList();
                break;
            case 4:
                // 价格排序
                mFilterCondition.setAmountOrder(filterCondition.getAmountOrder());
                mFilterCondition.setRankOrder(0);
                getCourseList();
                break;
            case 5:
                // 好评排序
                mFilterCondition.setRankOrder(filterCondition.getRankOrder());
                mFilterCondition.setAmountOrder(0);
                getCourseList();
                break;
            case 6:
                mFilterCondition.setBeginAmount(filterCondition.getBeginAmount());
                mFilterCondition.setEndAmount(filterCondition.getEndAmount());
                mFilterCondition.setBeginRank(filterCondition.getBeginRank());
                mFilterCondition.setEndRank(filterCondition.getEndRank());
                mFilterCondition.setCityId(filterCondition.getCityId());
                mFilterCondition.setCurrPage(1);
                getCourseList();
                break;
        }
    }

}
