package com.prilanor.android.app.fanxue.interfaces;

/**
 * Both hooks run before the count changes; each return value decides whether the matching onMinus
 * or onAdd follows.
 */
public interface OnPerpareCountAddOrMinusListener {

	/**
	 * 当点减号的时候做一些准备工作
	 * 
	 * @param obj
	 *            传入参数，一般是一个数据模型
	 * @param itemViewLayoutPosition
	 *            条目位置
	 * @param currentCount
	 *            当前数量
	 * @return true 表示使其停止，并不回调onMinus函数，false则执行onMinus函数
	 */
	public boolean prepareMinus(Object obj, int itemViewLayoutPosition,
								int currentCount);

	/**
	 * 当点加号的时候做一些准备工作
	 * 当已经点掉减好的情况下在点击加，不应再给出提示，而是直接调用onAdd函数。
	 * 仅当非减号情况下点加再给出前置提示。
	 *
	 * @param obj
	 * @param itemViewLayoutPosition
	 * @param currentCount
	 * @param isCountZero 是否当前次数为0
	 * @return true 表示使其停止，并不回调onAdd函数，false则执行onAdd函数
	 */
	public boolean prepareAdd(Object obj, int itemViewLayoutPosition,
							  int currentCount, boolean isCountZero);

}
