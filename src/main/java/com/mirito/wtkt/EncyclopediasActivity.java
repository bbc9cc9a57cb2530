/*
 * Hosts two pages, an introduction and common questions, in a ViewPager linked to a
 * TitleIndicator, and opens on the questions page. The pager's listener feeds scroll offsets and
 * selections to the indicator and tracks the current and last tab. navigate and getFragmentById
 * look tabs up by their id rather than by their position.
 */
package com.mirito.wtkt;

import android.support.v4.view.ViewPager;

import com.mirito.wtkt.adapter.ApplyFragmentPageAdapter;
import com.mirito.wtkt.bean.ApplyTableInfo;
import com.mirito.wtkt.fragment.CommonQuestionFragment;
import com.mirito.wtkt.fragment.SynopsisFragment;
import com.mirito.wtkt.view.viewpager.TitleIndicator;
import com.mirito.wtkt.view.viewpager.ViewPagerCompat;

import java.util.ArrayList;

/**
 * 百科
 */
public class EncyclopediasActivity extends BaseActivity
{

	private static final String TAG = "EncyclopediasActivity";
	public static final int PROFILES = 0;// 简介
	public static final int QUESTION = 1;// 常见问题
	public static final int CURRENTPAGE = 0;
	private SynopsisFragment mSynopsisFragment;
	private CommonQuestionFragment mCommonQuestionFragment;
	protected ArrayList<ApplyTableInfo> mTabs;
	protected TitleIndicator mIndicator;
	protected ViewPagerCompat mPager;
	protected ApplyFragmentPageAdapter myAdapter;
	protected int mCurrentTab = CURRENTPAGE;
	protected int mLastTab = -1;

	@Override
	protected void initConentView()
	{
		setContentView(R.layout.activity_apply);
	}

	@Override
	protected void initView()
	{
		initTitleBar(true, getString(R.string.platform_stats_encyclopedias),
				null);
		mIndicator = (TitleIndicator) findViewById(R.id.pagerindicator_apply);
		mPager = (ViewPagerCompat) findViewById(R.id.viewpager_apply);
	}

	@Override
	protected void initData()
	{
		mSynopsisFragment = SynopsisFragment.newInstance();
		mCommonQuestionFragment = CommonQuestionFragment.newInstance();
		mTabs = new ArrayList<ApplyTableInfo>(2);
		mTabs.add(new ApplyTableInfo(PROFILES,
				getString(R.string.zxl_synopsis), mSynopsisFragment));
		mTabs.add(new ApplyTableInfo(QUESTION,
				getString(R.string.common_question), mCommonQuestionFragment));
		// Opens on the questions tab, which is at position 1 because the tabs are added in id
		// order.
		mCurrentTab = QUESTION;
		myAdapter = new ApplyFragmentPageAdapter(this,
				getSupportFragmentManager(), mTabs);
		mPager.setAdapter(myAdapter);
		// A limit equal to the tab count keeps every page alive while it is off screen.
		mPager.setOffscreenPageLimit(mTabs.size());
		mIndicator.init(mCurrentTab, mTabs, mPager);
		mPager.setCurrentItem(mCurrentTab);
		mLastTab = mCurrentTab;
		mPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.page_margin_width));
		mPager.setPageMarginDrawable(R.color.app_bg);
	}

	@Override
	protected void setListener()
	{
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels)
			{
				// Absolute scroll offset across the pages: a width of 1080, a margin of 20,
				// position 1 and 300 px give 1100 * 1 + 300 = 1400.
				mIndicator.onScrolled((mPager.getWidth() + mPager
						.getPageMargin()) * position + positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position)
			{
				mIndicator.onSwitched(position);
				mCurrentTab = position;
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				if (state == ViewPager.SCROLL_STATE_IDLE)
				{
					// mLastTab catches up only once the pager settles, so during a drag it still
					// holds the tab the drag started from.
					mLastTab = mCurrentTab;
				}
			}
		});
	}

	public void addTabInfo(ApplyTableInfo table)
	{
		// The new tab is appended after the existing ones, and the adapter is told to refresh its
		// pages.
		mTabs.add(table);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Linear search by tab id; it returns the matching tab info, or null when mTabs is null or no
	 * tab matches.
	 */
	protected ApplyTableInfo getFragmentById(int id)
	{
		ApplyTableInfo applyTableInfo = null;
		if (mTabs == null)
		{
			return null;
		}
		int size = mTabs.size();
		for (int i = 0; i < size; i++)
		{
			applyTableInfo = mTabs.get(i);
			if (applyTableInfo.getId() == id)
			{
				return applyTableInfo;
			}
		}
		return null;
	}

	/**
	 * index is a tab id, not a pager position; every tab is scanned, and a match moves the pager
	 * to that tab's position.
	 */
	public void navigate(int index)
	{
		int size = mTabs.size();
		for (int i = 0; i < size; i++)
		{
			if (mTabs.get(i).getId() == index)
			{
				mPager.setCurrentItem(i);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Tabs and adapter are released before super.onDestroy, and the adapter is notified after
		// the clear, so it sees an empty list.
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
