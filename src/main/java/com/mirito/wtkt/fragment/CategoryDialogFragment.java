/*
 * Shows a dropdown of top-level subject categories, with a child container that holds one
 * SubjectDetailFragment per category. onCreate seeds the list with a local "全部" entry of id 0 and
 * reads the saved category ids from the application. onCreateView inflates the layout, starts the
 * request and opens a transaction on a fresh create. When the response, or its cached copy after a
 * network error, is parsed, updateView builds one fragment per list entry. It preselects the entry
 * matching firstGradeCategoryId and adds that fragment through the opened transaction. Clicks then
 * recolour the old and new rows and swap the visible child fragment. mFragments and
 * mCoursesTypeListList share indexes, so a list position selects its fragment.
 */
package com.mirito.wtkt.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.FilterActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.adapter.CategoryListAdapter;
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
 * 选择分类下拉框
 */
public class CategoryDialogFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "CategoryDialogFragment";
    private FilterActivity mActivity;
    /**
     * Opened in onCreateView only when there is no saved state, and used once by updateView to add
     * the first child fragment. If it is null, that initial add is skipped.
     */
    private FragmentTransaction ft;
    private ListView mLvCategory;
    private AppContext mAppContext;
    /**
     * Set in onDestroy so that a response arriving later does not commit into a destroyed
     * fragment.
     */
    private boolean isDestory;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private Fragment mCurrentFragment;
    private View mContentView;
    private Dialog mDialog;
    /**
     * Row view currently drawn as selected. It is found from the adapter's selected position on
     * the first click and replaced by the clicked view on every click.
     */
    private View beSelectedItem;
    private CategoryListAdapter mCategoryListAdapter;
    private ArrayList<CourseTypeBean> mCoursesTypeListList = new ArrayList<>();
    /**
     * True until the first click has looked up the preselected row's view.
     */
    private boolean isFirst = true;
    private int selectedPosition = 0;
    private long mCategoryId;
    private long firstGradeCategoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Its subject fragments are built anew from the server's list, so none is restored.
        super.onCreate(null);
        mActivity = (FilterActivity) getActivity();
        mAppContext = (AppContext) mActivity.getApplicationContext();
        mCategoryId = mAppContext.getCategoryId();
        firstGradeCategoryId = mAppContext.getFirstGradeCategoryId();
        CourseTypeBean courseTypeBean = new CourseTypeBean();
        // Added before any server entries, so position 0 is always "全部" with id 0.
        courseTypeBean.setName("全部");
        courseTypeBean.setId(0L);
        mCoursesTypeListList.add(courseTypeBean);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_dialog_category, container, false);
        initView();
        initData();
        // On a restore no transaction is opened, so updateView does not add a second copy of the
        // first child.
        if (savedInstanceState == null) {
            ft = getChildFragmentManager().beginTransaction();
        }
        return mContentView;
    }

    /**
     * 初始化View
     */
    private void initView() {
        mLvCategory = (ListView) mContentView.findViewById(R.id.lv_category_list);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        getCategoryInfo();
    }

    private void getCategoryInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("opt", NetAddressUtils.APP_GET_SUBJECT_INFO);
        params.put("sign", NetAddressUtils.getSign(params));
        JSONObject json = new JSONObject(params);
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "======获取科目信息============" + response);
                // The same key is read back by the error handler as a fallback.
                mAppContext.getCacheHelper().put(TAG + "一级科目", response);
                parseJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======获取科目信息=======失败===网络错误==" + error.getMessage());
                JSONObject cacheData = mAppContext.getCacheHelper().getAsJson(TAG + "一级科目");
                if (cacheData != null) {
                    parseJson(cacheData);
                }
            }
        });
        jr.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(jr);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isFirst) {
            // getChildAt counts from the first visible row. For example, selected position 5 with
            // first visible position 3 gives child 2. A row that is off screen yields null.
            beSelectedItem = ((ListView) parent).getChildAt(mCategoryListAdapter.getSelectedPosition() - parent.getFirstVisiblePosition());
            isFirst = false;
        }
        // The previous row's colours must be restored before beSelectedItem is reassigned to the
        // clicked view. A row scrolled out of sight has no view; the adapter colours it when shown.
        if (beSelectedItem != null) {
            beSelectedItem.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.app_normal_bg));
            ((TextView) beSelectedItem.findViewById(R.id.tv_category_name)).setTextColor(ContextCompat.getColor(mActivity, R.color.text_color_black));
        }
        beSelectedItem = view;
        beSelectedItem.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
        ((TextView) beSelectedItem.findViewById(R.id.tv_category_name)).setTextColor(ContextCompat.getColor(mActivity, R.color.text_color_blue));
        // The adapter keeps the position so that rows are recoloured correctly when they are
        // rebound while scrolling.
        mCategoryListAdapter.setSelectedPosition(position);
        // mFragments was filled in list order, so the clicked position maps straight to its
        // subject fragment.
        Fragment to = mFragments.get(position);
        // 切换二级科目fragment
        switchContent(mCurrentFragment, to);
    }

    /**
     * 点击切换Fragment内容
     */
    private void switchContent(Fragment from, Fragment to) {
        // Clicking the category that is already shown does nothing.
        if (mCurrentFragment != to) {
            mCurrentFragment = to;
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // On the first visit the fragment is added to fl_container. Later visits show the
            // hidden instance, so its state is kept.
            if (!to.isAdded()) {
                // 先判断是否被add过
                transaction.hide(from).add(R.id.fl_container, to).commit();
                // 隐藏当前的fragment，add下一个
            } else {
                transaction.hide(from).show(to).commit();
                // 隐藏当前的fragment，显示下一个
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void parseJson(JSONObject response) {
        if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
            try {
                JSONArray course_types = response.optJSONArray("course_types");
                int length = course_types.length();
                // Reading starts at index 1, so the server's first entry is not copied. Index 0 of
                // the local list stays the "全部" entry.
                for (int i = 1; i < length; i++) {
                    CourseTypeBean courseTypeBean = mAppContext.mGson.fromJson(course_types.get(i).toString(), CourseTypeBean.class);
                    mCoursesTypeListList.add(courseTypeBean);
                }
                // Runs only if every element parsed. After an exception, no adapter or fragments
                // are created.
                updateView();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新视图数据
     */
    protected void updateView() {
        // The adapter covers the whole list, including the local "全部" row.
        mCategoryListAdapter = new CategoryListAdapter(mActivity, mCoursesTypeListList);
        for (int i = 0; i < mCoursesTypeListList.size(); i++) {
            CourseTypeBean courseTypeBean = mCoursesTypeListList.get(i);
            SubjectDetailFragment detailFragment = new SubjectDetailFragment(courseTypeBean);
            mFragments.add(detailFragment);
            // If several ids match, the last one wins. A firstGradeCategoryId of 0 selects "全部".
            if(courseTypeBean.getId() == firstGradeCategoryId){
                mCategoryListAdapter.setSelectedPosition(i);
            }
        }
        mLvCategory.setAdapter(mCategoryListAdapter);
        // Read after the loop so that the preselected position is final.
        mCurrentFragment = mFragments.get(mCategoryListAdapter.getSelectedPosition());
        // commitAllowingStateLoss lets this commit go through even if the activity state was saved
        // before the asynchronous response arrived.
        if (!isDestory && ft != null) {
            ft.add(R.id.fl_container, mCurrentFragment).commitAllowingStateLoss();
        }
        // The listener is set only after mFragments is filled, so onItemClick always finds a
        // fragment at the clicked position.
        mLvCategory.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestory = true;
    }
}
