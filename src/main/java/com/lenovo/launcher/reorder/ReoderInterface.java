package com.lenovo.launcher.reorder;

/**
 * interface to do reordering.
 */
public interface ReoderInterface {

	/**
	 * reorder one cell layout.
	 * @param swapItems
	 * @return true if reorder. otherwise false.
	 */
	public boolean reorder(Reorder.SwapItem[][] swapItems);

	/**
	 * reorderAll cell layout.
	 * @param swapItems
	 * @return true if reorderAll. otherwise false.
	 */
	public boolean reorderAll(Reorder.SwapItem[][][] swapItems, boolean isDraw);

	/**
	 * reorder one cell layout reverse.
	 * @param swapItems
	 * @return true if reorderReverse. otherwise false.
	 */
	public boolean reorderReverse(Reorder.SwapItem[][] swapItems);

}
