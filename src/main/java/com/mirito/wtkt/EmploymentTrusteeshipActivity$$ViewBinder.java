/*
 * Wires EmploymentTrusteeshipActivity to its layout. bind looks up each view by id, stores four of
 * them in the activity's fields and attaches click handlers that forward to the activity's
 * methods. unbind clears the same four fields. bind must run after the layout is set, because
 * every lookup is required.
 */
package com.mirito.wtkt;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class EmploymentTrusteeshipActivity$$ViewBinder<T extends EmploymentTrusteeshipActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws rather than returning null when the id is absent, and the
    // description string goes into that error message.
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.ll_loading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
    view = finder.findRequiredView(source, R.id.ll_loading_success, "field 'll_loading_success'");
    target.ll_loading_success = finder.castView(view, R.id.ll_loading_success, "field 'll_loading_success'");
    view = finder.findRequiredView(source, R.id.ll_loading_faile, "field 'll_loading_faile' and method 'loading_faileclick'");
    target.ll_loading_faile = finder.castView(view, R.id.ll_loading_faile, "field 'll_loading_faile'");
    // The same view is both a field and the retry button. The debouncing listener ignores further
    // clicks until the view's next posted frame, so a quick double tap triggers one retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loading_faileclick();
      }
    });
    view = finder.findRequiredView(source, R.id.zhanqi_layout, "field 'zhanqi_layout'");
    target.zhanqi_layout = finder.castView(view, R.id.zhanqi_layout, "field 'zhanqi_layout'");
    view = finder.findRequiredView(source, R.id.employmentInfo_layout, "method 'employmentInfo_layout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.employmentInfo_layout();
      }
    });
    view = finder.findRequiredView(source, R.id.delay_layout, "method 'delay_layout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delay_layout();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_title_left, "method 'reBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reBack();
      }
    });
  }

  /**
   * Only the four field references are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.ll_loading = null;
    target.ll_loading_success = null;
    target.ll_loading_faile = null;
    target.zhanqi_layout = null;
  }
}
