/*
 * Builds one row per second-level subject, each with a title bar and a grid of its third-level
 * subjects. Tapping the bar toggles the grid's visibility and the arrow icon. Tapping a grid item
 * opens FilterActivity with that subject's id, grade and name, plus the first-level id given at
 * construction.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirito.wtkt.FilterActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.bean.CourseTypeBean;

import java.util.ArrayList;

/**
 * CategoryActivity 中二级科目的列表：每行是二级科目和它的三级科目，点三级科目进入筛选页
 */
public class CategorySonListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CourseTypeBean> mCoursesTypeListList = new ArrayList<>();
	/**
	 * The first-level id passed on every filter launch; it is 0 when the three-argument
	 * constructor is used.
	 */
	private long mParentId;

	public CategorySonListAdapter(Context context, ArrayList<CourseTypeBean> list, int type) {
		this(context, list, type, 0);
	}

	/** parentId：一级科目的 id，筛选页用它选中一级科目 */
	public CategorySonListAdapter(Context context, ArrayList<CourseTypeBean> list, int type, long parentId) {
		mContext = context;
		if (list != null) {
			mCoursesTypeListList = list;
		}
		mParentId = parentId;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filter_son_subject, null);
		}
		RelativeLayout rlThirdSub = (RelativeLayout) convertView.findViewById(R.id.rl_third_subject);
		TextView tvSecondSubName = (TextView) convertView.findViewById(R.id.tv_second_subject);
		final GridView gvThirdSubName = (GridView) convertView.findViewById(R.id.gv_third_subject);
		final ImageView ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);

		CourseTypeBean courseTypeBean = mCoursesTypeListList.get(position);
		tvSecondSubName.setText(courseTypeBean.getName());
		final ArrayList<CourseTypeBean.Junior> juniorList = courseTypeBean.getJuniorList();
		// A new grid adapter is set on every getView call, recycled rows included, so the grid
		// shows this row's third-level subjects.
		gvThirdSubName.setAdapter(new CategoryThirdSubAdapter(mContext, juniorList, 2));
		// The listeners are attached again on every getView call, so the grid, arrow and list they
		// capture belong to the current row.
		rlThirdSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// GONE means collapsed, so the grid expands and shows the down arrow; any other
				// state collapses it and shows the up arrow.
				if (gvThirdSubName.getVisibility() == View.GONE) {
					gvThirdSubName.setVisibility(View.VISIBLE);
					ivArrow.setImageResource(R.drawable.ic_down_arrow);
				} else {
					gvThirdSubName.setVisibility(View.GONE);
					ivArrow.setImageResource(R.drawable.ic_up_arrow);
				}
			}
		});
		gvThirdSubName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Here position is the grid cell, which shadows the row's position, so juniorList
				// is indexed by the tapped cell.
				CourseTypeBean.Junior junior = juniorList.get(position);
				Intent intent = new Intent(mContext, FilterActivity.class);
				intent.putExtra("categoryId", junior.getId());
				intent.putExtra("firstGradeCategoryId", mParentId);
				intent.putExtra("gradeId", junior.getGradeId());
				intent.putExtra("categoryTitle", junior.getName());
				// Every launch from this list sends selectedContentListType as 1.
				intent.putExtra("selectedContentListType", 1);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
