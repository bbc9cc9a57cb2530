/*
 * Shows a list of strings on a NumberPicker and reports each user change to a listener as the
 * index plus offset, together with the chosen string. setItems must run before any change reaches
 * the listener, because the callback reads items.
 */
package com.mirito.wtkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 滚轮选择；选中时回调的位置加上了 offset
 */
public class WheelView extends NumberPicker {

	private List<String> items;
	private int offset;
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (onWheelViewListener != null) {
					// Example: with offset 1 and the third item chosen, the listener receives 3
					// and items.get(2).
					onWheelViewListener.onSelected(newVal + offset, items.get(newVal));
				}
			}
		});
	}

	public void setItems(List<String> items) {
		this.items = items;
		// Displayed values are cleared before the range changes, then the new array is set last.
		// This keeps the array, which NumberPicker indexes by value, from disagreeing with the
		// range in between.
		setDisplayedValues(null);
		setMinValue(0);
		// Math.max keeps the maximum at 0 for an empty list, where size - 1 would be -1 and fall
		// below the minimum.
		setMaxValue(Math.max(0, items.size() - 1));
		setDisplayedValues(items.toArray(new String[0]));
		// setValue called from code does not fire the change listener, so a new list gives no
		// callback for its first item.
		setValue(0);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}
}
