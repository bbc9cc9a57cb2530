/*
 * Shows image paths in a grid with one extra cell at the end for adding an image. Images load
 * through Glide, and the add cell shows addText with a fixed icon.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mirito.wtkt.R;

import java.util.ArrayList;

/**
 * 证明图片的格子：前面是已有的图片，最后一格是添加按钮
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> images;
	private String addText;

	public GridViewAdapter(Context context, ArrayList<String> images, String addText) {
		this.context = context;
		this.images = images;
		this.addText = addText;
	}

	@Override
	public int getCount() {
		// One more than the image count, so an empty list still shows the add cell; images must
		// not be null.
		return images.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item and returns null; with 3 images, position 3 gives null.
		return position < images.size() ? images.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_grid_image, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
		TextView add = (TextView) convertView.findViewById(R.id.tv_add);
		// Both branches set the add label's visibility and the image, because a recycled cell may
		// have been the other kind.
		if (position < images.size()) {
			add.setVisibility(View.GONE);
			Glide.with(context).load(images.get(position)).into(image);
		} else {
			add.setVisibility(View.VISIBLE);
			add.setText(addText);
			image.setImageResource(R.drawable.ic_add_image);
		}
		return convertView;
	}
}
