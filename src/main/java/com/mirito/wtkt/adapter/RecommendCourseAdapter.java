/*
 * Shows recommended courses as list rows. Each row carries the class title, the school name, the
 * city, two amounts prefixed with a yen sign and a rounded course image loaded through VolleyUtil.
 * Rows reuse recycled views through a tagged holder, and the item id is simply the list position.
 */
package com.mirito.wtkt.adapter;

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

public class RecommendCourseAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CourseBean> mCoursesList;

    public RecommendCourseAdapter(Context context,  ArrayList<CourseBean> mCoursesList) {
        this.context = context;
        this.mCoursesList= mCoursesList;
    }

    @Override
    public int getCount() {
        // No null check, so the list passed to the constructor must be non-null or this throws
        // when the list is measured.
        return  mCoursesList.size();
    }

    @Override
    public Object getItem(int position) {
        return  mCoursesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids follow list order rather than course
        // identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hodler;
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered; a recycled row gets its
            // holder back from the tag.
            convertView = View.inflate(context, R.layout.fragment_home_course_item, null);
            hodler = new ViewHolder();
            hodler.tvCourseTitle = (TextView) convertView.findViewById(R.id.tv_course_title);
            hodler.tvAgencyName = (TextView) convertView.findViewById(R.id.tv_agency_name);
            hodler.tvMonthlyPayMin = (TextView) convertView.findViewById(R.id.tv_pay_monthly_min);
            hodler.tvMonthlyPayMax = (TextView) convertView.findViewById(R.id.tv_pay_monthly_max);
            hodler.ivCourseImg = (ImageView) convertView.findViewById(R.id.riv_course_img);
            hodler.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }
        CourseBean mCourse = mCoursesList.get(position);
        if (mCourse != null) {
            hodler.tvCourseTitle.setText(mCourse.getClassName());
            hodler.tvAgencyName.setText(mCourse.getSchoolName());
            hodler.tvLocation.setText(mCourse.getCityName());
            // The minimum and full learn amounts are shown as plain concatenations, so a value of
            // 1200 appears as the yen sign followed by 1200, with no extra formatting.
            hodler.tvMonthlyPayMin.setText("￥"+mCourse.getMinLearnAmount());
            hodler.tvMonthlyPayMax.setText("￥"+mCourse.getLearnAmount());
            // The image URL is handed to VolleyUtil.loadRoundImage along with a default drawable
            // resource, which is called again on every bind because the image view may be
            // recycled.
            VolleyUtil.loadRoundImage(mCourse.getImgUrl(),hodler.ivCourseImg,R.drawable.ic_default_184);
        }
        return convertView;
    }

    /**
     * Non-static inner holder caching the six row views looked up at inflation time.
     */
    class ViewHolder {
        TextView tvCourseTitle;
        TextView tvAgencyName;
        TextView tvLocation;
        TextView tvMonthlyPayMin;
        TextView tvMonthlyPayMax;
        ImageView ivCourseImg;
    }
}
