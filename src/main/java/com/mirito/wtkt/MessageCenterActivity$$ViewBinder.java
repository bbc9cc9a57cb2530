/*
 * Copies views from the inflated layout into the activity's bound fields and clears them again.
 * bind looks up each required view by id and casts it to the field's type, and unbind sets both
 * fields back to null.
 */
package com.mirito.wtkt;

import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import com.amberwhitesky.smartrefresh.SmartRefreshLayout;

public class MessageCenterActivity$$ViewBinder<T extends MessageCenterActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.recyclerView = (RecyclerView)finder.castView(finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'"), R.id.recyclerView, "field 'recyclerView'");
        target.refreshLayout = (SmartRefreshLayout)finder.castView(finder.findRequiredView(source, R.id.refreshLayout, "field 'refreshLayout'"), R.id.refreshLayout, "field 'refreshLayout'");
    }

    /**
     * After unbind, the activity's recyclerView and refreshLayout fields no longer point at views.
     */
    @Override
    public void unbind(T target) {
        target.recyclerView = null;
        target.refreshLayout = null;
    }
}
