/*
 * Lists search-history strings one per row, recycling row views through a holder kept in each
 * view's tag.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirito.wtkt.R;

public class SearchActivityHistoryListAdapter extends BaseAdapter {
	/**
	 * Starts as an empty array so a null argument gives zero rows instead of failing in getCount.
	 */
	private String[] date = new String[0];
	private Context context;

	public SearchActivityHistoryListAdapter(Context context, String[] date) {
		this.context = context;
		if (date != null) {
			// The caller's array is kept, not copied, so later edits to its elements show once the
			// list redraws.
			this.date = date;
		}
	}

	@Override
	public int getCount() {
		return date.length;
	}

	@Override
	public Object getItem(int position) {
		return date[position];
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchViewHolder holder;
		// Inflate and look up the TextView only for a new row; a recycled row already carries its
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_search_list_item, null);
			holder = new SearchViewHolder();
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}

		String str = date[position];
		holder.tvContent.setText(str);

		return convertView;
	}

	class SearchViewHolder {
		TextView tvContent;
	}

}
