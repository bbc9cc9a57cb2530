/*
 * Shows an adapter's items as a vertical stack of views, with no recycling and no scrolling of its
 * own.
 */
package com.mirito.wtkt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mirito.wtkt.adapter.LinearLayoutBaseAdapter;

/**
 * 不滚动的列表：把适配器的每一项依次加进来，可放在 ScrollView 里
 */
public class MyLinearLayoutForListView extends LinearLayout {

	public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(LinearLayoutBaseAdapter adapter) {
		// Each call rebuilds from scratch: old rows are removed, then getView(i) is called once
		// per item and the views are added in order. Changed data needs another setAdapter call to
		// appear.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i));
		}
	}
}
