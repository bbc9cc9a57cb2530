/*
 * Replacement for the SmartRefreshLayout library under its renamed package (no published artifact
 * has this name). It wraps a scrolling view: pulled down at its top it refreshes, pulled up at its
 * end it loads more until told there is no more data. The gesture is the one of the pull-to-refresh
 * replacement beside it.
 */
package com.amberwhitesky.smartrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amberwhitesky.smartrefresh.api.RefreshLayout;
import com.amberwhitesky.smartrefresh.listener.OnRefreshLoadMoreListener;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

public class SmartRefreshLayout extends PullToRefreshLayout implements RefreshLayout {

    private boolean noMoreData;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshLoadMoreListener(final OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                listener.onRefresh(SmartRefreshLayout.this);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                listener.onLoadMore(SmartRefreshLayout.this);
            }
        });
    }

    @Override
    protected boolean canPullDown() {
        View content = content();
        return content != null && !content.canScrollVertically(-1);
    }

    @Override
    protected boolean canPullUp() {
        View content = content();
        return !noMoreData && content != null && !content.canScrollVertically(1);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public void finishRefresh() {
        refreshFinish(SUCCEED);
    }

    @Override
    public void finishLoadMore() {
        loadmoreFinish(SUCCEED);
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }
}
