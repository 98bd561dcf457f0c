/*
 * Lays out two WheelViews that share the width equally. Both ranges start at 0, so a wheel's item
 * index is the hour or minute itself. One listener on both wheels reads both current items
 * whenever either wheel changes.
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
 * 时间选择：时（0-23）、分两个滚轮，默认现在。设置监听时和时间每次变化时都通知 OnChangeListener
 */
public class TimePicker extends LinearLayout {
	private final WheelView hour;
	private final WheelView minute;
	private OnChangeListener onChangeListener;

	public interface OnChangeListener {
		void onChange(int hour, int minute);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar now = Calendar.getInstance();
		// The wheels are set to the current time before the listener is attached, so building the
		// picker reports nothing.
		hour = addWheel(new NumericWheelAdapter(0, 23), now.get(Calendar.HOUR_OF_DAY));
		minute = addWheel(new NumericWheelAdapter(0, 59), now.get(Calendar.MINUTE));
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (onChangeListener != null) {
					onChangeListener.onChange(hour.getCurrentItem(), minute.getCurrentItem());
				}
			}
		};
		hour.addChangingListener(listener);
		minute.addChangingListener(listener);
	}

	private WheelView addWheel(NumericWheelAdapter adapter, int current) {
		WheelView wheel = new WheelView(getContext());
		// The adapter must come first, because setCurrentItem clamps against its item count.
		wheel.setAdapter(adapter);
		wheel.setCurrentItem(current);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
		onChangeListener.onChange(hour.getCurrentItem(), minute.getCurrentItem());
	}

	public void setHourOfDay(int value) {
		// The wheel clamps out-of-range values, so 30 becomes 23; the listener hears only of a
		// real change.
		hour.setCurrentItem(value);
	}

	public void setMinute(int value) {
		minute.setCurrentItem(value);
	}
}
