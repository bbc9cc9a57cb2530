/*
 * Shows the sub-subjects of one course type in a list, in one of two modes picked by the
 * constructor's type. In mode 1, getCategoryInfo posts a request for the type's child subjects. It
 * caches each response under a key built from TAG and the type id, and falls back to that cached
 * copy on a network error. parseJson then fills mCoursesTypeListList and binds the adapter with
 * mode 1. In any other mode, initData shows the type's hot image, lists the type itself and binds
 * with mode 2. initData uses views found in initView, which reads contentView from onCreateView,
 * so it must run after both.
 */
package com.mirito.wtkt.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.CategoryActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.adapter.CategorySonListAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.CourseTypeBean;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类详情的Fragment
 */
@SuppressLint("ValidFragment")
public class CategoryDetailFragment extends BaseFragment {
    private CategoryActivity mActivity;
    private String data;
    private ListView mLvSubject;
    private AppContext mAppContext;
    private String TAG = "CategoryDetailFragment";
    private int mType;
    private View contentView;
    /**
     * Starts as an empty bean, so that getId and getHot_img_url have a non-null target when the
     * no-arg constructor is used or null is passed in.
     */
    private CourseTypeBean mCourseTypeBean = new CourseTypeBean();

    /**
     * Rows bound to mLvSubject. parseJson appends server entries here, and mode 2 puts only
     * mCourseTypeBean in it.
     */
    private ArrayList<CourseTypeBean> mCoursesTypeListList = new ArrayList<>();
    private ImageView mIvRecommend;

    public CategoryDetailFragment() {
    }

    /**
     * A type of 1 fetches child subjects and any other value lists the given bean alone. A null
     * bean keeps the empty default from the field initialiser.
     */
    public CategoryDetailFragment(int type,CourseTypeBean courseTypeBean) {
        mType = type;
        if (courseTypeBean != null) {
            mCourseTypeBean = courseTypeBean;
        }
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void initActivity() {
        mActivity = (CategoryActivity) getActivity();
        mAppContext = (AppContext) mActivity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragement_category, container, false);
        return contentView;
    }

    @Override
    protected void initView() {
        // contentView is set in onCreateView, so this lookup must come after it.
        mLvSubject = (ListView) contentView.findViewById(R.id.ll_subject);
        mIvRecommend = (ImageView) contentView.findViewById(R.id.iv_recommend_img);
    }

    @Override
    protected void initData() {
        // The no-arg constructor leaves mType at 0, which takes the else branch and shows the bean
        // without any request.
        if (mType == 1) {
            getCategoryInfo();
        } else {
            mIvRecommend.setVisibility(View.VISIBLE);
            VolleyUtil.loadImage(mCourseTypeBean.getHot_img_url(), mIvRecommend, R.drawable.ic_default_506);
            mCoursesTypeListList.add(mCourseTypeBean);
            updateView(2);
        }
    }

    @Override
    protected void setListener() {

    }


    private void getCategoryInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("opt", NetAddressUtils.APP_GET_SON_SUBJECT_INFO);
        // The server's child subjects are looked up by the parent type's id.
        params.put("type_id", mCourseTypeBean.getId());
        // The sign is computed over opt and type_id before it is put in, so it does not cover
        // itself.
        params.put("sign", NetAddressUtils.getSign(params));
        JSONObject json = new JSONObject(params);
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "======获取科目信息============" + response);
                // With id 7 the key is TAG + "二级科目" + 7, which is the same key the error handler
                // reads back.
                mAppContext.getCacheHelper().put(TAG + "二级科目" + mCourseTypeBean.getId(), response);
                parseJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======获取科目信息=======失败===网络错误==" + error.getMessage());
                // Without a cached copy a failed request leaves the list empty and unbound.
                JSONObject cacheData = mAppContext.getCacheHelper().getAsJson(TAG + "二级科目" + mCourseTypeBean.getId());
                if (cacheData != null) {
                    parseJson(cacheData);
                }
            }
        });
        jr.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(jr);
    }

    /**
     * 更新视图数据
     */
    private void updateView(int type) {
        // Only mode 1 also hands the parent type's id to the adapter.
        if (type == 1) {
            mLvSubject.setAdapter(new CategorySonListAdapter(mActivity, mCoursesTypeListList,type,mCourseTypeBean.getId()));
        } else {
            mLvSubject.setAdapter(new CategorySonListAdapter(mActivity, mCoursesTypeListList,type));
        }
    }

    private void parseJson(JSONObject response) {
        // Any code other than SUCCESSCODE leaves the list and the view untouched.
        if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
            try {
                JSONArray course_list = response.getJSONArray("course_list");
                int length = course_list.length();
                for (int i = 0; i < length; i++) {
                    CourseTypeBean courseTypeBean = mAppContext.mGson.fromJson(course_list.get(i).toString(), CourseTypeBean.class);
                    mCoursesTypeListList.add(courseTypeBean);
                }
                // Reached only if every element parsed. On an exception, elements added before it
                // stay in the list, but no adapter is set.
                updateView(1);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
