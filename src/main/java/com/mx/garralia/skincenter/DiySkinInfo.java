package com.mx.garralia.skincenter;

/**
 * One row of the diyskin table.
 */
public final class DiySkinInfo {
	/**
	 * Fields follow the diyskin columns; source and downloadState hold DiySkinItem's constants.
	 */
	public int id;
	public String name;
	public String path;
	public String thumbnailPath;
	public String url;
	public String thumbnailUrl;
	public int source;
	public boolean isSelected;
	public int downloadState;
}
