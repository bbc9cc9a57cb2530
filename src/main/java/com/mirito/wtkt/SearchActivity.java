/*
 * Runs a search screen for courses or agencies, with a history of recent queries and two short
 * lists of hot items. initData shows the agency history from shared preferences and posts a signed
 * request for hot data. A successful response is cached and parsed, and a failed one falls back to
 * that cached copy. Either way, the parsed lists feed two HotAdapter instances. mSearchType (1
 * course, 2 agency) is the shared state that picks which history key the editor action, the clear
 * button and the popup choices read and write. Submitting a query records it in that history and
 * opens FilterActivity, while tapping a hot item opens a web page and tapping a history row
 * repeats that search.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.adapter.SearchActivityHistoryListAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.AgencyBean;
import com.mirito.wtkt.bean.CourseBean;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;
import com.mirito.wtkt.view.ScrollListView;
import com.mirito.wtkt.widget.MyAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索界面
 *
 */
public class SearchActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private static final String TAG = "SearchActivity";
    private TextView mTvCleanHistory, mTvCancel, mTvSearchType;
    private ScrollListView mLvSearchHistory, mLvHotCourse, mLvHotAgency;
    private MyAutoCompleteTextView mAutoEdit;
    private RelativeLayout mRlTitle;
    private PopupWindow mTypeWindow;

    /**
     * Current history entries split from preferences; history row positions index straight into
     * this array, so it must be replaced whenever the list adapter is.
     */
    private String[] hisArrays;
    /**
     * 1 selects courses and 2 selects agencies; it starts at 2 to match the agency history that
     * initData loads first.
     */
    private int mSearchType = 2;

    //    热门机构/课程
    private ArrayList<AgencyBean> mHotAgencyList;
    private ArrayList<CourseBean> mHotCourseList;

    private AppContext mAppContext;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_search);
        // Must run before initData, since history loading and the hot-data callbacks all go
        // through mAppContext.
        mAppContext = (AppContext) getApplicationContext();
    }

    @Override
    protected void initView() {
        mTvSearchType = (TextView) findViewById(R.id.tv_search_type);
        mAutoEdit = (MyAutoCompleteTextView) findViewById(R.id.ext_institutions_short_name);
        mLvSearchHistory = (ScrollListView) findViewById(R.id.lv_search_history);
        mLvHotCourse = (ScrollListView) findViewById(R.id.lv_hot_course);
        mLvHotAgency = (ScrollListView) findViewById(R.id.lv_hot_angency);
        mTvCleanHistory = (TextView) findViewById(R.id.tv_clean_history);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mRlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        mRlTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.title_bg));
    }

    @Override
    protected void initData() {
        initSearchHistory(AppContext.AGENCY_SEARCH_HISTORY);
        getHotData();
    }

    // 网络请求热门机构以及热门课程信息
    private void getHotData() {
        Map<String, Object> map = new HashMap<>();
        map.put("opt", NetAddressUtils.APP_GET_HOT_INFO);
        // The sign is computed while the map holds only "opt", so the signature never covers
        // itself; "sign" is added afterwards.
        String signMD5 = NetAddressUtils.getSign(map);
        map.put("sign", signMD5);
        JSONObject jsonRequest = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://203.0.113.10:19780/edu/app/services", jsonRequest,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.i(TAG, "======获取热门信息============"
                                + response);
                        // 缓存到本地
                        mAppContext.getCacheHelper().put(TAG + "hot", response);
                        parseJson(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======获取热门信息=======失败==="
                        + "网络错误" + "==从缓存获取==" + error.getMessage());
                // 从缓存中获取
                JSONObject resultJson = mAppContext.getCacheHelper()
                        .getAsJson(TAG + "hot");
                // With no cached copy the hot lists stay unset and no adapters are attached.
                if (resultJson != null) {
                    parseJson(resultJson);
                }
            }
        });

        // 设置请求缓存
        request.setShouldCache(true);
        // 添加请求到请求队列
        VolleyUtil.mRequestQueue.add(request);
    }

    /**
     * Builds both hot lists from the response and then rebuilds their adapters. A missing, null or
     * empty-string list yields an empty ArrayList rather than null, so HotAdapter can call size()
     * on it. A non-success result code returns early and leaves earlier lists and adapters as they
     * were. Any exception while reading an element is printed and skips updateView.
     */
    protected void parseJson(JSONObject response) {
        int resultCode = response.optInt(NetAddressUtils.ERROR);
        if (resultCode != NetAddressUtils.SUCCESSCODE)
            return;
        try {
            if (!response.isNull("agencyList")
                    && !"".equals(response.opt("agencyList"))) {
                JSONArray array = response.optJSONArray("agencyList");
                int len = array.length();
                mHotAgencyList = new ArrayList<AgencyBean>(len);
                for (int i = 0; i < len; i++) {
                    // Each array element is turned back into JSON text and mapped by Gson onto the
                    // bean class.
                    AgencyBean agency = mAppContext.mGson.fromJson(
                            array.get(i).toString(), AgencyBean.class);
                    mHotAgencyList.add(agency);
                }
            } else {
                mHotAgencyList = new ArrayList<AgencyBean>();
            }
            if (!response.isNull("courseList")
                    && !"".equals(response.opt("courseList"))) {
                JSONArray array = response.optJSONArray("courseList");
                int len = array.length();
                mHotCourseList = new ArrayList<CourseBean>(len);
                for (int i = 0; i < len; i++) {
                    CourseBean course = mAppContext.mGson.fromJson(
                            array.get(i).toString(), CourseBean.class);
                    mHotCourseList.add(course);
                }
            } else {
                mHotCourseList = new ArrayList<CourseBean>();
            }
            updateView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates fresh adapters every time so the lists re-read mHotAgencyList and mHotCourseList,
     * which parseJson has just replaced.
     */
    private void updateView() {
        // 加载热门机构
        mLvHotAgency.setAdapter(new HotAdapter(1));
        // 加载热门课程
        mLvHotCourse.setAdapter(new HotAdapter(2));
    }

    @Override
    protected void setListener() {
        mTvSearchType.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mAutoEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The query is checked untrimmed here, while saveSearchHistory trims it. For "  ",
                // the search still starts but nothing is added to history.
                String query = v.getText().toString();
                if (!query.equals("")) {
                    if (mSearchType == 1) {
                        saveSearchHistory(AppContext.COURSE_SEARCH_HISTORY);
                        initSearchHistory(AppContext.COURSE_SEARCH_HISTORY);
                    } else {
                        saveSearchHistory(AppContext.AGENCY_SEARCH_HISTORY);
                        initSearchHistory(AppContext.AGENCY_SEARCH_HISTORY);
                    }
                    search(query);// 开始搜索
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        mTvCleanHistory.setOnClickListener(this);
        mLvSearchHistory.setOnItemClickListener(this);
        mLvHotAgency.setOnItemClickListener(this);
        mLvHotCourse.setOnItemClickListener(this);
    }

    /**
     * 搜索
     *
     * @param query
     */
    protected void search(String query) {
        // Opens the filter screen with zeroed category and grade ids and an all-subjects title, so
        // only the query text and the search type narrow the results.
        Intent starter = new Intent(this, FilterActivity.class);
        starter.putExtra("categoryId", 0);
        starter.putExtra("firstGradeCategoryId", 0);
        starter.putExtra("gradeId", 0);
        starter.putExtra("categoryTitle", "全部科目");
        starter.putExtra("queryString", query);
        starter.putExtra("selectedContentListType", mSearchType);
        startActivity(starter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_clean_history:
                // 清空搜索历史
                if (mSearchType == 1) {
                    // Writes null for the active type's key, then re-reads that key so the list
                    // and the clear button reflect what is now stored.
                    mAppContext.editSpfString(AppContext.COURSE_SEARCH_HISTORY,
                            null);
                    initSearchHistory(AppContext.COURSE_SEARCH_HISTORY);
                } else {
                    mAppContext.editSpfString(AppContext.AGENCY_SEARCH_HISTORY,
                            null);
                    initSearchHistory(AppContext.AGENCY_SEARCH_HISTORY);
                }
                break;
            case R.id.tv_search_type:
                // 选择搜索类型
                showTypeView();
                break;
            // tv_type_course and tv_type_agency live in the popup built by showTypeView, so
            // mTypeWindow is set by the time these cases run.
            case R.id.tv_type_course:
                // 选择课程
                initSearchHistory(AppContext.COURSE_SEARCH_HISTORY);
                mTvSearchType.setText("课程");
                mSearchType = 1;
                mTypeWindow.dismiss();
                break;
            case R.id.tv_type_agency:
                // 选择机构
                initSearchHistory(AppContext.AGENCY_SEARCH_HISTORY);
                mTvSearchType.setText("机构");
                mSearchType = 2;
                mTypeWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 选择搜索类型 显示课程/机构
     */
    private void showTypeView() {
        // A new popup is inflated on each tap, and both choices route back to onClick.
        View view = View.inflate(this, R.layout.activity_type_list, null);
        TextView tvCourse = (TextView) view.findViewById(R.id.tv_type_course);
        TextView tvAgency = (TextView) view.findViewById(R.id.tv_type_agency);
        tvCourse.setOnClickListener(this);
        tvAgency.setOnClickListener(this);
        // -2 is the WRAP_CONTENT value, so the popup sizes to its content.
        mTypeWindow = new PopupWindow(view, -2, -2);
        mTypeWindow.setFocusable(true);
        mTypeWindow.setOutsideTouchable(true);
        // A background drawable lets the focusable, outside-touchable popup close when the user
        // taps outside it.
        mTypeWindow.setBackgroundDrawable(new BitmapDrawable());
        // Drops the popup 10 pixels below the type label.
        mTypeWindow.showAsDropDown(mTvSearchType, 0, 10);
    }

    /**
     * 保存历史搜索数据
     *
     * @param ext
     */
    private void saveSearchHistory(String ext) {
        String text = mAutoEdit.getText().toString().trim();
        if (text.length() < 1) {
            return;
        }
        SharedPreferences sp = mAppContext.getAppPreferences();
        String string = sp.getString(ext, "");
        // String.split drops trailing empty strings, so "a,b," gives [a, b]. An empty stored value
        // gives a single empty string, which makes the list size at least 1 here.
        String[] list = string.split(",");
        ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(list));
        if (arrayList.size() > 0) {
            // Only the first equal entry is removed, so the query appears once after it is
            // re-added at the front.
            for (int i = 0; i < arrayList.size(); i++) {
                if (text.equals(arrayList.get(i))) {
                    // 包含当前字符串,重复了,那么移除已经存在的,
                    // 重新添加为第一条
                    arrayList.remove(i);
                    break;
                }
            }
            // 从第一条开始添加一条数据
            arrayList.add(0, text);
            // 只存三条历史数据
            if (arrayList.size() > 3) {
                // Only index 3 is removed, which keeps three entries as long as the stored list
                // held at most three before this call.
                arrayList.remove(3);
            }
        }
        if (arrayList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arrayList.size(); i++) {
                // 拼接字符串
                sb.append(arrayList.get(i) + ",");
            }
            // Each entry is followed by a comma, matching the split on read. commit writes
            // synchronously before initSearchHistory re-reads the key.
            sp.edit().putString(ext, sb.toString()).commit();
        } else {
            sp.edit().putString(ext, text + ",").commit();
        }
    }

    /**
     * 初始化搜索记录的数据,新建数组;
     * 有数据,展示数据到listview
     * 如果没数据不展示历史,隐藏清除历史按钮;
     */
    private void initSearchHistory(String ext) {
        // 获取保存的历史记录,保存到数组中
        SharedPreferences sp = mAppContext.getAppPreferences();
        // Reads the history for key ext, shows it in the history list, and shows the clear button
        // only when something is stored.
        String string = sp.getString(ext, "");
        hisArrays = new String[]{};
        // An empty stored value still yields one empty element here, but that case gives the
        // adapter null instead of this array.
        hisArrays = string.split(",");
        // 如果数据不为零，就展示数据到历史记录
        if (!string.equals("")) {
            // 适配器
            SearchActivityHistoryListAdapter hisAdapter = new SearchActivityHistoryListAdapter(
                    this, hisArrays);
            mLvSearchHistory.setAdapter(hisAdapter);
            mTvCleanHistory.setVisibility(View.VISIBLE);
        } else {
            // 没数据，就不展示，清除按钮隐藏
            mTvCleanHistory.setVisibility(View.GONE);
            mLvSearchHistory.setAdapter(new SearchActivityHistoryListAdapter(
                    this, null));
        }
    }

    /**
     * 热门机构/课程 通用点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Dispatches on which list was tapped, since one listener serves the history list and both
        // hot lists.
        switch (parent.getId()) {
            case R.id.lv_hot_angency:
                // Positions index the hot lists directly; HotAdapter shows at most three rows, and
                // each is within its list's size.
                String url = "http://203.0.113.10:19780/magency.html?id=" + mHotAgencyList.get(position).getAgencySchoolId();
                String title = mHotAgencyList.get(position).getAgencySchoolName();
                Intent intent = new Intent(this, CommonWebViewActivity.class);
                intent.putExtra("ExtraWebPath", url);
                intent.putExtra("ExtraWebTitle", title);
                startActivity(intent);
                break;
            case R.id.lv_hot_course:
                // Course details open in the same web view screen, with the course's class name as
                // the title.
                CourseBean course = mHotCourseList.get(position);
                String url1 = "http://203.0.113.10:19780/mcourseDetails.html?id=" + course.getId();
                String title1 = course.getClassName();
                Intent courseintent = new Intent(this, CommonWebViewActivity.class);
                courseintent.putExtra("ExtraWebPath", url1);
                courseintent.putExtra("ExtraWebTitle", title1);
                startActivity(courseintent);
                break;
            case R.id.lv_search_history:
                // Reruns a past query through search without re-saving it, so its place in history
                // is unchanged.
                search(hisArrays[position]);
                break;
            default:
                break;
        }
    }

    /**
     * 热门机构/课程 通用adapter 根据type 区分 1代表机构，2代表课程
     */
    class HotAdapter extends BaseAdapter {
        /**
         * 1 shows hot agencies; any other value shows hot courses.
         */
        private int type;

        public HotAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            if (type == 1) {
                // Caps the rows at three. A list of five agencies shows only the first three.
                return mHotAgencyList.size() > 3 ? 3 : mHotAgencyList.size();
            } else {
                return mHotCourseList.size() > 3 ? 3 : mHotCourseList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the bean itself for the type's list, at the same position getView reads.
            return type == 1 ? mHotAgencyList.get(position) : mHotCourseList
                    .get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses the holder stored in the view's tag when a recycled row arrives, avoiding
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchActivity.this).inflate(
                        R.layout.activity_search_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (type == 1) {
                // Agency rows show the school name, and course rows below show the class name.
                viewHolder.tvContent.setText(mHotAgencyList.get(position).getAgencySchoolName());
            } else {
                viewHolder.tvContent
                        .setText(mHotCourseList.get(position).getClassName());
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvContent;
        }

    }

}
