/*
 * Feeds a grid of third-level subject names taken from a list of CourseTypeBean.Junior items,
 * reusing each cell through a ViewHolder. When the adapter is built with type 1, the cell whose id
 * equals the category id held by the application-wide AppContext gets the selected background and
 * yellow text. Every other cell, and every cell for any other type, gets the plain background and
 * black text. The constructor requires a Context that is a BaseActivity whose application object
 * is an AppContext.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirito.wtkt.BaseActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.CourseTypeBean;

import java.util.ArrayList;

public class CategoryThirdSubAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Only the value 1 turns on highlighting of the current category in getView.
     */
    private int type;
    /**
     * Starts as an empty list, so getCount returns 0 when the constructor gets null; a non-null
     * list is stored by reference, so the caller's later changes show after notifyDataSetChanged.
     */
    private ArrayList<CourseTypeBean.Junior> juniorList = new ArrayList<>();
    private AppContext mAppContext;
    private long mCategoryId;

    public CategoryThirdSubAdapter(Context context, ArrayList<CourseTypeBean.Junior> juniors, int type) {
        this.mContext = context;
        this.type = type;
        if (juniors != null) {
            this.juniorList = juniors;
        }
        // Casts the context to BaseActivity, so any other kind of Context throws
        // ClassCastException here.
        mAppContext = (AppContext) ((BaseActivity) context).getApplicationContext();
    }

    @Override
    public int getCount() {
        return juniorList.size();
    }

    @Override
    public Object getItem(int position) {
        return juniorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_subject, null);
            holder = new ViewHolder();
            holder.tvThirdSubject = (TextView) convertView.findViewById(R.id.tv_third_subject);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CourseTypeBean.Junior juniors = juniorList.get(position);
        // The id is read from AppContext at bind time, so a redraw reflects whatever category the
        // application holds then; both branches set background and colour because a reused cell
        // may still carry the highlighted look of another position.
        if (type == 1 && mAppContext.getCategoryId() == juniors.getId()) {
            convertView.setBackgroundResource(R.drawable.subject_select_shape);
            holder.tvThirdSubject.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_yellow));
        } else {
            convertView.setBackgroundResource(R.drawable.subject_gridview_bg);
            holder.tvThirdSubject.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_black));
        }
        holder.tvThirdSubject.setText(juniors.getName());
        return convertView;
    }

    class ViewHolder {
        TextView tvThirdSubject;
    }

    public void setCategoryId(long categoryId) {
        this.mCategoryId = categoryId;
    }
}
