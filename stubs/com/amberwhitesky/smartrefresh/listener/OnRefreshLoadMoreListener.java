/*
 * Replacement for the SmartRefreshLayout library under its renamed package (no published artifact
 * has this name): the refresh and load-more callbacks.
 */
package com.amberwhitesky.smartrefresh.listener;

import com.amberwhitesky.smartrefresh.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {

    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
