/*
 * A ListView for the pull-to-refresh layout that never allows pulling down and allows pulling up,
 * to load more. Pulling up is allowed when the list is empty, or when the last item is visible and
 * its bottom edge lies within the measured height.
 */
package com.mirito.wtkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.jingchen.pulltorefresh.pullableview.Pullable;

public class PullUpListView extends ListView implements Pullable {

	public PullUpListView(Context context) {
		super(context);
	}

	public PullUpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullUpListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return false;
	}

	@Override
	public boolean canPullUp() {
		// getChildAt counts only visible rows, so with positions 5 to 9 on screen the last row is
		// child 9 - 5 = 4.
		if (getCount() == 0) {
			// 没有item的时候也可以上拉加载
			return true;
		} else if (getLastVisiblePosition() == (getCount() - 1)) {
			// 滑到底部了
			if (getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
					&& getChildAt(
							getLastVisiblePosition() - getFirstVisiblePosition())
							.getBottom() <= getMeasuredHeight())
				return true;
		}
		return false;
	}

}
