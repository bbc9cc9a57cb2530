/*
 * Replacement for the FlowLayout library (com.zhy:flowlayout-lib, not served): a FlowLayout of
 * tags from a TagAdapter. A tap selects a tag (one at a time) or clears it; a selected tag's view
 * is in the selected state.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds one child per adapter item and toggles selection on tap, keeping at most one tag
 * selected; the library's max_select attribute, which defaults to no limit, is not read here.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter adapter;
    private OnSelectListener onSelectListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                }
            });
            addView(tag);
        }
        showSelection();
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private void toggle(int position) {
        boolean select = !adapter.selected.contains(position);
        adapter.selected.clear();
        if (select) {
            adapter.selected.add(position);
        }
        showSelection();
        if (onSelectListener != null) {
            onSelectListener.onSelected(new HashSet<Integer>(adapter.selected));
        }
    }

    void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(adapter.selected.contains(i));
        }
    }

    public interface OnSelectListener {

        void onSelected(Set<Integer> selectPosSet);
    }
}
