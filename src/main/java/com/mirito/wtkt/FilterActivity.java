/*
 * Shows course or institution search results under a bottom bar for category, price sort, score
 * sort and a screening popup, and turns each user choice into a FilterCondition posted on the
 * default EventBus. Intent extras read in initConentView feed initView, which builds both list
 * fragments, picks the current one and creates the two bottom popups; onCreate then adds that
 * fragment to the container. Screening choices are kept as tag positions in mSelectPriceId,
 * mSelectRankId and mSelectCityId and become concrete ranges only when the confirm button runs
 * filter(). City tags come from a POST request, with the last successful reply cached and reused
 * when the network fails.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.LogUtil;
import com.mirito.utils.UiUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.CityBean;
import com.mirito.wtkt.bean.FilterCondition;
import com.mirito.wtkt.fragment.AgencyListFragment;
import com.mirito.wtkt.fragment.CategoryDialogFragment;
import com.mirito.wtkt.fragment.CourseListFragment;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程、机构搜索筛选结果页
 */
public class FilterActivity extends BaseActivity {

    private static final String TAG = "FilterActivity";

    private Intent mIntent;

    /**
     * 搜索内容
     */
    private String mQueryString;
    /**
     * 搜索内容类型：1、课程；2、机构；
     */
    private int mSelectType;

    /**
     * Read only by GenrePagerAdapter; nothing in this class adds to it.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private ViewPager mPager;
    private int mPriceOrder = 0; //价格排序，初始为0，点击后在1和2之间切换
    private int mScoreOrder = 0; //评分排序，初始为0，点击后在1和2之间切换
    private LinearLayout mLlPrice;
    private LinearLayout mLlScore;
    private LinearLayout mLlDevelop;
    private LinearLayout mLlFilter;
    private ImageView mIvPrice;
    private ImageView mIvScore;
    private TagFlowLayout mPriceTag;
    private RelativeLayout mRlPriceCondition;
    private TagFlowLayout mScoreTag;
    private RelativeLayout mRlScoreCondition;
    private TagFlowLayout mCityTag;
    private RelativeLayout mRlCityCondition;
    private ImageView mIvPriceArrow;
    private ImageView mIvScoreArrow;
    private ImageView mIvCityArrow;
    private TextView mTvReset;
    private TextView mTvSure;
    /**
     * Built once in initScreeningWindow and reused; showScreening toggles it just above the bottom
     * bar.
     */
    private PopupWindow mScreeningPopuWindow;
    private View mFragmentBg;
    /**
     * Built once in initCategoryWindow and reused; showCategory toggles it just above the bottom
     * bar.
     */
    private PopupWindow mCateGoryPopuWindow;
    private int mScreenWidth;
    private PopupWindow mTypeWindow; //课程or机构标题下拉菜单
    private TextView mTvCourseBt;
    private TextView mTvAgencyBt;
    private EditText mAutoEdit;
    private CategoryDialogFragment categoryDialogFragment;
    private RelativeLayout mRltop;
    private LinearLayout mLlBottom;
    private FrameLayout mContainer; //两个fragment的容器
    private Fragment mCurrentFragment; //当前fragment,标识
    /**
     * -1 means no tag chosen; otherwise the tag position, which filter() maps through its switch
     * (price, score) or uses as an index into mCityList (city).
     */
    private int mSelectPriceId = -1; //选中的价格id
    private int mSelectRankId = -1; //选中的评分id
    private int mSelectCityId = -1; //选中的城市id
    /**
     * Null until parseResponse handles a successful reply; its order matches the city tag
     * positions.
     */
    private ArrayList<CityBean> mCityList;
    private TextView mTvSearchType;
    private AppContext mAppContext;
    private CourseListFragment mCourseListFragment;
    private AgencyListFragment mAgencyListFragment;
    private TextView mTvCategoryName;
    private RelativeLayout mRlBack;
    /**
     * Launch extras read in initConentView and passed to both list fragments in initView.
     */
    private long mCategoryId;
    private int mGradeId;
    private long firstGradeCategoryId;
    private String categoryTitle;
    private Fragment mCategoryFragement;
    /**
     * Starts at 0, so the first toCourse call finds the course list already current and switches
     * nothing.
     */
    private int mCurrentSelectedIndex; //当前选中的是哪个:课程=0or机构=1
    private ListView mLvCategory;
    /**
     * Popup heights measured once at creation and used to lift each popup above the bottom bar.
     */
    private int mScreeningPopuHeight;
    private int mCategoryPopuHeight;

