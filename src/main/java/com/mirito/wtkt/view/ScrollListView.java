/*
 * A ListView that, nested in a ScrollView, reports its full height. The size is shifted right by
 * two because a MeasureSpec keeps its mode in the top two bits.
 */
package com.mirito.wtkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 解决listview和scrollview嵌套时只显示一条数据
 */
public class ScrollListView extends ListView {
	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 按最大高度测量，列表量出每一行和分隔线的高度之和，即完整高度
		super.onMeasure(widthMeasureSpec,
				View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
