/*
 * Builds a drop-down popup, full screen width and half the screen tall, listing the course name of
 * each bid. Item clicks go to the caller's listener, and the position it receives is the index
 * into the same bids list.
 */
package com.mirito.wtkt.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mirito.wtkt.bean.EmploymentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 从标题栏下弹出的标列表（课程名），点一项交给 onItemClickListener
 */
public class TopMiddlePopup extends PopupWindow {

	public TopMiddlePopup(Context context, int screenW, int screenH,
						  AdapterView.OnItemClickListener onItemClickListener,
						  List<EmploymentInfo.BidListBean> bids, int type) {
		super(context);
		List<String> names = new ArrayList<>();
		for (EmploymentInfo.BidListBean bid : bids) {
			names.add(bid.getCourse_name());
		}
		ListView listView = new ListView(context);
		listView.setBackgroundColor(0xFFFFFFFF);
		listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(onItemClickListener);
		setContentView(listView);
		setWidth(screenW);
		setHeight(screenH / 2);
		// Focusable plus outside-touchable lets the back key or a touch outside close the popup.
		// On older platforms PopupWindow closes on an outside touch only when it has a background
		// drawable.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	public void show(View anchor) {
		// Drops the popup directly below the anchor's lower-left corner, with no offset.
		showAsDropDown(anchor, 0, 0);
	}
}
