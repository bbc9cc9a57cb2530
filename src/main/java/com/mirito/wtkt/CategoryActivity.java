/*
 * Shows a list of subject categories beside a content area that holds one detail fragment per
 * category. initData posts a signed request, and a response is cached and passed to parseJson,
 * while a network error falls back to the last cached response. parseJson fills the category list
 * and the recommended bean, then updateView builds the adapter and the fragments and commits the
 * recommended fragment through the transaction opened in onCreate. Tapping a row recolours the old
 * and new rows, and switchContent hides the shown fragment and shows or adds the one for that row.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.adapter.CategoryListAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.CourseTypeBean;
import com.mirito.wtkt.fragment.CategoryDetailFragment;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener
{
	private static final String TAG = "CategoryActivity";
	private CourseTypeBean mRecommendBean;
	private CategoryDetailFragment mRecommendFragment;
	/**
	 * The row view currently highlighted; it is set lazily on the first click, from the list's
	 * first visible child.
	 */
	private View beSelectedItem;
	private Fragment mCurrentFragment;
	private FragmentTransaction ft;
	private ImageView mIvBack;
	private ImageView mIvSearch;
	/**
	 * Index i holds the fragment shown for list row i; index 0 is always the recommended fragment,
	 * so row 0 shows it rather than a fragment built from the first category's bean.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private String mData[];
	/**
	 * Stays true until the first click, while beSelectedItem has not been set yet.
	 */
	private boolean isFirst = true;
	private ArrayList<CourseTypeBean> mCoursesTypeListList = new ArrayList<CourseTypeBean>();
	private ArrayList<CourseTypeBean> mRecommendCoursesList = new ArrayList<CourseTypeBean>();
	private ListView mLvCategory;

	private CategoryListAdapter mCategoryListAdapter;
	/**
	 * Set in onDestroy so that a response arriving later does not commit a fragment into a
	 * destroyed activity.
	 */
	private boolean isDestory;

	private LinearLayout mRlTitle;

	private AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The transaction opened here stays open until updateView adds the recommended fragment
		// and commits it, which happens only after the subject list arrives. On a restore it also
		// removes the fragments the manager re-created, as the screen builds them anew.
		ft = getSupportFragmentManager().beginTransaction();
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			for (Fragment restored : getSupportFragmentManager().getFragments())
			{
				if (restored != null) // a removed fragment leaves an empty place
				{
					ft.remove(restored);
				}
			}
		}
	}

	@Override
	protected void initConentView()
	{
		setContentView(R.layout.activity_category);
		mAppContext = (AppContext) getApplicationContext();
	}

	@Override
	protected void initView()
	{
		mLvCategory = (ListView) findViewById(R.id.lv_category_list);

		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvSearch = (ImageView) findViewById(R.id.iv_search);
		mRlTitle = (LinearLayout) findViewById(R.id.rl_title);

		mRlTitle.setBackgroundColor(ContextCompat.getColor(this,R.color.title_bg));
	}

	@Override
	protected void initData()
	{
		getCategoryInfo();

	}

	private void getCategoryInfo()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("opt", NetAddressUtils.APP_GET_SUBJECT_INFO);
		// The sign is computed over the map while it holds only opt, before sign itself is added.
		params.put("sign", NetAddressUtils.getSign(params));

		JSONObject jsonRequest = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
				jsonRequest, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject arg0)
			{
				LogUtil.i(TAG, "======获取科目信息============" + arg0);
				// Cached under the same key the error listener reads, so a later open without
				// network can show the last successful list.
				mAppContext.getCacheHelper().put(TAG + "一级科目", arg0);
				parseJson(arg0);
			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				LogUtil.e(TAG, "======获取科目信息=======失败===网络错误==" + arg0.getMessage());
				// 网络失败时使用缓存数据
				JSONObject cacheJson = mAppContext.getCacheHelper()
						.getAsJson(
								TAG + "一级科目");
				// With no cached copy nothing is parsed, and the list stays empty.
				if (cacheJson != null)
				{
					parseJson(cacheJson);
				}
			}
		});
		// Volley's own cache is turned off, so the app cache above is the only fallback.
		jsonObjectRequest.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(jsonObjectRequest);
	}

	protected void updateView()
	{
		mCategoryListAdapter = new CategoryListAdapter(this,
				mCoursesTypeListList);
		mLvCategory.setAdapter(mCategoryListAdapter);
		mRecommendFragment = new CategoryDetailFragment(0, mRecommendBean);
		mFragments.add(0, mRecommendFragment);
		mCurrentFragment = mRecommendFragment;
		// Starting at 1 leaves index 0 to the recommended fragment; with 4 categories, mFragments
		// ends as recommended, cat1, cat2, cat3, matching list rows 0 to 3.
		for (int i = 1; i < mCoursesTypeListList.size(); i++)
		{
			CategoryDetailFragment fragment = new CategoryDetailFragment(1,
					mCoursesTypeListList.get(i));
			mFragments.add(fragment);
		}
		if (!isDestory)
		{
			// Only the recommended fragment is added now, and the others are added lazily by
			// switchContent. commitAllowingStateLoss avoids an exception when the response lands
			// after the state was saved.
			ft.add(R.id.fl_contanier, mRecommendFragment).commitAllowingStateLoss();
		}
	}

	@Override
	protected void setListener()
	{
		mLvCategory.setOnItemClickListener(this);
		mIvBack.setOnClickListener(this);
		mIvSearch.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// getChildAt(0) is the first visible row, which the first click treats as the row selected
		// before it.
		if (isFirst)
		{
			ListView listView = (ListView) parent;
			beSelectedItem = listView.getChildAt(0);
			isFirst = false;
		}
		beSelectedItem.setBackgroundColor(ContextCompat.getColor(this,
				R.color.app_normal_bg));
		((TextView) beSelectedItem.findViewById(R.id.tv_category_name))
				.setTextColor(ContextCompat.getColor(this,
						R.color.text_color_black));
		beSelectedItem = view;
		beSelectedItem.setBackgroundColor(ContextCompat.getColor(this,
				R.color.white));
		((TextView) beSelectedItem.findViewById(R.id.tv_category_name))
				.setTextColor(ContextCompat.getColor(this,
						R.color.text_color_blue));
		mCategoryListAdapter.setSelectedPosition(position);
		// position indexes mFragments directly, relying on the order updateView built.
		Fragment currentFragment = mFragments.get(position);

		switchContent(mCurrentFragment, currentFragment);
	}

	private void switchContent(Fragment mCurrentFrgroup, Fragment HomeFragment)
	{
		// The check uses the field, not the parameter, so tapping the row already shown does
		// nothing.
		if (mCurrentFragment != HomeFragment)
		{
			mCurrentFragment = HomeFragment;
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// Once added, fragments are never removed, only hidden, so each keeps its view state
			// between switches.
			if (!HomeFragment.isAdded())
			{ // 先判断是否被add过
				transaction.hide(mCurrentFrgroup)
						.add(R.id.fl_contanier, HomeFragment)
						.commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
			} else
			{
				transaction.hide(mCurrentFrgroup).show(HomeFragment)
						.commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		default:
			break;
		}
	}

	private void parseJson(JSONObject jsonData)
	{
		// Any code other than SUCCESSCODE leaves the screen unchanged.
		int errorCode = jsonData.optInt(NetAddressUtils.ERROR);
		if (errorCode == NetAddressUtils.SUCCESSCODE)
		{
			try
			{
				JSONArray datas = jsonData.optJSONArray("course_types");
				int length = datas.length();
				CourseTypeBean courseTypeBean = null;
				for (int i = 0; i < length; i++)
				{
					// Each array element is turned back into a string and mapped by Gson into a
					// CourseTypeBean.
					courseTypeBean = mAppContext.mGson.fromJson(
							datas.get(i).toString(), CourseTypeBean.class);
					mCoursesTypeListList.add(courseTypeBean);
				}

				JSONObject jsonProfessionObject = jsonData
						.optJSONObject("hot_course");
				LogUtil.i(TAG, jsonProfessionObject.toString());
				mRecommendBean = mAppContext.mGson.fromJson(
						jsonProfessionObject.toString(), CourseTypeBean.class);

				// Reached only when both the array and hot_course parsed; a parse exception is
				// printed and the view is not built.
				updateView();
			} catch (JsonSyntaxException e)
			{
				e.printStackTrace();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		isDestory = true;
	}
}
