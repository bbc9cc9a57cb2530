/*
 * Pages a ViewPager through a list of tabs; each ApplyTableInfo gives both the fragment and the
 * page title.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mirito.wtkt.bean.ApplyTableInfo;

import java.util.ArrayList;

/**
 * 标签页的页面
 */
public class ApplyFragmentPageAdapter extends FragmentPagerAdapter {

	private ArrayList<ApplyTableInfo> tabs;

	/**
	 * tabs must not be null, since getCount reads its size.
	 */
	public ApplyFragmentPageAdapter(Context context, FragmentManager fm, ArrayList<ApplyTableInfo> tabs) {
		super(fm);
		this.tabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		return tabs.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabs.get(position).getName();
	}
}
