/*
 * Builds three equal-width wheels for year (1900 to 2100), month and day, and starts them on
 * today's date. Each wheel's item index is an offset: year minus 1900, month minus 1, day minus 1.
 * The getters and setters convert between index and value. One shared change listener rebuilds the
 * day wheel's range when the year or month moves. It then reports the date and its day of week to
 * the OnChangeListener, if one is set.
 */
package com.normevex.shalijin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.normevex.shalijin.rlsj.NumericWheelAdapter;
import com.normevex.shalijin.rlsj.OnWheelChangedListener;
import com.normevex.shalijin.rlsj.WheelView;

import java.util.Calendar;

/**
 * 日期选择：年、月、日三个滚轮，默认今天。月份从 1 开始；设置监听时和日期每次变化时都通知 OnChangeListener
 */
public class DatePicker extends LinearLayout {
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	private final WheelView year;
	private final WheelView month;
	private final WheelView day;
	private OnChangeListener onChangeListener;

	public interface OnChangeListener {
		void onChange(int year, int month, int day, int day_of_week);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH is already zero-based, so it is used as the month wheel's index
		// unchanged; a year of 2024 gives year index 124.
		year = addWheel(new NumericWheelAdapter(MIN_YEAR, MAX_YEAR), today.get(Calendar.YEAR) - MIN_YEAR);
		month = addWheel(new NumericWheelAdapter(1, 12), today.get(Calendar.MONTH));
		// The first day range covers only the current month, such as 1..30 when started in a
		// 30-day month.
		day = addWheel(new NumericWheelAdapter(1, today.getActualMaximum(Calendar.DAY_OF_MONTH)), today.get(Calendar.DAY_OF_MONTH) - 1);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changing the year or month rebuilds the day range from day 1 of the chosen
				// month: month 2 gives 1..28 in 2023 and 1..29 in 2024.
				if (wheel != day) {
					//年、月变了，日期的天数随之变化
					day.setAdapter(new NumericWheelAdapter(1, calendar(1).getActualMaximum(Calendar.DAY_OF_MONTH)));
				}
				if (onChangeListener != null) {
					// The last argument is Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7
					// for Saturday.
					onChangeListener.onChange(getYear(), getMonth(), getDay(), calendar(getDay()).get(Calendar.DAY_OF_WEEK));
				}
			}
		};
		year.addChangingListener(listener);
		month.addChangingListener(listener);
		day.addChangingListener(listener);
	}

	private WheelView addWheel(NumericWheelAdapter adapter, int current) {
		WheelView wheel = new WheelView(getContext());
		wheel.setAdapter(adapter);
		wheel.setCurrentItem(current);
		// A width of 0 with weight 1 in this default horizontal layout splits the width into
		// thirds.
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	private Calendar calendar(int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		// Clearing first drops the time-of-day fields, so only year, month and day are set; the
		// month goes back to zero-based for Calendar.
		c.clear();
		c.set(getYear(), getMonth() - 1, dayOfMonth);
		return c;
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
		// The new listener is called once, straight away, with the current date; passing null
		// throws here.
		onChangeListener.onChange(getYear(), getMonth(), getDay(), calendar(getDay()).get(Calendar.DAY_OF_WEEK));
	}

	private int getYear() {
		return MIN_YEAR + year.getCurrentItem();
	}

	public void setYear(int value) {
		year.setCurrentItem(value - MIN_YEAR);
	}

	private int getMonth() {
		return month.getCurrentItem() + 1;
	}

	public void setMonth(int value) {
		month.setCurrentItem(value - 1);
	}

	private int getDay() {
		return day.getCurrentItem() + 1;
	}

	public void setDay(int value) {
		day.setCurrentItem(value - 1);
	}
}
