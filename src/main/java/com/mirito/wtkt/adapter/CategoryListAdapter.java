/*
 * Lists first-level subjects. The row at selectedPosition gets a white background and blue text;
 * the other rows get the normal background and black text.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirito.wtkt.R;
import com.mirito.wtkt.bean.CourseTypeBean;

import java.util.ArrayList;

/**
 * 一级科目列表；选中的一行白底蓝字
 */
public class CategoryListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CourseTypeBean> mCoursesTypeListList = new ArrayList<>();
	/**
	 * Defaults to 0, so the first row starts selected. setSelectedPosition only stores the index,
	 * so the list must be refreshed before the new selection is drawn.
	 */
	private int selectedPosition;

	public CategoryListAdapter(Context context, ArrayList<CourseTypeBean> list) {
		mContext = context;
		if (list != null) {
			mCoursesTypeListList = list;
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return mCoursesTypeListList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCoursesTypeListList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_category_list, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_category_name);
		name.setText(mCoursesTypeListList.get(position).getName());
		boolean selected = position == selectedPosition;
		// Both colours are set for every row, because a recycled view would otherwise keep the
		// selected style.
		convertView.setBackgroundColor(ContextCompat.getColor(mContext, selected ? R.color.white : R.color.app_normal_bg));
		name.setTextColor(ContextCompat.getColor(mContext, selected ? R.color.text_color_blue : R.color.text_color_black));
		return convertView;
	}
}
