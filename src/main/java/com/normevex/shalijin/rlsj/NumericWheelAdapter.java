/*
 * Maps a wheel index to the value minValue + index, zero-padded: for 0..59 there are 60 items, and
 * index 5 gives "05".
 */
package com.normevex.shalijin.rlsj;

/**
 * 数字滚轮适配器：从最小值到最大值，两位以下补零
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		return String.format("%02d", minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// The text length of the last item, which is 2 for "59".
		return getItem(getItemsCount() - 1).length();
	}
}
