/*
 * Binds the second-level course categories shown in FilterActivity: each row shows a category name
 * and a GridView of its Junior entries, with a header that shows or hides that grid. Tapping a
 * Junior entry stores its id in AppContext and posts a FilterCondition built from it to the
 * default EventBus. The constructor casts the context to FilterActivity, so the adapter must be
 * built with that activity.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirito.wtkt.FilterActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.CourseTypeBean;
import com.mirito.wtkt.bean.FilterCondition;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * FilterActivity中的副科目的ListView的适配器
 */
public class SubjectSonListAdapter extends BaseAdapter {
	private Context mContext;
	private AppContext mAppContext;
	/**
	 * Defaults to an empty list so a null argument yields no rows.
	 */
	private List<CourseTypeBean> mCoursesTypeListList = new ArrayList<CourseTypeBean>();
	private int selectedPosition;
	private View beSelectedItem;
	
	private int mVisiably;

	public SubjectSonListAdapter(Context context,
			ArrayList<CourseTypeBean> list) {
		mContext = context;
		if (list != null) {
			mCoursesTypeListList = list;
		}
		// Throws ClassCastException if the context is not a FilterActivity.
		mAppContext = (AppContext) ((FilterActivity) mContext)
				.getApplicationContext();

	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_filter_son_subject, null);
			holder = new CategoryViewHolder();
			holder.rlThirdSub = (RelativeLayout)convertView.findViewById(R.id.rl_third_subject);
			holder.tvSecondSubName = (TextView)convertView.findViewById(R.id.tv_second_subject);
			holder.gvThirdSubName = (GridView)convertView.findViewById(R.id.gv_third_subject);
			holder.ivArrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
			
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder)convertView.getTag();
		}

		CourseTypeBean courseTypeBean = mCoursesTypeListList.get(position);
		//将科目数据展示
		holder.tvSecondSubName.setText(courseTypeBean.getName());
		
		final ArrayList<CourseTypeBean.Junior> juniorList = courseTypeBean.getJuniorList();
		// A new grid adapter is built on every bind, so a recycled row always shows the Junior
		// entries of its current category.
		CategoryThirdSubAdapter categoryThirdSubAdapter = new CategoryThirdSubAdapter(mContext,
				juniorList ,1);
		holder.gvThirdSubName.setAdapter(categoryThirdSubAdapter);
		
		
		holder.rlThirdSub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click finds its views by position in the layout rather than through the
				// holder: the arrow must be child 1 of the clicked RelativeLayout and the grid
				// child 1 of its LinearLayout parent, so reordering the layout breaks these casts.
				ImageView ivArrow = (ImageView)((RelativeLayout)v).getChildAt(1);
				
				GridView gridView = (GridView)((LinearLayout)v.getParent()).getChildAt(1);
				//先判断是否显示
				if(gridView.getVisibility() == View.GONE){
					gridView.setVisibility(View.VISIBLE);
					ivArrow.setImageResource(R.drawable.ic_down_arrow);
				}else{
					gridView.setVisibility(View.GONE);
					ivArrow.setImageResource(R.drawable.ic_up_arrow);
				}
			}
			}
		);
		// Set on every bind so the click reads the juniorList of the category now in this row; the
		// inner position is the grid cell, not the list row.
		holder.gvThirdSubName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CourseTypeBean.Junior junior = juniorList.get(position);
				
				// The id goes into AppContext before the event is posted, so subscribers that read
				// AppContext during delivery see the new value.
				mAppContext.setCategoryId(junior.getId());
				FilterCondition filterCondition = new FilterCondition();
				filterCondition.setCategorieId(junior.getId());
				filterCondition.setGradeId(junior.getGradeId());
				filterCondition.setCategoryName(junior.getName());
				// Fills the condition with the Junior's id, grade id and name and sets search type
				// 3 before posting.
				filterCondition.setSearchType(3);
				EventBus.getDefault().post(filterCondition);
				
			}
		});
		
		return convertView;
		
	}

	class CategoryViewHolder {
		RelativeLayout rlThirdSub;
		TextView tvSecondSubName;
		GridView gvThirdSubName;
		ImageView ivArrow;
	}
}
