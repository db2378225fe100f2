package com.mx.garralia.widget;

/**
 * Told when a paged view moves from one page to another.
 */
public interface PageChangeListener {
	/**
	 * SlidableScreen calls this only when the two indexes differ; both are zero-based page
	 * positions.
	 */
	public void onPageChanged(int fromIndex, int toIndex);
}
