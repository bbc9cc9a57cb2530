/*
 * Replacement for the SmartRefreshLayout library under its renamed package (no published artifact
 * has this name): the layout as its listener sees it.
 */
package com.amberwhitesky.smartrefresh.api;

public interface RefreshLayout {

    void finishRefresh();

    void finishLoadMore();

    void setNoMoreData(boolean noMoreData);
}
