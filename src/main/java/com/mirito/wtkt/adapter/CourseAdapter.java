/*
 * Binds a list of CourseBean objects to course rows showing title, school name, minimum and full
 * monthly payment, city, rank score and a rounded cover image. Rows are inflated once and then
 * reused through a ViewHolder that caches the seven child views, so findViewById runs only for new
 * rows. A null list passed to the constructor leaves the default empty list in place, so the list
 * view shows no rows.
 */
package com.mirito.wtkt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.wtkt.R;
import com.mirito.wtkt.bean.CourseBean;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.ArrayList;

/**
 * 课程列表Adapter
 */
public class CourseAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced by the caller's list when that is not null; as the reference is kept, later changes
     * to it appear after notifyDataSetChanged.
     */
    private ArrayList<CourseBean> mCoursesList = new ArrayList<>();

    public CourseAdapter(Context context, ArrayList<CourseBean> courses) {
        this.context = context;
        if (courses != null) {
            this.mCoursesList = courses;
        }
    }

    @Override
    public int getCount() {
        return mCoursesList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCoursesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_filter_course_item, null);
            holder = new ViewHolder();
            holder.tvCourseTitle = (TextView) convertView.findViewById(R.id.tv_course_title);
            holder.tvAgencyName = (TextView) convertView.findViewById(R.id.tv_agency_name);
            holder.tvMonthlyPayMin = (TextView) convertView.findViewById(R.id.tv_pay_monthly_min);
            holder.tvMonthlyPayMax = (TextView) convertView.findViewById(R.id.tv_pay_monthly_max);
            holder.ivCourseImg = (ImageView) convertView.findViewById(R.id.riv_course_img);
            holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
            holder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CourseBean course = mCoursesList.get(position);

        // A null entry skips binding, so the row keeps whatever the reused view last displayed.
        if (course != null) {
            holder.tvCourseTitle.setText(course.getClassName());
            holder.tvAgencyName.setText(course.getSchoolName());
            // Both amounts get the full-width yuan sign in front, e.g. a minimum of 300 shows as
            // ￥300; these concatenations are what the SetTextI18n suppression covers.
            holder.tvMonthlyPayMin.setText("￥" + course.getMinLearnAmount());
            holder.tvMonthlyPayMax.setText("￥" + course.getLearnAmount());
            holder.tvLocation.setText(course.getCityName());
            holder.tvScore.setText(String.valueOf(course.getRank()));

            //课程封面
            VolleyUtil.loadRoundImage(course.getImgUrl(), holder.ivCourseImg, R.drawable.ic_default_184);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvCourseTitle;
        TextView tvAgencyName;
        TextView tvMonthlyPayMin;
        TextView tvMonthlyPayMax;
        ImageView ivCourseImg;
        TextView tvLocation;
        TextView tvScore;
    }
}
