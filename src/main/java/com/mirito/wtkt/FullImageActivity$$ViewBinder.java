/*
 * Looks up the required viewPager view and stores it in the activity's field during bind; unbind
 * sets that field back to null.
 */
package com.mirito.wtkt;

import android.view.View;

import butterknife.ButterKnife;

public class FullImageActivity$$ViewBinder<T extends FullImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
  }
}
