/*
 * Shows a date as three side-by-side NumberPickers for year, month and day, each taking an equal
 * share of the width. Every change of year or month, whether by the user or through a setter, runs
 * updateDays so that the day wheel's upper bound matches the month's length. The getters read the
 * wheels' current values, with month counted from 1.
 */
package com.mirito.wtkt.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮；日的范围随年月变化
 */
public class WheelDatePickerV1 extends LinearLayout {

	private final NumberPicker year;
	private final NumberPicker month;
	private final NumberPicker day;

	public WheelDatePickerV1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		Calendar today = Calendar.getInstance();
		// The year wheel spans from today's year minus 100 to today's year plus 100, starting on
		// today's year.
		year = wheel(today.get(Calendar.YEAR) - 100, today.get(Calendar.YEAR) + 100, today.get(Calendar.YEAR));
		month = wheel(1, 12, today.get(Calendar.MONTH) + 1);
		// The day wheel starts at 1 to 31 with today's day selected; updateDays then cuts the
		// maximum to the current month's length.
		day = wheel(1, 31, today.get(Calendar.DAY_OF_MONTH));
		NumberPicker.OnValueChangeListener updateDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		year.setOnValueChangedListener(updateDays);
		month.setOnValueChangedListener(updateDays);
		updateDays();
	}

	private NumberPicker wheel(int min, int max, int value) {
		NumberPicker picker = new NumberPicker(getContext());
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// bringing up the keyboard.
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		// Width 0 with weight 1 gives each of the three wheels a third of the row.
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear, then set(year, month - 1, 1), because Calendar months start at 0 and no old time
		// or day field should remain. getActualMaximum then gives that month's length: month 2
		// gives 29 in a leap year and 28 otherwise.
		calendar.clear();
		calendar.set(year.getValue(), month.getValue() - 1, 1);
		// NumberPicker clamps its current value to the new maximum, so day 31 becomes 30 when the
		// month switches to a 30-day month.
		day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** 滚轮的立体效果：这里的滚轮总是平的 */
	public void setAtmospheric(boolean atmospheric) {
	}

	/** 滚轮的弯曲效果：这里的滚轮总是平的 */
	public void setCurved(boolean curved) {
	}

	public void setYearStart(int start) {
		// Narrowing the range may clamp the selected year, so the day bound is checked again.
		year.setMinValue(start);
		updateDays();
	}

	public void setYearEnd(int end) {
		year.setMaxValue(end);
		updateDays();
	}

	public void setSelectedYear(int selected) {
		year.setValue(selected);
		updateDays();
	}

	public void setSelectedItemTextColor(int color) {
		// NumberPicker.setTextColor exists only from API level 29. Below that level the call is
		// skipped and the default colour stays.
		if (Build.VERSION.SDK_INT >= 29) {
			year.setTextColor(color);
			month.setTextColor(color);
			day.setTextColor(color);
		}
	}

	/** 未选中项的颜色：NumberPicker 只有一种文字颜色，用选中项的颜色 */
	public void setItemTextColor(int color) {
	}

	public int getCurrentYear() {
		return year.getValue();
	}

	public int getCurrentMonth() {
		return month.getValue();
	}

	public int getCurrentDay() {
		return day.getValue();
	}
}
