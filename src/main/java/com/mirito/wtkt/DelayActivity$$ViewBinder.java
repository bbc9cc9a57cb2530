/*
 * Wires DelayActivity's views to its fields and click handlers. bind looks up each view by id in
 * source and fails if a required view is absent. It casts each found view into the matching field
 * of the target. For handler views it installs a DebouncingOnClickListener that calls the named
 * target method. unbind clears the five view fields so the activity no longer holds them, while
 * the click listeners stay attached to the views.
 */
package com.mirito.wtkt;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class DelayActivity$$ViewBinder<T extends DelayActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One variable is reused for every lookup, so each listener is set before view is
        // reassigned to the next id.
        View view;
        // The description string is what appears in the error raised when the id is not found in
        // source.
        view = finder.findRequiredView(source, R.id.delay_text, "field 'delay_text'");
        target.delay_text = finder.castView(view, R.id.delay_text, "field 'delay_text'");
        view = finder.findRequiredView(source, R.id.title_text, "field 'title_text'");
        target.title_text = finder.castView(view, R.id.title_text, "field 'title_text'");
        // This view is both stored in a field and given a click handler, hence the combined
        // description.
        view = finder.findRequiredView(source, R.id.employmentInfo_layout, "field 'employmentInfo_layout' and method 'employmentInfo_layout'");
        target.employmentInfo_layout = finder.castView(view, R.id.employmentInfo_layout, "field 'employmentInfo_layout'");
        // Debouncing drops a click that arrives before the previous one has been dispatched, so a
        // fast double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.employmentInfo_layout();
            }
        });
        view = finder.findRequiredView(source, R.id.commit_btn, "field 'commit_btn' and method 'commit_btn'");
        target.commit_btn = finder.castView(view, R.id.commit_btn, "field 'commit_btn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.commit_btn();
            }
        });
        view = finder.findRequiredView(source, R.id.right, "field 'right'");
        target.right = finder.castView(view, R.id.right, "field 'right'");
        // delay_layout and rl_title_left get handlers but no fields, so unbind has nothing to
        // clear for them.
        view = finder.findRequiredView(source, R.id.delay_layout, "method 'delay_layout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.delay_layout();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_title_left, "method 'reBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.reBack();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.delay_text = null;
        target.title_text = null;
        target.employmentInfo_layout = null;
        target.commit_btn = null;
        target.right = null;
    }
}
