/*
 * Shows the agencies that match a search as a pull-to-refresh list, fetched page by page from a
 * signed POST request and redrawn from mAgencyList. The host FilterActivity is captured in
 * initActivity, and BaseFragment then calls initView, initData and setListener in that order, so
 * views exist before the first fetch. mFilterCondition holds the category, grade, query and
 * current page shared by every request; filter events from EventBus, pull gestures and the retry
 * button all rebuild or advance it. The first load and retry drive the loading, error and empty
 * panels, while refresh and load-more report to the pull layout instead.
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
import com.mirito.wtkt.adapter.AgencyAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.AgencyBean;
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
 * 搜索结果 机构列表 片段
 */
@SuppressLint("ValidFragment")
public class AgencyListFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private static final String TAG = "AgencyListFragment";
    //机构列表
    private ListView mLvAgency;
    /**
     * Replaced by a new list on a first load or refresh and appended to on load-more; item clicks
     * index into it by list position.
     */
    private ArrayList<AgencyBean> mAgencyList = new ArrayList<>();
    private FilterActivity mActivity;
    private AppContext mAppContext;
    /**
     * Null until initData builds it from the constructor values; a type 3 filter event later
     * replaces it with the event's own object.
     */
    private FilterCondition mFilterCondition;
    //---------------------------------------
    //view
    private View contentView;
    private PullToRefreshLayout mRefreshLayout;
    private TextView mTvRetry;

    private LinearLayout mLlNetError;
    private LinearLayout mLlSearchNoContent;
    private LinearLayout mLlLoading;
    //---------------------------------------
    private String mQueryString = "";          //查询关键字
    private long mCategoryId;
    private int mGradeId;

    public AgencyListFragment() {
        // Delegates with category 0, grade 0 and an empty query.
        this(0, 0, "");
    }

    public AgencyListFragment(long categoryId, int gradeId, String queryString) {
        mCategoryId = categoryId;
        mGradeId = gradeId;
        // A null query keeps the empty default, so the condition never starts with a null query.
        if (queryString != null) {
            mQueryString = queryString;
        }
        // Registered here and unregistered in onDestroy, so filter events reach the fragment from
        // construction until it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected String getTitle() {
        // A null title makes BaseFragment skip its analytics page reports for this fragment.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_agency_list, container, false);
        return contentView;
    }

    @Override
    protected void initActivity() {
        // The cast requires the host to be a FilterActivity; it runs from BaseFragment.onCreate,
        // before the view exists.
        mActivity = (FilterActivity) getActivity();
        mAppContext = (AppContext) mActivity.getApplicationContext();

    }

    @Override
    protected void initView() {
        mLvAgency = (ListView) contentView.findViewById(R.id.lv_agency);
        mRefreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_view);
        mLlNetError = (LinearLayout) contentView.findViewById(R.id.ll_net_error);
        mLlSearchNoContent = (LinearLayout) contentView.findViewById(R.id.ll_no_search);
        mLlLoading = (LinearLayout) contentView.findViewById(R.id.ll_loading);
        mTvRetry = (TextView) contentView.findViewById(R.id.tv_retry);
    }

    @Override
    protected void initData() {

        // Only the first call builds the condition, so a later initData keeps a condition already
        // changed by filter events or paging.
        if (mFilterCondition == null) {
            mFilterCondition = new FilterCondition();
            mFilterCondition.setCategorieId(mCategoryId);
            mFilterCondition.setGradeId(mGradeId);
            mFilterCondition.setQueryString(mQueryString);
        }
        // Runs after initView, so the panel and list fields used by the fetch are already bound.
        getAgencyList();
    }

    //获取机构列表
    private void getAgencyList() {
        // Shows only the loading panel until a callback chooses the next one.
        mLlLoading.setVisibility(View.VISIBLE);
        mLlNetError.setVisibility(View.GONE);
        mLlSearchNoContent.setVisibility(View.GONE);
        // A full load always starts over at page 1, so load-more continues from page 2.
        mFilterCondition.setCurrPage(1);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.APP_GET_AGENCY_INFO);
        map.put("currPage", mFilterCondition.getCurrPage());
        map.put("categoryId", mFilterCondition.getCategorieId());
        map.put("gradeId", mFilterCondition.getGradeId());
        if (mFilterCondition.getQueryString() != null) {
            map.put("queryString", mFilterCondition.getQueryString());
        }
        LogUtil.i(TAG, map.toString());
        // The sign is computed over the parameters before it is added itself, so it never covers
        // its own value.
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jobj) {
                LogUtil.i(TAG, "======获取机构信息============" + jobj);
                int error = jobj.optInt(NetAddressUtils.ERROR);
                // A success code replaces the whole list with the parsed agency_list and lets
                // updateView pick the list or the empty panel; any other code shows the empty
                // panel.
                if (error == NetAddressUtils.SUCCESSCODE) {      //获取成功
                    try {
                        JSONArray jarr = jobj.getJSONArray("agency_list");
                        int length = jarr.length();
                        mAgencyList = new ArrayList<>(length);
                        for (int i = 0; i < length; i++) {
                            // Each array element is turned back into a JSON string and parsed by
                            // the app-wide Gson instance held on AppContext.
                            AgencyBean agencyBean = mAppContext.mGson.fromJson(jarr.get(i).toString(), AgencyBean.class);
                            mAgencyList.add(agencyBean);
                        }
                        updateView();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //获取失败
                } else {
                    mLlNetError.setVisibility(View.GONE);
                    mLlSearchNoContent.setVisibility(View.VISIBLE);
                    mLlLoading.setVisibility(View.GONE);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Network failures show the error panel, whose retry text calls getAgencyList
                // again through onClick.
                LogUtil.e(TAG, "======获取机构信息=======失败===网络错误==" + arg0.getMessage());
                mLlNetError.setVisibility(View.VISIBLE);
                mLlSearchNoContent.setVisibility(View.GONE);
                mLlLoading.setVisibility(View.GONE);
            }
        });
        req.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(req);
    }

    /**
     * Builds a fresh AgencyAdapter on every call rather than updating an old one; an empty list
     * shows the no-results panel instead.
     */
    protected void updateView() {
        if (mAgencyList.size() > 0) {
            mLlLoading.setVisibility(View.GONE);
            mLlNetError.setVisibility(View.GONE);
            mLlSearchNoContent.setVisibility(View.GONE);
            mLvAgency.setAdapter(new AgencyAdapter(mActivity, mAgencyList));
        } else {
            mLlLoading.setVisibility(View.GONE);
            mLlNetError.setVisibility(View.GONE);
            mLlSearchNoContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        mRefreshLayout.setOnRefreshListener(this);
        // Retry clicks reach this fragment's onClick, which reloads from page 1.
        mTvRetry.setOnClickListener(this);
        mLvAgency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used as a direct index into mAgencyList, which matches the
                // adapter built from the same list.
                AgencyBean agency = mAgencyList.get(position);
                // The page path carries the agency id, and the agency name becomes the title of
                // the web view screen.
                String path = "http://203.0.113.10:19780/magency.html?id=" + agency.getId();
                String title = agency.getAgencyName();
                Intent intent = new Intent(mActivity, CommonWebViewActivity.class);
                intent.putExtra("ExtraWebPath", path);
                intent.putExtra("ExtraWebTitle", title);
                startActivity(intent);
            }
        });

    }

    /**
     * Only changes the stored keyword, which is copied into the condition only when initData first
     * builds it.
     */
    public void setQueryString(String queryString) {
        mQueryString = queryString;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //监听事件
    //处理筛选界面事件
    public void onEventMainThread(FilterCondition filterCondition) {
        // Search types 1 and 2 keep the current category and grade and change only the query; type
        // 3 adopts the sender's whole condition; any other type is ignored.
        if (filterCondition.getSearchType() == 2 || filterCondition.getSearchType() == 1) {
            mFilterCondition.setQueryString(filterCondition.getQueryString());
            getAgencyList();
        } else if (filterCondition.getSearchType() == 3) {
            mFilterCondition = filterCondition;
            getAgencyList();
        }
    }

    /**
     * Both pull callbacks pass the layout on so the matching request can end its animation.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getAgencyListRefresh(pullToRefreshLayout);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        getAgencyListLoadMore(pullToRefreshLayout);
    }

    /**
     * 下拉刷新
     */
    private void getAgencyListRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Resets to page 1 like getAgencyList but leaves the panels alone; only the pull layout
        // shows success or failure.
        mFilterCondition.setCurrPage(1);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.APP_GET_AGENCY_INFO);
        map.put("currPage", mFilterCondition.getCurrPage());
        map.put("categoryId", mFilterCondition.getCategorieId());
        map.put("gradeId", mFilterCondition.getGradeId());
        if (mFilterCondition.getQueryString() != null) {
            map.put("queryString", mFilterCondition.getQueryString());
        }
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jobj) {
                LogUtil.i(TAG, "======获取机构信息============" + jobj);
                int error = jobj.optInt(NetAddressUtils.ERROR);
                if (error == NetAddressUtils.SUCCESSCODE) {
                    try {
                        JSONArray jarr = jobj.getJSONArray("agency_list");
                        int length = jarr.length();
                        mAgencyList = new ArrayList<>(length);
                        for (int i = 0; i < length; i++) {
                            AgencyBean agencyBean = mAppContext.mGson.fromJson(jarr.get(i).toString(), AgencyBean.class);
                            mAgencyList.add(agencyBean);
                        }
                        // Ends the refresh animation before redrawing; a parse error or error code
                        // ends it with FAIL and keeps the old list.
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogUtil.e(TAG, "======获取机构信息=======失败===网络错误==" + arg0.getMessage());
                // The null check guards only this path; the success path calls the layout without
                // one.
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }
        });
        req.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(req);
    }

    /**
     * 上拉加载更多
     */
    private void getAgencyListLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The page is one past the condition's page, e.g. page 1 requests page 2; the condition
        // moves to it once it has come.
        final int currPage = mFilterCondition.getCurrPage() + 1;
        map.put("opt", NetAddressUtils.APP_GET_AGENCY_INFO);
        map.put("currPage", currPage);
        map.put("categoryId", mFilterCondition.getCategorieId());
        map.put("gradeId", mFilterCondition.getGradeId());
        if (mFilterCondition.getQueryString() != null) {
            map.put("queryString", mFilterCondition.getQueryString());
        }
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jobj) {
                LogUtil.i(TAG, "======获取机构信息============" + jobj);
                int error = jobj.optInt(NetAddressUtils.ERROR);
                if (error == NetAddressUtils.SUCCESSCODE) {
                    try {
                        JSONArray jarr = jobj.getJSONArray("agency_list");
                        int length = jarr.length();
                        // New rows are appended to the current list rather than replacing it.
                        for (int i = 0; i < length; i++) {
                            AgencyBean agencyBean = mAppContext.mGson.fromJson(jarr.get(i).toString(), AgencyBean.class);
                            mAgencyList.add(agencyBean);
                        }
                        // The page moves forward only when rows came back, so an empty page leaves
                        // it unchanged and the next pull asks for the same page again; e.g. on
                        // page 2, an empty reply for page 3 keeps page 2.
                        if (length != 0) {
                            mFilterCondition.setCurrPage(currPage);
                        }
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        // The list is redrawn only when the page moved forward, so an empty reply
                        // leaves the shown list as it is.
                        if (length != 0 || mFilterCondition.getCurrPage() == currPage) {
                            updateView();
                        }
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogUtil.e(TAG, "======获取机构信息=======失败===网络错误==" + arg0.getMessage());
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
            }
        });
        req.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(req);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the retry text is handled; other clicks do nothing.
        if (id == R.id.tv_retry) {
            getAgencyList();
        }
    }
}
