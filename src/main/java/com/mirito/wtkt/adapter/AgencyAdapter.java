/*
 * Fills a list with one row per agency, showing its name, city, rank and an image that VolleyUtil
 * loads with a default drawable.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.wtkt.R;
import com.mirito.wtkt.bean.AgencyBean;
import com.mirito.wtkt.net.VolleyUtil;

import java.util.ArrayList;

/**
 * 机构列表Adapter
 */
public class AgencyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so a null list gives zero rows; otherwise the caller's list is used directly.
	 */
	private ArrayList<AgencyBean> mAgencyList = new ArrayList<>();

	public AgencyAdapter(Context context, ArrayList<AgencyBean> agencies) {
		this.context = context;
		if (agencies != null) {
			this.mAgencyList = agencies;
		}
	}

	@Override
	public int getCount() {
		return mAgencyList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAgencyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when one is given, so every field below is rewritten for each
		// position.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fragment_filter_agency_item, null);
		}
		// Rank is passed through String.valueOf because an int given to setText is taken as a
		// string resource id.
		AgencyBean agency = mAgencyList.get(position);
		((TextView) convertView.findViewById(R.id.tv_agency_name)).setText(agency.getAgencyName());
		((TextView) convertView.findViewById(R.id.tv_location)).setText(agency.getCityName());
		((TextView) convertView.findViewById(R.id.tv_score)).setText(String.valueOf(agency.getRank()));
		VolleyUtil.loadImage(agency.getImageUrl(), (ImageView) convertView.findViewById(R.id.riv_course_img),
				R.drawable.ic_default_184);
		return convertView;
	}
}
