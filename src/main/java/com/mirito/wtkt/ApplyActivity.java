/*
 * Hosts a three-step loan application (basic data, loan needs and image upload) as fragments in a
 * pager with a title indicator. initData reads the agency id and name from the starting intent,
 * builds the fragments and tabs, then fetches the user's saved application and passes the parsed
 * ApplyInfo to all three fragments. When the user leaves a tab, the pager listener judges from
 * that fragment's flags whether the tab is complete and marks it on the indicator. Fragments can
 * change steps or lock editing through the public navigation methods and setAllEnablefalse.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.adapter.ApplyFragmentPageAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.ApplyInfo;
import com.mirito.wtkt.bean.ApplyTableInfo;
import com.mirito.wtkt.fragment.ApplyBasicFragment;
import com.mirito.wtkt.fragment.ApplyLoanFragment;
import com.mirito.wtkt.fragment.ApplyUploadFragment;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;
import com.mirito.wtkt.view.viewpager.TitleIndicator;
import com.mirito.wtkt.view.viewpager.ViewPagerCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApplyActivity extends BaseActivity {

    private static final String TAG = "ApplyActivity";

    private AppContext mAppContext;

    /**
     * Tab ids; they equal the pager positions because initData adds the tabs in this order.
     */
    public static final int BASICDATA = 0;

    public static final int LOANDATA = 1;

    public static final int UPLOADDATA = 2;

    //当前页面
    public static final int CURRENTPAGE = BASICDATA;

    //默认选择的tab
    protected int mCurrentTab = CURRENTPAGE;

    /**
     * The tab shown when the pager last came to rest; it stays -1 until initData sets it.
     */
    protected int mLastTab = -1;

    protected ArrayList<ApplyTableInfo> mTabs;

    protected TitleIndicator mIndicator;

    protected ViewPagerCompat mPager;

    protected ApplyFragmentPageAdapter myAdapter;

    private ApplyBasicFragment mApplyBasicFragment;

    private ApplyLoanFragment mApplyLoanFragment;

    private ApplyUploadFragment mApplyUploadFragment;

    /**
     * Read from the intent; it is 0 when the extra is absent.
     */
    private long agencId;

    private String agencName;

    //标的 id
    public String bidId;

    //基本资料是否填写完整，且保存过
    public boolean isBasicFinish = false;
    //贷款需求是否填写完整，且保存过
    public boolean isLoanFinish = false;
    //影像资料上传是否完成
    public boolean isUploadFinish = true;

    private String userId;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_apply);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.apply), null);
        mIndicator = (TitleIndicator) findViewById(R.id.pagerindicator_apply);
        mPager = (ViewPagerCompat) findViewById(R.id.viewpager_apply);
    }

    @Override
    protected void initData() {
        MobclickAgent.openActivityDurationTrack(false);

        mAppContext = (AppContext) getApplicationContext();
        Intent intent = getIntent();
        // The id defaults to 0 and the name may be null when the extras are absent; both go only
        // to the loan fragment.
        agencId = intent.getLongExtra(mAppContext.AGENC_ID, 0);
        agencName = intent.getStringExtra(mAppContext.AGENC_NAME);

        mApplyBasicFragment = ApplyBasicFragment.newInstance();
        mApplyLoanFragment = ApplyLoanFragment.newInstance(agencName, agencId);
        mApplyUploadFragment = ApplyUploadFragment.newInstance();

        mTabs = new ArrayList<>(3);
        mTabs.add(new ApplyTableInfo(BASICDATA, getString(R.string.basic_data), mApplyBasicFragment));
        mTabs.add(new ApplyTableInfo(LOANDATA, getString(R.string.loan_data), mApplyLoanFragment));
        mTabs.add(new ApplyTableInfo(UPLOADDATA, getString(R.string.upload_data), mApplyUploadFragment));

        mCurrentTab = CURRENTPAGE;
        myAdapter = new ApplyFragmentPageAdapter(this, getSupportFragmentManager(), mTabs);
        mPager.setAdapter(myAdapter);
        // Keeps every tab alive off screen, so each fragment keeps its views and the flags that
        // onPageSelected reads.
        mPager.setOffscreenPageLimit(mTabs.size());

        // The indicator is bound to the same tab list and pager, starting on the same tab.
        mIndicator.init(mCurrentTab, mTabs, mPager);
        mPager.setCurrentItem(mCurrentTab);
        mLastTab = mCurrentTab;
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));
        mPager.setPageMarginDrawable(R.color.app_bg);

        getApplyData();
    }

    /**
     * Requires a signed-in user; otherwise it only shows a toast and sends no request, so the
     * fragments stay empty.
     */
    private void getApplyData() {
        if (mAppContext.getUserInfo() != null) {
            userId = mAppContext.getUserInfo().getUserId();
            showProgressDialog(getString(R.string.send_net_data), false);
            Map<String, Object> params = new HashMap<>();
            params.put("opt", NetAddressUtils.GET_APPLY_MSG_OPT);
            params.put("user_id", userId);
            // The sign is added last, so it is computed over opt and user_id only.
            params.put("sign", NetAddressUtils.getSign(params));
            JSONObject jsonObject = new JSONObject(params);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    "https://203.0.113.10:19780/edu/app/services", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    closeProgressDialog();
                    int result = response.optInt(NetAddressUtils.ERROR);
                    if (result == NetAddressUtils.SUCCESSCODE) {
                        LogUtil.i(TAG, "======获取申请资料======成功==" + response);
                        // The whole response is parsed into one ApplyInfo, and the same object
                        // goes to all three fragments.
                        ApplyInfo applyInfo = mAppContext.mGson.fromJson(response.toString(), ApplyInfo.class);
                        mApplyBasicFragment.initApplyData(applyInfo);
                        mApplyLoanFragment.initBidData(applyInfo);
                        mApplyUploadFragment.initApplyImgData(applyInfo);
                    } else {
                        // On a failure code, as on a network error, it only logs; the screen stays
                        // usable with empty fields.
                        LogUtil.i(TAG, "======获取申请资料======失败==" + response.optString("msg"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    closeProgressDialog();
                    LogUtil.e(TAG, "======获取申请资料======失败===网络错误==" + arg0.getMessage());
                }
            });
            request.setShouldCache(false);
            VolleyUtil.mRequestQueue.add(request);

        } else {
            showToast("请重新登录");
        }
    }

    @Override
    protected void setListener() {
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Converts the page position into a pixel offset for the indicator; with width
                // 1080, margin 20, position 1 and 300 pixels scrolled, it passes (1080 + 20) * 1 +
                // 300 = 1400.
                mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin()) * position + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // At this point mCurrentTab still holds the tab being left, so completeness is
                // judged for that tab rather than the newly selected one; mCurrentTab is updated
                // only at the end.
                mIndicator.onSwitched(position);

                //用于判断前一个tab 是否完成
                if (mCurrentTab == BASICDATA) {
                    // Basic data counts as complete only when all three sections have been saved.
                    if (mApplyBasicFragment.isPersonalKept && mApplyBasicFragment.isJobKept && mApplyBasicFragment.isFamilyKept) {
                        isBasicFinish = true;
                    } else {
                        isBasicFinish = false;
                    }
                    mIndicator.updateChildTips(mCurrentTab, isBasicFinish);
                } else if (mCurrentTab == LOANDATA) {
                    // Loan completion uses the public flag as it currently stands, with no
                    // fragment check here.
                    mIndicator.updateChildTips(mCurrentTab, isLoanFinish);
                } else if (mCurrentTab == UPLOADDATA) {
                    // Upload counts as complete only when the front, back and handheld ID images
                    // are all uploaded; isUploadFinish starts true but is recalculated here each
                    // time this tab is left.
                    if (mApplyUploadFragment.isIdFrontImgUpload && mApplyUploadFragment.isIdBackImgUpload && mApplyUploadFragment.isIdHandheldImgUpload) {
                        isUploadFinish = true;
                    } else {
                        isUploadFinish = false;
                    }
                    mIndicator.updateChildTips(mCurrentTab, isUploadFinish);
                }
                mCurrentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // mLastTab moves only once scrolling has stopped.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mLastTab = mCurrentTab;
                }
            }
        });
    }

    /**
     * 向tab添加Info
     *
     * @param info
     */
    public void addTabInfo(ApplyTableInfo info) {
        // The offscreen limit was set from the tab count in initData and is not raised here.
        mTabs.add(info);
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null after onDestroy has cleared mTabs, or when no tab has the id.
     */
    protected ApplyTableInfo getFragmentById(int id) {
        if (mTabs == null) {
            return null;
        }

        int size = mTabs.size();
        for (int i = 0; i < size; i++) {
            ApplyTableInfo info = mTabs.get(i);
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * 根据tab的id跳转到相应的tab
     *
     * @param tabid
     */
    public void navigate(int tabid) {
        // Searches by id rather than position; if two tabs share an id, the last match wins.
        int size = mTabs.size();
        for (int i = 0; i < size; i++) {
            ApplyTableInfo info = mTabs.get(i);
            if (info.getId() == tabid) {
                mPager.setCurrentItem(i);
            }
        }
    }

    /**
     * 跳转到基本资料
     */
    public void jumpToBasicPage() {
        // The jump methods use fixed positions that match the order in which initData adds the
        // tabs.
        mPager.setCurrentItem(0);
    }

    /**
     * 跳转到贷款需求
     */
    public void jumpToLoanPage() {
        mPager.setCurrentItem(1);
    }

    /**
     * 跳转到影像资料上传
     */
    public void jumpToUploadPage() {
        mPager.setCurrentItem(2);
    }

    /**
     * 设置申请者数据不可编辑
     */
    public void setAllEnablefalse() {
        // Only the basic and loan fragments are locked; the upload fragment is left as it is.
        mApplyBasicFragment.refreshAllEnablefalse();
        mApplyLoanFragment.refreshAllEnablefalse();
    }

    @Override
    protected void onDestroy() {
        // The list is emptied and the adapter notified before it is detached, so the pager sees no
        // pages; the fields are then cleared before the base class runs.
        mTabs.clear();
        mTabs = null;
        myAdapter.notifyDataSetChanged();
        myAdapter = null;
        mPager.setAdapter(null);
        mPager = null;
        mIndicator = null;

        super.onDestroy();
    }
}
