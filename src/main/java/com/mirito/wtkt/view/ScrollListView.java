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
		super.onMeasure(widthMeasureSpec,
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// 未指定高度时列表只按一行测量，用这一行的高度乘以条目数得到完整高度
		int itemHeight = getMeasuredHeight()
				- (getListPaddingTop() + getListPaddingBottom() + getVerticalFadingEdgeLength() * 2);
		int height = getListPaddingTop() + getListPaddingBottom() + itemHeight * getCount();
		setMeasuredDimension(getMeasuredWidth(), height);
	}
}
