/*
 * An AutoCompleteTextView that suggests entries from a fixed array of names.
 */
package com.mirito.wtkt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * 输入时从给定的名称里提示
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Threshold 1 starts suggestions after the first typed character instead of the default
		// two.
		setThreshold(1);
	}

	public void setData(String[] names) {
		// Each call replaces the earlier suggestion list.
		setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, names));
	}
}
