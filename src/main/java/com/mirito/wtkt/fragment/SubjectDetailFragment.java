/*
 * Fetches the child subjects of the CourseTypeBean given to the constructor and lists them.
 * initData posts a signed request with that subject's id as type_id. Each course_list entry is
 * parsed with the app's Gson into a CourseTypeBean, and the list goes to SubjectSonListAdapter.
 * The host must be a FilterActivity because initActivity casts to it. A network failure is only
 * logged, and the list then stays empty.
 */
package com.mirito.wtkt.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.FilterActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.adapter.SubjectSonListAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.CourseTypeBean;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 筛选页分类弹窗里一个一级科目的二级、三级科目
 */
@SuppressLint("ValidFragment")
public class SubjectDetailFragment extends BaseFragment {
    private static final String TAG = "SubjectDetailFragment";
    private FilterActivity mActivity;
    private AppContext mAppContext;
    private View contentView;
    private ListView mLvSubject;
    private CourseTypeBean mCourseTypeBean;
    private ArrayList<CourseTypeBean> mCoursesTypeListList = new ArrayList<>();

    /**
     * The subject arrives through the constructor rather than through arguments, and it must be
     * non-null because initData reads its id.
     */
    public SubjectDetailFragment(CourseTypeBean courseTypeBean) {
        mCourseTypeBean = courseTypeBean;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void initActivity() {
        mActivity = (FilterActivity) getActivity();
        mAppContext = (AppContext) mActivity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragement_category, container, false);
        return contentView;
    }

    @Override
    protected void initView() {
        mLvSubject = (ListView) contentView.findViewById(R.id.ll_subject);
    }

    @Override
    protected void initData() {
        Map<String, Object> params = new HashMap<>();
        params.put("opt", NetAddressUtils.APP_GET_SON_SUBJECT_INFO);
        params.put("type_id", mCourseTypeBean.getId());
        // The sign is added last, so it is computed over opt and type_id.
        params.put("sign", NetAddressUtils.getSign(params));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "======获取科目信息============" + response);
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    JSONArray courseList = response.optJSONArray("course_list");
                    // A missing course_list makes this loop do nothing, so the adapter is then set
                    // with an empty list.
                    for (int i = 0; courseList != null && i < courseList.length(); i++) {
                        // Each entry is read as JSON text and converted by Gson, then appended to
                        // the fragment's existing list.
                        mCoursesTypeListList.add(mAppContext.mGson.fromJson(courseList.optString(i), CourseTypeBean.class));
                    }
                    // The response can arrive after the fragment has left its activity; in that
                    // case the adapter is not set.
                    if (getActivity() != null) {
                        mLvSubject.setAdapter(new SubjectSonListAdapter(mActivity, mCoursesTypeListList));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======获取科目信息=======失败===网络错误==" + error.getMessage());
            }
        });
        request.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(request);
    }

    @Override
    protected void setListener() {
    }
}
