package com.normevex.shalijin.rlsj;

/**
 * 滚轮变化侦听器（ WheelView ）
 */

public interface OnWheelChangedListener {
	/**
	 * 呼吁滚轮变化侦听器当当前项目进行变更
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
