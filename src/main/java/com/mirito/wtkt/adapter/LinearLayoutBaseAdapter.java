/*
 * Base adapter that keeps a list and leaves each subclass to build one view per position.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * MyLinearLayoutForListView 的适配器：每项一个视图
 */
public abstract class LinearLayoutBaseAdapter {

	private List<? extends Object> list;

	public LinearLayoutBaseAdapter(Context context, List<? extends Object> list) {
		this.list = list;
	}

	public int getCount() {
		// A null list reports zero items instead of throwing.
		return list == null ? 0 : list.size();
	}

	public abstract View getView(int position);
}
