/*
 * Splits the bill list passed in the launching Intent into unpaid and paid bills and shows them as
 * two swipeable tabs. Each group goes to its own BillListFragment, and each fragment is wrapped in
 * an ApplyTableInfo with an id, a title and the fragment. The pager and the TitleIndicator are
 * kept in step: the page listener feeds scroll offsets and the selected page to the indicator.
 * mTabs is the one list shared by the adapter, the indicator and the id lookups.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.mirito.wtkt.adapter.ApplyFragmentPageAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.ApplyTableInfo;
import com.mirito.wtkt.bean.RepaymentBillBean;
import com.mirito.wtkt.fragment.BillListFragment;
import com.mirito.wtkt.view.viewpager.TitleIndicator;
import com.mirito.wtkt.view.viewpager.ViewPagerCompat;

import java.util.ArrayList;

/**
 * 还款记录（包含 未还款账单，已还款账单）
 */
public class RepaymentBillAllActivity extends BaseActivity {
    public static final int UNPAIDBILL = 0;
    public static final int PAIDBILL = 1;
    private static final String TAG ="RepaymentBillAllActivity" ;
    private String bidTitle;
    private AppContext mAppContext;

    protected TitleIndicator mIndicator;//标题头
    protected ViewPagerCompat mPager;
    protected ArrayList<ApplyTableInfo> mTabs;
    protected ApplyFragmentPageAdapter myAdapter;

    private BillListFragment mBillUnPaidListFragment;//未还款页面
    private BillListFragment mBillPaidListFragment;//已还款页面
    public static final int CURRENTPAGE=0;
    private ArrayList<RepaymentBillBean> bids;
    private ArrayList<RepaymentBillBean> repaidBills;
    private ArrayList<RepaymentBillBean> unRepaidBills;

    protected  int mCurrentTab=0;
    protected  int mLastTab=-1;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_apply);

    }

    @Override
    protected void initView() {
        initTitleBar( true,getString(R.string.see_all_bills),null);
        mIndicator=(TitleIndicator)findViewById(R.id.pagerindicator_apply);
        mPager=(ViewPagerCompat)findViewById(R.id.viewpager_apply);

    }

    @Override
    protected void initData() {
        MobclickAgent.openActivityDurationTrack(false);

        mAppContext=(AppContext)getApplicationContext();
        bidTitle=getIntent().getStringExtra(mAppContext.BID_TITLE);
        // The Intent must carry this list; if the extra is missing, bids is null and size() below
        // throws.
        bids=(ArrayList<RepaymentBillBean>)getIntent().getSerializableExtra(mAppContext.BID_ALL_BILLS);
        unRepaidBills=new ArrayList<>();
        repaidBills=new ArrayList<>();
        int size=bids.size();
        for(int i=0;i<size;i++){
            RepaymentBillBean bill=bids.get(i);
            // Only status -1 counts as unpaid; every other value, 0 included, goes to the paid
            // tab. Example: statuses [-1, 1, -1] give 2 unpaid bills and 1 paid bill.
            if(bill.getStatus()==-1){
                unRepaidBills.add(bill);
            }else{
                repaidBills.add(bill);
            }
        }
        mBillUnPaidListFragment=BillListFragment.newInstance(UNPAIDBILL,bidTitle,unRepaidBills);
        mBillPaidListFragment=BillListFragment.newInstance(PAIDBILL,bidTitle,repaidBills);

        // The order of adding sets the page positions: unpaid is page 0 and paid is page 1, which
        // match their ids.
        mTabs = new ArrayList<>(2);
        mTabs.add(new ApplyTableInfo(UNPAIDBILL,getString(R.string.unpaid_bill), mBillUnPaidListFragment));
        mTabs.add(new ApplyTableInfo(PAIDBILL,getString(R.string.paid_bill), mBillPaidListFragment));

        mCurrentTab=0;

        myAdapter=new ApplyFragmentPageAdapter(this,getSupportFragmentManager(), mTabs);
        mPager.setAdapter(myAdapter);
        // The limit equals the tab count, so both fragments stay alive while the user swipes
        // between them.
        mPager.setOffscreenPageLimit(mTabs.size());
        mIndicator.init(mCurrentTab, mTabs, mPager);

        mPager.setCurrentItem(mCurrentTab);
        mLastTab = mCurrentTab;
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));
        mPager.setPageMarginDrawable(R.color.app_bg);
    }

    @Override
    protected void setListener() {
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                // Turns page index and offset into a total pixel scroll. Example: width 1080,
                // margin 20, position 1, offset 300 gives (1080 + 20) * 1 + 300 = 1400.
                mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin()) * position + positionOffsetPixels);

            }
            @Override
            public void onPageSelected(final int position) {
                mIndicator.onSwitched(position);
                mCurrentTab=position;

            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                // mLastTab is updated only once scrolling settles, so during a swipe it still
                // holds the tab where the gesture began.
                if (state == ViewPager.SCROLL_STATE_IDLE) { // 滑动停止
                    mLastTab = mCurrentTab;
                }
            }

        });
    }
    /**
     * Appends a tab at the end of the pager; its page index is its place in mTabs, not its id.
     */
    public void addTabInfo(ApplyTableInfo tableInfo) {
        mTabs.add(tableInfo);
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search by id. Returns null when no tab matches or when mTabs is null, as it is after
     * onDestroy.
     */
    protected ApplyTableInfo getFragmentById(final int id) {
        if (mTabs == null) {
            return null;
        }

        final int count = mTabs.size();
        for (int i = 0; i < count; i++) {
            final ApplyTableInfo tableInfo = mTabs.get(i);
            if (tableInfo.getId() == id) {
                return tableInfo;
            }
        }

        return null;
    }
    /**
     * There is no break, so with duplicate ids the last match wins; an unknown id leaves the page
     * unchanged.
     */
    public void navigate(final int id) {

        final int count = mTabs.size();
        for (int i = 0; i < count; i++) {
            final ApplyTableInfo tableInfo = mTabs.get(i);
            if (tableInfo.getId() == id) {
                mPager.setCurrentItem(i);
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Empties the tab list and tells the adapter before detaching it from the pager, then
        // drops the view references.
        mTabs.clear();
        mTabs=null;
        myAdapter.notifyDataSetChanged();
        myAdapter=null;
        mPager.setAdapter(null);
        mPager=null;
        mIndicator=null;
        super.onDestroy();
    }
}
