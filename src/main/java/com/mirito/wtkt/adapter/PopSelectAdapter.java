/*
 * Feeds a selection list from ApplyBasicBean entries while skipping a fixed number of leading
 * entries. The count, item lookup and row binding all shift positions by the same offset, so list
 * position 0 shows the first entry after the skipped ones. Each row shows only the entry's name.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirito.wtkt.R;
import com.mirito.wtkt.bean.ApplyBasicBean;

import java.util.ArrayList;

public class PopSelectAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ApplyBasicBean> educationsArrays;
    // 跳过列表开头的条目数
    private int cutdown;

    public PopSelectAdapter(Context context, int cutDown, ArrayList<ApplyBasicBean> educationsArrays) {
        this.context = context;
        this.cutdown = cutDown;
        this.educationsArrays = educationsArrays;
    }

    @Override
    public int getCount() {
        if (educationsArrays != null) {
            return educationsArrays.size()-cutdown;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Same offset as getView, so the item a caller receives matches the row that was tapped.
        return educationsArrays.get(position+cutdown);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids do not identify entries.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectViewHolder hodler;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_row_select, null);
            hodler = new SelectViewHolder();
            hodler.mTvName=(TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(hodler);
        } else {
            hodler = (SelectViewHolder) convertView.getTag();
        }
        // The row text comes from the shifted index, keeping the display in step with getCount and
        // getItem.
        hodler.mTvName.setText(educationsArrays.get(position+cutdown).getName());
        return convertView;
    }

    public static class SelectViewHolder {
        public TextView mTvName;
    }
}
