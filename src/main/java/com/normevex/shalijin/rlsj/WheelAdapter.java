package com.normevex.shalijin.rlsj;

/**
 * 滚轮数据用于获取适配器 （ 滚轮查看 ）
 */

public interface WheelAdapter {
	/**
	 * 获取项目计数
	 * @return 滚轮的项目数
	 */
	public int getItemsCount();
	
	/**
	 * 获取一个项目
	 * @param index 项目索引
	 * @return 文字项目
	 */
	public String getItem(int index);
	
	/**
	 * 获取项目最大长度
	 * @return 滚轮文本最大长度
	 */
	public int getMaximumLength();
}