    /**
     * Relies on initView having already set mCurrentFragment; the fragment is added here, and
     * later changes go through switchContent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mCurrentFragment must already be non-null here, because it is only assigned in initView.
        // On a restore the fragments the manager re-created are removed, as initView made new ones.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (savedInstanceState != null) {
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored != null) { // a removed fragment leaves an empty place
                    transaction.remove(restored);
                }
            }
        }
        // Added rather than replaced; from here on switchContent only hides and shows, so both
        // lists keep their state.
        transaction.add(R.id.container, mCurrentFragment).commit();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels; //屏幕宽
    }

    /**
     * Reads launch extras with defaults of 0 for the category ids, 1 for the grade and 1 (course)
     * for the list type; EventBus registration made here is undone in onDestroy.
     */
    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_filter);
        EventBus.getDefault().register(this);
        mIntent = getIntent();
        mCategoryId = mIntent.getLongExtra("categoryId", 0);
        mGradeId = mIntent.getIntExtra("gradeId", 1);
        firstGradeCategoryId = mIntent.getLongExtra("firstGradeCategoryId", 0);
        categoryTitle = mIntent.getStringExtra("categoryTitle");
        mQueryString = mIntent.getStringExtra("queryString");
        mSelectType = mIntent.getIntExtra("selectedContentListType", 1);

        // Stores the category ids on the application object, where they outlive this activity.
        mAppContext = (AppContext) getApplicationContext();
        mAppContext.setFirstGradeCategoryId(firstGradeCategoryId);

        mAppContext.setCategoryId(mCategoryId);
    }

    /**
     * Binds the title bar and bottom bar, builds both popups, then creates both list fragments
     * with the same category, grade and query and shows the one the launch type asks for.
     */
    @Override
    protected void initView() {
        mLlBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mLlDevelop = (LinearLayout) findViewById(R.id.ll_develop);
        mLlPrice = (LinearLayout) findViewById(R.id.ll_price);
        mLlScore = (LinearLayout) findViewById(R.id.ll_score);
        mLlFilter = (LinearLayout) findViewById(R.id.ll_filter);
        mIvPrice = (ImageView) findViewById(R.id.img_price);
        mIvScore = (ImageView) findViewById(R.id.img_score);
        mRltop = (RelativeLayout) findViewById(R.id.rl_top); //标题
        mContainer = (FrameLayout) findViewById(R.id.container);//两个fragment的容器
        mTvSearchType = (TextView) findViewById(R.id.tv_search_type);//课程或机构标题
        mAutoEdit = (EditText) findViewById(R.id.ext_institutions_short_name); //搜索框
        mRlBack = (RelativeLayout) findViewById(R.id.rl_title_left);//返回按钮
        mTvCategoryName = (TextView) findViewById(R.id.tv_develop);
        mFragmentBg = findViewById(R.id.v_bg);
        //填充数据
        mTvCategoryName.setText(categoryTitle);
        mRltop.setBackgroundColor(ContextCompat.getColor(this, R.color.title_bg));

        // These create mPriceTag, mScoreTag, mCityTag and the reset and confirm buttons, which
        // initDefaultData, setListener and resetFilter all dereference.
        initCategoryWindow();
        initScreeningWindow();

        mAutoEdit.setText(mQueryString);
        // Course: mCurrentSelectedIndex is still 0, so toCourse only sets the title and type.
        // Agency: toAgency sees 0 != 1, sets index 1 and hides the bottom bar, but switchContent
        // does nothing since mCurrentFragment already is the agency list; onCreate adds it.
        if (mSelectType == 1) { //课程
            mCourseListFragment = new CourseListFragment(mCategoryId, mGradeId, mQueryString);
            mAgencyListFragment = new AgencyListFragment(mCategoryId, mGradeId, mQueryString);
            mCurrentFragment = mCourseListFragment;
            toCourse();
        } else { //机构
            mAgencyListFragment = new AgencyListFragment(mCategoryId, mGradeId, mQueryString);
            mCourseListFragment = new CourseListFragment(mCategoryId, mGradeId, mQueryString);
            mCurrentFragment = mAgencyListFragment;
            toAgency();
        }
    }

    /**
     * Inflates the screening popup, whose three collapsible tag sections (price, score, city) and
     * reset/confirm buttons are wired in setListener and onClick.
     */
    private void initScreeningWindow() {
        View view = View.inflate(this, R.layout.activity_filter_popuwindow_screening, null);
        mPriceTag = (TagFlowLayout) view.findViewById(R.id.id_price_tag); //价格标签容器
        mRlPriceCondition = (RelativeLayout) view.findViewById(R.id.rl_price_condition); //价格条件
        mScoreTag = (TagFlowLayout) view.findViewById(R.id.id_score_tag); //评分标签容器
        mRlScoreCondition = (RelativeLayout) view.findViewById(R.id.rl_score_condition); //评分条件
        mCityTag = (TagFlowLayout) view.findViewById(R.id.id_city_tag); //城市标签容器
        mRlCityCondition = (RelativeLayout) view.findViewById(R.id.rl_city_condition); //城市条件
        mIvPriceArrow = (ImageView) view.findViewById(R.id.iv_price_arrow); //价格条件箭头
        mIvScoreArrow = (ImageView) view.findViewById(R.id.iv_score_arrow); //评分条件箭头
        mIvCityArrow = (ImageView) view.findViewById(R.id.iv_city_arrow);//城市条件箭头
        mTvReset = (TextView) view.findViewById(R.id.tv_reset); //重置
        mTvSure = (TextView) view.findViewById(R.id.tv_sure); //确定
        //设置监听
        mTvReset.setOnClickListener(this);
        mTvSure.setOnClickListener(this);

        //初始化popuWindow(筛选)
        mScreeningPopuWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mScreeningPopuWindow.setFocusable(true);
        mScreeningPopuWindow.setOutsideTouchable(false);
        // A background drawable is set so the popup can react to outside touches and the back key
        // on older platform versions.
        mScreeningPopuWindow.setBackgroundDrawable(new BitmapDrawable());
        //测量View尺寸
        view.measure(0, 0);
        mScreeningPopuHeight = view.getMeasuredHeight();
        UiUtils.setPopupWindowTouchModal(mScreeningPopuWindow, false);
    }

    /**
     * Same construction as the screening popup, with content from popuwindow_category and no
     * listeners attached here.
     */
    private void initCategoryWindow() {
        View view = View.inflate(this, R.layout.popuwindow_category, null);
        mCateGoryPopuWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCateGoryPopuWindow.setFocusable(true);
        mCateGoryPopuWindow.setOutsideTouchable(false);
        mCateGoryPopuWindow.setBackgroundDrawable(new BitmapDrawable());
        view.measure(0, 0);
        mCategoryPopuHeight = view.getMeasuredHeight();
        UiUtils.setPopupWindowTouchModal(mCateGoryPopuWindow, false);
    }

    /**
     * The price and score tags are filled synchronously; the city tags arrive later from the
     * asynchronous request.
     */
    @Override
    protected void initData() {
        initDefaultData();
        //城市
        getCityData();

    }

    /**
     * Posts a signed request for the city list; both the success and the error path end in
     * parseResponse followed by updateCityTag.
     */
    private void getCityData() {
        Map<String, Object> city = new HashMap<>();
        city.put("opt", NetAddressUtils.APP_GET_CITY_INFO);
        // The sign is computed over the map while it holds only "opt", then added to it, so the
        // body carries both.
        city.put("sign", NetAddressUtils.getSign(city));
        final JSONObject cityJo = new JSONObject(city);
        //获取城市信息
        JsonObjectRequest cityReq = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", cityJo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "======获取城市信息============" + response);
                // The raw reply is cached before parsing, so the error path can rebuild the tags
                // from the last good reply.
                mAppContext.getCacheHelper().put("FilterActivityCityName", response);
                parseResponse(response);
                updateCityTag();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======获取城市信息=======失败===网络错误==从缓存获取==" + error.getMessage());
                JSONObject asJson = mAppContext.getCacheHelper().getAsJson("FilterActivityCityName");
                // With no cached reply the city tags stay empty and mSelectCityId can never leave
                // -1.
                if (asJson != null) {
                    parseResponse(asJson);
                    updateCityTag();
                }
            }
        });
        cityReq.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(cityReq);
    }

    /**
     * Rebuilds the city tag adapter from mCityList; does nothing while no reply has been parsed.
     */
    protected void updateCityTag() {
        if (mCityList == null) {
            return;
        }
        //动态填充标签栏
        final LayoutInflater mInflater = LayoutInflater.from(this);
        // Names are copied in list order, so tag position i is mCityList index i, which filter()
        // relies on.
        String[] cities = new String[mCityList.size()];
        for (int i = 0; i < mCityList.size(); i++) {
            cities[i] = mCityList.get(i).getCityName();
        }
        mCityTag.setAdapter(
                new TagAdapter<String>(cities) {

                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        TextView tv = (TextView) mInflater.inflate(
                                //填充布局
                                R.layout.activity_filter_tag_item,
                                mCityTag, false);
                        tv.setText(s);
                        return tv;
                    }
                });
    }

    /**
     * Replaces mCityList only when the reply's error field equals the success code; any other code
     * leaves the previous list.
     */
    private void parseResponse(JSONObject result) {
        final int error = result.optInt(NetAddressUtils.ERROR);
        if (error == NetAddressUtils.SUCCESSCODE) {

            try {
                JSONArray array = result.optJSONArray("cityList");
                // A missing "cityList" array throws here, before mCityList is reassigned, and the
                // catch keeps the previous list.
                int length = array.length();
                mCityList = new ArrayList<CityBean>(length);
                for (int i = 0; i < length; i++) {
                    Object o = array.get(i);
                    // Each element is turned back into JSON text and parsed by Gson into a
                    // CityBean.
                    CityBean cityBean = mAppContext.mGson.fromJson(o.toString(), CityBean.class);
                    mCityList.add(cityBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Attaches this activity as click listener for the bottom bar, the popup section headers, the
     * title type switch and the back button; the popup's reset and confirm buttons were wired in
     * initScreeningWindow.
     */
    @Override
    protected void setListener() {

        mLlDevelop.setOnClickListener(this);
        mLlPrice.setOnClickListener(this);
        mLlScore.setOnClickListener(this);
        mLlFilter.setOnClickListener(this);
        mRlPriceCondition.setOnClickListener(this);
        mRlScoreCondition.setOnClickListener(this);
        mRlCityCondition.setOnClickListener(this);
        mTvSearchType.setOnClickListener(this);
        mRlBack.setOnClickListener(this);
        //搜索按钮
        mAutoEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String searchContent = v.getText().toString();

                if (!searchContent.equals("")) {
                    //保存搜索记录
                    //如果是课程
                    if (mSelectType == 1) {
                        // History is saved under a separate key per list type, read from the
                        // current mSelectType.
                        saveSearchHistory(mAppContext.COURSE_SEARCH_HISTORY);
                    } else {
                        saveSearchHistory(mAppContext.AGENCY_SEARCH_HISTORY);
                    }
                    //开始搜索
                    search(searchContent);
                }
                return true;
            }
        });

        setTagListener();
    }

    /**
     * Keeps each tag group's choice as a position, or -1 when the group's selection becomes empty.
     */
    private void setTagListener() {
        //设置标签选中监听
        mPriceTag.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // The loop keeps the last position the set's iterator yields, so with several
                // selected the set's order decides which one is stored.
                if (selectPosSet.size() > 0) {
                    Iterator<Integer> iterator = selectPosSet.iterator();
                    while (iterator.hasNext()) {
                        mSelectPriceId = iterator.next();
                    }
                } else {
                    mSelectPriceId = -1;
                }
            }
        });
        //设置标签选中监听
        mScoreTag.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                if (selectPosSet.size() > 0) {
                    Iterator<Integer> iterator = selectPosSet.iterator();
                    while (iterator.hasNext()) {
                        mSelectRankId = iterator.next();
                    }
                } else {
                    mSelectRankId = -1;
                }
            }
        });
        //设置标签选中监听
        mCityTag.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {

                if (selectPosSet.size() > 0) {
                    Iterator<Integer> iterator = selectPosSet.iterator();
                    while (iterator.hasNext()) {
                        mSelectCityId = iterator.next();
                    }
                } else {
                    mSelectCityId = -1;
                }
            }
        });
    }

    /**
     * Gives the query straight to the agency list and posts a condition whose type is the current
     * mSelectType (1 course, 2 institution).
     */
    protected void search(String searchContent) {

        mAgencyListFragment.setQueryString(searchContent);

        FilterCondition condition = new FilterCondition();
        condition.setQueryString(searchContent);
        condition.setSearchType(mSelectType);
        EventBus.getDefault().post(condition);
    }

    /**
     * Dispatches every click registered in setListener, initScreeningWindow and showTypeView by
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_type_course: //机构课程标题下拉框-课程
                toCourse();
                mTypeWindow.dismiss();
                break;
            // The bottom bar is hidden for institutions, so both of its popups are closed before
            // switching.
            case R.id.tv_type_agency: //机构课程标题下拉框-机构

                //收起筛选框
                mScreeningPopuWindow.dismiss();
                //收起分类框
                mCateGoryPopuWindow.dismiss();

                toAgency();
                mTypeWindow.dismiss();
                break;
            case R.id.tv_search_type: //机构课程标题
                showTypeView();
                break;
            case R.id.rl_title_left: //返回按钮
                this.finish();
                break;
            // Screening is dismissed before the category popup is shown because the screening
            // dismiss listener hides the shared backdrop; the reverse order would hide the
            // backdrop just shown.
            case R.id.ll_develop: //分类
                mLlDevelop.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_selected_bg));
                mLlPrice.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
                mLlScore.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
                mLlFilter.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
                // Only the sort arrows go back to up; the stored sort orders keep their values.
                reset();
                //隐藏筛选框
                mScreeningPopuWindow.dismiss();
                //显示分类框
                showCategory();

                break;
            case R.id.ll_price: //价格
                mLlDevelop.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
                mLlPrice.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_selected_bg));
                mLlScore.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
                mLlFilter.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
                priceOrder();
                break;
            case R.id.ll_score: //评分
                mLlDevelop.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
                mLlPrice.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
                mLlScore.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_selected_bg));
                mLlFilter.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
                scoreOrder();
                break;
            case R.id.ll_filter: //筛选
                mLlDevelop.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
                mLlPrice.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
                mLlScore.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
                mLlFilter.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_selected_bg));
                // Same pattern as the category tab, with the two popups swapped.
                reset();
                //隐藏分类框
                mCateGoryPopuWindow.dismiss();
                //展示筛选框
                showScreening();
                break;
            case R.id.rl_price_condition: //筛选价格
                // Each header collapses or expands its tag group and flips its arrow; the popup's
                // measured height is not updated.
                if (mPriceTag.getVisibility() == View.GONE) {
                    mPriceTag.setVisibility(View.VISIBLE);
                    mIvPriceArrow.setImageResource(R.drawable.ic_down_arrow);
                } else {
                    mPriceTag.setVisibility(View.GONE);
                    mIvPriceArrow.setImageResource(R.drawable.ic_up_arrow);
                }
                break;
            case R.id.rl_score_condition: //筛选评分
                if (mScoreTag.getVisibility() == View.GONE) {
                    mScoreTag.setVisibility(View.VISIBLE);
                    mIvScoreArrow.setImageResource(R.drawable.ic_down_arrow);
                } else {
                    mScoreTag.setVisibility(View.GONE);
                    mIvScoreArrow.setImageResource(R.drawable.ic_up_arrow);
                }
                break;
            case R.id.rl_city_condition: //筛选城市
                if (mCityTag.getVisibility() == View.GONE) {
                    mCityTag.setVisibility(View.VISIBLE);
                    mIvCityArrow.setImageResource(R.drawable.ic_down_arrow);
                } else {
                    mCityTag.setVisibility(View.GONE);
                    mIvCityArrow.setImageResource(R.drawable.ic_up_arrow);
                }
                break;
            case R.id.tv_reset: //重置
                resetFilter();
                break;
            case R.id.tv_sure: //确定筛选
                // Dismissing first runs the screening dismiss listener, which hides the backdrop
                // and clears the filter tab highlight.
                mScreeningPopuWindow.dismiss();
                filter();
                break;
            default:
                break;
        }
    }

    /**
     * 重置筛选条件
     */
    private void resetFilter() {

        // Price and score adapters always exist after initDefaultData; the city adapter may not
        // exist before cities load, and is only touched when a city was chosen, which needs the
        // adapter.
        mPriceTag.getAdapter().clearSelectedList();
        mScoreTag.getAdapter().clearSelectedList();
        if (mSelectCityId != -1) {
            mCityTag.getAdapter().clearSelectedList();
        }
        mSelectPriceId = -1;
        mSelectCityId = -1;
        mSelectRankId = -1;
    }

    /**
     * Switches the title and type to institutions; the fragment switch and bottom bar hiding run
     * only when institutions weren't already selected.
     */
    private void toAgency() {
        //表头提示修改
        mTvSearchType.setText("机构");
        mSelectType = 2;

        if (mCurrentSelectedIndex != 1) {

            mCurrentSelectedIndex = 1;
            mLlBottom.setVisibility(View.GONE);
            switchContent(mCurrentFragment, mAgencyListFragment);
        }
    }

    /**
     * Mirror of toAgency; when coming back from institutions it also shows the bottom bar and
     * clears all tab highlights.
     */
    private void toCourse() {
        //表头提示修改
        mTvSearchType.setText("课程");

        mSelectType = 1;
        if (mCurrentSelectedIndex != 0) {

            mCurrentSelectedIndex = 0;
            mLlBottom.setVisibility(View.VISIBLE);
            resetBottom();

            switchContent(mCurrentFragment, mCourseListFragment);
        }
    }

    /**
     * 筛选
     */
    private void filter() {
        //筛选条件
        FilterCondition condition = new FilterCondition();
        // Builds one condition from all three stored choices. Positions 0 to 3 follow the label
        // order set in initDefaultData; for example price position 2 gives the amount range
        // "20000" to "30000".
        condition.setSearchType(6); //区间搜索

        //根据价格筛选
        if (mSelectPriceId > -1) {
            switch (mSelectPriceId) {
                case 0: //<10000
                    condition.setBeginAmount("0");
                    condition.setEndAmount("10000");

                    break;
                case 1: //10000-20000
                    condition.setBeginAmount("10000");
                    condition.setEndAmount("20000");
                    break;
                case 2: //20000-30000
                    condition.setBeginAmount("20000");
                    condition.setEndAmount("30000");
                    break;
                case 3: //>30000
                    condition.setBeginAmount("30000");
                    condition.setEndAmount("1000000");
                    break;
            }
        } else {

            // No price choice is sent as the pair "0", "0"; score and city use the same zero
            // convention.
            condition.setBeginAmount("0");
            condition.setEndAmount("0");
        }

        //根据评分筛选
        if (mSelectRankId > -1) {
            switch (mSelectRankId) {
                case 0: //4.5-5
                    condition.setBeginRank("4.5");
                    condition.setEndRank("5");

                    break;
                case 1: //4.0-4.5
                    condition.setBeginRank("4");
                    condition.setEndRank("4.5");
                    break;
                case 2: //3.5-4
                    condition.setBeginRank("3.5");
                    condition.setEndRank("4");
                    break;
                case 3: //<3.5
                    condition.setBeginRank("0");
                    condition.setEndRank("3.5");
                    break;
            }
        } else {
            condition.setBeginRank("0");
            condition.setEndRank("0");
        }

        //根据城市筛选
        if (mSelectCityId > -1) {
            // The chosen position indexes mCityList; a city code that isn't numeric makes parseInt
            // throw NumberFormatException.
            condition.setCityId(Integer.parseInt(mCityList.get(mSelectCityId).getCityCode()));
        } else {
            condition.setCityId(0);
        }
        EventBus.getDefault().post(condition);
    }

    /**
     * Builds a new course/institution drop-down on every tap, 10 pixels below the title; unlike
     * the bottom popups it closes on outside touches.
     */
    private void showTypeView() {

        View view = View.inflate(this, R.layout.activity_type_list, null);
        TextView courseBt = (TextView) view.findViewById(R.id.tv_type_course);
        TextView agencyBt = (TextView) view.findViewById(R.id.tv_type_agency);
        courseBt.setOnClickListener(this);
        agencyBt.setOnClickListener(this);

        mTypeWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTypeWindow.setFocusable(true);
        mTypeWindow.setOutsideTouchable(true);
        mTypeWindow.setBackgroundDrawable(new BitmapDrawable());
        // 相对某个控件的位置，有偏移;xoff表示x轴的偏移，正值表示往右，负值表示往左；yoff表示相对y轴的偏移，正值是往下，负值是往上。
        mTypeWindow.showAsDropDown(mTvSearchType, 0, 10);
    }

    /**
     * Paints all four bottom tabs with the unselected background.
     */
    private void resetBottom() {
        mLlDevelop.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
        mLlPrice.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
        mLlScore.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));
        mLlFilter.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_bottom_bg));

    }

    /**
     * Toggles the category popup. Its y is the bottom bar's screen top minus the measured popup
     * height, e.g. bar top 1700 and height 600 give y 1100, so the popup ends where the bar
     * begins.
     */
    private void showCategory() {

        int[] location = new int[2];
        mLlBottom.getLocationOnScreen(location);

        //弹出
        if (!mCateGoryPopuWindow.isShowing()) {
            mFragmentBg.setVisibility(View.VISIBLE);
            mFragmentBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.filter_popuwindow_enter));

            mCateGoryPopuWindow.showAtLocation(mLlBottom, Gravity.NO_GRAVITY, 0, location[1] - mCategoryPopuHeight);
        } else {
            mCateGoryPopuWindow.dismiss();
        }

        // The listener is replaced on each call; on dismiss it fades out and hides the backdrop
        // and clears the category tab highlight.
        mCateGoryPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFragmentBg.startAnimation(AnimationUtils.loadAnimation(FilterActivity.this, R.anim.filter_popuwindow_exit));
                mFragmentBg.setVisibility(View.GONE);
                mLlDevelop.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.filter_bottom_bg));
            }
        });
    }

    /**
     * Toggles the screening popup with the same placement as showCategory, using
     * mScreeningPopuHeight.
     */
    private void showScreening() {
            int[] location = new int[2];
            mLlBottom.getLocationOnScreen(location);

            //弹出
            if (!mScreeningPopuWindow.isShowing()) {
                mFragmentBg.setVisibility(View.VISIBLE);
                mFragmentBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.filter_popuwindow_enter));

            mScreeningPopuWindow.showAtLocation(mLlBottom, Gravity.NO_GRAVITY, 0, location[1] - mScreeningPopuHeight);
        } else {
            mScreeningPopuWindow.dismiss();
        }
        // Replaced on each call; on dismiss it hides the backdrop and clears the filter tab
        // highlight.
        mScreeningPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFragmentBg.setVisibility(View.GONE);
                mFragmentBg.startAnimation(AnimationUtils.loadAnimation(FilterActivity.this, R.anim.filter_popuwindow_exit));
                mLlFilter.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.filter_bottom_bg));
            }
        });
    }

    /**
     * 设置底部所有排序、筛选图标为升序
     */
    private void reset() {

        // Only the icons change, so a following sort click continues from the stored mPriceOrder
        // or mScoreOrder.
        mIvPrice.setImageResource(R.drawable.ic_arrow_up);

        mIvScore.setImageResource(R.drawable.ic_arrow_up);

    }

    /**
     * 评分排序，在1和2之间切换
     */
    private void scoreOrder() {

        // From 0 or 1 the else branch runs, so clicks give 2, 1, 2, ...: first click up icon with
        // order 2, second down icon with order 1.
        if (mScoreOrder == 2) {
            mIvScore.setImageResource(R.drawable.ic_arrow_down);
            mScoreOrder = 1;
        } else {
            mIvScore.setImageResource(R.drawable.ic_arrow_up);
            mScoreOrder = 2;
        }

        // Posted with search type 5 and only the rank order set.
        FilterCondition filterCondition = new FilterCondition();
        filterCondition.setSearchType(5);
        filterCondition.setRankOrder(mScoreOrder);
        EventBus.getDefault().post(filterCondition);
    }

    /**
     * 价格排序，在1和2之间切换
     */
    private void priceOrder() {

        // Same cycle as scoreOrder: clicks give 2, 1, 2, ... with up and down icons.
        if (mPriceOrder == 2) {
            mIvPrice.setImageResource(R.drawable.ic_arrow_down);
            mPriceOrder = 1;
        } else {
            mIvPrice.setImageResource(R.drawable.ic_arrow_up);
            mPriceOrder = 2;
        }

        // Posted with search type 4 and only the amount order set.
        FilterCondition filterCondition = new FilterCondition();
        filterCondition.setSearchType(4);
        filterCondition.setAmountOrder(mPriceOrder);
        EventBus.getDefault().post(filterCondition);
    }

    /**
     * mCurrentFragment is updated before the transaction; a fragment not yet in the manager is
     * added to the container, otherwise only shown, and `from` is hidden in both cases.
     */
    private void switchContent(Fragment from, Fragment to) {
        if (mCurrentFragment != to) {
            mCurrentFragment = to;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {    // 先判断是否被add过
                transaction.hide(from).add(R.id.container, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    /**
     * 保存历史记录(最多只保存3条)
     *
     * @param key 保存搜索记录的key
     */
    private void saveSearchHistory(String key) {
        // Keeps at most three comma-joined entries, newest first. With "a,b,c," stored, saving "b"
        // gives [b, a, c] and saving "d" gives [d, a, b, c], trimmed at index 3 to "d,a,b,".
        String history = mAutoEdit.getText().toString().trim();
        if (history.length() < 1)
            return;

        SharedPreferences sp = mAppContext.getAppPreferences();
        String longhistory = sp.getString(key, "");
        // split drops trailing empty strings, so the closing comma of each stored entry adds no
        // extra element.
        String[] tmpHistory = longhistory.split(",");

        ArrayList<String> historyList = new ArrayList<>(Arrays.asList(tmpHistory));

        if (historyList.size() > 0) {
            //移除旧的历史记录，插入新的历史记录到第一条
            for (int i = 0; i < historyList.size(); i++) {
                // Only the first equal entry is removed, so the new entry moves to the front
                // instead of appearing twice.
                if (history.equals(historyList.get(i))) {
                    historyList.remove(i);
                    break;
                }
            }
            historyList.add(0, history);
            // Before the insert the list holds at most three stored entries, so removing index 3
            // brings it back to three.
            if (historyList.size() > 3) {
                historyList.remove(3);
            }

        }
        StringBuilder historyHtml = new StringBuilder();
        if (historyList.size() > 0) {
            for (int i = 0; i < historyList.size(); i++) {
                historyHtml.append(historyList.get(i) + ",");
            }

            Editor editor = sp.edit();
            editor.putString(key, historyHtml.toString());
            editor.commit();
        } else {
            Editor editor = sp.edit();
            editor.putString(key, history + ",");
            editor.commit();
        }

    }

    /**
     * 给标签添加默认的数据
     */
    private void initDefaultData() {
        // Label order here fixes the positions that filter() maps to ranges: price 0 to 3 is
        // lowest to highest, score 0 to 3 is highest band to lowest.
        final LayoutInflater mInflater = LayoutInflater.from(this);

        String[] priceS = new String[]{"10000以下", "10000-20000", "20000-30000", "30000以上"};
        mPriceTag.setAdapter(
                new TagAdapter<String>(priceS) {

                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        TextView tv = (TextView) mInflater.inflate(
                                //填充布局
                                R.layout.activity_filter_tag_item,
                                mPriceTag, false);
                        tv.setText(s);
                        return tv;
                    }
                });

        String[] scoreS = new String[]{"4.5-5分", "4-4.5分", "3.5-4分", "3.5分以下"};
        mScoreTag.setAdapter(
                new TagAdapter<String>(scoreS) {

                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        TextView tv = (TextView) mInflater.inflate(
                                //填充布局
                                R.layout.activity_filter_tag_item,
                                mScoreTag, false);
                        tv.setText(s);
                        return tv;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every posted FilterCondition on the main thread, including this activity's own
     * posts of types 1, 2, 4, 5 and 6; only type 3 is handled.
     */
    public void onEventMainThread(FilterCondition event) {

        if (event.getSearchType() == 3) { //分类切换

            // A category change shows the new name, closes the category popup, clears the search
            // box and drops all screening choices.
            mTvCategoryName.setText(event.getCategoryName());
            //隐藏分类框
            mCateGoryPopuWindow.dismiss();
            mAutoEdit.setText("");
            resetFilter();
        }
    }

    /**
     * Serves pages straight from mFragments by index; the page count follows its size.
     */
    class GenrePagerAdapter extends FragmentPagerAdapter {


        public GenrePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
