package com.normevex.shalijin.rlsj;

/**
 * 滚轮SCROLLING 听众（ WheelView ）
 */

public interface OnWheelScrollListener {
	/**
	 * 用于滚轮滚动听众被称为 是 滚动开始
	 * @param wheel 滚轮取滚动开始
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 用于滚轮滚动听众被称为 是 滚动完成
	 * @param wheel the wheel view whose scrolling was finished
	 */
	void onScrollingFinished(WheelView wheel);

}
