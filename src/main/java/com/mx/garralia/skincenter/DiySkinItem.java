package com.mx.garralia.skincenter;

/**
 * One cell of the DIY wallpaper grid, read from a diyskin row.
 */
final class DiySkinItem {
	/** Source of the built-in picture, the user's own pictures and the recommended ones. */
	static final int SOURCE_DEFAULT = 1;
	static final int SOURCE_USER = 2;
	static final int SOURCE_RECOMMEND = 3;
	/** Download states of a recommended picture. */
	static final int STATE_NONE = 0;
	static final int STATE_REQUESTED = 1;
	static final int STATE_DOWNLOADED = 2;

	/**
	 * Filled by DiySkinCursorAdapter.bindView. imagePath is null for a recommended picture that is
	 * not yet downloaded.
	 */
	int id;
	String imagePath;
	String thumbnailPath;
	int source;
	boolean isSelected;
	int downloadState;
}
